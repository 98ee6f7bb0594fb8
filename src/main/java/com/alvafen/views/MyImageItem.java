/*
 * ImageView that decodes an image file on a background MyThread into a downsampled thumbnail sized
 * to the screen area. It then posts to the owning MyImageView's handler to show the thumbnail,
 * enable or disable dragging and report "_succeed" or "_failed" to the callback. The URL and
 * Runnable overloads first produce the file, then hand off to the file overload. In big-scale
 * mode, toLoadingBigImageRegion decodes the visible part of the full-resolution file and onDraw
 * paints it over the thumbnail. setImageItem must be called before any setImageFile, because
 * loading calls into that object at once.
 */
package com.alvafen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvafen.utils.MyCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyImageItem extends ImageView{
    private MyImageView mImageItem;
    /**
     * Entries 2 and 3 are the size of the decoded thumbnail, not the size of the view.
     */
    private int[] mSize = new int[4];//0.originalWidth, 1.originalHeight, 2.width, 3.height
    private int mInSampleSize;
    private Paint mPaint;
    private BitmapRegionDecoder mBitmapRegionDecoder;
    /**
     * Destination of the region bitmap in view coordinates, used by onDraw.
     */
    private Rect mRectForCache = new Rect();
    private Bitmap mBitmapForThumb, mBitmapForCache;
    /**
     * mThread runs the file load and mThreadForCache runs the region decode; each is replaced when
     * a new load of its kind starts.
     */
    private MyImageContainer.MyThread mThread, mThreadForCache;
    private MyCallback myCallback;
    private File mFile;

    private boolean isDetachedFromWindow;

    public MyImageItem(Context context) {
        super(context);
        init();
    }

    public MyImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyImageItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
    }

    public void setMyCallback(MyCallback myCallback){
        this.myCallback = myCallback;
    }

    public int getInSampleSize() {
        return mInSampleSize;
    }

    public void setImageItem(MyImageView imageContainer){
        this.mImageItem = imageContainer;
    }

    public void setImageFile(File file){
        // Sets the old load's stop flag so it will not post its result, then also calls stop(),
        // ignoring anything stop() throws.
        if(mThread != null){
            mThread.setStop(true);
            try {
                mThread.stop();
            } catch (Exception e) {
            }
        }
        mFile = file;
        // Dragging stays disabled until a thumbnail has actually been decoded.
        mImageItem.setCanDragView(false);
        // Cleared so the next region decode opens the new file instead of the previous one.
        mBitmapRegionDecoder = null;
        mThread = new MyImageContainer.MyThread(){
            @Override
            public void run() {
                if(isStop())
                    return;

                boolean succeed = false;
                try{
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
                    mSize[0] = options.outWidth;
                    mSize[1] = options.outHeight;
                    int width = getResources().getDisplayMetrics().widthPixels;
                    int height = getResources().getDisplayMetrics().heightPixels;

                    mInSampleSize = 0;
                    // The pixel count is halved per step until it no longer exceeds the screen
                    // area. Example: a 4000x3000 image (12,000,000 px) on a 1080x1920 screen
                    // (2,073,600 px) gives 6M, then 3M, then 1.5M, so the value is 3. An image no
                    // larger than the screen keeps 0, meaning no downsampling.
                    while (width * height < options.outWidth * options.outHeight / (1 << mInSampleSize)){
                        mInSampleSize++;
                    }

                    options.inJustDecodeBounds = false;
                    options.inSampleSize = mInSampleSize;
                    mBitmapForThumb = BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);

                    mSize[2] = mBitmapForThumb.getWidth();
                    mSize[3] = mBitmapForThumb.getHeight();

                    succeed = true;
                }catch(Exception e){
                    e.printStackTrace();
                }
                final String keystr = succeed ? "_succeed" : "_failed";
                // Checked again after the slow decode so that a load replaced meanwhile does not
                // overwrite the newer image.
                if(isStop()){
                    return;
                }
                // Bitmap and drag changes are made on the handler's thread. A failed decode sets a
                // null bitmap and disables dragging.
                mImageItem.getHandler().post(new Runnable(){

                    @Override
                    public void run() {
                        MyImageItem.this.setImageBitmap(mBitmapForThumb);
                        if(mBitmapForThumb != null){
                            mImageItem.setCanDragView(true);
                        }else{
                            mImageItem.setCanDragView(false);
                        }
                        if(myCallback != null){
                            myCallback.myCallback(keystr);
                        }
                    }
                });
            }
        };
        mThread.start();
    }

    public void setImageFile(final String url, File file){
        final File file0 = file;
        // An existing file counts as already downloaded, because download only renames the
        // finished temp file into place.
        if(file.exists()){
            setImageFile(file);
            return;
        }
        if(mThread != null){
            // This only raises the flag, so the old download still runs to the end but then
            // returns before posting.
            mThread.setStop(true);
        }
        mThread = new MyImageContainer.MyThread(){
            @Override
            public void run() {
                download(url, file0);
                if(!file0.exists()){
                    return;
                }
                if(isStop()){
                    return;
                }
                mImageItem.getHandler().post(new Runnable(){
                    @Override
                    public void run() {
                        // isStop here reads the download thread's flag; the call starts a fresh
                        // decode thread that replaces mThread.
                        if(!isStop()){
                            setImageFile(file0);
                        }
                    }
                });
            }
        };
        mThread.start();
    }

    /**
     * The caller's Runnable runs on the worker thread and must have written the file by the time
     * it returns, since the file's existence is checked right after.
     */
    public void setImageFile(File file, Runnable downloadRun){
        final Runnable r = downloadRun;
        final File file0 = file;
        if(file.exists()){
            setImageFile(file);
            return;
        }
        if(mThread != null){
            mThread.setStop(true);
        }
        mThread = new MyImageContainer.MyThread(){
            @Override
            public void run() {
                r.run();
                if(!file0.exists()){
                    return;
                }
                if(isStop()){
                    return;
                }
                mImageItem.getHandler().post(new Runnable(){
                    @Override
                    public void run() {
                        if(!isStop()){
                            setImageFile(file0);
                        }
                    }
                });
            }
        };
        mThread.start();
    }

    public float getOriginalSizeScale(){
        // ratio of the original image width to its currently displayed width
        return mSize[0]/(mSize[2] * mImageItem.getOldScale());
    }

    public boolean isOpenBigPicMode(){
        // A sample size of at least 1 means the image area exceeded the screen area, so the
        // thumbnail lost detail.
        return mImageItem.isBigScaleMode() && mInSampleSize >= 1;
    }

    public void toLoadingBigImageRegion(){
        if(!isOpenBigPicMode())
            return;
        toStopLoadingBigImageRegion();
        mThreadForCache = new MyImageContainer.MyThread(){
            @Override
            public void run() {
                if(isStop())
                    return;
                try{
                    Rect rect = new Rect();
                    float currentScale = mImageItem.getCurScale();
                    float currentX = mImageItem.getCurX();
                    float currentY = mImageItem.getCurY();
                    int originalWidth = mSize[0];
                    int width = mSize[2];
                    int height = mSize[3];
                    float currentWidth = currentScale * width;
                    float currentHeight = currentScale * height;
                    float viewWidth = getWidth();
                    float viewHeight = getHeight();
                    // The destination starts at the image's on-screen top-left corner, or at 0
                    // where the image extends past the view's edge, and runs to the view's right
                    // and bottom edges.
                    float left = currentX < 0 ? 0 : currentX;
                    float top = currentY < 0 ? 0 : currentY;
                    float right = viewWidth;
                    float bottom = viewHeight;
                    mRectForCache.set((int)(left+0.5f), (int)(top+0.5f), (int)(right+0.5f), (int)(bottom+0.5f));

                    // This is screen pixels per original pixel, applied to both axes.
                    float scale = currentWidth / originalWidth;
                    left = currentX > 0 ? 0 : -currentX;
                    top = currentY > 0 ? 0 : -currentY;
                    right = left + Math.min(viewWidth, currentWidth);
                    bottom = top + Math.min(viewHeight, currentHeight);
                    // Example: an original width of 4000, a thumbnail width of 500 and a current
                    // scale of 4 give a scale of 0.5. With currentX at -300 on a 1080 px wide
                    // view, left is 300 and right is 1380, so source columns 600 to 2760 are
                    // decoded.
                    rect.set((int)(left/scale+0.5f), (int)(top/scale+0.5f), (int)(right/scale+0.5f), (int)(bottom/scale+0.5f));

                    // Created lazily and reused for every region of the same file.
                    if(mBitmapRegionDecoder == null){
                        mBitmapRegionDecoder = BitmapRegionDecoder.newInstance(mFile.getAbsolutePath(), false);
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = mBitmapRegionDecoder.decodeRegion(rect, options);
                    // A region decode that was stopped or replaced while running is dropped.
                    if(isStop())
                        return;
                    mBitmapForCache = bitmap;
                    // The bitmap is assigned on the worker thread; invalidate is posted so that
                    // onDraw picks it up on the handler's thread.
                    mImageItem.getHandler().post(new Runnable(){
                        @Override
                        public void run() {
                            MyImageItem.this.invalidate();
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        mThreadForCache.start();
    }

    public void toStopLoadingBigImageRegion(){
        if(mThreadForCache != null){
            mThreadForCache.setStop(true);
            try {
                mThreadForCache.stop();
            } catch (Exception e) {
            }
        }
        // Clearing the cached bitmap keeps onDraw from painting a region that no longer matches
        // the current position or scale.
        mThreadForCache = null;
        mBitmapForCache = null;
    }

    public void toHiddenBigImageRegion(){
        toStopLoadingBigImageRegion();
        mBitmapForCache = null;
        // Redraws so that only the thumbnail is shown.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mBitmapForCache != null){
            Rect rectSrc = new Rect(0, 0, mBitmapForCache.getWidth(), mBitmapForCache.getHeight());
            // The whole region bitmap is stretched into mRectForCache, on top of the thumbnail
            // drawn by super.
            canvas.drawBitmap(mBitmapForCache, rectSrc, mRectForCache, mPaint);
        }
    }

    /**
     * Does a blocking HTTP GET and writes the response body to the given file; it must not run on
     * the handler's thread. Any status other than 200 or any exception leaves no file at the
     * target path, which is how callers detect failure.
     */
    public static void download(String imageUrl, File file){
        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            if (conn.getResponseCode() == 200) {
                in = conn.getInputStream();
            } else {
                return;
            }
            // The body is written to a ".temp" sibling file and renamed only after it is flushed,
            // so the target path never holds a partial image.
            File file0 = new File(file.getAbsolutePath() + ".temp");
            if (!file0.getParentFile().exists()) {
                file0.getParentFile().mkdirs();
            }
            if(file.exists())
                file0.delete();
            out = new FileOutputStream(file0);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            file0.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(in != null)
                    in.close();
                if(out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isDetachedFromWindow = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        isDetachedFromWindow = true;
        super.onDetachedFromWindow();
        // Stops region decoding so that no new region bitmap is posted once the view has left the
        // window.
        toStopLoadingBigImageRegion();
    }
}
