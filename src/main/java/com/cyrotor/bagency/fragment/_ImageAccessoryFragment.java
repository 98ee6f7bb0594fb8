/*
 * Shows a swipeable, non-looping viewer over a list of image Records. Each page carries a category
 * button that opens a server-loaded list, and the title bar offers deletion. newInstance builds
 * the argument map, and addDataRecord can attach an options Record to it. onActivityCreated reads
 * both, picks the start position and sets up an adapter that inflates each page once, loads its
 * ImagePath and shows or hides the button according to the options record's _IsHiddenMark flag.
 * Category picks and deletions set a result code, deletions remove entries from the list it was
 * given, and onPause caches selectPos for when the fragment is rebuilt.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.PullUpMenuForListSearch;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.views.MyImageContainer;
import com.alvafen.views.MyImageView;
import com.squareup.picasso.Callback;

import java.util.HashMap;
import java.util.List;

public class _ImageAccessoryFragment extends MainFragment {

	/**
	 * Reference-list names of the kind passed as vParamName; onClick sends vParamName to
	 * SystemReference_GetParamList to load the category choices.
	 */
	public static final String paramName_PhotoTypeEstate = "PhotoTypeEstate";
	public static final String paramName_PhotoTypeProperty = "PhotoTypeProperty";
	public static final String paramName_PhotoTypeAD = "PhotoTypeAD";
	public static final String paramName_PhotoTypePropertyKnown = "PhotoTypePropertyKnown";
	public static final String paramName_PhotoTypePropertyTrust = "PhotoTypePropertyTrust";

	public static final String paramName_CustLookPhotoType = "CustLookPhotoType";

	public static final String paramName_ALAssetPropertyType = "ALAssetPropertyType";

	/**
	 * Stores the arguments under the keys onActivityCreated reads; fromType is left unset here.
	 */
	public static MyStack.MyData newInstance(MainFragment fg, List<Record> data,
			Record selectRecord, String vParamName) {

		HashMap<String, Object> hs = new HashMap<String, Object>();
		hs.put("_Data", data);
		hs.put("_Data_2", selectRecord);
		hs.put("vParamName", vParamName);

		return newInstanceData(fg, 1002, hs);
	}

	/**
	 * Also passes fromType as a string; onActivityCreated parses it, and a value of 1 stops taps
	 * from opening the category menu.
	 */
	public static MyStack.MyData newInstance(MainFragment fg, List<Record> data,
			Record selectRecord, String vParamName, String fromType) {

		HashMap<String, Object> hs = new HashMap<String, Object>();
		hs.put("_Data", data);
		hs.put("_Data_2", selectRecord);
		hs.put("vParamName", vParamName);
		hs.put("fromType", fromType);

		return newInstanceData(fg, 1002, hs);
	}

	/**
	 * Must be applied to the MyData before the fragment is created, since onActivityCreated reads
	 * _dataObject from the request data.
	 */
	public static void addDataRecord(MyStack.MyData data, Record d) {
		data.setRequestData("_dataObject", d);
	}

	private String vParamName;
	private int fromType;

	/**
	 * Options record from addDataRecord; refreshImageView reads its _IsHiddenMark flag.
	 */
	private Record mDataRecord;

	private List<Record> dataList;
	/**
	 * Index into dataList of the image on screen; used by the title and toDel and cached in
	 * onPause.
	 */
	private int selectPos;
	private Record selectRecord;

	// ---------------------------------------------------------------------------

	private MyImageContainer mImageContainer;
	private MyImageContainer.ImageAdapter<Record> mImageAdapter;

	// ---------------------------------------------------------------------------

	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> _data) {
		super.onActivityCreated(requestCode, _data);

		mDataRecord = (Record) bundle.getRequestData("_dataObject");

		// Falls back to an empty Record when none was attached, so the isYes check in
		// refreshImageView has an object to query.
		if (mDataRecord == null) {
			mDataRecord = new Record();
		}

		// 获取数据
		dataList = (List<Record>) _data.get("_Data");
		selectRecord = (Record) _data.get("_Data_2");
		vParamName = (String) _data.get("vParamName");
		fromType = NumberUtils.parseToInt((String) _data.get("fromType"));

		// 获取记忆的位置
		Object obj = bundle.getCacheData("_SelectPosition");
		// A cached position from onPause takes priority. Otherwise the selected record is located
		// by reference (==), and selectPos stays 0 when nothing matches. Example: picking the
		// third of four records yields selectPos 2 and the title 3/4.
		if (obj == null) {
			int newSize = dataList.size();
			for (int i = 0; i < newSize; i++) {
				Record hm = dataList.get(i);
				if (hm == selectRecord) {
					selectPos = i;
					break;
				}
			}
		} else {
			selectPos = (Integer) obj;
		}
		// 判断是否需要创建
		if (ifCreateView()) {
			// 标题
			setTitle((selectPos + 1) + "/" + dataList.size());
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn(R.drawable.btn_remove, null);
			mImageContainer = new MyImageContainer(context);
			// No looping: swiping stops at both ends.
			mImageContainer.setLoop(false);
			mImageContainer.setImageAdapter(mImageAdapter = new MyImageContainer.ImageAdapter<Record>(
					mImageContainer, dataList) {
				@Override
				public MyImageView newImageView(Context context) {
					return new MyImageView(context) {
						@Override
						public View getContentView() {
							// Inflates the layout only on the first call for this holder and
							// attaches its inner ImageView, so repeated calls return the same
							// view.
							if (contentView == null) {
								contentView = _ImageAccessoryFragment.this.getLayoutInflater().inflate(
										R.layout.item_image_accessory, null);
								setImageView((ImageView) contentView
										.findViewById(R.id.inner_img));
							}
							return contentView;
						}
					};
				}

				@Override
				public void refreshImageView(final MyImageView holder,
						int position) {
					final Record dataRecord = getData(position);
					final ProgressBar progressBar = (ProgressBar) holder
							.getContentView().findViewById(R.id.inner_progress);
					final TextView btnView = (TextView) holder
							.getContentView().findViewById(R.id.inner_btn);
					// When the flag is set the category button is hidden, and onClick then returns
					// before opening the menu. Otherwise it shows the record's ImageType, with a
					// hint when that is empty.
					if (mDataRecord.isYes("_IsHiddenMark")) {
						// 如果是必须隐藏标记
						btnView.setVisibility(View.GONE);
					} else {
						btnView.setText(dataRecord.getField("ImageType"));
						btnView.setHint("未分类");
						btnView.setVisibility(View.VISIBLE);
					}
					// --------------------------------------------------------------------------

					progressBar.setVisibility(View.VISIBLE);

					// --------------------------------------------------------------------------

					String url = dataRecord.getField("ImagePath");
					// Dragging is disabled until loading finishes; onSuccess re-enables it,
					// onError keeps it disabled, and both hide the progress bar.
					holder.setCanDragView(false);

					// --------------------------------------------------------------------------

					ImageDownLoader.loadImageWithMyImageItem(
							holder.getImageView(), url, 0, 0, new Callback() {
								@Override
								public void onSuccess() {
									progressBar.setVisibility(View.GONE);
									holder.setCanDragView(true);
								}

								@Override
								public void onError() {
									progressBar.setVisibility(View.GONE);
									holder.setCanDragView(false);
								}
							});
					// --------------------------------------------------------------------------
				}

				@Override
				public void toSelected(int position) {
					// Translates the container position to a data index before updating selectPos
					// and the title.
					selectPos = mImageAdapter.getCurDataPos(position);
					setTitle((selectPos + 1) + "/" + mImageAdapter.getCount());
				}

				@Override
				public void onClick(MotionEvent evt, final MyImageView holder,
						int index) {
					// Three gates follow: fromType 1, a hidden button, or a touch outside the
					// button each end the tap without opening the menu.
					if (fromType == 1) {
						return;
					}
					final TextView btnView = (TextView) holder.getContentView()
							.findViewById(R.id.inner_btn);
					if (btnView.getVisibility() != View.VISIBLE) {
						return;
					}
					if (!isTouchInView(btnView, evt)) {
						return;
					}
					final Record dataRecord = getData(index);
					showPullMenuForListSearch(new PullUpMenuForListSearch.MyAdapter() {
						@Override
						public WebResult doInBackground(MyAsyncTask task,
								String search) {
							// Fetches the options for vParamName using the menu's search text.
							return App.webClient.SystemReference_GetParamList(
									task, vParamName, "", search, "");
						}

						@SuppressWarnings("unchecked")
						@Override
						public List<Record> onPostExecute(Context context,
								WebResult result) {
							// A null result or any failure while reading the list returns null.
							try {
								return result.getContentList();
							} catch (Exception e) {
								return null;
							}
						}

						@Override
						public boolean compare(Record oldRecord,
								Record newRecord) {
							// Matches when the option's ImageType equals the record's Name; a null
							// option never matches.
							if (newRecord == null) {
								return false;
							} else {
								return newRecord.getFieldNotEmpty("ImageType")
										.equals(oldRecord.getField("Name"));
							}
						}

						@Override
						public void success(int index, Record r) {
							// Shows the chosen Name on the button and writes it into ImageType and
							// MediaLabelName, with the option's Code in MediaLabelID, then flags a
							// result for the caller.
							btnView.setText(r.getField("Name"));
							dataRecord.setField("ImageType", r.getField("Name"));

							dataRecord.setField("MediaLabelID",
									r.getField("Code"));
							dataRecord.setField("MediaLabelName",
									r.getField("Name"));

							setResultOK();
						}

						@Override
						public void clearData() {
						}

						@Override
						public String getTitleStr() {
							return "请选择照片的类别";
						}

						@Override
						public boolean showSearchBar() {
							return false;
						}
					});
				}
			});
			// Positions the container on selectPos before it is added to the root layout.
			mImageContainer.setSelectPos(selectPos);
			addViewToRoot(mImageContainer, ResourceUtils.LayoutParams
					.newLinearLayout_MM());
		}
	}

	@Override
	protected void titleRightOnClick() {
		// toDel is invoked only through the dialog listener after the user responds to the
		// confirmation.
		DialogUtils.showDialog(context, "确认要删除吗？",
				new com.alvafen.utils.DialogUtils.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toDel();
					}
				}, null);
	}

	private void toDel() {
		// Flagged before branching so both the last-item path and the normal path report the
		// deletion.
		setResultOK();
		// Removing the sole remaining image clears the list and leaves the screen.
		if (mImageAdapter.getCount() == 1) {
			dataList.clear();
			back();
			return;
		}
		dataList.remove(dataList.get(selectPos));
		// Moving back one keeps the index valid. At 0 it stays put and the next image takes slot
		// 0. Example: four images with selectPos 3 gives selectPos 2 after deletion.
		if (selectPos > 0)
			selectPos--;
		mImageContainer.to(selectPos);
		setTitle((selectPos + 1) + "/" + mImageAdapter.getCount());
	}

	@Override
	public void back() {
		super.back();
	}

	private void setResultOK() {
		setResult(400, null);
	}

	@Override
	public void onPause() {
		// Stored before pausing so a rebuilt fragment restores this position instead of searching
		// for selectRecord again.
		bundle.setCacheData("_SelectPosition", selectPos);
		super.onPause();
	}
}
