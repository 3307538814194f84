/*
 * Shows a two-tab screen of shared classrooms, one page for those the user created and one for
 * those they joined, with tab labels whose colour follows the pager's swipe progress. A header
 * button opens a full-screen dialog that creates a classroom through SharedCRService. On success
 * it toasts, posts ReloadMineCreateSCREvent and closes the dialog. It also receives permission
 * results for PERMISSION_CODE through PermissionHelper. When permissions are granted it saves a
 * preference and, if the public static room fields say so, opens a live or interactive room with
 * those fields as intent extras. Those static fields must therefore hold the target room's values
 * before the permission result arrives.
 */
package com.telnerel.network.activity.mine.scr;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnerel.baselibrary.dialog.AlertDialog;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.baselibrary.permission.PermissionFail;
import com.telnerel.baselibrary.permission.PermissionHelper;
import com.telnerel.baselibrary.permission.PermissionSuccess;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.indicator.ColorTrackTextView;
import com.telnerel.framelibrary.indicator.IndicatorAdapter;
import com.telnerel.framelibrary.indicator.TrackIndicatorView;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadMineCreateSCREvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.service.SharedCRService;
import com.telnerel.network.utils.ToastUtil;
import com.telnerel.network.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SharedCRActivity extends BaseBackActivity {
    @ViewById(R.id.mine_scr_indicator)
    private TrackIndicatorView mTabView;
    @ViewById(R.id.mine_scr_viewpager)
    private NoScrollViewPager mViewPager;
    /**
     * Filled by the tab adapter's getView, one label per tab in position order; the page listener
     * indexes it by page position.
     */
    private List<ColorTrackTextView> mIndicators;
    private Activity mActivity;

    /**
     * Base page last seen by onPageScrolled; it starts at 0 so the first tab is highlighted in
     * initTabView.
     */
    private int currentPosition = 0;
    /**
     * Its length sets both the pager's page count and the tab count, which keeps the two adapters
     * in step.
     */
    private String[] items =  new String[]{"我创建的","我加入的"};
    /**
     * Each fragment is created on the first getItem call for its page and reused on later calls.
     */
    private MineCreatedFragment mineCreatedFragment;
    private MineJoinedFragment mineJoinedFragment;

    private GlideHelper mGlideHelper;

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.imageRight)
    private ImageView mImageRight;

    /**
     * Shared room state read by permissionSuccess when it builds the room intent; status 2 is the
     * only value that launches a room.
     */
    public static int status = 0;
    public static int type = 0;
    public static int roomId = 0;
    public static String title = "";
    public static int teacherId = 0;
    public static String roomUUID = "";
    public static String roomToken = "";
    /**
     * Passed to the room activity as the count-down extra.
     */
    public static int diff = 0;

    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, SharedCRActivity.class);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_shared_cr);
        // Must exist before initTabView, whose adapter appends each created tab label to this
        // list.
        mIndicators = new ArrayList<>();
        mActivity = this;
        mGlideHelper = new GlideHelper();
    }


    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("共享教室");
        mGlideHelper.init(mContext, R.mipmap.create_scr, mImageRight);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // The pager gets its adapter and listener first, since initTabView hands this same pager
        // to the indicator.
        initViewPager();
        initTabView();
    }

    public void initViewPager() {
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 maps to the created list; every other position maps to the joined
                // list.
                if(position == 0) {
                    return mineCreatedFragment == null ? (mineCreatedFragment = MineCreatedFragment.newInstance(position)) : mineCreatedFragment;
                } else {
                    return mineJoinedFragment == null ? (mineJoinedFragment = MineJoinedFragment.newInstance(position)) : mineJoinedFragment;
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

                // positionOffset is 0 when a page rests and runs toward 1 while moving to the next
                // page. Swiping from page 0 at offset 0.3 gives the left label progress 0.7 and
                // the right label 0.3, each coloured from its own side.
                if (positionOffset > 0 && position < mIndicators.size()) {
                    ColorTrackTextView left = mIndicators.get(position);
                    left.setDirection(ColorTrackTextView.Direction.DIRECTION_LEFT);
                    left.setCurrentProgress(1 - positionOffset);

                    ColorTrackTextView right = mIndicators.get(position + 1);
                    right.setDirection(ColorTrackTextView.Direction.DIRECTION_RIGHT);
                    right.setCurrentProgress(positionOffset);
                }

                // Once the base page changes, labels outside the current pair are reset so no
                // partial colour is left behind. With position 1, label 0 is cleared.
                if(currentPosition != position) {
                    for (int j = 0; j < mIndicators.size(); j++) {
                        if(j != position && j != position + 1) {
                            ColorTrackTextView other = mIndicators.get(j);
                            other.setCurrentProgress(0);
                        }
                    }
                    currentPosition = position;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Clears every label and then fully colours the selected one, so the final state
                // does not depend on scroll callbacks.
                for (int i = 0; i < mIndicators.size(); i++) {
                    ColorTrackTextView indicator = mIndicators.get(i);
                    indicator.setCurrentProgress(0);
                }

                ColorTrackTextView indicator = mIndicators.get(position);
                indicator.setCurrentProgress(1);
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
                // Each call builds a new label and records it in mIndicators, which later scroll
                // callbacks use.
                ColorTrackTextView indicator = new ColorTrackTextView(mActivity);

                indicator.setChangeColor(ContextCompat.getColor(mActivity, R.color.text_color_orange));
                indicator.setDefaultColor(ContextCompat.getColor(mActivity, R.color.text_color_black));

                indicator.setTextSize(40);
                indicator.setText(items[position]);
                mIndicators.add(indicator); return indicator;
            }

            @Override
            protected View getBottomTrackView() {
                // Returning null supplies no bottom track view under the tabs.
                return null;
            }

        }, mViewPager);

        // Relies on setAdapter having already created the tab views; it colours the tab at
        // currentPosition, which is 0 here.
        mIndicators.get(currentPosition).setCurrentProgress(1);
    }


    @OnClick(2131297262)
    private void rightClickLayoutClick() {
        // Builds the create-classroom dialog stretched to full width and height.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.layout.dialog_create_shared_cr);
        builder.fullHeight();
        builder.fullWidth();

        // Final so the button listeners below can dismiss it.
        final AlertDialog dialog = builder.show();

        dialog.findViewById(R.id.dialog_create_shared_cr_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.dialog_create_shared_cr_do).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is read when the button is pressed and sent exactly as typed.
                EditText editText = (EditText) dialog.findViewById(R.id.dialog_create_shared_cr_title);
                SharedCRService.
                        me.
                        create(mActivity, App.userId, editText.getText().toString()).execute(new HttpCallBack<CommonRet>() {
                    @Override
                    public void onError(Exception e) {
                        // A network failure closes the dialog, so any typed title is lost.
                        ToastUtil.shortToast(mContext, R.string.net_error);
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(CommonRet commonRet) {
                        // Only code 200 counts as success. Any other code leaves the dialog open
                        // and shows the server message, so the user can edit and retry.
                        if (commonRet.getCode() == 200) {
                            ToastUtil.shortToast(mContext, "创建成功！");
                            // Notifies subscribers, such as the created-list page, to reload.
                            EventBus.getDefault().post(new ReloadMineCreateSCREvent());
                            dialog.dismiss();
                        } else {
                            ToastUtil.longToast(mContext, commonRet.getMsg());
                        }
                    }
                });
            }
        });

    }


    /**
     * Matches the requestCode on the two annotated handlers below.
     */
    private static final int PERMISSION_CODE = 0x203;


    @PermissionSuccess(requestCode = PERMISSION_CODE)
    public void permissionSuccess(){

        // Stores 5 under "pref_profile_index" in the default preferences each time permissions are
        // granted, even when no room is opened.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("pref_profile_index",
                5);
        editor.apply();

        // Type 1 opens the live room; any other type opens the interactive room.
        if(status == 2) {
            Intent intent;
            if(type == 1) {
                intent = new Intent(mContext, SCRLiveRoomActivity.class);
            }else {
                intent = new Intent(mContext, SCRInteractRoomActivity.class);
            }
            // 1: host, 2: guest
            intent.putExtra("C_Role", teacherId == App.userId ? 1 : 2);
            // The channel name is "scr_" followed by the room id, e.g. roomId 12 gives "scr_12".
            intent.putExtra("ecHANEL", "scr_" + roomId);
            intent.putExtra("ecHANEL_TITLE", title);

            intent.putExtra("ecHANEL_ID", roomId);
            intent.putExtra("ecTEACHER_ID", teacherId);
            intent.putExtra("ecUUID", roomUUID);
            intent.putExtra("ecROOM_TOKEN", roomToken);
            intent.putExtra("ecROOM_COUNT_DOWN", diff);

            startActivity(intent);
        }

    }

    @PermissionFail(requestCode = PERMISSION_CODE)
    public void permissionFail(){
        Toast.makeText(mContext, "需要您允许一些权限才能开启课堂，请前往设置权限管理打开权限", Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionHelper, which calls the success or fail handler for this
        // request code.
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions);
    }


}
