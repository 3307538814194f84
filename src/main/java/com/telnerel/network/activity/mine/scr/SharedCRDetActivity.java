/*
 * Shows the detail screen of one shared classroom, identified by the int extra "roomId". It loads
 * the room detail and two price configs (41 and 42), then lists the room's members in a
 * five-column grid, where each member can be removed. It also offers two invitation-share entry
 * points, slide upload, and a start button. On a room that is not yet started (status other than
 * 2), the start button opens a dialog where the user picks hours and class type. The price is
 * computed as hours × the chosen type's rate × member count and sent with the start request.
 * Entering a started room fetches a countdown, requests camera, audio and storage permissions, and
 * on grant launches the live or interactive room activity. The field room stays null until the
 * first successful detail load, and every click handler checks it through roomMissing first.
 */
package com.telnerel.network.activity.mine.scr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.dialog.AlertDialog;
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
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.activity.mine.RechargeActivity;
import com.telnerel.network.activity.mine.mineCourse.WhiteRoomActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadMineCreateSCREvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.ConfigModel;
import com.telnerel.network.model.SCRCountDownModel;
import com.telnerel.network.model.SharedCRDetModel;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.service.SharedCRService;
import com.telnerel.network.utils.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SharedCRDetActivity extends BaseBarActivity {

    @ViewById(R.id.imageRight)
    private ImageView mImageRight;
    @ViewById(R.id.scr_det_shared)
    private TextView mScrDetShared;
    @ViewById(R.id.scr_det_users_recycler_view)
    private RecyclerView mRecyclerView;
    @ViewById(R.id.scr_det_users_margin_view)
    private View mScrDetUsersMarginView;
    @ViewById(R.id.scr_det_start)
    private Button mScrDetStart;
    @ViewById(R.id.scr_det_user_num)
    private TextView mScrDetUserNum;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;

    /**
     * Created in createView and used both for the header icon and for every member avatar in the
     * adapter, so it must exist before any row binds.
     */
    private GlideHelper mGlideHelper;
    private Activity mActivity;
    /**
     * The same list instance is handed to the adapter's constructor; initData clears it directly
     * before notifying the adapter, and the removal handler reads names and ids from it by adapter
     * position.
     */
    private List<SharedCRDetModel.DataBean.RoomUsersBean> mList;
    private mBaseQuickAdapter mAdapter;
    private int roomId;
    /**
     * Replaced wholesale by each successful detail load; afterwards it is edited locally: removal
     * lowers userNum, and a successful start sets status to 2 and type to the chosen type.
     */
    private SharedCRDetModel.DataBean.RoomBean room;
    /**
     * Picker labels whose order matters: picked index i means i + 1 hours, so index 2 gives
     * selectLong 3 and duration 180.
     */
    List<String> mHowLongList = new ArrayList<>();
    /**
     * Index 0 maps to type 1 and index 1 to type 2, matching the meaning of the type field.
     */
    List<String> mTypeList = new ArrayList<>();
    /**
     * Per-person hourly rates parsed from configs 41 and 42; type 1 uses onlineMoney and type 2
     * uses liveMoney. A rate of 0 makes the computed price 0, which the dialog shows as 免费.
     */
    private int onlineMoney = 0;
    private int liveMoney = 0;
    /**
     * Set when either config request errors or returns a non-200 code, and cleared at the start of
     * each initData; while set, the start button refreshes the page instead of opening the price
     * dialog.
     */
    private boolean errorMoney = false;
    /**
     * Zero means no hours picked yet; the final dialog button refuses to start until it is
     * nonzero.
     */
    private int duration = 0;//课程时长 分钟
    /**
     * Zero means no type picked yet; with 0 the rate term in the price formula is 0.
     */
    private int type = 0;//课程类型 1直播 2互动
    private int selectLong = 0;//课程时长 小时

    /**
     * 跳转到教室详情
     */
    public static void show(Context context, int roomId) {
        // Keys and values are paired by index; createView reads the same "roomId" key back,
        // falling back to 0 when it is absent.
        String[] keys = {"roomId"};
        ToActivityUtil.toNextActivity(context, SharedCRDetActivity.class,
                keys, new Object[]
                        {roomId});
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_shared_cr_det);
        // Assigns the inherited refresh-layout field so that setRefresh can drive this screen's
        // layout.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.scr_det_swipe_refresh_layout);
        mActivity = SharedCRDetActivity.this;
        mGlideHelper = new GlideHelper();
        // Read once here; every request, the share link and the launch extras use this id rather
        // than the id inside room.
        roomId = getIntent().getIntExtra("roomId", 0);
        mList = new ArrayList<>();
        mHowLongList.add("1小时");
        mHowLongList.add("2小时");
        mHowLongList.add("3小时");
        mHowLongList.add("4小时");
        mTypeList.add("直播");
        mTypeList.add("互动");
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        // Loads the share icon into the header's right image; tapping rightClickLayout runs the
        // same share as the underlined text.
        mGlideHelper.init(mContext, R.mipmap.black_fxtb, mImageRight);
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        // The indicator is turned off only by the room-detail callbacks, in both their error and
        // success paths; the two config requests leave it alone.
        setRefresh(true);
        initData();
    }

    @Override
    public void initView() {
        // Paint.setFlags replaces every existing paint flag, so anti-aliasing is switched back on
        // by the next line.
        mScrDetShared.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mScrDetShared.getPaint().setAntiAlias(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        // The manager is built horizontal and then switched to vertical, so the 5 spans become 5
        // columns that grow downward.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.HORIZONTAL);
        manager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter = new mBaseQuickAdapter());
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Lets the empty view set in initData show even when the adapter has a header.
        mAdapter.setHeaderAndEmpty(true);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only scr_btn reaches this branch, because convert registers that child id for
                // child clicks.
                if (view.getId() == R.id.scr_btn) {
                    final TalkDialog mDialog = new TalkDialog(mActivity, "确认将" + mList.get(position).getWeixinName() + "移出教室吗？");
                    mDialog.show(new TalkDialog.Callback() {
                        @Override
                        public void onCallback() {
                            // The user id and room id are read from the item at the clicked
                            // position when the confirm callback runs.
                            SharedCRService.me.removeUser(mActivity,
                                    mList.get(position).getUserId(),
                                    mList.get(position).getRoomId())
                                    .execute(new HttpCallBack<CommonRet>() {
                                        @Override
                                        public void onError(Exception e) {
                                            ToastUtil.shortToast(mContext, R.string.net_error);
                                            mDialog.cancel();
                                        }

                                        @Override
                                        public void onSuccess(CommonRet ret) {
                                            // The confirm dialog is closed on both the error and
                                            // the success path, so it never stays open after a
                                            // reply.
                                            mDialog.cancel();
                                            if (ret.getCode() == 200) {
                                                // After removing the row, the member count is
                                                // lowered locally instead of reloaded; for example 3
                                                // becomes 2, and that count feeds the start dialog's
                                                // price formula. The event lets other subscribers
                                                // reload their list of created rooms.
                                                mAdapter.remove(position);
                                                mAdapter.notifyDataSetChanged();
                                                room.setUserNum(room.getUserNum() - 1);
                                                mScrDetUserNum.setText("教室人数：" + room.getUserNum());
                                                EventBus.getDefault().post(new ReloadMineCreateSCREvent());
                                            } else {
                                                ToastUtil.shortToast(mContext, ret.getMsg());
                                            }
                                        }

                                    });
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initData() {
        // Clears an earlier config failure, then fires three independent requests: the room detail
        // and configs 41 and 42. Their callbacks can arrive in any order, and each one updates
        // only its own state.
        errorMoney = false;
        //获取教室详情
        SharedCRService.me.roomDet(mActivity, roomId).execute(new HttpCallBack<SharedCRDetModel>() {
            @Override
            public void onError(Exception e) {
                setRefresh(false);
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(SharedCRDetModel model) {
                setRefresh(false);
                if (model.getCode() == 200) {
                    // From here on, roomMissing lets clicks through.
                    room = model.getData().getRoom();
                    mTextTitle.setText(room.getTitle());
                    mScrDetUserNum.setText("教室人数：" + room.getUserNum());
                    // Status 2 is the same test scrDetStartClick uses to choose between entering
                    // the class and opening the start dialog, so the button label and the action
                    // stay in step.
                    if (room.getStatus() == 2) {
                        mScrDetStart.setText("去上课");
                    } else {
                        mScrDetStart.setText("开始上课");
                    }
                    // The old rows are cleared and the adapter is notified before new data is
                    // added, so a refresh does not append members twice.
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    // With members present, the margin view is hidden; with none, it is shown
                    // together with the no-students empty layout.
                    if (model.getData().getRoomUsers().size() > 0) {
                        mAdapter.addData(model.getData().getRoomUsers());
                        mScrDetUsersMarginView.setVisibility(View.GONE);
                    } else {
                        mScrDetUsersMarginView.setVisibility(View.VISIBLE);
                        mAdapter.setEmptyView(R.layout.view_no_more_student);
                    }
                } else {
                    ToastUtil.shortToast(mContext, model.getMsg());
                }
            }
        });
        //获取分享教室配置
        CommonService.me.getConfig(mActivity, 41).execute(new HttpCallBack<ConfigModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                errorMoney = true;
            }

            @Override
            public void onSuccess(ConfigModel model) {
                if (model.getCode() == 200) {
                    // The config value string is parsed as an integer rate; for example "10" gives
                    // 10 学币 per person per hour for type 1.
                    onlineMoney = Integer.valueOf(model.getData().getValue());
                } else {
                    errorMoney = true;
                    ToastUtil.shortToast(mContext, model.getMsg());
                }
            }
        });
        // Same handling as config 41, but the parsed value becomes liveMoney, the rate for type 2.
        CommonService.me.getConfig(mActivity, 42).execute(new HttpCallBack<ConfigModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                errorMoney = true;
            }

            @Override
            public void onSuccess(ConfigModel model) {
                if (model.getCode() == 200) {
                    liveMoney = Integer.valueOf(model.getData().getValue());
                } else {
                    errorMoney = true;
                    ToastUtil.shortToast(mContext, model.getMsg());
                }
            }
        });
    }

    /**
     * The room is set only by a successful detail load; until then a tap asks for it again.
     */
    private boolean roomMissing() {
        if (room != null) {
            return false;
        }
        // Returning true makes each caller drop the click; the refresh reloads the room and also
        // re-fetches both configs.
        ToastUtil.shortToast(mContext, "正在刷新页面重试！");
        requestDataRefresh();
        return true;
    }

    @OnClick(R.id.scr_det_upload_ppt_lay)
    private void scrDetUploadPptClick() {
        // The whiteboard uuid and token passed below come from room, which is why the guard comes
        // first.
        if (roomMissing()) {
            return;
        }
        //跳转到传PPT界面
        WhiteRoomActivity.show(mContext, room.getWhiteRoomUuid(), room.getWhiteRoomToken());
    }

    @OnClick(R.id.scr_det_shared)
    private void scrDetSharedClick() {
        if (roomMissing()) {
            return;
        }

        UMImage image = new UMImage(mActivity, R.mipmap.share_logo);
        // The invite link appends the activity's roomId; for example, roomId 15 gives BaseH5Url +
        // "/wx/scr/invitationJoin?roomId=15". The same link is built in rightClickLayoutClick, so
        // both must be changed together.
        UMWeb web = new UMWeb(BaseService.BaseH5Url + "/wx/scr/invitationJoin?roomId=" + roomId);
        web.setTitle("Call课App你附近的人都在用，随时教随时学！");//标题
        web.setThumb(image);  //缩略图
        web.setDescription("我邀请你加入《" + room.getTitle() + "》，一起进教室学习吧！");//描述
        // Offers only the two WEIXIN targets and reports back through the shared umShareListener.
        new ShareAction(mActivity).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).open();
    }

    /**
     * Shared by both share entry points: success and error each show a long toast, while cancel
     * and start do nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {

            Toast.makeText(mActivity, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            // The error toast appends the throwable's message after 失败.
            Toast.makeText(mActivity, "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    @OnClick(R.id.scr_det_start)
    private void scrDetStartClick() {
        if (roomMissing()) {
            return;
        }
        // Status 2 goes straight to the countdown and entry path; any other status passes three
        // gates in order: a config failure triggers a refresh, zero members shows a toast, and
        // otherwise the dialog opens.
        if (room.getStatus() == 2) {
            //去上课
            getCountDown();
        } else {
            //开始上课
            if (errorMoney) {
                ToastUtil.shortToast(mContext, "正在刷新页面重试！");
                requestDataRefresh();
            } else if (room.getUserNum() == 0) {
                ToastUtil.shortToast(mContext, "请先邀请学生加入教室！");
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.layout.dialog_start_shared_cr);
                builder.fullHeight();
                builder.fullWidth();
                builder.closeAnimation();
                // The dialog's views are looked up from the shown dialog instance; the pickers'
                // listeners below write into these final references.
                final AlertDialog dialog = builder.show();

                final TextView timeTv = dialog.findViewById(R.id.dialog_start_shared_cr_time_tv);
                final TextView typeTv = dialog.findViewById(R.id.dialog_start_shared_cr_type_tv);
                final TextView payTv = dialog.findViewById(R.id.dialog_start_shared_cr_pay);
                final TextView tipTv = dialog.findViewById(R.id.dialog_start_shared_cr_money_tip);
                final Button dobtn = dialog.findViewById(R.id.dialog_start_shared_cr_do);
                // Hidden up front when the type-1 rate is 0; picking a type later sets visibility
                // from the chosen type's rate.
                if (onlineMoney == 0) {
                    tipTv.setVisibility(View.GONE);
                }
                //时长
                dialog.findViewById(R.id.dialog_start_shared_cr_time_lay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new picker is built from the label list on every tap.
                        String[] ss = mHowLongList.toArray(new String[mHowLongList.size()]);
                        SinglePicker picker = new SinglePicker(mActivity, ss);
                        configPicker(picker, "请选择开课时长");
                        picker.setOnItemPickListener(new OnItemPickListener<String>() {
                            @Override
                            public void onItemPicked(int index, String item) {
                                // Picked index 0 gives 1 hour and a duration of 60 minutes; index
                                // 3 gives 4 hours and 240.
                                selectLong = index + 1;
                                duration = selectLong * 60;
                                timeTv.setText(item);

                                // Example: 2 hours, type 1, onlineMoney 10 and 3 members give 2 ×
                                // 10 × 3 = 60, shown as "60学币". With no type picked, the rate term
                                // is 0 and 免费 shows. The same formula appears at the type picker
                                // and at the start button, so all three must match.
                                int p = selectLong * (type == 1 ? onlineMoney : type == 2 ? liveMoney : 0) * room.getUserNum();
                                if (p > 0) {
                                    payTv.setText(p + "学币");
                                    dobtn.setText("确定付费并开始上课");
                                } else {
                                    payTv.setText("免费");
                                    dobtn.setText("免费开始上课");
                                }
                            }
                        });
                        picker.show();
                    }
                });
                //上课方式
                dialog.findViewById(R.id.dialog_start_shared_cr_type_lay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String[] ss = mTypeList.toArray(new String[mTypeList.size()]);
                        SinglePicker picker = new SinglePicker(mActivity, ss);
                        configPicker(picker, "请选择上课方式");
                        picker.setOnItemPickListener(new OnItemPickListener<String>() {
                            @Override
                            public void onItemPicked(int index, String item) {
                                // Index 0 gives type 1 and index 1 gives type 2.
                                type = index + 1;
                                typeTv.setText(item);
                                // The tip is shown only for a nonzero rate. It is hidden when the
                                // chosen type is free.
                                if (type == 1 && onlineMoney != 0) {
                                    tipTv.setVisibility(View.VISIBLE);
                                    tipTv.setText("*收费标准：" + onlineMoney + "学币/人/小时");
                                } else if (type == 2 && liveMoney != 0) {
                                    tipTv.setVisibility(View.VISIBLE);
                                    tipTv.setText("*收费标准：" + liveMoney + "学币/人/小时");
                                } else {
                                    tipTv.setVisibility(View.GONE);
                                }
                                // The price is recomputed here so that changing the type after the
                                // hours updates it; while selectLong is 0, p stays 0 and 免费 shows.
                                int p = selectLong * (type == 1 ? onlineMoney : type == 2 ? liveMoney : 0) * room.getUserNum();
                                if (p > 0) {
                                    payTv.setText(p + "学币");
                                    dobtn.setText("确定付费并开始上课");
                                } else {
                                    payTv.setText("免费");
                                    dobtn.setText("免费开始上课");
                                }
                            }
                        });
                        picker.show();
                    }
                });
                //开始上课
                dialog.findViewById(R.id.dialog_start_shared_cr_do).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Duration is checked before type; both must be nonzero before any request
                        // is sent.
                        if (duration == 0) {
                            ToastUtil.shortToast(mContext, "请选择开课时长！");
                        } else if (type == 0) {
                            ToastUtil.shortToast(mContext, "请选择开课方式！");
                        } else {
                            // The price is recomputed from the fields rather than read back from
                            // payTv, then sent as the last argument of start along with the member
                            // count, the minutes and the type.
                            int p = selectLong * (type == 1 ? onlineMoney : type == 2 ? liveMoney : 0) * room.getUserNum();
                            SharedCRService.me.start(mActivity, roomId, App.userId, room.getUserNum(), duration, type, p)
                                    .execute(new HttpCallBack<CommonRet>() {
                                        @Override
                                        public void onError(Exception e) {
                                            ToastUtil.longToast(mContext, R.string.net_error);
                                        }

                                        @Override
                                        public void onSuccess(CommonRet ret) {
                                            // On success, room is updated locally to status 2 and
                                            // the chosen type, so permissionSuccess can pick the
                                            // right activity without a reload; then the entry path
                                            // starts through getCountDown.
                                            if (ret.getCode() == 200) {
                                                dialog.cancel();
                                                EventBus.getDefault().post(new ReloadMineCreateSCREvent());
                                                ToastUtil.longToast(mContext, "开设成功，正在准备进入教室！");
                                                room.setStatus(2);
                                                room.setType(type);
                                                mScrDetStart.setText("去上课");
                                                getCountDown();

                                            } else if (ret.getCode() == 543) {
                                                final TalkDialog mDialog = new TalkDialog(mActivity, "学币不足是否前往充值！");
                                                mDialog.show(new TalkDialog.Callback() {
                                                    @Override
                                                    public void onCallback() {
                                                        RechargeActivity.show(mContext);
                                                        mDialog.cancel();
                                                    }
                                                });
                                            } else {
                                                ToastUtil.longToast(mContext, ret.getMsg());
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
        }
    }

    /**
     * Holds the server's countdown value multiplied by 1000 (for example 90 becomes 90000);
     * permissionSuccess passes it to the room activity as ecROOM_COUNT_DOWN.
     */
    private int diff = 0;//取进教室间隔

    public void getCountDown() {
        //取进教室间隔
        SharedCRService.me.getCountDown(mActivity, roomId).execute(new HttpCallBack<SCRCountDownModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.longToast(mActivity, R.string.net_error);
            }

            @Override
            public void onSuccess(SCRCountDownModel model) {
                if (model.getCode() == 200) {
                    diff = model.getData().getCountDown() * 1000;
                    // Only a positive value leads to the permission request, and the room activity
                    // is launched from the success handler, not here; zero or less shows the ended
                    // toast.
                    if (diff > 0) {
                        // PERMISSION_CODE ties this request to the @PermissionSuccess and
                        // @PermissionFail methods declared with the same code.
                        PermissionHelper.with(mActivity)
                                .requestCode(PERMISSION_CODE)
                                .permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .request();
                    } else {
                        ToastUtil.longToast(mContext, "课程已结束！");
                    }
                } else {
                    ToastUtil.longToast(mActivity, R.string.net_error);
                }
            }
        });

    }

    @OnClick(R.id.rightClickLayout)
    private void rightClickLayoutClick() {
        // Builds the same invitation share as scrDetSharedClick, behind the same room guard.
        if (roomMissing()) {
            return;
        }
        //右上角分享按钮

        UMImage image = new UMImage(mActivity, R.mipmap.share_logo);
        UMWeb web = new UMWeb(BaseService.BaseH5Url + "/wx/scr/invitationJoin?roomId=" + roomId);
        web.setTitle("Call课App你附近的人都在用，随时教随时学！");//标题
        web.setThumb(image);  //缩略图
        web.setDescription("我邀请你加入《" + room.getTitle() + "》，一起进教室学习吧！");//描述

        new ShareAction(mActivity).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).open();
    }

    /**
     * Shared by the permission request and both annotated result handlers; these must keep the
     * same value.
     */
    private static final int PERMISSION_CODE = 0x203;

    @PermissionSuccess(requestCode = PERMISSION_CODE)
    public void permissionSuccess() {

        SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefManager.edit();
        editor.putInt("pref_profile_index", 5);
        // apply writes to disk in the background, but the in-memory preferences already hold 5
        // when the next activity starts.
        editor.apply();

        // Room type 1 opens SCRLiveRoomActivity, and any other type opens SCRInteractRoomActivity.
        if (room.getStatus() == 2) {
            Intent ii = null;
            if (room.getType() == 1) {
                ii = new Intent(mContext, SCRLiveRoomActivity.class);
            } else {
                ii = new Intent(mContext, SCRInteractRoomActivity.class);
            }
            // C_Role is 1 when the current user owns the room and 2 otherwise; the channel name
            // prefixes the room's own id, so room id 15 gives "scr_15".
            ii.putExtra("C_Role", room.getUserId() == App.userId ? 1 : 2);
            ii.putExtra("ecHANEL", "scr_" + room.getRoomId());
            ii.putExtra("ecHANEL_TITLE", room.getTitle());
            ii.putExtra("ecHANEL_ID", roomId);
            ii.putExtra("ecTEACHER_ID", room.getUserId());
            ii.putExtra("ecUUID", room.getWhiteRoomUuid());
            ii.putExtra("ecROOM_TOKEN", room.getWhiteRoomToken());
            // Passes the value stored by the most recent successful getCountDown call.
            ii.putExtra("ecROOM_COUNT_DOWN", diff);
            startActivity(ii);
        }

    }

    @PermissionFail(requestCode = PERMISSION_CODE)
    public void permissionFail() {
        Toast.makeText(mContext, "需要您允许一些权限才能开启课堂，请前往设置权限管理打开权限", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to PermissionHelper with this activity, whose methods annotated with
        // the matching request code receive the outcome.
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions);
    }

    /**
     * Shared styling for the hours picker and the type picker; the string argument becomes the
     * title. Looping is off, so the wheel stops at the first and last item.
     */
    public void configPicker(SinglePicker<String> picker, String s) {
        picker.setCanLoop(false);//禁用循环
        picker.setTopBackgroundColor(0xFFEEEEEE);
        picker.setTopHeight(50);
        picker.setTopLineColor(0xFF33B5E5);
        picker.setTopLineHeight(1);
        picker.setTitleText(s);
        picker.setTitleTextColor(0xFF999999);
        picker.setTitleTextSize(12);
        picker.setCancelTextColor(0xFF33B5E5);
        picker.setCancelTextSize(13);
        picker.setSubmitTextColor(0xFF33B5E5);
        picker.setSubmitTextSize(13);
        picker.setSelectedTextColor(0xFF4188F0);
        picker.setUnSelectedTextColor(0xFF999999);
        picker.setWheelModeEnable(false);
        // The separator line is styled through a LineConfig object rather than through a direct
        // setter.
        LineConfig config = new LineConfig();
        config.setColor(0xFF4188F0);//线颜色
        picker.setLineConfig(config);
        picker.setItemWidth(200);
        picker.setBackgroundColor(0xFFE1E1E1);
    }

    /**
     * Binds each member row of mList into item_shared_cr_user by setting the name and the avatar,
     * and registers scr_btn so its taps reach the activity's onItemChildClick removal handler.
     */
    private class mBaseQuickAdapter extends BaseQuickAdapter<SharedCRDetModel.DataBean.RoomUsersBean, BaseViewHolder> {

        public mBaseQuickAdapter() {
            super(R.layout.item_shared_cr_user, mList);
        }

        @Override
        protected void convert(BaseViewHolder holder, SharedCRDetModel.DataBean.RoomUsersBean model) {
            holder.setText(R.id.scr_name, model.getWeixinName());
            mGlideHelper.init(mContext, model.getAvatar(), (ImageView) holder.getView(R.id.scr_avatar));
            // Without this registration the removal confirm dialog would never open.
            holder.addOnClickListener(R.id.scr_btn);
        }
    }
}
