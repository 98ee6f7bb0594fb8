/*
 * Lists the photos of one property in a grid, lets the user tick some, and returns the ticked ones
 * to the screen that opened it. The factories pack the property ID, the caller's tag record and an
 * optional data type under request code 401, and onActivityCreated reads them back. loadData picks
 * the web endpoint from that data type. Taps toggle an "_IsChecked" flag stored in each row's
 * Record. The right title button copies the ticked rows into new attachment-style Records and
 * hands them back with result code 400. A long press opens a menu to report a photo, make it the
 * default, or delete it, each through a background web call.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainGridListFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropertyPhotoSelectFragment extends MainGridListFragment{
	public static MyStack.MyData newInstance(MainFragment fragment, String vPropertyID, Record tagRecord) {
		HashMap<String,Object> vaules = new HashMap<String,Object>();
		vaules.put("vPropertyID", vPropertyID);
		vaules.put("tagRecord", tagRecord);
		// Both factories use request code 401. PropertyPublishFragment.onActivityResult matches on
		// 401 together with result code 400.
		return newInstanceData(fragment, 401, vaules);
	}
	
	/**
	 * Same as the factory above, but also stores vWebDataType. Passing "ReadPhotoListForPublish"
	 * switches loadData to the publish photo list.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment, String vPropertyID, Record tagRecord, String vWebDataType) {
		HashMap<String,Object> vaules = new HashMap<String,Object>();
		vaules.put("vPropertyID", vPropertyID);
		vaules.put("tagRecord", tagRecord);
		vaules.put("vWebDataType", vWebDataType);
		return newInstanceData(fragment, 401, vaules);
	}
	
	private String vPropertyID;
	private String vWebDataType;
	private Object tagRecord;
	private int defaultPadding;
	private int thumbWidth;
	private int[] checkIcons = new int[]{R.drawable.img_photo_uncheck, R.drawable.img_photo_check};
	
	@Override
	public void onActivityCreated(int reqCode, HashMap<String, Object> values) {
		super.onActivityCreated(reqCode, values);
		this.vPropertyID = (String) values.get("vPropertyID");
		// This is null when the three-argument factory was used, and loadData then takes its else
		// branch.
		this.vWebDataType = (String) values.get("vWebDataType");
		this.tagRecord = values.get("tagRecord");
		defaultPadding = ResourceUtils.Dimen.defaultPadding;
		// The window width minus one padding per column, split evenly and truncated by integer
		// division. For example, 1080 px with 3 columns and 12 px padding gives (1080 - 36) / 3 =
		// 348. The value is used as both width and height, so cells are square.
		thumbWidth = (ResourceUtils.getWindowWidth() - (getCol() * defaultPadding)) / getCol();
		if (ifCreateView()) {
			// 设置标题
			setTitle("选择照片");
			setTitleRightBtn("确定");
			setTitleLeftBtn(R.drawable.btn_back);
		}
	}
	
	@Override
	public void addListView() {
		super.addListView();
	}
	
	@Override
	protected void titleRightOnClick() {
		// When the list is empty no result is set and the screen just goes back, so the caller's
		// 401/400 branch does not run.
		if (adapter == null || MyUtils.isEmpty(adapter.getList())) {
			
		} else {
			List<Record> photos = adapter.getList();
			List<Record> saveDatas = new ArrayList<Record>();
			int iLen = photos.size();
			for (int i = 0; i < iLen; i++) {
				Record item = photos.get(i);
				// Only ticked rows are copied. PhotoID fills both PhotoID and ImageID. UrlPhoto
				// fills ImagePath, ImageName and UrlPhoto. PhotoType becomes ImageType. These are
				// the field names PropertyPublishFragment later reads when it builds attachments.
				if (item.isYes("_IsChecked")) {
					Record photo = new Record();
					photo.setField("PhotoID", item.getField("PhotoID"));
					photo.setField("ImageID", item.getField("PhotoID"));
					photo.setField("ImagePath", item.getField("UrlPhoto"));
					photo.setField("PhotoDate", item.getField("PhotoDate"));

					photo.setField("ImageName", item.getField("UrlPhoto"));
					photo.setField("UrlPhoto", item.getField("UrlPhoto"));
					photo.setField("ImageType", item.getField("PhotoType"));
					
					photo.setField("FlagUrl", "1");
					
					saveDatas.add(photo);
				}
			}
			HashMap<String, Object> resultMap = new HashMap<String, Object>();
			// If rows exist but none are ticked, an empty list is still returned with code 400,
			// and the caller ignores it. _ItemData returns the caller's own tag record so it knows
			// which row to append to.
			resultMap.put("_Data", saveDatas);
			resultMap.put("_ItemData", this.tagRecord);
			setResult(400, resultMap);
		}
		back();
	}
	
	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// If the list is still empty once the enter animation finishes, showHeaderView is called.
		if (!hasData()) {
			showHeaderView();
		}
	}
	
	@Override
	protected void setDisplayDesc() {
		// queryTime stays 0 when no response is cached. Both counts passed are the number of
		// loaded items.
		WebResult response = (WebResult) bundle.getResponseData("_response");
		int queryTime = 0;
		if (response != null) {
			queryTime = NumberUtils.parseToInt(response.getPageObject().getField("QueryTime"));
		}
		listView.setDisplayDesc(adapter.getItemCount(), adapter.getItemCount(), queryTime);
	}
	
	/**
	 * Tags itself on both the image and the check box, so the shared listeners can recover the
	 * holder, and its current Record, from the clicked view.
	 */
	private static class MyHolder extends BaseViewHolder{
		private int pos;
		private Record data;
		private TextView desc;
		private ImageView img;
		private ImageView check;
		private ProgressBar progressBar;
		
		public MyHolder(View itemView, View.OnClickListener listener, View.OnLongClickListener longClickListener, int imgHeight) {
			super(itemView);
			desc = (TextView) itemView.findViewById(R.id.inner_desc);
			img = (ImageView) itemView.findViewById(R.id.inner_img);
			progressBar = (ProgressBar) itemView.findViewById(R.id.inner_progress);
			desc.setHint("未分类");
			desc.setHintTextColor(Color.WHITE);
			desc.setBackgroundColor(Colors.bgBlack_3f);
			// The image height is set to the thumbnail width, which makes each cell square.
			img.getLayoutParams().height = imgHeight;
			img.setLayoutParams(img.getLayoutParams());
			check = (ImageView) itemView.findViewById(R.id.inner_check);
			check.setTag(this);
			check.setOnClickListener(listener);
			img.setTag(this);
			img.setOnClickListener(listener);
			img.setOnLongClickListener(longClickListener);
		}
	}
	
	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
		return new MyHolder(inflater.inflate(R.layout.item_customer_look_photo_list2, null), itemClickListener, itemLongClickListener, thumbWidth);
	}
	
	@Override
	public void refreshItemView(BaseViewHolder baseHolder, int position, Record item) {
		final MyHolder holder = (MyHolder) baseHolder;
		// Rebinds the holder to this position's Record on every bind, so a recycled holder's
		// listeners act on the item now shown.
		holder.pos = position;
		holder.data = item;
		
		String photoUrl = item.getField("UrlPhoto");
		String listImageUrl = MyUtils.getThumbUrl(photoUrl, thumbWidth, thumbWidth);
		holder.progressBar.setVisibility(View.VISIBLE);
		// Clears the old bitmap and shows the spinner so a recycled cell never shows the previous
		// photo while loading. Both Picasso callbacks hide the spinner again.
		holder.img.setImageResource(0);
		holder.desc.setText(item.getField("PhotoType"));
		// checkIcons index 0 is the unticked icon and index 1 the ticked icon.
		if (item.isYes("_IsChecked")) {
			holder.check.setImageResource(checkIcons[1]);
		} else {
			holder.check.setImageResource(checkIcons[0]);
		}
		ImageDownLoader.loadImageWithPicasso(holder.img, listImageUrl, 0, 0, thumbWidth, thumbWidth, new Callback() {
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
	
	// 点击图片或勾选框时切换选中状态
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyHolder holder = (MyHolder) v.getTag();
			final Record data = holder.data;
			// The flag is kept in the Record itself, not the view, so it survives rebinding and is
			// what titleRightOnClick reads.
			if (v == holder.img || v == holder.check) {
				if (data.isYes("_IsChecked")) {
					data.setField("_IsChecked", "0");
					holder.check.setImageResource(checkIcons[0]);
				} else {
					data.setField("_IsChecked", "1");
					holder.check.setImageResource(checkIcons[1]);
				}
			}
		}
	};
	
	/**
	 * Builds the menu from the Record and the login record. Report (id 2) appears for photos whose
	 * PhotoSourceFrom is "Property", set-default (id 1) when the login allows it, and delete (id
	 * 3) when RightDelete is yes. With no entries it returns false, leaving the long click
	 * unconsumed.
	 */
	private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			MyHolder holder = (MyHolder) v.getTag();
			final Record data = holder.data;
			List<ActionItem> items = new ArrayList<ActionItem>();
			
			if ("Property".equals(data.getField("PhotoSourceFrom"))) {
				items.add(new ActionItem(2, "举报"));
			}
			if (App.loginRecord.isYes("FlagSetDefaultPhoto")) {
				items.add(new ActionItem(1, "设为默认图片"));
			}
			if (data.isYes("RightDelete")) {
				items.add(new ActionItem(3, "删除"));
			}
			
			if (items.size() > 0) {
				showPullMenuForButton("请选择您要执行的操作", items, new ActionItem.OnActionItemClickListener() {
					@Override
					public void onItemClick(int actionItemID) {
						if (actionItemID == 1) {
							toSetDefault(data);
						} else if (actionItemID == 2) {
							MyStack.MyData myData = PropertyRealLook_ReportApplyFragment.newInstance(getFragment(), "New", data.getField("PhotoID"));
							toFragment(PropertyRealLook_ReportApplyFragment.class, myData);
						} else if (actionItemID == 3) {
							toDeletePhoto(data);
						}
					}
				});
				return true;
			}
			return false;
		}
	};
	
	/**
	 * A single field is shared by the delete task and the set-default task, so starting one
	 * replaces the reference to the other.
	 */
	private MyAsyncTask taskForSetDefault;
	
	private void toDeletePhoto(final Record data) {
		taskForSetDefault = new MyAsyncTask(context) {
			public WebResult doInBackground(Void... params) {
				return App.webClient.PropertyRealLook_PhotoDelete(this, vPropertyID, data.getField("PhotoID"));
			}
			public void onPostExecute(WebResult response) {
				// On success it toasts the response's description text and sets result code 100
				// with an empty map. That code is not 400, so PropertyPublishFragment passes it to
				// its superclass.
				if (response.isSuccess()) {
					DialogUtils.showToast(context, response.getErrorDesc());
					showHeaderView();
					setResult(100, new HashMap<String, Object>());
				} else {
					response.handleException(context);
				}
			}
		};
		taskForSetDefault.setProgressDialog("正在执行中...");
		taskForSetDefault.execute();
	}
	
	private void toSetDefault(final Record data) {
		taskForSetDefault = new MyAsyncTask(context) {
			public WebResult doInBackground(Void... params) {
				return App.webClient.PropertyRealLook_SetDefaultPhoto(this, vPropertyID, data.getField("PhotoID"));
			}
			public void onPostExecute(WebResult response) {
				if (response.isSuccess()) {
					DialogUtils.showToast(context, response.getErrorDesc());
					showHeaderView();
					// This mirrors toDeletePhoto: the same success handling and result code 100,
					// differing only in the web call made.
					setResult(100, new HashMap<String, Object>());
				} else {
					response.handleException(context);
				}
			}
		};
		taskForSetDefault.setProgressDialog("正在执行中...");
		taskForSetDefault.execute();
	}
	
	@Override
	protected WebResult loadData(MyAsyncTask task, int pageSize, boolean pullDown) {
		// Only pageSize is used to build the paging record; pullDown does not change which request
		// is made.
		Record vPageAttribute = WebParams.newVPageAttribute(pageSize);
		if ("ReadPhotoListForPublish".equals(vWebDataType)) {
			return App.webClient.PropertyRealLook_ReadPhotoListForPublish(task, this.vPropertyID, vPageAttribute);
		} else {
			return App.webClient.PropertyRealLook_ReadPhotoList(task, this.vPropertyID, vPageAttribute);
		}
	}
}
