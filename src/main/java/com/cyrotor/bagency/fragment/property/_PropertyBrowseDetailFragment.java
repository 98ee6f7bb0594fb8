/*
 * Builds a read-only detail page for one property inside a scrolling layout, from a record of
 * values plus a list of field definitions and their tables. When the activity is created, a fixed
 * header is inflated with the property's name, number, district, trust date, coloured tags, area,
 * price and floor. Each field definition after that becomes one row view, chosen by its "dt" type.
 * The adapter must exist before the header is built, because the header takes its price title from
 * the field definitions.
 */
package com.cyrotor.bagency.fragment.property;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.ChildFragment;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowGroupView;
import com.cyrotor.bagency.rows.RowLableView;
import com.cyrotor.bagency.rows.RowTagsView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.BaseFragment;
import com.alvafen.buildin.Record;
import com.alvafen.utils.BitmapUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.views.MyScrollView;

import java.util.List;

public class _PropertyBrowseDetailFragment extends ChildFragment {
	
	private LinearLayout layoutContent;
	
	private MainFragment fragment;
	/**
	 * Field definitions, one row per entry; if this list is empty, refreshMyself adds nothing.
	 */
	private List<Record> fields;
	/**
	 * Table data handed to the row adapter along with the field definitions.
	 */
	private List<Record> tableList;
	/**
	 * Values shown on the page, read by field name such as EstateName, Price or Tags.
	 */
	private Record dataRecord;
	private MyAsyncTask task;
	private LinearLayout layoutHeader;
	private MyScrollView scrollView;
	/**
	 * Serves both as the corner radius of tag backgrounds and as their left and right padding.
	 */
	private int tagRadius = ResourceUtils.getDimension(R.dimen.dp_6);  
	/**
	 * Shared layout params for the tag views created here; the constructor sets their right margin
	 * to the default padding.
	 */
	private LinearLayout.LayoutParams tagLayoutParams = ResourceUtils.LayoutParams.newLinearLayout_WW();
	private MyBaseAdapter baseAdapter;
	private int tagStrokeWidth = ResourceUtils.getDimension(R.dimen.dp_1);
	
	public _PropertyBrowseDetailFragment(MainFragment fgmt,Record dataRecord,List<Record> fields,List<Record> tableList) {
		tagLayoutParams.rightMargin = ResourceUtils.Dimen.defaultPadding;
		this.fragment = fgmt;
		this.dataRecord = dataRecord;
		this.fields = fields;
		this.tableList = tableList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		refreshMyself();
	}
	
	private void initViews() {
		layoutContent = addLinearLayoutParent(true);
		// The content layout's parent is expected to be the MyScrollView that wraps it, hence the
		// cast.
		scrollView = (MyScrollView) layoutContent.getParent();
	}
	
	private void refreshMyself() {
		if(MyUtils.isEmpty(fields)) {
			return;
		}
		// The adapter is created before refreshLayoutHeader, which looks up the Price definition
		// through it.
		baseAdapter = new MyBaseAdapter(this, fields, tableList);
		// Clearing first means a repeat call rebuilds the page instead of adding a second header
		// and second set of rows.
		layoutContent.removeAllViews();
		refreshLayoutHeader();
		layoutContent.addView(layoutHeader);
		for (int i = 0,size = fields.size(); i < size; i++) {
			View view = baseAdapter.getView(i, null, null);
			// The adapter returns null for "hd" entries, so those definitions get no row.
			if(view!=null) {
				layoutContent.addView(view);
			}
		}
	}

	private void refreshLayoutHeader() {
		layoutHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.inner_property_browse__detail_header, null);
		View layoutBase = layoutHeader.findViewById(R.id.layout_base);
		
		((TextView)layoutBase.findViewById(R.id.inner_title)).setText(dataRecord.getField("EstateName"));
		((TextView)layoutBase.findViewById(R.id.inner_property_no)).setText(dataRecord.getField("PropertyNo"));
		((TextView)layoutBase.findViewById(R.id.inner_address)).setText(dataRecord.getField("DistrictName"));
		((TextView)layoutBase.findViewById(R.id.inner_time)).setText(dataRecord.getField("TrustDate"));
		refreshLayoutTags((LinearLayout)layoutBase.findViewById(R.id.inner_tabs));
		
