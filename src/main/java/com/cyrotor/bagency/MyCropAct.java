/*
 * Adds a minimum-size check to the uCrop crop screen. A caller stores the minimum width and height
 * in the launch intent with setMyData, onCreate reads them before the base activity initialises,
 * and the crop menu item is routed to the overridden cropAndSaveImage. That method reads private
 * crop state from the uCrop views by reflection and computes the pixel size the saved image would
 * have. It passes to the base crop-and-save only when both dimensions meet the minimum; otherwise
 * it shows a dialog and leaves the screen open.
 */
package com.cyrotor.bagency;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.alvafen.utils.DialogUtils;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.CropImageView;
import com.yalantis.ucrop.view.GestureCropImageView;

import java.lang.reflect.Field;

public class MyCropAct extends UCropActivity
{
    private int minWidth, minHeight;
    private Menu mMenu;

    /**
     * Must be applied to the intent that starts this activity; missing extras read as 0, which
     * lets any size pass.
     */
    public static void setMyData(Intent in, int minWidth, int minHeight)
    {
        in.putExtra("MyCropAct.minWidth", minWidth);
        in.putExtra("MyCropAct.minHeight", minHeight);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        if (getIntent() != null)
        {
            this.minWidth = getIntent().getIntExtra("MyCropAct.minWidth", 0);
            this.minHeight = getIntent().getIntExtra("MyCropAct.minHeight", 0);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        mMenu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handles the crop item here so it reaches the size check instead of the base handler.
        if (item.getItemId() == R.id.menu_crop)
        {
            cropAndSaveImage();
            return true;
        } else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void cropAndSaveImage()
    {
        try
        {
            // UCropActivity 와 CropImageView 의 private 필드를 리플렉션으로 읽기
            Field mGestureCropImageViewField = UCropActivity.class.getDeclaredField("mGestureCropImageView");
            mGestureCropImageViewField.setAccessible(true);
            GestureCropImageView mGestureCropImageView = (GestureCropImageView) mGestureCropImageViewField.get(this);

            Field mCropRectField = CropImageView.class.getDeclaredField("mCropRect");
            mCropRectField.setAccessible(true);
            RectF mCropRect = (RectF) mCropRectField.get(mGestureCropImageView);
            Field mMaxResultImageSizeXField = CropImageView.class.getDeclaredField("mMaxResultImageSizeX");
            mMaxResultImageSizeXField.setAccessible(true);
            int mMaxResultImageSizeX = (Integer) mMaxResultImageSizeXField.get(mGestureCropImageView);

            Field mMaxResultImageSizeYField = CropImageView.class.getDeclaredField("mMaxResultImageSizeY");
            mMaxResultImageSizeYField.setAccessible(true);
            int mMaxResultImageSizeY = (Integer) mMaxResultImageSizeYField.get(mGestureCropImageView);

            // 잘라낸 결과 이미지의 크기 계산
            float currentScale = mGestureCropImageView.getCurrentScale();
            // Mirrors the output sizing: the crop rectangle in view pixels divided by the current
            // scale gives source-image pixels, and when a maximum result size is set and exceeded,
            // the scale is raised so the result fits. For example, a 1000x500 rectangle at scale
            // 0.5 is 2000x1000 source pixels; with a 1000x1000 maximum, scaleX 0.5 and scaleY 1.0
            // give 0.5, the scale becomes 1.0 and the result is 1000x500.
            if (mMaxResultImageSizeX > 0 && mMaxResultImageSizeY > 0)
            {
                float cropWidth = mCropRect.width() / currentScale;
                float cropHeight = mCropRect.height() / currentScale;
                if (cropWidth > mMaxResultImageSizeX || cropHeight > mMaxResultImageSizeY)
                {
                    float scaleX = mMaxResultImageSizeX / cropWidth;
                    float scaleY = mMaxResultImageSizeY / cropHeight;
                    float resizeScale = Math.min(scaleX, scaleY);
                    currentScale /= resizeScale;
                }
            }

            int cropWidth = Math.round(mCropRect.width() / currentScale);
            int cropHeight = Math.round(mCropRect.height() / currentScale);

            // Returning here skips saving, so the user can adjust the crop and try again.
            if (cropWidth < minWidth || cropHeight < minHeight)
            {
                DialogUtils.showDialog(MyCropAct.this, "照片裁剪后的尺寸(" + cropWidth + "*" + cropHeight + ")，不能小于规定尺寸(" + minWidth + "*" + minHeight + ")!", null);
                return;
            }

            super.cropAndSaveImage();

        } catch (Exception e)
        {
            // Any reflection failure lands here, and then nothing is cropped or saved.
            e.printStackTrace();
        }
    }

}
