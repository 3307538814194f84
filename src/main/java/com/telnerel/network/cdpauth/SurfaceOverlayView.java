/*
 * Draws a full-screen mask with a clear rectangle at its centre, white L-shaped brackets at the
 * rectangle's four corners, and a one-line prompt centred above it. initView works out every paint
 * and coordinate once from the screen's pixel size, and onDraw only reads those fields.
 */
package com.telnerel.network.cdpauth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.telnerel.network.R;

public class SurfaceOverlayView extends View {
    private Paint mPaint;
    private Paint mWhitePaint;
    private Paint mTextPaint;
    private int mLineWidth;
    private int mLineLength;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mOverlayeWidth;
    private int mOverlayeHeight;
    /**
     * Window edges are in screen pixels and are used directly as canvas coordinates, so the window
     * is centred in the view only when the view fills the screen.
     */
    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    public SurfaceOverlayView(Context context) {
        this(context, null);
    }

    public SurfaceOverlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurfaceOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(context.getResources().getColor(R.color.overlay));

        mWhitePaint = new Paint();
        mWhitePaint.setStyle(Paint.Style.FILL);
        mWhitePaint.setAntiAlias(true);
        mWhitePaint.setColor(context.getResources().getColor(R.color.white));

        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStrokeWidth(3);
        mTextPaint.setTextSize(DisplayUtil.sp2Px(14));
        mTextPaint.setColor(context.getResources().getColor(R.color.white));
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        mLineWidth = DisplayUtil.dp2Px(3);
        // If dp2Px(3) returns 9, each bracket arm is 90 by 9 pixels.
        mLineLength = mLineWidth * 10;

        mScreenWidth = DisplayUtil.getScreenWidthPixel();
        mScreenHeight = DisplayUtil.getScreenHeightPixel();
        // On a 1080 x 1920 screen this gives width 810 and height 512 (810 / 1.58 = 512.66,
        // truncated), with edges left 135, top 704, right 945 and bottom 1216.
        mOverlayeWidth = mScreenWidth * 3 / 4;
        mOverlayeHeight = (int) ((double) mOverlayeWidth / 1.58);
        mLeft = (mScreenWidth - mOverlayeWidth) / 2;
        mTop = (mScreenHeight - mOverlayeHeight) / 2;
        mRight = (mScreenWidth + mOverlayeWidth) / 2;
        mBottom = (mScreenHeight + mOverlayeHeight) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制背景色
        canvas.drawRect(0, 0, mLeft, mScreenHeight, mPaint);
        // These four rectangles tile the area outside the window without overlap: a full-height
        // left strip, then top, right and bottom strips that each begin where the earlier ones
        // end.
        canvas.drawRect(mLeft, 0, mScreenWidth, mTop, mPaint);
        canvas.drawRect(mRight, mTop, mScreenWidth, mScreenHeight, mPaint);
        canvas.drawRect(mLeft, mBottom, mRight, mScreenHeight, mPaint);

        // 绘制边框
        canvas.drawRect(mLeft - mLineWidth, mTop - mLineWidth, mLeft, mTop - mLineWidth + mLineLength, mWhitePaint);
        // Each corner gets a vertical and a horizontal bar, shifted outward by mLineWidth so they
        // frame the window's edge instead of covering it.
        canvas.drawRect(mLeft - mLineWidth, mTop - mLineWidth, mLeft - mLineWidth + mLineLength, mTop, mWhitePaint);
        canvas.drawRect(mRight + mLineWidth - mLineLength, mTop - mLineWidth, mRight + mLineWidth, mTop, mWhitePaint);
        canvas.drawRect(mRight, mTop - mLineWidth, mRight + mLineWidth, mTop - mLineWidth + mLineLength, mWhitePaint);
        canvas.drawRect(mLeft - mLineWidth, mBottom + mLineWidth - mLineLength, mLeft, mBottom + mLineWidth, mWhitePaint);
        canvas.drawRect(mLeft - mLineWidth, mBottom, mLeft - mLineWidth + mLineLength, mBottom + mLineWidth, mWhitePaint);
        canvas.drawRect(mRight + mLineWidth - mLineLength, mBottom, mRight + mLineWidth, mBottom + mLineWidth, mWhitePaint);
        canvas.drawRect(mRight, mBottom + mLineWidth - mLineLength, mRight + mLineWidth, mBottom + mLineWidth, mWhitePaint);

        String text = "请将身份证正面放入框中";
        // The y value is the text baseline, 16 dp above the window top, and x centres the summed
        // glyph width on the screen.
        canvas.drawText(text, (mScreenWidth - getTextWidth(mTextPaint, text)) / 2, mTop - DisplayUtil.dp2Px(16), mTextPaint);
    }

    /**
     * Sums each character's width rounded up, so it can exceed the true width (two glyphs of 14.2
     * give 30); null or empty input returns 0.
     */
    public static int getTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }
}
