/*
 * Shrinks the text size so the current text fits on one line within the view's width minus its
 * left and right padding. Whenever the text or the width changes, refitText measures the text with
 * a private Paint copied from the view's own paint. It steps down from maxTextSize one pixel at a
 * time until the text fits or minTextSize is reached, then applies the result in pixels.
 */
package com.alvafen.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoAjustSizeTextView extends TextView{

    private static float DEFAULT_MAX_TEXT_SIZE = 16;
    private static float DEFAULT_MIN_TEXT_SIZE = 8;
    // 最大文本大小
    private float maxTextSize;
    // 最小文本大小
    private float minTextSize;
    //　画笔
    private Paint testPaint;

    public AutoAjustSizeTextView(Context context) {
        super(context);
        initialise();
    }

    public AutoAjustSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    public AutoAjustSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise();
    }

    public AutoAjustSizeTextView(
            Context context,
            AttributeSet attrs,
            int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initialise();
    }

    private void initialise() {
        testPaint = new Paint();
        // 设置画笔为和textview一样
        testPaint.set(this.getPaint());
        //max size defaults to the initially specified text size unless it is too small
        maxTextSize = this.getTextSize();
        // getTextSize is in pixels, so a starting size of 8 px or less is replaced by 16; for
        // example, a 6 px start gives a maximum of 16.
        if (maxTextSize <= DEFAULT_MIN_TEXT_SIZE) {
            maxTextSize = DEFAULT_MAX_TEXT_SIZE;
        }

        minTextSize = DEFAULT_MIN_TEXT_SIZE;
    }

    private void refitText(String text, int textWidth) {
        // Before layout the width is 0, so calls made before the view has been sized leave the
        // text size unchanged.
        if (textWidth > 0) {
            // 控件可用宽度
            int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
            float trySize = maxTextSize;
            // 初始化画笔文本大小为最大文本大小
            testPaint.setTextSize(trySize);
            // 文字宽度超出可用宽度时逐步缩小画笔字体
            while ((trySize > minTextSize) && (testPaint.measureText(text) > availableWidth)) {
                trySize -= 1;
                if (trySize <= minTextSize) {
                    // 若动态画笔太小，则用最小文字大小
                    trySize = minTextSize;
                    break;
                }
                // 再次设置画笔大小
                testPaint.setTextSize(trySize);
            }

            // 最终确认字体大小
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }

    // 文字改变重设TextView大小
    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        refitText(text.toString(), this.getWidth());
    }

    // 当View大小发生改变的时候调用，例如TextView被安放在LinnerLayout中，如果
    // 重设LinnerLayout大小，则自适应文本大小
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only width changes trigger a refit; a change in height alone keeps the current size.
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }
}
