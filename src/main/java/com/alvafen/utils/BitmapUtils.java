/*
 * Decodes, downsamples, rotates, crops and encodes Android bitmaps, and builds simple colored
 * drawables. The file-based paths first read image bounds with inJustDecodeBounds and pick an
 * integer sample size with calculateInSampleSize. They then decode, scale so the shorter side
 * matches a requested minimum, and turn the result upright from its EXIF orientation. The result
 * is either written as a JPEG by saveBitmap or returned as Base64 JPEG text by bitmapToStream. The
 * circle helpers mask a bitmap with an oval on an offscreen layer and may add a white ring. Every
 * helper on the outer class is static except toRoundBitmap, and the only shared state is the Size
 * default ratio.
 */
package com.alvafen.utils;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("NewApi")
public class BitmapUtils {


    /**
     * Mutable width and height pair; the helpers derive a height from a width using the ratio held
     * in _default_size.
     */
    public static class Size {
        private int width = 0;                    // 宽
        private int height = 0;                    // 高

        /**
         * Ratio source for both helpers below; it is a public mutable instance, so calling its
         * setters changes the ratio for every caller.
         */
        public static final Size _default_size = new Size(16, 9);

        public Size(int w, int h) {
            this.width = w;
            this.height = h;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Integer division truncates: width 1280 gives 1280*9/16 = 720, while width 100 gives
         * 900/16 = 56.
         */
        public void changeToDefaultScaleByWidth() {
            setHeight(getWidth() * _default_size.getHeight() / _default_size.getWidth());
        }

        /**
         * Same formula without an instance, e.g. 1920 returns 17280/16 = 1080.
         */
        public static int getDefaultScaleHeight(int width) {
            return width * _default_size.getHeight() / _default_size.getWidth();
        }


    }

