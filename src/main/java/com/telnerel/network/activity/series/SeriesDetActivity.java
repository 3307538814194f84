/*
 * Shows one series course's details: it fetches the course, fills the header, price, favourite
 * state, web-view introductions, lesson list and evaluations, and lets the user play lessons,
 * favourite, buy, share and open the exam. createView reads the id and type extras, initView wires
 * the two list adapters, the web-view settings and the scroll listener, and initData then loads
 * the data. The course field is null until the first successful load, and most click handlers read
 * it. The section heights are cached in shared fields. Both the scroll listener, which shows and
 * marks the floating tab bar, and the tab clicks, which animate to the same offsets, use them. A
 * share-to-buy flow uses the isOtherShare flag so that a successful share triggers a discounted
 * purchase.
 */
package com.telnerel.network.activity.series;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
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
import com.telnerel.network.model.SeriesDetModel;
import com.telnerel.network.model.UserEvalModel;
import com.telnerel.network.service.SeriesService;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.service.VodService;
import com.telnerel.network.utils.ToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 课程详情
 */
public class SeriesDetActivity extends BaseBarActivity implements CancelAdapt {
    @ViewById(R.id.series_det_bar)
    private LinearLayout mSeriesDetBar;
    /**
     * Floating copy of the section tab bar; the scroll listener shows it once the scroll offset
     * passes the header and hides it again above that point.
     */
    @ViewById(R.id.series_det_bar2)
    private LinearLayout mSeriesDetBar2;

