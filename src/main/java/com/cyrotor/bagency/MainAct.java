/*
 * MainAct hosts a bottom tab bar, and each tab owns a back stack of fragments keyed by its label,
 * reached through the base activity's push, pop, peek and isEmpty. The tab set comes from the
 * login record's FlagPropertyOpen flag: four tabs when it is set, three when it is not. onCreate
 * builds the tabs, seeds each stack with its root fragment class, then shows tab 0. Leaving a tab
 * pushes the shown fragment onto that tab's stack, and entering a tab takes its top entry. The
 * back key unwinds the current tab, then returns to tab 0, then offers logout.
 */
package com.cyrotor.bagency;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.cyrotor.bagency.action.PullMenuAdapter;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MyBaseAct;
import com.cyrotor.bagency.db.SPUtils;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.CustomerListFragment;
import com.cyrotor.bagency.fragment.HomeFragment;
import com.cyrotor.bagency.fragment.MineFragment;
import com.cyrotor.bagency.fragment.property.PropertyListFragment;
import com.cyrotor.bagency.wxapi.Constants;
import com.cyrotor.bagency.wxapi.WXEntryActivity;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.BaseAct;
import com.alvafen.buildin.BaseStackFragment;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.InputMethodUtils;
import com.alvafen.utils.ResourceUtils;

public class MainAct extends MyBaseAct implements View.OnClickListener {

	/**
	 * Request codes for callers; onActivityResult itself only branches on 9999 and forwards every
	 * other code to the shown fragment.
	 */
	public static final int REQUEST_PICK = 1;
	public static final int REQUEST_TAKE_PHOTO = 2;

	public static final int CROP_PICTURE = 3;

	private static MainAct instance;

	public int default_crop_size = ResourceUtils.dpToPixel(128);

	/**
	 * The constructor stores each new instance, so this returns the most recently constructed
	 * activity; only when none exists does it build one with new.
	 */
	public static MainAct getInstance() {
		if (instance == null)
			instance = new MainAct();
		return instance;
	}
	
	public MainAct() {
		instance = this;
	}
	
	/**
	 * Index 0 colours an unselected tab label and index 1 the selected one.
	 */
	public static final int[] textColor = new int[] { Colors._929292, Colors._0daab4 };

	private BaseStackFragment tabFragment;
	
	private View tabLayout;

	/**
	 * Indexed by tab position and sized to tabs.length; each view's tag holds that same position.
	 */
	private View[] tabsLayout;
	
	private View curTabLayout;
	
	private int[] tabsId = new int[] { R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4 };
	
	private String[] tabs;
	private int[] tabsIcon;
	private int[] tabsIconFocus;
	
	private Class<?>[] tabsClass;
	/**
	 * Stays -1 until the first tab switch, so toTab(View) always sees a different position on its
	 * first call.
	 */
	private int curTabPos = -1;

	private FrameLayout pullupmenuView;
	private FrameLayout topdrawerLayout;

	@Override
	public FrameLayout getPullMenuView() {
		return pullupmenuView;
	}
	
