/*
 * Shows two swipeable course pages in a ViewPager, with a row of tab titles whose highlight colour
 * follows the swipe. initView builds the pager first and then the tab row, which fills
 * mIndicators, the shared list both scroll callbacks colour. The public static room fields are
 * read only when the permission request with PERMISSION_CODE succeeds. That success opens
 * SecretLiveRoomActivity with them. The activity registers with EventBus in createView and
 * unregisters in onDestroy.
 */
package com.telnerel.network.activity.mine.mineCourse;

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
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.indicator.ColorTrackTextView;
import com.telnerel.framelibrary.indicator.IndicatorAdapter;
import com.telnerel.framelibrary.indicator.TrackIndicatorView;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.activity.online.SecretLiveRoomActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadCourseEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineCourseActivity extends BaseBackActivity {

    /**
     * Starts this screen from any Context through the shared navigation helper.
     */
    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, MineCourseActivity.class);
    }

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    /* tab */
    @ViewById(R.id.mine_course_indicator)
    private TrackIndicatorView mTabView;
    /* viewpager */
    @ViewById(R.id.mine_course_viewpager)
    private ViewPager mViewPager;
    private int type = 0;
    private String[] items = {"直播课", "录播课"};
    private Activity mActivity;
    private GlideHelper mGlideHelper;
    private List<ColorTrackTextView> mIndicators;
    private OnlineCourseFragment onlineCourseFragment;
    private SeriesCourseFragment seriesCourseFragment;
    /**
     * Room details for the live room opened by permissionSuccess; being static, they must hold the
     * chosen room's values before the permission result arrives, and they persist across instances
     * of this activity.
     */
    public static String roomToken = "", roomName = "", roomTitle = "", roomUuid = "";
    public static int teacherId;
    public static boolean isJoin;
    public static int roomId, purchasedNum;

    @Override
    public void createView() {
        // The isRegistered check keeps a second createView on the same instance from registering
        // twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_mine_course);
        mActivity = this;
        mGlideHelper = new GlideHelper();
        mIndicators = new ArrayList<ColorTrackTextView>();
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("我的创建");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadCourseEvent event) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in createView so the bus drops its reference to this
        // activity once it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void initView() {
        // The pager gets its adapter before the tab view is attached to it in initTabView.
        initViewPager();
        initTabView();
    }

    public void initViewPager() {
        mViewPager.setAdapter(new FragmentPagerAdapter(this.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page's fragment is created once and kept in a field, so later calls for the
                // same position return that same instance: position 0 is the online list, every
                // other position the series list.
                if (position == 0) {
                    return onlineCourseFragment == null ? onlineCourseFragment = OnlineCourseFragment.
                            newInstance(position) : onlineCourseFragment;
                } else {
                    return seriesCourseFragment == null ? seriesCourseFragment = SeriesCourseFragment.
                            newInstance(position) : seriesCourseFragment;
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
                // While dragging from page 0 towards page 1 at offset 0.3, tab 0 is filled 0.7
                // from the left and tab 1 is filled 0.3 from the right; at offset 0 nothing is
                // repainted here.
                if (positionOffset > 0 && position < mIndicators.size()) {
                    ColorTrackTextView left = mIndicators.get(position);
                    left.setDirection(ColorTrackTextView.Direction.DIRECTION_LEFT);
                    left.setCurrentProgress(1 - positionOffset);
                    ColorTrackTextView right = mIndicators.get(position + 1);
                    right.setDirection(ColorTrackTextView.Direction.DIRECTION_RIGHT);
                    right.setCurrentProgress(positionOffset);
                }
                // When the leading page index changes, every tab outside the current pair is
                // cleared so no partial fill is left behind; currentPosition records the pair
                // already handled.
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
                // A settled selection resets all tabs and fully colours only the selected one,
                // replacing any fractional fill from scrolling.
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
                // Each tab title is built here and appended to mIndicators, so a tab's position in
                // that list matches its page index as long as getView is called in position order.
                ColorTrackTextView titleView = new ColorTrackTextView(mActivity);
                titleView.setChangeColor(ContextCompat.getColor(mActivity, R.color.text_color_orange));
                titleView.setDefaultColor(ContextCompat.getColor(mActivity, R.color.text_color_black));
                titleView.setTextSize(40);
                titleView.setText(items[position]);
                mIndicators.add(titleView);
                return titleView;
            }

            @Override
            protected View getBottomTrackView() {
                // Returning null leaves the tab row without a sliding underline.
                return null;
            }
        }, mViewPager);
        // Colours the starting tab; get would throw if mIndicators were still empty at this point.
        mIndicators.get(currentPosition).setCurrentProgress(1);
    }

    /**
     * Index of the left page of the pair last handled in onPageScrolled; it starts at 0, matching
     * the first page.
     */
    private int currentPosition = 0;

    /**
     * Links the annotated success and failure handlers below to one permission request.
     */
    public final static int PERMISSION_CODE = 515;

    @PermissionSuccess(requestCode = PERMISSION_CODE)
    public void permissionSuccess() {
        // apply writes the preference asynchronously, but the in-memory value is already 5 when
        // the next activity starts.
        SharedPreferences.Editor pe = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        pe.putInt("pref_profile_index", 5);
        pe.apply();
        Intent intent = new Intent(mContext, SecretLiveRoomActivity.class);
        // Role 1 when the room's teacher is the logged-in user, otherwise 2.
        intent.putExtra("C_Role", teacherId == App.userId ? 1 : 2);
        intent.putExtra("ecHANEL", roomName);
        intent.putExtra("ecHANEL_TITLE", roomTitle);
        intent.putExtra("ecHANEL_ID", roomId);
        intent.putExtra("ecTEACHER_ID", teacherId);
        intent.putExtra("ecUUID", roomUuid);
        intent.putExtra("ecROOM_TOKEN", roomToken);
        intent.putExtra("ecROOM_TYPE", 1);
        intent.putExtra("ecROOM_PUR_NUM", purchasedNum);
        intent.putExtra("ecROOM_IS_JOIN", isJoin);
        startActivity(intent);
    }

    @PermissionFail(requestCode = PERMISSION_CODE)
    public void permissionFail() {
        Toast.makeText(mContext, "需要您允许一些权限才能开启课堂", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 转发给PermissionHelper
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions);
    }
}
