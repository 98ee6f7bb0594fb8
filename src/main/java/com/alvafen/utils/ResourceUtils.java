/*
 * Holds process-wide display and resource state filled by init(Context): the display metrics, a
 * Resources handle and a ladder of pixel paddings. Most accessors read that state, so init has to
 * run before them, and before the nested Dimen class is first touched, since its static fields
 * call getDimension while the class loads. LayoutParams offers factories for common width and
 * height pairs and also touches Dimen when it loads. init also starts FileManager with the same
 * context.
 */
package com.alvafen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvafen.lazyloader.FileManager;
import com.cyrotor.bagency.R;

/** 资源访问工具类 **/
public abstract class ResourceUtils {

	/**
	 * -1 and -2 are the values the Android layout parameter classes use for match-parent and
	 * wrap-content.
	 */
	public static final int MATCH_PARENT = -1;
	public static final int FILL_PARENT = -1;
	public static final int WRAP_CONTENT = -2;
	public static final int imageNull = 0;

	/**
	 * Pixel sizes named by their dp amount; init sets them, and they read 0 until it runs.
	 */
	public static  int padding1;
	public static  int padding2;
	public static  int padding3;
	public static  int padding4;
	public static  int padding5;
	public static  int padding6;
	public static  int padding8;
	public static  int padding10;
	public static  int padding12;
	public static  int padding14;
	public static  int padding16;
	public static  int padding18;
	public static  int padding20;
	public static  int padding22;
	public static  int padding24;
	public static  int padding28;
	public static  int padding32;
	public static  int padding36;
	public static  int padding40;
	public static  int padding42;
	public static  int padding44;
	public static  int padding48;
	public static  int padding64;

	static public abstract class Dimen {
		public static final int sp20=20;
		public static final int sp18=18;
		public static final int sp16=16;
		public static final int sp14=14;
		public static final int sp12=12;
		public static final int sp11=11;
		public static final int sp10=10;
		public static final int sp8=8;
		public static final int sp6=6;
		/**
		 * Read from resources once, when Dimen is first used, and truncated to whole pixels; that
		 * first use has to follow init.
		 */
		public static int itemHeight = getDimension(R.dimen.itemHeight);
		public static int defaultPadding = getDimension(R.dimen.contentDefaultHorizontalPadding);
		public static int line = getDimension(R.dimen.line);
		public static int lineSep = getDimension(R.dimen.line_separtor);
		public static int lineSmall =getDimension(R.dimen.line_small);

	}

	static public abstract class LayoutParams {
		public static final FrameLayout.LayoutParams newFrameLayout_MW() {
			return new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		}

		public static final FrameLayout.LayoutParams newFrameLayout_MM(){
			return new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		}

		public static final RelativeLayout.LayoutParams newRelativeLayout_MM() {
			return new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		}
		
		public static final RelativeLayout.LayoutParams newRelativeLayout_MW() {
			return new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		}
		
		public final static RelativeLayout.LayoutParams newRelativeLayout_WW() {
			return new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		}

		public static final RelativeLayout.LayoutParams newRelativeLayout(int w, int h) {
			return new RelativeLayout.LayoutParams(w, h);
		}

		public static final ViewGroup.LayoutParams newLayoutParams(int w, int h) {
			return new ViewGroup.LayoutParams(w, h);
		}

		/**
		 * Built once when LayoutParams first loads, which loads Dimen as well, so init must
		 * already have run.
		 */
		private static final LinearLayout.LayoutParams line = newLinearLayout(MATCH_PARENT, Dimen.line);
		private static final LinearLayout.LayoutParams lineSep = newLinearLayout(MATCH_PARENT, Dimen.lineSep);
		private static final LinearLayout.LayoutParams lineVertical = newLinearLayout(Dimen.line, MATCH_PARENT);

		public final static LinearLayout.LayoutParams newLinearLayout(int w, int h) {
			return new LinearLayout.LayoutParams(w, h);
		}
		
		public final static LinearLayout.LayoutParams newLinearLayout_MM() {
			return new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		}

		public final static LinearLayout.LayoutParams newLinearLayout_MW() {
			return new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		}

		public final static LinearLayout.LayoutParams newLinearLayout_WW() {
			return new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		}
		
		public final static LinearLayout.LayoutParams newLinearLayout_WM() {
			return new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
		}

		/**
		 * The int weight is widened to float after construction, the same result as the float
		 * overload: 1 gives weight 1.0.
		 */
		public final static LinearLayout.LayoutParams newLinearLayout(int w, int h, int weight) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
			params.weight = weight;
			return params;

		}

