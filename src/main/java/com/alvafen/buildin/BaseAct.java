package com.alvafen.buildin;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyrotor.bagency.R;

/**
 * Base activity: swaps the page in a container with a transition and keeps the "page transition
 * in progress" flag.
 */
public class BaseAct extends FragmentActivity {

	/**
	 * Push: a new page comes in from the right; Pop: back to a page from the left; None: a page
	 * shown in place (tabs); Null: no transition (pages inside a page).
	 */
	public enum ReplaceContentType {
		None, Push, Pop, Null
	}

	private boolean inOption;

	public BaseAct() {
		super();
	}

	/**
	 * Every type but Null plays an enter animation, because stack pages load and stop the option
	 * when their enter animation ends.
	 */
	public static void replaceContent(FragmentManager fm, int containerViewId, BaseFragment fragment, ReplaceContentType type) {
		FragmentTransaction ft = fm.beginTransaction();
		switch (type) {
		case Push:
			ft.setCustomAnimations(R.anim.jump_right_in, R.anim.jump_right_out);
			break;
		case Pop:
			ft.setCustomAnimations(R.anim.jump_left_in, R.anim.jump_left_out);
			break;
		case None:
			ft.setCustomAnimations(android.R.anim.fade_in, R.anim.fade_out);
			break;
		default:
			break;
		}
		ft.replace(containerViewId, fragment);
		ft.commit();
	}

	// 是否正在切换页面
	public boolean inOption() {
		return inOption;
	}

	public void startOption() {
		inOption = true;
	}

	public void stopOption() {
		inOption = false;
	}

	public void exit() {
		finish();
	}
}
