/*
 * Lists the signed-in user's virtual classrooms page by page and lets the user create, delete,
 * upload slides to or enter a room. initData asks VirtualCRService for pages of 10 and handles the
 * reply in two ways: a first page clears mList before appending, and a later page only appends
 * through the adapter, which was built over mList. To enter a room, a click stores the row's
 * title, uuid and token in fields and then requests camera, audio and storage permissions.
 * permissionSuccess reads those fields to start VirtualClassRoomActivity. Pull-to-refresh, a
 * successful create and a successful delete each call requestDataRefresh, which reloads from page
 * 1.
 */
package com.telnerel.network.activity.mine.vcr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.mine.UploadPPTActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.VirtualCRListModel;
import com.telnerel.network.service.VirtualCRService;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class VirtualCRActivity extends BaseBarActivity
{
    /**
     * Rows shown by the adapter; it must be non-null before initView builds mBaseQuickAdapter,
     * because the adapter's constructor receives it.
     */
    private List<VirtualCRListModel.DataBean.ListBean> mList;
    private mBaseQuickAdapter mAdapter;
    @ViewById(R.id.virtual_cr_recycler_view)
    private RecyclerView mRecyclerView;
    private Activity mActivity;
    @ViewById(R.id.virtual_cr_name)
    private EditText mVirtualCrName;
    @ViewById(R.id.virtual_cr_create)
    private Button mVirtualCrCreate;
    /**
     * One-based page index sent to the list request; load-more raises it before fetching, and a
     * failed load-more lowers it again so a retry asks for the same page.
     */
    private int mPage = 1;
    @ViewById(R.id.imageRight)
    private ImageView mImageRight;
    private GlideHelper mGlideHelper;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    /**
     * Ties the permission request to the handlers annotated with the same code, permissionSuccess
     * and permissionFail.
     */
    private static final int PERMISSION_CODE = 0x203;
    /**
     * These three fields are written by the click handlers just before a permission request and
     * read later by permissionSuccess, so the row tapped last decides which room opens.
     */
    private String roomTitle;
    private String roomUuid;
    private String roomToken;

    /**
     * Opens this screen when App.USER_INFO is set, otherwise sends the user to phone login
     * instead.
     */
    public static void show(Context context)
    {
        if (null != App.USER_INFO)
            ToActivityUtil.toNextActivity(context, VirtualCRActivity.class);
        else PhoneLoginActivity.show(context);
    }

    @Override
    public void createView()
    {
        setContentView(R.layout.activity_virtual_cr);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.virtual_cr_swipe_refresh_layout);
        // Kept so the anonymous listeners and callbacks below can pass the activity to the
        // services and the permission helper.
        mActivity = this;
        mGlideHelper = new GlideHelper();
        mList = new ArrayList<>();
    }

    @Override
    public void requestDataRefresh()
    {
        super.requestDataRefresh();
        setRefresh(true);
        // Resetting to page 1 makes the reply come back as a first page, so onSuccess clears the
        // old rows instead of appending duplicates.
        mPage = 1;
        initData();
    }

    @Override
    protected void initHeader()
    {
        super.initHeader();
        mTextTitle.setText("虚拟教室");
        mGlideHelper.init(mContext, R.mipmap.wenhao, mImageRight);
    }

    @Override
    public void initView()
    {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter = new mBaseQuickAdapter());
        // Binding lets the adapter show its load-more footer and empty view inside this
        // RecyclerView.
        mAdapter.bindToRecyclerView(mRecyclerView);
        //加载更多
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener()
        {
            @Override
            public void onLoadMoreRequested()
            {
                // For example, when page 1 is showing, this asks for page 2; if that request
                // fails, initData puts mPage back to 1.
                mPage++;
                initData();
            }
        }, mRecyclerView);
        //条目点击事件
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, final int i)
            {
                // The click position indexes mList directly, because the adapter was constructed
                // over that list.
                roomTitle = mList.get(i).getTitle();
                roomUuid = mList.get(i).getWhiteRoomUuid();
                roomToken = mList.get(i).getWhiteRoomToken();
                // The result returns through onRequestPermissionsResult to permissionSuccess or
                // permissionFail; the classroom opens only from permissionSuccess.
                PermissionHelper.with(mActivity)
                        .requestCode(PERMISSION_CODE)
                        .permissions(Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .request();
            }
        });
        //按键点击事件
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener()
        {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, final int i)
            {
                // These fields are set for every child click, delete included; only the join path
                // reaches permissionSuccess, while upload passes uuid and token straight on.
                roomTitle = mList.get(i).getTitle();
                roomUuid = mList.get(i).getWhiteRoomUuid();
                roomToken = mList.get(i).getWhiteRoomToken();
                switch (view.getId())
                {
                    case R.id.item_virtual_cr_join:
                        //进入教室
                        PermissionHelper.with(mActivity)
                                .requestCode(PERMISSION_CODE)
                                .permissions(Manifest.permission.CAMERA,
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                .request();
                        break;
                    case R.id.item_virtual_cr_upload_ppt:
                        //上传课件
                        UploadPPTActivity.show(mActivity, 0, roomUuid, roomToken);
                        break;
                    case R.id.tem_virtual_cr_del:
                        //删除教室
                        VirtualCRService.me
                                .del(mActivity, mList.get(i).getId())
                                .execute(new HttpCallBack<CommonRet>()
                                {
                                    @Override
                                    public void onError(Exception e)
                                    {
                                        ToastUtil.shortToast(mContext, R.string.net_error);
                                    }

                                    @Override
                                    public void onSuccess(CommonRet commonRet)
                                    {
                                        if (commonRet.getCode() == 200)
                                        {
                                            requestDataRefresh();
                                        } else
                                        {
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
    public void initData()
    {
        // Page size is fixed at 10; the server's isFirstPage and isLastPage flags, not mPage,
        // decide how the reply is merged.
        VirtualCRService.me
                .list(mActivity, App.userId, mPage, 10)
                .execute(new HttpCallBack<VirtualCRListModel>()
                {
                    @Override
                    public void onError(Exception e)
                    {
                        ToastUtil.shortToast(mContext, R.string.net_error);
                        Log.e("onError", String.valueOf(e.getMessage()));
                        setRefresh(false);
                        // A failure on page 1 is a refresh, so only a load-more failure rolls the
                        // page back and marks the footer as failed.
                        if (mPage > 1)
                        {
                            mPage--;
                            mAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onSuccess(VirtualCRListModel virtualCRListModel)
                    {
                        if (virtualCRListModel.getCode() == 200)
                        {
                            // First page: drop the old rows and stop the spinner before the new
                            // rows are added below.
                            if (virtualCRListModel.getData().isFirstPage())
                            {
                                mList.clear();
                                mAdapter.notifyDataSetChanged();
                                setRefresh(false);
                                //第一页为空，显示view
                                if (virtualCRListModel.getData().getTotalRow() == 0)
                                {
                                    mAdapter.setEmptyView(R.layout.view_no_more_top);
                                }
                            }
                            // Both first and later pages reach this append; loadMoreComplete
                            // re-arms the footer, and loadMoreEnd then hides it when the server
                            // reports the last page.
                            mAdapter.addData(virtualCRListModel.getData().getList());
                            mAdapter.loadMoreComplete();
                            //判断是否是最后一页，隐藏加载更多view
                            if (virtualCRListModel.getData().isLastPage()) mAdapter.loadMoreEnd();
                        } else
                        {
                            // Any code other than 200 is handled like a network error: show the
                            // message, stop refreshing and roll back a load-more page.
                            ToastUtil.longToast(mContext, virtualCRListModel.getMsg());
                            setRefresh(false);
                            if (mPage > 1)
                            {
                                mPage--;
                                mAdapter.loadMoreFail();
                            }
                        }
                    }
                });
    }

    @OnClick(R.id.virtual_cr_create)
    private void virtualCrCreateClick()
    {
        // The button stays disabled until the input check fails or the request answers, which
        // blocks double submissions of the same name.
        mVirtualCrCreate.setEnabled(false);
        String roomName = mVirtualCrName.getText().toString();
        if (StringUtils.isBlank(roomName))
        {
            mVirtualCrCreate.setEnabled(true);
            ToastUtil.longToast(mContext, "请输入教室名称");
        } else
        {
            // The waiting dialog is cancelled in both onError and onSuccess, so it never outlives
            // the request.
            WaitingUtils.init(mActivity);
            VirtualCRService.me
                    .create(mActivity, App.userId, roomName)
                    .execute(new HttpCallBack<CommonRet>()
                    {
                        @Override
                        public void onError(Exception e)
                        {
                            ToastUtil.shortToast(mContext, R.string.net_error);
                            mVirtualCrCreate.setEnabled(true);
                            WaitingUtils.cancel();
                        }

                        @Override
                        public void onSuccess(CommonRet commonRet)
                        {
                            mVirtualCrCreate.setEnabled(true);
                            WaitingUtils.cancel();
                            if (commonRet.getCode() == 200)
                            {
                                ToastUtil.longToast(mContext, "创建成功");
                                requestDataRefresh();
                                // Clearing the name after success keeps the next tap from creating
                                // the same room again.
                                mVirtualCrName.setText("");
                            } else
                            {
                                ToastUtil.longToast(mContext, commonRet.getMsg());
                            }
                        }
                    });
        }
    }

    @OnClick(R.id.rightClickLayout)
    private void rightClickLayoutClick()
    {
        // Opens the introduction page served under BaseService.BaseUrl in a web view.
        UIHelper.showWebView(mActivity, BaseService.BaseUrl + "v2/vcrIntroA");
    }

    @PermissionSuccess(requestCode = PERMISSION_CODE)
    public void permissionSuccess()
    {
        // Writes 5 under pref_profile_index in the default preferences before the classroom
        // starts, using apply, so the write finishes in the background.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putInt("pref_profile_index", 5);
        editor.apply();
        // The extras carry the title, uuid and token of the last tapped row under these keys.
        Intent intent = new Intent(mContext, VirtualClassRoomActivity.class);
        intent.putExtra("ecHANEL_TITLE", roomTitle);
        intent.putExtra("ecUUID", roomUuid);
        intent.putExtra("ecROOM_TOKEN", roomToken);
        startActivity(intent);
    }

    @PermissionFail(requestCode = PERMISSION_CODE)
    public void permissionFail()
    {
        // Shown when any of the four permissions is refused; the room is not opened.
        Toast.makeText(mContext, "需要您允许一些权限才能开启课堂，请前往设置权限管理打开权限", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionHelper, which calls the method annotated for this request
        // code.
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions);
    }

    /**
     * Row adapter backed by mList; each row shows a title and a creation time and exposes three
     * buttons.
     */
    private class mBaseQuickAdapter extends BaseQuickAdapter<VirtualCRListModel.DataBean.ListBean, BaseViewHolder>
    {

        public mBaseQuickAdapter()
        {
            super(R.layout.item_virtual_cr, mList);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, VirtualCRListModel.DataBean.ListBean listBean)
        {
            // substring(0, 16) needs a creation time of at least 16 characters, or it throws; a
            // yyyy-MM-dd HH:mm:ss value is cut to yyyy-MM-dd HH:mm. The three registered ids are
            // the ones that onItemChildClick switches on.
            baseViewHolder.setText(R.id.item_virtual_cr_title, listBean.getTitle())
                    .setText(R.id.item_virtual_cr_time, "创建于：" + listBean.getCreateTime().substring(0, 16))
                    .addOnClickListener(R.id.item_virtual_cr_join, R.id.item_virtual_cr_upload_ppt, R.id.tem_virtual_cr_del);
        }
    }
}
