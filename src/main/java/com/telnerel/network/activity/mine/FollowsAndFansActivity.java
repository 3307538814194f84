/*
 * Shows a user's follows and fans as two pager tabs, with a tab indicator whose text colour
 * follows the swipe. show packs userId, type and both counts as intent extras; createView reads
 * them back and builds the two tab labels from the counts via FansUtils. initView builds the
 * pager, then the tab strip, then selects the tab given by type. Position 0 is FollowsFragment and
 * position 1 is FansFragment. mIndicators is filled as the indicator adapter creates each tab
 * view, and the page listener reads it to shift colour progress between neighbouring tabs.
 */
package com.telnerel.network.activity.mine;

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
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.mine.faf.FansFragment;
import com.telnerel.network.activity.mine.faf.FollowsFragment;
import com.telnerel.network.app.App;
import com.telnerel.network.utils.FansUtils;

import java.util.ArrayList;
import java.util.List;

public class FollowsAndFansActivity extends BaseBackActivity {

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.faf_indicator)
    private TrackIndicatorView mTabView;
    @ViewById(R.id.faf_viewpager)
    private ViewPager mViewPager;

    private Activity mActivity;
    private List<ColorTrackTextView> mIndicators;
    private List<String> items = new ArrayList<>();
    private FollowsFragment followsFragment;
    private FansFragment fansFragment;
    private IndicatorAdapter mAdapter;
    /**
     * Last page index seen by onPageScrolled; it also picks the tab highlighted once the tab strip
     * is built.
     */
    private int currentPosition = 0;

    private int userId = 0;
    private int type = 0;
    private int follows = 0;
    private int fans = 0;

    public static void show(Context context, int userId, int type, int follows, int fans) {
        if (App.USER_INFO != null) {
            // Keys pair by position with the values array, and createView reads them back by the
            // same names.
            String[] s = {"userId", "type", "follows", "fans"};
            ToActivityUtil.toNextActivity(context, FollowsAndFansActivity.class, s, new Object[]{userId, type, follows, fans});
        } else {
            PhoneLoginActivity.show(context);
        }
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_follows_and_fans);
        // Missing extras default to 0, which opens the follows tab for user id 0 with both counts
        // at 0.
        userId = getIntent().getIntExtra("userId", 0);
        type = getIntent().getIntExtra("type", 0);
        follows = getIntent().getIntExtra("follows", 0);
        fans = getIntent().getIntExtra("fans", 0);
        mActivity = this;
        mIndicators = new ArrayList<>();
        items.add("关注"+FansUtils.me.fansCalculate(follows));
        items.add("粉丝"+FansUtils.me.fansCalculate(fans));
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        // The title differs depending on whether the shown user is the signed-in user.
        if (App.userId == userId) {
            mTextTitle.setText("关注和粉丝");
        } else {
            mTextTitle.setText("TA的关注和粉丝");
        }
    }

    @Override
    public void initView() {
        initViewPager();
        initTabView();
        // Runs after initTabView so the indicators exist. With type 1 this fires onPageSelected,
        // which moves the highlight from tab 0 to tab 1; with type 0 the item does not change.
        mViewPager.setCurrentItem(type);
    }

    @Override
    public void initData() { }

    public void initViewPager() {
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0){
                    // Each fragment is created once and cached, so later getItem calls return the
                    // same instance. Its position and the viewed userId are passed to newInstance.
                    return followsFragment == null ? (followsFragment = FollowsFragment.newInstance(position, userId)) : followsFragment;
                } else {
                    return fansFragment == null ? (fansFragment = FansFragment.newInstance(position, userId)) : fansFragment;
                }
            }

            @Override
            public int getCount() {
                return items.size();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A positive offset means the pager sits between position and position + 1. At
                // offset 0.3 the left tab gets progress 0.7 and the right tab gets 0.3, so the
                // colour slides across as the swipe proceeds.
                if (positionOffset > 0 && position < mIndicators.size()) {
                    ColorTrackTextView left = mIndicators.get(position);
                    left.setDirection(ColorTrackTextView.Direction.DIRECTION_LEFT);
                    left.setCurrentProgress(1 - positionOffset);

                    ColorTrackTextView right = mIndicators.get(position + 1);
                    right.setDirection(ColorTrackTextView.Direction.DIRECTION_RIGHT);
                    right.setCurrentProgress(positionOffset);
                }
                // When the scroll moves on to a new pair of pages, every tab outside that pair is
                // reset to no highlight.
                if (currentPosition != position) {
                    for (int i = 0; i < mIndicators.size(); i++) {
                        if (i != position && i != position + 1) {
                            ColorTrackTextView view = mIndicators.get(i);
                            view.setCurrentProgress(0);
                        }
                    }
                    currentPosition = position;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Clears all tabs, then gives full progress to the selected one, so exactly that
                // tab shows the highlight colour after a settle.
                for (int i = 0; i < mIndicators.size(); i++) {
                    ColorTrackTextView view = mIndicators.get(i);
                    view.setCurrentProgress(0);
                }

                ColorTrackTextView left = mIndicators.get(position);
                left.setCurrentProgress(1);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    private void initTabView() {
        mAdapter = new IndicatorAdapter() {
            @Override
            protected int getCount() {
                return items.size();
            }

            @Override
            protected View getView(int position, ViewGroup parent) {
                ColorTrackTextView textView = new ColorTrackTextView(mActivity);
                textView.setChangeColor(ContextCompat.getColor(mActivity, R.color.colorAccentOrange));
                textView.setDefaultColor(ContextCompat.getColor(mActivity, R.color.text_block));
                textView.setTextSize(14 * 2 + 12);
                textView.setText(items.get(position));
                // The listener indexes this list by page position, so tab views must be appended
                // in position order.
                mIndicators.add(textView);
                return textView;
            }

            @Override
            protected View getBottomTrackView() {
                View view = new View(mActivity);
                view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorAccentOrange));
                // A fixed 140 by 8 pixel underline in the accent colour.
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(140, 8);
                view.setLayoutParams(lp);
                return view;
            }
        };

        mTabView.setAdapter(mAdapter, mViewPager);
        // Relies on setAdapter having already created the tab views into mIndicators, so the
        // initial tab can be given full highlight.
        mIndicators.get(currentPosition).setCurrentProgress(1);
    }
}
