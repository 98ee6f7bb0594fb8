/*
 * Wraps a spring-back web view, a progress bar and a host label, all inflated from one layout, and
 * sets the web view's settings once, in the constructor. Navigation, loading and lifecycle calls
 * are passed straight to the inner web view. The nested MyWebChromeClient and MyWebViewClient each
 * take the outer view in their constructor. The chrome client reads the outer view's
 * showProgressBar flag and progress bar on every progress update, and the view client keeps link
 * clicks inside the same web view. Both clients take effect only after they are installed through
 * setWebChromeClient and setWebViewClient.
 */
package com.alvafen.views;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.utils.DialogUtils;

import java.io.File;
import java.util.Map;

public class MyWebView extends FrameLayout {
    private MyWebViewCanSpringBack webview;
    private ProgressBar progressBar;
    private TextView webDesc;

    //标示是否显示进度条,默认不显示
    private boolean showProgressBar;

    public MyWebView(Context context) {
        super(context);
        initViews();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflating with attachToRoot true makes the returned view this FrameLayout itself, so
     * findViewById searches the new children; every constructor calls this, so the three child
     * fields are set before any public method can run.
     */
    private void initViews(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout._mywebview,this,true);

        // The cast requires the element with id webview in the layout to be a
        // MyWebViewCanSpringBack, otherwise construction throws ClassCastException.
        this.webview = (MyWebViewCanSpringBack) view.findViewById(R.id.webview);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress);
        this.webDesc = (TextView) view.findViewById(R.id.web_desc);

        /*WebView中的WebSettings对象可用来管理WebView控件的其他设置*/
        WebSettings ws = webview.getSettings();

        ws.setJavaScriptEnabled(true);//设置支持JavaScript
        ws.setJavaScriptCanOpenWindowsAutomatically(true);//通过JS打开新窗口
        // setMixedContentMode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP subresources, and older versions keep their default handling.
        if (Build.VERSION.SDK_INT >= 21) {
            //5.0及以上版本以兼容模式允许混合内容
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);//滚动条风格

        webview.setHorizontalScrollBarEnabled(true);// 设置启用水平滚动条
        ws.setSupportZoom(true);//支持放大缩小
        ws.setBuiltInZoomControls(true);//支持缩放
        webview.setHorizontalScrollbarOverlay(true);
        /*页面打开时的显示问题，是显示正常的页面，还是缩放后的页面，*/
        ws.setUseWideViewPort(true);//设定支持viewport
        ws.setLoadWithOverviewMode(true);//自适应屏幕

