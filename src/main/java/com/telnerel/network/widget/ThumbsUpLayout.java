/*
 * Subclasses choose the image through getThumbsRes. Each addThumbs call adds a new 36dp ImageView
 * anchored at the bottom centre and animates it with a ViewPropertyAnimator, so several icons can
 * be in flight at once. Each icon removes itself from the layout when its animation ends.
 */
package com.telnerel.network.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

/**
 * 礼物飘动动画：每次 addThumbs 从底部中间飘起一个图标并淡出
 */
public abstract class ThumbsUpLayout extends FrameLayout {

    /**
     * One generator per layout gives each icon its own sideways drift.
     */
    private final Random mRandom = new Random();

    public ThumbsUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract int getThumbsRes();

    public void addThumbs() {
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (36 * density);
        final ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(getThumbsRes());
        addView(imageView, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        imageView.setScaleX(0.3f);
        imageView.setScaleY(0.3f);
        // When laid out, the icon rises through the full free height. Before layout, or when the
        // layout is shorter than the icon, it rises 300dp instead.
        float rise = getHeight() > size ? getHeight() - size : 300 * density;
        // Over 2.5 s the icon grows from 30% to full size while fading to transparent, slowing
        // towards the end. The drift is random within a quarter of the width either side: a 1080
        // px wide layout gives -270 to +270 px.
        imageView.animate()
                .scaleX(1f).scaleY(1f)
                .translationY(-rise)
                .translationX((mRandom.nextFloat() - 0.5f) * getWidth() / 2)
                .alpha(0f)
                .setDuration(2500)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the view in the end action stops finished icons from piling up
                        // as children.
                        removeView(imageView);
                    }
                })
                .start();
    }
}
