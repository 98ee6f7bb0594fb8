/*
 * Lays out the record's photo list as a grid of square tiles, cols per row, followed by an add
 * tile unless the record's "_StatusBrowse" flag is set. The photos live in the record under
 * "List". initViews and refrreshPhotoList size the tiles and call refreshPhotos, which rebuilds
 * every row from scratch; addPhoto appends and then rebuilds. Each tile carries its photo Record
 * as its tag, so one click listener and one long-click listener serve all tiles.
 */
package com.cyrotor.bagency.rows.copy;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class RowPhotoView extends RowView {

	public static final int defaultCols = 4;
	/**
	 * These three params are static, so every instance shares them: the image fills its tile, and
	 * itemDescLayoutParams pins createItem's caption to the bottom.
	 */
	public static RelativeLayout.LayoutParams itemImageLayoutParams;
	public static RelativeLayout.LayoutParams itemDescLayoutParams;
	public static RelativeLayout.LayoutParams itemTopLayoutParams;
	static {
		itemImageLayoutParams = ResourceUtils.LayoutParams.newRelativeLayout_MM();
		itemTopLayoutParams = ResourceUtils.LayoutParams.newRelativeLayout_MW();
		itemTopLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		itemDescLayoutParams = ResourceUtils.LayoutParams.newRelativeLayout_MW();
		itemDescLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	}

	private int cols = defaultCols;

	private List<Record> list;
	public LinearLayout.LayoutParams itemLayoutParams;
	public int imageWidth;
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			// Only the add tile is left untagged, so a null tag means it was clicked. Menu
			// position 200 leads to importingPhoto and 201 to takePhotos, and both cast context to
			// Activity.
			Record tag = (Record) v.getTag();
			if (null == tag) {
				List<ActionItem> list = new ArrayList<ActionItem>();
				list.add(ActionItem.Item_ImportPhoto);
				list.add(ActionItem.Item_TakePhoto);
				baseAdapter.showQuickActionForButton(v, list, new ActionItem.OnActionItemClickListener() {

					@Override
					public void onItemClick(int position) {
						if (position == 200) {
							baseAdapter.importingPhoto((Activity) context);
						} else if (position == 201) {
							baseAdapter.takePhotos((Activity) context);
						}
					}
				});
			} else {
				baseAdapter.photoToClick(list, tag);
			}
		}
	};
	
	private OnLongClickListener longClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// A long click on the add tile reaches photoToLongClick with a null tag.
			Record tag = (Record) v.getTag();
			return baseAdapter.photoToLongClick(v, list, tag);
		}
	};
	private boolean isBrowse;

	public RowPhotoView(RowBaseAdapter parent, Record record) {
		super(parent, record, false);
		isBrowse = dataRecord.isYes("_StatusBrowse");
		initViews();
	}

	private void initViews() {
		// Tiles share the width left after cols+1 paddings. For a 1080-pixel window, padding 20
		// and 4 columns this is (1080 - 5*20)/4 = 245 pixels, and integer division drops any
		// remainder. cols must not be zero.
		imageWidth = (ResourceUtils.getWindowWidth() - (cols + 1) * default_padding) / cols;
		itemLayoutParams = ResourceUtils.LayoutParams.newLinearLayout(imageWidth, imageWidth);
		itemLayoutParams.leftMargin = default_padding;
		itemLayoutParams.topMargin = default_padding;
		contentLayout.setPadding(0, 0, default_padding, default_padding);
		list = dataRecord.getRecords("List");
		// A new list is stored back into the record, so the list that addPhoto grows is the one
		// the record holds.
		if (MyUtils.isEmpty(list)) {
			list = new ArrayList<Record>();
			dataRecord.setRecords("List", list);
		}
		refreshPhotos();
	}
	
	/**
	 * 刷新当前的必须先设置
	 */
	public void refrreshPhotoList(int cols,List<Record> list)
	{
		// A non-empty list passed in is used as is and not written into the record; an empty one
		// is replaced by a new list stored under "List".
		this.cols = cols;
		this.imageWidth = (ResourceUtils.getWindowWidth() - (this.cols + 1) * default_padding) / this.cols;
		itemLayoutParams = ResourceUtils.LayoutParams.newLinearLayout(imageWidth, imageWidth);
		itemLayoutParams.leftMargin = default_padding;
		itemLayoutParams.topMargin = default_padding;
		this.list = list;
		if (MyUtils.isEmpty(this.list)) {
			this.list = new ArrayList<Record>();
			dataRecord.setRecords("List", this.list);
		}
		refreshPhotos();
	}
	
	public void addPhoto(Record value){
		list.add(value);
		refreshPhotos();
	}
	
	public void addPhoto(List<Record> values){
		list.addAll(values);
		refreshPhotos();
	}

	@Override
	public void refreshMyself() {
		// do nothing
	}

	@Override
	public boolean focusMyself() {
		// do nothing
		return false;
	}

	@Override
	public boolean checkValue() {
		// do nothing
		return true;
	}
	
	
	/**
	 * A new row opens whenever itemsInRow is back at zero. With 4 columns and 5 photos the rows
	 * hold 4 and 1, and itemsInRow ends at 1, so the add tile joins the second row. With exactly 4
	 * photos it ends at 0 and the add tile opens a new row; with no photos it opens the first row.
	 */
	public void refreshPhotos(){
		contentLayout.removeAllViews();
		LinearLayout rowLayout = null;
		int itemsInRow = 0;
		if (!MyUtils.isEmpty(list)) {
			int length = list.size();
			for (int i = 0; i < length; i++) {
				Record item = list.get(i);
				if (itemsInRow == 0) {
					rowLayout = new LinearLayout(context);
					contentLayout.addView(rowLayout);
				}
				// photoToCreateView may supply a custom tile; when it returns null, createItem
				// builds the default one.
				View itemView = baseAdapter.photoToCreateView(item);
				if (null == itemView) {
					itemView = createItem(item);
				}
				itemView.setOnClickListener(clickListener);
				itemView.setOnLongClickListener(longClickListener);
				itemView.setTag(item);
				
				rowLayout.addView(itemView, itemLayoutParams);
				// loadImage is handed the tile's inner_img view, so a custom tile needs a view
				// with that id to receive its image.
				baseAdapter.loadImage((ImageView)itemView.findViewById(R.id.inner_img), item, imageWidth, imageWidth);
				itemsInRow ++;
				if (itemsInRow == cols) {
					itemsInRow = 0;
				}
			}
		}
		

		// 增加一个放图片的
		if(!isBrowse){
			if (itemsInRow == 0) {
				rowLayout = new LinearLayout(context);
				contentLayout.addView(rowLayout);
			}

			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.btn_photo_add);
			imageView.setOnClickListener(clickListener);
			imageView.setOnLongClickListener(longClickListener);
			rowLayout.addView(imageView, itemLayoutParams);
		
		}
	}
	
	/**
	 * The default tile is a center-cropped image under inner_img, with a one-line white caption
	 * from the item's "ImageType" field on a dark strip. The caption shows its hint when that
	 * field is empty.
	 */
	private View createItem(Record item)
	{
		RelativeLayout layout = new RelativeLayout(context);
		
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setId(R.id.inner_img);
		
		layout.addView(imageView,itemImageLayoutParams);
		
		TextView desc = new TextView(context);
		desc.setId(R.id.inner_text);
		desc.setText(item.getField("ImageType"));
		desc.setTextColor(Color.WHITE);
		desc.setHint("未分类");
		desc.setHintTextColor(Color.WHITE);
		desc.setTextSize(defaultTextSize_12);
		desc.setBackgroundColor(Colors.bgBlack_3f);
		desc.setSingleLine(true);
		desc.setEllipsize(TextUtils.TruncateAt.END);
		desc.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(desc, itemDescLayoutParams);
		
		return layout;
	}
	

}
