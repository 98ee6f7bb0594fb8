/*
 * Shows the tags parsed from getValue1() as a horizontally scrolling strip of chips, and writes
 * the full list back as JSON into the record field "v1" after each add or delete. tagList holds
 * every parsed tag, including those soft-deleted with "FlagDeleted" = "1". Deleted tags get no
 * chip but stay in the written JSON. When the record field "v2" is yes, each chip shows a delete
 * button and an add button follows the strip, wired through setTagsClickListener; the public
 * addATag appends a tag. refreshMyself re-parses the tags and rebuilds every chip.
 */
package com.cyrotor.bagency.rows;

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

public class RowTagsView extends RowView{

    private List<Record> tagList;
    private LinearLayout layoutTags;
    private ImageView imageView;
    private HorizontalScrollView horizontalScrollView;
    /**
     * Shared by every chip; the constructor sets its margins before initViews adds any chip.
     */
    private LinearLayout.LayoutParams layoutParams = ResourceUtils.LayoutParams.newLinearLayout_WW();
    /**
     * Integer division, so a default_padding of 9 gives a margin of 4.
     */
    private int margin = default_padding / 2;

    public RowTagsView(RowBaseAdapter adapter, Record dataRecord) {
        super(adapter, dataRecord);
        // Must run before initViews, since refreshTags adds chips using these params.
        layoutParams.setMargins(margin, margin, margin, margin);
        initViews();
    }

    protected void initViews() {
        horizontalScrollView = new HorizontalScrollView(context);
        layoutTags = new LinearLayout(context);
        horizontalScrollView.addView(layoutTags);
        contentLayout.addView(horizontalScrollView, contentLayoutParams_0W1);
        refreshTags();

        contentLayout.setPadding(default_padding_horizontal, 0, 0, 0);
        if(dataRecord.isYes("v2")) {
            imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.btn_add_for_model);
            imageView.setPadding(default_padding, default_padding, default_padding, default_padding);
            contentLayout.addView(imageView, ResourceUtils.LayoutParams.newLinearLayout(minHeight, minHeight));
            setTagsClickListener(imageView, true);
        }
    }

    private void refreshTags(){
        // Each call rebuilds both tagList and the chips from scratch, from getValue1().
        tagList = JSONToRecords.toRecordList(getValue1());
        layoutTags.removeAllViews();
        if(!MyUtils.isEmpty(tagList)) {
            int count = tagList.size();
            for (int i = 0; i < count; i++) {
                Record record = tagList.get(i);
                if (record.isYes("FlagDeleted")) {
                    continue;
                }
                // Tags without a flag get "0", so each shown tag carries an explicit flag when the
                // list is next written to "v1".
                if (!record.containsField("FlagDeleted")) {
                    record.setField("FlagDeleted", "0");
                }
                addATagView(record);
            }
        } else {
            // Keeps a list to append to when parsing yields none, so addATag can still read its
            // size and add to it.
            tagList = new ArrayList<>();
        }
    }

    /**
     * Matches on "Code". An active tag with the same code makes the call a no-op, while a
     * soft-deleted one is removed and replaced by the new tag, so that code is not stored twice.
     * The break right after the removal stops the loop before it reads the shortened list.
     */
    public void addATag(Record tag){
        tag.setField("FlagDeleted", "0");
        String code = tag.getFieldNotEmpty("Code");
        int count = tagList.size();
        for (int i = 0; i < count; i++) {
            Record record = tagList.get(i);
            if(code.equals(record.getField("Code"))){
                if(record.isYes("FlagDeleted")){
                    tagList.remove(record);
                    break;
                } else {
                    return;
                }
            }
        }
        tagList.add(tag);
        addATagView(tag);
        dataRecord.setField("v1", Record.toJson(tagList));
        // Posted so it runs after the new chip has been laid out and getLeft() is valid; it
        // scrolls to the last chip's left edge.
        horizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                horizontalScrollView.scrollTo(layoutTags.getChildAt(layoutTags.getChildCount() - 1).getLeft(), 0);
            }
        });
    }

    private void addATagView(Record record){
        LinearLayout linearLayout = new LinearLayout(context);
        TextView textView = new TextView(context);
        // The delete button is always configured below, but it joins the chip only when "v2" is
        // yes.
        ImageView imageView = new ImageView(context);   //delete button of the tag

        linearLayout.setBackgroundResource(R.drawable.bg_btn_default);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(textView);
        if(dataRecord.isYes("v2")){
            linearLayout.setPadding(margin, 0, 0, 0);
            linearLayout.addView(imageView);
        } else {
            linearLayout.setPadding(margin, margin, margin, margin);
        }
        textView.setTextColor(Color.WHITE);
        textView.setText(record.getField("Name"));
        imageView.setImageResource(R.drawable.btn_clear);
        imageView.setPadding(margin, margin, margin, margin);
        // The tag record itself is stored on the button, so the handler flags the same object that
        // sits in tagList.
        imageView.setTag(record);
        imageView.setOnClickListener(delClickListener);

        layoutTags.addView(linearLayout, layoutParams);
    }

    private View.OnClickListener delClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Record tag = (Record) view.getTag();
            tag.setField("FlagDeleted", "1");
            // Removes the whole chip, the button's parent layout. The record stays in tagList
            // flagged "1", so the JSON written to "v1" still contains it.
            layoutTags.removeView((View)view.getParent());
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

    @Override
    public boolean checkValue() {
        return true;
    }

    @Override
    public boolean focusMyself() {
        return false;
    }
}
