/*
 * Base activity that inflates a fixed outer layout and puts each screen's own content into its
 * inner `_layout_content` frame. It does this by overriding every `setContentView` form. On API 19
 * and later it makes the status bar translucent and tints it with a library tint manager. Content
 * is padded down by the status bar height. The back key first closes a visible pull-down menu,
 * then finishes the activity with a slide animation.
 */
package com.cyrotor.bagency.buildin;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.PullMenuAdapter;
import com.alvafen.buildin.BaseStackAct;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.ResourceUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class MyBaseAct extends BaseStackAct {

    private SystemBarTintManager tintManager;

    public MyBaseAct() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 调用 子类 方法
        super.setContentView(getContentView());
        initSystemBar();
    }

    public void initSystemBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            //4.4 版本之后 动态获取statusBar
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // ORing the flag keeps the window's existing flags.
            attributes.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | attributes.flags;
            window.setAttributes(attributes);
            tintManager = new SystemBarTintManager(this);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(App.dynamic.getTitleColor());
            View topBar = findViewById(R.id._layout_content_root);
            // Pads the content root by the status bar height so content is not drawn under the
            // translucent bar.
            topBar.setPadding(0, ResourceUtils.getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * Maps a 0–255 alpha to 0–1; 128 gives about 0.502. Below API 19 `tintManager` is null, so
     * nothing happens.
     */
    protected void showStatusBarAlpha(int alpha) {
        if (tintManager != null) {
            tintManager.setStatusBarAlpha(((float) alpha) / 255);
        }
    }

    protected void showStatusBar(int color, int alpha) {
        if (tintManager != null) {
            tintManager.setStatusBarTintColor(color);
            tintManager.setStatusBarAlpha(((float) alpha) / 255);
        }
    }

    public int getContentView() {
        return R.layout._base_act_layout;
    }

    public FrameLayout getPullMenuView() {
        return (FrameLayout) findViewById(R.id._pullmenu);
    }

    public static final int _getContentId() {
        return R.id._layout_content;
    }

    /**
     * 设置内容布局
     */
    @Override
    public void setContentView(int contentView) {
        setContentView(getLayoutInflater().inflate(contentView, null), null);
    }

    /**
     * 设置内容布局容器中的内容
     */
    @Override
    public void setContentView(View view) {
        setContentView(view, (ViewGroup.LayoutParams) null);
    }

    /**
     * 设置内容布局容器中的内容
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Adds the view to the inner content frame instead of replacing the whole window, using
        // match-parent frame params when none are given.
        if (params == null) {
            params = ResourceUtils.LayoutParams.newFrameLayout_MM();
        }
        ((FrameLayout) findViewById(_getContentId())).addView(view, params);
    }

    public void toErrorAction() {
        DialogUtils.showToast(this, "请求有误！");
        exit();
    }

    public void exit() {
        finish();
    }

    public void exitByAnimation() {
        finish();
        this.overridePendingTransition(R.anim.jump_left_in, R.anim.jump_left_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While `inOption()` is true every key is consumed. With back pressed and the pull menu
        // visible, only the menu closes. Otherwise back finishes the activity with an animation
        // and the key still goes to the parent handler.
        if (inOption()) {
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (getPullMenuView().isShown()) {
                    // 隐藏 pulldwonMenu
                    PullMenuAdapter.leaveOnScreen(getPullMenuView());
                    return true;
                }
                exitByAnimation();
            }
            return super.onKeyDown(keyCode, event);
        }
    }

}
