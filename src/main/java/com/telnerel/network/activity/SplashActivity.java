/*
 * Launch screen that chooses one of two paths from a saved welcome flag. With no flag, it shows a
 * terms dialog and then a three-page image guide. With a flag, it restores a saved student login
 * into the App static fields and registers a push alias, then opens the main screen. Opening the
 * main screen waits WAIT_TIME and may also open a detail screen named by the launching Uri.
 * initUser and the dialog buttons both feed into gotoMain or initViewPager, which share the view
 * fields set in onCreate.
 */
package com.telnerel.network.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.telnerel.baselibrary.dialog.AlertDialog;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.util.DensityUtils;
import com.telnerel.framelibrary.util.SPUtils;
import com.telnerel.framelibrary.util.ScreenUtils;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.activity.online.OnlineCourseDetActivity;
import com.telnerel.network.activity.series.SeriesDetActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.model.Students;

/**
 * 启动画面界面
 */
public class SplashActivity extends Activity {

    /**
     * Guide pager; it is visible only on the first-launch path, after the terms are agreed.
     */
    private ViewPager mViewPager;
    private ImageView mWelcome;
    private Button mIntoBtn;
    private Context mContext;
    public Activity mActivity;
    private RelativeLayout layout,mSplashContentLayout;
    /**
     * Guards the gotoMain call at the end of initUser; the blank-login branch calls gotoMain
     * directly and returns without touching it.
     */
    private boolean isToMain = false;
    /**
     * Delay in milliseconds before the scheduled navigation runs, here 3 seconds.
     */
    private static final int WAIT_TIME = 3000;
    /**
     * Preference key for the welcome flag; the default 0 means the terms have not been agreed yet.
     */
    private final String isInto = "TelneRel_Welcome";
    private int isWelcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mContext = this;
        mViewPager = (ViewPager) findViewById(R.id.welcome_viewPager);
        mWelcome = (ImageView) findViewById(R.id.welcome_img);
        mIntoBtn = (Button) findViewById(R.id.welcome_btn);
        layout = (RelativeLayout) findViewById(R.id.splash_layout);
        mSplashContentLayout = (RelativeLayout) findViewById(R.id.splash_content_layout);

        mActivity = this;
        ImmersionBar.with(mActivity).keyboardEnable(false).statusBarDarkFont(true).statusBarColor(R.color.loadPageColor).init();

        // Caps the content box at a 400x720 dp design size. For example, at density 2.0 the cap is
        // 800x1440 px, so a 1080 px wide screen gets the box shrunk to 800x1440, while a 720 px
        // screen keeps its layout size.
        int width = Float.valueOf(ScreenUtils.getScreenWidth(mContext)).intValue();
        int designWidth = Float.valueOf(DensityUtils.dp2px(mContext,400)).intValue();
        int designHeight = Float.valueOf(DensityUtils.dp2px(mContext,720)).intValue();
        if(width > designWidth){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSplashContentLayout.getLayoutParams();
            layoutParams.width = designWidth; //设置当前控件布局的宽度
            layoutParams.height = designHeight;//设置当前控件布局的高度
            mSplashContentLayout.setLayoutParams(layoutParams);//将设置好的布局参数应用到控件中
        }

