/*
 * Shows one user's profile page: a header filled from a user-detail request, plus three tabs
 * (recorded courses, live courses, reviews) in a ViewPager with two synced tab strips. createView
 * reads the user id and review count from the intent, initView builds the tabs and scroll
 * handling, and initData loads the header; pull-to-refresh repeats initData and posts
 * RefreshUserPageEvent. Scrolling the NestedScrollView shows a sticky tab bar and switches the
 * status bar style at fixed offsets. Click handlers follow the user, share via the Umeng share
 * panel, open the follow or fan lists, or show the avatar in a gallery; the static show() opens
 * the page only for a logged-in user.
 */
package com.telnerel.network.activity.mine.minePage;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.telnerel.baselibrary.base.AppManager;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBarActivity;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.indicator.ColorTrackTextView;
import com.telnerel.framelibrary.indicator.IndicatorAdapter;
import com.telnerel.framelibrary.indicator.TrackIndicatorView;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.util.DensityUtils;
import com.telnerel.framelibrary.util.StatusBarUtil;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.mine.FollowsAndFansActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.RefreshUserPageEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.OnlineTeacherDetModel;
import com.telnerel.network.service.OnlineCoursesService;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.FansUtils;
import com.telnerel.network.utils.ToastUtil;
import com.telnerel.network.widget.CustomViewpager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人首页列表页
 */
public class UserPageActivity extends BaseBarActivity {
    /**
     * Static, so every open user page shares one id; createView and onResume set it from this
     * page's intent.
     */
    public static int teacherId;
    @ViewById(R.id.user_page_bar)
    private LinearLayout mUserPageBar;
    @ViewById(R.id.user_page_back)
    private ImageView mUserPageBack;
    @ViewById(R.id.user_page_avatar_blur)
    private ImageView mUserPageAvatarBlur;
    @ViewById(R.id.user_page_avatar)
    private RoundedImageView mUserPageAvatar;
    @ViewById(R.id.user_page_nick_name)
    private TextView mUserPageNickName;
    @ViewById(R.id.user_page_gender)
    private ImageView mUserPageGender;
    @ViewById(R.id.user_page_introduce)
    private TextView mUserPageIntroduce;
    @ViewById(R.id.user_page_location)
    private TextView mUserPageLocation;
    @ViewById(R.id.user_page_avatar_layout)
    private RelativeLayout mUserPageAvatarLayout;
    @ViewById(R.id.user_page_fabulous)
    private TextView mUserPageFabulous;
    @ViewById(R.id.user_page_claps)
    private TextView mUserPageClaps;
    @ViewById(R.id.user_page_flower)
    private TextView mUserPageFlower;
    @ViewById(R.id.user_page_follows)
    private TextView mUserPageFollows;
    @ViewById(R.id.user_page_follows_layout)
    private LinearLayout mUserPageFollowsLayout;
    @ViewById(R.id.user_page_fans)
    private TextView mUserPageFans;
    @ViewById(R.id.user_page_fans_layout)
    private LinearLayout mUserPageFansLayout;
    @ViewById(R.id.user_page_share)
    private ImageView mUserPageShare;
    @ViewById(R.id.user_page_follow_user)
    private ImageView mUserPageFollowUser;
    @ViewById(R.id.user_page_sv)
    private NestedScrollView mUserPageSv;
    @ViewById(R.id.user_page_series_tv)
    private TextView mUserPageSeriesTv;
    @ViewById(R.id.user_page_live_tv)
    private TextView mUserPageLiveTv;
    @ViewById(R.id.user_page_eval_tv)
    private TextView mUserPageEvalTv;
    @ViewById(R.id.user_page_viewpager)
    private CustomViewpager mViewPager;
    @ViewById(R.id.user_page_indicator)
    private TrackIndicatorView mTabView;
    @ViewById(R.id.user_page_head_white)
    private RelativeLayout mUserPageHeadWhite;

    //Fragment
    private UserSeriesFragment userSeriesFragment;//系列课
    /**
     * Like the other two fragments, created lazily by the pager adapter on first request and then
     * reused.
     */
    private UserOnlineFragment userOnlineFragment;//线上课
    private UserEvalFragment userEvalFragment;//评价

