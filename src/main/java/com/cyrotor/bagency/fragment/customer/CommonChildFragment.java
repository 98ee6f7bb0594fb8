/*
 * Hosts one embedded child list page whose kind is picked by a type string. newInstance packs the
 * type, title, row id and record into a params map under request code 1001. onActivityCreated
 * reads those same keys back, sets the title bar, and calls initViews. initViews builds the
 * matching child fragment and places it in the _child_content container.
 */
package com.cyrotor.bagency.fragment.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MyBaseAct;
import com.cyrotor.bagency.fragment.property._PropertyBrowseFollowFragment;
import com.alvafen.buildin.BaseAct;
import com.alvafen.buildin.BaseFragment;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;

import java.util.HashMap;

public class CommonChildFragment extends MainFragment {

	public static final String type_PropertyBrowseFollow = "PropertyBrowseFollow";
	public static final String type_CustomerBrowseFollow = "CustomerBrowseFollow";

	/**
	 * The four keys written here must match the keys onActivityCreated casts back to String and
	 * Record.
	 */
	public static MyStack.MyData newInstance(MainFragment f, String type, String title, String rowId, Record dataRecord) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("Type", type);
		params.put("Title", title);
		params.put("RowID", rowId);
		params.put("_Data", dataRecord);
		return newInstanceData(f, 1001, params);
	}

	// 声明

	private String typeStr, titleStr, rowId;

	private Record dataRecord;

	@Override
	public View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.common_child_list, null);
	}

	@Override
	public void onActivityCreated(int type, HashMap<String, Object> params) {
		super.onActivityCreated(type, params);

		typeStr = (String) params.get("Type");
		titleStr = (String) params.get("Title");
		rowId = (String) params.get("RowID");
		dataRecord = (Record) params.get("_Data");

		// The title and back button are set only when ifCreateView() reports true; the child
		// content is attached in either case.
		if (ifCreateView()) {

			setTitle(titleStr);
			setTitleLeftBtn(R.drawable.btn_back);
		}

		initViews();
	}

	private BaseFragment f;

	private void initViews() {

		if (type_CustomerBrowseFollow.equals(typeStr)) {

			// The child receives any MyData cached in bundle under typeStr, and its own data is
			// then stored back under that key, so a later build of the same type is handed it
			// again.
			_CustomerBrowseFollowFragment _f = new _CustomerBrowseFollowFragment(this, rowId, (MyStack.MyData) bundle.getCacheData(typeStr));
			bundle.setCacheData(typeStr, _f.getMyData());
			f = _f;
		}

		if (type_PropertyBrowseFollow.equals(typeStr)) {

			_PropertyBrowseFollowFragment _f = new _PropertyBrowseFollowFragment(this, rowId, (MyStack.MyData) bundle.getCacheData(typeStr));
			bundle.setCacheData(typeStr, _f.getMyData());
			f = _f;
		}

		// f stays unset when typeStr matches neither constant, and then nothing is placed in the
		// container.
		if (f != null)
			MyBaseAct.replaceContent(getChildFragmentManager(), R.id._child_content, f, BaseAct.ReplaceContentType.Null);
	}

}