        initView();
    }

    private void initView() {
        // Any nonzero stored value skips the dialog; initViewPager stores 2 once the user agrees.
        isWelcome = (int) SPUtils.get(mContext, isInto, 0);
        if (0 != isWelcome){
            mWelcome.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            initUser();
        }else {
            // The dialog is not cancelable, so back cannot dismiss it; only the agree or disagree
            // buttons close it.
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity,R.layout.dialog_agree_treatys);
            alertDialog.fullHeight();
            alertDialog.fullWidth();
            alertDialog.setCancelable(false);
            final AlertDialog dialog = alertDialog.show();
            dialog.findViewById(R.id.dialog_treatys_4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the terms page of type 4 in a web view while the dialog stays open
                    // underneath.
                    UIHelper.showWebView(mActivity, BaseService.BaseUrl + "treaty?type=4");
                }
            });
            dialog.findViewById(R.id.dialog_treatys_6).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.showWebView(mActivity, BaseService.BaseUrl + "treaty?type=6");
                }
            });
            dialog.findViewById(R.id.dialog_treatys_agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the flag before dismissing, so the next launch goes straight to
                    // initUser.
                    initViewPager(2);
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.dialog_treatys_disagree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is stored on refusal, so the dialog appears again on the next
                    // launch.
                    dialog.dismiss();
                    finish();
                }
            });
        }
    }

    private void initUser() {
        // Saved login JSON; an empty default means nobody is logged in.
        String infoJson = (String) SPUtils.get(mContext, "TelneRel_Studemt_Info", "");
        Log.e("infoJson",infoJson);
        // With no saved login, the main screen opens as a guest.
        if (StringUtils.isBlank(infoJson)) {
            gotoMain();
            return;
        } else {
            Log.e("infoJson",infoJson);
            Students infoBean = new Gson().fromJson(infoJson, Students.class);
            // A stored response with code 500 is not restored, but the main screen still opens
            // below.
            if (infoBean != null && infoBean.getCode() != 500) {
                App.USER_INFO = infoBean;
                App.LOGIN_TYPE = 1;
                int userId = infoBean.getData().getId();
                App.userId = userId;
                // Stores the user id under the push key so the alias can later be found and
                // deleted, as at 150.
                SPUtils.put(mContext,App.jPushSPName,userId);
                String tagName = App.getJPushAliasName(userId);
                JPushInterface.setAlias(mContext, userId, tagName);
                JPushInterface.resumePush(mContext);
                // A login without a bound phone is rolled back: the static fields are reset, the
                // saved login keys are removed and the push alias just set is deleted.
                if (StringUtils.isBlank(infoBean.getData().getMobile())) {
                    // 未绑定手机号时清除本地登录信息
                    App.USER_INFO = null;
                    App.TEACHERS_INFO = null;
                    App.LOGIN_TYPE = 1;
                    App.userId = 0;
                    SPUtils.remove(mContext, "TelneRel_Login_Phone");
                    SPUtils.remove(mContext, "TelneRel_Login_Pwd");
                    SPUtils.remove(mContext, "TelneRel_Studemt_Info");
                    SPUtils.remove(mContext, "TelneRel_Login_Type");
                    SPUtils.remove(mContext, "TelneRel_Login_OpenId");

                    // Reads the id written at 134, so it is nonzero whenever the user id was
                    // nonzero.
                    int id = (int) SPUtils.get(mContext,App.jPushSPName,0);
                    if(id != 0){
                        SPUtils.put(mContext,App.jPushSPName,0);
                        JPushInterface.deleteAlias(mContext,id);
                    }

                }
            }
        }
        // Reached on both the restored and the rolled-back login paths, so the main screen opens
        // in either case.
        if(!isToMain){
            isToMain = true;
            gotoMain();
        }
    }

    /**
     * 欢迎页
     */
    private int[] imageResId = new int[]{R.mipmap.welcome1, R.mipmap.welcome2,R.mipmap.welcome3};

    private void initViewPager(int type) {
        // Records the flag, which is 2 from the agree button.
        SPUtils.put(mContext, isInto, type);
        layout.setBackgroundColor(getResources().getColor(R.color.white));
        mViewPager.setVisibility(View.VISIBLE);
        mWelcome.setVisibility(View.GONE);
        int width = ScreenUtils.getScreenWidth(mContext);
        int height = ScreenUtils.getScreenHeight(mContext);
        // Each guide page is sized to the full screen.
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        // With three pages and a limit of 2, every page stays alive once it has been created.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageResId.length;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(SplashActivity.this);
                imageView.setImageResource(imageResId[position]);
                imageView.setLayoutParams(params);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left edge of the scroll. While the user drags from
                // index 1 toward index 2, it stays 1 and the button stays hidden until index 2 is
                // reached.
                if (position == imageResId.length - 1) {
                    mIntoBtn.setVisibility(View.VISIBLE);
                } else
                    mIntoBtn.setVisibility(View.GONE);
            }

            @Override
            public void onPageSelected(int position) {
                if (position == imageResId.length - 1)
                    mIntoBtn.setVisibility(View.VISIBLE);
                else
                    mIntoBtn.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mIntoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the main screen directly; this path does not restore a saved login.
                MainActivity.show(mContext);
            }
        });
    }

    private void gotoBind() {
        // Schedules the bind-phone screen in mode 1 after WAIT_TIME.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BindPhoneActivity.show(mContext, 1);
            }
        }, WAIT_TIME);
    }

    private void gotoMain() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The main screen is shown first, so any detail screen opens above it. For
                // example, path=series&id=12 opens series detail 12 in mode 1, and path=online
                // opens the online course detail. A missing or non-numeric id makes parseInt
                // throw; the exception is caught, leaving only the main screen.
                Uri uri = getIntent().getData();
                MainActivity.show(mContext);
                if(uri != null) {
                    try {
                        String path = uri.getQueryParameter("path");//path为需要跳转到原生界面的标记，id则是需要跳转的原生界面的id数值
                        String id = uri.getQueryParameter("id");
                        Log.i("UCropFragment", "path:" + path);

                        if ("series".equals(path)) {
                            SeriesDetActivity.show(mContext, Integer.parseInt(id),1);
                        } else if ("online".equals(path)) {
                            OnlineCourseDetActivity.show(mContext, Integer.parseInt(id));
                        }
                    }catch (Exception e){

                    }
                }
            }
        }, WAIT_TIME);
    }
}
