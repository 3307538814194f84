/*
 * Collects a feedback title, a description and up to six photos, uploads the photos, then posts
 * the feedback. The photo grid is drawn from mImageList, which the adapter shares, and a trailing
 * entry with time 0 acts as an "add" tile, so code that counts or passes photos has to drop or
 * skip it. Tapping the tile asks for camera and storage permission; the success handler opens the
 * image picker, and onActivityResult rebuilds the list from the picker's result. The submit button
 * starts submitFileAsyncTask, which checks the input and then compresses and uploads each photo
 * off the main thread. Only when at least one upload returned a URL does onPostExecute call
 * feedback to send the comma-joined URLs.
 */
package com.telnerel.network.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.image.entity.ImageEntity;
import com.telnerel.framelibrary.recyclerview.GridItemDecoration;
import com.telnerel.framelibrary.service.UploadService;
import com.telnerel.framelibrary.util.JSONUtils;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.app.App;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;

/**
 *  问题反馈
 */

public class FeedbackActivity extends BaseBackActivity {

    @ViewById(R.id.textTitle)           private TextView mTextTitle;
    @ViewById(R.id.feedback_title)      private EditText mFeedbackTitle;
    @ViewById(R.id.feedback_content)    private EditText mFeedbackContent;
    @ViewById(R.id.feedback_recycler_view)  private RecyclerView mRecyclerView;
    @ViewById(R.id.feedback_btn)        private Button mFeedbackBtn;

    private GlideHelper mGlideHelper;
    /**
     * Filled by submitFileAsyncTask with the URLs of uploaded images and read by feedback. A new
     * list replaces it on each submission.
     */
    private List<String> ImgData;                //上传图片列表
    /**
     * The same list object the adapter renders, so data added through the adapter also lands here.
     * An entry with time 0 is the add tile and is never uploaded.
     */
    private ArrayList<ImageEntity> mImageList;
    private Activity mActivity;

    private mBaseQuickAdapter adapter;
    /**
     * Set to 6 in initView. It caps the photos the picker may return and decides whether the add
     * tile is shown.
     */
    private int maxCount = 0;