    @ViewById(R.id.series_det_scroll_view)
    private NestedScrollView mSeriesDetScrollView;
    @ViewById(R.id.series_det_head)
    private LinearLayout mSeriesDetHead;
    @ViewById(R.id.series_det_picture)
    private ImageView mSeriesDetPicture;
    @ViewById(R.id.series_det_title)
    private TextView mSeriesDetTitle;
    @ViewById(R.id.series_det_short_intro)
    private TextView mSeriesDetShortIntro;
    @ViewById(R.id.series_det_eval_score)
    private TextView mSeriesDetEvalScore;
    @ViewById(R.id.series_det_total_course_num)
    private TextView mSeriesDetTotalCourseNum;
    @ViewById(R.id.series_det_course_sale_num)
    private TextView mSeriesDetCourseSaleNum;
    @ViewById(R.id.series_det_course_browse_num)
    private TextView mSeriesDetCourseBrowseNum;
    @ViewById(R.id.series_det_organ_lay)
    private LinearLayout mSeriesDetOrganLay;
    @ViewById(R.id.series_det_organ_avatar)
    private RoundedImageView mSeriesDetOrganAvatar;
    @ViewById(R.id.series_det_organ_name)
    private TextView mSeriesDetOrganName;
    @ViewById(R.id.series_det_promotion_lay)
    private RelativeLayout mSeriesDetPromotionLay;
    @ViewById(R.id.series_det_promotion_money)
    private TextView mSeriesDetPromotionMoney;
    @ViewById(R.id.series_det_intro_lay)
    private LinearLayout mSeriesDetIntroLay;
    @ViewById(R.id.series_det_course_intro_tv)
    private TextView mSeriesDetCourseIntroTv;
    @ViewById(R.id.series_det_course_intro_tv2)
    private TextView mSeriesDetCourseIntroTv2;
    @ViewById(R.id.series_det_course_lay)
    private LinearLayout mSeriesDetCourseLay;
    @ViewById(R.id.series_det_course_list_tv)
    private TextView mSeriesDetCourseListTv;
    @ViewById(R.id.series_det_course_list_tv2)
    private TextView mSeriesDetCourseListTv2;
    @ViewById(R.id.series_det_course_list_recycler_view)
    private RecyclerView mCourseListRecyclerView;
    @ViewById(R.id.series_det_exam_lay)
    private RelativeLayout mSeriesDetExamLay;
    @ViewById(R.id.series_det_teacher_lay)
    private LinearLayout mSeriesDetTeacherLay;
    @ViewById(R.id.series_det_teacher_avatar)
    private RoundedImageView mSeriesDetTeacherAvatar;
    @ViewById(R.id.series_det_teacher_name)
    private TextView mSeriesDetTeacherName;
    @ViewById(R.id.series_det_teacher_intro)
    private TextView mSeriesDetTeacherIntro;
    @ViewById(R.id.series_det_teacher_list)
    private RecyclerView mSeriesDetTeacherList;
    @ViewById(R.id.series_det_eval_lay)
    private LinearLayout mSeriesDetEvalLay;
    @ViewById(R.id.series_det_eval_tv)
    private TextView mSeriesDetEvalTv;
    @ViewById(R.id.series_det_eval_tv2)
    private TextView mSeriesDetEvalTv2;
    @ViewById(R.id.series_det_eval_num)
    private TextView mSeriesDetEvalNum;
    @ViewById(R.id.series_det_eval_recycler_view)
    private RecyclerView mEvalRecyclerView;
    @ViewById(R.id.series_det_more_eval)
    private TextView mSeriesDetMoreEval;

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.imageRight)
    private ImageView mImageRight;

    @ViewById(R.id.series_det_buy_btn)
    private LinearLayout mSeriesDetBuyBtn;
    @ViewById(R.id.series_det_price_tv)
    private TextView mSeriesDetPriceTv;
    @ViewById(R.id.series_det_old_price_tv)
    private TextView mSeriesDetOldPriceTv;

    @ViewById(R.id.series_det_fav_iv)
    private ImageView mSeriesDetFavIv;
    @ViewById(R.id.series_det_fav_tv)
    private TextView mSeriesDetFavTv;

    @ViewById(R.id.series_det_shared_buy_btn)
    private LinearLayout mSeriesDetSharedBuyBtn;
    @ViewById(R.id.series_det_shared_price_tv)
    private TextView mSeriesDetSharedPriceTv;

    /**
     * Held so the anonymous callbacks below can pass this activity where an Activity rather than a
     * Context is needed.
     */
    private Activity mActivity;
    @ViewById(R.id.series_det_introduce)
    private TextView mSeriesDetIntroduce;
    @ViewById(R.id.series_det_introduce_web_view)
    private WebView mSeriesDetIntroduceWebView;
    @ViewById(R.id.series_det_buy_explain)
    private WebView mSeriesDetBuyExplain;

    /**
     * Both adapters are built on the lists declared next to them, so initData refreshes rows by
     * clearing and refilling those same lists.
     */
    private mBaseCLQuickAdapter mCLAdapter;
    private List<SeriesDetModel.DataBean.ListsBean> mCLList;
    private mBaseEQuickAdapter mEAdapter;
    private List<SeriesDetModel.DataBean.OrdersBean> mEList;
    private GlideHelper mGlideHelper;

    /**
     * Course id and page mode taken from the launching intent; both default to 0 when the extra is
     * absent. Favouriting and buying only run when type is 1, and type 2 shows play buttons on
     * every paid lesson.
     */
    private int id = 0;
    private int type = 0;
    /**
     * Cached section heights in pixels. The getters recompute a value only while it is 0, so the
     * first non-zero measurement is kept and reused.
     */
    private int currentPosition = 0,
            headHeight = 0,
            introHeight = 0,
            courseHeight = 0,
            examHeight = 0;
    /**
     * Local favourite state, seeded from the server in initData and flipped only after a
     * successful favourite request.
     */
    private boolean isFav = false;

    /**
     * Course returned by the last successful load; null before that, and showShareMenu and
     * getExamHeight check for it.
     */
    private SeriesDetModel.DataBean.SeriesCourseBean course;

    /**
     * Bound to the main looper so posted scroll animations run on the UI thread after the current
     * click has been handled.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts this screen, passing id and type under the keys "id" and "type" that createView reads
     * back.
     */
    public static void show(Context context, int id, int type) {
        String[] bundleKey = {"id", "type"};
        Object[] bundleValue = {id, type};
        ToActivityUtil.toNextActivity(context, SeriesDetActivity.class, bundleKey, bundleValue);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_series_det);

        // Assigned to the base class field so its refresh handling drives this layout's
        // swipe-refresh view.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.series_det_swipe_refresh_layout);

        mActivity = this;
        mGlideHelper = new GlideHelper();
        mCLList = new ArrayList<>();
        mEList = new ArrayList<>();

        // Read here, before initView and initData run, because every request and several branches
        // depend on them.
        id = getIntent().getIntExtra("id", 0);
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("课程详情");

        // Forces the share icon to 18 dp by 18 dp; the parameters are replaced rather than edited,
        // so any margins set in the layout are dropped.
        mImageRight.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dp2px(mContext, 18), DensityUtils.dp2px(mContext, 18)));
        mGlideHelper.initFitCenter(mContext, R.mipmap.black_fxtb, mImageRight);
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        // A pull to refresh, or a call after a purchase, reloads the whole page through initData.
        initData();
    }

    @Override
    public void initView() {
        LinearLayoutManager manager1 = new LinearLayoutManager(mContext);
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        mCourseListRecyclerView.setLayoutManager(manager1);
        mCLAdapter = new mBaseCLQuickAdapter();
        mCourseListRecyclerView.setAdapter(mCLAdapter);
        // Nested scrolling is turned off because these lists sit inside the NestedScrollView, so
        // the outer view scrolls the page as one piece.
        mCourseListRecyclerView.setNestedScrollingEnabled(false);
        mCLAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    // Free lessons and bought lessons share one path: the item's video URL is
                    // exchanged for a playable URL, and the player opens only on code 200.
                    case R.id.item_series_course_free:
                    case R.id.item_series_course_play:
                        // A waiting indicator covers the request; both callbacks cancel it before
                        // doing anything else.
                        WaitingUtils.init(mActivity);
                        VodService.me.getPlayUrl(mActivity, mCLList.get(position).getVideoUrl()).execute(new HttpCallBack<CommonRet>() {
                            @Override
                            public void onError(Exception e) {
                                WaitingUtils.cancel();
                                ToastUtil.shortToast(mContext, R.string.net_error);
                            }

                            @Override
                            public void onSuccess(CommonRet model) {
                                WaitingUtils.cancel();
                                if (model.getCode() == 200) {// 成功
                                    VideoPlayerActivity.show(mContext, model.getData());
                                } else {// 失败
                                    ToastUtil.longToast(mContext, model.getMsg());
                                }
                            }
                        });
                        break;
                }
            }
        });

        LinearLayoutManager manager2 = new LinearLayoutManager(mContext);
        manager2.setOrientation(LinearLayoutManager.VERTICAL);
        mEvalRecyclerView.setLayoutManager(manager2);
        mEAdapter = new mBaseEQuickAdapter();
        mEvalRecyclerView.setAdapter(mEAdapter);
        mEvalRecyclerView.setNestedScrollingEnabled(false);

        // Wide viewport together with overview mode scales the loaded HTML down to the view's
        // width.
        WebSettings settings = mSeriesDetIntroduceWebView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        WebSettings settings1 = mSeriesDetBuyExplain.getSettings();
        settings1.setUseWideViewPort(true);
        settings1.setLoadWithOverviewMode(true);

        initScrollListener();

        // The cover image height is set to 40 percent of the screen width, so a 1080 px wide
        // screen gives (int)(1080 * 0.4) = 432 px.
        WindowManager wm = mActivity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSeriesDetPicture.getLayoutParams();
        layoutParams.height = (int) ((double) width * 0.4);
        mSeriesDetPicture.setLayoutParams(layoutParams);
    }

    @Override
    public void initData() {
        // Shows the refresh spinner; each callback path below turns it off again.
        setRefresh(true);

        // App.userId is sent with the id, and the response's isBuy and isFav flags drive the
        // buttons filled in below.
        SeriesService.me.det(mActivity, id, App.userId).execute(new HttpCallBack<SeriesDetModel>() {
            @Override
            public void onError(Exception e) {
                Log.e("initData", String.valueOf(e.getLocalizedMessage()));
                ToastUtil.shortToast(mContext, R.string.net_error);
                setRefresh(false);
            }

            @Override
            public void onSuccess(SeriesDetModel model) {
                if (model.getCode() == 200) {
                    course = model.getData().getSeriesCourse();

                    mGlideHelper.init(mContext, course.getPicture(), mSeriesDetPicture);
                    mSeriesDetTitle.setText(course.getTitle());
                    mSeriesDetShortIntro.setText(course.getShortIntroduce());
                    mSeriesDetEvalScore.setText(String.valueOf(model.getData().getEvalScore()));
                    mSeriesDetTotalCourseNum.setText("共" + course.getClassNum() + "课时");
                    mSeriesDetCourseSaleNum.setText("已有" + course.getSales() + "人学过");
                    mSeriesDetCourseBrowseNum.setText("浏览量 " + course.getBrowseNum());

                    // The organisation row is always hidden here, whatever the response holds.
                    mSeriesDetOrganLay.setVisibility(View.GONE);

                    if (course.isIsJoinPromotion()) {
                        mSeriesDetPromotionLay.setVisibility(View.VISIBLE);
                        mSeriesDetPromotionMoney.setText(course.getPromotionMoney());
                    }

                    mGlideHelper.init(mContext, course.getAvatar(), mSeriesDetTeacherAvatar);
                    mSeriesDetTeacherName.setText(course.getWeixinName());
                    // With a blank teacher introduction, a line built from the teacher's joinDays
                    // count is shown instead.
                    if (!StringUtils.isBlank(course.getTeacherIntroduce())) {
                        mSeriesDetTeacherIntro.setText(course.getTeacherIntroduce());
                    } else {
                        mSeriesDetTeacherIntro.setText("加入Call课的第" + course.getJoinDays() + "天");
                    }

                    mSeriesDetIntroduce.setText(course.getIntroduce());
                    // The introduction HTML is wrapped with a device-width, non-scalable viewport
                    // so it renders at phone width instead of a desktop layout width.
                    String html = "<html>" +
                            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />" +
                            "<meta name=\"format-detection\" content=\"telephone=no\" />" +
                            "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\" />" +
                            "<body>" + course.getIntroduce() + "</body>" +
                            "</html>";

                    // A null base URL with UTF-8 encoding loads the HTML string directly.
                    mSeriesDetIntroduceWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    mSeriesDetIntroduceWebView.setVerticalScrollBarEnabled(false);

                    String explain = model.getData().getExplain();
                    // Unlike the introduction, the purchase explanation is loaded exactly as the
                    // server sends it, with no viewport wrapper.
                    mSeriesDetBuyExplain.loadDataWithBaseURL(null, explain, "text/html", "utf-8", null);
                    mSeriesDetBuyExplain.setVerticalScrollBarEnabled(false);

                    mSeriesDetEvalNum.setText("（" + model.getData().getEvalNum() + "条评价）");

                    // For a bought course the buy button turns grey, and the old price and the
                    // share-to-buy button are hidden.
                    if (course.isIsBuy()) {
                        mSeriesDetPriceTv.setText("已购买");
                        mSeriesDetBuyBtn.setBackgroundColor(getResources().getColor(R.color.gray));
                        mSeriesDetOldPriceTv.setVisibility(View.GONE);
                        mSeriesDetSharedBuyBtn.setVisibility(View.GONE);
                    } else {
                        int price = course.getPrice();
                        if (course.isIsShareDeduct()) {
                            // The share-to-buy label shows price minus deductPrice; for example a
                            // price of 100 with a deduction of 30 reads 70.
                            mSeriesDetSharedPriceTv.setText("分享" + (course.getPrice() - course.getDeductPrice()) + "学币");
                            mSeriesDetSharedBuyBtn.setVisibility(View.VISIBLE);
                        } else {
                            mSeriesDetSharedBuyBtn.setVisibility(View.GONE);
                        }
                        mSeriesDetPriceTv.setText("购买" + price + "学币");
                        // The original price is struck through only when it exceeds the current
                        // price, for example 100 against 80; otherwise it is hidden.
                        if (course.getPrice() < course.getOriginalPrice()) {
                            mSeriesDetOldPriceTv.setText(course.getOriginalPrice() + "学币");
                            mSeriesDetOldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        } else {
                            mSeriesDetOldPriceTv.setVisibility(View.GONE);
                        }
                    }

                    isFav = course.isIsFav();
                    if (isFav) {
                        mGlideHelper.init(mContext, R.mipmap.yellow_aixin, mSeriesDetFavIv);
                        mSeriesDetFavTv.setText("已收藏");
                    } else {
                        mGlideHelper.init(mContext, R.mipmap.scc, mSeriesDetFavIv);
                        mSeriesDetFavTv.setText("收藏");
                    }

                    // Clears the lists the adapters are built on and notifies them before
                    // appending, so a refresh replaces rows instead of adding duplicates after the
                    // old ones.
                    mCLList.clear();
                    mEList.clear();
                    mCLAdapter.notifyDataSetChanged();
                    mEAdapter.notifyDataSetChanged();
                    mCLAdapter.addData(model.getData().getLists());
                    mEAdapter.addData(model.getData().getOrders());

                    // With no evaluations, the "more evaluations" link text becomes a "no
                    // evaluations yet" notice.
                    if (model.getData().getOrders().size() == 0) {
                        mSeriesDetMoreEval.setText("暂无评价！");
                    }

                } else {// 失败
                    ToastUtil.longToast(mContext, model.getMsg());
                }
                setRefresh(false);
            }
        });

    }

    @OnClick(R.id.imageRightLayout)
    private void rightClickLayoutClick() {
        // Marks this as a plain share, so the share result only shows a toast and never starts a
        // purchase.
        isOtherShare = true;
        showShareMenu();
    }

    @OnClick(R.id.series_det_picture)
    private void seriesDetPictureClick() {
        // 预览课程封面
        List<String> imageList = new ArrayList<>();
        // Needs course to have been loaded; the gallery opens on the single cover URL at index 0.
        imageList.add(course.getPicture());
        UIHelper.showImageGalleryByString(mActivity, imageList, 0);
    }

    @OnClick(R.id.series_det_course_intro_tv)
    private void seriesDetCourseIntroTvClick() {
    }

    @OnClick(R.id.series_det_organ_lay)
    private void seriesDetOrganLayClick() {
    }

    @OnClick(R.id.series_det_course_intro_tv2)
    private void seriesDetCourseIntroTv2Click() {
        // The three tab handlers refresh the cached heights before computing a target. The targets
        // match the boundaries the scroll listener uses, so arriving at the offset marks the same
        // tab.
        headHeight = getHeadHeight();
        introHeight = getIntroHeight();
        courseHeight = getCourseHeight();

        // The introduction starts right after the header, so its target is just headHeight.
        int position = headHeight;

        // Posted rather than run directly, so the animation starts after the click event has
        // finished on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollToPosition(0, position);
            }
        });
    }

    @OnClick(R.id.series_det_course_list_tv)
    private void seriesDetCourseListTvClick() {
        headHeight = getHeadHeight();
        introHeight = getIntroHeight();
        courseHeight = getCourseHeight();

        // The lesson list starts after the header and introduction; for example 400 + 530 = 930.
        int position = headHeight + introHeight;

        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollToPosition(0, position);
            }
        });
    }

    @OnClick(R.id.series_det_course_list_tv2)
    private void seriesDetCourseListTv2Click() {
        headHeight = getHeadHeight();
        introHeight = getIntroHeight();
        courseHeight = getCourseHeight();

        // Same target as the first course-list tab, reached from the floating bar's copy of that
        // tab.
        int position = headHeight + introHeight;

        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollToPosition(0, position);
            }
        });
    }

    @OnClick(R.id.series_det_eval_tv)
    private void seriesDetEvalTvClick() {
        headHeight = getHeadHeight();
        introHeight = getIntroHeight();
        courseHeight = getCourseHeight();
        examHeight = getExamHeight();

        // Evaluations follow the header, introduction, lesson list and exam row; the exam height
        // is 0 when no exam is released, so the row then adds nothing.
        int position = headHeight + introHeight + courseHeight + examHeight;

        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollToPosition(0, position);
            }
        });
    }

    @OnClick(R.id.series_det_eval_tv2)
    private void seriesDetEvalTv2Click() {
        headHeight = getHeadHeight();
        introHeight = getIntroHeight();
        courseHeight = getCourseHeight();
        examHeight = getExamHeight();

        // Same target as the first evaluation tab, reached from the floating bar's copy.
        int position = headHeight + introHeight + courseHeight + examHeight;

        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollToPosition(0, position);
            }
        });
    }

    /**
     * Animates the scroll view's scrollX and scrollY together over 800 ms. Each ObjectAnimator is
     * given only an end value, so it starts from the view's current scroll position.
     */
    public void scrollToPosition(int x, int y) {
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofInt(mSeriesDetScrollView, "scrollX", x);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofInt(mSeriesDetScrollView, "scrollY", y);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(800);
        animatorSet.playTogether(objectAnimatorX, objectAnimatorY);
        // The listener's four callbacks are empty, so completion and cancellation have no
        // follow-up.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    @OnClick(2131297381)
    private void seriesDetFavClick() {
        // A user id of 0 means not logged in, so the login screen opens instead of sending the
        // request.
        if (App.userId == 0) {
            PhoneLoginActivity.show(mContext);
        } else {
            // Only pages opened with type 1 send the favourite request; for other types the click
            // does nothing once logged in.
            if (type == 1) {
                SeriesService.me.favCourse(mActivity, course.getId(), App.userId).execute(new HttpCallBack<CommonRet>() {
                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(CommonRet model) {
                        if (model.getCode() == 200) {// 成功
                            // The icon and label are flipped locally from the previous state only
                            // after a 200 reply; the response body is not read for the new state.
                            isFav = !isFav;
                            if (isFav) {
                                mGlideHelper.initFitCenter(mContext, R.mipmap.yellow_aixin, mSeriesDetFavIv);
                                mSeriesDetFavTv.setText("已收藏");
                            } else {
                                mGlideHelper.initFitCenter(mContext, R.mipmap.scc, mSeriesDetFavIv);
                                mSeriesDetFavTv.setText("收藏");
                            }
                        } else {// 失败
                            ToastUtil.longToast(mActivity, model.getMsg());
                        }
                    }
                });
            }
        }
    }

    @OnClick(R.id.series_det_buy_btn)
    private void seriesDetBuyBtnClick() {
        if (App.userId == 0) {
            PhoneLoginActivity.show(mContext);
        } else {
            // Buying requires login, type 1, a course not yet bought, and a user who is not the
            // course owner; failing any check ends silently except the login check.
            if (type == 1) {
                if (!course.isIsBuy()) {
                    // 非本人，买
                    if (App.userId != course.getUserId()) {
                        buyDialog();
                    }
                }
            }
        }
    }

    /**
     * Confirmation states the full price, and confirming calls buy(false), the purchase without
     * the share discount.
     */
    private void buyDialog() {
        final TalkDialog mDialog = new TalkDialog(mActivity, "购买课程将支付" + course.getPrice() + "学币，确认购买？");
        mDialog.show(new TalkDialog.Callback() {
            @Override
            public void onCallback() {
                mDialog.cancel();
                buy(false);
            }
        });
    }

    /**
     * The shared flag tells the server whether this purchase follows a share-to-buy. On 200 the
     * page reloads so the bought state and play buttons appear. Code 501 offers the recharge
     * screen, and any other code shows the server's message.
     */
    public void buy(boolean shared) {
        SeriesService.me.buy(mActivity, id, App.userId, shared).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(CommonRet model) {
                if (model.getCode() == 200) {// 成功
                    ToastUtil.longToast(mContext, "购买成功！");
                    requestDataRefresh();
                } else if (model.getCode() == 501) {
                    final TalkDialog mDialog = new TalkDialog(mActivity, "学币不足是否前往充值！");
                    mDialog.show(new TalkDialog.Callback() {
                        @Override
                        public void onCallback() {
                            RechargeActivity.show(mContext);
                            mDialog.cancel();
                        }
                    });
                } else {// 失败
                    ToastUtil.longToast(mContext, model.getMsg());
                }
            }
        });
    }

    @OnClick(R.id.series_det_more_eval)
    private void seriesDetMoreEvalClick() {
        SeriesAllEvalActivity.show(mContext, id);
    }

    @OnClick(R.id.series_det_teacher_lay)
    private void seriesDetTeacherLayClick() {
        // The teacher row is disabled while the request is pending so repeated taps cannot open
        // several profile pages; both callbacks re-enable it.
        mSeriesDetTeacherLay.setEnabled(false);
        UserV2Service.me.userEvaluate(mActivity, course.getUserId(), 1, 1).execute(new HttpCallBack<UserEvalModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                mSeriesDetTeacherLay.setEnabled(true);
            }

            @Override
            public void onSuccess(UserEvalModel model) {
                // The totalRow value from the evaluation response is passed to the profile page
                // together with the teacher's user id.
                UserPageActivity.show(mContext, course.getUserId(), model.getData().getTotalRow());
                mSeriesDetTeacherLay.setEnabled(true);
            }
        });
    }

    @OnClick(R.id.series_det_shared_buy_btn)
    private void seriesDetSharedBuyBtnClick() {
        // Shows the discounted price, price minus deductPrice, that the share-to-buy flow will
        // charge.
        final TalkDialog mDialog = new TalkDialog(mActivity, "分享课程即可享" + (course.getPrice() - course.getDeductPrice()) + "学币购买，确认分享？");
        mDialog.showWithCancel(new TalkDialog.CallbackWithCancel() {
            @Override
            public void onCallback() {
                // Must be set before the share menu opens, because the share listener reads it
                // when the share result arrives.
                isOtherShare = false;// 分享抵扣，分享成功后购买
                showShareMenu();
                mDialog.cancel();
            }

            @Override
            public void onCancelCallback() {
                mDialog.cancel();
            }
        });
    }

    @OnClick(2131297384)
    private void seriesDetGoPromotionClick() {
        // Opens the promotion page with the course id, title and cover URL; it needs course to
        // have been loaded.
        HTPromotionActivity.show(mContext, id, course.getTitle(), course.getPicture());
    }

    /**
     * True for an ordinary share and false while a share-to-buy is pending. It starts true, so a
     * share result only buys after the shared-buy dialog has cleared it.
     */
    boolean isOtherShare = true;

    // 友盟分享监听回调
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // A discounted purchase runs only for type 1 pages, for users other than the owner,
            // and while a share-to-buy is pending. The flag is reset first so one share result can
            // start at most one purchase.
            if (type == 1 && App.userId != course.getUserId() && !isOtherShare) {// 分享抵扣，直接购买
                isOtherShare = true;
                buy(true);
            } else {
                Toast.makeText(mActivity, "分享成功", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(mActivity, "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

    private void showShareMenu() {
        // Without a loaded course there is no title or picture to share, so the menu does not
        // open.
        if (course == null) {
            return;
        }
        // The thumbnail URL is built by BaseService.getURLWithSize from the cover picture.
        UMImage thumb = new UMImage(mActivity, BaseService.getURLWithSize(course.getPicture()));
        // The shared link points at the H5 course page, carrying the course id and the sharer's
        // user id as pid.
        UMWeb web = new UMWeb(BaseService.BaseH5Url + "/wx/course/courseDet?seriesCourseId=" + id + "&pid=" + App.userId);
        web.setTitle("Call课App你附近的人都在用，随时教随时学！");//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription("我觉得《" + course.getTitle() + "》课程不错分享给你，你也一起来学习吧！");//描述

        // Only the WEIXIN and WEIXIN_CIRCLE targets are offered, and umShareListener receives the
        // outcome.
        new ShareAction(mActivity).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener)
                .open();
    }

    @OnClick(R.id.series_det_exam_lay)
    private void seriesDetExamLayClick() {
        // The exam web page opens only for a bought course, with the course id and user id as
        // query parameters; otherwise a notice says the course must be bought and its videos
        // watched first.
        if (course.isIsBuy()) {
            UIHelper.showWebViewNoFresh(mActivity, BaseService.BaseH5Url + "/wx/exam/beforeExam?seriesCourseId=" + id + "&userId=" + App.userId);
        } else {
            final TalkDialog mDialog = new TalkDialog(mActivity, "课程考试需要先购买课程并观看课程视频！");
            mDialog.show(new TalkDialog.Callback() {
                @Override
                public void onCallback() {
                    mDialog.cancel();
                }
            });
        }
    }


    public void initScrollListener() {
        // Bounds are set by hand because setCompoundDrawables draws with the drawable's current
        // bounds. Without them the underline would have empty bounds.
        final Drawable mOrangeLine = getResources().getDrawable(R.mipmap.orange_line_thick);
        mOrangeLine.setBounds(0, 0, mOrangeLine.getMinimumWidth(), mOrangeLine.getMinimumHeight());

        mSeriesDetScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Heights are re-read on each scroll event. Because of the zero check in the
                // getters, a section measured as 0 early on is picked up once it has been laid
                // out.
                headHeight = getHeadHeight();
                introHeight = getIntroHeight();
                courseHeight = getCourseHeight();
                examHeight = getExamHeight();

                // 滚过头部后显示悬浮导航栏，并标出当前所在的区块
                if (scrollY >= headHeight) {
                    // Section boundaries, for example head 400, intro 530, course 800 and exam 0
                    // give headIntro 930 and headIntroCourse 1730.
                    int headIntro = headHeight + introHeight;
                    int headIntroCourse = headIntro + courseHeight + examHeight;
                    if (mSeriesDetBar2.getVisibility() == View.GONE) {
                        mSeriesDetBar2.setVisibility(View.VISIBLE);
                    }

                    // Index 3 of getCompoundDrawables is the bottom drawable. The underline is
                    // added only when missing, which avoids resetting it on every scroll event.
                    if (scrollY < headIntro) {
                        if (mSeriesDetCourseIntroTv2.getCompoundDrawables()[3] == null) {
                            mSeriesDetCourseIntroTv2.setCompoundDrawables(null, null, null, mOrangeLine);
                        }
                    } else {
                        mSeriesDetCourseIntroTv2.setCompoundDrawables(null, null, null, null);
                    }

                    // With the example boundaries, a scrollY of 1000 lies in [930, 1730), so only
                    // the course-list tab is underlined.
                    if (scrollY >= headIntro && scrollY < headIntroCourse) {
                        if (mSeriesDetCourseListTv2.getCompoundDrawables()[3] == null) {
                            mSeriesDetCourseListTv2.setCompoundDrawables(null, null, null, mOrangeLine);
                        }
                    } else {
                        mSeriesDetCourseListTv2.setCompoundDrawables(null, null, null, null);
                    }

                    // At or past the end of the lesson list and exam row, the evaluation tab
                    // carries the underline.
                    if (scrollY >= headIntroCourse) {
                        if (mSeriesDetEvalTv2.getCompoundDrawables()[3] == null) {
                            mSeriesDetEvalTv2.setCompoundDrawables(null, null, null, mOrangeLine);
                        }
                    } else {
                        mSeriesDetEvalTv2.setCompoundDrawables(null, null, null, null);
                    }
                } else {
                    // Above the header the floating bar is hidden; the visibility check avoids
                    // setting it again on each event.
                    if (mSeriesDetBar2.getVisibility() == View.VISIBLE) {
                        mSeriesDetBar2.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public int getHeadHeight() {
        if (headHeight == 0) {
            // The header's measured height plus a 10 dp gap. Before layout the measured height is
            // 0, so only the gap would be cached, and later header changes are not re-read.
            headHeight = mSeriesDetHead.getMeasuredHeight() + new Float(DensityUtils.dp2px(mContext, 10)).intValue();
        }
        return headHeight;
    }

    public int getIntroHeight() {
        if (introHeight == 0) {
            // Subtracts 45 dp and adds a 10 dp gap; for example a measured 600 px with dp2px
            // values of 90 and 20 gives 600 - 90 + 20 = 530.
            introHeight = mSeriesDetIntroLay.getMeasuredHeight() - new Float(DensityUtils.dp2px(mContext, 45)).intValue() + new Float(DensityUtils.dp2px(mContext, 10)).intValue();
        }
        return introHeight;
    }

    public int getCourseHeight() {
        if (courseHeight == 0) {
            // Lesson section height plus a 10 dp gap; it is cached on the first non-zero value, so
            // rows added later do not change it.
            courseHeight = mSeriesDetCourseLay.getMeasuredHeight() + new Float(DensityUtils.dp2px(mContext, 10)).intValue();
        }
        return courseHeight;
    }

    public int getExamHeight() {
        // The exam row counts only when a course is loaded and its exam is released; otherwise 0
        // is returned without touching the cache.
        if (course != null && course.isIsExamRelease()) {
            if (examHeight == 0) {
                examHeight = mSeriesDetExamLay.getMeasuredHeight() + new Float(DensityUtils.dp2px(mContext, 10)).intValue();
            }
            return examHeight;
        } else {
            return 0;
        }
    }

    private class mBaseCLQuickAdapter extends BaseQuickAdapter<SeriesDetModel.DataBean.ListsBean, BaseViewHolder> {

        public mBaseCLQuickAdapter() {
            super(R.layout.item_series_course_list, mCLList);
        }

        @Override
        protected void convert(BaseViewHolder helper, SeriesDetModel.DataBean.ListsBean item) {
            // Numbers are 1-based and padded to two digits: adapter position 0 shows "01" and
            // position 9 shows "10".
            int position = helper.getAdapterPosition() + 1;// 序号
            helper.setText(R.id.item_series_course_no, (position < 10 ? "0" : "") + position);
            helper.setText(R.id.item_series_course_title, item.getName());

            // The play button starts hidden on every bind because recycled rows may keep the state
            // of a previous item.
            helper.setGone(R.id.item_series_course_play, false);
            if (item.isIsFree()) {// 免费
                helper.setGone(R.id.item_series_course_free, true);
                helper.setGone(R.id.item_series_course_no_free, false);

                // Registers the child click so the activity's onItemChildClick handler receives
                // taps on it.
                helper.addOnClickListener(R.id.item_series_course_free);// 点击操作
            } else {// 非免费
                helper.setGone(R.id.item_series_course_free, false);
                helper.setGone(R.id.item_series_course_no_free, true);

                // A paid lesson gets a play button when the course is bought. The type 2 check
                // below does the same regardless of purchase.
                if (course.isIsBuy()) {// 已购买
                    helper.setGone(R.id.item_series_course_no_free, false);
                    helper.setGone(R.id.item_series_course_play, true);

                    helper.addOnClickListener(R.id.item_series_course_play);// 点击操作
                }
                if (type == 2) {
                    helper.setGone(R.id.item_series_course_no_free, false);
                    helper.setGone(R.id.item_series_course_play, true);

                    helper.addOnClickListener(R.id.item_series_course_play);// 点击操作
                }
            }

            helper.setGone(R.id.item_series_course_live, false);
            if (item.getType() == 1) {// 录播
                helper.setTextColor(R.id.item_series_course_time, getResources().getColor(R.color.text_color_999999));
                // Durations are in seconds: under 60 shows seconds, otherwise whole minutes by
                // integer division, so 125 shows 2 minutes.
                if (item.getDuration() < 60) {// 小于60秒
                    helper.setText(R.id.item_series_course_time, item.getDuration() + "秒");
                } else {// 超过60秒
                    helper.setText(R.id.item_series_course_time, (item.getDuration() / 60) + "分钟");
                }
            } else {// 直播
                // Live lessons show in the accent colour. The time is the first 16 characters of
                // the start time, a dash, then characters 11 to 15 of the end time.
                helper.setGone(R.id.item_series_course_live, true);
                helper.setTextColor(R.id.item_series_course_time, getResources().getColor(R.color.colorAccentOrange));// 直播橙色
                helper.setText(R.id.item_series_course_time, item.getStartTime().substring(0, 16) + "-" + item.getEndTime().substring(11, 16));// 截取到分钟
            }
        }
    }

    private class mBaseEQuickAdapter extends BaseQuickAdapter<SeriesDetModel.DataBean.OrdersBean, BaseViewHolder> {

        public mBaseEQuickAdapter() {
            super(R.layout.item_series_course_eval, mEList);
        }

        @Override
        protected void convert(BaseViewHolder helper, SeriesDetModel.DataBean.OrdersBean item) {
            helper.setText(R.id.item_series_eval_name, item.getWeixinName());
            // Only the first 10 characters of the evaluation time are shown.
            helper.setText(R.id.item_series_eval_time, item.getEvaluateTime().substring(0, 10));
            helper.setText(R.id.item_series_eval_score, String.valueOf(item.getEvaluateScore()));
            // The avatar is loaded through the activity's shared GlideHelper into the row's image
            // view.
            mGlideHelper.init(mContext, item.getAvatar(), (ImageView) helper.getView(R.id.item_series_eval_avatar));
            helper.setText(R.id.item_series_eval_content, item.getEvaluate());
        }
    }
}
