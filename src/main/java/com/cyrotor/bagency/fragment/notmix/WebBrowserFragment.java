/*
 * Hosts a web page, either a remote URL or a snippet of HTML passed in a Record, inside the app's
 * fragment stack, with title-bar buttons tied to the page's own history. The WebViewClient routes
 * each link: phone links and configured prefixes go to dialogs or other apps, two custom schemes
 * run native actions, same-host http(s) stays in the view, and other hosts open outside. Pages
 * call native code through MyFunction, which is exposed to JavaScript as BAgency; its methods post
 * work to the main thread and answer by injecting JavaScript with loadJS. File inputs store the
 * WebView's callback in uploadFile or uploadFiles, show a gallery/camera menu, and complete the
 * callback from onActivityResult, onResume or the menu's dismissal. Views are built in
 * onActivityCreated, but the page loads only in refreshMyself once the enter animation ends.
 */
package com.cyrotor.bagency.fragment.notmix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.LoginAct;
import com.cyrotor.bagency.MyApplyForPermissionAct;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.action.PullUpMenuForButton;
import com.cyrotor.bagency.action.PullUpMenuForListSearch;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.db.LocationUtils;
import com.cyrotor.bagency.db.WebClient;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.CustomerReferralEditFragment;
import com.cyrotor.bagency.fragment.WorkDetailFragment;
import com.cyrotor.bagency.fragment.customer.CustomerBrowseFragment;
import com.cyrotor.bagency.fragment.model.PhotoShowFragment;
import com.cyrotor.bagency.wxapi.Constants;
import com.cyrotor.bagency.wxapi.ShareUtils;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack.MyData;
import com.alvafen.buildin.Record;
import com.alvafen.buildin.VoiceManager;
import com.alvafen.lazyloader.FileManager;
import com.alvafen.utils.ActivityUtils;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyCallback;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.views.MyWebView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebBrowserFragment extends MainFragment {
	/**
	 * Null until onActivityCreated creates it, which happens only when ifCreateView() is true;
	 * onResume, onPause, back and the delayed title task test it for null before use.
	 */
	private MyWebView myWebView = null;
	private MyFunction myFunction = null;
	private SystemBarTintManager tintManager;

	private TextView titleBarBackText;

	/**
	 * Pending file-chooser callbacks: uploadFile comes from the openFileChooser overloads,
	 * uploadFiles from onShowFileChooser. Each is answered once and then set to null, so no result
	 * is delivered twice.
	 */
	private ValueCallback<Uri> uploadFile;
	private ValueCallback<Uri[]> uploadFiles;
	/**
	 * onActivityResult treats this code the same as request code 2001, as a gallery pick whose Uri
	 * is in the result Intent.
	 */
	private static final int CHOOSE_REQUEST_CODE = 0x9001;

	public static final String _params_can_share_current = "_params_can_share_current"; // 当前界面是否能分享
	private boolean canShareCurrent; // 当前界面是否能分享

	/**
	 * Request-data key for a color string; onResume applies it to the status bar and the title
	 * bar.
	 */
	public static final String _params_NavigateBarColor = "_params_NavigateBarColor";
	private String mNavigateBarColor;

	private Record dataRecord; // 外部传入的数据
	private Record otherRecord; // 外部传入的数据

	/**
	 * webNavigate sets this to "1" so pages opened from JavaScript may use the cache; without it
	 * the view is set to LOAD_NO_CACHE.
	 */
	private static final String _params_load_cache = "_params_load_cache"; // 是否加载缓存

	/**
	 * Stores the color in the MyData request data, where onActivityCreated reads it back.
	 */
	public static void setNavigateBarColor(MyData myData,
			String navigateBarColor) {
		myData.setRequestData(_params_NavigateBarColor, navigateBarColor);
	}

	// urlContent url链接
	public static Record newDataRecord(String title, String urlContent,
			Record content) {
		Record record = new Record();
		record.setField("Title", title);
		record.setField("UrlContent", urlContent);
		record.setRecord("content", content);
		return record;
	}

	// html 本身
	public static Record newDataRecordForHtml(String title, String html,
			Record content) {
		Record record = new Record();
		record.setField("Title", title);
		record.setField("_Data", html);
		record.setRecord("content", content);
		return record;
	}

	/**
	 * The Record goes both into the params map and into request data under _Data;
	 * onActivityCreated reads the request data and dereferences it, so callers must pass a
	 * non-null Record.
	 */
	public static MyData newInstance(MainFragment fragment, int type,
			Record dataRecord) {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("_Data", dataRecord);

		MyData myData = newInstanceData(fragment, type, params);
		myData.setRequestData("_Data", dataRecord);

		return myData;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.web_browser, null);
		return v;
	}

	@Override
	public void onActivityCreated(int type, HashMap<String, Object> params) {
		super.onActivityCreated(type, params);

		// The share flag is read from the record itself, while the bar color is read from request
		// data set by setNavigateBarColor.
		dataRecord = (Record) bundle.getRequestData("_Data");
		otherRecord = dataRecord.getRecord("content");
		canShareCurrent = dataRecord.isYes(_params_can_share_current);

		mNavigateBarColor = (String) bundle
				.getRequestData(_params_NavigateBarColor);

		if (ifCreateView()) {

			this.setTitle(dataRecord.getField("Title"));
			this.setTitleLeftBtn(R.drawable.btn_back);

			// With sharing on, the right button shows a share icon; otherwise it gets the more
			// icon but starts hidden, and a page can reveal it through hiddenMoreButton.
			if (canShareCurrent) {
				this.setTitleRightBtn(R.drawable.btn_share, null);
				this.showTitleRightBtn(true);
			} else {
				this.setTitleRightBtn(R.drawable.btn_more, null);
				this.showTitleRightBtn(false);
			}

			// This secondary label leaves the fragment at once, unlike the left button, which
			// first walks back through page history; setBtnClose shows it only while there is
			// history to walk.
			titleBarBackText = (TextView) this
					.findViewById(R.id.titlebar_back_text2);
			titleBarBackText.setText("关闭");
			titleBarBackText.setVisibility(View.GONE);
			titleBarBackText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});

			myWebView = new MyWebView(context);
			if (dataRecord.isYes(_params_load_cache) == false) {
				myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			}
			// The bridge is registered as BAgency, the name the JavaScript injected in
			// titleRightOnClick calls as BAgency._getString.
			myFunction = new MyFunction(this, myWebView);
			myWebView.getWebView().addJavascriptInterface(myFunction,
					"BAgency");

			// Both page start and page finish re-check the close label, because canGoBack changes
			// as navigation proceeds.
			myWebView.setWebViewClient(new MyWebView.MyWebViewClient(myWebView) {
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					setBtnClose();
				}

				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					setBtnClose();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url == null) {
						return true;
					}

					if (checkIsLocalUrl(url)) {
						return true;
					}

					if (handleUrlForLocal(url)) {
						return true;
					}

					if (url.startsWith("cyrotor:")) {
						handleUrlForCyrotor(url);
						return true;
					}

					if (url.startsWith("centamevoice:")) {
						handleUrlForCentame(url);
						return true;
					}

					if (url.startsWith("wvjbscheme:")) {
						return false;
					}

					if (url.startsWith("http:") || url.startsWith("https:")) {
						if (isSameHost(url)) {
							view.loadUrl(url);
						} else {
							openOutside(url);
						}
						return true;
					}

					return true;
				}
			});

			myWebView.setWebChromeClient(new MyWebView.MyWebChromeClient(myWebView) {
				// Replaces the title taken from dataRecord with the page's own title, then
				// re-checks the close label after 250 ms.
				public void onReceivedTitle(WebView view, java.lang.String title) {
					super.onReceivedTitle(view, title);

					WebBrowserFragment.this.setTitle(title);

					myWebView.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (myWebView != null) {
								setBtnClose();
							}
						}
					}, 250);
				};

				@Override
				public boolean onJsAlert(WebView view, String url,
						String message, JsResult result) {
					result.confirm();

					DialogUtils.showDialog(context, message, null);

					return true;
				};

				@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
				@Override
				public void onPermissionRequest(final PermissionRequest request) {
					new AlertDialog.Builder(context)
							.setMessage("是否允许 " + request.getOrigin() + " 使用摄像头或麦克风？")
							.setCancelable(false)
							.setPositiveButton("允许", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									request.grant(request.getResources());
								}
							})
							.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									request.deny();
								}
							}).show();
				}

				// These overloads carry no @Override, so the WebView reaches them only if its
				// WebChromeClient calls methods with these signatures; each stores the single-Uri
				// callback and opens the same menu.
				public void openFileChooser(ValueCallback<Uri> valueCallback) {
					uploadFile = valueCallback;
					openFileChooseProcess();
				}

				public void openFileChooser(ValueCallback<Uri> valueCallback,
						String acceptType) {
					uploadFile = valueCallback;
					openFileChooseProcess();
				}

				public void openFileChooser(ValueCallback<Uri> uploadFile,
						String acceptType, String capture) {
					WebBrowserFragment.this.uploadFile = uploadFile;
					openFileChooseProcess();
				}

				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				@Override
				public boolean onShowFileChooser(WebView webView,
						ValueCallback<Uri[]> filePathCallback,
						FileChooserParams fileChooserParams) {
					uploadFiles = filePathCallback;
					openFileChooseProcess();
					return true;
				}
			});

			myWebView.setCanMove(false);
			myWebView.setShowProgress(true);

			this.addViewToRoot(myWebView, ResourceUtils.LayoutParams
					.newLinearLayout_MM());
		}
	}

	@SuppressWarnings("deprecation")
	private void handleUrlForCyrotor(String url) {
		if (MyUtils.isEmpty(url)) {
			return;
		}

		String cmd = url.substring("cyrotor:".length());
		if (MyUtils.isEmpty(cmd)) {
			return;
		}

		Record jsonRecord;
		try {
			jsonRecord = JSONToRecords.toRecords(URLDecoder.decode(cmd,
					"UTF-8"));
			if (jsonRecord == null) {
				return;
			}
		} catch (Exception e) {
			return;
		}

		String action = jsonRecord.getFieldNotEmpty("action");
		String callback = jsonRecord.getFieldNotEmpty("callback");

		// Errors inside are dropped, so a malformed data field just produces no share sheet.
		if ("share".equals(action)) {
			try {
				Record dataRecord = JSONToRecords.toRecords(jsonRecord
						.getFieldNotEmpty("data"));
				if (dataRecord != null) {
					String title = dataRecord.getFieldNotEmpty("title");
					String link = dataRecord.getFieldNotEmpty("link");
					String img = dataRecord.getFieldNotEmpty("img");
					String description = dataRecord
							.getFieldNotEmpty("description");

					Record shareRecord = ShareUtils.getShareRecord(title, link,
							img, description);
					ShareUtils.toShareWeixin(context, getPullMenuView(),
							shareRecord);
				}
			} catch (Exception e) {
			}

		} else if ("getGeoLocation".equals(action)) {
			// The result is built first with the cached coordinates and an empty address, so the
			// callback still receives lat and lng when geocoding fails; code is always 0.
			Record result = new Record();
			Record data = new Record();
			data.setField("lat", LocationUtils.getLatitude(context));
			data.setField("lng", LocationUtils.getLongitude(context));
			data.setField("address", "");
			result.setRecord("data", data);
			result.setObject("code", 0);

			// Reverse geocoding runs off the main thread and fills data's address in place;
			// onPostExecute then calls the page as cb(<result JSON>); with the whole result.
			new MyAsyncTask(context) {
				@Override
				public WebResult doInBackground(Void... params) {
					try {
						Geocoder geoCoder = new Geocoder(context, Locale
								.getDefault());
						List<Address> addresses = geoCoder.getFromLocation(
								NumberUtils.parseToDouble(LocationUtils
										.getLatitude(context)), NumberUtils
										.parseToDouble(LocationUtils
												.getLongitude(context)), 1);

						// 反向解析出地址的描述
						data.setField("address", addresses.get(0).getAddressLine(0));
					} catch (Exception e) {
						// Any failure, including an empty address list reaching addresses.get(0),
						// leaves the address as the empty string.
						e.printStackTrace();
					}
					return null;
				}

				@Override
				public void onPostExecute(WebResult webResult) {
					if (myWebView != null) {
						myWebView.loadJS(callback + "(" + result.toJson() + ");");
					}
				}
			}.execute();

		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void handleUrlForCentame(String url) {
		MyApplyForPermissionAct.toApply_RecordAudio((Activity) context,
				new Runnable() {
					@Override
					public void run() {
						Uri uri = Uri.parse(url);
						final String uniqueid = uri
								.getQueryParameter("uniqueid");

						final VoiceManager voiceManager = new VoiceManager(
								context, "");
						voiceManager.setParamHasEndTag(false);
						voiceManager.setParamTimeout(2000, 2000);
						voiceManager.setMyCallback(new MyCallback() {
							@Override
							public void myCallback(String name, Object... params) {
								voiceManager.stopVoice();

								if ("_succeed".equals(name)) {
									String voiceStr = (String) params[0];
									myWebView.loadJS("voicecallback('"
											+ uniqueid + "', '" + voiceStr
											+ "');");
								}
							}
						});
						voiceManager.startVoice();
					}
				});
	}

	private boolean isSameHost(String url) {
		// Compares hosts, ignoring case, against the starting UrlContent rather than the current
		// page; if the starting URL has no host, as with an HTML record, every http(s) link opens
		// outside.
		String host = Uri.parse(dataRecord.getFieldNotEmpty("UrlContent")).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	/** Hands the address to whatever app on the phone opens it. */
	private void openOutside(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			// NEW_TASK lets the start work from a non-activity context; any failure, such as no
			// app able to handle the URL, is ignored.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Only the salehouse: prefix is claimed here; it is passed to openOutside and counts as
	 * handled even if no app opens it.
	 */
	private boolean handleUrlForLocal(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		if (url.startsWith("salehouse:")) {
			openOutside(url);
			return true;
		}
		return false;
	}

	/**
	 * tel: links always get a confirm dialog before dialing. After that, the optional
	 * comma-separated Scheme request data lists extra prefixes: empty entries are skipped and the
	 * first prefix that starts the URL wins. Example: with Scheme "abc:,tel", the URL abc:x opens
	 * outside and returns true.
	 */
	private boolean checkIsLocalUrl(final String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		if (url.startsWith("tel:")) {
			// substring(4) drops the four characters of tel:, so tel:12345 yields 12345.
			final String mobile = url.substring(4);

			DialogUtils.showDialog(context, "是否呼叫 " + mobile + " ？",
					new DialogUtils.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityUtils.call(context, mobile);
						}
					}, null);

			return true;
		}

		String schemes = (String) bundle.getRequestData("Scheme");
		if (TextUtils.isEmpty(schemes)) {
			return false;
		}

		String _urlpre[] = schemes.split(",");
		for (final String urlpre : _urlpre) {
			if (TextUtils.isEmpty(urlpre) == false) {
				if (url.startsWith(urlpre)) {
					if ("tel".equals(urlpre)) {
						final String mobile = url.substring(4);

						DialogUtils.showDialog(context, "是否呼叫 " + mobile + " ？",
								new DialogUtils.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										ActivityUtils.call(context, mobile);
									}
								}, null);
					} else {

						openOutside(url);
					}

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Called after page start, page finish and title changes; it needs both myWebView and
	 * titleBarBackText, which exist only when the views were created.
	 */
	private void setBtnClose() {
		if (myWebView.canGoBack()) {
			titleBarBackText.setVisibility(View.VISIBLE);
		} else {
			titleBarBackText.setVisibility(View.GONE);
		}
	}

	@Override
	public void showTitleRightBtn(boolean show) {
		super.showTitleRightBtn(show);
		// Padding follows the real visibility after super runs: a visible button gives zero
		// padding, a hidden one gives dp_44 of right padding.
		if(getTitleBarRightLayout().getVisibility()==View.VISIBLE){
			titleBarTitle.setPadding(0,0,0,0);
		}else{
			titleBarTitle.setPadding(0,0,ResourceUtils.getDimension(R.dimen.dp_44),0);
		}
	}
	
	@Override
	protected void titleRightOnClick() {
		// Native code cannot read the page directly, so it injects JavaScript that calls back into
		// MyFunction._getString; handleTitleRightClick then finishes on the main thread. In share
		// mode the page sends the src of its second image and the content of the first element
		// named description, or empty strings when they are absent.
		if (canShareCurrent) {
			myWebView
					.loadJS("BAgency._getString('shareCurrent', document.images[1]?document.images[1].src:'', document.getElementsByName('description')[0]?document.getElementsByName('description')[0].content:'');");

		} else {
			// Otherwise a grid menu offers two ids: 1000 maps to shareToWeixin and 1001 to
			// shareToFriends. The page's getShare() supplies the value when it is defined; if not,
			// the starting UrlContent is sent.
			final List<ActionItem> actions = new ArrayList<ActionItem>();
			actions.add(ActionItem.newByType(context, 1000, 1000));
			actions.add(ActionItem.newByType(context, 1001, 1001));

			this.showPullMenuForGrid("请选择操作", actions,
					new ActionItem.OnActionItemClickListener() {
						@Override
						public void onItemClick(int type) {
							String fuck = null;

							if (1000 == type) {
								fuck = "shareToWeixin";
							} else if (1001 == type) {
								fuck = "shareToFriends";
							}

							if (fuck != null) {
								myWebView
										.loadJS("BAgency._getString('"
												+ fuck
												+ "', window['getShare']?getShare():'"
												+ dataRecord
														.getFieldNotEmpty("UrlContent")
												+ "');");
							}
						}
					});
		}
	}

	protected void handleTitleRightClick(String action, String value,
			String other) {
		if ("shareCurrent".equals(action)) {
			String shareUrl = myWebView.getWebView().getUrl();

			if (shareUrl.indexOf('?') < 0) {
				shareUrl += "?";
			}
			shareUrl += dataRecord.getFieldNotEmpty("UrlParm");

			Record shareRecord = ShareUtils.getShareRecord(titleBarTitle
					.getText().toString(), shareUrl, value, other);
			ShareUtils.toShare(context, getPullMenuView(), shareRecord);

		} else {
			Record dataRecord;

			try {
				// A value starting with http is shared as a bare link titled with the title bar
				// text. Anything else is parsed as getShare() JSON, and a parse failure falls back
				// to an empty Record so the share still runs with empty fields.
				if (value.startsWith("http")) {
					if ("shareToWeixin".equals(action)) {
						Constants.sendWebpage(context, value, "",
								titleBarTitle.getText().toString(), "", false);
					} else if ("shareToFriends".equals(action)) {
						Constants.sendWebpage(context, value, "",
								titleBarTitle.getText().toString() + "　", "",
								true);
					}

					return;
				}

				dataRecord = JSONToRecords.toRecords(value);
			} catch (Exception e) {
				e.printStackTrace();
				dataRecord = new Record();
			}

			if ("shareToWeixin".equals(action)) {
				Constants.sendWebpage(context, dataRecord
						.getFieldNotEmpty("link"), dataRecord
						.getFieldNotEmpty("img"), dataRecord
						.getFieldNotEmpty("title"), dataRecord
						.getFieldNotEmpty("description"), false);
			} else if ("shareToFriends".equals(action)) {
				// The friends share joins title and description with a full-width space in the
				// title slot, while shareToWeixin keeps them in separate fields.
				Constants.sendWebpage(context, dataRecord
						.getFieldNotEmpty("link"), dataRecord
						.getFieldNotEmpty("img"), dataRecord
						.getFieldNotEmpty("title")
						+ "　"
						+ dataRecord.getFieldNotEmpty("description"),
						dataRecord.getFieldNotEmpty("description"), true);
			}
		}
	}

	@Override
	protected void titleLeftOnClick() {
		// Page history is walked before the fragment is left; isOK and canBack follow the same
		// rule and return false to keep the fragment when a page step was taken.
		if (this.canGoBack()) {
			this.goBack();
		} else {
			super.titleLeftOnClick();
		}
	}

	private boolean canGoBack() {
		return myWebView.canGoBack();
	}

	private void goBack() {
		myWebView.goBack();
	}

	@Override
	public boolean isOK() {
		if (this.canGoBack()) {
			goBack();
			return false;
		}
		return super.isOK();
	}

	public void onDestroy() {
		// Restores the status bar to the app title color only when onResume installed a tint
		// manager for a custom bar color.
		if (tintManager != null) {
			tintManager.setStatusBarTintColor(App.dynamic.getTitleColor());
		}

		super.onDestroy();
	}

	public void toSelect(final Record dataRecord) {
		// The list is driven by paramSelect JSON: ParamName and ParentValue query the server,
		// Caption titles the menu, DataType sos shows a search bar, and the choice returns through
		// CallBack with CtrlID.
		this.showPullMenuForListSearch(new PullUpMenuForListSearch.MyAdapter() {
			@Override
			public boolean showSearchBar() {
				return "sos".equals(dataRecord.getField("DataType"));
			}

			@Override
			public String getTitleStr() {
				return dataRecord.getField("Caption");
			}

			@Override
			public Record getSelectRecord() {
				return dataRecord;
			}

			@Override
			public boolean compare(Record record1, Record record2) {
				// A null record2 never matches; otherwise the two Code fields are compared as
				// strings.
				if (record2 == null) {
					return false;
				}

				String code1, code2;
				code1 = record2.getFieldNotEmpty("Code");
				code2 = record1.getField("Code");

				return code1.equals(code2);
			}

			@Override
			public void success(int pos, Record r) {
				callback(dataRecord.getField("CallBack"),
						dataRecord.getField("CtrlID"), r);
			}

			@Override
			public List<Record> onPostExecute(Context context,
					WebResult webResult) {
				if (webResult.isSuccess()) {
					List<Record> list = webResult.getContentList();
					return list;
				}

				return null;
			}

			@Override
			public WebResult doInBackground(MyAsyncTask task, String keyword) {
				return App.webClient.SystemReference_GetParamList(task,
						dataRecord.getField("ParamName"),
						dataRecord.getField("ParentValue"), keyword, "");
			}

			@Override
			public void clearData() {
				// Clearing sends an empty Record to the same callback and CtrlID.
				callback(dataRecord.getField("CallBack"),
						dataRecord.getField("CtrlID"), new Record());
			}

			@Override
			public boolean canSearchInFirst() {
				return true;
			}
		});
	}

	/**
	 * Returns null instead of throwing; the bridge methods rely on this to ignore malformed JSON.
	 */
	public Record toRecords(String json) {
		try {
			return JSONToRecords.toRecords(json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void callback(String pre, Record dataRecord) {
		// Builds a JavaScript call from the callback name and the Record's JSON, e.g. cb(<json>);
		// the three-argument form puts the quoted id first, as cb('ctrl1',<json>).
		myWebView.loadJS(pre + "(" + dataRecord.toJson() + ")");
	}

	public void callback(String pre, String id, Record dataRecord) {
		myWebView.loadJS(pre + "('" + id + "'," + dataRecord.toJson() + ")");
	}

	@Override
	public boolean canBack() {
		if (this.canGoBack()) {
			goBack();
			return false;
		}
		return super.canBack();
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();

		// The page loads only after the enter animation finishes, and only if the views exist.
		if (this.ifCreateView()) {
			refreshMyself();
		}
	}

	private void refreshMyself() {
		// HTML is wrapped before display, so Hello becomes <br><h1>Hello</h1>; URL records load
		// with the extra headers built below.
		if (dataRecord.containsField("_Data")) {
			String html = dataRecord.getField("_Data");
			html = "<br>" + "<h1>" + html + "</h1>";
			myWebView.loadHtml(html);
		} else {
			String url = dataRecord.getFieldNotEmpty("UrlContent");
			myWebView.setWebDescByUrl(url);

			Map<String, String> extraHeaders = new HashMap<String, String>();
			// The login record goes only to the company's own service, not to other sites a page opens.
			String root = Uri.parse(WebClient.getUrlPageRoot()).getAuthority();
			if (root != null && root.equalsIgnoreCase(Uri.parse(url).getAuthority()))
				extraHeaders.put("vObjAuth", WebClient.newAuthRecord(context)
						.toJson());
			myWebView.loadUrl(url, extraHeaders);
		}
	}

	public void onResume() {

		// Colors.changeToColor parses the color, falling back to the app title color. On API 19
		// and above the status bar is made translucent once and tinted; below 19 only the title
		// bar is colored.
		if (MyUtils.isEmpty(mNavigateBarColor) == false) {
			int color1;

			color1 = Colors.changeToColor(mNavigateBarColor,
					App.dynamic.getTitleColor());

			if (android.os.Build.VERSION.SDK_INT >= 19) { // 19
				if (tintManager == null) {
					// 透明状态栏
					Window window = getActivity().getWindow();
					WindowManager.LayoutParams winParams = window
							.getAttributes();
					final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
					winParams.flags |= bits;
					window.setAttributes(winParams);

					tintManager = new SystemBarTintManager(getActivity());
					// enable navigation bar tint
					tintManager.setNavigationBarTintEnabled(true);
					tintManager.setStatusBarTintEnabled(true);
				}
				tintManager.setStatusBarTintColor(color1);
			}
			this.titleBarLayout.setBackgroundColor(color1);
		}

		super.onResume();

		if (myWebView != null) {
			myWebView.onResume();
		}

		// A chooser callback still pending on resume is answered with null and cleared, so the
		// page is not left waiting.
		if (uploadFile != null) {
			uploadFile.onReceiveValue(null);
			uploadFile = null;
		}

		if (uploadFiles != null) {
			uploadFiles.onReceiveValue(null);
			uploadFiles = null;
		}
	}

	public void onPause() {
		if (myWebView != null) {
			myWebView.onPause();
		}

		super.onPause();
	}

	@Override
	public void onStackPeek() {
		if (myWebView != null) {
			try {
				// Errors while destroying are ignored, as in back().
				myWebView.onDestroy();
			} catch (Exception e) {
			}
		}

		super.onStackPeek();
	}

	public void back() {
		// super.back() runs first, so the fragment is dismissed before its web view is destroyed.
		super.back();

		if (myWebView != null) {
			try {
				myWebView.onDestroy();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Item 0 picks from the gallery with request code 2001. Item 1 captures to a new UUID-named
	 * .jpg, whose File is cached in the bundle as FilePath for onActivityResult to read.
	 */
	private void openFileChooseProcess() {
		final Activity act = getActivity();

		ActionItem[] items = new ActionItem[2];
		items[0] = new ActionItem(0x0, "选择照片");
		items[1] = new ActionItem(0x1, "拍照");

		// 动态菜单
		PullUpMenuForButton pmButton = new PullUpMenuForButton(context,
				getPullMenuView(), "请选择操作", items) {
			@Override
			public void dismissSlow() {
				// The override answers any pending callback with null and clears it.
				super.dismissSlow();

				if (uploadFile != null) {
					uploadFile.onReceiveValue(null);
					uploadFile = null;
				}

				if (uploadFiles != null) {
					uploadFiles.onReceiveValue(null);
					uploadFiles = null;
				}
			}
		};
		pmButton.setOnActionItemClickListener(new ActionItem.OnActionItemClickListener() {
			public void onItemClick(int id) {
				switch (id) {
				case 0:
					ActivityUtils.importingPhoto(act, 2001);
					break;

				case 1:
					File file = FileManager.getAccessoryFile(MyUtils.getUUID()
							+ ".jpg");
					bundle.setCacheData("FilePath", file);

					ActivityUtils.takePhotos(act, 2002, file);

					break;

				}
			}
		});
		pmButton.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For the camera code 2002, the cached FilePath file is delivered only if it exists;
		// uploadFile is cleared either way, but uploadFiles only when a file was delivered. For
		// 2001 or CHOOSE_REQUEST_CODE, the Intent's data Uri is returned, or null when the Intent
		// is null. A cancel answers both callbacks with null.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 2002) {
				File file = (File) bundle.getCacheData("FilePath");

				if (uploadFile != null) {
					if (file != null && file.exists()) {
						uploadFile.onReceiveValue(Uri.fromFile(file));
					}
					uploadFile = null;
				}

				if (uploadFiles != null && file != null && file.exists()) {
					uploadFiles
							.onReceiveValue(new Uri[] { Uri.fromFile(file) });
					uploadFiles = null;
				}

			} else if (requestCode == 2001
					|| requestCode == CHOOSE_REQUEST_CODE) {
				if (uploadFile != null) {
					Uri result = data == null || resultCode != Activity.RESULT_OK ? null
							: data.getData();
					uploadFile.onReceiveValue(result);
					uploadFile = null;
				}

				if (uploadFiles != null) {
					Uri result = data == null || resultCode != Activity.RESULT_OK ? null
							: data.getData();
					uploadFiles.onReceiveValue(new Uri[] { result });
					uploadFiles = null;
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			if (uploadFile != null) {
				uploadFile.onReceiveValue(null);
				uploadFile = null;
			}

			if (uploadFiles != null) {
				uploadFiles.onReceiveValue(null);
				uploadFiles = null;
			}
		}
	}

	// 通过这个类来处理js事件
	public static class MyFunction {
		/**
		 * Bridge methods are called on a WebView background thread, so each posts its work to
		 * handler before touching views or fragments.
		 */
		WebBrowserFragment fragment;
		MyWebView myWebView;
		Context mContext;
		String mParam;
		Handler handler;
		// 构造函数需要把相关信息传入

		public MyFunction(WebBrowserFragment fragment, MyWebView myWebView) {

			this.fragment = fragment;
			mContext = fragment.context;
			this.myWebView = myWebView;

			// new Handler() binds to the looper of the thread running the constructor, which is
			// the main thread via onActivityCreated.
			handler = new Handler();
		}

		/**
		 * The two- and three-argument forms let the injected JavaScript pass an optional extra
		 * value; both forward to handleTitleRightClick.
		 */
		@JavascriptInterface
		public void _getString(final String type, final String value) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					fragment.handleTitleRightClick(type, value, null);
				}
			});
		}

		@JavascriptInterface
		public void _getString(final String type, final String value,
				final String other) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					fragment.handleTitleRightClick(type, value, other);
				}
			});
		}

		@JavascriptInterface
		public void userLogin() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					LoginAct.toMe(mContext, "ReLogin");
				}
			});
		}

		@JavascriptInterface
		public void customerBrowse(final String vID) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					MyData myData = CustomerBrowseFragment.newInstance(
							fragment, vID);
					fragment.toFragment(CustomerBrowseFragment.class, myData);
				}
			});
		}

		@JavascriptInterface
		public void customerReferral(final String vID) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					MyData myData = CustomerReferralEditFragment.newInstance(
							fragment, "New", vID);
					fragment.toFragment(CustomerReferralEditFragment.class,
							myData);
				}
			});
		}

		@JavascriptInterface
		public void hiddenMoreButton(final String status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Only "1" hides the button; any other value, including null, shows it.
					if("1".equals(status)){
						fragment.showTitleRightBtn(false);
					}else{
						fragment.showTitleRightBtn(true);
					}
				}
			});
		}

		@JavascriptInterface
		public void webNavigate(final String url) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Opens the URL in a new WebBrowserFragment with an empty title and caching
					// allowed, so the title comes from the page.
					Record data = WebBrowserFragment.newDataRecord("", url,
							null);
					data.setField(_params_load_cache, "1");
					MyData myData = WebBrowserFragment.newInstance(fragment, 0,
							data);
					fragment.toFragment(WebBrowserFragment.class, myData);
				}
			});
		}

		@JavascriptInterface
		public void paramSelect(final String value) {
			// JSON is parsed on the bridge thread; invalid JSON is dropped, and only a parsed
			// Record is posted to toSelect.
			final Record jsonRecord = fragment.toRecords(value);

			if (jsonRecord != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						fragment.toSelect(jsonRecord);
					}
				});
			}
		}

		@JavascriptInterface
		public void getMyInfo(final String cmd) {
			// Unlike getMyLocation, the reply is passed as a quoted string, CallBack('<json>'),
			// built from App.loginRecord and the cached location.
			final Record jsonRecord = fragment.toRecords(cmd);

			if (jsonRecord != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Record r = new Record();

						r.setField("DeptName", App.loginRecord
								.getField("DeptName"));
						r.setField("EmpName",
								App.loginRecord.getField("EmpName"));
						r.setField("EmpTel", App.loginRecord.getField("EmpTel"));
						r.setField("latitude", LocationUtils
								.getLatitude(mContext));
						r.setField("longitude", LocationUtils
								.getLongitude(mContext));

						String result = r.toJson();

						myWebView.loadJS(jsonRecord.getField("CallBack") + "('"
								+ result + "')");
					}
				});
			}
		}

		@JavascriptInterface
		public void getMyLocation(final String cmd) {
			final Record jsonRecord = fragment.toRecords(cmd);

			if (jsonRecord != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Record r = new Record();
						r.setField("latitude", LocationUtils
								.getLatitude(mContext));
						r.setField("longitude", LocationUtils
								.getLongitude(mContext));

						// fragment.callback passes the JSON unquoted, as CallBack(<json>).
						fragment.callback(jsonRecord.getField("CallBack"), r);
					}
				});
			}
		}

		@JavascriptInterface
		public void showEmployeeWorkDetail(final String cmd) {
			final Record jsonRecord = fragment.toRecords(cmd);

			if (jsonRecord != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {

						String Title = jsonRecord.getField("Title");
						String MvcMethodName = jsonRecord
								.getField("MvcMethodName");
						List<Record> SearchItems = jsonRecord
								.getRecords("SearchItems");

						// Title, MvcMethodName and SearchItems go to WorkDetailFragment unchanged.
						MyData myData = WorkDetailFragment.newInstance(
								fragment, Title, MvcMethodName, SearchItems);
						fragment.toFragment(WorkDetailFragment.class, myData);
					}
				});
			}
		}

		@JavascriptInterface
		public void browseImages(final String json) {
			final int tempIndex;

			final List<Record> images = new ArrayList<Record>();
			int index = -1;

			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsonArray = jsonObject.getJSONArray("images");
				int nLen = jsonArray.length();

				for (int i = 0; i < nLen; i++) {
					images.add(PhotoShowFragment.newPhotoRecord(jsonArray
							.getString(i), "", ""));
				}

				index = jsonObject.getInt("index");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (index >= 0) {
				// The Runnable needs a final copy of index.
				tempIndex = index;

				handler.post(new Runnable() {
					@Override
					public void run() {
						MyData myData = PhotoShowFragment.newInstance(fragment,
								images, tempIndex);
						fragment.toFragment(PhotoShowFragment.class, myData);
					}
				});
			}
		}

		@JavascriptInterface
		public void browseImages(final String[] images, final int index) {
			// A null or empty array does nothing, and a negative index is clamped to 0.
			if (images != null && images.length > 0) {
				final List<Record> photoList = new ArrayList<Record>();
				for (String image : images) {
					photoList.add(PhotoShowFragment.newPhotoRecord(image, "",
							""));
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						MyData myData = PhotoShowFragment.newInstance(fragment,
								photoList, index < 0 ? 0 : index);
						fragment.toFragment(PhotoShowFragment.class, myData);
					}
				});
			}
		}
	}
}