	/**
	 * The four arrays are parallel by position, and each label also serves as the key of that
	 * tab's fragment stack.
	 */
	private void initTabs(){
		if(App.loginRecord.isYes("FlagPropertyOpen")){
			tabsId = new int[] { R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4 };
			tabs = new String[] { "我的工作台", "客户", "盘源", "我的" };
			tabsIcon = new int[] { R.drawable.ic_tab_home_2, R.drawable.tab_customer_2, R.drawable.tab_estate_2, R.drawable.tab_more_2 };
			tabsIconFocus = new int[] { R.drawable.ic_tab_home, R.drawable.tab_customer, R.drawable.tab_estate, R.drawable.tab_more };
			tabsClass = new Class<?>[] { HomeFragment.class, CustomerListFragment.class, PropertyListFragment.class, MineFragment.class };
		} else {
			tabsId = new int[] { R.id.tab_1, R.id.tab_2, R.id.tab_3};
			tabs = new String[] { "我的工作台", "客户", "我的" };
			tabsIcon = new int[] { R.drawable.ic_tab_home_2, R.drawable.tab_customer_2, R.drawable.tab_more_2 };
			tabsIconFocus = new int[] { R.drawable.ic_tab_home, R.drawable.tab_customer, R.drawable.tab_more };
			tabsClass = new Class<?>[] { HomeFragment.class, CustomerListFragment.class, MineFragment.class };
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT > 9) {
			// permitAll lifts every thread-policy check, so disk or network calls on the main
			// thread are not flagged.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		super.onCreate(savedInstanceState);
		
		// Resets this stored preference to false on every creation of the activity.
		SPUtils.System.save(this, "FlagChoiceDialMethod", false);
		
		initTabs();
		
		// The array must exist before initViews fills it and before toTab reads slot 0.
		tabsLayout = new View[tabs.length];
			
		initViews();
		initStack();

		// curTabPos is -1 and tabFragment is null here, so nothing is pushed and tab 0's seeded
		// root entry is popped and shown.
		toTab(tabsLayout[0], null);

		initOtherViews();

		// The static flag is turned into the instance flag before login starts, so onResume binds
		// only in the activity that started the rebind.
		if (isWeixinRebind) {
			isWeixinRebind = false;
			isInWeixinRebind = true;
			
			Constants.login(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (WXEntryActivity.WeixinCode != null && isInWeixinRebind) {
			isInWeixinRebind = false;
			
			// The shared code is cleared before binding, so a later resume cannot bind the same
			// code twice.
			String code = WXEntryActivity.WeixinCode;
			WXEntryActivity.WeixinCode = null;

			toBindWeixin(code);
		}
	}
	
	/**
	 * Binds in the background; on success the returned fields go into loginRecord and the image
	 * URL and openid are also saved, null content shows an error dialog, and a failed result is
	 * handled by the result itself.
	 */
	private void toBindWeixin(final String code){
		MyAsyncTask myTask = new MyAsyncTask(this) {
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.Weixin_UserBindWX(this, code, "1");
			}

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					Record record = result.getContent();
					if (record != null) {
						App.loginRecord.setField("WX_openid", record.getField("openid"));
						App.loginRecord.setField("WX_unionid", record.getField("unionid"));
						App.loginRecord.setField("WX_nickname", record.getField("nickname"));
						SPUtils.System.save(context,
								new String[][] {{"WX_headimgurl", record.getField("headimgurl")},
												{"WX_openid", record.getField("openid")}});
					} else {
						DialogUtils.showDialog(context, "数据异常！", null);
					}
				} else {
					result.handleException(context);
				}
			}
		};
		myTask.setProgressDialog("正在绑定中...", false);
		myTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void toTabCustomer(){
		// Position 1 is the customer tab in both the three-tab and four-tab layouts.
		toTab(1, tabsClass[1],null);
	}
	/**
	 * Unlike the View overload, this always pushes the shown fragment, even for the same tab, and
	 * peeks the target so its top entry stays on the stack.
	 */
	private void toTab(int tabPos, Class<?> tabClass, final MyStack.MyData data) {
		startOption();
		
		if (tabFragment != null)
			push(tabs[curTabPos], tabFragment);
		
		if (curTabLayout != null) {
			((TextView) curTabLayout.findViewById(R.id.inner_text)).setTextColor(textColor[0]);
			((ImageView) curTabLayout.findViewById(R.id.inner_img)).setImageResource(tabsIcon[curTabPos]);
		}
		
		curTabLayout = tabsLayout[tabPos];
		curTabPos = tabPos;
		
		((TextView) curTabLayout.findViewById(R.id.inner_text)).setTextColor(textColor[1]);
		((ImageView) curTabLayout.findViewById(R.id.inner_img)).setImageResource(tabsIconFocus[tabPos]);
		
		tabFragment = peek(tabs[curTabPos]);
		
		if (data != null)
			tabFragment.setMyData(data);
		
		replaceContent(getSupportFragmentManager(), tabFragment, BaseAct.ReplaceContentType.None);
	}

	/**
	 * Each tab starts with one backup entry holding only its class and null data, so the fragment
	 * is created on first visit.
	 */
	private void initStack() {
		int len = tabs.length;
		for (int i = 0; i < len; i++)
			push(tabs[i], new MyStack.MyBackup(tabsClass[i], null));
	}
	
	/**
	 * Tab 0's stack is kept while all other stacks are emptied, rebuilt from the recomputed tab
	 * set, and reseeded with their root entries.
	 */
	public void clearOtherTabs(){
		
		int len = tabs.length;
		// 保留主页，其他都要清掉
		for(int i = 1; i < len; i++){
			removeAll(tabs[i]);
		}
		
		// 初始化tab图标
		this.initTabs();
		// When the tab set shrinks from four to three, i runs only over 3 and hides the fourth
		// view, which initViews no longer touches.
		for (int i = tabs.length; i < tabsLayout.length; i++) {
			tabsLayout[i].setVisibility(View.GONE);
		}
		tabsLayout = new View[tabs.length];
		this.initViews();
		
		len = tabs.length;
		// 其他tab重新放入初始页面
		for(int i = 1; i < len; i++){
			push(tabs[i], new MyStack.MyBackup(tabsClass[i], null));
		}
		
		// Only the tab bar is reset to tab 0; the fragment shown is not replaced here.
		curTabPos = 0;
		// 当前页改成主页
		curTabLayout = tabsLayout[0];
		((TextView) curTabLayout.findViewById(R.id.inner_text)).setTextColor(textColor[1]);
		((ImageView) curTabLayout.findViewById(R.id.inner_img)).setImageResource(tabsIconFocus[0]);
	}
	
	/**
	 * 在底部菜单栏的图标显示个红点，有时候用户不想精确的显示数量的时候
	 * @param tabPos 底部菜单栏
	 * @param show
	 */
	public void showTabUnreadIcon(int tabPos, boolean show){
		// tabPos must be below the current tab count.
		tabsLayout[tabPos].findViewById(R.id.inner_img_new).setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 在底部菜单栏图标上显示一个数字
	 * @param tabPos
	 * @param unreadCount
	 */
	public void setTabUnreadIcon(int tabPos, int unreadCount){
		TextView innerTextNew = (TextView)tabsLayout[tabPos].findViewById(R.id.inner_text_new);
		// Zero or negative counts hide the badge.
		if(unreadCount <= 0){
			innerTextNew.setVisibility(View.GONE);
			return;
		}
		
		// Counts above 99 show "99+" with no margin; 10 to 99 get 6dp and 1 to 9 get 12dp, so 5
		// shows "5" with a 12dp right margin.
		int rightMargin = 0;
		if(unreadCount > 99){
			innerTextNew.setText("99+");
		} else if(unreadCount > 9){
			rightMargin = ResourceUtils.dpToPixel(6);
			innerTextNew.setText("" + unreadCount);
		} else {
			rightMargin = ResourceUtils.dpToPixel(12);
			innerTextNew.setText("" + unreadCount);
		}
		
		// The badge's parent must be a RelativeLayout for this cast to succeed.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)innerTextNew.getLayoutParams();
		layoutParams.rightMargin = rightMargin;
		
		innerTextNew.setVisibility(View.VISIBLE);
	}
	
	private void initViews() {
		// Also runs again from clearOtherTabs, so every tab view found is rebound and made
		// visible.
		pullupmenuView = super.getPullMenuView();
		tabLayout = findViewById(R.id._tablayout);
		topdrawerLayout = (FrameLayout) findViewById(R.id._topdrawer);

		for (int i = 0; i < tabs.length; i++) {
			tabsLayout[i] = findViewById(tabsId[i]);
			((ImageView) (tabsLayout[i].findViewById(R.id.inner_img))).setImageResource(tabsIcon[i]);
			TextView textView = ((TextView) (tabsLayout[i].findViewById(R.id.inner_text)));
			textView.setText(tabs[i]);
			textView.setTextColor(textColor[0]);
			// The position tag is what toTab(View) reads to know which tab was tapped.
			tabsLayout[i].setTag(i);
			tabsLayout[i].setOnClickListener(this);
			tabsLayout[i].setVisibility(View.VISIBLE);
		}
	}

	public void hiddenTabLayout() {
		if (tabLayout.getVisibility() != View.GONE)
			tabLayout.setVisibility(View.GONE);
	}

	public void showTabLayout() {
		if (tabLayout.getVisibility() != View.VISIBLE)
			tabLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Views add up in the drawer until hiddenTopdrawer clears them.
	 */
	public void showTopdrawer(View view) {
		topdrawerLayout.addView(view);
		topdrawerLayout.setVisibility(View.VISIBLE);
	}

	public void hiddenTopdrawer() {

		// The drawer is hidden and emptied only when the fade-out ends, not when the fade starts.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				topdrawerLayout.setVisibility(View.INVISIBLE);
				topdrawerLayout.removeAllViews();
			}
		});
		topdrawerLayout.startAnimation(anim);
	}

