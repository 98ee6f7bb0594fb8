/*
 * Shows a grid of photos for one property trust, fetched page by page: when PhotoType equals
 * "SignBack" the signed-back agreement photos are loaded, and any other type loads the trust
 * photos. A thumbnail width is computed once on activity creation from the window width and column
 * count. Each holder uses it as its image height, and it is also the size requested in thumbnail
 * URLs, so the cells come out square. Each cell shows its progress bar until Picasso reports
 * success or error. Tapping an image builds a photo record for every loaded item and opens
 * PhotoShowFragment at the tapped position.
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

/**  
 * @Title: PropertyTrustPhotoListFragment.java
 * @Package com.cyrotor.bagency.fragment
 * @Description: 房源委托照片列表  
 */
public class PropertyTrustPhotoListFragment extends MainGridListFragment {
	/**PhotoType:SignBack:反签协议照片*/
	public static final String PhotoType_SignBack="SignBack";
	/**
	 * Stores no PhotoType, so it stays null and the trust photo list and title are used.
	 */
	public static MyStack.MyData newInstance(MainFragment parentFragment,String vTrustID) {
		HashMap<String, Object> hashMap=new HashMap<>();
		hashMap.put("vTrustID", vTrustID);
		return newInstanceData(parentFragment, 0, hashMap);
	}
	public static MyStack.MyData newInstance(MainFragment parentFragment,String PhotoType,String vTrustID) {
		HashMap<String, Object> hashMap=new HashMap<>();
		hashMap.put("vTrustID", vTrustID);
		hashMap.put("PhotoType", PhotoType);
		return newInstanceData(parentFragment, 0, hashMap);
	}
	private String vTrustID,PhotoType;
	@Override
	public void onActivityCreated(int times,HashMap<String, Object> intentData) {
		super.onActivityCreated(times,intentData);
		PhotoType=(String)intentData.get("PhotoType");
		vTrustID=(String)intentData.get("vTrustID");
		defaultPadding=ResourceUtils.Dimen.defaultPadding;
		// Subtracts one padding per column and divides the rest evenly; for example, a 1080 px
		// window with 3 columns and 10 px padding gives (1080-30)/3 = 350 px, and integer division
		// drops any remainder.
		thumbWidth=(ResourceUtils.getWindowWidth()-getCol()*defaultPadding)/getCol();
		if(!ifCreateView())return;
		if(PhotoType_SignBack.equals(PhotoType)){
			setTitle("反签协议照片");
		}else{
			setTitle("委托照片");
		}
		setTitleLeftBtn(R.drawable.btn_back);
	}
	@Override
	public void addListView() {
		super.addListView();
	}
	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// Runs only when nothing is loaded yet; returning to a fragment that already holds data
		// leaves the list as it is.
		if(!hasData()){
			showHeaderView();
		}
	}
	@Override
	protected void setDisplayDesc() {
		WebResult webResult=(WebResult) bundle.getResponseData("_response");
		// The query time comes from the cached "_response" page object and is 0 when no response
		// is cached; the loaded item count is passed for both counts.
		int time=webResult!=null?NumberUtils.parseToInt(webResult.getPageObject().getField("QueryTime")):0;
		listView.setDisplayDesc(adapter.getItemCount(), adapter.getItemCount(), time);
		
	}
	private int defaultPadding,thumbWidth;
	@Override
	public BaseViewHolder getItemView(Context context,LayoutInflater LayoutInflater, int position) {
		// Each cell inflates the same layout, and thumbWidth is handed to the holder so it can fix
		// the image height.
		return new MyHolder(LayoutInflater.inflate(R.layout.item_customer_look_photo_list, null),itemClickListener,thumbWidth);
	}
	@Override
	public void refreshItemView(BaseViewHolder item, int position, final Record record) {
		final MyHolder holder=(MyHolder)item;
		holder.pos = position;
		holder.data=record;
		// Holders are reused, so the old image is cleared and the progress bar shown again before
		// the new thumbnail loads.
		final String url=record.getField("UrlPhoto");
		final String thumbUrl=MyUtils.getThumbUrl(url, thumbWidth, thumbWidth);
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.img.setImageResource(0);
		holder.desc.setText(record.getField("PhotoType"));
		ImageDownLoader.loadImageWithPicasso(holder.img, thumbUrl, 0, 0, thumbWidth, thumbWidth,new Callback() {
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
	protected WebResult loadData(MyAsyncTask task,int page,boolean hasPage) {
		Record ParamPageAttribute=WebParams.newVPageAttribute(page);
		List<Record> vSearchField=getVSearchField();
		// Only the exact "SignBack" type selects the sign-back web call; null or any other value
		// falls through to the trust call.
		if(PhotoType_SignBack.equals(PhotoType)){
			return App.webClient.PropertySignBack_ReadPhotoList(task, vTrustID, ParamPageAttribute, WebParams.newVSearchFields(vSearchField));
		}
		return App.webClient.PropertyTrust_ReadPhotoList(task, vTrustID, ParamPageAttribute, WebParams.newVSearchFields(vSearchField));
	}
	
	private View.OnClickListener itemClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The holder comes from the tag set in its constructor, and only the image view
			// carries this listener.
			MyHolder holder=(MyHolder)v.getTag();
			if(v==holder.img){
				List<Record> records=adapter.getList();
				// The viewer list is built from every loaded record in adapter order, so the
				// holder's pos indexes the same photo in it.
				List<Record> recordPhotos=new ArrayList<Record>();
				int size=records.size();
				for (int i = 0; i < size; i++) {
					recordPhotos.add(PhotoShowFragment.newPhotoRecord(records.get(i).getField("UrlPhoto"),records.get(i).getField("PhotoType"),records.get(i).getField("EmpName")));
				}
				MyStack.MyData data = PhotoShowFragment.newInstance(getFragment(),recordPhotos, holder.pos);
				toFragment(PhotoShowFragment.class, data);
			}
		}
	};
	private static class MyHolder extends BaseViewHolder{
		public MyHolder(View itemView, View.OnClickListener itemClickListener,int thumbWidth) {
			super(itemView);
			this.desc=(TextView)itemView.findViewById(R.id.inner_desc);
			this.img=(ImageView)itemView.findViewById(R.id.inner_img);
			this.progressBar=(ProgressBar) itemView.findViewById(R.id.inner_progress);
			this.desc.setBackgroundColor(Colors.bgBlack_3f);
			// Only the height is set, to thumbWidth; the width is left to the layout.
			this.img.getLayoutParams().height=thumbWidth;
			this.img.setLayoutParams(this.img.getLayoutParams());
			this.img.setTag(this);
			this.img.setOnClickListener(itemClickListener);
		}
		private TextView desc;
		private ImageView img;
		private ProgressBar progressBar;
		private int pos;
		private Record data;
	}
	
}
