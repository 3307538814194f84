/*
 * Shows one live course, loaded by the id in the launch Intent, with its host, a two-column grid
 * of recommended courses, and a main button. That button's label and enabled state depend on
 * whether the viewer is the host and whether the course is free, already joined or ended.
 * createView reads the id, initView wires the grid and click listeners, and initData loads the
 * detail and then starts initRecommendData; pull-to-refresh and a successful purchase rerun that
 * chain. The course and user fields are set by the detail load and read by every click handler.
 * Sign-ups and purchases go through buyCourse, sometimes after a share whose listener checks
 * isOtherShare; joining a running course first asks for camera, audio and storage permissions.
 */
package com.telnerel.network.activity.online;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.baselibrary.permission.PermissionFail;
import com.telnerel.baselibrary.permission.PermissionHelper;
import com.telnerel.baselibrary.permission.PermissionSuccess;
import com.telnerel.framelibrary.BaseBarActivity;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.dialog.TalkDialog;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.util.DensityUtils;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.mine.RechargeActivity;
import com.telnerel.network.activity.mine.minePage.UserPageActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.OnlineCourseDetModel;
import com.telnerel.network.model.RecommendCourseModel;
import com.telnerel.network.model.UserEvalModel;
import com.telnerel.network.service.OnlineCoursesService;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;

public class OnlineCourseDetActivity extends BaseBarActivity implements View.OnClickListener {

    /**
     * Puts the course id under the single key "id"; the keys and values arrays are matched by
     * position. createView reads it back with getIntExtra, which gives 0 when the extra is
     * missing. A tap on a recommended course also calls this, which opens another instance of this
     * screen.
     */
    public static void show(Context context, int id) {
        String keys[] = {"id"};
        ToActivityUtil.toNextActivity(context, OnlineCourseDetActivity.class, keys, new Object[]{id});
    }

