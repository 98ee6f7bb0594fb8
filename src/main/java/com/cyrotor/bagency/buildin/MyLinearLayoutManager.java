/*
 * Adds nothing to LinearLayoutManager; only the context constructor is exposed, which gives a
 * vertical list.
 */
package com.cyrotor.bagency.buildin;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The lists' layout manager (ChildListFragment).
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

	public MyLinearLayoutManager(Context context) {
		super(context);
	}
}
