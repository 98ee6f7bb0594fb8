/*
 * Shows a paged list from News_ReadList, with each row's title, description and registration date.
 * Tapping a row opens that row's UrlContent in WebBrowserFragment. The first fetch happens when
 * the enter animation ends with no rows loaded. Each row view carries its holder as tag so
 * itemClickListener can reach the tapped Record.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainListFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.notmix.WebBrowserFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.ResourceUtils;

import java.util.HashMap;
import java.util.List;

public class NewsListFragment extends MainListFragment {

	/**
	 * Unlike the other list screens here, no request code is taken from the caller; 0 is always
	 * used.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		return newInstanceData(fragment, 0, dataMap);
	}

	@Override
	public void onActivityCreated(int action, final HashMap<String, Object> dataMap) {
		super.onActivityCreated(action, dataMap);
		if (this.ifCreateView()) {
			this.setTitle("公司新闻");
			this.setTitleLeftBtn(R.drawable.btn_back);
		}
	}

	@Override
	public void addListView() {
		super.addListView();
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// Fetches only while the list has no rows, so rows already loaded are kept when the enter
		// animation ends.
		if (!this.hasData()) {
			this.showHeaderView();
		}
	}
	
	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
		View itemView = inflater.inflate(R.layout.item_news_list, null);
		return new MyHolder(itemView, itemClickListener);
	}

	@Override
	public void refreshItemView(BaseViewHolder holder, int position, Record data) {
		MyHolder myHolder = (MyHolder) holder;
		// The Record stored here is what the click listener later reads UrlContent from.
		myHolder.data = data;
		myHolder.title.setText(data.getField("NewsTitle"));
		myHolder.content.setText(data.getField("NewsDesc"));
		myHolder.time.setText(data.getField("RegDateDesc"));
		// the last item's divider spans the full width
		if(position + 1 == adapter.getItemCount()) {
			myHolder.line.setPadding(0, 0, 0, 0);
		} else {
			// The other dividers are inset on the left by defaultPadding. Both branches set
			// padding because a holder can be reused at another position. With 5 items, position 4
			// gives 4 + 1 == 5 and a full-width divider, while positions 0 to 3 keep the inset.
			myHolder.line.setPadding(ResourceUtils.Dimen.defaultPadding, 0, 0, 0);
		}
	}

	private static class MyHolder extends BaseViewHolder {
		private Record data;
		private ImageView header;
		private LinearLayout line;
		private TextView title, time, content;
		public MyHolder(View itemView, View.OnClickListener itemClickListener) {
			super(itemView);
			header = (ImageView) itemView.findViewById(R.id.inner_header);
			title = (TextView) itemView.findViewById(R.id.inner_title);
			time = (TextView) itemView.findViewById(R.id.inner_time);
			content = (TextView) itemView.findViewById(R.id.inner_content);
			line = (LinearLayout) itemView.findViewById(R.id.inner_line);
			// The tag is how onClick gets from the clicked view back to this holder and its
			// Record.
			itemView.setTag(this);
			itemView.setOnClickListener(itemClickListener);
		}
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int page, boolean isHeader) {
		Record mPageAttribute = WebParams.newVPageAttribute(page);
		List<Record> mSearchFields = getVSearchField();
		// The page number becomes a page-attribute Record and the current search fields are
		// wrapped, so paging and searching go out in one News_ReadList request.
		return App.webClient.News_ReadList(task, mPageAttribute, WebParams.newVSearchFields(mSearchFields));
	}

	// ------------------------------- event -------------------------------//
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyHolder holder = (MyHolder) v.getTag();
			// Only the row's UrlContent is taken from the record to build the browser page's data.
			Record data = WebBrowserFragment.newDataRecord(
					"", 
					holder.data.getField("UrlContent"), 
					null);
			// This fragment does not override onActivityResult, so whatever comes back for request
			// 1001 is handled by the base class.
			MyStack.MyData myData = WebBrowserFragment.newInstance(getFragment(), 1001, data);
			toFragment(WebBrowserFragment.class, myData);
		}
	};

}
