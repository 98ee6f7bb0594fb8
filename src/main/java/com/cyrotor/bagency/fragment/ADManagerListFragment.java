/*
 * Shows a paged list of ads and lets the user view, create or delete them. loadData fetches each
 * page with a page-attribute record. refreshItemView fills a MyHolder with the ad's dates,
 * employee, modification time and thumbnail. A tap shows that one ad in MyDialogForADsFragment and
 * follows its action on confirm. A long press offers deletion, which removes the row from the
 * adapter once the server reports success, and the add button opens ADEditFragment in "New" mode
 * with no owner row id.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainListFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.dialog.MyDialogForADsFragment;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ADManagerListFragment extends MainListFragment {

    /**
     * Used both to ask getThumbUrl for a sized thumbnail URL and as the target size for loading
     * it.
     */
    private int mImageWidth = ResourceUtils.getDimension(R.dimen.dp_70);
    private int mImageHeight = ResourceUtils.getDimension(R.dimen.dp_105);

    /**
     * Holds the delete task; each delete replaces the field with a new task.
     */
    private MyAsyncTask task;

    public static MyStack.MyData newInstance(MainFragment fragment) {
        return newInstanceData(fragment, 0, new HashMap<String, Object>());
    }

    @Override
    public void onActivityCreated(int resultCode, HashMap<String, Object> bundle) {
        super.onActivityCreated(resultCode, bundle);
        if (ifCreateView()) {
            setTitle("广告管理");
            setTitleLeftBtn(R.drawable.btn_back);
            setTitleRightBtn(R.drawable.btn_add, null);
        }
    }

    @Override
    protected void titleRightOnClick() {
        toFragment(ADEditFragment.class, ADEditFragment.newInstance(getFragment(), "New", null));
    }

    @Override
    public void addListView() {
        super.addListView();
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // Calls showHeaderView only when the list has no data yet, once the enter animation has
        // finished.
        if (!hasData()) {
            showHeaderView();
        }
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int pos) {
        return new MyHolder(inflater.inflate(R.layout.item_ad_manager_list, null), itemClickListener, itemLongClickListener);
    }

    @Override
    public void refreshItemView(BaseViewHolder holder, int pos, final Record data) {
        MyHolder myHolder = (MyHolder) holder;
        myHolder.dataRecord = data;
        myHolder.timeStart.setText(data.getField("DateFromDesc"));
        myHolder.timeEnd.setText(data.getField("DateToDesc"));
        myHolder.emp.setText(data.getField("EmpName"));
        myHolder.time.setText(data.getField("ModDateDesc"));
        String url = data.getField("imgUrl");
        // An empty "imgUrl" shows the placeholder directly; otherwise the URL is rewritten for the
        // thumbnail size and loaded with the same placeholder passed to the loader.
        if (MyUtils.isEmpty(url)) {
            myHolder.img.setImageResource(R.drawable.bg_photo_null_big);
        } else {
            url = MyUtils.getThumbUrl(url, mImageWidth, mImageHeight);
            ImageDownLoader.loadImageWithPicasso(myHolder.img, url, 0, R.drawable.bg_photo_null_big, mImageWidth, mImageHeight, null);
        }
    }

    /**
     * The row and its employee text share this listener, and the holder is found through the
     * tapped view's tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final MyHolder holder = (MyHolder) view.getTag();
            List<Record> records = new ArrayList<>();
            // Copies the lower-case "imgUrl" value into "ImgUrl" when that field is empty, before
            // the record goes to the dialog; this changes the list's own record.
            if (holder.dataRecord.isEmpty("ImgUrl")) {
                holder.dataRecord.setField("ImgUrl", holder.dataRecord.getField("imgUrl"));
            }
            records.add(holder.dataRecord);
            MyDialogForADsFragment adDialog = new MyDialogForADsFragment(records);
            MyDialogForADsFragment.showDialog(getFragmentManager(), adDialog, new MyDialogForADsFragment.MyDialogCallBack() {
                @Override
                public void onDialogOK(Record adData) {
                    // On confirm, navigates with the ad's "ADAction" and "ActionID" fields.
                    MyDialogForADsFragment.adTo(getFragment(), adData.getField("ADAction"), adData.getField("ActionID"));
                }
            });
        }
    };
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            final MyHolder holder = (MyHolder) view.getTag();
            List<ActionItem> list = new ArrayList<ActionItem>();
            // Delete is the only menu entry, so position 0 is the only position acted on.
            list.add(ActionItem.Item_Del);
            showPullMenuForButton("请选择您要执行的操作", list, new ActionItem.OnActionItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    if (pos == 0) {
                        toDel(holder.dataRecord);
                    }
                }
            });
            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            return true;
        }
    };

    /**
     * Sends the ad's "ADID"; on success it shows the server message and removes that record from
     * the adapter, and on failure it hands the error to handleException.
     */
    private void toDel(final Record dataRecord) {
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    adapter.remove(dataRecord);
                } else {
                    result.handleException(context);
                }
            }
            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.AD_ADDelete(this, dataRecord.getField("ADID"));
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    @Override
    protected WebResult loadData(MyAsyncTask atask, int pageIndex, boolean isLastPageIsFull) {
        Record pageInfo = WebParams.newVPageAttribute(pageIndex);
        WebResult result = App.webClient.AD_ReadList(atask, pageInfo);
        return result;
    }

    /**
     * Keeps the bound record so the listeners, which receive only a view, can reach it through the
     * tag.
     */
    private static class MyHolder extends BaseViewHolder {
        private Record dataRecord;
        private ImageView img;
        private TextView time;
        private TextView timeStart;
        private TextView timeEnd;
        private TextView emp;

        public MyHolder(View itemView, View.OnClickListener itemClickListener, View.OnLongClickListener itemLongClickListener) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.inner_img);
            time = (TextView) itemView.findViewById(R.id.inner_time);
            timeStart = (TextView) itemView.findViewById(R.id.inner_time_start);
            timeEnd = (TextView) itemView.findViewById(R.id.inner_time_end);
            emp = (TextView) itemView.findViewById(R.id.inner_emp);

            // The employee text carries the same tag and listener, so tapping it also opens the ad
            // dialog.
            emp.setTag(this);
            emp.setOnClickListener(itemClickListener);
            itemView.setTag(this);
            itemView.setOnClickListener(itemClickListener);
            itemView.setOnLongClickListener(itemLongClickListener);

        }
    }
}