	/**
	 * When isTab is true the shown fragment is pushed onto the current tab's stack, so back
	 * returns to it; otherwise it is replaced without being kept.
	 */
	public void to(Class<? extends MainFragment> toClass, MyStack.MyData data,boolean isTab) {
		BaseStackFragment baseStackFragment = MyStack.createBaseStackFragment(toClass, data);

		// A null result from the factory leaves the screen unchanged.
		if (baseStackFragment != null) {

			if (isTab) {
				if (tabFragment != null)
					push(tabs[curTabPos], tabFragment);
			}
			
			tabFragment = baseStackFragment;
			replaceContent(getSupportFragmentManager(), tabFragment, BaseAct.ReplaceContentType.Push);
		}
	}

	/**
	 * Finds the tab whose label equals tabFrom; with no match nothing happens.
	 */
	public void to(String tabFrom, Class<?> tabTo, MyStack.MyData data) {
		View view = null;
		for (int i = 0; i < tabs.length; i++) {
			if (tabFrom.equals(tabs[i])) {
				view = tabsLayout[i];
				break;
			}
		}

		if (view != null)
			toTab(view, data);
	}
	
	public void backAndStopPrev() {
		// Drops the top entry of the current tab's stack and shows the entry beneath it, skipping
		// one stored page.
		pop(tabs[curTabPos]);//作废当前页面
		BaseStackFragment fragment = pop(tabs[curTabPos]);
		
		if (fragment != null) {
			tabFragment = fragment;//换回前一页面
			replaceContent(getSupportFragmentManager(), tabFragment, BaseAct.ReplaceContentType.Pop);
		}
	}