    /**
     * Writes source to target as an upright JPEG whose shorter side is brought to minWidth, and
     * returns saveBitmap's result. Example: a 4000x3000 file with minWidth 800 takes the scaling
     * branch, s = max(0.2, 0.2667) = 0.2667, and the saved bitmap is 1067x800.
     */
    public static boolean saveImageByMinWidth(File source, File target, int minWidth, int quality) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bounds-only decode: fills outWidth and outHeight without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), opts);
        int originWidth = opts.outWidth;
        int originHeight = opts.outHeight;

        int targetWidth = minWidth;
        int targetHeight = minWidth;
        float s;

        boolean bResult;
        Bitmap bm;
        // only set when a scaled copy is made, so the decoded source is recycled separately
        Bitmap b1 = null;

        // If minWidth already reaches either side, the image is decoded with sampling alone and no
        // thumbnail pass runs.
        if (targetWidth >= originWidth || targetWidth >= originHeight) {
            // 不需要缩放
            bm = BitmapUtils.decodeSampledBitmapFromFile(source.getAbsolutePath(), targetWidth, targetHeight);
        } else {
            float s0 = (float) targetWidth / originWidth;
            float s1 = (float) targetWidth / originHeight;
            // Taking the larger ratio makes the shorter side land on minWidth, so neither side
            // falls below it.
            s = Math.max(s0, s1);
            // The sampled decode can be smaller than the final size (4000x3000 at sample 4 gives
            // 1000x750), so extractThumbnail may scale it back up.
            b1 = BitmapUtils.decodeSampledBitmapFromFile(source.getAbsolutePath(), targetWidth, targetHeight);

            Matrix mx = new Matrix();
            mx.postScale(s, s);

            // The target keeps the original aspect ratio; adding 0.5f before the int cast rounds
            // to the nearest pixel.
            bm = ThumbnailUtils.extractThumbnail(b1, (int) (originWidth * s + 0.5f), (int) (originHeight * s + 0.5f));
        }
        // Rotation runs after scaling, so only the smaller bitmap is copied by the rotate.
        int d = BitmapUtils.getBitmapDirect(source.getAbsolutePath());
        if (d != 0) {
            bm = BitmapUtils.changeBitmapDirect(bm, d);
        }
        bResult = BitmapUtils.saveBitmap(bm, target, quality);

        // Both bitmaps are released after the file is written; the isRecycled checks skip a second
        // recycle when both names refer to the same object.
        if (b1 != null && !b1.isRecycled()) {
            b1.recycle();
        }
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }

        return bResult;
    }

    /**
     * Same sizing as saveImageByMinWidth, but returns the upright JPEG as Base64 text instead of
     * writing a file.
     */
    public static String transImageStreamByMinWidth(File source, int minWidth, int quality) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), opts);

        // Decoded before the branch is chosen, so both branches start from the same sampled
        // bitmap.
        Bitmap bmSource = BitmapUtils.decodeSampledBitmapFromFile(source.getAbsolutePath(), minWidth, minWidth);
        int originWidth = opts.outWidth;
        int originHeight = opts.outHeight;
        int targetWidth = minWidth;
        int targetHeight = minWidth;
        Bitmap bmFinal;

        // When minWidth reaches either side, the sampled bitmap is only rotated and encoded.
        if (targetWidth >= originWidth || targetWidth >= originHeight) {
            // 不需要缩放
            bmFinal = BitmapUtils.changeBitmapDirect(source.getAbsolutePath(), bmSource, true);

            String val = BitmapUtils.bitmapToStream(bmFinal, quality);

            if (!bmFinal.isRecycled()) {
                bmFinal.recycle();
            }
            return val;
        } else {
            float s0 = (float) targetWidth / originWidth;
            float s1 = (float) targetWidth / originHeight;
            float s = Math.max(s0, s1);

            Matrix mx = new Matrix();
            mx.postScale(s, s);

            // The shorter side becomes minWidth: 3000x4000 with 800 gives s = 0.2667 and a
            // 800x1067 thumbnail.
            Bitmap bm1 = ThumbnailUtils.extractThumbnail(bmSource, (int) (originWidth * s + 0.5f), (int) (originHeight * s + 0.5f));

            bmFinal = BitmapUtils.changeBitmapDirect(source.getAbsolutePath(), bm1, true);

            String val = BitmapUtils.bitmapToStream(bmFinal, quality);

            // Released only after bitmapToStream has read bmFinal.
            if (!bmSource.isRecycled()) {
                bmSource.recycle();
            }
            if (!bmFinal.isRecycled()) {
                bmFinal.recycle();
            }
            return val;
        }
    }

    /**
     * Returns {width, height} from a bounds-only decode; BitmapFactory sets outWidth to -1 when
     * the file cannot be decoded.
     */
    public static int[] getBitmapSize(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        return new int[]{opts.outWidth, opts.outHeight};
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees of rotation; normal, undefined or
     * mirrored orientations and unreadable files give 0.
     */
    public static int getBitmapDirect(String filePath) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int d = 0;
        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    d = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    d = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    d = 270;
                    break;
            }
        }
        return d;
    }

    /**
     * Returns a rotated, filtered copy; for 90 or 270 degrees the width and height swap. The input
     * bitmap is left for the caller to recycle.
     */
    public static Bitmap changeBitmapDirect(Bitmap bitmap, int d) {
        Matrix matrix = new Matrix();
        matrix.postRotate(d);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Reads the rotation the same way as getBitmapDirect and applies it only when bChange is true;
     * with no rotation the same bitmap instance comes back.
     */
    public static Bitmap changeBitmapDirect(String filePath, Bitmap bitmap, boolean bChange) {
        if (!bChange) {
            return bitmap;
        }
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int d = 0;
        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    d = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    d = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    d = 270;
                    break;
            }
        }
        if (d != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(d);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Two-pass decode: the first pass only measures, and the second decodes with the sample size
     * computed from those bounds.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int requestWidth, int requestHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, requestWidth, requestHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * File variant of the two-pass decode; it is synchronized on the class, so concurrent callers
     * decode one at a time.
     */
    public static synchronized Bitmap decodeSampledBitmapFromFile(String fileName, int requestWidth, int requestHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);

        options.inSampleSize = calculateInSampleSize(options, requestWidth, requestHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(fileName, options);
    }

    /**
     * The locals are crossed, so width holds outHeight and height holds outWidth. The first guess
     * is outHeight/requestHeight when the image is wider than tall, otherwise
     * outWidth/requestWidth. The loop then raises it until the decoded pixel count is at most
     * twice the requested count, and 1 is returned when both sides already fit. Example: 4000x3000
     * at 800x800 gives round(3000/800) = 4, and 12,000,000/16 = 750,000 is under the 1,280,000
     * cap, so 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options op, int requestWidth, int requestHeight) {
        final int width = op.outHeight;
        final int height = op.outWidth;

        int inSampleSize = 1;

        if (width > requestHeight || height > requestWidth) {

            if (height > width) {
                inSampleSize = Math.round((float) width / (float) requestHeight);
            } else {
                inSampleSize = Math.round((float) height / (float) requestWidth);
            }

            final float totalPixels = width * height;

            final float totalReqPixelsCap = requestWidth * requestHeight * 2;

            // A first guess of 0 (e.g. 1000x100 at 800x800) makes the float division infinite, so
            // the loop lifts it to 1.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Stretches to exactly width x height, ignoring aspect ratio; any exception is printed and
     * null is returned.
     */
    public static Bitmap getScaledImage(Bitmap image, int width, int height) {
        Bitmap scaledImage = null;
        try {
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale((float) width / imageWidth, (float) height / imageHeight);
            Bitmap scaledImage1 = Bitmap.createBitmap(image, 0, 0, imageWidth,
                    imageHeight, matrix, true);
            return scaledImage1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scaledImage;
    }

    // 将头像变为圆图
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        // Crops a square and masks it to a circle: taller images keep the top square and wider
        // ones keep the centered square. Example 300x200: clip is 50, the source is 50..250 by
        // 0..200, and the output is 200x200 with a corner radius of 100.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }
        Bitmap output = Bitmap.createBitmap(width,
                height, Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);
        // Clears to transparent so pixels outside the circle stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps bitmap pixels only where the circle was painted; the gray color matters
        // only through its full alpha.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * Accepts raw Base64 or a data URI, dropping everything up to and including ";base64," (8
     * characters). Returns null for null input, bad Base64 or bytes BitmapFactory cannot decode.
     */
    public static final Bitmap streamToBitmap(String strStream) {
        Bitmap val = null;
        try {
            int i = strStream.indexOf(";base64,");
            if (i >= 0) {
                strStream = strStream.substring(i + 8);
            }
            byte[] bytes = Base64.decode(strStream, Base64.DEFAULT);
            val = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return val;
        } catch (Exception ex) {
            ex.printStackTrace();
            return val;
        }
    }

    /**
     * JPEG drops any alpha, and Base64.DEFAULT output includes line breaks.
     */
    public static final String bitmapToStream(Bitmap bmp, int quality) {
        String out = null;
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, bao);
        byte[] ba = bao.toByteArray();
        out = Base64.encodeToString(ba, Base64.DEFAULT);
        return out;

    }

    /**
     * StateListDrawable picks the first matching entry, so pressed is checked before focused, and
     * the empty state set, which matches anything, must stay last. The selected color is the one
     * shown while pressed.
     */
    public static final Drawable getDrawableForStatus(int backColorNormal, int backColorFocused, int backColorSelected) {
        StateListDrawable back = new StateListDrawable();
        back.addState(new int[]{android.R.attr.state_pressed}, getDrawable(backColorSelected));
        back.addState(new int[]{android.R.attr.state_focused}, getDrawable(backColorFocused));
        back.addState(new int[]{}, getDrawable(backColorNormal));
        return back;
    }

    /**
     * Red while pressed or focused and transparent otherwise; each state comes from
     * getDrawable(int), so each carries its 1px black border.
     */
    public static final Drawable getDrawableDefault() {
        StateListDrawable back = new StateListDrawable();
        back.addState(new int[]{android.R.attr.state_pressed}, getDrawable(Color.RED));
        back.addState(new int[]{android.R.attr.state_focused}, getDrawable(Color.RED));
        back.addState(new int[]{}, getDrawable(Color.TRANSPARENT));
        return back;
    }

    /**
     * Outline only: a transparent fill with a stroke of the given width and color; radius and
     * width are in pixels.
     */
    public static final Drawable getDrawable(int radius, int width, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(radius);
        drawable.setStroke(width, color);
        return drawable;
    }

    /**
     * A filled shape whose border is added only for width > 0, so 0 or a negative width gives no
     * outline.
     */
    public static final Drawable getDrawable(int fillColor, int radius, int width, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        if (width > 0) {
            drawable.setStroke(width, color);//设置边框颜色
        }
        return drawable;
    }

    /**
     * Fixed 5px corners and a 1px opaque black border.
     */
    public static final Drawable getDrawable(int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(5);
        drawable.setStroke(1, 0xff000000);//设置边框颜色
        return drawable;
    }

    /**
     * Creates the file if it is missing and writes a JPEG at quality 0-100, replacing any earlier
     * content because FileOutputStream truncates. Returns false on any exception.
     */
    public static boolean saveBitmap(Bitmap bmp, File file, int quality) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            Bitmap bb = Bitmap.createBitmap(bmp);
            bb.compress(CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Masks bmp to the oval inside its bounds and draws a white ring when strokeWidth is non-zero;
     * the result is a circle only for a square bmp.
     */
    public static Bitmap changeToCircleBitmap(Bitmap bmp, int strokeWidth) {
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);
        Paint bmpPaint = new Paint();
        bmpPaint.setFilterBitmap(false);
        bmpPaint.setAntiAlias(true);
        // DST_IN keeps the layer's existing pixels only where the mask is opaque.
        bmpPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // An offscreen layer isolates the masking to the bitmap drawn into it, and restoreToCount
        // composites the result onto output.
        int layerId = canvas.saveLayer(0, 0, width, height, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        bmpDrawable.setBounds(0, 0, width, height);
        bmpDrawable.draw(canvas);
        canvas.drawBitmap(createOvalBitmap(width, height, strokeWidth), 0, 0, bmpPaint);

        canvas.restoreToCount(layerId);

        // The border is drawn after the layer is restored, so the mask does not clip it.
        drawBorder(canvas, width, height, strokeWidth, Color.WHITE);

        return output;
    }

    /**
     * The stroke is centered on the radius, so width 100 with stroke 4 gives radius 48, and the
     * ring's outer edge reaches 50, the bitmap edge. Only width sets the radius.
     */
    private static void drawBorder(Canvas canvas, int width, int height, int strokeWidth, int strokeColor) {
        if (strokeWidth == 0) {
            return;
        }

        Paint bmpPaint = new Paint();
        bmpPaint.setStyle(Style.STROKE);
        bmpPaint.setAntiAlias(true);
        bmpPaint.setColor(strokeColor);
        bmpPaint.setStrokeWidth(strokeWidth);

        canvas.drawCircle(width >> 1, height >> 1, (width - strokeWidth) >> 1, bmpPaint);
    }

    /**
     * Opaque black oval from the default Paint, used as an alpha mask; the inset is strokeWidth -
     * 3 but at least 1, so stroke 5 insets 2 and stroke 2 insets 1.
     */
    public static Bitmap createOvalBitmap(int width, int height, int strokeWidth) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int marge = 1;
        if ((strokeWidth - 3) > 0) {
            marge = strokeWidth - 3;
        }
        RectF rectF = new RectF(marge, marge, width - marge, height - marge);
        canvas.drawOval(rectF, paint);
        return bitmap;
    }


}
