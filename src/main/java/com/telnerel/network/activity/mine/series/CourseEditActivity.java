/*
 * Lets the owner reorder and delete the courses of one series, whose id comes from the
 * "seriesCourseId" intent extra. initData fetches the list with UserV2Service into mList, which is
 * the same list the draggable adapter was built on. The header's right button toggles edit mode,
 * and the adapter then shows each row's drag handle and delete button. Ending a drag at a new
 * place sends setSort, and deleting sends delCourse. Both post ReloadSeriesEvent on success. The
 * activity subscribes to that event in createView and unsubscribes in onDestroy, so each change
 * refetches the list from the server.
 */
package com.telnerel.network.activity.mine.series;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBarActivity;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadSeriesEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.CourseListModel;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseEditActivity extends BaseBarActivity {

    private Activity mActivity;
    /**
     * Passed to the adapter's constructor, so clearing this list clears the adapter's data, and
     * delete clicks index it by row position.
     */
    private List<CourseListModel.DataBean.ListBean> mList;
    private CourseEditAdapter mAdapter;

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.textRight)
    private TextView mTextRight;

    @ViewById(R.id.course_edit_recycler_view)
    private RecyclerView mRecyclerView;

    /**
     * Stays 0 when the extra is missing.
     */
    private int seriesCourseId = 0;



    public static void show(Context context, int seriesCourseId){
        // Without logged-in user info, the login screen opens instead.
        if(App.USER_INFO != null) {
            String[] name = {"seriesCourseId"};
            int[] value = {seriesCourseId};

            ToActivityUtil.toNextActivity(context, CourseEditActivity.class, name, value);
        } else {
            PhoneLoginActivity.show(context);
        }
    }

    @Override
    public void createView() {
        // The guard avoids registering twice if createView runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setContentView(R.layout.activity_course_edit);
        // Assigns the inherited refresh layout field, which setRefresh works with.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.course_edit_swipe_refresh_layout);
        mActivity = this;
        mList = new ArrayList<>();

        seriesCourseId = getIntent().getIntExtra("seriesCourseId", 0);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("编辑课程");
        mTextRight.setText("编辑");
    }

    /**
     * Fires for every ReloadSeriesEvent, including those this screen posts after a sort or delete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadSeriesEvent e) {
        requestDataRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        // The spinner is turned on here and turned off in both initData callbacks.
        setRefresh(true);
        initData();
    }


    @Override
    public void initView() {


        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);


        mAdapter = new CourseEditAdapter();
        // Drag starts by long-pressing the handle view only, as the toast in edit mode tells the
        // user.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        mAdapter.enableDragItem(itemTouchHelper, R.id.item_edit_course_move, true);
        // 监听拖动，拖动结束后提交新的排序
        mAdapter.setOnItemDragListener(new OnItemDragListener() {
            // 拖动的起始位置
            private int oldPosition = -1;

            // oldPosition stays -1 until a first drag starts; later drags overwrite it at each
            // start.
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                // 获取拖动的起始位置
                oldPosition = pos;
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                // No request is sent when the row lands where it started. Dragging from row 2 to
                // row 5 sends setSort(seriesCourseId, 5, 2).
                if (!(pos == oldPosition || oldPosition == -1)) {
                    UserV2Service.me.setSort(mActivity, seriesCourseId, pos, oldPosition).execute(new HttpCallBack<CommonRet>() {
                        @Override
                        public void onError(Exception e) {
                            // On failure the local order keeps the moved row, with no reload.
                            ToastUtil.shortToast(mContext, R.string.net_error);
                        }

                        @Override
                        public void onSuccess(CommonRet commonRet) {
                            if (commonRet.getCode() == 200) {
                                // The reload replaces the local order with the server's order.
                                EventBus.getDefault().post(new ReloadSeriesEvent());
                            } else {
                                ToastUtil.longToast(mContext, commonRet.getMsg());
                            }
                        }
                    });
                }
            }


        });


        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_edit_course_del:
                        // The row's id comes from mList at the clicked position. This click only
                        // exists in edit mode, since convert registers it only then.
                        UserV2Service.me.delCourse(mActivity, mList.get(position).getId()).execute(new HttpCallBack<CommonRet>() {
                            @Override
                            public void onError(Exception e) {
                                ToastUtil.shortToast(mContext, R.string.net_error);
                            }

                            @Override
                            public void onSuccess(CommonRet commonRet) {
                                if (commonRet.getCode() == 200) {
                                    ToastUtil.longToast(mContext, "删除成功");
                                    EventBus.getDefault().post(new ReloadSeriesEvent());
                                } else {
                                    ToastUtil.longToast(mContext, commonRet.getMsg());
                                }
                            }
                        });
                        break;
                }
            }
        });

    }

    @Override
    public void initData() {
        UserV2Service.me.getCourseList(mActivity, seriesCourseId).execute(new HttpCallBack<CourseListModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                setRefresh(false);
            }

            @Override
            public void onSuccess(CourseListModel courseListModel) {

                if (courseListModel.getCode() == 200) {
                    // Clears the shared list and notifies before adding, so old rows never mix
                    // with the fresh page.
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    mAdapter.addData(courseListModel.getData().getList());
                    // An empty result shows the no-course layout instead of rows.
                    if (courseListModel.getData().getList().size() == 0) {
                        mAdapter.setEmptyView(R.layout.view_no_course_more);
                    }
                } else {
                    ToastUtil.longToast(mContext, courseListModel.getMsg());
                }

                setRefresh(false);
            }

        });
    }

    @OnClick(R.id.course_edit_upload)
    private void courseEditUploadClick() {
        // Opens course creation for this same series.
        CreateCourseItemActivity.show(mContext, seriesCourseId);
    }

    /**
     * Read by convert, so a toggle only takes effect after the adapter rebinds.
     */
    private boolean isEdit = false;

    @OnClick(2131297262)
    private void rightClickLayoutClick() {
        if (!isEdit) {
            ToastUtil.longToast(mContext, "长按箭头拖动可修改排序哦！");
            mTextRight.setText("取消");
        } else {
            mTextRight.setText("编辑");
        }
        isEdit = !isEdit;
        // Rebinds every row so convert can show or hide the edit controls.
        mAdapter.notifyDataSetChanged();
    }

    private class CourseEditAdapter extends BaseItemDraggableAdapter<CourseListModel.DataBean.ListBean, BaseViewHolder> {

        public CourseEditAdapter() {
            super(R.layout.item_edit_course_list, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, CourseListModel.DataBean.ListBean bean) {
            helper.setText(R.id.item_edit_course_title, bean.getName());

            // Numbers rows from 1 by adapter position and pads them to two digits below 10, e.g.
            // position 0 gives "01" and position 11 gives "12".
            int i = helper.getAdapterPosition() + 1;

            helper.setText(R.id.item_edit_course_no, (i < 10 ? "0" : "") + i);

            // Rows are recycled, so both controls are reset before edit mode may show them. The
            // handle is made invisible and keeps its space, while delete is removed from the
            // layout.
            helper.setVisible(R.id.item_edit_course_move, false);
            helper.setGone(R.id.item_edit_course_del, false);
            if (isEdit) {
                helper.setVisible(R.id.item_edit_course_move, true);
                helper.setGone(R.id.item_edit_course_del, true);
                helper.addOnClickListener(R.id.item_edit_course_del);
            }
        }
    }

}
