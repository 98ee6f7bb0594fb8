/*
 * Opens a web page in its own activity. A caller starts it through toMe with the address in the
 * "url" extra, and onCreate reads the address back and closes at once if it is missing. Otherwise
 * initViews wires the title bar and web view and loads the page. Page titles replace the title bar
 * text as they arrive, and JavaScript alerts are shown as app dialogs.
 */
package com.cyrotor.bagency.fragment.notmix;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.BaseAct;
import com.alvafen.utils.ActivityUtils;
import com.alvafen.utils.DialogUtils;
import com.alvafen.views.MyWebView;

/**
 * 网页浏览
 */
public class WebShowAct extends BaseAct implements View.OnClickListener {
	private View btnBack;
	private TextView tvTitle;
	private MyWebView myWebView;

	private String url;

	/**
	 * 网页浏览
	 * @Title: toMe
	 * @param context
	 * @param url
	 */
	public final static void toMe(Context context, String url) {
		Bundle b = new Bundle();
		// This key must match the one onCreate reads, or the activity finishes with its error
		// toast.
		b.putString("url", url);
		ActivityUtils.to(context, WebShowAct.class,b);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_web_show);
		//获取跳转该页面带过来的参数
		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				url = getIntent().getExtras().getString("url", null);
			}
		}
		// Finishing before initViews means no view is looked up and no page loads for an empty
		// address.
		if(TextUtils.isEmpty(url)){
			DialogUtils.showToast(this, "网页地址不正确！");
			this.finish();
			return;
		}
		initViews();
	}

	/**
	 * 初始化
	 * 
	 * @Title: initViews
	 */
	private void initViews() {
		btnBack = findViewById(R.id.titlebar_btn_left);
		findViewById(R.id.titlebar_back_text).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.titlebar_back_text)).setText("返回");
		tvTitle = (TextView) findViewById(R.id.titlebar_title);
		myWebView = (MyWebView) findViewById(R.id.mywebview);

		btnBack.setOnClickListener(this);

		// This call must come after tvTitle is assigned, since setTitle writes to it directly; the
		// page's own title later replaces this text.
		setTitle("网页浏览");

		myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		myWebView.setWebViewClient(new MyWebView.MyWebViewClient(myWebView));
		myWebView.setWebChromeClient(new MyWebView.MyWebChromeClient(myWebView) {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// 设置标题
				setTitle(title);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Confirming before the dialog shows lets the page script continue without waiting
				// for the user. Returning true keeps the default WebView alert from also
				// appearing.
				result.confirm();
				DialogUtils.showDialog(WebShowAct.this, message, null);
				return true;
			}
		});
		myWebView.setCanMove(true);// 设置是否能够拖动网页
		myWebView.setShowProgress(true);

		myWebView.loadUrl(url);
	}

	/**
	 * This String overload writes to the title bar view, so it needs initViews to have assigned
	 * tvTitle first.
	 */
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	@Override
	public void onClick(View v) {
		// 返回
		if (btnBack == v) {
			this.finish();
		}
	}

}
