/*
 * Team screen with two tabs: a ViewPager holds LevelOneFragment and LevelTwoFragment, and a
 * TrackIndicatorView shows one ColorTrackTextView for each title in items. initView runs
 * initViewPager before initTabView, which hands the pager to the indicator and collects the tab
 * views into mIndicators. While the pager scrolls, the tabs on each side of the gap share the
 * colour fill in proportion to the offset. When a page settles, only its tab is fully coloured.
 * currentPosition records the last left-hand page, so tabs outside the scrolling pair can be reset
 * when it changes.
 */
package com.telnerel.network.activity.mine.promote;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.indicator.ColorTrackTextView;
import com.telnerel.framelibrary.indicator.IndicatorAdapter;
import com.telnerel.framelibrary.indicator.TrackIndicatorView;
import com.telnerel.framelibrary.util.DensityUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的团队
 */
public class MineTeamActivity extends BaseBackActivity {


    private Activity mActivity;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.mine_team_indicator)
    private TrackIndicatorView mTabView;

    @ViewById(R.id.mine_team_viewpager)
    private ViewPager mViewPager;

    /**
     * Tab views in the order getView creates them; the page listener indexes this list by page
     * position.
     */
    private List<ColorTrackTextView> mIndicators;
    /**
     * Its length sets the count for both the pager and the indicator, and each entry becomes a
     * tab's text.
     */
    private String[] items = {"一级团队", "二级团队"};

    /**
     * Left-hand page index last seen while scrolling. Its starting value of 0 is also the tab
     * coloured in at setup.
     */
    private int currentPosition = 0;

    /**
     * Cached so getItem returns the same fragment each time; position 0 gives LevelOneFragment and
     * any other position gives LevelTwoFragment.
     */
    private LevelOneFragment levelOneFragment;
    private LevelTwoFragment levelTwoFragment;

    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, MineTeamActivity.class);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_mine_team);
        mActivity = this;
        mIndicators = new ArrayList<>();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("我的团队");
    }

    @Override
    public void initView() {
        initViewPager();
        initTabView();
    }

    public void initViewPager() {
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    if (levelOneFragment == null) {
                        levelOneFragment = LevelOneFragment.newInstance(position);
                    }
                    return levelOneFragment;
                }
                if (levelTwoFragment == null) {
                    levelTwoFragment = LevelTwoFragment.newInstance(position);
                }
                return levelTwoFragment;
            }

            @Override
            public int getCount() {
                return items.length;
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                //当前滑动，改变position左边
                if (positionOffset > 0 && position < mIndicators.size()) {
                    // The offset is only above 0 between two pages. With an offset of 0.3, the
                    // left tab keeps 0.7 of its colour from the left side, and the right tab gains
                    // 0.3 from the right side.
                    ColorTrackTextView left = mIndicators.get(position);
                    left.setDirection(ColorTrackTextView.Direction.DIRECTION_LEFT);
                    left.setCurrentProgress(1 - positionOffset);

                    ColorTrackTextView right = mIndicators.get(position + 1);
                    right.setDirection(ColorTrackTextView.Direction.DIRECTION_RIGHT);
                    right.setCurrentProgress(positionOffset);
                }


                // When the left-hand page changes, every tab outside the current pair is cleared.
                // For example, once position becomes 1, tab 0 is reset to 0.
                if (currentPosition != position) {
                    for (int i = 0; i < mIndicators.size(); i++) {
                        if (i == position || i == position + 1) {
                            continue;
                        }
                        ColorTrackTextView item = mIndicators.get(i);
                        item.setCurrentProgress(0f);
                    }
                    currentPosition = position;
                }

            }

            @Override
            public void onPageSelected(int position) {
                // Clears every tab, and then gives the settled page's tab full colour, so exactly
                // one tab is coloured after each selection.
                for (int i = 0; i < mIndicators.size(); i++) {
                    ColorTrackTextView item = mIndicators.get(i);
                    if (i == position) {
                        item.setCurrentProgress(0); //将数据归位
                        continue;
                    }
                    item.setCurrentProgress(0f);
                }

                mIndicators.get(position).setCurrentProgress(1f);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTabView() {

        mTabView.setAdapter(new IndicatorAdapter() {
            @Override
            protected int getCount() {
                return items.length;
            }

            @Override
            protected View getView(int position, ViewGroup parent) {
                // Each tab is orange when filled and black otherwise. It is appended to
                // mIndicators here, which is the only place that list grows.
                ColorTrackTextView tab = new ColorTrackTextView(mActivity);
                tab.setChangeColor(ContextCompat.getColor(mActivity, R.color.text_color_orange));
                tab.setDefaultColor(ContextCompat.getColor(mActivity, R.color.text_color_black));
                tab.setTextSize(40);
                tab.setText(items[position]);
                mIndicators.add(tab);
                return tab;
            }

            @Override
            protected View getBottomTrackView() {
                View view = new View(mActivity);
                view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorAccentOrange));
                // The sliding underline is 55dp wide and 2dp high, converted to pixels for this
                // screen.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.dp2px(mContext, 55), DensityUtils.dp2px(mContext, 2));
                view.setLayoutParams(params);
                return view;
            }
        }, mViewPager);
        // The pager sends no page-selected callback for its starting page, so the first tab is
        // coloured in here.
        mIndicators.get(currentPosition).setCurrentProgress(1f);

    }

    @Override
    public void initData() {

    }
}
