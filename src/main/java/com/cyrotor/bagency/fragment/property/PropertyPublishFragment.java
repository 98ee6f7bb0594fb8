/*
 * A property-advert edit form built on CommonEditFragment that adds photo handling and a publish
 * flag. Its adapter draws the row whose fd1 is "photo" as a photo row. Adding photos opens
 * PropertyPhotoSelectFragment, and the result is appended to that row's "List" in
 * onActivityResult. A long press marks exactly one photo as default. Each button sets
 * FlagPublishStr and then calls save, where checkDatas enforces the photo count and a default
 * photo, getVFiles turns the photo list into attachments, and addToJsonRecord writes FlagPublish.
 */
package com.cyrotor.bagency.fragment.property;

import android.view.View;
import android.widget.ImageView;

import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebClient;
import com.cyrotor.bagency.fragment._ImageAccessoryFragment;
import com.cyrotor.bagency.fragment.model.CommonEditFragment;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowPhotoView;
import com.cyrotor.bagency.rows.RowView;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropertyPublishFragment extends CommonEditFragment {
	private static final String _photoID = "photo";
	/**
	 * "0" for the draft button, "1" for publish, and "" for plain save. It is null before any
	 * button is pressed; in both the empty and null cases FlagPublish is not written.
	 */
	private String FlagPublishStr;
	
	@Override
	protected RowBaseAdapter getRowBaseAdapter(CommonEditFragment fragment,List<Record> list, List<Record> ifVisibleFields) {
		return new MyBaseAdapterForMe(this, list, ifVisibleFields);
	}
	
	public static class MyBaseAdapterForMe extends RowBaseAdapter{
		private PropertyPublishFragment fragment;
		public MyBaseAdapterForMe(PropertyPublishFragment fragment, List<Record> list, List<Record> vControlParam) {
			super(fragment, list, vControlParam);
			this.fragment = fragment;
		}
		
		@Override
		public void loadImage(ImageView imageView, Record it, int width, int height) {
			// Photos returned by the selector already carry ImagePath; others may have only
			// ImageName, which is copied into the record itself as a fallback.
			if (it.isEmpty("ImagePath")) {
				it.setField("ImagePath", it.getField("ImageName"));
			}
			String listImageUrl = MyUtils.getThumbUrl(it.getField("ImagePath"), width, height);
			ImageDownLoader.loadImageWithPicasso(imageView, listImageUrl, 0, 0, width, height, null);
		}
		
		@Override
		public boolean photoToAdd(Record item) {
			// The photo row's Record is passed as tagRecord and returns as _ItemData, which tells
			// onActivityResult which list to append to.
			MyStack.MyData myData = PropertyPhotoSelectFragment.newInstance(fragment, getDataValueByFieldName("PropertyID", "v1"), item, "ReadPhotoListForPublish");
			fragment.toFragment(PropertyPhotoSelectFragment.class, myData);
			return true;
		}
		
		@Override
		public void photoToClick(final List<Record> list, Record item) {
			if (fragment instanceof MainFragment) {
				MyStack.MyData myData = _ImageAccessoryFragment.newInstance(fragment, list, item, photoToLongClick_vParamName(), "1");
				fragment.toFragment(_ImageAccessoryFragment.class, myData);
			}
		}
		
		@Override
		public boolean photoToLongClick(View v, final List<Record> list, final Record item) {
			List<ActionItem> items = new ArrayList<ActionItem>();
			items.add(new ActionItem(1, "设置为默认图片"));
			
			ActionItem.OnActionItemClickListener onItemClickListener = new ActionItem.OnActionItemClickListener() {
				@Override
				public void onItemClick(int actionItemID) {
					if (actionItemID == 1) {
						// Matching is by reference, so only the pressed Record gets "1" and every
						// other photo gets "0". The flags are on the Records before the row
						// refresh, so checkDatas and getVFiles see them even if the refresh
						// throws.
						int iLen = list.size();
						for (int i = 0; i < iLen; i++) {
							if (list.get(i) == item) {
								item.setField("FlagDefault", "1");
							} else {
								list.get(i).setField("FlagDefault", "0");
							}
						}
						try {
							Record record = (Record) getTag();
							RowPhotoView rowPhotoView = (RowPhotoView) getRowViewInViewMap(record);
							rowPhotoView.refreshPhotos();
						} catch (Exception e) {
							
						}
					}
				}
			};
			
			fragment.showPullMenuForButton("请选择您要的操作", items, onItemClickListener);
			return true;
		}
		
		@Override
		public RowView getRowView(int position) {
			Record data = list.get(position);
			String fd1 = data.getField("fd1");
			if (_photoID.equals(fd1)) {
				// Marks the photo row's Record with _CanCheck set to "1" before building its
				// RowPhotoView.
				data.setField("_CanCheck", "1");
				return new RowPhotoView(this, data);
			}
			return super.getRowView(position);
			
		}
		
		@Override
		public void btnClick(String btnName, Record item) {
			if ("btnPublishToDraft".equals(btnName)) {
				fragment.FlagPublishStr = "0";
				fragment.save();
			} else if ("btnPublish".equals(btnName)) {
			    fragment.FlagPublishStr = "1";
			    fragment.save();
			} else if ("btnSave".equals(btnName)) {
				fragment.FlagPublishStr = "";
				fragment.save();
			}
		}
	}
	
	@Override
	protected void addToJsonRecord(Record outRecord) {
		// With the plain save button, or before any button, FlagPublish is left out of the output
		// record.
		if (!MyUtils.isEmpty(FlagPublishStr)) {
			outRecord.setField("FlagPublish", FlagPublishStr);
		}
		super.addToJsonRecord(outRecord);
	}
	
	@Override
	protected List<Record> getVFiles() {
		// Returns null rather than an empty list when the photo row or its list is missing or
		// empty.
		Record vfiles = baseAdapter.getDataRecordByFieldName(_photoID);
		List<Record> vfileList = null;
		if (vfiles != null) {
			vfileList = vfiles.getRecords("List");
		}
		if (MyUtils.isEmpty(vfileList)) {
			return null;
		}
		List<Record> saveDatas = new ArrayList<Record>();
		int iLen = vfileList.size();
		for (int i = 0; i < iLen; i++) {
			Record item = vfileList.get(i);
			// FlagDefault comes from the long-press menu; the other fields were filled by the
			// selector's field mapping.
			Record photo = WebClient.
					toAddAttachment(item.getField("ImageName"), item.getField("ImageID"), 
									item.getField("ImageType"), item.getField("PhotoDate"), item.getField("FlagDefault"));
			saveDatas.add(photo);
		}
		return saveDatas;
	}
	
	@Override
	protected boolean checkDatas() {
		if (this.baseAdapter == null) {
			return false;
		}
		if (this.baseAdapter.checkDatas()) {
			Record vfiles = this.baseAdapter.getDataRecordByFieldName(_photoID);
			List<Record> vfileList = null;
			if (vfiles != null) {
				vfileList = vfiles.getRecords("List");
			}
			// A limit of 0 or less disables its check. For example, with PhotoCountMin 3 and two
			// photos, 2 < 3 shows the warning and the save stops.
			int photoCount = vfileList == null ? 0 : vfileList.size();
			int photoCountMin = NumberUtils.parseToInt(this.baseAdapter.getDataValueByFieldName("PhotoCountMin", "v1"));
			if (photoCountMin > 0) {
				if (photoCount < photoCountMin) {
					this.baseAdapter.warn(vfiles, "房源广告发布至少需要上传 "+photoCountMin+" 张图片！", -1);
					return false;
				}
			}
			int photoCountMax = NumberUtils.parseToInt(this.baseAdapter.getDataValueByFieldName("PhotoCountMax", "v1"));
			if (photoCountMax > 0) {
				if (photoCount > photoCountMax) {
					this.baseAdapter.warn(vfiles, "房源广告发布最多只能上传 "+photoCountMax+" 张图片！", -1);
					return false;
				}
			}
			
			boolean hasDefault = false;
			// A default photo is required only when at least one photo exists; zero photos passes
			// this check.
			if (photoCount > 0) {
				int iLen = vfileList.size();
				for (int i = 0; i < iLen; i++) {
					Record item = vfileList.get(i);
					if (item.isYes("FlagDefault")) {
						hasDefault = true;
						break;
					}
				}
				if (!hasDefault) {
					this.baseAdapter.warn(vfiles, "您必须设置默认图片，长按图片进行设置！", -1);
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, HashMap<String, Object> resultValues) {
		// Handles only the selector's 401/400 pair; every other code, including 100 from delete or
		// set-default, goes to the superclass. The new photos are appended to the returned row's
		// List, and then that row's view is refreshed if the adapter and view are found.
		if (reqCode == 401 && resultCode == 400) {
			List<Record> saveDatas = (List<Record>) resultValues.get("_Data");
			if (!MyUtils.isEmpty(saveDatas)) {
				Record vfiles = (Record) resultValues.get("_ItemData");
				if (vfiles != null) {
					vfiles.getRecords("List").addAll(saveDatas);
				}
				if (getMyTag() instanceof RowBaseAdapter) {
					RowBaseAdapter baseAdapter = (RowBaseAdapter) getMyTag();
					RowPhotoView rowPhotoView = (RowPhotoView) baseAdapter.getRowViewInViewMap(vfiles);
					if (rowPhotoView != null) {
						rowPhotoView.refreshPhotos();
					}
				}
			}
		} else {
			super.onActivityResult(reqCode, resultCode, resultValues);
		}
	}
	
}
