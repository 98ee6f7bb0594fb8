/*
 * Standard list row showing, left to right, an icon, a title, a red dot that is hidden by default,
 * right-aligned detail text and an arrow. The icon comes from the adapter's getImageResourse, and
 * the title and detail come from the record's "Title" and "Detail" fields. Layout params and
 * styling are static and shared by all rows; refreshMyself re-reads only the detail text, setIsNew
 * toggles the dot, and clicks on the whole row go to the adapter.
 */
package com.cyrotor.bagency.items;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.alvafen.buildin.Record;
import com.alvafen.utils.BitmapUtils;
import com.alvafen.utils.ResourceUtils;

public class ItemNormal extends ItemView {

	/**
	 * Public statics read in the constructor, so changing them affects only rows created
	 * afterwards.
	 */
	public static int fontSize;
	public static int fontColor;
	public static int fontColorForDetail;

	private static LinearLayout.LayoutParams layoutParamsForIcon;
	private static LinearLayout.LayoutParams layoutParamsForNew;
	private static LinearLayout.LayoutParams layoutParamsForTitle;
	private static LinearLayout.LayoutParams layoutParamsForDetail;

	public static int defaultPadding;

	/**
	 * Pixel sizes worked out once, when the class loads.
	 */
	public static int padding5 = ResourceUtils.dpToPixel(5);
	public static int padding12 = ResourceUtils.dpToPixel(12);
	public static int padding10 = ResourceUtils.dpToPixel(10);

	static {
		// The icon cell is a square of minHeight; the padding12 inset set in the constructor
		// shrinks the image inside it.
		layoutParamsForIcon = ResourceUtils.LayoutParams.newLinearLayout(minHeight, minHeight);

		layoutParamsForNew = ResourceUtils.LayoutParams.newLinearLayout(padding10, padding10);

		layoutParamsForTitle = ResourceUtils.LayoutParams.newLinearLayout(LinearLayout.LayoutParams.WRAP_CONTENT, minHeight);

		layoutParamsForDetail = ResourceUtils.LayoutParams.newLinearLayout(LinearLayout.LayoutParams.WRAP_CONTENT, minHeight, 1);

		defaultPadding = ResourceUtils.Dimen.defaultPadding;
		fontSize = 14;
		fontColor = Colors._737277;
		fontColorForDetail = Colors.bgTitle;

		// Margins are set on the shared params objects, so every row gets the same gap before the
		// dot and before the detail text.
		layoutParamsForDetail.leftMargin = defaultPadding;

		layoutParamsForNew.leftMargin = defaultPadding;
	}

	private ImageView iconView;
	private TextView titleView;
	private ImageView isNewView;
	private TextView detailView;
	private ImageView arrowView;

	public ItemNormal(ItemBaseAdapter adapter, Record dataRecord) {
		super(adapter, dataRecord);

		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(defaultPadding, 0, defaultPadding, 0);
		// icon
		iconView = new ImageView(context);
		iconView.setPadding(padding12, padding12, padding12, padding12);
		iconView.setImageResource(baseAdapter.getImageResourse(dataRecord));
		addView(iconView, layoutParamsForIcon);

		// title
		titleView = new TextView(context);
		titleView.setText(dataRecord.getField("Title"));
		titleView.setTextSize(fontSize);
		titleView.setTextColor(fontColor);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		addView(titleView, layoutParamsForTitle);

		// isNew
		isNewView = new ImageView(context);
		isNewView.setImageDrawable(BitmapUtils.getDrawable(Color.RED, padding5, 0, 0));
		addView(isNewView, layoutParamsForNew);
		// Starts GONE so it takes no space until setIsNew(true).
		isNewView.setVisibility(View.GONE);

		// detail
		detailView = new TextView(context);
		detailView.setText(dataRecord.getField("Detail"));
		detailView.setTextSize(fontSize);
		detailView.setTextColor(fontColorForDetail);
		detailView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		addView(detailView, layoutParamsForDetail);

		// arrow
		arrowView = new ImageView(context);
		arrowView.setImageResource(R.drawable.arrow_to);
		arrowView.setPadding(defaultPadding, 0, defaultPadding, 0);
		// The arrow is added with default layout params.
		addView(arrowView);

		setOnClick(this);
	}
	
	public void setIsNew(boolean isNew) {
		if (isNew) {
			isNewView.setVisibility(View.VISIBLE);
		} else {
			isNewView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void refreshMyself() {
		detailView.setText(dataRecord.getField("Detail"));
	}
}
