/*
 * Shows an invite card with a QR code for the student-app share URL and the user's Weixin name,
 * then lets the user share a snapshot of that card to WeChat chat or Moments, or save it to the
 * gallery. initData loads group config 7 for the card's title and image. On either outcome it
 * chains to initReward, which loads config 4 for the reward line, so the two requests run one
 * after the other. Each share or save renders mContentImgView to a bitmap at click time, so the
 * image reflects whatever the config loads have filled in by then. The class implements
 * CancelAdapt, which AndroidAutoSize uses to leave this screen unscaled.
 */
package com.telnerel.network.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.image.util.FileUtils;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.util.DensityUtils;
import com.telnerel.framelibrary.util.ScreenUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.model.GroupConfigModel;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.utils.QRCodeUtils;
import com.telnerel.network.utils.ToastUtil;
import com.telnerel.network.utils.ViewToBitmapUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 *  邀请好友 界面
 */

public class InviteFriendsActivity extends BaseBackActivity implements CancelAdapt{

    @ViewById(R.id.textTitle)    private TextView mTextTitle;
    @ViewById(R.id.teacher_name)     private TextView mTeacherName;
    @ViewById(R.id.qr_code)     private ImageView mQrCode;
    @ViewById(R.id.content_layout)   private LinearLayout mContentLayout;
    @ViewById(R.id.content_img_view)   private LinearLayout mContentImgView;
    @ViewById(R.id.shared_img)   private ImageView mSharedImg;
    @ViewById(R.id.shared_title)    private TextView mSharedTitle;
    @ViewById(R.id.invite_reward)   private TextView mInviteReward;

    private Activity mActivity;
    private GlideHelper mGlideHelper;

    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, InviteFriendsActivity.class);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_invite_friends);
        // Set here so that initView and initData can use them.
        mActivity = this;
        //初始化图片加载
        mGlideHelper = new GlideHelper();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("推荐给好友");
    }

    @Override
    public void initView() {
        String url = BaseService.BaseUrl + "shareStudentApp";
        // The QR code encodes the base URL plus "shareStudentApp", with the launcher icon passed
        // in as its logo bitmap.
        Bitmap bitmap = QRCodeUtils.createQRImage(mActivity, url, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        mQrCode.setImageBitmap(bitmap);
        // Requires App.USER_INFO and its data to be loaded already.
        mTeacherName.setText(App.USER_INFO.getData().getWeixinName());

        //屏幕宽度大于400dp时，内容宽度固定为400dp
        int width = ScreenUtils.getScreenWidth(mContext);
        // The value is 400dp in pixels. At density 2 that is 800px, so a 1600px-wide screen gets
        // its card clamped to 800px, while a 720px screen keeps the layout's own width.
        int viewWidth = DensityUtils.dp2px(mContext, Float.parseFloat(String.valueOf(400)));
        if (width > viewWidth) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentLayout.getLayoutParams();
            params.width = viewWidth;
            mContentLayout.setLayoutParams(params);
        }
    }

    @Override
    public void initData() {
        CommonService.me.getGroupConfig(mActivity, 7).execute(new HttpCallBack<GroupConfigModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                // Runs the reward request even after a failure, so the reward line still loads.
                initReward();
            }

            @Override
            public void onSuccess(GroupConfigModel groupConfigModel) {
                if (groupConfigModel.getCode() == 200) {
                    for (GroupConfigModel.DataBean item:groupConfigModel.getData()) {
                        // Entries of type 18 set the shared title text and entries of type 19 load
                        // the shared image; other types are ignored.
                        if (item.getType() == 18) {
                            mSharedTitle.setText(item.getValue());
                        } else if (item.getType() == 19) {
                            mGlideHelper.init(mContext, item.getValue(), mSharedImg);
                        }
                    }
                } else {
                    ToastUtil.shortToast(mContext, groupConfigModel.getMsg());
                }
                // Called after either result code, just as in onError.
                initReward();
            }
        });
    }

    public void initReward() {
        CommonService.me.getGroupConfig(mActivity, 4).execute(new HttpCallBack<GroupConfigModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(GroupConfigModel groupConfigModel) {
                if (groupConfigModel.getCode() == 200) {
                    for (GroupConfigModel.DataBean item:groupConfigModel.getData()) {
                        // Only the presence of a type-9 entry matters here, and the text it sets
                        // is constant.
                        if (item.getType() == 9) {
                            mInviteReward.setText("邀请" +  "你一起参与Call课丰富多彩的课程");
                        }
                    }
                } else {
                    ToastUtil.shortToast(mContext, groupConfigModel.getMsg());
                }
            }
        });
    }

    @OnClick(R.id.shared_wx)
    private void sharedWxClick() {
        // The chat share sends the card snapshot with the share logo as its thumbnail.
        UMImage dispImage = new UMImage(mActivity, R.mipmap.share_logo);
        UMImage image = new UMImage(mContext, ViewToBitmapUtil.me.getViewBitmap(mContentImgView));//分享文件
        image.setThumb(dispImage);
        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(image)
                .setCallback(umShareListener)
                .share();
    }

    @OnClick(R.id.shared_pyq)
    private void sharedPyqClick() {
        // The Moments share sends the same snapshot without a thumbnail.
        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(new UMImage(mContext, ViewToBitmapUtil.me.getViewBitmap(mContentImgView)))
                .setCallback(umShareListener)
                .share();
    }

    @OnClick(R.id.shared_xc)
    private void sharedXcClick() {
        //bitmapToFile
        SimpleDateFormat simp = new SimpleDateFormat("yyyyMMdd");
        // The file name carries only the date, so saves made on the same day get the same name.
        // The success toast is shown without checking the save's outcome.
        FileUtils.saveBitmapToScreenshots(ViewToBitmapUtil.me.getViewBitmap(mContentImgView), "shared_img_" + simp.format(new Date()) + ".JPEG");
        ToastUtil.shortToast(mContext, "保存成功！");
    }

    /**
     * Shared by both share buttons. Only result and error show feedback; start and cancel do
     * nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mActivity, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

}
