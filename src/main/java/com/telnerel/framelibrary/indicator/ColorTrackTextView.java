/*
 * TextView that draws its text twice with two paints, each clipped to one side of a split point,
 * so the text changes color across its width as progress goes from 0 to 1. Direction picks the
 * edge the changed color grows from.
 */
package com.telnerel.framelibrary.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 按进度分两种颜色绘制文字：progress 部分为 changeColor，其余为 defaultColor
 */
public class ColorTrackTextView extends TextView {
    private final Paint mDefaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mChangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCurrentProgress = 0f;
    private Direction mDirection = Direction.DIRECTION_LEFT;

    public enum Direction {
        /** 从左向右变色 */
        DIRECTION_LEFT,
        /** 从右向左变色 */
        DIRECTION_RIGHT
    }

    public ColorTrackTextView(Context context) {
        this(context, null);
    }

    public ColorTrackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Both paints start with the current text color, so nothing changes visually until
        // setChangeColor or setDefaultColor.
        mDefaultPaint.setColor(getCurrentTextColor());
        mChangePaint.setColor(getCurrentTextColor());
    }

    public void setDirection(Direction direction) {
        mDirection = direction;
    }

    public void setCurrentProgress(float currentProgress) {
        mCurrentProgress = currentProgress;
        // The color setters don't invalidate, so they show on the next redraw, e.g. the next
        // progress update.
        invalidate();
    }

    public void setChangeColor(int changeColor) {
        mChangePaint.setColor(changeColor);
    }

    public void setDefaultColor(int defaultColor) {
        mDefaultPaint.setColor(defaultColor);
    }

    /**
     * super.onDraw is not called, so only these two clipped passes draw the text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Progress is a fraction of the width, e.g. 0.3 on a 200px view splits at 60px.
        int middle = (int) (mCurrentProgress * getWidth());
        if (mDirection == Direction.DIRECTION_LEFT) {
            drawText(canvas, mChangePaint, 0, middle);
            drawText(canvas, mDefaultPaint, middle, getWidth());
        } else {
            // From the right the changed part is the last middle pixels, e.g. 140 to 200 for the
            // case above.
            drawText(canvas, mChangePaint, getWidth() - middle, getWidth());
            drawText(canvas, mDefaultPaint, 0, getWidth() - middle);
        }
    }

    private void drawText(Canvas canvas, Paint paint, int start, int end) {
        String text = getText().toString();
        // Size is copied from the view on every draw, so setTextSize applies to both paints.
        paint.setTextSize(getTextSize());
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centers vertically: half the view height plus half the font height, minus the descent
        // below the baseline.
        int baseline = getHeight() / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        canvas.save();
        canvas.clipRect(start, 0, end, getHeight());
        // Both passes draw at the same centered position, so the two clipped halves line up.
        canvas.drawText(text, (getWidth() - bounds.width()) / 2f - bounds.left, baseline, paint);
        canvas.restore();
    }
}
