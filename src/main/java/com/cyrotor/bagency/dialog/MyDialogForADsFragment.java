/*
 * Shows a full-screen, translucent pop-up that pages through ad images, with one dot per ad
 * marking the current page. onActivityCreated sizes the content box from the window width, builds
 * the pager and dots, fades the background in and starts the pager. onDestroyView stops the pager,
 * fades the background out and removes the root view only once that fade has run. Tapping an image
 * dismisses the dialog and hands that ad's Record to MyDialogCallBack.onDialogOK, while tapping
 * elsewhere only dismisses it. adTo turns an ad's type and field into a page opened from a
 * MainFragment.
 */
package com.cyrotor.bagency.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.fragment.notmix.WebBrowserFragment;
import com.cyrotor.bagency.fragment.property.EstateBrowserFragment;
import com.cyrotor.bagency.fragment.property.PropertyBrowseFragment;
import com.cyrotor.bagency.views.MyRepeatViewPager;
import com.cyrotor.bagency.views.RoundCornerImageView;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
* @ClassName: MyDialogForADsFragment 
* @Description: 以DialogFragment形式的弹出广告
 */
public class MyDialogForADsFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Index 0 is the unselected dot and index 1 the selected one, and setPhotoDots swaps a dot
	 * between them.
	 */
	public static final int[] _dots = {R.drawable.pullmenu_dot_normal, R.drawable.pullmenu_dot_select}; // 照片个数点
	protected List<Record> adList;
	protected Context context;
	/**
	 * 我们真正要弹出的View，可以添加多个子View到中间。
	 */
	private RelativeLayout layoutContent;
	private View bgView;
	private LinearLayout viewPagerDots;
	private MyRepeatViewPager viewPagerPhoto;
	private MyAdapterForPhoto adapterForPhoto;
	private MyDialogCallBack dialogCallBack;

	/**
	 * Milliseconds for both fades. onDestroyView also waits this long before removing mGroupView,
	 * so the removal comes when the fade-out ends.
	 */
	private static final int ALPHA_DURATION = 250;
	/**
	 *  默认最外层的View，用于点击外部关闭及延时移除
	 */
	private View mGroupView;
	/**
	 * viewpager中单个item的宽和高
	 */
	private int[] photoSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Asked for before the fragment's view becomes the dialog's content, so the window shows
		// no title bar.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		mGroupView=inflater.inflate(R.layout.dialog_for_ads, container);
		return mGroupView;
	}

	/**
	 * 
	* @param adList 广告List
	 */
	public MyDialogForADsFragment(List<Record> adList) {
		this.adList = adList;
	}

	/** For the fragment manager, which rebuilds a showing dialog when the activity is recreated. */
	public MyDialogForADsFragment() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copied into an ArrayList because the Bundle needs a Serializable value, and onCreate
		// reads it back under the same key.
		outState.putSerializable("adList", new ArrayList<Record>(adList));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog rebuilt by the fragment manager closes: its callback can't come back, and the
		// home shows the ads again. Its ads come back so that it builds before it goes.
		if (savedInstanceState != null) {
			adList = (List<Record>) savedInstanceState.getSerializable("adList");
			dismiss();
		}
		// Gives the dialog a translucent, title-less theme, and setStyle only takes effect when
		// called before the dialog is created, as it is here in onCreate.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// context and photoSize must be set before initViews, because the adapter's constructor
		// reads fragment.context and its getView reads photoSize.
		context = getActivity();
		int width =ResourceUtils.getWindowWidth();
		// The content box is 76% of the window width and 1.5 times as tall. For a width of 1080,
		// W3 = 82080 / 100 = 820 and the height is 820 * 3 / 2 = 1230, with integer division
		// dropping fractions.
		int W3=width*76/100;
		photoSize=new int[]{W3,W3*3/2};
		initViews();
		bgView.startAnimation(createAlphaInAnimation());
		// Clicks on the outer view dismiss the dialog through onClick. Each image has its own
		// listener set in the adapter, so a tap on an ad is handled there instead.
		mGroupView.setOnClickListener(this);
		viewPagerPhoto.start(3000);
	}

	private void initViews() {
		layoutContent = (RelativeLayout) getView().findViewById(R.id.dialog_content);

		viewPagerPhoto = (MyRepeatViewPager) getView().findViewById(R.id.viewpager_photo);
		viewPagerDots = (LinearLayout) getView().findViewById(R.id.viewpager_dots);
		bgView = getView().findViewById(R.id.dialog_bg);
		int dot_padding = ResourceUtils.getDimension(R.dimen.dp_2);
		// Each dot gets twice dp_2 of padding on its left and on its right.
		int dot_padding2=dot_padding+dot_padding;
		/**
		 * 设置layoutContent，设置宽及高 
		 */
		layoutContent.getLayoutParams().width=photoSize[0];
		layoutContent.getLayoutParams().height=photoSize[1];
		layoutContent.setLayoutParams(layoutContent.getLayoutParams());
		
		adapterForPhoto = new MyAdapterForPhoto(MyDialogForADsFragment.this, adList);
		// 创建小点
		int size = adapterForPhoto.getListSize();
		// One dot per ad, each starting unselected, and the dot at index i stands for ad i.
		for (int i = 0; i < size; i++) {
			ImageView image = new ImageView(context);
			image.setImageResource(_dots[0]);
			image.setPadding(dot_padding2,0,dot_padding2,0);
			viewPagerDots.addView(image);
		}
		((ImageView) viewPagerDots.getChildAt(0)).setImageResource(_dots[1]);
		viewPagerDots.setPadding(0, dot_padding,dot_padding, dot_padding);

		viewPagerPhoto.setAdapter(adapterForPhoto);
		viewPagerPhoto.setCanRepeat(true); // 可以循环
		viewPagerPhoto.setCurrentItem(adapterForPhoto.getCenterPosition()); // 首次显示第一张
		// The tag holds the index of the selected dot. Seeding it with 0 lets setPhotoDots reset
		// dot 0 and then select it, the same way each page change does.
		viewPagerDots.setTag(0);
		setPhotoDots(0);
		viewPagerPhoto.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// getCurPos turns the pager position into the ad index, and that index is also the
				// dot index.
				setPhotoDots(adapterForPhoto.getCurPos(position));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	// 设置点点
	private void setPhotoDots(int currentIndex) {
		// Clears the dot stored in the tag, stores the new index, then selects that dot, and a
		// null tag leaves nothing to clear. With the tag at 2 and currentIndex 0, dot 2 goes back
		// to normal and dot 0 turns selected.
		Object object = viewPagerDots.getTag();
		if (object != null) {
			int curpos = (Integer) object;
			((ImageView) viewPagerDots.getChildAt(curpos)).setImageResource(_dots[0]);
		}
		viewPagerDots.setTag(currentIndex);
		object = viewPagerDots.getTag();
		if (object != null) {
			int curpos = (Integer) object;
			((ImageView) viewPagerDots.getChildAt(curpos)).setImageResource(_dots[1]);
		}
	}
	/**
	 * 向中间添加View
	 */
	public void addViewToContent(View view){
		this.layoutContent.addView(view);
	}

	/**
	 * 
	 * @param myDialogCallBack
	 */
	public void setMyDialogCallBack(MyDialogCallBack myDialogCallBack) {
		this.dialogCallBack = myDialogCallBack;
	}

	/**
	 * onDialogOK must be implemented. onDialogCancel and onDismiss do nothing unless overridden,
	 * and onDismiss is called from the fragment's own onDismiss.
	 */
	public static abstract class MyDialogCallBack {
		public abstract void onDialogOK(Record data);

		public void onDialogCancel() {}
		
		public void onDismiss(){}
	}

	/**
	 * Builds one rounded image per ad, and a click maps the image back to its ad and closes the
	 * dialog.
	 */
	public static class MyAdapterForPhoto extends MyRepeatViewPager.MyViewPagerAdapter {
		private MyDialogForADsFragment fragment;
		private int radius;

		public MyAdapterForPhoto(MyDialogForADsFragment fragment, List<Record> list) {
			super(fragment.context, list);
			this.fragment = fragment;
			this.radius = ResourceUtils.getDimension(R.dimen.dp_8);
		}

		@Override
		public void onClick(View v) {
			// The tag holds the pager position set in getView, and getCurPos maps it to the list
			// index, so the Record passed on matches the image tapped.
			int pos = getCurPos((Integer) v.getTag());
			fragment.dismiss();
			if (fragment.dialogCallBack != null) {
				fragment.dialogCallBack.onDialogOK(list.get(pos));
			}
		}

		@Override
		public View getView(ViewGroup container, int position) {
			Record data = getData(position);
			RoundCornerImageView imageView = new RoundCornerImageView(context);
			imageView.setRadius(radius);
			imageView.setTag(position);
			imageView.setOnClickListener(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String url = data.getField("ImgUrl");
			// Requests a thumbnail at the content box size with a placeholder drawable, so
			// photoSize must already be set, as onActivityCreated does before initViews.
			ImageDownLoader.loadImageWithPicasso(imageView,
					MyUtils.getThumbUrl(url, fragment.photoSize[0], fragment.photoSize[1]), true, 0,
					R.drawable.album_dangkr_no_picture_small,fragment.photoSize[0], fragment.photoSize[1], null);
			return imageView;
		}
	}
	private Animation createAlphaInAnimation(){
		AlphaAnimation mAnimation = new AlphaAnimation(0, 1);
		mAnimation.setDuration(ALPHA_DURATION);
		return mAnimation ;
	}
	private Animation createAlphaOutAnimation(){
		AlphaAnimation aa=new AlphaAnimation(1,0);
		aa.setDuration(ALPHA_DURATION);
		// Keeps the background at alpha 0 after the fade, so it does not show again while
		// mGroupView waits to be removed.
		aa.setFillAfter(true);
		return aa;
	}
	//当点击外部时，执行这个方法。
	@Override
	public void onClick(View v) {
		dismiss();
	}
	@Override
	public void onDestroyView() {
		// Stops the pager before the view goes, then fades the background out.
		viewPagerPhoto.stop();
		bgView.startAnimation(createAlphaOutAnimation());
		//mGroupView 的消除一定要在动画慢实现后进行。
		mGroupView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The parent may already be gone when this runs, and then there is nothing to
				// remove.
				ViewGroup vg=(ViewGroup) mGroupView.getParent();
				if(vg!=null){
					vg.removeView(mGroupView);
				}
			}}, ALPHA_DURATION);
		super.onDestroyView();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Forwards the dismissal to the callback, whether it came from tapping an image or tapping
		// outside.
		if (dialogCallBack != null) {
			dialogCallBack.onDismiss();
		}
	}

	public static void showDialog(FragmentManager fragmentManager, MyDialogForADsFragment dialogFragment,
			MyDialogCallBack myDialogCallBack) {
		// The callback is set before show so it is in place when the user taps, and the class's
		// simple name serves as the fragment tag.
		dialogFragment.setMyDialogCallBack(myDialogCallBack);
		dialogFragment.show(fragmentManager, MyDialogForADsFragment.class.getSimpleName());
	}
	
	public static final void adTo(MainFragment fragment,String adType,String adField){
		// OpenProperty, OpenWeb and OpenEstate each open a page built from adField. Any other
		// type, null included, since equals is called on the constant, shows a not-implemented
		// toast.
		if("OpenProperty".equals(adType)){
			fragment.toFragment(PropertyBrowseFragment.class, PropertyBrowseFragment.newInstance(fragment,
					adField));
		}else if("OpenWeb".equals(adType)){
			fragment.toFragment(WebBrowserFragment.class,WebBrowserFragment.newInstance(fragment, 
					0,WebBrowserFragment.newDataRecord("",adField,null)));//调用web浏览器
		}else if("OpenEstate".equals(adType)){
			fragment.toFragment(EstateBrowserFragment.class,EstateBrowserFragment.newInstance(fragment, "Browse", adField));
		}else{
			DialogUtils.showToast(fragment.context,"亲，还没实现哦~~");
		}		
	}
}