    private Activity mActivity;
    /**
     * Null until the first successful detail response; share and avatar clicks return early while
     * it is null.
     */
    private OnlineTeacherDetModel.DataBean.UserBean user;
    /**
     * Relationship code from the detail response; 1, 2 and 3 each pick a follow button image.
     */
    private int followStatus = 1;
    /**
     * Follow and fan counts from the last detail response, passed on to the follow list page; both
     * stay 0 until that response arrives.
     */
    int follows = 0;
    int fans = 0;
    /**
     * Review count from the intent, shown in both review tab labels, with a "+" suffix once it
     * exceeds 999.
     */
    private int rows = 0;

    private List<String> items = new ArrayList<>();
    /**
     * Tab views in the order getView created them, indexed by tab position by both pager
     * listeners.
     */
    private List<ColorTrackTextView> mIndicators;
    /**
     * Tab index last reported by onPageScrolled; it changes the sticky bar underline only when it
     * differs.
     */
    private int currentPosition = 0;

    private GlideHelper mGlideHelper;
    /**
     * Scroll thresholds in pixels; 0 means not measured yet, so each is computed once, on the
     * first scroll after layout.
     */
    private int mViewPagerPosition = 0;
    private int mWhitePosition = 0;

    @Override
    public void createView() {
        setContentView(R.layout.activity_user_page);
        mActivity = this;
        mGlideHelper = new GlideHelper();
        // A missing extra gives 0; the rows extra follows the same rule.
        teacherId = getIntent().getIntExtra("teacherId", 0);
        rows = getIntent().getIntExtra("rows", 0);

        // Starts with a transparent status bar and light icons over the blurred avatar; the scroll
        // listener switches this later.
        ImmersionBar.with(mActivity)
                .keyboardEnable(false)
                .statusBarDarkFont(false)
                .transparentStatusBar().init();

        mIndicators = new ArrayList<>();

        // mSwipeRefreshLayout is inherited; assigning it here lets the base class drive
        // pull-to-refresh, which ends in requestDataRefresh.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.user_page_swipe_refresh_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the id again makes later refreshes, follow and share requests use this page's
        // own id even after another user page changed the shared static value.
        teacherId = getIntent().getIntExtra("teacherId", 0);
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        // initData reloads only the header; the posted event lets subscribers reload the course
        // and review lists.
        initData();
        //刷新课程列表
        EventBus.getDefault().post(new RefreshUserPageEvent());
    }

