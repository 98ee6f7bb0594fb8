/*
 * Turns a list of field-describing records into an editable form inside a ListView, where each
 * record's "dt" picks a RowView subclass and getView caches one view per record in viewMap. Values
 * live in each record's v1/v2 (and v3/v4 for so2/sos2), and the row views read them on refresh.
 * Picker selections arrive through the adapters from getPullMenuAdapter and then run the field's
 * onChange script in a hidden WebView. Links between rows (hrf/hrv, mrf/mrv, rf) are re-evaluated
 * by refreshListView. checkDatas validates the form before getCheckRecord flattens it, table rows
 * included, into one submission record. The ifInOption flag mutes change callbacks while views
 * redraw themselves, and the empty methods at the end are hooks for subclasses.
 */
package com.cyrotor.bagency.rows;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyrotor.ablum.act.LocalAlbum;
import com.cyrotor.ablum.common.LocalImageHelper;
import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.action.PullUpMenuForListSearch;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.dialog.MyDialogForUploadFileFragment;
import com.cyrotor.bagency.fragment._CustomerContactFragment;
import com.cyrotor.bagency.fragment._ImageAccessoryFragment;
import com.cyrotor.bagency.fragment.notmix.WebFormData;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.lazyloader.FileManager;
import com.alvafen.utils.ActivityUtils;
import com.alvafen.utils.BitmapUtils;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses customize selection, photo and button behaviour by overriding the empty hook methods
 * near the end. Most work happens in the concrete methods below.
 */
