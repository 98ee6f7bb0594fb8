/*
 * Shows a property's photos as a grid of square thumbnails, fetched through
 * `App.webClient.PropertyRealLook_ReadPhotoList`. Each cell shows a progress bar until Picasso
 * reports the load finished, plus a badge for 360, VR or small-video items. Tapping a VR or video
 * item opens its URL in `WebBrowserFragment`; tapping any other item opens the whole list in
 * `PhotoShowFragment` at the tapped position. A long press offers report, set-default and delete
 * actions, depending on the photo's flags and the login record. Set-default and delete run as
 * async web calls that reload the list and report result code 100 to the host on success.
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
import com.cyrotor.bagency.buildin.ChildGridListFragment;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.fragment.model.PhotoShowFragment;
import com.cyrotor.bagency.fragment.notmix.WebBrowserFragment;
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

public class _PropertyBrowsePhotoListFragment extends ChildGridListFragment {
    /**
     * Host fragment used for navigation, menus and `setResult`.
     */
    private MainFragment fragment;
    private String vPropertyID;

    private int defaultPadding;
    /**
     * Width and height of each square thumbnail cell, in pixels.
     */
    private int thumbWidth;

    public _PropertyBrowsePhotoListFragment(MainFragment fragment, String vPropertyID, MyStack.MyData bundle) {
        super(bundle);
        this.fragment = fragment;

        this.vPropertyID = vPropertyID;

        defaultPadding = ResourceUtils.Dimen.defaultPadding;


        // The window width minus one padding per column is split evenly among the columns.
        // Example: 1080 px wide, 3 columns and 20 px padding give (1080 − 60) / 3 = 340. Integer
        // division drops any remainder, and `getCol` must already return the column count here in
        // the constructor.
        thumbWidth = (ResourceUtils.getWindowWidth() - getCol() * defaultPadding) / getCol();
    }

    @Override
    public void addListView() {
        super.addListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so an empty grid gets another attempt each time the page
        // comes back into view.
        if (!hasData()) {
            showHeaderView();
        }
    }


    @Override
    protected void setDisplayDesc() {
        // Reads the last response cached under "_response". When there is none, the query time
        // stays 0, and the item count is passed as both counts.
        WebResult result = (WebResult) bundle.getResponseData("_response");
        int time = 0;
        if (result != null) {
            time = NumberUtils.parseToInt(result.getPageObject().getField("QueryTime"));
        }
        listView.setDisplayDesc(adapter.getItemCount(), adapter.getItemCount(), time);
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
        // `thumbWidth` is passed so the holder can make its image cell square.
        return new MyHolder(inflater.inflate(R.layout.item_customer_look_photo_list, null),
                itemClickListener, itemLongClickListener, thumbWidth);
    }

    @Override
    public void refreshItemView(BaseViewHolder baseHolder, int position, Record data) {
        MyHolder holder = (MyHolder) baseHolder;
        // The position is used by the click handler and the record by the long-press handler.
        holder.pos = position;
        holder.data = data;

        String imgUrl = data.getField("UrlPhoto");
        // Requests a thumbnail URL sized to the square cell rather than the full photo.
        imgUrl = MyUtils.getThumbUrl(imgUrl, thumbWidth, thumbWidth);

        // Resetting the progress bar and clearing the image keeps a recycled cell from showing the
        // previous photo while the new one loads.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.img.setImageResource(0);
        holder.desc.setText(data.getField("PhotoType"));

        // The checks run in order (360, then VR, then small video), so a record matching more than
        // one shows the first matching badge; all three share the `inner_status_360` view.
        if (PhotoShowFragment.isFile360Pic(data)) {
            holder.inner_status_360.setImageResource(R.drawable.btn_view_360_pic);
            holder.inner_status_360.setVisibility(View.VISIBLE);
        } else if (PhotoShowFragment.isFileVR(data)) {
            holder.inner_status_360.setImageResource(R.drawable.btn_view_vr);
            holder.inner_status_360.setVisibility(View.VISIBLE);
        } else if (PhotoShowFragment.isFileSmallVideo(data)) {
            holder.inner_status_360.setImageResource(R.drawable.btn_view_small_video);
            holder.inner_status_360.setVisibility(View.VISIBLE);
        } else {
            holder.inner_status_360.setVisibility(View.GONE);
        }

        // The callback hides the progress bar on both success and error, so it never stays
        // spinning after the load ends.
        ImageDownLoader.loadImageWithPicassoCrop(holder.img, imgUrl, 0,
                R.drawable.bg_photo_null,
                thumbWidth, thumbWidth, new Callback() {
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


    private static class MyHolder extends BaseViewHolder {
        private Record data;
        private int pos;
        private ImageView img;
        private ProgressBar progressBar;
        private ImageView inner_status_360;
        private TextView desc;

        public MyHolder(View itemView, View.OnClickListener itemClickListener,
                        View.OnLongClickListener itemLongClickListener, int thumbWidth) {
            super(itemView);
            desc = (TextView) itemView.findViewById(R.id.inner_desc);
            img = (ImageView) itemView.findViewById(R.id.inner_img);
            inner_status_360 = (ImageView) itemView.findViewById(R.id.inner_status_360);
            progressBar = (ProgressBar) itemView.findViewById(R.id.inner_progress);

            // The hint is shown whenever the photo type text is empty, white on the dark strip
            // behind it.
            desc.setHint("未分类");

            desc.setHintTextColor(Color.WHITE);
            desc.setBackgroundColor(Colors.bgBlack_3f);

            // square thumbnails
            img.getLayoutParams().height = thumbWidth;
            // Setting the params again makes the view pick up the new height.
            img.setLayoutParams(img.getLayoutParams());

            // Only the image is clickable, and it carries the holder so the listeners can reach
            // the cell's position and record.
            img.setTag(this);
            img.setOnClickListener(itemClickListener);
            img.setOnLongClickListener(itemLongClickListener);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyHolder holder = (MyHolder) v.getTag();
            if (v == holder.img) {
                // The record is read from the adapter by the stored position, not from
                // `holder.data`.
                Record data = adapter.getData(holder.pos);
                if (PhotoShowFragment.isFileVR(data)) {
                    // VR and small-video items open their own URL, taken from `PhotoShowFragment`,
                    // in a browser page instead of the photo viewer.
                    MyStack.MyData bundle = WebBrowserFragment.newInstance(fragment, 0, WebBrowserFragment.newDataRecord("", PhotoShowFragment.getFileVRUrl(data), null));
                    fragment.toFragment(WebBrowserFragment.class, bundle);
                } else if (PhotoShowFragment.isFileSmallVideo(data)) {
                    MyStack.MyData bundle = WebBrowserFragment.newInstance(fragment, 0, WebBrowserFragment.newDataRecord("", PhotoShowFragment.getFileSmallVideoUrl(data), null));
                    fragment.toFragment(WebBrowserFragment.class, bundle);
                } else {
                    // Every adapter row, including VR and video rows, is copied into viewer
                    // records, so indexes match the adapter and `holder.pos` opens the tapped
                    // photo. The copy maps `UrlPhoto` to `MediaUrl`, `PhotoType` to `MediaDesc`,
                    // and the source `MediaUrl` to `UrlContent`.
                    List resList = adapter.getList();
                    List<Record> list = new ArrayList<>();
                    for (int i = 0, size = resList.size(); i < size; i++) {
                        Record rec = (Record) resList.get(i);
                        Record item = new Record();
                        list.add(item);
                        item.setField("MediaTypeID", rec.getField("MediaTypeID"));
                        item.setField("MediaUrl", rec.getField("UrlPhoto"));
                        item.setField("EmpName", rec.getField("EmpName"));
                        item.setField("MediaDesc", rec.getField("PhotoType"));
                        item.setField("UrlContent", rec.getField("MediaUrl"));
                    }
                    MyStack.MyData bundle = PhotoShowFragment.newInstance(fragment, list, holder.pos);
                    fragment.toFragment(PhotoShowFragment.class, bundle);
                }
            }
        }
    };


    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            MyHolder holder = (MyHolder) v.getTag();
            final Record dataRecord = holder.data;

            List<ActionItem> actionList = new ArrayList<>();
            // Report appears only for photos whose source is "Property" and that have
            // `DisplayReallookReport` set. Set-default depends on the login record, not the photo.
            // Delete needs `RightDelete`. The menu lists them in that order, but the action ids
            // are 2, 1 and 3.
            if ("Property".equals(dataRecord.getField("PhotoSourceFrom"))
                    && dataRecord.isYes("DisplayReallookReport")) {
                actionList.add(new ActionItem(2, "举报"));
            }

            if (App.loginRecord.isYes("FlagSetDefaultPhoto")) {
                actionList.add(new ActionItem(1, "设为默认图片"));
            }

            if (dataRecord.isYes("RightDelete")) {
                actionList.add(new ActionItem(3, "删除"));
            }


            // With no permitted action, false is returned so the long press is not consumed.
            if (actionList.size() > 0) {
                fragment.showPullMenuForButton("请选择您要执行的操作", actionList,
                        new ActionItem.OnActionItemClickListener() {

                            @Override
                            public void onItemClick(int actionID) {
                                if (actionID == 1) {
                                    toSetDefault(dataRecord);
                                } else if (actionID == 2) {
                                    MyStack.MyData bundle = PropertyRealLook_ReportApplyFragment.newInstance(fragment, "New", dataRecord.getField("PhotoID"));
                                    fragment.toFragment(PropertyRealLook_ReportApplyFragment.class, bundle);
                                } else if (actionID == 3) {
                                    toDeletePhoto(dataRecord);
                                }
                            }
                        });
                return true;
            }
            return false;
        }
    };

    /**
     * Deletes the photo in the background. On success it shows the server's message as a toast,
     * reloads through `showHeaderView`, and passes result 100 with an empty map to the host. On
     * failure the result handles its own error.
     */
    private void toDeletePhoto(final Record dataRecord) {
        // The task is stored in the same field that `toSetDefault` uses, so the field holds
        // whichever of the two tasks started last.
        taskForSetDefault = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    showHeaderView();
                    fragment.setResult(100, new HashMap<String, Object>());
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.PropertyRealLook_PhotoDelete(this, vPropertyID, dataRecord.getField("PhotoID"));
            }
        };
        // A progress dialog is shown while the request runs.
        taskForSetDefault.setProgressDialog("正在执行中...");
        taskForSetDefault.execute();
    }

    private MyAsyncTask taskForSetDefault;

    /**
     * Makes the photo the property's default, with the same success and failure handling as
     * `toDeletePhoto`.
     */
    private void toSetDefault(final Record dataRecord) {
        taskForSetDefault = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    showHeaderView();
                    fragment.setResult(100, new HashMap<String, Object>());
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.PropertyRealLook_SetDefaultPhoto(this, vPropertyID, dataRecord.getField("PhotoID"));
            }
        };
        taskForSetDefault.setProgressDialog("正在执行中...");
        taskForSetDefault.execute();
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int pageIndex, boolean isListNow) {
        // Only the property id and page attribute are sent; unlike the merge list, no search
        // fields go with the request.
        Record pageAttribute = WebParams.newVPageAttribute(pageIndex);
        return App.webClient.PropertyRealLook_ReadPhotoList(task, vPropertyID, pageAttribute);
    }

}
