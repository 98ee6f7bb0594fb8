/*
 * Shows a grid of photo thumbnails from a list of photo records. An add tile is appended unless
 * the row is in browse mode, and taps, long presses and label taps are forwarded to the adapter.
 * The list is read from the record's "List" records, or parsed from "v1" and stored back.
 * refreshPhotos rebuilds every child view from that list. Adding photos, replacing the list and
 * deleting an undersized photo all end by calling it. Cropping is offered when "mn" and "mx" are
 * both positive. It launches uCrop through MyCropAct after saving the chosen photo under
 * "_ItemData".
 */
package com.cyrotor.bagency.rows;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.MyCropAct;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.JSONToRecords;
import com.alvafen.buildin.Record;
import com.alvafen.event.MyOnClickListener;
import com.alvafen.lazyloader.FileManager;
import com.alvafen.utils.ActivityUtils;
import com.alvafen.utils.BitmapUtils;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.FileUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RowPhotoView extends RowView {
    /**
     * Number of tiles per grid row unless refrreshPhotoList sets another count.
     */
    public static final int defaultCols = 4;
    private static int padding4 = ResourceUtils.padding4;
    /**
     * These layout params are static and shared by all instances. The static block pins the check
     * icon left, the crop button right and the type label to the bottom of each tile.
     */
    public static RelativeLayout.LayoutParams itemImageLayoutParams = ResourceUtils.LayoutParams.newRelativeLayout_MM();
    public static RelativeLayout.LayoutParams itemCheckLayoutParams = ResourceUtils.LayoutParams.newRelativeLayout(ResourceUtils.dpToPixel(32), ResourceUtils.dpToPixel(32));
    public static RelativeLayout.LayoutParams itemCropLayoutParams = ResourceUtils.LayoutParams.newRelativeLayout(ResourceUtils.dpToPixel(32), ResourceUtils.dpToPixel(32));
    public static RelativeLayout.LayoutParams itemDescLayoutParams = ResourceUtils.LayoutParams.newRelativeLayout_MW();
    public static RelativeLayout.LayoutParams itemTopLayoutParams = ResourceUtils.LayoutParams.newRelativeLayout_MW();
    static {
        itemCheckLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        itemCropLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        itemTopLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        itemDescLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }
    /**
     * Square params sized by imageWidth. They are rebuilt whenever the column count is set, and
     * every tile, including the add tile, uses them.
     */
    public LinearLayout.LayoutParams itemLayoutParams;
    public int imageWidth;
    private List<Record> list;

    /**
     * Indexed by the photo record's "FlagDefault": yes picks index 1, the check drawable, and
     * otherwise index 0 is used.
     */
    private static int[] checkIcons = new int[]{-1, R.drawable.img_photo_check};

    private int cols = defaultCols;

    /**
     * The label's parent is the whole tile, so the adapter receives the tile view together with
     * the row record and the photo record from the label's tag.
     */
    private View.OnClickListener imageNameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Record r=(Record)v.getTag();
            baseAdapter.photoNameToClick((View)v.getParent(),dataRecord,r);
        }
    };
    /**
     * A null tag means the add tile was tapped, because only photo tiles get a record tag. The row
     * record is set as the adapter tag first. If photoToAdd returns true the adapter has handled
     * it; otherwise a quick-action menu offers import or capture. Taps on a photo tile go to
     * photoToClick instead.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Record r=(Record)v.getTag();
            if(r==null) {
                baseAdapter.setTag(dataRecord);
                if(baseAdapter.photoToAdd(dataRecord)){
                    return;
                }
                List<ActionItem> actionItemList=new ArrayList<>();
                actionItemList.add(ActionItem.Item_ImportPhoto);
                actionItemList.add(ActionItem.Item_TakePhoto);

                baseAdapter.showQuickActionForButton(v, actionItemList,
                        new ActionItem.OnActionItemClickListener() {
                            @Override
                            public void onItemClick(int id) {
                                // 200: import photo, 201: take photo
                                if (id == 200) {
                                    baseAdapter.setTag(dataRecord);
                                    baseAdapter.importingPhoto((Activity) context);
                                } else if (id == 201) {
                                    baseAdapter.setTag(dataRecord);
                                    baseAdapter.takePhotos((Activity) context);
                                }
                            }
                        });
            } else {
                baseAdapter.photoToClick(dataRecord,r);
            }
        }
    };
    /**
     * Runs for photo tiles and the add tile alike, so the record passed on may be null. The
     * adapter's return value decides whether the long press is consumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Record r=(Record)v.getTag();
            baseAdapter.setTag(dataRecord);
            return baseAdapter.photoToLongClick(v, dataRecord, r);
        }
    };
    /**
     * Example: the required crop is 800*600 and the photo measures 1024*500. Because 500 < 600, a
     * dialog offers deletion, and confirming removes the record from the list and rebuilds the
     * grid. Only when both dimensions meet the minimum is the cropper started.
     */
    private MyOnClickListener cropClickListener = new MyOnClickListener() {
        @Override
        public void _onClick(View v) {
            final Record r=(Record)v.getTag();
            if(r==null) return;
            final int[] wh=BitmapUtils.getBitmapSize(r.getField("_LocalAddress"));
            if(wh[0]<mCropWidth || wh[1]<mCropHeight) {
                DialogUtils.showDialog(context, "所选照片尺寸(" + wh[0] + "*" + wh[1] + ")不符合要求尺寸(" + mCropWidth + "*" + mCropHeight + ")，" +
                        "是否删除？", new DialogUtils.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        list.remove(r);
                        refreshPhotos();
                    }
                }, null);
                return;
            }

            ((MainFragment) baseAdapter.fragment).setMyTag(baseAdapter);
            // The crop result comes back through the activity result with request code
            // UCrop.REQUEST_CROP. So the adapter, the row record and the photo record are stored
            // here before the activity starts.
            baseAdapter.setTag(dataRecord);
            dataRecord.setRecord("_ItemData",r);

            UCrop.Options options = new UCrop.Options();

            options.withAspectRatio(mCropWidth, mCropHeight);
            options.setCompressionQuality(App.getPicQuality());
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            options.setAllowedGestures(
                    UCropActivity.ALL,
                    UCropActivity.ALL,
                    UCropActivity.ALL);

            // The output file sits in the "temp" accessory folder and is named from the md5 of the
            // source path. Repeated crops of the same source therefore write to the same output
            // file.
            Intent intent= UCrop.of(Uri.fromFile(new File(r.getField("_LocalAddress"))),
                    Uri.fromFile(FileUtils.changeToFile(FileManager.getAccessoryFile("temp"), MyUtils.md5(r.getField("_LocalAddress")) + ".jpg")))
                    .withOptions(options)
                    .getIntent(context);
            MyCropAct.setMyData(intent, mCropWidth, mCropHeight);
            intent.setClass(context,MyCropAct.class);
            ActivityUtils.forResult((Activity) context,intent,UCrop.REQUEST_CROP);
        }
    };
    /**
     * These initializers run once after the super constructor returns. Later changes to
     * "_StatusBrowse" or "_CanCheck" in the record are not picked up by this instance.
     */
    private boolean isBrowse = dataRecord.isYes("_StatusBrowse");
    private boolean canCheck = dataRecord.isYes("_CanCheck");//可选择，有对号区域
    private int mCropWidth,mCropHeight;//裁剪比例，宽度
    private boolean canCropPic;//图片能不能裁剪
    private boolean isHiddenMark;//隐藏标记
    //隐藏图片上的类型文字
    public static void setIsHiddenMark(Record r,boolean hidden){
        r.setField("_IsHiddenMark",hidden?"1":"0");
    }
    public RowPhotoView(RowBaseAdapter baseAdapter,Record record) {
        super(baseAdapter,record,false);
        initViews();
    }

    private void initViews() {
        isHiddenMark=dataRecord.isYes("_IsHiddenMark");
        mCropWidth= NumberUtils.parseToInt(dataRecord.getField("mn"));
        mCropHeight=NumberUtils.parseToInt(dataRecord.getField("mx"));
        // Cropping needs both "mn" and "mx" to parse as positive values. The result is also
        // written back to "_IsCrop" as "1" or "0".
        canCropPic=mCropWidth>0 && mCropHeight>0;
        dataRecord.setField("_IsCrop",canCropPic?"1":"0");  //1可以裁剪
        // Example: with a 1080px window, default_padding of 20 and 4 columns, (1080 - 5*20) / 4 =
        // 245px. Integer division drops any remainder.
        imageWidth = (ResourceUtils.getWindowWidth() - (cols + 1) * default_padding) / cols;
        itemLayoutParams = ResourceUtils.LayoutParams.newLinearLayout(imageWidth, imageWidth);
        itemLayoutParams.leftMargin = default_padding;
        itemLayoutParams.topMargin = default_padding;
        // Each tile has only left and top margins. The container's right and bottom padding adds
        // the last gap, giving cols + 1 equal gaps across.
        contentLayout.setPadding(0, 0, default_padding, default_padding);

        // Falls back to parsing "v1" when "List" is empty, then stores the parsed list under
        // "List" so later reads use it.
        list = dataRecord.getRecords("List");
        if (MyUtils.isEmpty(list)) {
            list = JSONToRecords.toRecordList(dataRecord.getField("v1"));
            dataRecord.setRecords("List", list);
        }

        refreshPhotos();
    }

    /**
     * 刷新照片列表
     *
     * @param cols 每行显示的照片数量
     * @param list 照片列表
     */
    public void refrreshPhotoList(int cols, List<Record> list) {
        this.cols = cols;
        imageWidth = (ResourceUtils.getWindowWidth() - (this.cols + 1) * default_padding) / this.cols;
        itemLayoutParams = ResourceUtils.LayoutParams.newLinearLayout(imageWidth, imageWidth);
        itemLayoutParams.leftMargin = default_padding;
        itemLayoutParams.topMargin = default_padding;

        this.list = list;
        if (MyUtils.isEmpty(this.list)) {
            this.list = new ArrayList<>();
        }

        dataRecord.setRecords("List", this.list);

        refreshPhotos();
    }

    /**
     * Appends to the current list and then rebuilds the whole grid.
     */
    public void addPhoto(Record record){
        list.add(record);
        refreshPhotos();
    }

    public void addPhoto(List<Record> records){
        list.addAll(records);
        refreshPhotos();
    }

    public void refreshPhotos() {
        // Every tile is rebuilt from the list, so any view state not held in the records is lost.
        contentLayout.removeAllViews();

        LinearLayout linearLayout = null;
        int i = 0;
        if (!MyUtils.isEmpty(list)) {
            int n = list.size();
            for (i = 0; i < n; i++) {
                Record r = list.get(i);
                // A new horizontal row starts at every multiple of cols. Example: with cols 4,
                // indices 0 and 4 each open a row.
                if (i % cols == 0) {
                    linearLayout = new LinearLayout(context);
                    contentLayout.addView(linearLayout);
                }

                // The adapter may supply its own tile, with createItem as the fallback. Either
                // view must contain an ImageView with id inner_img, since loadImage looks it up by
                // that id and casts it.
                View v=baseAdapter.photoToCreateView(r);
                if(v==null){
                    v=createItem(r);
                }
                v.setOnClickListener(clickListener);
                v.setOnLongClickListener(longClickListener);
                v.setTag(r);
                linearLayout.addView(v, itemLayoutParams);
                baseAdapter.loadImage((ImageView)v.findViewById(R.id.inner_img),r,imageWidth,imageWidth);
            }
        }

        if (!isBrowse) {
            // After the loop, i equals the photo count. Example: with cols 4, four photos give i =
            // 4, so the add tile opens a new row, while three photos put it fourth in the existing
            // row. An empty list gives i = 0, so a row is created for the add tile.
            if (i % cols == 0) {
                linearLayout = new LinearLayout(context);
                contentLayout.addView(linearLayout);
            }
            // The add tile gets no tag. That is how clickListener tells it apart from photo tiles.
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.btn_photo_add);
            imageView.setOnClickListener(clickListener);
            imageView.setOnLongClickListener(longClickListener);
            linearLayout.addView(imageView, itemLayoutParams);
        }
    }

    /**
     * Layers the image at full size, a type label along the bottom, an optional check icon at
     * top-left, and an optional crop button at top-right.
     */
    private View createItem(Record r){
        RelativeLayout v=new RelativeLayout(context);
        ImageView img=new ImageView(context);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setId(R.id.inner_img);
        v.addView(img, itemImageLayoutParams);

        TextView tv=new TextView(context);
        tv.setId(R.id.inner_text);
        //图片类型记录文字
        tv.setText(r.getField("ImageType"));
        tv.setTextColor(Color.WHITE);//文字白色
        // The hint shows whenever "ImageType" is empty.
        tv.setHint("未分类");
        tv.setHintTextColor(Color.WHITE);
        tv.setTextSize(12);//12sp
        tv.setBackgroundColor(Colors.bgBlack_3f);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        v.addView(tv,itemDescLayoutParams);
        if(isHiddenMark){   //隐藏标记Type
            tv.setVisibility(View.INVISIBLE);
        }
        // The label carries the photo record so imageNameClickListener can pass it to the adapter.
        tv.setTag(r);
        tv.setOnClickListener(imageNameClickListener);

        if(canCheck){
            ImageView iv=new ImageView(context);
            iv.setId(R.id.inner_check);
            iv.setImageResource(checkIcons[r.isYes("FlagDefault")?1:0]);
            iv.setPadding(padding4,padding4,padding4,padding4);
            v.addView(iv,itemCheckLayoutParams);
        }
        // The crop button needs "_LocalAddress", because the crop listener reads that file's size
        // and uses it as the crop source.
        if(canCropPic && !r.isEmpty("_LocalAddress")){
            ImageView btn=new ImageView(context);
            btn.setId(R.id.inner_btn_crop);
            btn.setImageResource(R.drawable.btn_image_crop);
            btn.setPadding(ResourceUtils.padding6, ResourceUtils.padding6, ResourceUtils.padding6, ResourceUtils.padding6);
            btn.setTag(r);
            btn.setOnClickListener(cropClickListener);
            v.addView(btn,itemCropLayoutParams);
        }
        return v;
    }

    @Override
    public void refreshMyself() {
    }

    @Override
    public boolean focusMyself() {
        return false;
    }

    @Override
    public boolean checkValue() {
        return true;
    }
}