		LinearLayout layoutAddition = (LinearLayout) layoutHeader.findViewById(R.id.layout_addition);
		((TextView)layoutAddition.getChildAt(0).findViewById(R.id.inner_title)).setText("面积");
		((TextView)layoutAddition.getChildAt(0).findViewById(R.id.inner_content)).setText(dataRecord.getField("Area"));
		// The price title comes from the "dn" value of the Price field definition; if that is
		// missing or empty, the built-in label is used.
		Record dataRecordByFieldName = baseAdapter.getDataRecordByFieldName("Price");
		String title = dataRecordByFieldName!=null?dataRecordByFieldName.getField("dn"):null;
		if(MyUtils.isEmpty(title)){
			title = "租价";
		}
		((TextView)layoutAddition.getChildAt(2).findViewById(R.id.inner_title)).setText(title);
		((TextView)layoutAddition.getChildAt(2).findViewById(R.id.inner_content)).setText(dataRecord.getField("Price"));
		
		((TextView)layoutAddition.getChildAt(4).findViewById(R.id.inner_title)).setText("楼层");
		((TextView)layoutAddition.getChildAt(4).findViewById(R.id.inner_content)).setText(dataRecord.getField("Floor"));
	}
	
	private void refreshLayoutTags(LinearLayout layoutRoot) {
		// Tags arrive as a JSON string in the Tags field; each entry gives its text in "n" and its
		// colour in "c".
		List<Record> tags = JSONToRecords.toRecordList(dataRecord.getField("Tags"));
		for (int i = 0,size = tags.size(); i < size; i++) {
			View view = null;
			Record record = tags.get(i);
			// Existing child views are reused in order and new TextViews are added only when there
			// are more tags than children; for example, 3 tags and 1 child reuse child 0 and add
			// two views.
			if(i<layoutRoot.getChildCount()) {
				view = layoutRoot.getChildAt(i);
				view.setVisibility(View.VISIBLE);
			}else {
				view = new TextView(context);
				((TextView) view).setTextSize(12);
				view.setPadding(tagRadius, 0, tagRadius, 0);
				layoutRoot.addView(view,tagLayoutParams);
			}
			// The same colour is used for the tag text and for the outline of its rounded
			// background.
			int color = Colors.changeToColor(record.getField("c"));
			((TextView) view).setText(record.getField("n"));
			((TextView) view).setTextColor(color);;
			view.setBackgroundDrawable(BitmapUtils.getDrawable(tagRadius, tagStrokeWidth, color));
		}
		// Children past the last tag are hidden, not removed; for example, 2 tags and 5 children
		// hide children 2 to 4, which can be reused later.
		if(tags.size()<layoutRoot.getChildCount()) {
			for (int i = tags.size(),size = layoutRoot.getChildCount(); i < size; i++) {
				layoutRoot.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		removeTask(task);
		super.onDestroy();
	}
	
	/**
	 * Turns each field definition into a row view based on its "dt" value, for use by
	 * refreshMyself.
	 */
	public static class MyBaseAdapter extends RowBaseAdapter {

		public MyBaseAdapter(BaseFragment fgmt,List<Record> list,List<Record> dataTables) {
			super(fgmt,list,dataTables);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Record dr = list.get(position);
			String dt = dr.getField("dt");
			// "hd" gives no view, "gp" a group row, "tags" a tags row, and any other value,
			// including an empty one, a label row.
			if("hd".equals(dt)) {
				return null;
			}else
			if("gp".equals(dt)) {
				return new RowGroupView(this, dr);
			}else
			if("tags".equals(dt)) {
				return new RowTagsView(this, dr);
			}else {
				return new RowLableView(this, dr);
			}
		}

	}
}