	public void back() {
		// With an empty stack pop yields null and the screen stays as it is.
		BaseStackFragment fragment = pop(tabs[curTabPos]);

		if (fragment != null) {
			tabFragment = fragment;
			replaceContent(getSupportFragmentManager(), tabFragment, BaseAct.ReplaceContentType.Pop);
		}
	}

	public void replaceContent(FragmentManager fm, BaseStackFragment fragment, BaseAct.ReplaceContentType replaceContentType) {
		replaceContent(fm, _getContentId(), fragment, replaceContentType);
	}

	public boolean hasBack() {
		return !isEmpty(tabs[curTabPos]);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While inOption() is true every touch is consumed and not delivered to views.
		if (inOption())
			return true;

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (inOption())
			return true;

		// Back is handled in order: close the top drawer, close the pull menu, let the fragment
		// veto, unwind the tab's stack, return to tab 0, and finally ask to exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (topdrawerLayout.isShown()) {
				hiddenTopdrawer();
				return true;
			} else if (pullupmenuView.isShown()) {
				PullMenuAdapter.leaveOnScreen(pullupmenuView);
				return true;
			}

			if (tabFragment != null && !tabFragment.isOK()) {
				return true;
			}

			if (tabFragment != null && !tabFragment.canBack())
				return true;