    @ViewById(R.id.online_det_recycler_view)
    private RecyclerView mRecyclerView;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.online_det_status)
    private TextView mOnlineDetStatus;
    @ViewById(R.id.online_det_num)
    private TextView mOnlineDetNum;
    @ViewById(R.id.online_det_title)
    private TextView mOnlineDetTitle;
    /**
     * Written by countDowner, either once as fixed text or on every timer tick.
     */
    @ViewById(R.id.online_det_count_down)
    private TextView mOnlineDetCountDown;
    @ViewById(R.id.online_det_img)
    private ImageView mOnlineDetImg;
    /**
     * Visible only when the viewer is not the host and does not already follow them. A successful
     * follow request hides it.
     */
    @ViewById(R.id.online_det_follow)
    private ImageView mOnlineDetFollow;

    @ViewById(R.id.online_det_avatar)
    private RoundedImageView mOnlineDetAvatar;
    @ViewById(R.id.online_det_nickname)
    private TextView mOnlineDetNickname;
    @ViewById(R.id.online_det_time)
    private TextView mOnlineDetTime;
    @ViewById(R.id.online_det_long)
    private TextView mOnlineDetLong;

    @ViewById(R.id.online_det_course_grade)
    private TextView mOnlineDetCourseGrade;
    @ViewById(R.id.online_det_course_subject)
    private TextView mOnlineDetCourseSubject;
    @ViewById(R.id.online_det_course_introduce)
    private TextView mOnlineDetCourseIntroduce;

    /**
     * Main sign-up or buy button. initData sets its label, color and enabled state, and
     * onlineDetBtnClick handles taps.
     */
    @ViewById(R.id.online_det_btn)
    private Button mOnlineDetBtn;
    /**
     * Overlay that is hidden on a share result, on a share error or when tapped; hiding it brings
     * the buttons back.
     */
    @ViewById(R.id.online_share_layout)
    private RelativeLayout mOnlineShareLayout;

    /**
     * Made visible only when the viewer has joined or bought the course and it has started but not
     * ended.
     */
    @ViewById(R.id.online_det_join_btn)
    private Button mOnlineDetJoinBtn;

    @ViewById(R.id.imageRight)
    private ImageView mImageRight;


    /**
     * Built on the same mList instance, so changes to mList followed by a notify call show up in
     * the grid.
     */
    private mBaseQuickAdapter mAdapter;
    private List<RecommendCourseModel.DataBean.ListBean> mList;
    private GlideHelper mGlideHelper;

    /**
     * Course id from the Intent, or 0 if none was passed. The detail request, buyCourse and both
     * share links use it.
     */
    private int id;

    private Activity mActivity;
    /**
     * At most one countdown runs at a time. countDowner cancels the previous timer before it makes
     * a new one, and onDestroy cancels it so no tick writes to the views of a destroyed screen.
     */
    private CountDownTimer timer;

    /**
     * The "#" pattern prints no fraction digits and rounds half-even by default. For example, 30.0
     * prints as "30", 12.5 as "12" and 13.5 as "14".
     */
    private DecimalFormat df = new DecimalFormat("#");
    /**
     * Both stay null until the first detail response with code 200, and each later successful load
     * replaces them. showShareMenu is the only reader that returns early while course is null.
     */
    private OnlineCourseDetModel.DataBean.CourseBean course;
    private OnlineCourseDetModel.DataBean.UserBean user;

    @Override
    public void createView() {
        // Both AutoSize conversions run before setContentView, so the inflated layout is sized
        // against a 360 by 640 dp design.
        AutoSize.autoConvertDensityBaseOnHeight(this, 640);
        AutoSize.autoConvertDensityBaseOnWidth(this, 360);

        setContentView(R.layout.activity_online_course_det);
        // Fills the mSwipeRefreshLayout field inherited from BaseBarActivity with this layout's
        // refresh view.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.online_det_swipe_refresh_layout);

        // Anonymous callbacks below use mActivity as the Activity argument, because inside them
        // this refers to the callback object.
        mActivity = this;
        mGlideHelper = new GlideHelper();
        mList = new ArrayList<>();

        id = getIntent().getIntExtra("id", 0);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("直播课详情");
        // dp2px turns 18 dp into pixels for the current density; at a density of 3 that is 54 px
        // on each side.
        mImageRight.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dp2px(mContext, 18f), DensityUtils.dp2px(mContext, 18f)));
        mGlideHelper.initFitCenter(mContext, R.mipmap.black_fxtb, mImageRight);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        setRefresh(true);
        initData();
    }

    @Override
    public void initView() {
        // Two spans. The setOrientation call on the next line replaces the HORIZONTAL given here,
        // so items flow down in two vertical columns.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        staggeredGridLayoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mAdapter = new mBaseQuickAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setHeaderAndEmpty(true);
        // Turns off the list's own nested scrolling, so it moves with its scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the id from mList at the tapped adapter position and opens that course's
                // detail screen.
                OnlineCourseDetActivity.show(mContext, mList.get(position).getId());
            }
        });

        // The other clickable views are bound with @OnClick methods; these two go through
        // onClick(View).
        mOnlineDetImg.setOnClickListener(this);
        mOnlineDetAvatar.setOnClickListener(this);

        //设置图片固定高度
        WindowManager wm = mActivity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mOnlineDetImg.getLayoutParams();
        // The height is 40% of the screen width. A 1080 px wide screen gives (int)(1080 * 0.4) =
        // 432 px, so the picture keeps a 5:2 box whatever image loads.
        params.height = (int) (width * 0.4);
        mOnlineDetImg.setLayoutParams(params);
    }

    private boolean isJoin = false;

    @Override
    public void initData() {
        OnlineCoursesService.me.newOnlineCourseDet(mActivity, id, App.userId).execute(new HttpCallBack<OnlineCourseDetModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                Log.e("onlineCourseDet", String.valueOf(e.getMessage()));
            }

            @Override
            public void onSuccess(OnlineCourseDetModel ret) {
                // Only code 200 fills the screen. Any other code shows the network-error toast and
                // leaves the previous content in place.
                if (ret.getCode() == 200) {
                    course = ret.getData().getCourse();
                    mGlideHelper.init(mContext, course.getPicture(), mOnlineDetImg);
                    // Sets the status badge. Not started gives gray "not started", started and not
                    // ended gives orange "in progress", and started and ended gives gray "ended".
                    if (course.isIsStart()) {
                        if (course.isIsEnd()) {
                            mOnlineDetStatus.setText("已结束");
                            mOnlineDetStatus.setBackgroundResource(R.drawable.gray_left_round_bg);
                        } else {
                            mOnlineDetStatus.setText("开课中");
                            mOnlineDetStatus.setBackgroundResource(R.drawable.orange_left_round_bg);
                        }
                    } else {
                        mOnlineDetStatus.setText("未开始");
                        mOnlineDetStatus.setBackgroundResource(R.drawable.gray_left_round_bg);
                    }
                    mOnlineDetNum.setText("已报名人数：" + course.getPurchasedNum() + "人");
                    mOnlineDetTitle.setText(course.getTitle());


                    // A non-zero countdown gets a prefix label. Before the start it counts to the
                    // start, while running it counts to the end, and for an ended course it has an
                    // empty prefix. A zero countdown shows "ended" without a timer.
                    if (course.getCountDowner() != 0) {
                        String text = "";
                        if (course.isIsStart()) {
                            if (!course.isIsEnd()) {
                                text = "距离课程结束：";
                            }
                        } else {
                            text = "距离课程开始：";
                        }
                        countDowner(mOnlineDetCountDown, course.getCountDowner(), text);
                    } else {
                        mOnlineDetCountDown.setText("已结束");
                    }

                    user = ret.getData().getUser();
                    mGlideHelper.initCircleAvatarImage(mContext, user.getAvatar(), mOnlineDetAvatar);

                    mOnlineDetNickname.setText(user.getWeixinName());
                    // Both checks together leave the follow icon visible only when the viewer is
                    // not the host and is not already following.
                    if (course.getStudentId() == App.userId) {
                        mOnlineDetFollow.setVisibility(View.GONE);
                    }
                    if (ret.getData().getIs_follow()) {
                        mOnlineDetFollow.setVisibility(View.GONE);
                    } else {
                        if (course.getStudentId() != App.userId) {
                            mOnlineDetFollow.setVisibility(View.VISIBLE);
                        }
                    }

                    // For a location "A,B,C", this keeps the text after the first comma and
                    // removes the remaining commas, which gives "BC". A value without a comma is
                    // kept whole.
                    String address = user.getLocation();
                    if (!"".equals(address)) {
                        if (address.indexOf(",") != -1) {
                            address = address.substring(address.indexOf(",") + 1, address.length()).replaceAll(",", "");
                        }
                    }
                    // Keeps the first 16 characters of the start time. A value shorter than 16
                    // characters makes substring throw StringIndexOutOfBoundsException.
                    mOnlineDetTime.setText(course.getStartTime().substring(0, 16));
                    mOnlineDetLong.setText(course.getDuration() + "分钟");
                    // With a grade name "X" and detail "Y", the line reads "学段：X/Y". A blank
                    // detail drops the "/" part, and a null grade name sets both lines to "none".
                    if (course.getGradeName() != null) {
                        mOnlineDetCourseGrade.setText("学段：" + course.getGradeName() + (!StringUtils.isBlank(course.getGradeDetName()) ? "/" + course.getGradeDetName() : ""));
                        mOnlineDetCourseSubject.setText("分类：" + course.getSubjectName());
                    } else {
                        mOnlineDetCourseGrade.setText("学段：无");
                        mOnlineDetCourseSubject.setText("分类：无");
                    }
                    mOnlineDetCourseIntroduce.setText(course.getIntroduce());

                    // The button has six cases. The host sees it disabled and gray. A joined
                    // viewer sees it disabled, plus the join button while the course is running.
                    // An ended course the viewer has not joined shows disabled "ended". Otherwise
                    // a free course offers free sign-up, and a paid course shows its price to buy.
                    if (course.getStudentId() == App.userId) {
                        mOnlineDetBtn.setText("立即报名");
                        mOnlineDetBtn.setBackgroundColor(getResources().getColor(R.color.gray));
                        mOnlineDetBtn.setEnabled(false);
                    } else {
                        if (course.isIsFree()) {
                            if (course.isIsJoined()) {
                                mOnlineDetBtn.setText("已报名");
                                mOnlineDetBtn.setBackgroundColor(getResources().getColor(R.color.gray));
                                mOnlineDetBtn.setEnabled(false);

                                if (course.isIsStart() && !course.isIsEnd()) {
                                    mOnlineDetJoinBtn.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (course.isIsEnd()) {
                                    mOnlineDetBtn.setText("已结束");
                                    mOnlineDetBtn.setBackgroundColor(getResources().getColor(R.color.gray));
                                    mOnlineDetBtn.setEnabled(false);
                                } else {
                                    mOnlineDetBtn.setText("立即免费报名");
                                }
                            }
                        } else {
                            if (course.isIsJoined()) {
                                mOnlineDetBtn.setText(df.format(course.getPrice()) + "学币 已购买");
                                mOnlineDetBtn.setBackgroundColor(getResources().getColor(R.color.gray));
                                mOnlineDetBtn.setEnabled(false);

                                if (course.isIsStart() && !course.isIsEnd()) {
                                    mOnlineDetJoinBtn.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (course.isIsEnd()) {
                                    mOnlineDetBtn.setText("已结束");
                                    mOnlineDetBtn.setBackgroundColor(getResources().getColor(R.color.gray));
                                    mOnlineDetBtn.setEnabled(false);
                                } else {
                                    // For this case the share discount is fetched from the server
                                    // before the label is built. If that request fails, the button
                                    // keeps whatever label it already had.
                                    if (user.isIsOneself()) {
                                        OnlineCoursesService.me.offsetPrice(mActivity, course.getPrice()).execute(new HttpCallBack<CommonRet>() {
                                            @Override
                                            public void onSuccess(CommonRet result) {
                                                // Double.valueOf parses the string data. A
                                                // non-numeric value makes it throw
                                                // NumberFormatException.
                                                offsetPrice = Double.valueOf(result.getData());
                                                // For a price of 30 and an offset of 5, the label is
                                                // "30学币 立即购买（分享抵扣5学币）". The text before the
                                                // full-width "（" is set at 16 dp and the rest at 12
                                                // dp, because passing true to AbsoluteSizeSpan means
                                                // dip units.
                                                String courseStr = df.format(course.getPrice()) + "学币 立即购买（分享抵扣" + df.format(offsetPrice) + "学币）";
                                                Spannable spannable = new SpannableString(courseStr);
                                                spannable.setSpan(new AbsoluteSizeSpan(16, true), 0, courseStr.indexOf("（"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                                spannable.setSpan(new AbsoluteSizeSpan(12, true), courseStr.indexOf("（"), courseStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                                mOnlineDetBtn.setText(spannable);
                                            }

                                            @Override
                                            public void onError(Exception e) {

                                            }
                                        });
                                    } else {
                                        mOnlineDetBtn.setText(df.format(course.getPrice()) + "学币 立即购买");
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        initRecommendData();
    }

    /**
     * Holds the last discount returned by the server. It is used only in the button label and the
     * share prompt text.
     */
    double offsetPrice = 0;

    /**
     * Set from the today's-share check. When it is true, the share prompt is skipped and the plain
     * purchase dialog is shown instead.
     */
    boolean isTodayShare = false;

    public void initRecommendData() {
        OnlineCoursesService.me.getRecommendCourse(mActivity).execute(new HttpCallBack<RecommendCourseModel>() {
            @Override
            public void onError(Exception e) {
                setRefresh(false);
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(RecommendCourseModel ret) {
                if (ret.getCode() == 200) {
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    // mList is the adapter's backing list, so clearing it first makes a refresh
                    // replace the items instead of appending. The refresh indicator is stopped
                    // on every outcome.
                    setRefresh(false);
                    mAdapter.addData(ret.getData().getList());
                } else {
                    setRefresh(false);
                    ToastUtil.longToast(mContext, ret.getMsg());
                }
            }
        });
    }

    /**
     * If at least one whole day remains, this shows fixed text with only the day count and starts
     * no timer. For example, 200000 s gives 200000/86400 = 2, so the text ends in "2天". Otherwise
     * a one-second countdown timer is started.
     */
    public void countDowner(TextView textView, int seconds, String text) {
        if (timer != null) {
            timer.cancel();
        }
        // Integer division, so any partial day is dropped: 86399 s gives 0 days and takes the
        // timer branch.
        long num = seconds / 24 / 60 / 60;
        if (num > 0) {
            String str = "<font color=\"#999999\">" + text + "</font>" + (num > 0 ? num + "天" : "");
            textView.setText(Html.fromHtml(str));
        } else {
            // This branch only runs when fewer than 86400 seconds remain, so seconds * 1000 stays
            // under 86,400,000 and fits in an int.
            timer = new CountDownTimer(seconds * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // For 3725 s remaining, the result is day 0, hour 1, minute (3725/60 = 62) -
                    // 60 = 2, and second 3725 - 3600 - 120 = 5. The text shows "01小时02分05秒".
                    long time = millisUntilFinished / 1000;
                    long day = time / 60 / 60 / 24;
                    long hour = time / 60 / 60 - (day * 24);
                    long minute = time / 60 - (day * 24 * 60) - (hour * 60);
                    long second = time - (day * 24 * 60 * 60) - (hour * 60 * 60) - minute * 60;
                    // The day part is always empty in this branch, since less than a day remains.
                    // Hours, minutes and seconds are each padded to two digits.
                    String str = "<font color=\"#999999\">" + text + "</font>" + (day > 0 ? day + "天" : "")
                            + (hour < 10 ? "0" + hour : hour) + "小时"
                            + (minute < 10 ? "0" + minute : minute) + "分"
                            + (second < 10 ? "0" + second : second) + "秒";
                    textView.setText(Html.fromHtml(str));
                }

                @Override
                public void onFinish() {
                    // When the timer runs out, the text is replaced with a gray "ended" label.
                    textView.setText(Html.fromHtml("<font color=\"#999999\">已结束</font>"));
                    timer.cancel();
                }
            }.start();
        }
    }

    @Override
    public void onClick(View view) {
        List<String> urls = new ArrayList<>();
        switch (view.getId()) {
            case R.id.online_det_avatar:
                mOnlineDetAvatar.setEnabled(false);
                UserV2Service.me.userEvaluate(mActivity, course.getStudentId(), 1, 1).execute(new HttpCallBack<UserEvalModel>() {
                    @Override
                    public void onError(Exception e) {
                        ToastUtil.shortToast(mContext, R.string.net_error);
                        mOnlineDetAvatar.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(UserEvalModel ret) {
                        UserPageActivity.show(mContext, course.getStudentId(), ret.getData().getTotalRow());
                        mOnlineDetAvatar.setEnabled(true);
                    }
                });
                break;
            case R.id.online_det_img:
                if (!StringUtils.isBlank(course.getPicture())) {
                    urls.add(course.getPicture());
                    UIHelper.showImageGalleryByString(mActivity, urls, 0);
                }
                break;
            default:
                break;

        }
    }

    @OnClick(R.id.online_det_btn)
    private void onlineDetBtnClick() {
        if (App.userId != 0) {
            if (course.isIsFree()) {
                TalkDialog mDialog = new TalkDialog(mActivity, "分享即可报名免费课程！");
                mDialog.show(new TalkDialog.Callback() {
                    @Override
                    public void onCallback() {
                        mDialog.cancel();
                        isOtherShare = false;
                        UMImage image = new UMImage(mActivity, BaseService.getURLWithSize(course.getPicture()));
                        // This free-course link carries pid set to the viewer's userId, unlike the
                        // link built by showShareMenu.
                        UMWeb web = new UMWeb(BaseService.BaseUrl + "call/online/det?id=" + id + "&pid=" + App.userId);
                        web.setTitle("Call课App你附近的人都在用，随时教随时学！");
                        web.setThumb(image);
                        web.setDescription("我报名了《" + course.getTitle() + "》课程，你也一起来参加吧！");
                        new ShareAction(mActivity)
                                .withMedia(web)
                                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(umShareListener)
                                .open();
                    }
                });
            } else {
                if (user.isIsOneself()) {
                    OnlineCoursesService.me.isTodayShare(mActivity, App.userId).execute(new HttpCallBack<CommonRet>() {
                        @Override
                        public void onSuccess(CommonRet result) {
                            // Boolean.valueOf returns true only for the string "true" in any
                            // letter case; any other value, null included, gives false.
                            isTodayShare = Boolean.valueOf(result.getData());
                            if (!isTodayShare) {
                                OnlineCoursesService.me.offsetPrice(mActivity, course.getPrice()).execute(new HttpCallBack<CommonRet>() {
                                    @Override
                                    public void onSuccess(CommonRet result) {
                                        offsetPrice = Double.valueOf(result.getData());
                                        final TalkDialog dialog = new TalkDialog(mActivity, "分享即可抵扣" + df.format(offsetPrice) + "学币，不分享直接购买请点取消，确认分享？");
                                        dialog.showWithCancel(new TalkDialog.CallbackWithCancel() {
                                            @Override
                                            public void onCallback() {
                                                // With isOtherShare false, a successful share from
                                                // here ends in buyCourse(true) inside
                                                // umShareListener.
                                                isOtherShare = false;
                                                showShareMenu();
                                                dialog.cancel();
                                            }

                                            @Override
                                            public void onCancelCallback() {
                                                dialog.cancel();
                                                buyCourse(false);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });
                            } else {
                                buyDialog(course.getPrice());
                            }
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                } else {
                    buyDialog(course.getPrice());
                }
            }
        } else {
            PhoneLoginActivity.show(mContext);
        }
    }

    /**
     * Confirms the price, formatted through df, and on confirm calls buyCourse(false), so no share
     * discount is requested.
     */
    private void buyDialog(double price) {
        TalkDialog mDialog = new TalkDialog(mActivity, "购买课程需花费" + df.format(price) + "学币，确认购买？");
        mDialog.show(new TalkDialog.Callback() {
            @Override
            public void onCallback() {
                mDialog.cancel();
                buyCourse(false);
            }
        });
    }

    @OnClick(R.id.right_click_layout)
    private void rightClickLayoutClick() {
        isOtherShare = true;
        showShareMenu();
    }

    @OnClick(R.id.online_share_layout)
    private void onlineShareLayoutClick() {
        mOnlineShareLayout.setVisibility(View.GONE);
        mOnlineDetBtn.setVisibility(View.VISIBLE);
        mOnlineDetJoinBtn.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.online_course_share_btn)
    private void onlineCourseShareBtnClick() {
        showShareMenu();
    }

    /**
     * Does nothing until the course has loaded. Its link carries only the course id, with no pid.
     */
    private void showShareMenu() {
        if (course == null) {
            return;
        }
        UMImage image = new UMImage(mActivity, BaseService.getURLWithSize(course.getPicture()));
        UMWeb web = new UMWeb(BaseService.BaseUrl + "call/online/det?id=" + id);
        web.setTitle("Call课App你附近的人都在用，随时教随时学！");
        web.setThumb(image);
        web.setDescription("我报名了《" + course.getTitle() + "》课程，你也一起来参加吧！");
        new ShareAction(mActivity)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener)
                .open();
    }

    /**
     * Snapshot of the course taken when join is tapped. permissionSuccess reads it later, after
     * the permission result comes back.
     */
    private String roomName = "";
    private String roomTitle = "";
    private int roomId = 0;
    private String roomUuid = "";
    private String roomToken = "";
    private int teacherId = 0;
    private int purchasedNum = 0;

    @OnClick(R.id.online_det_join_btn)
    private void onlineDetJoinBtnClick() {
        roomName = course.getRoomName();
        roomTitle = course.getTitle();
        roomId = course.getId();
        roomUuid = course.getWhiteRoomUuid();
        roomToken = course.getWhiteRoomToken();
        teacherId = course.getStudentId();
        // purchasedNum is copied only for a user flagged isIsOneself; otherwise it keeps its
        // previous value, which starts at 0.
        if (user.isIsOneself()) {
            purchasedNum = course.getPurchasedNum();
        }

        isJoin = true;
        // PermissionHelper asks for all four permissions. The result comes back through
        // onRequestPermissionsResult to the method annotated with the same PERMISSION_CODE.
        PermissionHelper.with(mActivity).requestCode(PERMISSION_CODE).permissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE").request();
    }


    /**
     * Connects the request to permissionSuccess and permissionFail; the annotations on both must
     * use this same value.
     */
    private static final int PERMISSION_CODE = 0x203;

    @PermissionSuccess(requestCode = PERMISSION_CODE)
    public void permissionSuccess() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

        editor.putInt("pref_profile_index", 5);

        editor.apply();

        Intent intent = new Intent(mContext, SecretLiveRoomActivity.class);
        intent.putExtra("C_Role", 2);
        intent.putExtra("ecHANEL", roomName);
        intent.putExtra("ecHANEL_TITLE", roomTitle);
        intent.putExtra("ecHANEL_ID", roomId);
        intent.putExtra("ecTEACHER_ID", teacherId);
        intent.putExtra("ecUUID", roomUuid);
        intent.putExtra("ecROOM_TOKEN", roomToken);
        intent.putExtra("ecROOM_TYPE", 1);
        intent.putExtra("ecROOM_PUR_NUM", purchasedNum);
        intent.putExtra("ecROOM_IS_JOIN", true);
        startActivity(intent);
    }

    @PermissionFail(requestCode = PERMISSION_CODE)
    public void permissionFail() {
        Toast.makeText(mContext, "需要您允许一些权限才能开启课堂，请前往设置权限管理打开权限", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions);
    }

    /**
     * Used by every share started on this screen. On a result, the buttons come back; a purchase
     * follows only when neither the host nor isOtherShare applies.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            mOnlineShareLayout.setVisibility(View.GONE);
            mOnlineDetBtn.setVisibility(View.VISIBLE);
            // If the viewer is the host, or isOtherShare is set, the result only shows a toast.
            // Otherwise isOtherShare is set to true before buyCourse(true), so a later share will
            // not buy a second time.
            if (App.userId == course.getStudentId() || isOtherShare) {
                Toast.makeText(mActivity, "分享成功", Toast.LENGTH_LONG).show();
            } else {
                isOtherShare = true;
                buyCourse(true);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // A share error shows the error message and brings the buttons back; no purchase is
            // made.
            Toast.makeText(mActivity, "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
            mOnlineShareLayout.setVisibility(View.GONE);
            mOnlineDetBtn.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

    @OnClick(R.id.online_det_follow)
    private void onlineDetFollowClick() {
        if (App.userId != 0) {
            OnlineCoursesService.me.followUser(mActivity, course.getStudentId(), App.userId).execute(new HttpCallBack<CommonRet>() {
                @Override
                public void onError(Exception e) {
                    ToastUtil.longToast(mActivity, R.string.net_error);
                }

                @Override
                public void onSuccess(CommonRet result) {
                    if (result.getCode() == 200) {
                        ToastUtil.longToast(mActivity, "关注成功！");
                        mOnlineDetFollow.setVisibility(View.GONE);
                    } else {
                        ToastUtil.longToast(mActivity, result.getMsg());
                    }

                }
            });
        } else {
            PhoneLoginActivity.show(mContext);
        }
    }

    /**
     * A waiting indicator covers the request and is dismissed on every outcome. Code 200 shows a
     * success toast and reloads the whole screen, so the button shows the joined state. Code 501
     * offers a way to recharge. Any other code shows the server's message.
     */
    public void buyCourse(boolean isShare) {
        WaitingUtils.init(mActivity);
        OnlineCoursesService.me.buyOnlineCourse(mActivity, App.userId, id, isShare).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onError(Exception e) {
                WaitingUtils.cancel();
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(CommonRet result) {
                WaitingUtils.cancel();
                if (result.getCode() == 200) {
                    if (course.isIsFree()) {
                        Toast.makeText(mActivity, "报名成功！", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mActivity, "购买成功！", Toast.LENGTH_LONG).show();
                    }
                    requestDataRefresh();
                } else if (result.getCode() == 501) {
                    TalkDialog mDialog = new TalkDialog(mActivity, "学币不足是否前往充值！");
                    mDialog.show(new TalkDialog.Callback() {
                        @Override
                        public void onCallback() {
                            RechargeActivity.show(mContext);
                            mDialog.cancel();
                        }
                    });
                } else {
                    Toast.makeText(mActivity, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts as true, so a share only shows a toast. Flows that should buy after sharing set it to
     * false before they open the share menu.
     */
    boolean isOtherShare = true;

    /**
     * Passes mList to the base adapter, so the list cleared and filled in initRecommendData is the
     * one this adapter draws from.
     */
    private class mBaseQuickAdapter extends BaseQuickAdapter<RecommendCourseModel.DataBean.ListBean, BaseViewHolder> {
        public mBaseQuickAdapter() {
            super(R.layout.item_tj_online_course, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, RecommendCourseModel.DataBean.ListBean item) {
            mGlideHelper.init(mContext, item.getPicture(), (ImageView) helper.getView(R.id.item_online_img));
            helper.setText(R.id.item_online_title, item.getTitle());
            // A free course shows "免费课程"; otherwise the raw price is joined to "学币" without going
            // through df.
            helper.setText(R.id.item_online_price, item.isIsFree() ? "免费课程" : item.getPrice() + "学币");
            helper.setText(R.id.item_online_user_name, item.getStudentName());
        }
    }
}