    private static final int IMAGE_SELECT_PERMISSION_CODE = 314;    //权限申请自定义码
    private static final int IMAGE_SELECT_CODE = 0x12c;

    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, FeedbackActivity.class);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("问题反馈");
    }

    @Override
    public void initView() {
        mActivity = this;
        //初始化图片加载
        mGlideHelper = new GlideHelper();
        mImageList = new ArrayList<>();
        maxCount = 6;

        // Three columns in a vertical grid, so six photos fill two rows.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new GridItemDecoration(mContext, R.drawable.image_no_divider));
        // Must run after mImageList is created, since the adapter's constructor hands that list to
        // the base adapter.
        mRecyclerView.setAdapter(adapter = new mBaseQuickAdapter());

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the close button registers a child click (see convert), so position is a
                // real photo here. The add tile is put back only if the list is below the cap and
                // its new last entry is a photo, which keeps a second tile from appearing.
                mImageList.remove(position);
                if (mImageList.size() < maxCount && mImageList.get(mImageList.size()-1).getTime() != 0) {
                    adapter.addData(new ImageEntity("add", "add", 0L));
                }
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ImageEntity imageEntity = mImageList.get(position);
                // Time 0 marks the add tile: tapping it starts the permission request, and tapping
                // a photo opens the gallery at that position.
                if (imageEntity.getTime() == 0) {
                    //选择图片
                    canSelectImage();
                } else {
                    //查看大图
                    UIHelper.showImageGallery(mActivity, mImageList, position);
                }
            }
        });
        //图片列表放入一个添加按钮
        adapter.addData(new ImageEntity("add", "add", 0L));
    }

    @Override
    public void initData() {
    }

    @OnClick(R.id.feedback_btn)
    private void feedbackBtnClick() {
        String title = mFeedbackTitle.getText().toString();
        String content = mFeedbackContent.getText().toString();
        WaitingUtils.init(mActivity);
        // Both the task's error results and the request callbacks re-enable the button and dismiss
        // the waiting dialog.
        mFeedbackBtn.setEnabled(false);
        new submitFileAsyncTask().execute(title, content);
    }

    public void feedback(String title,String content,List<String> ImgData) {
        // Joins the URLs with commas: ["a","b"] builds "a,b," and substring drops the last comma
        // to give "a,b". ImgData must not be empty, because substring(0, -1) would throw; the task
        // returns ERROR_IMG before that case.
        String img = "";
        for (String imgUrl:ImgData) {
            img += imgUrl + ",";
        }
        img = img.substring(0, img.length() - 1);
        // With code 200 the screen closes. Any other code shows the server's message and leaves
        // the form filled so it can be sent again.
        CommonService.me.feedback(mActivity, 1,App.userId, title, content, img).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                WaitingUtils.cancel();
                mFeedbackBtn.setEnabled(true);
            }

            @Override
            public void onSuccess(CommonRet commonRet) {
                WaitingUtils.cancel();
                mFeedbackBtn.setEnabled(true);
                if (commonRet.getCode() == 200) {
                    ToastUtil.longToast(mContext, "反馈成功！");
                    finish();
                } else {
                    ToastUtil.longToast(mContext, commonRet.getMsg());
                }
            }
        });
    }

    /**
     * 判断读写权限
     * */
    public void canSelectImage(){
        PermissionHelper permissionHelper = PermissionHelper.with(this);
        // The outcome comes back through onRequestPermissionsResult, which routes it to the
        // handlers annotated with this same request code.
        permissionHelper.requestCode(IMAGE_SELECT_PERMISSION_CODE)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request();
    }

    /**
     * 权限申请成功 所要执行的方法
     */
    @PermissionSuccess(requestCode = IMAGE_SELECT_PERMISSION_CODE)
    private void permissionSuccess(){
        if (mImageList.size() > 0) {
            // Drops the trailing entry, which is the add tile whenever this can be reached. For
            // example, two photos plus the tile become two photos that are passed to the picker as
            // already chosen.
            mImageList.remove(mImageList.size()-1);
        }
        // The picker reports back to onActivityResult under IMAGE_SELECT_CODE.
        UIHelper.showImageSelect(this, maxCount, mImageList, true, IMAGE_SELECT_CODE);
    }

    /**
     * 权限申请失败 所要执行的方法
     */
    @PermissionFail(requestCode = IMAGE_SELECT_PERMISSION_CODE)
    private void permissionFail(){
        Toast.makeText(this,getString(R.string.permissionFailGetImage),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        /**
         * 权限请求返回结果，
         * */
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        WaitingUtils.init(mActivity);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IMAGE_SELECT_CODE:
                    // 获取返回的图片列表
                    ArrayList<ImageEntity> images = (ArrayList<ImageEntity>) data.getSerializableExtra("EXTRA_RESULT");
                    // Refills the shared list through the adapter. Picking 4 images gives 4 photos
                    // plus the tile; picking 6 leaves no tile.
                    mImageList.clear();
                    adapter.addData(images);
                    if (mImageList.size() < maxCount) {
                        adapter.addData(new ImageEntity("add", "add", 0L));
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        } else {
            // When the picker is cancelled, this restores the add tile that permissionSuccess
            // removed.
            mImageList.add(new ImageEntity("add", "add", 0L));
        }
        WaitingUtils.cancel();
        super.onActivityResult( requestCode, resultCode, data);
    }

    /** 图片适配器 */
    private class mBaseQuickAdapter extends BaseQuickAdapter<ImageEntity, BaseViewHolder> {
        public mBaseQuickAdapter() {
            // Renders mImageList directly rather than a copy, so list changes made elsewhere show
            // after a notify.
            super(R.layout.item_get_image, mImageList);
        }

        @Override
        protected void convert(BaseViewHolder helper, ImageEntity imageEntity) {
            ImageView itemImage = helper.getView(R.id.item_get_image_pic);
            // The add tile shows the add icon with its close button hidden. A photo loads through
            // Glide and registers its close button, which is what triggers onItemChildClick.
            if (imageEntity.getTime() == 0) {
                //点击添加图片
                itemImage.setImageResource(R.mipmap.add);
                helper.setVisible(R.id.item_get_image_close, false);
            } else {
                mGlideHelper.initImageSelect(mContext, imageEntity.getPath(), itemImage);
                helper.addOnClickListener(R.id.item_get_image_close);
                helper.setVisible(R.id.item_get_image_close, true);
            }
        }
    }

    /**
     * 实现文件上传
     */
    private class submitFileAsyncTask extends AsyncTask<String,Void,String> {
        /**
         * Kept as fields so that onPostExecute can pass them on to feedback.
         */
        String title,content;
        @Override
        protected String doInBackground(String... params) {
            title = params[0];
            content = params[1];
            // The checks run in the order title, content, images, and the first one that fails
            // returns its code.
            if (StringUtils.isBlank(title)) {
                return "NO_TITLE";
            }
            if (StringUtils.isBlank(content)) {
                return "NO_CONTENT";
            }
            // The tile is always last, so if the first entry is the tile, no photo has been
            // chosen.
            if (mImageList.size() <= 0 || mImageList.get(0).getTime() == 0) {
                return "NO_IMG";
            }

            ImgData = new ArrayList<>();
            for (int i = 0; i < mImageList.size(); i++) {
                ImageEntity imageEntity = mImageList.get(i);
                if (imageEntity.getTime() != 0) {       //判断是原有照片还是新加照片
                    try {
                        // Each photo is compressed with Luban into the upload directory and then
                        // uploaded. The compressed copy is deleted and the returned URL kept only
                        // when the reply code is 200; other replies add nothing.
                        File imgFile = Luban.with(mContext).setTargetDir(UploadService.me.getPath())
                                   .load(imageEntity.getPath()).get(imageEntity.getPath());
                        String json = UploadService.me.upImgFileByGet(imgFile, "feedback");
                        if (JSONUtils.getInt(json, "code", 0) == 200) {
                            imgFile.delete();
                            //图片上传成功
                            String src = JSONUtils.getString(json, "data", "");
                            ImgData.add(src);
                        }
                    } catch (IOException e) {
                        // Toast 只能在主线程显示
                        final String message = "上传错误：" + e.getLocalizedMessage();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                } else if (imageEntity.getTime() < 0) {
                    ImgData.add(imageEntity.getPath());
                }
            }

            // A null result means success. It is the only case in which feedback runs.
            if (ImgData.size() != 0) {
                return null;
            } else {
                return "ERROR_IMG";
            }
        }
        @Override
        protected void onPostExecute(String result) {
            // Error codes are non-blank, so they end the wait here. The success path leaves the
            // dialog up until feedback's callbacks cancel it.
            if (!StringUtils.isBlank(result)) {
                WaitingUtils.cancel();
                mFeedbackBtn.setEnabled(true);
            }
            if (StringUtils.isEquals("NO_TITLE", result)) {
                Toast.makeText(mActivity, "请输入反馈标题", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_CONTENT", result)) {
                Toast.makeText(mActivity, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_IMG", result)) {
                Toast.makeText(mActivity, "请选择反馈图片", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("ERROR_IMG", result)) {
                Toast.makeText(mActivity, "反馈图片上传有误", Toast.LENGTH_SHORT).show();
            } else {
                feedback(title, content, ImgData);
            }
        }
    }
}
