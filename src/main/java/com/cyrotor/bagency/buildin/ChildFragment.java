/*
 * Base fragment that inflates a shared layout, finds its root LinearLayout once the activity
 * exists, and lets subclasses stack vertical content sections into that root, each optionally
 * wrapped in a scroll view. It carries a MyStack.MyData holder that subclasses read and write
 * through the bundle field. Pull-up menus are shown over a frame view taken from the MainAct
 * instance, and are skipped when that view is null.
 */
package com.cyrotor.bagency.buildin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyrotor.bagency.MainAct;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.action.PullUpMenuForGrid;
import com.cyrotor.bagency.action.PullUpMenuForListSearch;
import com.alvafen.buildin.BaseFragment;
import com.alvafen.buildin.MyStack;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.views.MyScrollView;

import java.util.List;

public abstract class ChildFragment extends BaseFragment {
	protected LinearLayout layoutRoot;
	protected MyStack.MyData bundle;

	public ChildFragment() {
        this(null);
	}

	/**
	 * A null argument is replaced with a fresh MyData, so bundle and getMyData are never null
	 * after construction.
	 */
	public ChildFragment(MyStack.MyData bundle) {
        this.bundle = bundle;
        if(this.bundle==null){
            this.bundle=new MyStack.MyData();
        }
	}

	public MyStack.MyData getMyData() {
		return bundle;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout._main_layout2, null);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// layoutRoot is assigned only here, so addLinearLayoutParent must not run before
		// onActivityCreated or it will dereference null.
		layoutRoot = (LinearLayout) findViewById(R.id.__root);
	}

	public LinearLayout addLinearLayoutParent() {
		return addLinearLayoutParent(true);
	}

	/**
	 * The match-parent params go to the view added to the root: the scroll view when bScroll is
	 * true, otherwise the new layout itself, which then gets the scroll view's default child
	 * params.
	 */
	public LinearLayout addLinearLayoutParent(boolean bScroll) {
		LinearLayout layoutParent = new LinearLayout(context);
		layoutParent.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = ResourceUtils.LayoutParams
				.newLinearLayout_MM();
		if (bScroll) {
			MyScrollView scrollView = new MyScrollView(context);
			scrollView.addView(layoutParent);
			layoutRoot.addView(scrollView, layoutParams);
		} else {
			layoutRoot.addView(layoutParent, layoutParams);
		}
		return layoutParent;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public FrameLayout getPullMenuView(){
		return MainAct.getInstance().getPullMenuView();
	}

	public void showPullMenuForListSearch(PullUpMenuForListSearch.MyAdapter adapter){
	    // A null pull menu view means the menu is silently not shown.
	    if(getPullMenuView()!=null){
            PullUpMenuForListSearch pullUpMenu=new PullUpMenuForListSearch(context,getPullMenuView(),adapter);
            pullUpMenu.show();
        }
    }

    public void showPullMenuForGrid(String title,List<ActionItem> menus, ActionItem.OnActionItemClickListener listener){
        if(getPullMenuView()!=null){
            PullUpMenuForGrid pullUpMenu=new PullUpMenuForGrid(context,getPullMenuView(),title,menus);
            pullUpMenu.setOnActionItemClickListener(listener);
            pullUpMenu.show();
        }
    }

}
