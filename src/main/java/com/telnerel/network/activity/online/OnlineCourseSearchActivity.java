/*
 * Shows a paged list of live courses found by keyword, grade and subject, and lets the user enter
 * a course's live room. The search parameters arrive as intent extras and are held in fields.
 * Every load passes them to OnlineCoursesService.onlineCourseV2. The sort buttons, the drawer's
 * grade and subject chips, the free switch and the price boxes only change those fields;
 * requestDataRefresh then resets the page to 1 and calls initData. Pressing a row's join button
 * copies that row's room data into static fields and requests permissions; on success,
 * SecretLiveRoomActivity starts with those fields as extras. A ReloadSecretCourseEvent from
 * EventBus also triggers a full reload.
 */
package com.telnerel.network.activity.online;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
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
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.recyclerview.FlowLayoutManager;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadSecretCourseEvent;
import com.telnerel.network.model.CategoryModel;
import com.telnerel.network.model.OnlineCourseModel;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.service.OnlineCoursesService;
import com.telnerel.network.utils.ToastUtil;
import com.telnerel.network.widget.CallCoursePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播课搜索结果
 */
public class OnlineCourseSearchActivity extends BaseBarActivity {

    @ViewById(R.id.call_online_course_first)
    private TextView mCallOnlineCourseFirst;
    @ViewById(R.id.call_online_course_second)
    private TextView mCallOnlineCourseSecond;
    @ViewById(R.id.call_online_course_third)
    private TextView mCallOnlineCourseThird;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.online_course_search_recycler_view)
    private RecyclerView mRecyclerView;
    @ViewById(R.id.subject_recycler_view)

    private RecyclerView mSubjectRecyclerView;
    /**
     * Subject chip adapter, built on mSubjectList, so clearing that list and calling addData on
     * this adapter act on the same data.
     */
    private mSubjectBaseQuickAdapter mSubjectAdapter;
    private List<CategoryModel.DataBean.SubjectsBean> mSubjectList;
    @ViewById(R.id.grade_recycler_view)
    private RecyclerView mGradeRecyclerView;
    /**
     * Grade chip adapter, built on mGradeList in the same way as the subject adapter.
     */
    private mGradeBaseQuickAdapter mGradeAdapter;
    private List<CategoryModel.DataBean.GradesBean> mGradeList;
    @ViewById(R.id.online_course_drawer_layout)
    private DrawerLayout mOnlineCourseDrawerLayout;
    @ViewById(R.id.online_course_navigation_view)
    private NavigationView mOnlineCourseNavigationView;
    @ViewById(R.id.see_free)
    private Switch mSeeFree;
    @ViewById(R.id.price_lower_limit)
    private EditText mPriceLowerLimit;
    @ViewById(R.id.price_upper_limit)
    private EditText mPriceUpperLimit;



    private Activity mActivity;
    /**
     * Course list adapter, built on mList, so list indices match adapter positions in the click
     * handlers.
     */
    private mBaseQuickAdapter mAdapter;
    private List<OnlineCourseModel.DataBean.ListBean> mList;
    private GlideHelper mGlideHelper;
    /**
     * Current choice of the sort popup: 1 composite, 2 price descending, 3 price ascending, as
     * mapped in callOnlineCourseFirstClick; handed to CallCoursePopupWindow each time it opens.
     */
    private int chooseWhat = 1; // 综合 价格降序 价格升序

    // 获取直播课列表要用的参数
    private int mPage = 1;
    /**
     * Replaced by the intent extra in createView and sent unchanged with every request.
     */
    private String keyword = "";
    /**
     * Sort column and direction sent to the server; both empty for the default order, otherwise
     * pairs such as "price"/"asc", "purchased_num"/"desc" or "start_time"/"desc".
     */
    private String key = "";
    private String sort = "";
    /**
     * Selected grade ids, kept as "," followed by each id and a comma, e.g. ",3,7,"; initData
     * drops the first character, so the server gets "3,7,", or "" when nothing is selected.
     * createView overwrites this default with the intent extra, so callers of show must pass the
     * same form.
     */
    private String gradeIds = ",";
    /**
     * Selected subject ids in the same comma-wrapped form as gradeIds and overwritten by the
     * intent extra in the same way.
     */
    private String subjectIds = ",";
    /**
     * Mirrors the free switch and takes effect only on the next load.
     */
    private boolean seeFree = false; // 是否不显示收费课程 默认false
    /**
     * Both limits are re-read from the price boxes on every initData call, so these defaults are
     * overwritten before each request.
     */
    private int lowerLimit = 0; // 学币下限
    private int upperLimit = 0; //学币上限



    /**
     * 查询
     *
     * @param context
     */
    public static void show(Context context, String gradeIds, String subjectIds, String keyword) {
        // Names and values pair up by index, so createView reads each value back with
        // getStringExtra under the matching name.
        String[] params = new String[]{"keyword", "gradeIds", "subjectIds"};
        Object[] values = new Object[]{keyword, gradeIds, subjectIds};
        ToActivityUtil.toNextActivity(context, OnlineCourseSearchActivity.class,params,values);
    }

    @Override
    public void createView() {
        // EventBus throws when an already registered subscriber registers again, so registration
        // is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_online_course_search);
        // Inherited refresh-layout field, assigned here so setRefresh can show and hide the
        // pull-to-refresh spinner.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.online_course_search_swipe_refresh_layout);

        mActivity = this;
        mGlideHelper = new GlideHelper();

        mList = new ArrayList<>();

        // These extras replace the field defaults; gradeIds and subjectIds must keep the leading
        // comma because initData calls substring(1) on them.
        keyword = getIntent().getStringExtra("keyword");
        gradeIds = getIntent().getStringExtra("gradeIds");
        subjectIds = getIntent().getStringExtra("subjectIds");

        mSubjectList = new ArrayList<>();
        mGradeList = new ArrayList<>();
        // The reply's callback fills mSubjectAdapter and mGradeAdapter, which initView creates, so
        // both must exist by the time the reply arrives.
        initCategoryData();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("直播课");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus holds no reference to the destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadSecretCourseEvent event) {
        // Any ReloadSecretCourseEvent restarts the list from page 1 on the main thread.
        requestDataRefresh();
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        setRefresh(true);
        // Going back to page 1 makes the server mark the reply as the first page, and onSuccess
        // then clears mList before adding rows.
        mPage = 1;
        initData();
    }

    @Override
    public void initView() {
        // A one-column vertical staggered grid behaves as a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mAdapter = new mBaseQuickAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Binding gives the adapter its RecyclerView, which setEmptyView(int) in initData and the
        // load-more listener need.
        mAdapter.bindToRecyclerView(mRecyclerView);
        // 设置上拉加载更多
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advances the page before loading; onError and onSuccess step it back if the load
                // fails, so the next attempt asks for the same page.
                mPage++;
                initData();
            }
        }, mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // mList is the adapter's own data list, so position indexes the tapped course.
                OnlineCourseDetActivity.show(mContext, mList.get(position).getId());
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_online_join:
                        // The row's data is copied into static fields because
                        // permissionGoOnlineSuccess runs later, after the permission dialog, and
                        // gets no position; teacherId takes the row's getStudentId value.
                        OnlineCourseModel.DataBean.ListBean listBean = mList.get(position);
                        roomName = listBean.getRoomName();
                        roomTitle = listBean.getTitle();
                        roomId = listBean.getId();
                        roomUuid = listBean.getWhiteRoomUuid();
                        roomToken = listBean.getWhiteRoomToken();
                        teacherId = listBean.getStudentId();
                        // The result returns through onRequestPermissionsResult, and
                        // PermissionHelper routes it by request code to permissionGoOnlineSuccess
                        // or permissionGoOnlineFail.
                        PermissionHelper.with(mActivity)
                                .requestCode(ONLINE_PERMISSION_CODE)
                                .permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .request();
                        break;
                }
            }
        });

        // A flow layout wraps the chips onto as many rows as they need.
        FlowLayoutManager manager = new FlowLayoutManager(mContext, true);
        mSubjectRecyclerView.setLayoutManager(manager);
        mSubjectAdapter = new mSubjectBaseQuickAdapter();
        mSubjectRecyclerView.setAdapter(mSubjectAdapter);
        mSubjectAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_category_screen_tv:
                        // 每个科目最前面和最后面都需要添加 ","分割
                        int subjectId = mSubjectList.get(position).getId();
                        // Toggle traced: with subjectIds ",3,7," a tap on 3 finds ",3," and the
                        // replace leaves ",7,"; a tap on 5 finds nothing, and the append gives
                        // ",7,5,". Wrapping each id in commas stops 3 matching inside 13.
                        if (subjectIds.indexOf("," + subjectId + ",") != -1) {
                            // 说明已经选中了，再次点击就意味着不再选中
                            subjectIds = subjectIds.replace("," + subjectId + ",", ",");
                        } else {
                            // 说明没有选中 再次点击就意味这选中
                            subjectIds += subjectId + ",";
                        }
                        // 通知重绘
                        mSubjectAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        FlowLayoutManager gradeManager = new FlowLayoutManager(mContext, true);
        mGradeRecyclerView.setLayoutManager(gradeManager);
        mGradeAdapter = new mGradeBaseQuickAdapter();
        mGradeRecyclerView.setAdapter(mGradeAdapter);
        mGradeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_category_screen_tv:
                        // 每个年级最前面和最后面都需要添加 ","分割
                        int gradeId = mGradeList.get(position).getId();
                        // Same toggle as for subjects: with gradeIds ",2," a tap on 2 leaves ",";
                        // a second tap on 2 gives ",2," again.
                        if (gradeIds.indexOf("," + gradeId + ",") != -1) {
                            // 说明已经选中了，再次点击就意味着不再选中
                            gradeIds = gradeIds.replace("," + gradeId + ",", ",");
                        } else {
                            // 说明没有选中 再次点击就意味这选中
                            gradeIds += gradeId + ",";
                        }
                        // 通知重绘
                        mGradeAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        // The switch only stores its state; the list changes when a reload runs, such as after
        // confirmScreenClick.
        mSeeFree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // b==true显示不显示付费直播课
                seeFree = b;
            }
        });
    }

    @Override
    public void initData() {
        try {
            // An empty or non-numeric box makes Integer.valueOf throw NumberFormatException, so
            // the limit falls back to 0 and the request still runs.
            lowerLimit = Integer.valueOf(mPriceLowerLimit.getText().toString());
        } catch (Exception e) {
            lowerLimit = 0;
        }
        try {
            upperLimit = Integer.valueOf(mPriceUpperLimit.getText().toString());
        } catch (Exception e) {
            upperLimit = 0;
        }

        // Requests 10 rows per page; substring(1) strips the leading comma from the id strings.
        OnlineCoursesService.me
                .onlineCourseV2(mActivity, App.userId, mPage, 10, keyword, gradeIds.substring(1, gradeIds.length()), subjectIds.substring(1, subjectIds.length()),
                        key, sort, lowerLimit, upperLimit, seeFree)
                .execute(new HttpCallBack<OnlineCourseModel>() {
                    @Override
                    public void onError(Exception e) {
                        // A failed first page only stops the spinner and leaves mPage at 1; a
                        // failed later page rolls mPage back and shows the adapter's load-failed
                        // footer.
                        Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        setRefresh(false);
                        if (mPage > 1) {
                            mPage--;
                            mAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onSuccess(OnlineCourseModel onlineCourseModel) {
                        if (onlineCourseModel.getCode() == 200) {
                            // On the first page the old rows are cleared before addData, so a
                            // refresh replaces the list instead of extending it; the empty view is
                            // set only when the server reports zero rows in total.
                            if (onlineCourseModel.getData().isFirstPage()) {
                                mList.clear();
                                setRefresh(false);
                                if (onlineCourseModel.getData().getTotalRow() == 0) {
                                    mAdapter.setEmptyView(R.layout.view_no_course_more);
                                }
                            }
                            mAdapter.addData(onlineCourseModel.getData().getList());
                            // loadMoreComplete re-arms the footer for the next page; on the last
                            // page loadMoreEnd stops further load-more calls.
                            mAdapter.loadMoreComplete();
                            if (onlineCourseModel.getData().isLastPage()) {
                                mAdapter.loadMoreEnd();
                            }

                        } else {
                            // A non-200 code is handled like a network error, except that the
                            // server's message is shown.
                            ToastUtil.longToast(mActivity, onlineCourseModel.getMsg());
                            setRefresh(false);
                            if (mPage > 1) {
                                mPage--;
                                mAdapter.loadMoreFail();
                            }
                        }
                    }
                });
    }

    /**
     * 获取直播课目录结果（科目、年级列表）
     */
    public void initCategoryData() {
        CommonService.me.getOnlineCategory(mActivity).execute(new HttpCallBack<CategoryModel>() {
            @Override
            public void onError(Exception e) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(CategoryModel categoryModel) {
                if (categoryModel.getCode() == 200) {
                    // Clearing the backing list before addData keeps repeated replies from
                    // duplicating chips.
                    mSubjectList.clear();
                    mSubjectAdapter.addData(categoryModel.getData().getSubjects());
                    mGradeList.clear();
                    mGradeAdapter.addData(categoryModel.getData().getGrades());
                } else {
                    ToastUtil.longToast(mContext, categoryModel.getMsg());
                }
            }
        });
    }

    @OnClick(R.id.call_online_course_first)
    private void callOnlineCourseFirstClick() {
        // The popup receives the current choice, and its callback maps the chosen number to a key
        // and sort pair and a button label.
        CallCoursePopupWindow callback = new CallCoursePopupWindow(this, chooseWhat,
                new CallCoursePopupWindow.Callback() {
                    @Override
                    public void onCallbackSub(int sub) {
                        switch (sub) {
                            case 1:
                                key = "";
                                sort = "";
                                mCallOnlineCourseFirst.setText("综合");
                                break;
                            case 2:
                                key = "price";
                                sort = "desc";
                                mCallOnlineCourseFirst.setText("价格降序");
                                break;
                            case 3:
                                key = "price";
                                sort = "asc";
                                mCallOnlineCourseFirst.setText("价格升序");
                                break;
                        }
                        // Exactly one of the three sort buttons is highlighted orange at a time;
                        // each click handler sets all three colours.
                        mCallOnlineCourseFirst.setTextColor(getResources().getColor(R.color.colorAccentOrange));
                        mCallOnlineCourseSecond.setTextColor(getResources().getColor(R.color.black));
                        mCallOnlineCourseThird.setTextColor(getResources().getColor(R.color.black));
                        // Stored so the popup receives this choice the next time it opens; the
                        // list then reloads from page 1.
                        chooseWhat = sub;
                        requestDataRefresh();
                        requestDataRefresh();
                    }
                });
        callback.setFocusable(true);
        callback.setTouchable(true);
        callback.setOutsideTouchable(false);
        PopupWindowCompat.showAsDropDown(callback, mCallOnlineCourseFirst, 0, 0, Gravity.START);
    }

    @OnClick(R.id.call_online_course_second)
    private void callOnlineCourseSecondClick() {
        // Sorts by purchase count, highest first, and highlights only the second button.
        mCallOnlineCourseFirst.setTextColor(getResources().getColor(R.color.black));
        mCallOnlineCourseSecond.setTextColor(getResources().getColor(R.color.colorAccentOrange));
        mCallOnlineCourseThird.setTextColor(getResources().getColor(R.color.black));
        key = "purchased_num";
        sort = "desc";
        requestDataRefresh();
    }

    @OnClick(R.id.call_online_course_third)
    private void callOnlineCourseThirdClick() {
        // Sorts by start time, latest first, and highlights only the third button.
        mCallOnlineCourseFirst.setTextColor(getResources().getColor(R.color.black));
        mCallOnlineCourseSecond.setTextColor(getResources().getColor(R.color.black));
        mCallOnlineCourseThird.setTextColor(getResources().getColor(R.color.colorAccentOrange));
        key = "start_time";
        sort = "desc";
        requestDataRefresh();
    }
    @OnClick(R.id.online_course_show_screen)
    private void onlineCourseShowScreenClick(){
        // The same button opens the filter drawer and closes it.
        if(mOnlineCourseDrawerLayout.isDrawerOpen(mOnlineCourseNavigationView)){
            mOnlineCourseDrawerLayout.closeDrawer(mOnlineCourseNavigationView);
        }else{
            mOnlineCourseDrawerLayout.openDrawer(mOnlineCourseNavigationView);
        }
    }
    @OnClick(R.id.confirm_screen)
    private void confirmScreenClick(){
        // Chip, switch and price edits take effect here, because initData reads those fields and
        // boxes afresh.
        mOnlineCourseDrawerLayout.closeDrawer(mOnlineCourseNavigationView);
        requestDataRefresh();
    }

    /**
     * Room data of the last join click, written by the join handler and read by
     * permissionGoOnlineSuccess; roomName and the other strings start empty.
     */
    public static int roomId;
    public static String roomName = "";
    public static String roomTitle = "";
    public static String roomUuid = "";
    public static String roomToken = "";
    public static int teacherId;
    /**
     * Ties the permission request to the two annotated result methods below.
     */
    private static final int ONLINE_PERMISSION_CODE = 616;

    @PermissionSuccess(requestCode = ONLINE_PERMISSION_CODE)
    public void permissionGoOnlineSuccess() {
        // Stores 5 under "pref_profile_index" in the default preferences before the room starts.
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = p.edit();
        editor.putInt("pref_profile_index", 5);
        editor.apply();

        Intent intent = new Intent(mContext, SecretLiveRoomActivity.class);
        // C_Role and ecROOM_TYPE are fixed values; the other extras come from the static room
        // fields set on the join click.
        intent.putExtra("C_Role", 2);
        //频道名
        intent.putExtra("ecHANEL", roomName);
        //直播课课名
        intent.putExtra("ecHANEL_TITLE", roomTitle);
        //当前直播课ID
        intent.putExtra("ecHANEL_ID", roomId);
        //老师ID
        intent.putExtra("ecTEACHER_ID", teacherId);
        //白板的UUID
        intent.putExtra("ecUUID", roomUuid);
        //白板的roomToken
        intent.putExtra("ecROOM_TOKEN", roomToken);
        //房间类型
        intent.putExtra("ecROOM_TYPE", 1);
        startActivity(intent);
    }

    @PermissionFail(requestCode = ONLINE_PERMISSION_CODE)
    public void permissionGoOnlineFail() {
        // Shown when any requested permission is refused; no room is started.
        Toast.makeText(mContext, "需要您允许一些权限才能开启课堂，请前往设置权限管理打开权限", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result so PermissionHelper can call the method annotated with the
        // matching request code.
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions);
    }


    /**
     * 直播课列表adapter
     */
    private class mBaseQuickAdapter extends BaseQuickAdapter<OnlineCourseModel.DataBean.ListBean, BaseViewHolder> {

        public mBaseQuickAdapter() {
            // Passing mList makes it the adapter's data, so clearing mList in initData also
            // empties the adapter.
            super(R.layout.item_online_course, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, OnlineCourseModel.DataBean.ListBean item) {

            mGlideHelper.initCircleAvatarImage(mContext, item.getStudentAvatar(), (ImageView) helper.getView(R.id.item_online_user_avatar));
            // The start time is cut to its first 16 characters, so for a "yyyy-MM-dd HH:mm:ss"
            // string it keeps the time up to minutes; the price shows the free label when isIsFree
            // is true.
            mGlideHelper.init(mContext, item.getPicture(), (ImageView) helper.getView(R.id.item_online_img));

            // title
            helper.setText(R.id.item_online_title, item.getTitle());
            // time
            helper.setText(R.id.item_online_time, item.getStartTime().substring(0, 16));
            // user name
            helper.setText(R.id.item_online_user_name, item.getStudentName());
            // num
            helper.setText(R.id.item_online_num, item.getPurchasedNum() + "人报名");
            // price
            helper.setText(R.id.item_online_price, item.isIsFree() ? "免费" : item.getPrice() + "学币");
            // live now
            helper.setGone(R.id.item_online_live_now, false);
            // status
            if (item.isIsStart()) {
                // The live indicator is hidden for every row first and shown again only here,
                // because recycled rows keep their last state.
                helper.setText(R.id.item_online_status, "开课中");
                helper.setBackgroundRes(R.id.item_online_status, R.drawable.orange_left_round_bg);
                mGlideHelper.init(mContext, R.drawable.wave, (ImageView) helper.getView(R.id.item_online_live_now));
                helper.setGone(R.id.item_online_live_now, true);
            } else {
                helper.setText(R.id.item_online_status, "未开始");
                helper.setBackgroundRes(R.id.item_online_status, R.drawable.gray_left_round_bg);
            }

            //已经加入
            helper.setGone(R.id.item_online_join, false);
            // The join button is likewise reset to hidden and shown only for courses the user has
            // joined.
            if (item.isIsJoined()) {
                helper.setGone(R.id.item_online_join, true);
            }

            // Only the first row has its margins set to zero with wrap-content layout params.
            if (helper.getAdapterPosition() == 0) {
                LinearLayout layout = helper.getView(R.id.item_online_layout);
                LinearLayout.LayoutParams paramsT = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsT.setMargins(0, 0, 0, 0);
                layout.setLayoutParams(paramsT);
            }

            // Registers the join button with the adapter so its taps reach onItemChildClick.
            helper.addOnClickListener(R.id.item_online_join);
        }
    }

    private class mSubjectBaseQuickAdapter extends BaseQuickAdapter<CategoryModel.DataBean.SubjectsBean, BaseViewHolder> {

        public mSubjectBaseQuickAdapter() {
            super(R.layout.item_category_screen, mSubjectList);
        }

        @Override
        protected void convert(BaseViewHolder helper, CategoryModel.DataBean.SubjectsBean item) {
            // name
            helper.setText(R.id.item_category_screen_tv, item.getName());
            helper.addOnClickListener(R.id.item_category_screen_tv);
            // The chip turns orange when its id is in subjectIds, using the same comma-wrapped
            // test as the click handler, so notifyDataSetChanged shows each toggle at once.
            if (subjectIds.indexOf("," + item.getId() + ",") != -1) {
                helper.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.colorAccentOrange));
            } else {
                helper.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.text_color_666666));
            }
        }
    }

    private class mGradeBaseQuickAdapter extends BaseQuickAdapter<CategoryModel.DataBean.GradesBean, BaseViewHolder> {

        public mGradeBaseQuickAdapter() {
            super(R.layout.item_category_screen, mGradeList);
        }

        @Override
        protected void convert(BaseViewHolder helper, CategoryModel.DataBean.GradesBean item) {
            // name
            helper.setText(R.id.item_category_screen_tv, item.getName());
            helper.addOnClickListener(R.id.item_category_screen_tv);
            // Grade chips use the same membership test against gradeIds to choose their colour.
            if (gradeIds.indexOf("," + item.getId() + ",") != -1) {
                helper.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.colorAccentOrange));
            } else {
                helper.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.text_color_666666));
            }
        }
    }
}