    @Override
    public void initView() {

        // items fixes the tab count for the pager adapter and the indicator adapter, so any label
        // added here also adds a page.
        items.add("录播课");
        items.add("直播课");
        items.add("评价");
        // The sticky bar's review label, e.g. rows 1200 gives "评价(1200+)" and rows 12 gives
        // "评价(12)".
        mUserPageEvalTv.setText("评价(" + rows + (rows > 999 ? "+" : "") + ")");

        // The pager gets its adapter before initTabView hands it to the indicator.
        initViewPager();
        initTabView();


        mUserPageSv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Both getters fill their cached fields on first use; their return values are
                // ignored and the fields are read below.
                getViewPagerPosition();
                getWhitePosition();

                // The sticky tab bar appears once the scroll reaches the pager's top plus the
                // status bar height, e.g. top 800px and status bar 72px show it from scrollY 872.
                if (scrollY >= mViewPagerPosition) {
                    mUserPageBar.setVisibility(View.VISIBLE);
                } else {
                    mUserPageBar.setVisibility(View.GONE);
                }

                // Past the white header area plus a further 120dp, the status bar gets a solid
                // colour and dark icons so they stay readable on the light background.
                if (scrollY >= mWhitePosition) {
                    ImmersionBar.with(mActivity)
                            .keyboardEnable(false)
                            .statusBarDarkFont(true)
                            .statusBarColor(R.color.colorPrimaryDark)
                            .init();
                } else {
                    ImmersionBar.with(mActivity)
                            .keyboardEnable(false)
                            .statusBarDarkFont(false)
                            .transparentStatusBar().init();
                }
            }
        });

        // This single listener is separate from the one added in initViewPager, so both run on
        // every page event.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager's height is reset for the page just selected.
                mViewPager.resetHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // No selection event is reported for the first page, so its height is reset once here.
        mViewPager.resetHeight(0);
    }

    private int getViewPagerPosition() {
        if (mViewPagerPosition == 0) {
            // Measured from the pager's top inside its parent, then shifted by the status bar
            // height that the transparent bar overlays.
            mViewPagerPosition = mViewPager.getTop() + StatusBarUtil.getStatusBarHeight(mContext);
        }
        return mViewPagerPosition;
    }

    private int getWhitePosition() {
        if (mWhitePosition == 0) {
            // Taken from the white header's top, plus the status bar height and a further 120dp.
            mWhitePosition = mUserPageHeadWhite.getTop() + StatusBarUtil.getStatusBarHeight(mContext) + DensityUtils.dp2px(mContext, 120);
        }
        return mWhitePosition;
    }

    @Override
    public void initData() {
        //获取老师详情
        UserV2Service.me.getUserDet(mActivity, teacherId, App.userId).execute(new HttpCallBack<OnlineTeacherDetModel>() {
            @Override
            public void onError(Exception e) {
                // Called on both paths so the refresh spinner always stops.
                setRefresh(false);
                ToastUtil.shortToast(mContext, R.string.net_error);
                Log.e("initData", String.valueOf(e.getLocalizedMessage()));
            }

            @Override
            public void onSuccess(OnlineTeacherDetModel model) {
                setRefresh(false);
                if (model.getCode() == 200) {
                    user = model.getData().getUser();
                    // The same avatar URL feeds the blurred header background and the round
                    // avatar.
                    mGlideHelper.initBlur(mContext, user.getAvatar(), mUserPageAvatarBlur);
                    mGlideHelper.initCircleAvatarImage(mContext, user.getAvatar(), mUserPageAvatar);
                    mUserPageNickName.setText(user.getWeixinName());
                    // Only 1 and 2 choose an icon; any other value leaves the gender image as it
                    // was.
                    if (user.getSex() == 1) {
                        mGlideHelper.initFitCenter(mContext, R.mipmap.man, mUserPageGender);
                    } else if (user.getSex() == 2) {
                        mGlideHelper.initFitCenter(mContext, R.mipmap.woman, mUserPageGender);
                    }
                    follows = model.getData().getFollows();
                    fans = model.getData().getFans();
                    mUserPageFollows.setText(FansUtils.me.fansCalculate(follows));
                    mUserPageFans.setText(FansUtils.me.fansCalculate(fans));
                    String address = user.getLocation();
                    // Keeps the text after the first comma and drops the remaining commas, e.g.
                    // "A,B,C" shows "BC"; with no comma indexOf gives -1, so the whole string is
                    // kept.
                    mUserPageLocation.setText(address.substring(address.indexOf(",") + 1, address.length()).replaceAll(",", ""));

                    if (StringUtils.isBlank(user.getIntroduce())) {
                        // With no introduction, the join day count from the response is shown in
                        // its place.
                        mUserPageIntroduce.setText("加入Call课的第" + model.getData().getJoin_days() + "天");
                    } else {
                        mUserPageIntroduce.setText(user.getIntroduce());
                    }

                    followStatus = model.getData().getStatus();
                    // The follow button is only shown on another user's page; on your own page it
                    // keeps its layout visibility.
                    if (teacherId != App.userId) {
                        mUserPageFollowUser.setVisibility(View.VISIBLE);
                        if (followStatus == 1) {
                            mGlideHelper.initFitCenter(mContext, R.mipmap.follow1, mUserPageFollowUser);
                        } else if (followStatus == 2) {
                            mGlideHelper.initFitCenter(mContext, R.mipmap.follow2, mUserPageFollowUser);
                        } else if (followStatus == 3) {
                            mGlideHelper.initFitCenter(mContext, R.mipmap.follow3, mUserPageFollowUser);
                        }
                    }

                    // Gift counts are optional in the response; when absent, the three labels keep
                    // their layout text.
                    OnlineTeacherDetModel.DataBean.UserGiftsBean user_gifts = model.getData().getUser_gifts();
                    if (user_gifts != null) {
                        mUserPageFabulous.setText("点赞数 " + user_gifts.getFabulous() + " ");
                        mUserPageClaps.setText("鼓掌数 " + user_gifts.getClaps() + " ");
                        mUserPageFlower.setText("鲜花数 " + user_gifts.getFlower() + " ");
                    }
                } else {
                    // A non-200 code shows the server's message and leaves the header unchanged.
                    ToastUtil.longToast(mContext, model.getMsg());
                }
            }
        });
    }

    public void initViewPager() {
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 and 1 map to series and online courses; every other position falls to
                // the review fragment.
                if (position == 0) {
                    if (userSeriesFragment == null) {
                        // Each fragment receives the pager itself.
                        userSeriesFragment = new UserSeriesFragment(mViewPager);
                    }
                    return userSeriesFragment;
                } else if (position == 1) {
                    if (userOnlineFragment == null) {
                        userOnlineFragment = new UserOnlineFragment(mViewPager);
                    }
                    return userOnlineFragment;
                } else {
                    if (userEvalFragment == null) {
                        userEvalFragment = new UserEvalFragment(mViewPager);
                    }
                    return userEvalFragment;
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
                // A positive offset means the next page is partly visible, so position + 1 is a
                // valid tab; e.g. position 0 at offset 0.3 gives tab 0 progress 0.7 from the left
                // and tab 1 progress 0.3 from the right.
                if (positionOffset > 0) {
                    if (position < mIndicators.size()) {
                        ColorTrackTextView left = mIndicators.get(position);
                        left.setDirection(ColorTrackTextView.Direction.DIRECTION_LEFT);
                        left.setCurrentProgress(1 - positionOffset);

                        ColorTrackTextView right = mIndicators.get(position + 1);
                        right.setDirection(ColorTrackTextView.Direction.DIRECTION_RIGHT);
                        right.setCurrentProgress(positionOffset);
                    }
                }
                // When the left page index changes, tabs other than the two in transition are
                // cleared, and the sticky bar underline moves to the new index.
                if (currentPosition != position) {
                    for (int i = 0; i < mIndicators.size(); i++) {
                        if (i != position && i != position + 1) {
                            ColorTrackTextView trackTextView = mIndicators.get(i);
                            trackTextView.setCurrentProgress(0);
                        }
                    }

                    currentPosition = position;
                    showBar(currentPosition);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // After a selection every tab is cleared and only the selected one is set fully,
                // removing any partial progress left by a drag.
                for (int i = 0; i < mIndicators.size(); i++) {
                    ColorTrackTextView trackTextView = mIndicators.get(i);
                    trackTextView.setCurrentProgress(0);
                }
                ColorTrackTextView trackTextView = mIndicators.get(position);
                trackTextView.setCurrentProgress(1f);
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
                return items.size();
            }

            @Override
            protected View getView(int position, ViewGroup parent) {
                ColorTrackTextView textView = new ColorTrackTextView(mActivity);
                textView.setChangeColor(ContextCompat.getColor(mActivity, R.color.text_color_333333));
                textView.setDefaultColor(ContextCompat.getColor(mActivity, R.color.text_color_333333));
                // The 11dp size is converted to pixels and passed with COMPLEX_UNIT_PX so it is
                // not scaled a second time.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2px(mContext, 11));
                // Only the third tab gets the review count suffix, built the same way as the
                // sticky bar label.
                textView.setText(items.get(position) + (position == 2 ? ("(" + rows + (rows > 999 ? "+" : "") + ")") : ""));
                // Appending here is what fills mIndicators, so list index matches tab position
                // only if each position's view is built once and in order.
                mIndicators.add(textView);
                return textView;
            }

            @Override
            protected View getBottomTrackView() {
                View view = new View(mActivity);
                view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorAccentOrange));
                // The moving underline is 25dp wide and 3dp tall.
                view.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dp2px(mContext, 25), DensityUtils.dp2px(mContext, 3)));
                return view;
            }
        }, mViewPager);
        // Assumes setAdapter already built the tab views, since get would throw on an empty list;
        // it marks tab 0 as selected at start.
        mIndicators.get(currentPosition).setCurrentProgress(1f);
    }

    public void showBar(int position) {
        Drawable drawable = null;
        drawable = getResources().getDrawable(R.mipmap.orange_line_thick);
        // setCompoundDrawables draws a drawable at its own bounds, so the bounds must be set or
        // the underline gets no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Exactly one of the three sticky bar labels gets the underline, the others are cleared;
        // any position of 2 or more counts as the review tab.
        if (position == 0) {
            mUserPageSeriesTv.setCompoundDrawables(null, null, null, drawable);
            mUserPageLiveTv.setCompoundDrawables(null, null, null, null);
            mUserPageEvalTv.setCompoundDrawables(null, null, null, null);
        } else if (position == 1) {
            mUserPageLiveTv.setCompoundDrawables(null, null, null, drawable);
            mUserPageSeriesTv.setCompoundDrawables(null, null, null, null);
            mUserPageEvalTv.setCompoundDrawables(null, null, null, null);
        } else {
            mUserPageEvalTv.setCompoundDrawables(null, null, null, drawable);
            mUserPageSeriesTv.setCompoundDrawables(null, null, null, null);
            mUserPageLiveTv.setCompoundDrawables(null, null, null, null);
        }
    }

    @OnClick(R.id.user_page_follow_user)
    private void userPageFollowUserClick() {
        //关注老师
        OnlineCoursesService.me.followUser(mActivity, teacherId, App.userId).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(CommonRet ret) {
                if (ret.getCode() == 200) {
                    int status = Integer.parseInt(ret.getData());

                    if (status == 1) {
                        mGlideHelper.initFitCenter(mContext, R.mipmap.follow1, mUserPageFollowUser);
                    } else if (status == 2) {
                        mGlideHelper.initFitCenter(mContext, R.mipmap.follow2, mUserPageFollowUser);
                    } else if (status == 3) {
                        mGlideHelper.initFitCenter(mContext, R.mipmap.follow3, mUserPageFollowUser);
                    }
                } else {
                    ToastUtil.longToast(mContext, ret.getMsg());
                }
            }
        });
    }

    @OnClick(R.id.user_page_back)
    private void userPageBackClick() {
        finish();
    }

    @OnClick(R.id.user_page_share)
    private void userPageShareClick() {
        if (user == null) {
            return;
        }
        // The share card uses the avatar at a size from BaseService, a page link carrying the
        // viewed user's id and the sharer's id, and the loaded name in its description.
        UMImage image = new UMImage(mActivity, BaseService.getURLWithSize(user.getAvatar()));
        UMWeb web = new UMWeb(BaseService.BaseH5Url + "/wx/pp?personId=" + teacherId + "&pid=" + App.userId);
        web.setTitle("Call课App你附近的人都在用，随时教随时学！");
        web.setThumb(image);
        web.setDescription("我向你推荐Call课" + user.getWeixinName() + "，非常不错，一起来了解下吧！");
        // Only WeChat chat and WeChat moments appear in the share panel; the outcome is reported
        // to umShareListener.
        new ShareAction(mActivity).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener).open();
    }

    @OnClick(R.id.user_page_series_tv)
    private void userPageSeriesTvClick() {
        mViewPager.setCurrentItem(0);
    }

    @OnClick(R.id.user_page_live_tv)
    private void userPageLiveTvClick() {
        mViewPager.setCurrentItem(1);
    }

    @OnClick(R.id.user_page_eval_tv)
    private void userPageEvalTvClick() {
        mViewPager.setCurrentItem(2);
    }

    @OnClick(R.id.user_page_follows_layout)
    private void userPageFollowsLayoutClick() {
        // The third argument picks the list: 0 for follows here, 1 for fans below; both counts
        // come from the last detail response.
        FollowsAndFansActivity.show(mContext, teacherId, 0, follows, fans);
    }

    @OnClick(R.id.user_page_fans_layout)
    private void userPageFansLayoutClick() {
        FollowsAndFansActivity.show(mContext, teacherId, 1, follows, fans);
    }

    @OnClick(R.id.user_page_avatar_layout)
    private void userPageAvatarLayoutClick() {
        if (user == null) {
            return;
        }
        List<String> urls = new ArrayList<>();
        urls.add(user.getAvatar());
        // The gallery gets a single image list and opens at its first entry.
        UIHelper.showImageGalleryByString(mActivity, urls, 0);
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Only a finished share or an error gives feedback; starting and cancelling are
            // silent.
            Toast.makeText(mActivity, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(mActivity, "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

    /**
     * Without logged-in user info the login page opens instead of the profile.
     */
    public static void show(Context context, int teacherId, int rows) {
        if (null == App.USER_INFO) {
            PhoneLoginActivity.show(context);
        } else {
            // No new user page is launched while the top activity is already a UserPageActivity.
            if (!AppManager.getAppManager().currentActivity().getClass().equals(UserPageActivity.class)) {
                // Keys and values are paired by index, giving the two extras createView reads.
                String[] keys = {"teacherId", "rows"};
                Object[] values = {teacherId, rows};
                ToActivityUtil.toNextActivity(context, UserPageActivity.class, keys, values);
            }
        }
    }
}
