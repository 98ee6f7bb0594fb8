/*
 * Shows a grid of square photo thumbnails for the record whose ID arrives as vLookID, each cell
 * with a caption taken from the record's "PhotoType" field and a spinner that stays until the
 * image loads or fails. newInstance stores the ID in the data map, and onActivityCreated reads it
 * back and sizes the thumbnails from the window width. loadData fetches the pages through
 * App.webClient, and refreshItemView binds each record to a MyHolder. Tapping a thumbnail builds a
 * photo list from every loaded record and opens PhotoShowFragment at the tapped index.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainGridListFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.fragment.model.PhotoShowFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomerLookPhotoListFragment extends MainGridListFragment {

	private String vLookID;
	private int defaultPadding;
	private int thumbWidth;

	/**
	 * The ID is stored under "vLookID", the same key onActivityCreated reads, so both must change
	 * together.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment,String vLookID) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("vLookID", vLookID);
		return newInstanceData(fragment, 0, data);
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(int first, HashMap<String, Object> data) {
		super.onActivityCreated(first, data);
		vLookID = (String) data.get("vLookID");

		defaultPadding = ResourceUtils.Dimen.defaultPadding;
		// Splits the window width into getCol() equal cells after taking one padding per column,
		// with integer division dropping any remainder: a 1080 px window, 10 px padding and 3
		// columns give (1080 - 30) / 3 = 350.
		thumbWidth = (ResourceUtils.getWindowWidth() - defaultPadding
				* getCol())
				/ getCol();
		
		if (ifCreateView()) {
			// 设置标题
			setTitle("带看照片");
			setTitleLeftBtn(R.drawable.btn_back);
		}
	}

	@Override
	public void addListView() {
		super.addListView();
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// The header view is shown only while the list has no data, so returning to a list that is
		// already filled does not call it again.
		if (!hasData()) {
			showHeaderView();
		}
	}

	@Override
	protected void setDisplayDesc() {
		WebResult wr = (WebResult) bundle.getResponseData("_response");
		// The total comes from the cached response's "QueryTime" page field and falls back to 0
		// when there is no cached response; both shown counts use the adapter's current item
		// count.
		int total = wr != null ? NumberUtils.parseToInt(wr.getPageObject()
				.getField("QueryTime")) : 0;
		listView.setDisplayDesc(adapter.getItemCount(), adapter.getItemCount(),
				total);
	}


	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The holder comes from the tag set in the MyHolder constructor, which ties the
			// clicked image to its row.
			MyHolder holder = (MyHolder) v.getTag();
			if (v == holder.img) {
				List<Record> list = adapter.getList();
				List<Record> photoRecords = new ArrayList<Record>();
				int pos=holder.pos;
				// One photo record is built per loaded record, in adapter order, so the tapped
				// row's pos also serves as the viewer's start index; a negative pos is clamped to
				// 0.
				for (int i = 0, len = list.size(); i < len; i++) {
					photoRecords.add(PhotoShowFragment.newPhotoRecord(list.get(i).getField("UrlPhoto"), list
							.get(i).getField("PhotoType"), list.get(i)
							.getField("EmpName")));
				}
				MyStack.MyData data = PhotoShowFragment
						.newInstance(getFragment(),photoRecords, pos<0?0:pos);
				
				toFragment(PhotoShowFragment.class, data);
			}
		}
	};

	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater,
			int itemViewType) {
		View view = inflater.inflate(R.layout.item_customer_look_photo_list, null);
		return new MyHolder(view, itemClickListener,thumbWidth);
	}

	@Override
	public void refreshItemView(final BaseViewHolder itemView,
			int selectPosition, Record item) {

		final MyHolder holder = (MyHolder) itemView;
		// pos is stored because the click listener reads it to pick the viewer's start index.
		holder.pos = selectPosition;
		holder.data = item;
		
		String url = item.getField("UrlPhoto");
		int width =thumbWidth;
		int height=width;
		// The thumbnail is requested square, thumbWidth by thumbWidth, to match the fixed image
		// height.
		String thumbUrl = MyUtils.getThumbUrl(url, width, height);
		
		// A recycled holder may still show its previous photo, so the spinner is shown and the
		// image cleared before loading; both callbacks hide the spinner again.
		holder.progressBar.setVisibility(View.VISIBLE);
		
		holder.img.setImageResource(0);
		holder.desc.setText(item.getField("PhotoType"));
		
		ImageDownLoader.loadImageWithPicasso(holder.img, thumbUrl, 0, 0, thumbWidth, thumbWidth, new Callback() {
			
			@Override
			public void onSuccess() {
				
				holder.progressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onError() {
				holder.progressBar.setVisibility(View.GONE);
				
			}
		});
		
	}	
		

	
	@Override
	protected WebResult loadData(MyAsyncTask task, int type, boolean isScroll) {
		Record vPageAttribute = WebParams.newVPageAttribute(type);
		List<Record> list=getVSearchField();
		return App.webClient.CustomerLook_ReadPhotoList(task,vLookID,vPageAttribute,WebParams.newVSearchFields(list));
	}


	
	private static class MyHolder extends BaseViewHolder {
		private TextView desc;
		private ImageView img;
		private ProgressBar progressBar;
		
		private Record data;
		private int pos;

		/**
		 * The height parameter receives thumbWidth from getItemView and fixes the image height.
		 * The holder is set as the image's tag so the shared listener can recover it.
		 */
		public MyHolder(View rootView, View.OnClickListener listener,int height) {
			super(rootView);
			desc = (TextView) rootView.findViewById(R.id.inner_desc);
			img = (ImageView) rootView.findViewById(R.id.inner_img);
			progressBar= (ProgressBar) rootView.findViewById(R.id.inner_progress);
			desc.setBackgroundColor(Colors.bgBlack_3f);
			img.getLayoutParams().height=height;
			img.setLayoutParams(img.getLayoutParams());
			img.setTag(this);
			img.setOnClickListener(listener);
		}
	}


}
