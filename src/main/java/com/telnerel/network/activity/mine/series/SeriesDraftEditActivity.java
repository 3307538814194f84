/*
 * Edits one series-course draft: initData loads the draft and the promotion rules text, fills the
 * price, deduction and promotion fields and the lesson list, and sets the publish/unpublish
 * button. Price edits are checked in fixPrice and deductPrice when a field loses focus or Done is
 * pressed, and are sent only if they pass. The isJoin and isShareDeduct flags are set by the
 * switch listener and decide which checks apply. A new cover goes through permission request,
 * single-image picker, 5:2 UCrop, a re-saved copy, Luban compression and upload in a background
 * task, then changePic. Publishing or unpublishing posts ReloadSeriesEvent, which this activity
 * also receives, so it reloads itself.
 */
package com.telnerel.network.activity.mine.series;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.dialog.AlertDialog;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.baselibrary.permission.PermissionFail;
import com.telnerel.baselibrary.permission.PermissionHelper;
import com.telnerel.baselibrary.permission.PermissionSuccess;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.dialog.TalkDialog;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.image.entity.ImageEntity;
import com.telnerel.framelibrary.image.util.FileUtils;
import com.telnerel.framelibrary.service.UploadService;
import com.telnerel.framelibrary.util.DensityUtils;
import com.telnerel.framelibrary.util.JSONUtils;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.BaseEditBackActivity;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.series.SeriesDetActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadSeriesEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.SeriesDraftModel;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;

/**
 * 系列课草稿箱详情编辑
 */
