/*
 * Shows removable tag chips in a horizontal scroll strip, built from the JSON that getValue1()
 * returns, plus an add button when field v2 is yes. tagList holds every parsed Record, including
 * ones flagged FlagDeleted, but only undeleted ones get a chip. addATag and the shared delete
 * listener both change tagList and then write the whole list back to field v1 as JSON. As a
 * result, deleted entries stay in v1, flagged, rather than being dropped.
 */
package com.cyrotor.bagency.rows.copy;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.db.JSONToRecords;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class RowTagsView extends RowView {

    private HorizontalScrollView horizontalScrollView;
    private LinearLayout layoutTags;
    /**
     * When MyUtils.isEmpty reports the parsed list empty, this is replaced by a new empty
     * ArrayList so addATag can append to it.
     */
    private List<Record> tagList;
    private ImageView imageView;
    private LinearLayout.LayoutParams layoutParams = ResourceUtils.LayoutParams.newLinearLayout_WW();

    /**
     * Half the default padding, e.g. 10 gives 5; used for chip margins, the chip's left padding
     * and the delete icon's padding.
     */
    private int margin = default_padding / 2;

    public RowTagsView(RowBaseAdapter adapter, Record dataRecord) {
        super(adapter, dataRecord);
        layoutParams.setMargins(margin, margin, margin, margin);
        initViews();
    }

    protected void initViews() {
        horizontalScrollView = new HorizontalScrollView(context);
        layoutTags = new LinearLayout(context);
        horizontalScrollView.addView(layoutTags);
        contentLayout.addView(horizontalScrollView, contentLayoutParams_0W1);

        refreshTags();

        // 如果显示新增按钮
        contentLayout.setPadding(default_padding_horizontal, 0, 0, 0);
        // The add button is square, minHeight on each side, and its clicks are handled by
        // setTagsClickListener with true.
        if (dataRecord.isYes("v2")) {
            imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.btn_add_for_model);
            imageView.setPadding(default_padding_horizontal, default_padding_horizontal, default_padding_horizontal, default_padding_horizontal);
            contentLayout.addView(imageView, ResourceUtils.LayoutParams.newLinearLayout(minHeight, minHeight));
            setTagsClickListener(imageView, true);
        }
    }

    private void refreshTags() {

        tagList = JSONToRecords.toRecordList(getValue1());
        layoutTags.removeAllViews();
        if (!MyUtils.isEmpty(tagList)) {
            int i = 0, size = tagList.size();
            Record dRecord;
            for (; i < size; i++) {
                dRecord = tagList.get(i);
                // Deleted entries stay in tagList so they are kept in the next write to v1, but
                // they get no chip.
                if (!dRecord.isYes("FlagDeleted")) {
                    addATagView(dRecord);
                }
            }
        } else {
            tagList = new ArrayList<Record>();
        }
    }

    /**
     * Matches on Code. If an undeleted tag has the same Code, nothing happens; a deleted one is
     * removed and the new record appended. E.g. [A(deleted), B] plus A gives [B, A]; plus B
     * changes nothing; plus C gives [A(deleted), B, C].
     */
    public void addATag(Record dRecord) {

        String code = dRecord.getFieldNotEmpty("Code");
        Record tag;
        boolean newCreated = true;
        int i = 0, size = tagList.size();
        for (; i < size; i++) {
            tag = tagList.get(i);
            if (!code.equals(tag.getField("Code"))) {
                continue;
            }
            if (tag.isYes("FlagDeleted")) {
                tagList.remove(tag);
            } else {
                newCreated = false;
            }
            // Only the first match is looked at; the remove inside the loop is followed at once by
            // this break, so iteration never continues past it.
            break;
        }
        if (!newCreated) {
            return;
        }

        tagList.add(dRecord);
        addATagView(dRecord);

        dataRecord.setField("v1", Record.toJson(tagList));

        // Deferred with post so the new chip has been laid out and getLeft gives its real
        // position, then scrolled to so it is visible.
        horizontalScrollView.post(new Runnable() {

            @Override
            public void run() {
                horizontalScrollView.scrollTo(layoutTags.getChildAt(layoutTags.getChildCount() - 1).getLeft(), 0);
            }
        });
    }

    /**
     * Each chip is a layout holding the Name text and a clear icon; the icon's tag carries the
     * Record so the shared delete listener knows which entry to flag.
     */
    private void addATagView(Record dRecord) {

        LinearLayout linearLayout = new LinearLayout(context);
        TextView textView = new TextView(context);
        ImageView imageView = new ImageView(context);

        linearLayout.setBackgroundResource(R.drawable.bg_btn_default);
        linearLayout.setPadding(margin, 0, 0, 0);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(textView);
        linearLayout.addView(imageView);

        textView.setTextColor(Color.WHITE);
        textView.setText(dRecord.getField("Name"));
        imageView.setImageResource(R.drawable.btn_clear);
        imageView.setPadding(margin, margin, margin, margin);
        imageView.setTag(dRecord);
        imageView.setOnClickListener(delClickListener);

        layoutTags.addView(linearLayout, layoutParams);
    }

    /**
     * Flags the record deleted instead of removing it from tagList, removes the chip (the icon's
     * parent), then rewrites v1 from the list.
     */
    private View.OnClickListener delClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Record dRecord = (Record) v.getTag();
            dRecord.setField("FlagDeleted", "1");
            layoutTags.removeView((View) v.getParent());
            dataRecord.setField("v1", Record.toJson(tagList));
        }
    };

    @Override
    public void clearFocus() {
        super.clearFocus();
    }

    @Override
    public void refreshMyself() {
        refreshTags();
    }

    /**
     * @return true 表示值已填写， false 表示值未填写
     */
    @Override
    public boolean checkValue() {
        return true;
    }

    @Override
    public boolean focusMyself() {
        // Returns false; there is no input box to focus.
        return false;
    }
}