        // Enables DOM storage (localStorage and sessionStorage) for pages; the method is public,
        // so callers may also call it themselves.
        addWebViewCache();
    }

    public void addWebViewCache(){
        //开启 DOM storage 功能
        webview.getSettings().setDomStorageEnabled(true);
    }

    /**
     * 清除WebView缓存
     */
    public void clearWebViewCache() {
        //清除网页访问留下的缓存
        //由于内核缓存是全局的因此这个方法不仅仅针对webView而是针对整个应用程序.
        try {
            // Each database is deleted by name through the Context; an exception is caught and
            // printed so that the directory deletion below still runs.
            getContext().deleteDatabase("webview.db");
            getContext().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //清除缓存目录
        File appCacheDir = new File(getContext().getFilesDir()
                .getAbsolutePath() + "/webcache");
        // The two directories are filesDir/webcache and cacheDir/webviewCache; each one is removed
        // recursively only if it exists.
        File webviewCacheDir = new File(getContext().getCacheDir()
                .getAbsolutePath() + "/webviewCache");


        //删除webview 缓存目录
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        //删除webcache 缓存目录
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * 递归删除 文件/文件夹
     *
     * @param file 要删除的文件或文件夹
     */
    public void deleteFile(File file) {

        // Children are deleted depth-first before the file.delete() at the end, because a
        // directory can only be deleted once it is empty; the boolean results of delete are
        // ignored.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    public void setWebDescByUrl(String url){
        // Only the host part of the parsed URL is shown, not the path or query.
        webDesc.setText("网页由"+ Uri.parse(url).getHost() +"提供");
    }

    public void setWebDescByHost(String host){
        webDesc.setText("网页由"+ host +"提供");
    }

    /**
     * 用于是否让webview可以拉动
     * @param canMove 默认false
     */
    public void setCanMove(boolean canMove){
        // Forwards to the inner view, where dragging the whole view at the page's top or bottom
        // stays off until this is set to true.
        webview.setCanMove(canMove);
    }

    public void setShowProgress(boolean showProgressBar) {
        // Read by MyWebChromeClient.onProgressChanged, so it has an effect only while that client
        // is installed.
        this.showProgressBar = showProgressBar;
    }

    public boolean canGoBack() {
        return webview.canGoBack();
    }

    public boolean canGoForward() {
        return webview.canGoForward();
    }

    public boolean canGoBackOrForward(int steps) {
        // Zero steps means staying on the current entry, so it reports false without asking the
        // web view.
        if(steps == 0)
            return false;
        return webview.canGoBackOrForward(steps);
    }

    public void goBack() {
        webview.goBack();
    }

    public void goForward() {
        webview.goForward();
    }

    public void goForward(int steps) {
        // Negative steps move back in history; goBackHome passes the negated current index here to
        // reach entry 0.
        webview.goBackOrForward(steps);
    }

    /**
     * Jumps to the first history entry. At current index 3, steps = -3. On the first entry,
     * steps is 0 and nothing happens.
     */
    public boolean goBackHome(){
        WebBackForwardList bfl = copyBackForwardList();
        int steps = -bfl.getCurrentIndex();

        // The history list is a snapshot taken at this moment, and the move is made only if the
        // web view confirms it can go that many steps.
        if(steps!=0 && canGoBackOrForward(steps)){
            goForward(steps);
            return true;
        }
        return false;
    }

    public WebBackForwardList copyBackForwardList() {
        return webview.copyBackForwardList();
    }

    public void loadHtml(String html){
        // With a null base URL, relative links and images inside html have no base URL.
        webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public void loadUrl(String url){
        webview.loadUrl(url);
    }

    public void loadUrl(String url, Map<String,String> header){
        webview.loadUrl(url, header);
    }

    public void loadJS(final String url) {
        // The argument is script source, not a URL: "history.back()" becomes
        // "javascript:history.back()", which loadUrl runs in the current page.
        webview.loadUrl("javascript:" + url);
    }

    public WebSettings getSettings(){
        return this.webview.getSettings();
    }

    public WebView getWebView() {
        return webview;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setWebViewClient(MyWebViewClient webViewClient) {
        this.webview.setWebViewClient(webViewClient);
    }

    public void setWebChromeClient(MyWebChromeClient webChromeClient){
        this.webview.setWebChromeClient(webChromeClient);
    }

    public void onResume(){
        // WebView.onResume and onPause are public only from API 11, so on older versions these
        // calls do nothing.
        if(Build.VERSION.SDK_INT >= 11)
            webview.onResume();
    }

    public void onPause(){
        if(Build.VERSION.SDK_INT >= 11)
            webview.onPause();
    }

    public void onDestroy(){
        // After destroy the inner web view must not be used again, so this belongs at the end of
        // the host's lifecycle.
        webview.destroy();
    }

    public static class MyWebChromeClient extends WebChromeClient{
        /**
         * Being nested, the client can read the outer view's private showProgressBar and
         * progressBar fields through this reference.
         */
        protected MyWebView myWebView;

        public MyWebChromeClient(MyWebView myWebView) {
            super();
            this.myWebView = myWebView;
        }

        @Override
        public void getVisitedHistory(ValueCallback<String[]> callback) {
            // These overrides only call super, so they behave like the base client until a
            // subclass changes them.
            super.getVisitedHistory(callback);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            // Returning true tells the web view that the app shows the alert itself;
            // result.confirm() in the dialog's click listener releases the page script that is
            // waiting on alert().
            DialogUtils.showDialog(view.getContext(),  message , new DialogUtils.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // With the flag off, the bar is left as it is; with it on, a value of 40 shows the bar
            // at 40, and 100 hides it.
            if(myWebView.showProgressBar) {
                if(newProgress == 100) {
                    myWebView.progressBar.setVisibility(GONE);
                } else {
                    if(myWebView.progressBar.getVisibility() != VISIBLE)
                        myWebView.progressBar.setVisibility(VISIBLE);
                    myWebView.progressBar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    public static class MyWebViewClient extends WebViewClient {
        protected MyWebView myWebView;

        public MyWebViewClient(MyWebView myWebView) {
            super();
            this.myWebView = myWebView;
        }

        /**
         * 点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the web view from handling the URL itself, so this explicit
            // loadUrl is the only load, and it happens in this same view.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
