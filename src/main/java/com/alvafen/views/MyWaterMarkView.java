/*
 * An ImageView that lays a repeated, rotated text watermark over its content. setWaterMarkText
 * renders the text once into a small tile bitmap, tilted 30 degrees, using the current paint and
 * padding. onDraw then tiles that bitmap across the whole view after the normal image drawing.
 * Size, colour and padding must therefore be set before the text, as setDefault does.
 */
package com.alvafen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyrotor.bagency.App;
import com.alvafen.utils.ResourceUtils;

public class MyWaterMarkView extends ImageView {

    private Bitmap mBitmap;
    private String mWaterMarkText;
    private Paint mPaint;
    private int mPaddingForWater;

    public MyWaterMarkView(Context context) {
        super(context);
        init();
    }

    public MyWaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public MyWaterMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MyWaterMarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init()
    {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
    }

    public void setDefault()
    {
        setTextSize(ResourceUtils.dpToPixel(14));
        // This is the View alpha, so the whole view, image included, is drawn at 10% opacity.
        setAlpha(0.1f);//设置透明度
        setTextColor(Color.GRAY);
        setPaddingForWater(ResourceUtils.dpToPixel(36));

        // Builds the text from two fields of App.loginRecord. It comes last because the tile is
        // rendered with the size, colour and padding set above.
        setWaterMarkText(
                App.loginRecord.getFieldNotEmpty("EmpName") +
                        " " + App.loginRecord.getFieldNotEmpty("EmpNo"));
    }

    public void setTextSize(int textSize)
    {
        mPaint.setTextSize(textSize);
    }

    public void setTextColor(int color)
    {
        mPaint.setColor(color);
    }

    public void setPaddingForWater(int paddingForWater)
    {
        mPaddingForWater = paddingForWater;
    }

    public void setWaterMarkText(String waterText) {
        this.mWaterMarkText = waterText;
        int padding = mPaddingForWater;
        Rect b = new Rect();
        // The text must be non-null; its pixel bounds size the tile.
        mPaint.getTextBounds(mWaterMarkText,0, mWaterMarkText.length(),b);
        // Tile width is the text width times cos 30° (√3/2) plus padding, rounded. Height uses sin
        // 30° = 1/2. For example, width 200 and padding 100 give a 273 x 200 tile.
        int spacePadding = (int)((b.width()*Math.sqrt(3)/2) + padding+0.5);//旋转后间隔
        int height = b.width()/2 + padding;
        mBitmap = Bitmap.createBitmap(spacePadding, height, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(mBitmap);
        c.drawColor(Color.TRANSPARENT);//画布背景颜色
        // Rotates about the tile centre by -30 degrees, so the text tilts upward to the right.
        c.rotate(-30, spacePadding/2, height/2);//画布坐标系旋转
        c.drawText(mWaterMarkText,(spacePadding -b.width())/2, (height-b.height())/2,mPaint);//添加水印文字
        c.save();
        invalidate();//刷新视图
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no text there is no tile, so nothing more is drawn.
        if(TextUtils.isEmpty(mWaterMarkText)){//不设置水印文字不执行后续代码
            return;
        }
        int W = this.getWidth();
        int H = this.getHeight();
        if(W==0||H==0){
            return;
        }
        int startX = 0;
        int startY = 0;
        // Tiling starts half a padding in from the top-left and repeats every tile size while x <=
        // W and y <= H, so the last row and column may be cut off.
        startX += mPaddingForWater/2;
        startY += mPaddingForWater/2;
        for(int y = startY;y <= H;y+=mBitmap.getHeight()){
            for(int x = startX;x <= W;x+= mBitmap.getWidth()){
                canvas.drawBitmap(mBitmap, x, y, mPaint);
            }
        }
    }
}