public class SeriesDraftEditActivity extends BaseEditBackActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Request code for the image picker result, matched in onActivityResult; it is kept apart from
     * the permission request code and from UCrop.REQUEST_CROP.
     */
    private static final int IMAGE_SELECT_SINGLE_CODE = 500;

    /**
     * Toolbar区域，右侧文字
     */
    @ViewById(R.id.textRight)
    private TextView mTextRight;

    /**
     * Toolbar区域，标题文字
     */
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;

    /**
     * 系列课程封面图片
     */
    @ViewById(R.id.series_draft_edit_picture)
    private ImageView mSeriesDraftEditPicture;

    /**
     * 是否开启推广，false:关闭/true:开启
     */
    @ViewById(R.id.series_draft_edit_is_promote)
    private Switch mSeriesDraftEditIsPromote;

    /**
     * 系列课程价格
     */
    @ViewById(R.id.series_draft_edit_price)
    private EditText mSeriesDraftEditPrice;

    /**
     * 系列课程推广价
     */
    @ViewById(R.id.series_draft_edit_old_price)
    private EditText mSeriesDraftEditOldPrice;

    /**
     * 是否为抵扣学币，false:关闭/true:开启
     */
    @ViewById(R.id.series_draft_edit_is_share_deduct)
    private Switch mSeriesDraftEditIsShareDeduct;

    /**
     * 抵扣学币
     */
    @ViewById(R.id.series_draft_edit_deduct_price)
    private EditText mSeriesDraftEditDeductPrice;

    /**
     * 是否加入推广，false:未加入/true:加入
     */
    @ViewById(R.id.series_draft_edit_is_join_promotion)
    private Switch mSeriesDraftEditIsJoinPromotion;

    /**
     * 系列课程列表
     */
    @ViewById(R.id.series_draft_edit_course_list)
    private RecyclerView mRecyclerView;

    /**
     * 暂无课程
     */
    @ViewById(R.id.series_draft_edit_no_course)
    private TextView mSeriesDraftEditNoCourse;

    /**
     * Its label is set from the draft status in initData and flipped after a successful release or
     * cancel; draftOptionBtnClick decides its action from seriesCourse, not from this text.
     */
    @ViewById(R.id.draft_option_btn)
    private Button mDraftOptionBtn;

    /**
     * Its measured height sizes the WebView in the promotion rules dialog.
     */
    @ViewById(R.id.edit_content_lay)
    private LinearLayout mEditContentLay;

    /**
     * 上下文Activity对象
     */
    private Activity mActivity;

    /**
     * 图片加载辅助工具类
     */
    private GlideHelper mGlideHelper;

    /**
     * 适配器对象
     */
    private SeriesCourseAdapter mAdapter;

    /**
     * 存放系列课列表数据集合
     */
    private List<SeriesDraftModel.DataBean.ListBean> mList;

    /**
     * The last loaded draft header. It stays null until the first successful load, and
     * draftOptionBtnClick does nothing while it is null.
     */
    private SeriesDraftModel.DataBean.SeriesCourseBean seriesCourse;

    /**
     * First entry returned by the picker; only its path is used, as the crop source.
     */
    private ImageEntity mMainPic;

    // 系列课ID
    private int seriesCourseId = 0;

    // 是否开启推广，false:关闭/true:开启
    private boolean isJoin = false;

    // 是否开启抵扣学币，false:关闭/true:开启
    private boolean isShareDeduct = false;

    private static final int IMAGE_SELECT_SINGLE_PERMISSION_CODE = 0x13A;

    /**
     * HTML rules text from getJoinPromoterRole. It stays null until that request succeeds and is
     * shown in the rules dialog.
     */
    private String explain;

    /**
     * 打开系列课草稿编辑页，未登录时跳转到登录页
     */
    public static void show(Context context, int seriesCourseId) {
        // A non-null App.USER_INFO counts as logged in. The id travels under the key
        // "seriesCourseId", which createView reads back with 0 as the default.
        if (App.USER_INFO != null) {
            ToActivityUtil.toNextActivity(context, SeriesDraftEditActivity.class, new String[]{"seriesCourseId"}, new int[]{seriesCourseId});
        } else {
            PhoneLoginActivity.show(context);
        }
    }

    /**
     * 布局界面渲染
     */
    @Override
    public void createView() {
        // The guard matters because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_series_draft_edit);
        mActivity = this;
        mGlideHelper = new GlideHelper();
        mList = new ArrayList<>();
        // With no extra the id is 0, and every request below is sent with that id.
        seriesCourseId = getIntent().getIntExtra("seriesCourseId", 0);
    }

    /**
     * 重新加载系列课事件
     *
     * @param event 消息事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadSeriesEvent event) {
        // Also runs after this screen's own publish or unpublish, so both requests in initData run
        // again and seriesCourse picks up the new status.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy ends event delivery to this screen once it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 标题栏初始化操作
     */
    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("编辑课程");
        mTextRight.setText("预览");
    }

    /**
     * 界面相关控件初始化操作
     */
    @Override
    public void initView() {
        // One listener serves all three switches; onCheckedChanged tells them apart by view id.
        mSeriesDraftEditIsPromote.setOnCheckedChangeListener(this);
        mSeriesDraftEditIsShareDeduct.setOnCheckedChangeListener(this);
        mSeriesDraftEditIsJoinPromotion.setOnCheckedChangeListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        // The adapter is built over mList, so mList must already exist. initData's clear() and
        // size() then act on the adapter's own data.
        mRecyclerView.setAdapter(mAdapter = new SeriesCourseAdapter());
        mRecyclerView.setNestedScrollingEnabled(false);
        // Both price fields go to fixPrice, because its checks compare the list price with the
        // promotion price and need both values at once.
        mSeriesDraftEditPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    fixPrice();
                }
            }
        });
        mSeriesDraftEditPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    fixPrice();
                }
                // Returning false leaves the action unconsumed, so the normal Done handling still
                // runs after the check.
                return false;
            }
        });
        mSeriesDraftEditOldPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    fixPrice();
                }
            }
        });
        mSeriesDraftEditOldPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    fixPrice();
                }
                return false;
            }
        });
        // The deduction field has its own checks in deductPrice, run on the same two triggers.
        mSeriesDraftEditDeductPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    deductPrice();
                }
            }
        });
        mSeriesDraftEditDeductPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    deductPrice();
                }
                return false;
            }
        });
    }

    /**
     * 数据请求初始化操作
     */
    @Override
    public void initData() {
        // Two independent requests; the draft load drives the whole form, and the rules request
        // only fills explain.
        UserV2Service.me.getSeriesDraft(mActivity, seriesCourseId).execute(new HttpCallBack<SeriesDraftModel>() {
            @Override
            public void onError(Exception e) {
                //请求数据错误
                ToastUtil.longToast(mActivity, R.string.net_error);
                Log.e("onError", String.valueOf(e.getLocalizedMessage()));
            }

            @Override
            public void onSuccess(SeriesDraftModel seriesDraftModel) {
                if (seriesDraftModel.getCode() == 200) {
                    seriesCourse = seriesDraftModel.getData().getSeriesCourse();
                    if (!StringUtils.isBlank(seriesCourse.getPicture())) {
                        mGlideHelper.init(mContext, seriesCourse.getPicture(), mSeriesDraftEditPicture);
                    }
                    // originalPrice feeds the list price field and price feeds the promotion
                    // field. If they differ, a promotion is on: for example 100 and 80 turn the
                    // promote switch on, and its listener sets isJoin and shows the promotion
                    // field.
                    int originalPrice = seriesCourse.getOriginalPrice();
                    int price = seriesCourse.getPrice();
                    // Zero or negative values leave the field empty instead of showing "0".
                    mSeriesDraftEditPrice.setText(originalPrice > 0 ? String.valueOf(originalPrice) : "");
                    mSeriesDraftEditOldPrice.setText(price > 0 ? String.valueOf(price) : "");
                    if (originalPrice != price) {
                        //开启推广
                        mSeriesDraftEditIsPromote.setChecked(true);
                    }
                    // The deduction switch is only ever turned on here, never off. Checking it
                    // also makes the listener set isShareDeduct and show the amount field.
                    if (seriesCourse.isIsShareDeduct()) {
                        //开启抵扣
                        mSeriesDraftEditIsShareDeduct.setChecked(true);
                        mSeriesDraftEditDeductPrice.setText(String.valueOf(seriesCourse.getDeductPrice()));
                    }
                    // If the loaded value differs from the switch's current state, the listener
                    // fires and sends setIsJoinPromotion with that same value.
                    mSeriesDraftEditIsJoinPromotion.setChecked(seriesCourse.isIsJoinPromotion());
                    // mList is the adapter's backing list, so clearing it and notifying empties
                    // the view; addData then appends the new lessons, and mList.size() below
                    // counts them.
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    mAdapter.addData(seriesDraftModel.getData().getList());
                    if (mList.size() == 0) {
                        mSeriesDraftEditNoCourse.setVisibility(View.VISIBLE);
                    } else {
                        mSeriesDraftEditNoCourse.setVisibility(View.GONE);
                    }
                    // Status 1 labels the button publish and status 2 labels it unpublish; any
                    // other status leaves the label as it was.
                    if (seriesCourse.getStatus() == 1) {
                        mDraftOptionBtn.setText("发布");
                    } else if (seriesCourse.getStatus() == 2) {
                        mDraftOptionBtn.setText("下架");
                    }
                } else {
                    ToastUtil.longToast(mActivity, seriesDraftModel.getMsg());
                }
            }
        });
        // Failures are ignored, so explain keeps its previous value, which is null on first load.
        UserV2Service.me.getJoinPromoterRole(mActivity).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onSuccess(CommonRet ret) {
                explain = ret.getData();
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Empty or non-numeric text parses to 0 because the exceptions are swallowed. Checks run in
     * order, and the first failure clears the offending field, shows a toast and sends nothing.
     * Example: list 100, promotion on at 80, deduction on at 50 passes and sends sale price 80
     * with list price 100. The same values with a deduction of 90 fail the last check. With
     * promotion off, 100 is sent for both prices.
     */
    public void fixPrice() {
        int price = 0;
        try {
            price = Integer.valueOf(mSeriesDraftEditPrice.getText().toString());
        } catch (Exception e) {
        }
        int oldPrice = 0;
        try {
            oldPrice = Integer.valueOf(mSeriesDraftEditOldPrice.getText().toString());
        } catch (Exception e) {
        }
        int deductPrice = 0;
        try {
            deductPrice = Integer.valueOf(mSeriesDraftEditDeductPrice.getText().toString());
        } catch (Exception e) {
        }
        // A blank list price reads as 0 and fails here first, which can clear the list field
        // whenever focus leaves an empty form.
        if (price < 10) {
            ToastUtil.longToast(mContext, "课程价格最低不能少于10学币！");
            mSeriesDraftEditPrice.setText("");
        } else if (isJoin && oldPrice < 10) {
            ToastUtil.longToast(mContext, "促销价格最低不能少于10学币！");
            mSeriesDraftEditOldPrice.setText("");
        } else if (isJoin && oldPrice >= price) {
            ToastUtil.longToast(mContext, "促销价格要低于课程价格");
            mSeriesDraftEditOldPrice.setText("");
        } else if (isJoin && isShareDeduct && deductPrice > oldPrice) {
            ToastUtil.longToast(mContext, "促销价格不能小于抵扣学币！");
            mSeriesDraftEditOldPrice.setText("");
        } else {
            // The sale price is the list price when no promotion is on, and the promotion price
            // otherwise; the list price is always sent as the last argument.
            UserV2Service.me.fixPrice(mActivity, seriesCourseId, !isJoin ? price : oldPrice, price).execute(new HttpCallBack<CommonRet>() {
                @Override
                public void onError(Exception e) {
                    // Both outcomes dismiss the shared waiting indicator.
                    WaitingUtils.cancel();
                    ToastUtil.shortToast(mContext, R.string.net_error);
                }

                @Override
                public void onSuccess(CommonRet data) {
                    WaitingUtils.cancel();
                    // Success is silent; only a non-200 code shows the server message.
                    if (data.getCode() != 200) {
                        ToastUtil.longToast(mContext, data.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Parses the fields the same way as fixPrice. When deduction is off the field has been
     * cleared, so the value is 0, the first check is skipped, and the request sends false with 0.
     * Example: list 100, no promotion, deduction 120 fails the second check and clears the field.
     */
    public void deductPrice() {
        int price = 0;
        try {
            price = Integer.valueOf(mSeriesDraftEditPrice.getText().toString());
        } catch (Exception e) {
        }
        int oldPrice = 0;
        try {
            oldPrice = Integer.valueOf(mSeriesDraftEditOldPrice.getText().toString());
        } catch (Exception e) {
        }
        int deductPrice = 0;
        try {
            deductPrice = Integer.valueOf(mSeriesDraftEditDeductPrice.getText().toString());
        } catch (Exception e) {
        }
        if (isShareDeduct && deductPrice < 10) {
            ToastUtil.longToast(mContext, "抵扣学币最低不能少于10学币！");
            mSeriesDraftEditDeductPrice.setText("");
        } else if (!isJoin && deductPrice > price) {
            ToastUtil.longToast(mContext, "抵扣学币不能大于课程价格！");
            mSeriesDraftEditDeductPrice.setText("");
        } else if (isJoin && deductPrice > oldPrice) {
            ToastUtil.longToast(mContext, "抵扣学币不能大于促销价格！");
            mSeriesDraftEditDeductPrice.setText("");
        } else {
            // Sends the switch state together with the amount, so turning the switch off is saved
            // through this same call.
            UserV2Service.me.deductPrice(mActivity, seriesCourseId, isShareDeduct, deductPrice).execute(new HttpCallBack<CommonRet>() {
                @Override
                public void onError(Exception e) {
                    WaitingUtils.cancel();
                    ToastUtil.shortToast(mContext, R.string.net_error);
                }

                @Override
                public void onSuccess(CommonRet data) {
                    WaitingUtils.cancel();
                    if (data.getCode() != 200) {
                        ToastUtil.longToast(mContext, data.getMsg());
                    }
                }
            });
        }
    }

    /**
     * 点击选择系列封面
     */
    @OnClick(R.id.series_draft_edit_picture)
    private void seriesDraftEditPictureClick() {
        selectImage();
    }

    /**
     * 点击进入系列介绍编辑
     */
    @OnClick(R.id.series_draft_edit_introduce)
    private void seriesDraftEditIntroduceClick() {
        SeriesEditIntroActivity.show(mContext, seriesCourseId);
    }

    /**
     * 点击进入系列课程编辑
     */
    @OnClick(R.id.series_draft_edit_course)
    private void seriesDraftEditCourseClick() {
        CourseEditActivity.show(mContext, seriesCourseId);
    }

    /**
     * 点击预览草稿
     */
    @OnClick(R.id.rightClickLayout)
    private void rightClickLayoutClick() {
        SeriesDetActivity.show(mContext, seriesCourseId, 2);
    }

    /**
     * Results come back through onRequestPermissionsResult to the methods annotated with
     * IMAGE_SELECT_SINGLE_PERMISSION_CODE.
     */
    public void selectImage() {
        PermissionHelper.with(this)
                .requestCode(IMAGE_SELECT_SINGLE_PERMISSION_CODE)
                .permissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request();
    }

    /**
     * 权限申请成功
     */
    @PermissionSuccess(requestCode = IMAGE_SELECT_SINGLE_PERMISSION_CODE)
    private void permissionSuccess() {
        // The picker reports back to onActivityResult under IMAGE_SELECT_SINGLE_CODE.
        UIHelper.showImageSelectOnlyOne(mActivity, true, IMAGE_SELECT_SINGLE_CODE, false);
    }

    /**
     * 权限申请失败
     */
    @PermissionFail(requestCode = IMAGE_SELECT_SINGLE_PERMISSION_CODE)
    private void permissionFail() {
        Toast.makeText(this, getString(R.string.permissionFailGetImage), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets PermissionHelper call permissionSuccess or permissionFail.
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. The picker result starts a crop, and the crop result
        // starts the save and upload.
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_SELECT_SINGLE_CODE) {
                // get(0) needs the picker to return at least one entry under "EXTRA_RESULT".
                List<ImageEntity> listData = (ArrayList<ImageEntity>) data.getSerializableExtra("EXTRA_RESULT");
                this.mMainPic = listData.get(0);
                Log.e("====filePath======", "filePath=" + mMainPic.getPath());
                Uri uri = Uri.fromFile(new File(mMainPic.getPath()));
                startPhotoCrop(uri);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                requestCrop(data);
            }
        }
    }

    public void startPhotoCrop(Uri uri) {
        UCrop.Options options = new UCrop.Options();
        // The crop output is always the same "uCrop.jpg" in the external cache directory, so each
        // crop overwrites the last.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getExternalCacheDir(), "uCrop.jpg")));
        // A 5:2 frame fixes the cover's shape; for example, a 1000-pixel-wide crop comes out 400
        // pixels high.
        uCrop.withAspectRatio(5, 2);
        // Only scaling is allowed, on the first tab; the rotate and aspect tabs allow no gestures,
        // and their controls are hidden below.
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.NONE, UCropActivity.NONE);
        options.setToolbarTitle("图片裁剪");
        options.setCropGridStrokeWidth(1);
        options.setCropFrameStrokeWidth(1);
        options.setMaxScaleMultiplier(10);
        options.setHideBottomControls(true);
        options.setShowCropGrid(true);
        options.setShowCropFrame(true);
        options.setToolbarWidgetColor(Color.parseColor("#333333"));
        options.setDimmedLayerColor(Color.parseColor("#AA000000"));
        options.setToolbarColor(Color.parseColor("#FFFFFF"));
        options.setStatusBarColor(Color.parseColor("#FFFFFF"));//状态栏
        options.setCropGridColor(Color.WHITE);
        options.setCropFrameColor(Color.WHITE);
        uCrop.withOptions(options);
        uCrop.start(this);
    }

    /**
     * filePath is only logged. The upload works from the copy that saveImage writes, not from the
     * crop output.
     */
    private void requestCrop(Intent result) {
        // 读取裁剪结果，另存后压缩上传
        final Uri uri = UCrop.getOutput(result);
        String filePath = FileUtils.SDPATH + uri.getPath();
        Log.e("====filePath======", "filePath=" + filePath);
        try {
            InputStream input = getContentResolver().openInputStream(uri);
            Bitmap bmp = BitmapFactory.decodeStream(input);
            // This must finish before the task starts, because the task compresses whatever
            // imagePath names. The returned path is not used.
            saveImage(bmp);
            // The waiting indicator opened here is closed by onPostExecute on failure or by
            // changePic's callbacks on success.
            WaitingUtils.init(mActivity);
            new submitAsyncTask().execute();
            // The stream is closed after the task is started; the task does not read from it.
            input.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Path of the last saved cover copy. It is empty before the first save, and each new save
     * deletes the previous file.
     */
    String imagePath = "";

    /**
     * Writes into a "Photo_CallKe" folder in external storage, named "JPEG_" plus a seconds-level
     * timestamp and "_.jpg". PNG ignores the quality argument of 100. On failure it logs, closes
     * the stream and returns null.
     */
    public String saveImage(Bitmap bitmap) {
        if (!imagePath.equals("")) {
            File delFile = new File(imagePath);
            if (delFile.exists()) {
                delFile.delete();
            }
        }
        File root = new File(Environment.getExternalStorageDirectory() + "/Photo_CallKe/");
        if (!root.exists()) {
            // mkdir creates only the last folder level, under the existing external storage root.
            root.mkdir();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        String imgName = imageFileName + ".jpg";
        File myCaptureFile = new File(root, imgName);
        // imagePath is set before the write, so it names the file even if writing fails.
        this.imagePath = myCaptureFile.getPath();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myCaptureFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return myCaptureFile.getAbsolutePath();
        } catch (Exception e) {
            Log.e("seriesPic", String.valueOf(e.getMessage()));
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    /**
     * doInBackground compresses imagePath with Luban into UploadService's folder, uploads it under
     * "course" and reads "code" and "data" from the JSON reply. It returns "ERROR_HEAD_PIC" when
     * no URL was obtained and null otherwise, and onPostExecute turns that into an error toast or
     * a call to changePic.
     */
    private class submitAsyncTask extends AsyncTask<String, Void, String> {

        String picUrl;

        //后台处理部分
        @Override
        protected String doInBackground(String... uri) {

            try {
                //先压缩图片再上传。
                File file = Luban.with(mContext)
                        .setTargetDir(UploadService.me.getPath())
                        .load(imagePath)
                        .get(imagePath);
                String msgRet = UploadService.me.upImgFileByGet(file, "course");
                int code = JSONUtils.getInt(msgRet, "code", 0);
                if (code == 200) {
                    //上传成功，删除压缩文件并取得图片地址
                    file.delete();
                    picUrl = JSONUtils.getString(msgRet, "data", "");
                }
            } catch (IOException e) {
                final String message = "上传错误：" + e.getLocalizedMessage();
                // doInBackground runs off the main thread, so the toast is posted to the UI
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // A blank picUrl covers both a non-200 reply and an IOException, so either path yields
            // the error sentinel.
            if (StringUtils.isBlank(picUrl)) {
                return "ERROR_HEAD_PIC";
            }
            return null;
        }

        //result为doInBackground的返回值，上传失败时为"ERROR_HEAD_PIC"
        @Override
        protected void onPostExecute(String result) {
            // Only the error result is non-blank here. On success the result is null, and
            // changePic's callbacks close the indicator instead.
            if (!StringUtils.isBlank(result)) {
                WaitingUtils.cancel();
            }
            if (StringUtils.isEquals(result, "ERROR_HEAD_PIC")) {
                Toast.makeText(mContext, "头像图片上传错误!", Toast.LENGTH_SHORT).show();
            } else {
                changePic(picUrl);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 点击发布/下架
     */
    @OnClick(R.id.draft_option_btn)
    private void draftOptionBtnClick() {
        // The action follows the loaded status. seriesCourse is not changed locally; the posted
        // ReloadSeriesEvent comes back to this screen and reloads it, so the next click sees the
        // new status.
        if (seriesCourse == null) {
            return;
        }
        if (seriesCourse.getStatus() == 1) {
            // The prompt counts the lessons currently in mList, for example "共包含3节".
            final TalkDialog mDialog = new TalkDialog(mActivity, "本套课程总共包含" + mList.size() + "节视频课程，确认发布？");
            mDialog.show(new TalkDialog.Callback() {
                @Override
                public void onCallback() {
                    // This runs only after the dialog's confirm callback, and the dialog is closed
                    // by the network callbacks.
                    UserV2Service.me.releaseSeries(mActivity, seriesCourseId).execute(new HttpCallBack<CommonRet>() {
                        @Override
                        public void onError(Exception e) {
                            mDialog.cancel();
                            ToastUtil.shortToast(mContext, R.string.net_error);
                        }

                        @Override
                        public void onSuccess(CommonRet data) {
                            mDialog.cancel();
                            if (data.getCode() == 200L) {
                                ToastUtil.longToast(mContext, "发布成功");
                                mDraftOptionBtn.setText("下架");
                                EventBus.getDefault().post(new ReloadSeriesEvent());
                            } else {
                                ToastUtil.longToast(mContext, data.getMsg());
                            }
                        }
                    });
                }
            });
        } else if (seriesCourse.getStatus() == 2) {
            final TalkDialog mDialog = new TalkDialog(mActivity, "确认下架？");
            mDialog.show(new TalkDialog.Callback() {
                @Override
                public void onCallback() {
                    UserV2Service.me.cancelSeries(mActivity, seriesCourseId).execute(new HttpCallBack<CommonRet>() {
                        @Override
                        public void onError(Exception e) {
                            mDialog.cancel();
                            ToastUtil.shortToast(mContext, R.string.net_error);
                        }

                        @Override
                        public void onSuccess(CommonRet data) {
                            mDialog.cancel();
                            if (data.getCode() == 200L) {
                                ToastUtil.longToast(mContext, "下架成功");
                                mDraftOptionBtn.setText("发布");
                                EventBus.getDefault().post(new ReloadSeriesEvent());
                            } else {
                                ToastUtil.longToast(mContext, data.getMsg());
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * 点击查看推广活动规则
     */
    @OnClick(R.id.series_draft_edit_promotion_role)
    private void seriesDraftEditPromotionRoleClick() {
        // Opens a full-screen dialog whose WebView height is the edit layout's measured height
        // minus 200dp. For example, if the layout measures 1600px and 200dp comes to 600px, the
        // WebView is 1000px tall.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.layout.dialog_promote_role);
        builder.fullHeight();
        builder.fullWidth();
        final AlertDialog dialog = builder.show();
        WebView webView = (WebView) dialog.getView(R.id.dialog_promote_role_web);
        TextView title = (TextView) dialog.getView(R.id.dialog_promote_role_title);
        title.setText("推广活动规则");
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        int h = mEditContentLay.getMeasuredHeight();
        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h - DensityUtils.dp2px(mContext, 200));
        webView.setLayoutParams(ps);
        // Shows explain as HTML with no base URL; explain is null until the rules request has
        // succeeded.
        webView.loadDataWithBaseURL(null, explain, "text/html", "utf-8", null);
        dialog.findViewById(R.id.dialog_promote_role_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // All three switches share this listener. The first two only change local flags and field
        // visibility and save when turned off; the third saves at once.
        switch (buttonView.getId()) {
            case R.id.series_draft_edit_is_promote:
                isJoin = isChecked;
                if (isJoin) {
                    mSeriesDraftEditOldPrice.setVisibility(View.VISIBLE);
                } else {
                    // Copying the list price into the hidden promotion field and calling fixPrice
                    // with isJoin now false sends the list price as the sale price, which ends the
                    // promotion on the server.
                    mSeriesDraftEditOldPrice.setText(mSeriesDraftEditPrice.getText());
                    mSeriesDraftEditOldPrice.setVisibility(View.GONE);
                    // Turning the switch on does not save anything; the promotion price is sent
                    // once the user edits it.
                    fixPrice();
                }
                break;

            case R.id.series_draft_edit_is_share_deduct:
                isShareDeduct = isChecked;
                if (isShareDeduct) {
                    mSeriesDraftEditDeductPrice.setVisibility(View.VISIBLE);
                } else {
                    // Clearing makes deductPrice read 0, which passes its checks with the switch
                    // off and saves the disabled state.
                    mSeriesDraftEditDeductPrice.setText("");
                    mSeriesDraftEditDeductPrice.setVisibility(View.GONE);
                    deductPrice();
                }
                break;

            //是否加入推广，失败时恢复开关状态
            case R.id.series_draft_edit_is_join_promotion:
                // isChecked is final so the callbacks can restore its opposite if the call fails.
                UserV2Service.me.setIsJoinPromotion(mActivity, seriesCourseId, isChecked).execute(new HttpCallBack<CommonRet>() {
                    @Override
                    public void onError(Exception e) {
                        // The listener is detached while the previous state is restored, so no
                        // further request is sent.
                        mSeriesDraftEditIsJoinPromotion.setOnCheckedChangeListener(null);
                        mSeriesDraftEditIsJoinPromotion.setChecked(!isChecked);
                        mSeriesDraftEditIsJoinPromotion.setOnCheckedChangeListener(SeriesDraftEditActivity.this);
                        Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(CommonRet data) {
                        // A non-200 reply reverts the switch the same way a network error does.
                        if (data.getCode() != 200) {
                            mSeriesDraftEditIsJoinPromotion.setOnCheckedChangeListener(null);
                            mSeriesDraftEditIsJoinPromotion.setChecked(!isChecked);
                            mSeriesDraftEditIsJoinPromotion.setOnCheckedChangeListener(SeriesDraftEditActivity.this);
                            Toast.makeText(mContext, "设置出错！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }

    /**
     * 更换封面
     *
     * @param avatar 封面图片地址
     */
    public void changePic(final String avatar) {
        // Saves the uploaded URL as the cover. The image view is updated only on a 200 reply, and
        // both outcomes close the waiting indicator opened in requestCrop.
        UserV2Service.me.editSeriesPic(mActivity, seriesCourseId, avatar).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onError(Exception e) {
                WaitingUtils.cancel();
                Toast.makeText(mContext, "网络错误，请稍后再试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(CommonRet data) {
                WaitingUtils.cancel();
                if (data.getCode() == 200L) {
                    mGlideHelper.init(mContext, avatar, mSeriesDraftEditPicture);
                    Toast.makeText(mContext, "上传成功!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "上传失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 系列课程表适配器
     */
    private class SeriesCourseAdapter extends BaseQuickAdapter<SeriesDraftModel.DataBean.ListBean, BaseViewHolder> {

        /**
         * 构造方法
         */
        public SeriesCourseAdapter() {
            // Built over mList, so initData's changes to mList are this adapter's data.
            super(R.layout.item_series_course_list, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, SeriesDraftModel.DataBean.ListBean item) {
            // The 1-based position is padded to two digits: position 2 gives "03" and position 11
            // gives "12".
            final int k = helper.getAdapterPosition() + 1;
            helper.setText(R.id.item_series_course_no, (k < 10 ? "0" : "") + k);
            helper.setText(R.id.item_series_course_title, item.getName());
            // All badges are hidden first because row views are reused. Then a free lesson shows
            // the free badge and any other lesson shows the charge badge; the no_free badge stays
            // hidden in both cases.
            helper.setGone(R.id.item_series_course_free, false);
            helper.setGone(R.id.item_series_course_no_free, false);
            helper.setGone(R.id.item_series_course_charge, false);
            if (item.isIsFree()) {
                helper.setGone(R.id.item_series_course_free, true);
                helper.setGone(R.id.item_series_course_no_free, false);
            } else {
                helper.setGone(R.id.item_series_course_free, false);
                helper.setGone(R.id.item_series_course_charge, true);
            }
            helper.setGone(R.id.item_series_course_live, false);
            // Type 1 shows its duration: 45 gives "45秒", and 150 gives "2分钟" because integer
            // division drops the remaining 30 seconds.
            if (item.getType() == 1) {
                if (item.getDuration() < 60) {
                    helper.setText(R.id.item_series_course_time, item.getDuration() + "秒");
                } else {
                    helper.setText(R.id.item_series_course_time, item.getDuration() / 60 + "分钟");
                }
            } else {
                helper.setGone(R.id.item_series_course_live, true);
                helper.setTextColor(R.id.item_series_course_time, getResources().getColor(R.color.colorAccentOrange));
                // Other types show the live badge and a time range. The start keeps its first 16
                // characters and the end keeps characters 11 to 15, so both strings must be at
                // least 16 characters long.
                helper.setText(R.id.item_series_course_time, item.getStartTime().substring(0, 16) + "-" + item.getEndTime().substring(11, 16));
            }
        }
    }

}
