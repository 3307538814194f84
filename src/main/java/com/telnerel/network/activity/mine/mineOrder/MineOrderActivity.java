/*
 * Shows the user's purchased courses as two swipeable pages, with a tab strip whose text colour
 * follows the swipe. It also holds the room details for joining a live class in static fields.
 * OnlineCourseFragment fills those fields when a row's join button is clicked, then asks for
 * permissions using PERMISSION_CODE on this activity. Once the permissions are granted,
 * permissionSuccess reads the fields and starts SecretLiveRoomActivity. The indicator views live
 * in mIndicators. createView creates that list, initTabView fills it, and the pager listener reads
 * it by page index.
 */
package com.telnerel.network.activity.mine.mineOrder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.baselibrary.permission.PermissionFail;
import com.telnerel.baselibrary.permission.PermissionHelper;
import com.telnerel.baselibrary.permission.PermissionSuccess;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.indicator.ColorTrackTextView;
import com.telnerel.framelibrary.indicator.IndicatorAdapter;
import com.telnerel.framelibrary.indicator.TrackIndicatorView;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.activity.online.SecretLiveRoomActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MineOrderActivity extends BaseBackActivity {
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.mine_order_indicator)
    private TrackIndicatorView mTabView;
    @ViewById(R.id.mine_order_viewpager)
    private NoScrollViewPager mViewPager;
    private List<ColorTrackTextView> mIndicators;
    /**
     * The length of this array sets the page count for both the pager adapter and the tab adapter,
     * so the two always match. getItem gives every position other than 0 the series fragment, so a
     * third title would need its own branch there.
     */
    private String[] items = new String[]{"直播课", "录播课"};
    /**
     * Holds the last page index seen in onPageScrolled, so the reset of the other tabs runs once
     * per change of page rather than on every scroll frame.
     */
    private int currentPosition = 0;
    private OnlineCourseFragment onlineCourseFragment;
    private SeriesCourseFragment seriesCourseFragment;
    private Activity mActivity;
    public static final int PERMISSION_CODE = 515;
    /**
     * These statics are shared by every instance. OnlineCourseFragment's join click writes them,
     * and permissionSuccess reads them. Until the first join click they hold their defaults:
     * false, 0 and empty strings.
     */
    public static boolean isJoin;
    public static int teacherId;
    public static int roomId;
    public static String roomTitle = "";
    public static String roomName = "";
    public static String roomToken = "";
    public static String roomUuid = "";
    public static int purchasedNum;

    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, MineOrderActivity.class);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_mine_order);
        mIndicators = new ArrayList<>();
        mActivity = this;
    }

    @Override
    public void initData() {
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("我的购买");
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
                    // Each fragment is created once and cached, so later calls for the same
                    // position return the same instance the join and reload logic works on.
                    return onlineCourseFragment == null ? onlineCourseFragment = OnlineCourseFragment.newInstance(position) : onlineCourseFragment;
                } else {
                    return seriesCourseFragment == null ? seriesCourseFragment = SeriesCourseFragment.newInstance(position) : seriesCourseFragment;
                }
            }

            @Override
            public int getCount() {
                return items.length;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //positionOffset表示[0,1)变化
                if (positionOffset > 0 && position < mIndicators.size()) {
                    ColorTrackTextView left = mIndicators.get(position);
                    left.setDirection(ColorTrackTextView.Direction.DIRECTION_LEFT);
                    left.setCurrentProgress(1 - positionOffset);
                    ColorTrackTextView right = mIndicators.get(position + 1);
                    right.setDirection(ColorTrackTextView.Direction.DIRECTION_RIGHT);
                    right.setCurrentProgress(positionOffset); //渐变
                }
                // When the pair of pages under the swipe changes, any tab outside that pair is
                // cleared. This stops a tab from keeping a partial colour after a fast jump across
                // pages.
                if (currentPosition != position) {
                    for (int i = 0; i < mIndicators.size(); i++) {
                        if (i != position && i != position + 1) {
                            mIndicators.get(i).setCurrentProgress(0);
                        }
                    }
                    currentPosition = position;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // All tabs are reset first, so only the selected tab ends fully coloured.
                for (int i = 0; i < mIndicators.size(); i++) {
                    mIndicators.get(i).setCurrentProgress(0);
                }
                mIndicators.get(position).setCurrentProgress(1);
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
                // Each tab is appended to mIndicators. The pager listener looks tabs up by page
                // position, so entry i must be the tab for page i.
                ColorTrackTextView view = new ColorTrackTextView(mActivity);
                view.setChangeColor(ContextCompat.getColor(mActivity, R.color.text_color_orange));
                view.setDefaultColor(ContextCompat.getColor(mActivity, R.color.text_color_black));
                view.setTextSize(40);
                view.setText(items[position]);
                mIndicators.add(view);
                return view;
            }

            @Override
            protected View getBottomTrackView() {
                // Returning null means the strip draws no bottom track, and only the text colour
                // marks the current tab.
                return null;
            }
        }, mViewPager);
        // This needs setAdapter to have built the tab views already, because the list is empty
        // before that. It fully colours tab 0 to match the pager's starting page.
        mIndicators.get(currentPosition).setCurrentProgress(1.0f); //第一个被选中
    }

    /**
     * Runs for request code 515 (PERMISSION_CODE), which OnlineCourseFragment also requests with.
     */
    @PermissionSuccess(requestCode = PERMISSION_CODE)
    public void permissionSuccess() {
        // 权限授权成功
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // apply writes the preference without blocking, before the room activity is launched.
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("pref_profile_index", 5);
        editor.apply();
        Intent i = new Intent(mContext, SecretLiveRoomActivity.class);
        // The role is 1 when the logged-in user's id equals teacherId, and 2 otherwise. For
        // example, userId 42 and teacherId 42 give role 1. teacherId comes from the bean's student
        // id in OnlineCourseFragment.
        int role = teacherId == App.userId ? 1 : 2;
        i.putExtra("C_Role", role);
        // These extras are read from the statics when the permission is granted, so they reflect
        // the most recent join click.
        i.putExtra("ecHANEL", roomName);
        i.putExtra("ecHANEL_TITLE", roomTitle);
        i.putExtra("ecHANEL_ID", roomId);
        i.putExtra("ecTEACHER_ID", teacherId);
        i.putExtra("ecUUID", roomUuid);
        i.putExtra("ecROOM_TOKEN", roomToken);
        i.putExtra("ecROOM_TYPE", 1);
        i.putExtra("ecROOM_PUR_NUM", purchasedNum);
        i.putExtra("ecROOM_IS_JOIN", isJoin);
        startActivity(i);
    }

    @PermissionFail(requestCode = PERMISSION_CODE)
    public void permissionFail() {
        // On denial, a toast is shown and no room is opened.
        Toast.makeText(mContext, "需要您允许一些权限才能开启课堂", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is handed to PermissionHelper so it can call whichever method above is
        // annotated with the matching request code.
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions);
    }
}
