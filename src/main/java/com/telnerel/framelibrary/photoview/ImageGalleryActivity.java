/*
 * Builds its whole screen in code: a black frame holding a pager and a white counter near the
 * bottom edge. createView reads the image list and builds the views, and initView then relies on
 * both to attach the adapter, follow page changes and jump to the start page. mImages is shared by
 * the adapter and showIndex.
 */
package com.telnerel.framelibrary.photoview;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnerel.baselibrary.base.BaseFragmentActivity;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.util.DensityUtils;

import java.util.ArrayList;

/**
 * 查看大图：extra "images"（ArrayList<String> 地址）、"position"（起始页），点击图片关闭
 */
public class ImageGalleryActivity extends BaseFragmentActivity {
    /**
     * Never null once createView has run, because a missing extra becomes an empty list, which
     * gives a pager with no pages.
     */
    private ArrayList<String> mImages;
    private ViewPager mViewPager;
    private TextView mIndexTv;

    @Override
    public void createView() {
        mImages = getIntent().getStringArrayListExtra("images");
        if (mImages == null) {
            mImages = new ArrayList<>();
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mViewPager = new ViewPager(this);
        root.addView(mViewPager);
        mIndexTv = new TextView(this);
        mIndexTv.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 30dp is converted to pixels for the current screen density.
        lp.bottomMargin = DensityUtils.dp2px(this, 30);
        root.addView(mIndexTv, lp);
        setContentView(root);
    }

    @Override
    public void initView() {
        // One helper is shared by every page the adapter creates.
        final GlideHelper glideHelper = new GlideHelper();
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // This works because instantiateItem returns the page view itself as its key
                // object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageGalleryActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Each page is added to the container here and removed in destroyItem, so the
                // pager holds only the pages that are instantiated and not yet destroyed.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Loading is handed to GlideHelper with this page's address, and position is below
                // getCount() here.
                glideHelper.initPhotoView(ImageGalleryActivity.this, mImages.get(position), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Defaults to the first page. The counter is set directly so it is right even when no page
        // change is reported, as when the start page is already current.
        int position = getIntent().getIntExtra("position", 0);
        mViewPager.setCurrentItem(position);
        showIndex(position);
    }

    @Override
    public void initData() {
    }

    private void showIndex(int position) {
        // Turns the zero-based page into a one-based label, so page 0 of 5 images reads "1 / 5".
        mIndexTv.setText((position + 1) + " / " + mImages.size());
    }
}