			if (hasBack())
				back();
			else if (curTabPos != 0) {

				// Same switch as toTab(View) with the target fixed at 0, except the target entry
				// is peeked rather than popped.
				if (tabFragment != null)
					push(tabs[curTabPos], tabFragment);
				
				if(curTabLayout != null){
					((TextView) curTabLayout.findViewById(R.id.inner_text)).setTextColor(textColor[0]);
					((ImageView) curTabLayout.findViewById(R.id.inner_img)).setImageResource(tabsIcon[curTabPos]);
				}
				
				curTabPos = 0;
				curTabLayout = tabsLayout[curTabPos];
				
				((TextView) curTabLayout.findViewById(R.id.inner_text)).setTextColor(textColor[1]);
				((ImageView) curTabLayout.findViewById(R.id.inner_img)).setImageResource(tabsIconFocus[curTabPos]);
				tabFragment = peek(tabs[curTabPos]);

				replaceContent(getSupportFragmentManager(), tabFragment, BaseAct.ReplaceContentType.None);
			} else {
				
				DialogUtils.OnClickListener notifyListener = new DialogUtils.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Logout runs in the background while the activity finishes right away,
						// without waiting for its result.
						new MyAsyncTask(MainAct.this) {
							
							@Override
							public WebResult doInBackground(Void... params) {
								WebResult webResult = App.webClient.SystemUser_UserLogout(this);
								//不管安卓之前有没有退出登录，先手动将全局实体置为空
								App.loginRecord = new Record();
								return webResult;
							}

							@Override
							public void onPostExecute(WebResult result) {
								
							}
						}.execute();
						
						MainAct.this.finish();
					}
				};
				
				DialogUtils.showDialog(MainAct.this, "提示", "是否退出？", notifyListener, null);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void toTab(View view, MyStack.MyData data) {
		int tabPos = (Integer) view.getTag();
		if(curTabPos != tabPos) {

			if(tabFragment != null){
				push(tabs[curTabPos], tabFragment);
			}
			
			if(curTabLayout != null){
				((TextView) curTabLayout.findViewById(R.id.inner_text)).setTextColor(textColor[0]);
				((ImageView) curTabLayout.findViewById(R.id.inner_img)).setImageResource(tabsIcon[curTabPos]);
			}
			
			curTabLayout = view;
			curTabPos = tabPos;
			
			((TextView) curTabLayout.findViewById(R.id.inner_text)).setTextColor(textColor[1]);
			((ImageView) curTabLayout.findViewById(R.id.inner_img)).setImageResource(tabsIconFocus[curTabPos]);
			// The entry is popped because the shown fragment is pushed back onto this stack when
			// the user leaves the tab.
			tabFragment = pop(tabs[curTabPos]);

			if(data != null){
				tabFragment.setMyData(data);
			}
			
			replaceContent(getSupportFragmentManager(), tabFragment, BaseAct.ReplaceContentType.None);
		}
		else if(!isEmpty(tabs[tabPos])){
			tabFragment = peek(tabs[curTabPos]);
			replaceContent(getSupportFragmentManager(), tabFragment, BaseAct.ReplaceContentType.None);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == 9999){
			
			if(resultCode == RESULT_OK){
				// The stored permission runnable runs only on RESULT_OK; any other result for 9999
				// is dropped.
				MyApplyForPermissionAct.runApplayRunnable();
			}
			
			return;
		}
		
		// With no fragment shown, the result falls back to the base handling.
		if (tabFragment != null)
			tabFragment.onActivityResult(requestCode, resultCode, data);
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		// Only LinearLayout clicks are treated as tab taps, and an open keyboard is closed before
		// switching.
		if (view instanceof LinearLayout) {
			
			if (InputMethodUtils.isImeShow(this))
				InputMethodUtils.hideIme(this);
			
			toTab(view, null);
		}
	}

	public void startToGetPhoto() {
		
	}

	public String getCurTabName() {
		// Valid only after onCreate has selected a tab, since curTabPos is -1 before that.
		return tabs[curTabPos];
	}

	private void initOtherViews() {
		
	}

	@Override
	public int getContentView() {
		return R.layout._base_act_main;
	}

	/**
	 * Set in onCreate when a rebind starts and cleared once onResume finds a returned code.
	 */
	private boolean isInWeixinRebind;
	public static boolean isWeixinRebind;
}