public abstract class RowBaseAdapter extends BaseAdapter {
	protected Fragment fragment;
	public final Context context;
	/**
	 * The form's field rows in display order. The constructor swaps a null argument for an empty
	 * list, so this is never null afterwards.
	 */
	protected List<Record> list;
	/**
	 * The row currently being edited. hiddenIme sets it to null.
	 */
	public Record dataRecord;
	// ListView列表项控件：项名=控件
	protected HashMap<Record, RowView> viewMap = new HashMap<>();
	/**
	 * 控制拉动选择列表
	 */
	private HashMap<String, Void> selectCanInFirstMap = new HashMap<>();
	/**
	 * Table data records, looked up by their "Name" in getTableData. Entry 0 of a table's "Rows"
	 * is never exported by getCheckRecord, and checkDatas treats a table with one or fewer rows as
	 * empty.
	 */
	protected List<Record> tableList;
	/**
	 * Created only when setScripts receives a non-empty script. While it stays null, loadJs does
	 * nothing.
	 */
	private WebView mWebview;
	private String scriptsStr;
	/**
	 * The record whose onChange script is running. Both refresh loops skip redrawing that record's
	 * own row.
	 */
	private Record curForJsData;
	/**
	 * Wraps the script in a script tag and loads it as a tiny HTML page. Later "javascript:" URLs
	 * from loadJs run in the same page and can call its functions. The WebFormData bridge is
	 * exposed to the script as "formData". Returns this so it can be chained after construction.
	 */
	public RowBaseAdapter setScripts(String scripts) {
		this.scriptsStr = scripts;
		if (MyUtils.isEmpty(scriptsStr) == false) {
			mWebview = new WebView(context);
			mWebview.getSettings().setJavaScriptEnabled(true);
			mWebview.addJavascriptInterface(new WebFormData(this), "formData");
			mWebview.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
					// ReferenceErrors, such as an onChange naming an undefined function, are shown
					// to the user as a toast. Returning true marks the message as handled; other
					// messages go to the default handler.
					if (consoleMessage.message().contains("Uncaught ReferenceError")) {
						DialogUtils.showToast(context, consoleMessage.message());
						return true;
					}
					return super.onConsoleMessage(consoleMessage);
				}
				
			});
			mWebview.setWebViewClient(new WebViewClient() {});
			mWebview.loadDataWithBaseURL(null, "<script type=\"text/javascript\">" + scriptsStr + "</script>", "text/html", "UTF-8", null);
		}
		return this;
	}
	
	public void loadJs(String jsContent) {
		if (mWebview != null && MyUtils.isEmpty(jsContent) == false) {
			mWebview.loadUrl("javascript:" + jsContent);
		}
	}
	
	/**
	 * Reads the field's "onChange" script. It records the row as curForJsData only when a script
	 * exists, so the row skipped by the refresh loops is always one that actually ran a script.
	 * The appended ";" terminates the last statement before it runs as a javascript: URL.
	 */
	public void loadJsForCompute(Record curForJsData) {
		String jsContent = curForJsData.getField("onChange");
		if (MyUtils.isEmpty(jsContent) == false) {
			this.curForJsData = curForJsData;
			loadJs(jsContent + ";");
		}
	}

	private void testWebJs() {
		final WebView mWebview = new WebView(context);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void sysout(String str) {
				System.out.println(str);
			}
		}, "aaa");
		mWebview.setWebChromeClient(new WebChromeClient());
		mWebview.setWebViewClient(new WebViewClient());
		mWebview.loadData("", "text/html", "UTF-8");
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				System.out.println("开始啦！");
				mWebview.loadUrl("javascript:aaa.sysout(\"搞啥子吗？\");");
			}
		}, 3000);
	}
	
	// javascript不能操作非javascriptInterface注解的方法


	private Object tag;
	
	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	public Object getTag() {
		return tag;
	}

	/**
	 * The context is the fragment's activity, so the fragment must be attached when the adapter is
	 * built. A MainFragment is handed this adapter through setMyTag. The default Warn shows each
	 * hint as a toast until setWarn replaces it.
	 */
	public RowBaseAdapter(Fragment fragment, List<Record> list, List<Record> tableList) {
		this.fragment = fragment;
		context = this.fragment.getActivity();
		this.list = list;
		if (this.list == null) this.list = new ArrayList<>();
		this.tableList = tableList;
		if (this.tableList == null) this.tableList = new ArrayList<>();
		if (fragment instanceof MainFragment) {
			((MainFragment) fragment).setMyTag(RowBaseAdapter.this);
		}
		setWarn(new RowBaseAdapter.Warn() {
			@Override
			public void warn(Record dataRecord, String value) {
				DialogUtils.showToast(context, value);
			}
		});
	}

	public List<Record> getList() {
		return list;
	}

	public Record getDataAtPosition(int position) {
		return list.get(position);
	}
		
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself; rows have no separate identity.
		return position;
	}

	// 清除当前编辑项并刷新列表
	public void hiddenIme() {
		dataRecord = null;
		notifyDataSetChanged();
	}
	  
	/**
	 * 刷新控件时置为 true，防止重复触发修改回调
	 */
	private boolean ifInOption;

	/**
	 * 刷新所有行的显示状态和内容，当前脚本计算的行除外
	 */
	public void refreshListView() {
		// For each row in list order: rows hidden by checkHiddenField are skipped, and "hd" rows
		// are forced to GONE. Rows with a required-field rule keep their visibility and only
		// redraw. All other rows are made visible and redrawn. Every row must already have a view
		// in viewMap, meaning getView has run for it. Unlike refreshListViewAbsulote, redraws here
		// are not wrapped in ifInOption, so change callbacks a view fires during refreshMyself
		// reach onAfterTextChanged.
		List<Record> list = this.list;
		Record dataRecord = curForJsData;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Record newDataRecord = list.get(i);
			RowView rowView = getRowViewInViewMap(newDataRecord);
			if (checkHiddenField(rowView, newDataRecord)) {
				continue;
			}
			String dt = newDataRecord.getField("dt");
			if (FieldType.HiddenField.equals(dt)) {
				if (rowView.getVisibility() != View.GONE) rowView.setVisibility(View.GONE);
				continue;
			}
			if (checkMustField(rowView, newDataRecord)) {
				if (newDataRecord != dataRecord) rowView.refreshMyself();
				continue;
			}
			if (rowView.isShown() == false) rowView.setVisibility(View.VISIBLE);
			if (newDataRecord != dataRecord) rowView.refreshMyself();
		}
	}

	/**
	 * 刷新所有行，刷新时屏蔽修改回调；受必填联动控制的行只刷新内容
	 */
	public void refreshListViewAbsulote(){
		List<Record> list = this.list;
		Record dataRecord = curForJsData;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Record newDataRecord = list.get(i);
			RowView rowView = getRowViewInViewMap(newDataRecord);
			if (checkHiddenField(rowView, newDataRecord)) {
				continue;
			}
			String dt = newDataRecord.getField("dt");
			if (FieldType.HiddenField.equals(dt)) {
				if (rowView.getVisibility() != View.GONE) rowView.setVisibility(View.GONE);
				continue;
			}
			// As in refreshListView, rows under a required-field rule keep their visibility but
			// get their content refreshed.
			if (checkMustField(rowView, newDataRecord) == false && rowView.isShown() == false) rowView.setVisibility(View.VISIBLE);
			if (newDataRecord != dataRecord) {
				// Setting ifInOption around the redraw makes onAfterTextChanged ignore any change
				// event the view raises while it rewrites its own content.
				ifInOption = true;
				rowView.refreshMyself();
				ifInOption = false;
			}
		}
	}
	
	public void refreshForce(Record dataRecord) {
		// Rows flagged "fr" force a full refresh after their value changes, because other rows'
		// visibility or required state may depend on them.
		if (dataRecord.isYes("fr")) refreshListView();
	}
	
	public FrameLayout getPullMenuView() {
		FrameLayout pullMenuView = null;
		if (fragment instanceof MainFragment) {
			pullMenuView = ((MainFragment) fragment).getPullMenuView();
		}
		return pullMenuView;
	}
	
	public PullUpMenuForListSearch.MyAdapter getPullMenuAdapter(final Record dataRecord, final Record view) {
		return getPullMenuAdapter(dataRecord, view, null);
	}
	/**
	 * Builds a picker adapter bound to one field record. When fieldCode is "fd3" on an so2/sos2
	 * field, the picker works on the second value pair v3/v4. In every other case it works on
	 * v1/v2.
	 */
	public PullUpMenuForListSearch.MyAdapter getPullMenuAdapter(final Record dataRecord, final Record view, final String fieldCode) {
		return new PullUpMenuForListSearch.MyAdapter() {
			/** 获取标题 */
			@Override
			public String getTitleStr() {
				String headTitle = null;
				// Titles for so2/sos2 come from the field's placeholder, ph3 for the second pair
				// and ph1 for the first, with a fixed fallback text. Other types prefix a fixed
				// text to the display name "dn".
				String dt = dataRecord.getFieldNotEmpty("dt");
				if ("so2".equals(dt) || "sos2".equals(dt)) {
					if ("fd3".equals(fieldCode)) {
						headTitle = !dataRecord.isEmpty("ph3") ? dataRecord.getField("ph3") : "请选择";
					} else {
						headTitle = !dataRecord.isEmpty("ph1") ? dataRecord.getField("ph1") : "请选择";
					}
				} else {
					headTitle = "请选择" + dataRecord.getField("dn");
				}
				return headTitle;
			}

			/**
			 * 判断数据类型是否可以拉多选框
			 */
			public boolean isMulti() {
				// Only "mt" and "mt2" fields can be multi-select, and only when "ms" is set. Every
				// other type picks a single entry.
				boolean bool = false;
				// true 多选、false 单选
				switch (dataRecord.getFieldNotEmpty("dt")) {
					case "mt":
					case "mt2":
						bool = dataRecord.isYes("ms");
						break;
				}
				return bool;
			}

			/**
			 * 多选框要初始化的内容
			 *
			 * @return 数据
			 */
			public List<Record> getMultiSelectList() {
				return new ArrayList<>();
			}

			/**
			 * 多选框完成后逻辑处理
			 */
			public void successForMulti(List<Record> recList, List<Record> listShow) {
				// Appends the chosen codes to any existing v1, joined by ';'. Example: v1 "A" with
				// picks B and C builds ";B;C", trims it to "B;C" and stores "A;B;C". With an empty
				// v1 the separator is left out, giving "B;C".
				switch (dataRecord.getFieldNotEmpty("dt")) {
					case "mt":
					case "mt2":
						StringBuilder strCode = new StringBuilder();
						int listSize = recList.size();
						for (int i = 0; i < listSize; i++) {
							strCode.append(';').append(recList.get(i).getField("Code"));
						}
						dataRecord.setField("v1", dataRecord.getFieldNotEmpty("v1") + (dataRecord.isEmpty("v1") ? "" : ";") + (strCode.length() > 0 ? strCode.substring(1) : ""));
						getRowViewInViewMap(dataRecord).refreshMyself();
						break;
				}
			}

			public String getMultiCodeStr(){
				return "Code";
			}

			@Override
			public boolean canSearchInFirst() {
				return true;
			}

			/**
			 * 判断是否可以进行搜索
			 *
			 * @return false 不可搜索， true 可搜索
			 */
			@Override
			public boolean showSearchBar() {
				boolean bool = false;
				switch (dataRecord.getFieldNotEmpty("dt")) {
					case "sos":
					case "tags":
					case "sos2":
						bool = true;
						break;
				}
				return bool;
			}

			/**
			 * 获取当前控件选中值key
			 */
			@Override
			public Record getSelectRecord() {
				// The field record itself serves as the "selected" record, so compare receives it
				// as rec and can read its v1 or v3.
				return dataRecord;
			}

			@Override
			public String getSearchStr(String keywords) {
				return super.getSearchStr(keywords);
			}

			@Override
			public boolean compare(Record data, Record rec) {
				if (rec == null) return false;
				if (!MyUtils.isEmpty(fieldCode)) {
					switch (dataRecord.getFieldNotEmpty("dt")) {
						case "so2":
						case "sos2":
							if ("fd3".equals(fieldCode)) {
								return dataRecord.getFieldNotEmpty("v3").equals(data.getField("Code"));
							}
							break;
					}
				}
				return rec.getFieldNotEmpty("v1").equals(data.getField("Code"));
			}

			/**
			 * 执行网络请求
			 */
			@Override
			public WebResult doInBackground(final MyAsyncTask task, final String value) {
				// When the field has "rf", the choices are filtered by the v1 of the field it
				// names, so a child picker depends on its parent's value. The second pair of
				// so2/sos2 queries parameter list "pn2". The first pair falls through from the
				// case into default and queries "pn", like every other type.
				String filterCode = "";
				if (!dataRecord.isEmpty("rf")) filterCode = getDataValueByFieldName(dataRecord.getField("rf"), "v1");
				switch (dataRecord.getFieldNotEmpty("dt")) {
					case "so2":
					case "sos2":
						if ("fd3".equals(fieldCode)) {
							return App.webClient.SystemReference_GetParamList(task, dataRecord.getField("pn2"), filterCode, value, "");
						}
					default:
						return App.webClient.SystemReference_GetParamList(task, dataRecord.getField("pn"), filterCode, value, "");
				}
			}

			/**
			 * 点击列表项
			 */
			@Override
			public void success(int position, Record record) {
				// How the picked entry is stored depends on the field type. For "iTi", the Code is
				// split on '-': "10-20" gives v1 "10" and v2 "20", while "5", "1-2-3" or "10-"
				// (split drops the trailing empty part) give "0" and "0". For "tags" the entry is
				// appended as a tag. For so2/sos2 it fills the pair chosen by fieldCode. Every
				// other type clears dependent fields before storing Code and trimmed Name, but
				// only when the code actually changed.
				String dt = dataRecord.getField("dt");
				if ("iTi".equals(dt)) {
					String[] strs;
					String code = record.getFieldNotEmpty("Code");
					if (code.indexOf("-") >= 0) {
						strs = code.split("-");
						if (strs.length != 2) strs = new String[]{"0", "0"};
					} else {
						strs = new String[]{"0", "0"};
					}
					dataRecord.setField("v1", strs[0]);
					dataRecord.setField("v2", strs[1]);
				} else if ("tags".equals(dt)) {
					((RowTagsView) getRowViewInViewMap(dataRecord)).addATag(record);
				} else if ("so2".equals(dt) || "sos2".equals(dt)) {
					if ("fd3".equals(fieldCode)) {
						dataRecord.setField("v3", record.getField("Code"));
						dataRecord.setField("v4", record.getFieldNotEmpty("Name").trim());
					} else {
						dataRecord.setField("v1", record.getField("Code"));
						dataRecord.setField("v2", record.getFieldNotEmpty("Name").trim());
					}
				} else {
					if (record.getFieldNotEmpty("Code").equals(dataRecord.getField("v1")) == false) {
						// 清空关联字段数据
						clearLinkedData(dataRecord);
					}
					dataRecord.setField("v1", record.getField("Code"));
					dataRecord.setField("v2", record.getFieldNotEmpty("Name").trim());
				}
				// The same tail as clearData runs in this order: redraw this row, call the
				// setShowField hook, fully refresh if "fr" is set, then run the field's onChange
				// script.
				refreshRowView(dataRecord);
				setShowField(dataRecord, dataRecord.getField("v1"));
				refreshForce(dataRecord);
				afterTextChanged(dataRecord);
			}
			@Override
			public List<Record> onPostExecute(Context context, WebResult webResult) {
				// A failed request yields null instead of a list.
				if (webResult.isSuccess()) {
					return webResult.getContentList();
				}
				return null;
			}

			/**
			 * 清空该控件所有数据
			 */
			@Override
			public void clearData() {
				// Empties only the pair this picker edits. Dependents are then cleared by matching
				// on the field's fd1, whichever pair was emptied.
				String fieldDt = dataRecord.getFieldNotEmpty("dt");
				switch (fieldDt) {
					case "so2":
					case "sos2":
						if ("fd3".equals(fieldCode)) {
							dataRecord.setField("v3", null);
							dataRecord.setField("v4", null);
						} else {
							dataRecord.setField("v1", null);
							dataRecord.setField("v2", null);
						}
						break;
					default:
						dataRecord.setField("v1", null);
						dataRecord.setField("v2", null);
				}
				// 清空关联字段数据
				clearLinkedData(dataRecord);
				refreshRowView(dataRecord);
				setShowField(dataRecord, dataRecord.getField("v1"));
				refreshForce(dataRecord);
				afterTextChanged(dataRecord);
			}
		};
	}

	/**
	 * 清空与该字段关联（rf 指向该字段）的所有项的数据
	 */
	public void clearLinkedData(Record dataRecord) {
		// Dependents are rows whose "rf" equals this row's fd1. Each gets v1 emptied, and v2 too
		// except for "tags" and "seg". Only direct dependents are visited, not rows linked to them
		// in turn. Redraws go through refreshRowView, so the dependents' change callbacks stay
		// muted.
		String fieldCode = dataRecord.getField("fd1");
		if (MyUtils.isEmpty(fieldCode) == false) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				if (fieldCode.equals(list.get(i).getField("rf"))) {
					list.get(i).setField("v1", "");
					String dt = list.get(i).getField("dt");
					if (!"tags".equals(dt) && !"seg".equals(dt)) {
						list.get(i).setField("v2", "");
					}
					refreshRowView(list.get(i));
				}
			}
		}
	}

	/**
	 * 输入类型修改后的统一回调
	 */
	public void afterTextChanged(Record dataRecord) {
		// Resetting curForJsData first means a field without onChange leaves it null, so the next
		// refreshListView redraws every row.
		this.curForJsData = null;
		loadJsForCompute(dataRecord);
	}

	/**
	 * 内部实现的输入类型修改后回调
	 */
	public final void onAfterTextChanged(Record dataRecord) {
		// Change notifications routed here are dropped while ifInOption is set. This covers
		// refreshRowView and refreshListViewAbsulote, so redrawing a row never re-runs its own
		// script. The flag also blocks nested calls triggered from inside afterTextChanged.
		if (ifInOption) return;
		ifInOption = true;
		afterTextChanged(dataRecord);
		ifInOption = false;
	}

	/**
	 * 清空所有录入数据
	 */
	public void clearAllData() {
		// "tags" rows are reset with clearDataV1 and "hd" rows keep their values. Every other row
		// is reset with clearData. Every row, hidden ones included, gets setShowField with an
		// empty value, and the final refresh mutes change callbacks.
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Record dataRecord = list.get(i);
			String dt = dataRecord.getField("dt");
			if ("tags".equals(dt)) {
				MyUtils.clearDataV1(dataRecord);
			} else if (FieldType.HiddenField.equals(dt) == false){
				MyUtils.clearData(dataRecord);
			}
			setShowField(dataRecord, "");
		}
		refreshListViewAbsulote();
	}

	public void clearDatas() {
		// Unlike clearAllData, this empties v1 and v2 of every row, "hd" and "tags" rows included,
		// and leaves other fields alone.
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Record dataRecord = list.get(i);
			dataRecord.setField("v1", "");
			dataRecord.setField("v2", "");
		}
		refreshListViewAbsulote();
	}
	
	//////////////////////////////////////////设置数据//////////////////////////////////////////////
	
	/**
	 * 根据状态修改隐藏状态
	 * 
	 * @return 隐藏返回 true，否则返回 false
	 */
	public boolean checkHiddenField(RowView view, Record dataRecord) {
		// "ih" hides a row unconditionally. Otherwise "hrf" names the controlling field and "hrv"
		// the value or comma list that hides this row. A list is matched by wrapping both sides in
		// commas: hrv "1,3" with v1 "3" finds ",3," in ",1,3," and hides the row, while v1 "13"
		// does not match. A missing controlling field returns false and leaves visibility
		// untouched. An empty hrv disables the rule.
		boolean bool = false;
		if (dataRecord.isYes("ih")) {
			hiddenRowView(view);
			bool = true;
		} else {
			// 根据其他请求情况判断控件隐藏和显示
			String hideRField = dataRecord.getField("hrf");
			String hideRValue = dataRecord.getField("hrv");
			if (hideRField != null && hideRValue != null && hideRValue.length() > 0) {
				Record row = getDataRecordByFieldName(list, hideRField);
				if (row == null) return bool;
				if (hideRValue.indexOf(',') >= 0) {
					String rValue = row.getField("v1");
					if (rValue == null) rValue = "";
					if (("," + hideRValue + ",").indexOf("," + rValue + ",") >= 0) bool = true;
				} else if (hideRValue.equals(row.getField("v1"))) {
					bool = true;
				}
				if (bool) hiddenRowView(view);
				else showRowView(view);
			}
		}
		return bool;
	}
	
	/**
	 * 隐藏项
	 */
	public static final void hiddenRowView(RowView view) {
		// Comparing first avoids calling setVisibility when the state already matches.
		if (view.getVisibility() != View.GONE) {
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示项
	 */
	public static final void showRowView(RowView view) {
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 根据状态修改必填状态
	 */
	public boolean checkMustField(RowView view, Record dataRecord) {
		// Uses the same "mrf"/"mrv" matching as checkHiddenField, but toggles the row's required
		// marker instead of its visibility. It returns true only when a rule exists and its
		// controlling field is found, which tells the refresh loops to leave that row's visibility
		// unchanged.
		String mustRField = dataRecord.getField("mrf");
		String mustRValue = dataRecord.getField("mrv");
		if (mustRField != null && mustRValue != null && mustRValue.length() > 0) {
			Record row = getDataRecordByFieldName(list, mustRField);
			if (row == null) return false;
			if (mustRValue.indexOf(',') >= 0) {
				String rValue = row.getField("v1");
				if (rValue == null) rValue = "";
				view.changeMustStatus(("," + mustRValue + ",").indexOf("," + rValue + ",") >= 0);
			} else {
				view.changeMustStatus(mustRValue.equals(row.getField("v1")));
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * 分组点击：联系人分组打开联系人表格
	 */
	public void toGroupClick(Record dataRecord) {
		// Only the "lstContact" group opens the contact editor. It passes -1 so a new entry is
		// created from the table's first row.
		String fieldCode = dataRecord.getField("fd1");
		if("lstContact".equals(fieldCode)) {
			Record tableRow = getTableRecordByFieldName(fieldCode);
			Record tableData = getTableData(fieldCode);
			toTableClick(tableRow, tableData, -1);
		}
	}
	
	/**
	 * 根据当前record返回相应的view
	 * 
	 * @param position  数据的位置
	 * @return          返回该控件
	 */
	public RowView getRowView(int position) {
		// Maps the "dt" code to a RowView subclass. Unknown or missing codes, "soe" included, fall
		// back to a label. so2 and sos2 share one class. "seg", "sex" and "yn" share
		// RowEitherOrView and are told apart by its integer argument. "hd" is a label created
		// already GONE.
		Record dataRecord = list.get(position);
		
		String dt = dataRecord.getField("dt");
		if (FieldType.Label.equals(dt)) {

			return new RowLableView(this, dataRecord);
		} else if (FieldType.Text.equals(dt)) {
			return new RowTextView(this, dataRecord);
		} else if (FieldType.MultiText.equals(dt)) {
			return new RowTextMultiLineView(this, dataRecord);
		} else if (FieldType.Select.equals(dt)) {
			return new RowSelectView(this, dataRecord);
		} else if (FieldType.SelectCanSearch.equals(dt)) {
			return new RowSelectCanSearchView(this, dataRecord);
		} else if (FieldType.so2.equals(dt)) {
			return new RowSelectCanSearch2View(this, dataRecord);
		} else if (FieldType.sos2.equals(dt)) {
			return new RowSelectCanSearch2View(this, dataRecord);
		} else if (FieldType.Number.equals(dt)) {
			return new RowNumberView(this, dataRecord);
		} else if (FieldType.NumberToNumber.equals(dt)) {
			return new RowNumberToNumberView(this, dataRecord);
		} else if (FieldType.DateTime.equals(dt)) {
			return new RowDateTimeView(this, dataRecord);
		} else if (FieldType.Date.equals(dt)) {
			return new RowDateView(this, dataRecord);
		} else if (FieldType.DateToDate.equals(dt)) {
			return new RowDateToDateView(this, dataRecord);
		} else if (FieldType.Segment.equals(dt)) {
			return new RowEitherOrView(this, dataRecord, 3);
		} else if (FieldType.Sex.equals(dt)) {
			return new RowEitherOrView(this, dataRecord, 1);
		} else if (FieldType.YesOrNo.equals(dt)) {
			return new RowEitherOrView(this, dataRecord, 0);
		} else if (FieldType.Group.equals(dt)) {
			return new RowGroupView(this, dataRecord);
		} else if (FieldType.HiddenField.equals(dt)) {
			RowLableView temp = new RowLableView(this, dataRecord);
			temp.setVisibility(View.GONE);
			return temp;
		} else if (FieldType.Table.equals(dt)) {
			return new RowTableView(this, dataRecord);
		} else if (FieldType.Photo.equals(dt)) {
			return new RowPhotoView(this, dataRecord);
		} else if (FieldType.Tags.equals(dt)) {
			return new RowTagsView(this, dataRecord);
		} else if (FieldType.GroupMore.equals(dt)) {
			return new RowGroupMoreView(this, dataRecord);
		} else if (FieldType.GroupSeparate.equals(dt)) {
			return new RowGroupSeparatorView(this, dataRecord);
		} else if (FieldType.LableTwo.equals(dt)) {
			return new RowLableTwoView(this, dataRecord);
		} else if (FieldType.Button.equals(dt)) {
			return new RowButtonView(this, dataRecord);
		} else if (FieldType.Password.equals(dt)) {
			return new RowPasswordView(this, dataRecord);
		} else if (FieldType.MultiText2.equals(dt)) {
			return new RowTextMultiLineView2(this, dataRecord);
		} else if (FieldType.DoubleButton.equals(dt)) {
			return new RowButton2View(this, dataRecord);
        } else if (FieldType.P.equals(dt) || FieldType.E.equals(dt)) {
			return new RowPhoneView(this, dataRecord);
		} else {
			return new RowLableView(this, dataRecord);
		}
	}
	
	// 将list里面所有的值写入 dataRecord
	public void getCheckRecord(Record dataRecord) {
		int size = this.list.size();
		for (int i = 0; i < size; i++) {
			Record p = this.list.get(i);
			String dt = p.getField("dt");
			if ("iTi".equals(dt)) {
				dataRecord.setField(p.getField("fd1"), p.getField("v1"));
				dataRecord.setField(p.getField("fd2"), p.getField("v2"));
			} else if ("dt".equals(dt)) {
				dataRecord.setField(p.getField("fd1"), p.getField("v1") + " " + p.getField("v2"));
			} else if ("dTd".equals(dt)) {
				dataRecord.setField(p.getField("fd1"), p.getField("v1") + "^" + p.getField("v2"));
			} else if ("so2".equals(dt) || "sos2".equals(dt)) {
				dataRecord.setField(p.getField("fd1"), p.getField("v1"));
				dataRecord.setField(p.getField("fd3"), p.getField("v3"));
			} else if ("p".equals(dt) || "e".equals(dt)) {
				dataRecord.setField(p.getField("fd1"), p.getField("un"));
				dataRecord.setField(p.getField("fd2"), p.getField("v1"));
			} else if ("gp".equals(dt) || "ls".equals(dt) || "photo".equals(dt)) {
			} else {
				dataRecord.setField(p.getField("fd1"), p.getField("v1"));
			}
		}
		// Each table contributes its data rows under the table's Name, starting at index 1 so
		// entry 0 is excluded, with FlagDeleted "0". Inside tables only "iTi" and "dt" cells get
		// special joining, and "gp"/"ls" cells are skipped.
		if (MyUtils.isEmpty(tableList) == false) {
			int tableListSize = tableList.size();
			for (int i = 0; i < tableListSize; i++) {
				Record tableRecord = tableList.get(i);
				List<Record> rowsList = tableRecord.getRecords("Rows");
				if (rowsList != null && rowsList.size() > 1) {
					int rowsListSize = rowsList.size();
					for (int j = 1; j < rowsListSize; j++) {
						Record rowList = rowsList.get(j);
						Record oneRow = new Record();
						List<Record> rowList1 = rowList.getRecords("Row");
						oneRow.setField("FlagDeleted", "0");
						int rowList1Size = rowList1.size();
						for (int k = 0; k < rowList1Size; k++) {
							Record p = rowList1.get(k);
							String dt = p.getField("dt");
							if ("iTi".equals(dt)) {
								oneRow.setField(p.getField("fd1"), p.getField("v1"));
								oneRow.setField(p.getField("fd2"), p.getField("v2"));
							} else if ("dt".equals(dt)) {
								oneRow.setField(p.getField("fd1"), p.getField("v1") + " " + p.getField("v2"));
							} else if ("gp".equals(dt) || "ls".equals(dt)) {
							} else {
								oneRow.setField(p.getField("fd1"), p.getField("v1"));
							}
						}
						dataRecord.addRecords(tableRecord.getField("Name"), oneRow);
					}
				}
				// Rows in "_DelRows" are exported from index 0 with FlagDeleted "1", appended
				// after the live rows under the same Name.
				List<Record> delRowsList = tableList.get(i).getRecords("_DelRows");
				if (MyUtils.isEmpty(delRowsList) == false) {
					int delRowsListSize = delRowsList.size();
					for (int j = 0; j < delRowsListSize; j++) {
						Record rowList = delRowsList.get(j);
						Record oneRow = new Record();
						List<Record> rowList1 = rowList.getRecords("Row");
						oneRow.setField("FlagDeleted", "1");
						int rowList1Size = rowList1.size();
						for (int k = 0; k < rowList1Size; k++) {
							Record p = rowList1.get(k);
							String dt = p.getField("dt");
							if ("iTi".equals(dt)) {
								oneRow.setField(p.getField("fd1"), p.getField("v1"));
								oneRow.setField(p.getField("fd2"), p.getField("v2"));
							} else if ("dt".equals(dt)) {
								oneRow.setField(p.getField("fd1"), p.getField("v1") + " " + p.getField("v2"));
							} else if ("gp".equals(dt) || "ls".equals(dt)) {
							} else {
								oneRow.setField(p.getField("fd1"), p.getField("v1"));
							}
						}
						dataRecord.addRecords(tableRecord.getField("Name"), oneRow);
					}
				}
			}
		}
	}
	
	/**
	 * 检查照片是否都已经分类
	 */
	public boolean checkFiles(Record dataRecord, List<Record> fileList) {
		// A null or empty list passes. The first photo without an ImageType fails, and the warning
		// targets the row before dataRecord because of offset -1.
		if (MyUtils.isEmpty(fileList) == false) {
			int size = fileList.size();
			for (int i = 0; i < size; i++) {
				if (MyUtils.isEmpty(fileList.get(i).getField("ImageType"))) {
					warn(dataRecord, "还有照片没有分类，请分类后再提交！", -1);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Same check with a caller-supplied message. The list must be non-null here.
	 */
	public boolean checkFiles(Record dataRecord, List<Record> fileList, String warnStr) {
		int size = fileList.size();
		for (int i = 0; i < size; i++) {
			if (MyUtils.isEmpty(fileList.get(i).getField("ImageType"))) {
				warn(dataRecord, warnStr, -1);
				return false;
			}
		}
		return true;
	}

	/**
	 * Passes as soon as one photo has FlagDefault set. An empty list therefore always warns and
	 * returns false.
	 */
	public boolean checkFilesHasDefault(Record dataRecord, List<Record> fileList, String warnStr) {
		int size = fileList.size();
		for (int i = 0; i < size; i++) {
			if (fileList.get(i).isYes("FlagDefault")) return true;
		}
		warn(dataRecord, warnStr, -1);
		return false;
	}

	/**
	 * Runs only when the field sets "_IsCrop". Photos already marked "_IsCrop" are skipped. The
	 * two dimensions in wh must be at least mn and mx and have exactly their ratio, which is
	 * checked by cross-multiplying. Example: mn 400, mx 300 and an 800×600 image give 800·300 =
	 * 600·400 = 240000, so the photo passes and is marked. An 800×500 image gives 240000 vs 200000
	 * and asks for cropping. A 300×300 image is too small and the user is offered deletion.
	 * Checking stops at the first failing photo.
	 */
	public boolean checkFilesIsCrop(final Record dataRecord, final List<Record> fileList) {
		if (dataRecord.isYes("_IsCrop") && MyUtils.isEmpty(fileList) == false) {
			int size = fileList.size();
			for (int i = 0; i < size; i++) {
				if (fileList.get(i).isYes("_IsCrop")) continue;
				final Record photoItem = fileList.get(i);
				int mn = NumberUtils.parseToInt(dataRecord.getField("mn"));
				int mx = NumberUtils.parseToInt(dataRecord.getField("mx"));
				int[] wh = BitmapUtils.getBitmapSize(fileList.get(i).getField("_LocalAddress"));
				if (wh[0] >= mn && wh[1] >= mx) {
					if (wh[0] * mx != wh[1] * mn) {
						warn(dataRecord, null, -1);
						DialogUtils.showDialog(context, "第 " + (i + 1) + " 张照片还没有裁剪，请先裁剪！", null);
						return false;
					}
					photoItem.setField("_IsCrop", "1");
					MyDialogForUploadFileFragment.setTempLocalFile(photoItem, photoItem.getField("_LocalAddress"));
					continue;
				}
				warn(dataRecord, null, -1);
				final int index = i;
				DialogUtils.showDialog(context, "第 " + (index + 1) + " 张照片尺寸(" + wh[0] + "*" + wh[1] + ")不符合要求(" + mn + "*" + mx
						+ ")，是否删除？", new DialogUtils.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete path assumes this field's cached view is a RowPhotoView, then
						// redraws its photos from the shortened list.
						fileList.remove(photoItem);
						RowPhotoView photoView = (RowPhotoView) viewMap.get(dataRecord);
						photoView.refreshPhotos();
					}
				}, null);
				return false;
			}
		}
		return true;
	}

	/**
	 * Walks rows in order, skipping any whose view is not VISIBLE, so hidden rows are never
	 * validated. It warns and returns false at the first failure. Rows with "mf" must be filled
	 * according to their type. Optional rows are checked only for consistency. Every row needs a
	 * cached view, so getView must have run for all of them.
	 */
	public boolean checkDatas() {
		int size = this.list.size();
		for (int i = 0; i < size; i++) {
			Record currentRecord = this.list.get(i);
			String fieldDt = currentRecord.getField("dt");
			String fieldRv1 = currentRecord.getFieldNotEmpty("v1");
			RowView view = getRowViewInViewMap(currentRecord);
			if (view.getVisibility() != View.VISIBLE) continue;
			if (currentRecord.isYes("mf")) {
				if ("tags".equals(fieldDt)) {
					// Tags are stored as a JSON list in v1. Only entries not flagged FlagDeleted
					// count, so a list whose every tag is deleted counts as empty.
					int tagSize = 0;
					List<Record> list = null;
					if (MyUtils.isEmpty(fieldRv1) == false) {
						list = JSONToRecords.toRecordList(fieldRv1);
					}
					if (MyUtils.isEmpty(list) == false) {
						int listSize = list.size();
						for (int j = 0; j < listSize; j++) {
							if (list.get(j).isYes("FlagDeleted")) continue;
							tagSize++;
						}
					}
					if (tagSize == 0) {
						warn(i, getWarnStr(currentRecord));
						return false;
					}
				} else if ("p".equals(fieldDt) || "e".equals(fieldDt)) {
					if (MyUtils.isEmpty(fieldRv1) || currentRecord.isEmpty("un")) {
						
						warn(i, getWarnStr(currentRecord));
						return false;
					}
				} else if ("iTi".equals(fieldDt)) {
					// A required range needs both ends filled, a minimum above 0 and the minimum
					// not above the maximum. Example: v1 "5" and v2 "3" triggers the
					// reversed-range message, and v1 "0" triggers the minimum message.
					if (MyUtils.isEmpty(fieldRv1) || MyUtils.isEmpty(currentRecord.getField("v2"))) {
						warn(i, getWarnStr(currentRecord));
						return false;
					} else if (NumberUtils.parseToDouble(fieldRv1) <= 0) {
						warn(i, getWarnNumberToNumberV1Str(currentRecord));
						return false;
					} else if (NumberUtils.parseToDouble(fieldRv1) > NumberUtils.parseToDouble(currentRecord.getField("v2"))) {
						warn(i, getWarnNumberToNumberStr(currentRecord));
						return false;
					}
				} else if ("i".equals(fieldDt)) {
					if (MyUtils.isEmpty(fieldRv1)) {
						warn(i, getWarnStr(currentRecord));
						return false;
					} else if (NumberUtils.parseToDouble(fieldRv1) <= 0) {
						warn(i, getWarnNumberStr(currentRecord));
						return false;
					}
				} else if ("dt".equals(fieldDt)) {
					if (MyUtils.isEmpty(fieldRv1)) {
						warn(i, getWarnDateStr(currentRecord));
						return false;
					}
				} else if ("ls".equals(fieldDt)) {
					Record tableRecord = getTableData(currentRecord.getField("fd1"));
					List<Record> rowsList = tableRecord == null ? null : tableRecord.getRecords("Rows");
					// As in getCheckRecord, entry 0 of "Rows" does not count, so a required table
					// needs at least two entries.
					if (rowsList == null || rowsList.size() <= 1) {
						// 提示定位到表格的上一行（若存在）
						warn(i - 1 < 0 ? i : i - 1, getWarnTableStr(currentRecord));
						return false;
					}
				} else if ("gp".equals(fieldDt)) {
					
				} else if ("so2".equals(fieldDt) || "sos2".equals(fieldDt)) {
					// Both pairs of so2/sos2 are required. With both empty the message names "dn",
					// with only the first empty it names "un", and with only the second empty it
					// names "un2".
					if (MyUtils.isEmpty(fieldRv1)) {
						if (currentRecord.isEmpty("v3")) {
							warn(i, "[" + currentRecord.getField("dn") + "]不能为空，请选择！");
						} else {
							warn(i, "[" + currentRecord.getField("un") + "]不能为空，请选择！");
						}
						return false;
					} else if (currentRecord.isEmpty("v3")) {
						warn(i, "[" + currentRecord.getField("un2") + "]不能为空，请选择！");
						return false;
						
					}
				} else {
					if (MyUtils.isEmpty(fieldRv1)) {
						warn(i, getWarnStr(currentRecord));
						return false;
					}
				}
			} else {
				if ("dt".equals(fieldDt)) {

				} else if ("iTi".equals(fieldDt)) {
					// An optional range is checked only when either end is filled, and then only
					// for order.
					if (fieldRv1.length() > 0 || currentRecord.getFieldNotEmpty("v2").length() > 0) {
						if(NumberUtils.parseToDouble(fieldRv1) > NumberUtils.parseToDouble(currentRecord.getField("v2"))){
							warn(i,getWarnNumberToNumberStr(currentRecord));
							return false;
						}
					}
				} else if ("p".equals(fieldDt) || "e".equals(fieldDt)) {
					// Optional phone/e-mail rows must have v1 and "un" both filled or both empty.
					if ((MyUtils.isEmpty(fieldRv1) && currentRecord.isEmpty("un") == false)
							|| ((MyUtils.isEmpty(fieldRv1) == false && currentRecord.isEmpty("un")))) {
						warn(i, getWarnStr(currentRecord));
						return false;
					}
				} else if ("so2".equals(fieldDt) || "sos2".equals(fieldDt)) {
					// Optional so2/sos2 rows must fill both pairs or neither.
					if (MyUtils.isEmpty(fieldRv1)) {
						if (currentRecord.isEmpty("v3") == false) {
							warn(i, "[" + currentRecord.getField("un") + "]不能为空，请选择！");
							return false;
						}
					} else if (currentRecord.isEmpty("v3")) {
						warn(i, "[" + currentRecord.getField("un2") + "]不能为空，请选择！");
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * These helpers build the warning texts around the field's display name "dn". The range
	 * message also repeats the entered values.
	 */
	private String getWarnStr(Record currentRecord) {
		return "[" + currentRecord.getField("dn") + "]为必填项，请填写！";
	}

	private String getWarnNumberStr(Record currentRecord) {
		return "[" + currentRecord.getField("dn") + "]为必填项，值必须大于0！";
	}

	private String getWarnDateStr(Record currentRecord) {
		return "您必须填写[" + currentRecord.getField("dn") + "]的日期部分，请填写！";
	}
	private String getWarnNumberToNumberV1Str(Record currentRecord) {
		return "[" + currentRecord.getField("dn") + "]为必填项，最小值必须大于0！";
	}
	private String getWarnNumberToNumberStr(Record currentRecord) {
		return "[" + currentRecord.getField("dn") + "]起始值[" + currentRecord.getFieldNotEmpty("v1")
		+ "]大于结束值[" + currentRecord.getFieldNotEmpty("v2") + "]，请重新填写！";
	}

	private String getWarnTableStr(Record currentRecord) {
		return "(" + currentRecord.getField("dn") + ")为必填项，请填写！";
	}

	/**
	 * 检查正则表达式是否匹配，值或表达式为空时视为匹配
	 * 
	 * @param value 待检查的值
	 * @param expression 正则表达式
	 * @return false不匹配，true匹配
	 */
	public static final boolean checkExpression(String value, String expression) {
		// String.matches requires the whole value to match, so "12a" against "\\d+" is false. An
		// invalid pattern throws PatternSyntaxException.
		if(MyUtils.isEmpty(expression)) return true;
		if (MyUtils.isEmpty(value)) return true;
		return value.matches(expression);
	}

	/**
	 * 提示该位置的数据有误
	 */
	public void warnToPositionByCheckError(int dataPosition) {
		// Warns with the field's display name followed by a fixed suffix.
		String tHint = null;
		if (MyUtils.isEmpty(tHint)) {
			tHint = list.get(dataPosition).getField("dn") + "有误！";
		}
		warn(dataPosition, tHint);
	}
	
	/**
	 * Uses the field's own hint, ph1 or ph2 as chosen by the flag. If that hint is empty it falls
	 * back to the display name plus a fixed text.
	 */
	public void warnToPosition(int dataPosition, boolean warnFirstHint) {
		String tHint = null;
		if (warnFirstHint) {
			tHint = list.get(dataPosition).getField("ph1");
		} else {
			tHint = list.get(dataPosition).getField("ph2");
		}
		if (MyUtils.isEmpty(tHint)) {
			tHint = list.get(dataPosition).getField("dn") + "不能为空！";
		}
		warn(dataPosition, tHint);
	}
	
	/**
	 * These helpers send fixed messages for table, date and range errors to the row at the given
	 * position.
	 */
	public void warnToPositionByTableError(int dataPosition) {
		String hint = "请添加表格数据！";
		warn(dataPosition, hint);
	}
	
	public void warnToPositionByDateSectionError(int dataPosition) {
		String hint = "选择的时间有误，请重新选择！";
		warn(dataPosition, hint);
	}
	
	public void warnToPositionByDateTimeError(int dataPosition) {
		String hint = "选择的时间有误，请重新选择！";
		warn(dataPosition, hint);
	}
	
	public void warnToPositionByNumberSectionError(int dataPosition) {
		String hint = "输入的区间值有误，请重新选择！";
		warn(dataPosition, hint);
	}

	public void warn(int position, String hint) {
		warn(list.get(position), hint);
	}

	public void warn(Record dataRecord, String hint) {
		// With no listener set, record-based warnings are silently dropped.
		if (warn != null) warn.warn(dataRecord, hint);
	}

	/**
	 * 报警
	 *
	 * @param position 数据位置
	 * @param hint 提示内容
	 * @param offset 相对位置偏移
	 */
	public void warn(int position, String hint, int offset) {
		if (warn != null) {
			if (position + offset >= 0) warn.warn(list.get(position + offset), hint);
			else warn.warn(list.get(position), hint);
		}
	}

	/**
	 * 警告
	 *
	 * @param dataRecord 数据项
	 * @param hint 提示内容
	 * @param offset 相对位置偏移
	 */
	public void warn(Record dataRecord, String hint, int offset) {
		// Same offset rule, but the position comes from looking up dataRecord in list. The record
		// itself is warned when the target would be negative.
		if (warn != null) {
			int position = MyUtils.getSelectPos(list, dataRecord);
			if (position + offset >= 0) warn.warn(list.get(position + offset), hint);
			else warn.warn(dataRecord, hint);
		}
	}

	/**
	 * Always shows a toast, bypassing the Warn listener.
	 */
	public void warn(String hint) {
		DialogUtils.showToast(context, hint);
	}

	/**
	 * Replaces the toast listener installed by the constructor. Passing null silences the record
	 * and position warnings.
	 */
	public void setWarn(Warn warn) {
		this.warn = warn;
	}

	private Warn warn;

	public interface Warn {
		void warn(Record dataRecord, String value);
	}

	/**
	 * The map is used as a set of keys. A null key always answers false.
	 */
	public boolean selectCanInFirst(String key) {
		if (key == null) return false;
		return selectCanInFirstMap.containsKey(key);
	}

	public void setSelectCanInFirst(String key) {
		selectCanInFirstMap.put(key, null);
	}

	/**
	 * Returns the first row whose fd1 equals the key. An empty or null key returns null.
	 */
	public Record getDataRecordByFieldName(String fdKey) {
		if (!MyUtils.isEmpty(fdKey)) {
			List<Record> rList = this.list;
			int size = rList.size();
			for (int i = 0; i < size; i++) {
				if (fdKey.equals(rList.get(i).getField("fd1"))) return rList.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Like getDataRecordByFieldName, but only "ls" rows can match.
	 */
	public Record getTableRecordByFieldName(String fdKey) {
		if (!MyUtils.isEmpty(fdKey)) {
			List<Record> rList = this.list;
			int size = rList.size();
			for (int i = 0; i < size; i++) {
				if (!FieldType.Table.equals(rList.get(i).getField("dt")))
					continue;
				if (fdKey.equals(rList.get(i).getField("fd1"))) return rList.get(i);
			}
		}
		return null;
	}
	
	public String getDataValueByFieldName(String fdKey, String vfdKey) {
		if (!MyUtils.isEmpty(fdKey)) {
			List<Record> rList = this.list;
			int size = rList.size();
			for (int i = 0; i < size; i++) {
				if (fdKey.equals(rList.get(i).getField("fd1"))) return rList.get(i).getField(vfdKey);
			}
		}
		return null;
	}

	/**
	 * Static form over any list, used for the hide and required rules. A null list or empty key
	 * returns null.
	 */
	public static Record getDataRecordByFieldName(List<Record> rList, String fdKey) {
		if (!MyUtils.isEmpty(fdKey) && rList != null) {
			int size = rList.size();
			for (int i = 0; i < size; i++) {
				if (fdKey.equals(rList.get(i).getField("fd1"))) return rList.get(i);
			}
		}
		return null;
	}

	/**
	 * Returns null when the field does not exist or its row has not been rendered by getView yet.
	 */
	public RowView getRowViewInViewMap(String fdKey) {
		Record dataRecord = getDataRecordByFieldName(fdKey);
		return viewMap.get(dataRecord);
	}
	public RowView getRowViewInViewMap(Record dataRecord) {
		return viewMap.get(dataRecord);
	}

	public void refreshRowView(String fdKey) {
		Record dataRecord = getDataRecordByFieldName(fdKey);
		if (dataRecord != null) refreshRowView(dataRecord);
	}
	/**
	 * Names are split on ',' without trimming, so "a, b" looks up " b". Names with no matching row
	 * are skipped.
	 */
	public void refreshRowViews(String fdKeys) {
		if (MyUtils.isEmpty(fdKeys) == false) {
			String[] fdKeyArr = fdKeys.split(",");
			for (String fdKey : fdKeyArr) {
				Record dataRecord = getDataRecordByFieldName(fdKey);
				if (dataRecord != null) refreshRowView(dataRecord);
			}
		}
	}
	
	public void refreshRowView(String fdKey, String v1, String v2) {
		Record dataRecord = getDataRecordByFieldName(fdKey);
		if (dataRecord != null) {
			dataRecord.setField("v1", v1);
			dataRecord.setField("v2", v2);
			refreshRowView(dataRecord);
		}
	}
	
	/**
	 * Changes the values without redrawing. A later refreshRowView or refresh loop is needed to
	 * show them.
	 */
	public void refreshRowViewData(String fdKey, String v1, String v2) {
		Record dataRecord = getDataRecordByFieldName(fdKey);
		if (dataRecord != null) {
			dataRecord.setField("v1", v1);
			dataRecord.setField("v2", v2);
		}
	}

	/**
	 * Rows never rendered have no cached view and are skipped. Redraws are muted through
	 * ifInOption.
	 */
	public void refreshRowView(Record dataRecord) {
		RowView rowView = viewMap.get(dataRecord);
		if (rowView != null) {
			ifInOption = true;
			rowView.refreshMyself();
			ifInOption = false;
		}
	}

	/**
	 * convertView is ignored. Each record keeps the one view created for it for the adapter's
	 * lifetime, so edited state survives scrolling. The hide rule is applied once at creation and
	 * afterwards only by the refresh loops.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Record dataRecord = list.get(position);
		RowView rowView = viewMap.get(dataRecord);
		if (rowView == null) {
			rowView = getRowView(position);
			checkHiddenField(rowView, dataRecord);
			viewMap.put(dataRecord, rowView);
		}
		return rowView;
	}

	/**
	 * Deletion is offered for rows added locally ("_IsNew"), or for any row when the table sets
	 * "ShowDelMenu". Positions past the end are ignored.
	 */
	public void toTableLongClick(final RowTableView tableRowView, View view, Record dataRecord, final Record tableRecord, int itemPosition) {
		List<Record> rowList = tableRecord.getRecords("Rows");
		if (rowList.size() > itemPosition) {
			if (rowList.get(itemPosition).isYes("_IsNew")) tableRowView.toDelRow(view, itemPosition);
			else if (tableRecord.isYes("ShowDelMenu")) tableRowView.toDelRow(view, itemPosition);
		}
	}

	/**
	 * 点击列表项，控件逻辑
	 *
	 * @param tableRecord
	 * @param tableData
	 * @param itemPosition
	 */
	public final void toTableClick(Record tableRecord,
			final Record tableData,
			final int itemPosition) {
		if (fragment instanceof MainFragment) {
			((MainFragment) fragment).setMyTag(RowBaseAdapter.this);
			final MyStack.MyData myData = _CustomerContactFragment.newInstance((MainFragment) fragment, itemPosition == -1, tableData, tableData.getRecords("Rows").get(itemPosition == -1 ? 0 : itemPosition), getOtherRecord(tableRecord));
			((MainFragment) fragment).toFragment(_CustomerContactFragment.class, myData);
		}
	}

	/**
	 * Assumes the fragment is a MainFragment. The view argument is not used.
	 */
	public void showQuickActionForButton(View view, List<ActionItem> items, ActionItem.OnActionItemClickListener listener) {
		((MainFragment) fragment).showPullMenuForButton("请选择您要执行的操作", items, listener);
	}

	/**
	 * Matches a table by its "Name". Returns null when no table has that name.
	 */
	public Record getTableData(String fieldName) {
		int size = this.tableList.size();
		for (int i = 0; i < size; i++) {
			Record record = this.tableList.get(i);
			if (record.getFieldNotEmpty("Name").equals(fieldName)) {
				return record;
			}
		}
		return null;
	}
	
	////////////////////////////////////内部对象/////////////////////////////
	
	public interface FieldType {

		String SearchCanEdit = "soe";

		String Label = "l";
		String Text = "t";
		String Button = "btn";
		String Password = "pwd";
		String LableTwo = "lt";
		String DoubleButton = "btn2";

		String Select = "so";
		String SelectCanSearch = "sos";
		String Number = "i";
		String NumberToNumber = "iTi";
		String DateTime = "dt";
		String Date = "d";
		String d = "d";
		String DateToDate = "dTd";

		String MultiText = "mt";
		String MultiText2 = "mt2";

		String Segment = "seg";
		String Sex = "sex";
		String YesOrNo = "yn";

		String Group = "gp";
		String GroupMore = "gm";
		String GroupSeparate = "gs";
		String HiddenField = "hd";
		
		String Table = "ls";
		
		String Photo = "photo";
		String Tags = "tags";

		String so2 = "so2";
		String sos2 = "sos2";

		String P = "p";
		String E = "e";
	}

	/**
	 * Shows "so"/"sos" cells by their name (v2), "dt" cells as "v1 v2" and "iTi" cells as "v1-v2".
	 * For example "10-20" is the same form the picker's success splits back into two values.
	 */
	public static final String getTableCellShowValue(Record row) {
		String fieldDt = row.getField("dt");
		if ("so".equals(fieldDt) || "sos".equals(fieldDt)) {
			return row.getFieldNotEmpty("v2");
		} else if ("dt".equals(fieldDt)) {
			return row.getFieldNotEmpty("v1") + " " + row.getFieldNotEmpty("v2");
		} else if ("iTi".equals(fieldDt)) {
			return row.getFieldNotEmpty("v1") + "-" + row.getFieldNotEmpty("v2");
		} else {
			return row.getFieldNotEmpty("v1");
		}
	}

	public static final String getShowName(Record row) {
		return "";
	}

//-------------------------------------------------------------------------------------   照片相关   -----------------------------------------------------------------------------
	public String photoToLongClick_vParamName() {
		return "CustLookPhotoType";
	}
	public boolean photoToLongClick(final View view, Record dataRecord, final Record photoItemRecord) {
		return photoToLongClick(view, dataRecord.getRecords("List"), photoItemRecord);
	}

	/**
	 * Shows a category picker for one photo and always returns true. The list entry whose Name
	 * equals the photo's ImageType is shown as selected. Choosing an entry stores its Name and
	 * Code on the photo and updates the tapped view's inner_text label. Assumes the fragment is a
	 * MainFragment.
	 */
	public boolean photoToLongClick(final View view, List<Record> fileList, final Record photoItemRecord) {
		((MainFragment) fragment).showPullMenuForListSearch(new PullUpMenuForListSearch.MyAdapter() {

            @Override
            public String getTitleStr() {
                return "请选择照片的类别";
            }

            @Override
            public boolean showSearchBar() {
                return false;
            }

            @Override
            public boolean compare(Record data, Record rec) {
                if (rec == null) return false;
                return rec.getFieldNotEmpty("ImageType").equals(data.getField("Name"));
            }

            @Override
            public List<Record> onPostExecute(Context context, WebResult webResult) {
                List<Record> list = null;
				// Any exception while reading the result is turned into a null list.
				try {
					list = webResult.getContentList();
				} catch (Exception e) {
					return null;
				}

                return list;
            }
            @Override
            public WebResult doInBackground(MyAsyncTask task, String value) {
                return App.webClient.SystemReference_GetParamList(task, photoToLongClick_vParamName(), "", value, "");
            }
            @Override
            public void success(int position, Record record) {
                photoItemRecord.setField("ImageType", record.getField("Name"));
				photoItemRecord.setField("MediaLabelID", record.getField("Code"));
				photoItemRecord.setField("MediaLabelName", record.getField("Name"));
				((TextView)view.findViewById(R.id.inner_text)).setText(photoItemRecord.getField("ImageType"));
            }
            @Override
            public void clearData() {

            }
		});
		return true;
	}

	public void photoToClick(Record dataRecord, final Record photoItemRecord) {
		photoToClick(dataRecord.getRecords("List"), photoItemRecord);
	}

	/**
	 * Opens the image viewer on the whole photo list with the tapped photo, when the fragment is a
	 * MainFragment.
	 */
	public void photoToClick(List<Record> dataList, final Record photoItemRecord) {
		if (fragment instanceof MainFragment) {
			final MyStack.MyData myData = _ImageAccessoryFragment.newInstance((MainFragment) fragment, dataList, photoItemRecord, photoToLongClick_vParamName());
			((MainFragment) fragment).toFragment(_ImageAccessoryFragment.class, myData);
		}
	}

	/**
	 * The photo being imported or captured, prepared by importingPhoto or takePhotos and read back
	 * through getAccessoryRecord.
	 */
	public Record getAccessoryRecord() {
		return accessoryRecord;
	}
	public void setAccessoryRecord(Record accessoryRecord) {
		this.accessoryRecord = accessoryRecord;
	}

	public void photoNameToClick(final View view, Record dataRecord, Record photoItemRecord) {
		photoNameToClick(view, dataRecord.getRecords("List"), photoItemRecord);
	}

	private Record accessoryRecord;
	/**
	 * Tapping a photo's name behaves like tapping the photo. The view is not used.
	 */
	public void photoNameToClick(final View view, List<Record> photoItemList, Record photoItemRecord) {
		photoToClick(photoItemList, photoItemRecord);
	}

	/**
	 * Default ImageType for imported photos. Subclasses can override it.
	 */
	public String getImportPhotoDesc() {
		return "";
	}

	public List<Record> getImportPhotoList() {
		return getImportPhotoList(getImportPhotoDesc());
	}
	
	/**
	 * 得到从相册中导入的照片
	 */
	private List<Record> getImportPhotoList(String desc) {
		List<Record> fileList = new ArrayList<>();
		if (LocalImageHelper.getInstance().isResultOk()) {
			LocalImageHelper.getInstance().setResultOk(false);
			// 遍历所有选中图片
			List<LocalImageHelper.LocalFile> checkedItems = LocalImageHelper.getInstance().getCheckedItems();
			Activity activity = (Activity) context;
			for (int i = 0; i < checkedItems.size(); i++) {
				Record dataRecord = new Record();
				dataRecord.setField("ImageType", desc);
				dataRecord.setField("ImageID", MyUtils.getUUID());
				String photoURL = checkedItems.get(i).getOriginalUri();
				String filePath = ActivityUtils.getFilePath(activity, Uri.parse(photoURL));
				dataRecord.setField("ImagePath", filePath);
				dataRecord.setField("_LocalAddress", filePath);
				fileList.add(dataRecord);
			}
			checkedItems.clear();
		}
		LocalImageHelper.getInstance().getCheckedItems().clear();
		return fileList;
	}
	
	/**
	 * 相片导入
	 */
	public void importingPhoto(Activity activity) {
		// Prepares an empty accessory record with a fresh id but no path. The path is filled once
		// the album returns.
		String imageId = MyUtils.getUUID();
		accessoryRecord = new Record();
		accessoryRecord.setField("ImageType", "");
		accessoryRecord.setField("ImageID", imageId);
		accessoryRecord.setField("FlagDefault", "0");
		accessoryRecord.setField("FlagDeleted", "0");
		// 打开本地相册，请求码 2001
		ActivityUtils.forResult(activity, LocalAlbum.class, 2001);
	}

	/**
	 * The output file is chosen from the new id before the camera starts, so ImagePath and
	 * _LocalAddress already point to where the capture will be written.
	 */
	public void takePhotos(Activity activity) {
		String imageId = MyUtils.getUUID();
		accessoryRecord = new Record();
		accessoryRecord.setField("ImageType", "");
		accessoryRecord.setField("ImageID", imageId);
		accessoryRecord.setField("ImagePath", FileManager.getAccessoryFile(imageId).getAbsolutePath());
		accessoryRecord.setField("_LocalAddress", accessoryRecord.getField("ImagePath"));
		accessoryRecord.setField("FlagDefault", "0");
		accessoryRecord.setField("FlagDeleted", "0");
		ActivityUtils.takePhotos(activity, FileManager.getAccessoryFile(imageId));
	}

	/**
	 * Hook: returns false by default.
	 */
	public boolean photoToAdd(Record dataRecord) {
		return false;
	}

	/**
	 * Hook: returns null by default.
	 */
	public View photoToCreateView(Record dataRecord) {
		return null;
	}

	////////////////////////////////////////////////////

	public void btnClick(String fieldCode, Record dataRecord) {

	}

	/**
	 * Hook for image loading: empty by default.
	 */
	public void loadImage(ImageView iv, Record dataRecord, final int imageWidth, final int imageHeight) {
	}

	/**
	 * Hook: the default null is passed on to the contact editor by toTableClick.
	 */
	public Record getOtherRecord(Record tableRecord) {
		return null;
	}

	/**
	 * Hook called after each picker selection or clear and by clearAllData. Empty by default.
	 */
	public void setShowField(Record dataRecord, String value) {}

	/**
	 * 字段修改之后回掉接口，请在此处编写对象的联动效果
	 */
	public void selectCallback(String dataFieldName, Record record) {}
	/**
	 * 字段点击之后回掉接口，如果要进行拦截请返回 true
	 */
	public boolean interceptSegmentOnClick(Record dataRecord, String v1) {return false;}
	/**
	 * 搜索框弹出之前的回调接口，若要修改相关的搜索信息，请在此接口内处理
	 */
	public Record beforeShowSelect(Record dataRecord) {return null;}

	/**
	 * 在进行选择之前，是否需要拦截事件，若不需要拦截，请实现 return true
	 *
	 * @param dataRecord
	 * @return 是否可以执行
	 */
	public boolean beforeSelect(Record dataRecord) {return true;}
}