		public final static LinearLayout.LayoutParams newLinearLayout(int w, int h, float weight) {
			return new LinearLayout.LayoutParams(w, h, weight);
		}
	}

	/**
	 * Both stay null until init, so calls that read them before init fail.
	 */
	private static Resources _resources;
	private static DisplayMetrics dm;
	/**
	 * Window size in dp, computed on first request and cached; 0 means not yet computed.
	 */
	private static int mWindowWidthDpi,mWindowHeightDpi;

	public static void init(Context context) {
		FileManager.init(context);
		dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		_resources = context.getResources();

		// Only padding1 and padding2 are converted; the rest are sums, so they can differ from a
		// direct conversion. At density 2.625, padding1 is 3 and padding2 is 5, so padding8 is 20,
		// while dpToPixel(8) gives 21.
		padding1 = dpToPixel(1);
		padding2 = dpToPixel(2);
		padding3 = padding1 + padding2;
		padding4 = padding2 + padding2;
		padding5 = padding4 + padding1;
		padding6 = padding4 + padding2;
		padding8 = padding4 + padding4;
		padding10 = padding8 + padding2;
		padding12 = padding8 + padding4;
		padding14 = padding12 + padding2;
		padding16 = padding8 + padding8;
		padding18 = padding16 + padding2;
		padding20 = padding16 + padding4;
		padding22 = padding20 + padding2;
		padding24 = padding16 + padding8;
		padding28 = padding24 + padding4;
		padding32 = padding16 + padding16;
		padding36 = padding32 + padding4;
		padding40 = padding36 + padding4;
		padding42 = padding40 + padding2;
		padding48 = padding24 + padding24;
		// Derived by subtraction from padding48, so it must follow that line.
		padding44 = padding48 - padding4;
		padding64 = padding32 + padding32;
	}

	public static final int getWindowWidthDpi(){
		if(mWindowWidthDpi==0){
			// Rounds px to dp: 1080 px at density 3 gives 360. Metrics are read once in init, so a
			// later rotation is not reflected.
			mWindowWidthDpi = (int) (dm.widthPixels / dm.density + 0.5f);
		}
		return mWindowWidthDpi;
	}
	
	public static final int getWindowWidth(){
		return dm.widthPixels;
	}
	
	public static final int getWindowHeightDpi(){
		if(mWindowHeightDpi==0){
			// Same caching as the width: rounded once from the metrics captured in init.
			mWindowHeightDpi = (int) (dm.heightPixels / dm.density + 0.5f);
		}
		return mWindowHeightDpi;
	}
	
	public static final int getWindowHeight(){
		return dm.heightPixels;
	}
	
	public static final DisplayMetrics getDisplayMetrics(){
		return dm;
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public final static int dpToPixel(int dp) {
		// Adds 0.5 before truncating, so positive values round half up: 3 dp at density 2.625 is
		// 7.875 and becomes 8.
		return (int) (dp * dm.density + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public final static int pixelToDp(int pixel) {
		// Inverse rounding: 100 px at density 2.625 is about 38.1 and becomes 38.
		return (int) (pixel / dm.density + 0.5f);
	}

	public final static int getDimension(int id) {
		// getDimension already scales to pixels as a float; the cast truncates, so 10.5 becomes
		// 10.
		return (int) _resources.getDimension(id);
	}

	public final static int getInteger(int id) {
		return _resources.getInteger(id);
	}

	public final static String getString(int id) {
		return _resources.getString(id);
	}

	public final static int getColor(int id) {
		return _resources.getColor(id);
	}
	
	public final static ColorStateList getColorStateList(int id) {
		return _resources.getColorStateList(id);
	}

	public final static Drawable getDrawable(int id) {
		return _resources.getDrawable(id);
	}

	public final static int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform's status_bar_height dimension by name; 0 is returned when no such
		// id exists.
		int resourceId = _resources.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = _resources.getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public final static int getTitleBarHeight(Activity activity) {
		View contentView = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
		// Meaningful only after the window is laid out; before that the content view's top is
		// still 0 and the result is minus the status bar height.
		return contentView.getTop() - getStatusBarHeight();
	}

	/**
	 * One-shot: on the first global layout the listener removes itself, then reports the view's
	 * laid-out width and height. A null callback only removes the listener.
	 */
	public final static void addOnGlobalLayoutListener(final View view, final GlobalLayoutListener globalLayoutListener) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (globalLayoutListener != null)
					globalLayoutListener.onGlobalLayout(view, view.getWidth(), view.getHeight());
			}
		});
	}

	/**
	 * receives the view's size once it has been laid out
	 */
	public interface GlobalLayoutListener {
		/**
		 * Called once per addOnGlobalLayoutListener registration, after the first layout pass that
		 * follows it.
		 */
		void onGlobalLayout(View view, int width, int height);
	}
}
