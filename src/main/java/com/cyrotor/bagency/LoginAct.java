/*
 * Opens the login screen: toMe puts the caller's flag into the launch bundle, and onCreate reads
 * it back to choose how the LoginFragment placed in the content frame behaves.
 */
package com.cyrotor.bagency;

import android.content.Context;
import android.os.Bundle;

import com.cyrotor.bagency.buildin.MyBaseAct;
import com.alvafen.buildin.BaseAct;
import com.alvafen.utils.ActivityUtils;

/**
 * Hosts the login page. With the flag "ReLogin" (login expired) the page only logs in again and
 * closes, without starting MainAct.
 */
public class LoginAct extends MyBaseAct {

	private static final String _Flag = "_Flag";

	/**
	 * Any flag other than exactly "ReLogin", null included, gives the normal login that goes on to
	 * the main screen.
	 */
	public static void toMe(Context context, String flag) {
		Bundle bundle = new Bundle();
		bundle.putString(_Flag, flag);
		ActivityUtils.to(context, LoginAct.class, bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isReLogin = "ReLogin".equals(getIntent().getStringExtra(_Flag));
		replaceContent(getSupportFragmentManager(), _getContentId(), new LoginFragment(isReLogin), BaseAct.ReplaceContentType.None);
	}
}
