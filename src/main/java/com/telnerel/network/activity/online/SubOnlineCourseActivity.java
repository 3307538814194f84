/*
 * Builds the form for creating a new online course, or for editing an existing one when launched
 * with a nonzero id. initData loads what the form needs over the network: the course itself or a
 * random room name, two config values, the grade and subject lists, and the user's fan count. Each
 * answer lands in fields that the pickers, switch listeners and validation read later. A chosen
 * cover image is cropped to 5:2, shown, and saved to a file whose path is kept in imagePath. The
 * create button asks for confirmation, then runs submitAsyncTask, which validates the fields in a
 * fixed order and uploads a newly picked image. When every check passes, doCreate or doEdit sends
 * the course and posts a ReloadSecretCourseEvent on success.
 */
package com.telnerel.network.activity.online;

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
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.telnerel.baselibrary.base.AppManager;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.baselibrary.permission.PermissionFail;
import com.telnerel.baselibrary.permission.PermissionHelper;
import com.telnerel.baselibrary.permission.PermissionSuccess;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.dialog.TalkDialog;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.image.entity.ImageEntity;
import com.telnerel.framelibrary.image.util.FileUtils;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.service.UploadService;
import com.telnerel.framelibrary.util.JSONUtils;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.TimeUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.activity.mine.DraftsActivity;
import com.telnerel.network.activity.mine.RechargeActivity;
import com.telnerel.network.activity.mine.mineCourse.MineCourseActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadSecretCourseEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.ConfigModel;
import com.telnerel.network.model.FAFNumModel;
import com.telnerel.network.model.OnlineCategoryModel;
import com.telnerel.network.model.OnlineDetModel;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.service.CoursesService;
import com.telnerel.network.service.OnlineCoursesService;
import com.telnerel.network.utils.Des;
import com.telnerel.network.utils.TimeKit;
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

import top.zibin.luban.Luban;

public class SubOnlineCourseActivity extends BaseBackActivity {

    /**
     * Starts this screen with the extra "id", which createView reads back under the same key.
     * Passing 0 opens the empty create form; any other value loads that course for editing.
     */
    public static void show(Context context, int id) {
        final String[] keys = {"id"};
        ToActivityUtil.toNextActivity(context, SubOnlineCourseActivity.class, keys, new Integer[]{id});
    }

    /**
     * The three request codes (514, 0x01F4 = 500, 0x02BC = 700) must stay distinct from each other
     * and from UCrop.REQUEST_CROP, because the permission annotations and onActivityResult choose
     * their branch by code alone.
     */
    private static final int IMAGE_SELECT_SINGLE_PERMISSION_CODE = 514;
    private static final int IMAGE_SELECT_SINGLE_CODE = 0x01F4;
    private static final int CROP_REQUEST_CODE = 0x02BC;
    /**
     * The same object as this, kept so anonymous callbacks and the inner task can pass the
     * activity as a context.
     */
    private Activity mActivity;

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.textRight)
    private TextView mTextRight;

    @ViewById(R.id.course_title)
    private EditText mCourseTitle;
    @ViewById(R.id.course_room_name)
    private EditText mCourseRoomName;
    @ViewById(R.id.course_grade_tv)
    private TextView mCourseGradeTv;
    @ViewById(R.id.course_subject_tv)
    private TextView mCourseSubjectTv;
    @ViewById(R.id.course_password_layout)
    private LinearLayout mCoursePasswordLayout;
    @ViewById(R.id.course_password)
    private EditText mCoursePassword;
    @ViewById(R.id.course_duration)
    private TextView mCourseDuration;
    @ViewById(R.id.course_start_time)
    private TextView mCourseTime;
    @ViewById(R.id.course_end_time)
    private TextView mCourseEndTime;
    @ViewById(R.id.course_is_free)
    private Switch mCourseIsFree;
    @ViewById(R.id.course_course_price)
    private EditText mCourseCoursePrice;
    @ViewById(R.id.course_course_price_layout)
    private LinearLayout mCourseCoursePriceLayout;
    @ViewById(R.id.class_img)
    private ImageView mClassImg;
    @ViewById(R.id.class_img_add)
    private ImageView mClassImgAdd;
    @ViewById(R.id.course_price)
    private TextView mCoursePrice;
    @ViewById(R.id.course_is_public)
    private Switch mCourseIsPublic;
    @ViewById(R.id.course_introduce)
    private EditText mCourseIntroduce;
    @ViewById(R.id.course_create)
    private Button mCourseCreate;
    @ViewById(R.id.course_introduce_layout)
    private LinearLayout mCourseIntroduceLayout;
    @ViewById(R.id.course_is_free_layout)
    private LinearLayout mCourseIsFreeLayout;

    /**
     * The cover image the submission uses. An entity with getTime() > 0 means the crop saved at
     * imagePath must be uploaded. The "old" entity built from a loaded course has time -1, so its
     * path is sent as the URL as it is. Null makes validation return NO_PIC.
     */
    private ImageEntity mClassImgE;
    private ImageEntity mPickedImgE;
    /**
     * Lesson length in minutes. It is 0 until the duration picker or the loaded course sets it.
     * The start time picker refuses to open while it is 0, and validation returns NO_DURATION.
     */
    private int duration = 0;
    /**
     * Mirrors of the two switches, kept in step by their listeners. The background task reads
     * these fields, not the switches.
     */
    private boolean isFree = true;
    private boolean isPublic = true;
    private GlideHelper mGlideHelper;
    /**
     * Filled in initData. Each item ends in a two-character unit suffix, which courseDurationClick
     * cuts off to get the number.
     */
    List<String> mHowLongList = new ArrayList<>();
    /**
     * Display names built in the same order as gradeList and subjectList, so a picker index can be
     * used to look up the matching bean.
     */
    private List<String> mGradeList;
    private List<String> mSubjectList;
    /**
     * Set from the config value in initData. When it is false, the free switch is disabled and
     * hidden and every course is paid.
     */
    public boolean isFreeOpen = true;
    private List<OnlineCategoryModel.DataBean.GradesBean> gradeList;
    private List<OnlineCategoryModel.DataBean.SubjectsBean> subjectList;
    /**
     * 0 means nothing is chosen yet; validation rejects 0 with NO_GRADE or NO_SUBJECT.
     */
    private int gradeId = 0;
    private int subjectId = 0;
    /**
     * fans and minLimit both stay 0 until their responses arrive. Until then fans < minLimit is 0
     * < 0, which is false, so turning off the free switch is allowed.
     */
    private int fans = 0;
    private int minLimit = 0;
    private int id;
    /**
     * Index of the last picked duration; only the duration picker writes it.
     */
    private int selectLong = 0;
    /**
     * Start and end as text without seconds; the comparisons with the current time append ":00" to
     * them. Both stay "" until chosen or loaded.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * Output target for the system crop intent, read back in the CROP_REQUEST_CODE branch of
     * onActivityResult.
     */
    private Uri mSmallUri;

    @Override
    public void createView() {
        setContentView(R.layout.activity_sub_online_course);
        mActivity = this;
        mGlideHelper = new GlideHelper();
        gradeList = new ArrayList<>();
        subjectList = new ArrayList<>();
        mGradeList = new ArrayList<>();
        mSubjectList = new ArrayList<>();
        // A missing extra gives 0, which puts the screen in create mode. initHeader and initData
        // branch on this value.
        id = getIntent().getIntExtra("id", 0);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        // Depends on id having been read in createView: the title shows the create text for 0 and
        // the edit text otherwise.
        mTextTitle.setText(id == 0 ? "创建课程" : "修改课程");
        mTextRight.setText("使用说明");
    }

    @Override
    public void initView() {
        //私密线上课
        mCourseIsPublic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //公开
                    mCoursePasswordLayout.setVisibility(View.GONE);
                    mCourseIntroduceLayout.setVisibility(View.VISIBLE);
                    isPublic = true;
                } else {
                    //私有
                    mCoursePasswordLayout.setVisibility(View.VISIBLE);
                    mCourseIntroduceLayout.setVisibility(View.GONE);
                    isPublic = false;
                }
            }
        });
        // No free listener exists yet at this point (it is attached in the config callback), so
        // this default only sets the switch and triggers no price or public changes.
        mCourseIsFree.setChecked(true);
    }

    public void hideKeyboard() {
        // toggleSoftInput switches the keyboard state rather than only hiding it.
        InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        methodManager.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void initData() {
        if (id != 0) {
            // Edit mode: fills every field from the stored course.
            OnlineCoursesService.me.getSecretCourse(mActivity, id).execute(new HttpCallBack<OnlineDetModel>() {
                @Override
                public void onError(Exception exception) {
                    ToastUtil.shortToast(mContext, R.string.net_error);
                }

                @Override
                public void onSuccess(OnlineDetModel ret) {
                    if (ret.getCode() == 200) {
                        OnlineDetModel.DataBean model = ret.getData();
                        mCourseTitle.setText(model.getTitle());
                        mCourseRoomName.setText(model.getRoomName());
                        // The stored password comes back encrypted and is decrypted with
                        // Des.pwdDecrypt before it is shown.
                        mCoursePassword.setText(Des.pwdDecrypt(model.getPassword()));
                        mCourseDuration.setText(model.getDuration() + "分钟");
                        // Keeps the first 16 characters so the value has the same no-seconds shape
                        // the time picker produces. A string shorter than 16 characters would
                        // throw StringIndexOutOfBoundsException.
                        startTime = model.getStartTime().subSequence(0, 16).toString();
                        endTime = model.getEndTime().subSequence(0, 16).toString();
                        mCourseTime.setText(startTime);
                        mCourseEndTime.setText(endTime);
                        // These setChecked calls fire the public listener from initView, and they
                        // also fire the free listener if the config response came back first.
                        mCourseIsFree.setChecked(model.isIsFree());
                        // A price of 0 is shown as an empty field rather than "0".
                        mCourseCoursePrice.setText(model.getPrice() != 0 ? model.getPrice() + "" : "");
                        mClassImgAdd.setVisibility(View.GONE);
                        mGlideHelper.init(mContext, model.getPicture(), mClassImg);
                        mCourseIsPublic.setChecked(model.isIsPublic());
                        mCourseIntroduce.setText(model.getIntroduce());
                        mCourseGradeTv.setText(model.getGradeName());
                        mCourseSubjectTv.setText(model.getSubjectName());
                        mCourseCreate.setText("修改课程");

                        // The fields are set after the setChecked calls, so they end up matching
                        // the loaded course whatever the switch listeners wrote a moment earlier.
                        duration = model.getDuration();
                        gradeId = model.getGradeId();
                        subjectId = model.getSubjectId();
                        isFree = model.isIsFree();
                        isPublic = model.isIsPublic();
                        // The existing picture becomes an entity with time -1. Submitting without
                        // picking a new image therefore reuses this URL and skips the upload.
                        mClassImgE = new ImageEntity("old", model.getPicture(), -1L);
                        if (!isFree) {
                            mCourseCoursePriceLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtil.longToast(mActivity, ret.getMsg());
                    }
                }
            });
        } else {
            // Create mode: asks the server for a random room name to put in the room field.
            CoursesService.me.randomRoomName(mActivity).execute(new HttpCallBack<CommonRet>() {
                @Override
                public void onError(Exception exception) {
                    ToastUtil.shortToast(mContext, R.string.net_error);
                }

                @Override
                public void onSuccess(CommonRet ret) {
                    if (ret.getCode() == 200) {
                        mCourseRoomName.setText(ret.getData());
                    } else {
                        ToastUtil.longToast(mActivity, ret.getMsg());
                    }
                }
            });
        }
        // Offered lengths start at 45 minutes and rise by 55 each step, up to 320.
        mHowLongList.add("45分钟");
        mHowLongList.add("100分钟");
        mHowLongList.add("155分钟");
        mHowLongList.add("210分钟");
        mHowLongList.add("265分钟");
        mHowLongList.add("320分钟");
        //是否可开收费课
        CommonService.me.getConfig(mActivity, 30).execute(new HttpCallBack<ConfigModel>() {
            @Override
            public void onError(Exception exception) {
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(ConfigModel ret) {
                if (ret.getCode() == 200) {
                    isFreeOpen = Boolean.valueOf(ret.getData().getValue());
                    if (isFreeOpen) {
                        mCourseIsFree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Free: hides the price row and forces the course public, then
                                // disables the public switch. setChecked(true) also runs the
                                // public listener, which hides the password row.
                                if (isChecked) {
                                    mCourseCoursePriceLayout.setVisibility(View.GONE);
                                    isFree = true;
                                    mCourseIsPublic.setChecked(true);
                                    mCourseIsPublic.setEnabled(false);
                                } else {
                                    // Paid courses need enough fans. For example, with minLimit
                                    // 100 and fans 40 the user gets a toast and the switch goes
                                    // back on.
                                    if (fans < minLimit) {
                                        ToastUtil.longToast(mContext, "粉丝量达到" + minLimit + "才能开收费课哦！");
                                        isFree = true;
                                        // Calling setChecked(true) inside the listener runs it
                                        // again with isChecked true, which applies the free
                                        // branch: public is forced and locked.
                                        mCourseIsFree.setChecked(true);
                                        mCourseCoursePriceLayout.setVisibility(View.GONE);
                                    } else {
                                        mCourseCoursePriceLayout.setVisibility(View.VISIBLE);
                                        isFree = false;
                                        // Paid courses may be private, so the public switch is
                                        // unlocked here.
                                        mCourseIsPublic.setEnabled(true);
                                    }
                                }
                            }
                        });
                    } else {
                        // When paid courses are the only option, the free row is hidden and
                        // disabled, isFree is false, and the price row is shown.
                        mCourseIsFree.setEnabled(false);
                        mCourseIsFreeLayout.setVisibility(View.GONE);
                        isFree = false;
                        mCourseCoursePriceLayout.setVisibility(View.VISIBLE);
                        mCourseIsPublic.setEnabled(true);
                    }
                } else {
                    ToastUtil.longToast(mActivity, ret.getMsg());
                }
            }
        });
        //获取课程种类
        CommonService.me.getOnlineCategory(mActivity).execute(new HttpCallBack<OnlineCategoryModel>() {
            @Override
            public void onError(Exception exception) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(OnlineCategoryModel ret) {
                if (ret.getCode() == 200) {
                    // The bean lists are kept for id lookups, and their names are appended in
                    // order to the display lists, so index i means the same entry in both.
                    gradeList = ret.getData().getGrades();
                    for (OnlineCategoryModel.DataBean.GradesBean n : gradeList) {
                        mGradeList.add(n.getName());
                    }
                    subjectList = ret.getData().getSubjects();
                    for (OnlineCategoryModel.DataBean.SubjectsBean n : subjectList) {
                        mSubjectList.add(n.getName());
                    }
                } else {
                    ToastUtil.longToast(mActivity, ret.getMsg());
                }
            }
        });
        //获取限制粉丝量
        CommonService.me.getConfig(mActivity, 32).execute(new HttpCallBack<ConfigModel>() {
            @Override
            public void onError(Exception exception) {
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(ConfigModel ret) {
                if (ret.getCode() == 200) {
                    // The value returned for config 32 becomes the fan threshold. Integer.valueOf
                    // throws NumberFormatException if that text is not a whole number.
                    minLimit = Integer.valueOf(ret.getData().getValue());
                } else {
                    ToastUtil.longToast(mActivity, ret.getMsg());
                }
            }
        });
        //获取自己的粉丝数
        OnlineCoursesService.me.getMineFAFNum(mActivity, App.userId).execute(new HttpCallBack<FAFNumModel>() {
            @Override
            public void onError(Exception exception) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(FAFNumModel ret) {
                if (ret.getCode() == 200) {
                    // The user's fan count, compared with minLimit when the free switch is turned
                    // off.
                    fans = ret.getData().getFans();
                } else {
                    Toast.makeText(mActivity, ret.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @OnClick({R.id.textRight})
    private void rightClickLayoutClick() {
        // Opens the image gallery on one help image whose URL is built from BaseService.BaseUrl.
        List<String> url = new ArrayList<>();
        url.add(BaseService.BaseUrl + "img/helpCenter/howToUse1.png");
        UIHelper.showImageGalleryByString(mActivity, url, 0);
    }

    @OnClick({R.id.course_grade_layout})
    private void courseGradeClick() {
        // The list is empty until the category response arrives, so the user gets a "loading"
        // toast instead of an empty picker.
        if (mGradeList.size() != 0) {
            String[] items = mGradeList.toArray(new String[mGradeList.size()]);
            SinglePicker picker = new SinglePicker<>(this, items);
            configPicker(picker, "选择你所需要的课程学段");
            picker.setOnItemPickListener(new OnItemPickListener<String>() {
                @Override
                public void onItemPicked(int index, String item) {
                    // The picked index is used directly on gradeList, which works because
                    // mGradeList was built from it in the same order.
                    gradeId = gradeList.get(index).getId();
                    mCourseGradeTv.setText(gradeList.get(index).getName());
                }
            });
            picker.show();
        } else {
            Toast.makeText(mActivity, "正在加载学段，请稍候！", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick({R.id.course_subject_layout})
    private void courseSubjectClick() {
        if (mSubjectList.size() != 0) {
            String[] items = mSubjectList.toArray(new String[mSubjectList.size()]);
            SinglePicker picker = new SinglePicker<>(this, items);
            configPicker(picker, "选择你所需要的课程分类");
            picker.setOnItemPickListener(new OnItemPickListener<String>() {
                @Override
                public void onItemPicked(int index, String item) {
                    subjectId = subjectList.get(index).getId();
                    mCourseSubjectTv.setText(subjectList.get(index).getName());
                }
            });
            picker.show();
        } else {
            Toast.makeText(mActivity, "正在加载课程分类，请稍候！", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick({R.id.course_duration_layout})
    private void courseDurationClick() {
        String[] items = mHowLongList.toArray(new String[mHowLongList.size()]);
        SinglePicker picker = new SinglePicker<>(this, items);
        configPicker(picker, "请选择单次课上课时长");
        picker.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                selectLong = index;
                // Cuts off the last two characters to get the minutes, e.g. "100分钟" (length 5)
                // gives substring(0, 3) = "100", so duration becomes 100.
                duration = Integer.valueOf(item.substring(0, item.length() - 2));
                mCourseDuration.setText(item);
                // If a start time is already set, the end time is recomputed from it with
                // TimeKit.addMinutes, so changing the length keeps the pair consistent.
                if (!StringUtils.isBlank(startTime)) {
                    endTime = TimeKit.addMinutes(startTime, duration);
                    mCourseEndTime.setText(endTime);
                }
            }
        });
        picker.show();
    }

    @OnClick({R.id.course_start_time_layout})
    private void courseStartTimeClick() {
        // The end time is derived from the duration, so a start time can only be picked once a
        // duration is set.
        if (duration == 0) {
            ToastUtil.longToast(mContext, "请先选择开课时长！");
        } else {
            TimePickerView pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // The current time is formatted with TimeUtils.DEFAULT_DATE_FORMAT, and the
                    // chosen time gets ":00" appended to fit that comparison. A true result from
                    // TimeUtils.IsBeforeDay(now, chosen) rejects the choice.
                    String currentTime = TimeUtils.DEFAULT_DATE_FORMAT.format(new Date());
                    String startTimeText = TimeKit.DEFAULT_DATE_FORMAT1.format(date) + ":00";
                    if (TimeUtils.IsBeforeDay(currentTime, startTimeText)) {
                        ToastUtil.longToast(mContext, "开课时间不能小于当前时间");
                    } else {
                        // The start time is stored without seconds, and the end time is derived
                        // from it with the current duration.
                        startTime = TimeKit.DEFAULT_DATE_FORMAT1.format(date);
                        mCourseTime.setText(startTime);
                        endTime = TimeKit.addMinutes(startTime, duration);
                        mCourseEndTime.setText(endTime);
                    }
                }
            }).setType(new boolean[]{true, true, true, true, true, false})
                    .setCancelText("取消")
                    .setSubmitText("确认")
                    .setSubCalSize(16)
                    .setContentTextSize(14)
                    .setTitleSize(18)
                    .setTitleText("请选择开课时间")
                    .setOutSideCancelable(false)
                    .isCyclic(true)
                    .setTitleColor(Color.BLACK)
                    .setSubmitColor(Color.BLUE)
                    .setCancelColor(Color.BLUE)
                    .setTitleBgColor(Color.WHITE)
                    .setBgColor(Color.WHITE)
                    .setLabel("年", "月", "日", "时", "分", "秒")
                    .isCenterLabel(false)
                    .isDialog(false)
                    .build();
            pvTime.show();
        }
    }

    /**
     * Shared styling for the grade, subject and duration pickers. setCanLoop(false) stops the
     * wheel from wrapping past its last item.
     */
    public void configPicker(SinglePicker<String> picker, String title) {
        picker.setCanLoop(false);
        picker.setTopBackgroundColor(0xFFEEEEEE);
        picker.setTopHeight(50);
        picker.setTopLineColor(0xFF33B5E5);
        picker.setTopLineHeight(1);
        picker.setTitleText(title);
        picker.setTitleTextColor(0xFF999999);
        picker.setTitleTextSize(12);
        picker.setCancelTextColor(0xFF33B5E5);
        picker.setCancelTextSize(13);
        picker.setSubmitTextColor(0xFF33B5E5);
        picker.setSubmitTextSize(13);
        picker.setSelectedTextColor(0xFF4188F0);
        picker.setUnSelectedTextColor(0xFF999999);
        picker.setWheelModeEnable(false);
        LineConfig config = new LineConfig();
        config.setColor(0xFF4188F0);
        picker.setLineConfig(config);
        picker.setItemWidth(200);
        picker.setBackgroundColor(0xFFE1E1E1);
    }

    @OnClick({R.id.course_create})
    private void courseCreateClick() {
        // Form text is read here on the UI thread, and only these strings are handed to the
        // background task.
        String title = mCourseTitle.getText().toString();
        String roomName = mCourseRoomName.getText().toString();
        String password = mCoursePassword.getText().toString();
        // The headcount is always sent as "0"; onPostExecute parses it back to an int.
        String peopleNum = "0";
        String coursePrice = mCourseCoursePrice.getText().toString();
        String introduce = mCourseIntroduce.getText().toString();
        // The wait indicator and the disabled button guard against a second submission. Each exit
        // path re-enables the button: the dialog's cancel callback, onPostExecute on a failed
        // check, and the doCreate and doEdit callbacks.
        WaitingUtils.init(mActivity);
        mCourseCreate.setEnabled(false);
        String text = "修改课程，确认修改？";
        // Editing keeps the edit prompt; creating picks the free or the paid message from isFree.
        if (id == 0) {
            if (isFree) {
                text = "开设免费课程不收取任何费用，确认开设课程？";
            } else {
                text = "开设课程不收取任何费用，如若是收费课程平台将从报名者支付的学币中收取10学币";
            }
        }
        TalkDialog mDialog = new TalkDialog(mActivity, text);
        mDialog.showWithCancel(new TalkDialog.CallbackWithCancel() {
            @Override
            public void onCallback() {
                mDialog.cancel();
                // The argument order must match the msg[0]..msg[5] reads in doInBackground.
                new submitAsyncTask().execute(title, roomName, password, peopleNum, coursePrice, introduce);
            }

            @Override
            public void onCancelCallback() {
                mDialog.cancel();
                mCourseCreate.setEnabled(true);
                WaitingUtils.cancel();
            }
        });
    }

    @OnClick({R.id.class_img_layout})
    private void classImgLayoutClick() {
        // Camera and storage access are requested first. The annotated methods below handle the
        // answer for this request code.
        PermissionHelper.with(this)
                .requestCode(IMAGE_SELECT_SINGLE_PERMISSION_CODE)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request();
    }

    @PermissionSuccess(requestCode = IMAGE_SELECT_SINGLE_PERMISSION_CODE)
    private void permissionSingleSuccess() {
        // The single-image picker returns through onActivityResult with IMAGE_SELECT_SINGLE_CODE.
        UIHelper.showImageSelectOnlyOne(mActivity, true, IMAGE_SELECT_SINGLE_CODE);
    }

    @PermissionFail(requestCode = IMAGE_SELECT_SINGLE_PERMISSION_CODE)
    private void permissionSingleFail() {
        Toast.makeText(this, getString(R.string.permissionFailGetImage), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled pick or crop leaves the current image and
        // mClassImgE as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_SELECT_SINGLE_CODE) {
                // The picker's result list comes back under "EXTRA_RESULT", and only its first
                // entry is used.
                ArrayList<ImageEntity> resultList = (ArrayList<ImageEntity>) data.getSerializableExtra("EXTRA_RESULT");
                mPickedImgE = resultList.get(0);
                // mPickedImgE keeps the picked original until its crop is saved. The cropped
                // version is what gets shown, saved to imagePath and uploaded.
                startPhotoCrop(Uri.fromFile(new File(mPickedImgE.getPath())));
            } else if (requestCode == CROP_REQUEST_CODE) {
                // Result of routeToCrop: decodes the file written to mSmallUri, shows it and saves
                // it to imagePath. Unlike the UCrop branch, this branch does not change
                // mClassImgE.
                mClassImgAdd.setVisibility(View.GONE);
                try {
                    if (mSmallUri != null) {
                        InputStream imageStream = getContentResolver().openInputStream(mSmallUri);
                        Bitmap smallBitmap = BitmapFactory.decodeStream(imageStream);
                        mClassImg.setImageBitmap(smallBitmap);
                        saveImage(smallBitmap);
                    } else {
                        Log.e("subOnline", "onActivityResult: Uri is null");
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // Result of startPhotoCrop; requestCrop shows the crop, saves it and decides
                // mClassImgE.
                mClassImgAdd.setVisibility(View.GONE);
                requestCrop(data);
            }
        }
    }

    /**
     * Sends a new course. The parameters shadow the fields of the same names, and the caller
     * passes those fields in.
     */
    public void doCreate(String title, String roomName, String password, int peopleNum, int duration, String startTime, String endTime, double rate, boolean isFree, String coursePrice, String picUrl, boolean isPublic, String introduce) {
        // A free course, or a blank price, sends 0. Otherwise the text is parsed as a double.
        double courcePri = 0;
        if (!isFree && !StringUtils.isBlank(coursePrice)) {
            courcePri = Double.parseDouble(coursePrice);
        }
        // Grade and subject ids come from the fields, not the parameters, with a fixed 0 passed
        // between them.
        OnlineCoursesService.me.createSecretCourse(mActivity, App.userId, title, roomName, password, peopleNum, duration, startTime, endTime, rate, isFree, courcePri, picUrl, isPublic, introduce, gradeId, 0, subjectId).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onError(Exception exception) {
                mCourseCreate.setEnabled(true);
                WaitingUtils.cancel();
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(CommonRet ret) {
                // The button is restored before the code is checked, so every response lets the
                // user try again.
                mCourseCreate.setEnabled(true);
                WaitingUtils.cancel();
                if (ret.getCode() == 200) {
                    // On success the course lists are told to reload, the drafts screen is closed
                    // if it is open, the user's course list is opened, and this screen finishes.
                    EventBus.getDefault().post(new ReloadSecretCourseEvent());
                    ToastUtil.longToast(mContext, "创建成功！");
                    AppManager.getAppManager().finishActivity(DraftsActivity.class);
                    MineCourseActivity.show(mContext);
                    finish();
                } else if (ret.getCode() == 501) {
                    TalkDialog mDialog = new TalkDialog(mActivity, "学币不足是否前往充值！");
                    mDialog.show(new TalkDialog.Callback() {
                        @Override
                        public void onCallback() {
                            RechargeActivity.show(mContext);
                            mDialog.cancel();
                        }
                    });
                } else {
                    ToastUtil.longToast(mActivity, ret.getMsg());
                }
            }
        });
    }

    public void doEdit(String title, String roomName, String password, int peopleNum, int duration, String startTime, String endTime, double rate, boolean isFree, String coursePrice, String picUrl, boolean isPublic, String introduce) {
        double courcePri = 0;
        if (!isFree && !StringUtils.isBlank(coursePrice)) {
            courcePri = Double.parseDouble(coursePrice);
        }
        // Same as doCreate, but it edits the course with this screen's id and stays on its
        // previous screen after success.
        OnlineCoursesService.me.editSecretCourse(mActivity, id, title, roomName, password, peopleNum, duration, startTime, endTime, rate, isFree, courcePri, picUrl, isPublic, introduce, gradeId, 0, subjectId).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onError(Exception exception) {
                mCourseCreate.setEnabled(true);
                WaitingUtils.cancel();
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(CommonRet ret) {
                mCourseCreate.setEnabled(true);
                WaitingUtils.cancel();
                if (ret.getCode() == 200) {
                    EventBus.getDefault().post(new ReloadSecretCourseEvent());
                    ToastUtil.longToast(mContext, "修改成功！");
                    finish();
                } else if (ret.getCode() == 501) {
                    TalkDialog mDialog = new TalkDialog(mActivity, "学币不足是否前往充值！");
                    mDialog.show(new TalkDialog.Callback() {
                        @Override
                        public void onCallback() {
                            RechargeActivity.show(mContext);
                            mDialog.cancel();
                        }
                    });
                } else {
                    ToastUtil.longToast(mActivity, ret.getMsg());
                }
            }
        });
    }

    /**
     * Path of the last crop written by saveImage, used as the upload source in the task and
     * deleted in onDestroy.
     */
    String imagePath = "";

    /**
     * Validates the form off the UI thread and uploads a new cover image if needed. It returns a
     * code naming the first failed check, or null when everything passed.
     */
    private class submitAsyncTask extends AsyncTask<String, Void, String> {
        String title;
        String roomName;
        String password;
        String peopleNum;
        String coursePrice;
        String picUrl;
        String introduce;

        /**
         * Checks run in a fixed order and the first failure is returned, so the user sees one
         * message at a time. The method reads activity fields such as gradeId, startTime and
         * isFree directly.
         */
        @Override
        protected String doInBackground(String... msg) {
            title = msg[0];
            roomName = msg[1];
            password = msg[2];
            peopleNum = msg[3];
            coursePrice = msg[4];
            introduce = msg[5];
            if (StringUtils.isBlank(title))
                return "NO_TITLE";
            // Titles longer than 20 chars are rejected.
            if (title.length() > 20)
                return "ERROR_TITLE";
            if (StringUtils.isBlank(roomName))
                return "NO_ROOM_NAME";
            if (gradeId == 0)
                return "NO_GRADE";
            if (subjectId == 0)
                return "NO_SUBJECT";
            if (duration == 0)
                return "NO_DURATION";
            if (StringUtils.isBlank(startTime))
                return "NO_START_TIME";
            if (StringUtils.isBlank(endTime))
                return "NO_END_TIME";
            // Uses the same comparison as the time picker, because a start time can become past
            // while the form stays open.
            String sTime = TimeUtils.DEFAULT_DATE_FORMAT.format(new Date());
            String eTime = startTime + ":00";
            if (TimeUtils.IsBeforeDay(sTime, eTime))
                return "ERROR_TIME";
            if (!isFree && StringUtils.isBlank(coursePrice))
                return "NO_COURSE_PRICE";
            // The price must parse as an int and be at least 20: for example "25" passes, while
            // "15" returns ERROR_COURSE_PRICE.
            if (!isFree && Integer.parseInt(coursePrice) < 20)
                return "ERROR_COURSE_PRICE";
            if (!isPublic && StringUtils.isBlank(password))
                return "NO_PASSWORD";
            // A private course needs a password of at least 6 characters.
            if (!isPublic && password.length() < 6)
                return "ERROR_PASSWORD";
            if (mClassImgE == null)
                return "NO_PIC";
            // A newly picked image (time > 0) is compressed with Luban from imagePath into the
            // upload directory, then uploaded.
            if (mClassImgE.getTime() > 0) {
                try {
                    File file = Luban.with(mContext).setTargetDir(UploadService.me.getPath()).load(imagePath).get(imagePath);
                    String json = UploadService.me.upImgFileByGet(file, "online");
                    // Only code 200 deletes the compressed copy and takes "data" as picUrl. Any
                    // other code leaves picUrl null, which the blank check below turns into
                    // ERROR_PIC.
                    if (JSONUtils.getInt(json, "code", 0) == 200) {
                        file.delete();
                        picUrl = JSONUtils.getString(json, "data", "");
                    }
                } catch (IOException e) {
                    // A compression or upload IOException is reported as NO_PIC.
                    return "NO_PIC";
                }
            } else {
                picUrl = mClassImgE.getPath();
            }
            if (StringUtils.isBlank(picUrl))
                return "ERROR_PIC";
            // The introduction checks come after the upload, so a missing or too-long introduction
            // is reported only once the image has already been sent.
            if (isPublic && StringUtils.isBlank(introduce))
                return "NO_INTRO";
            if (isPublic && introduce.length() > 100)
                return "ERROR_INTRO";
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Only a failure restores the button here. On null the button stays disabled until the
            // doCreate or doEdit callback answers.
            if (!StringUtils.isBlank(result)) {
                mCourseCreate.setEnabled(true);
                WaitingUtils.cancel();
            }
            if (StringUtils.isEquals("NO_TITLE", result)) {
                Toast.makeText(mActivity, "请输入房间标题！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("ERROR_TITLE", result)) {
                Toast.makeText(mActivity, "标题最长不能超过20个字！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_ROOM_NAME", result)) {
                Toast.makeText(mActivity, "请输入房间号！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_GRADE", result)) {
                Toast.makeText(mActivity, "请选择课程学段！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_GRADE_DET", result)) {
                Toast.makeText(mActivity, "请选择课程年级！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_SUBJECT", result)) {
                Toast.makeText(mActivity, "请选择课程分类！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_PASSWORD", result)) {
                Toast.makeText(mActivity, "请输入房间密码！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("ERROR_PASSWORD", result)) {
                Toast.makeText(mActivity, "房间密码不能少于6位数！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_PEOPLE_NUM", result)) {
                Toast.makeText(mActivity, "请输入房间最多容纳人数！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_DURATION", result)) {
                Toast.makeText(mActivity, "请选择开课时长！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_START_TIME", result)) {
                Toast.makeText(mActivity, "请选择开课时间！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_END_TIME", result)) {
                Toast.makeText(mActivity, "请选择开课时间！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("ERROR_TIME", result)) {
                Toast.makeText(mActivity, "开课时间段选择有误！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_COURSE_PRICE", result)) {
                Toast.makeText(mActivity, "请输入课程价格！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("ERROR_COURSE_PRICE", result)) {
                Toast.makeText(mActivity, "课程价格不能少于20学币！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_PIC", result)) {
                Toast.makeText(mActivity, "请选择课程图片！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("ERROR_PIC", result)) {
                Toast.makeText(mActivity, "课程图片上传出错！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_INTRO", result)) {
                Toast.makeText(mActivity, "请输入课程介绍（最多100字）！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("ERROR_INTRO", result)) {
                Toast.makeText(mActivity, "课程介绍最长不能超过100个字！", Toast.LENGTH_SHORT).show();
            } else {
                // id picks create or edit, and the rate is always passed as 0.
                if (id == 0) {
                    doCreate(title, roomName, password, Integer.parseInt(peopleNum), duration, startTime, endTime, 0, isFree, coursePrice, picUrl, isPublic, introduce);
                } else {
                    doEdit(title, roomName, password, Integer.parseInt(peopleNum), duration, startTime, endTime, 0, isFree, coursePrice, picUrl, isPublic, introduce);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the locally saved crop when the screen is destroyed.
        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 图片裁剪
     */
    public void startPhotoCrop(Uri uri) {
        // Opens UCrop on the picked file; the result comes back with UCrop.REQUEST_CROP.
        UCrop.Options options = new UCrop.Options();
        // Every crop writes to the same "uCrop.jpg" in the external cache, replacing the last one.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getExternalCacheDir(), "uCrop.jpg")));
        // Fixes the crop box at 5:2, the same ratio as the 1080x432 request in routeToCrop.
        uCrop.withAspectRatio(5, 2);
        // The three arguments set the allowed gestures for each of UCrop's three tabs: scaling in
        // the first tab and none in the other two.
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.NONE, UCropActivity.NONE);
        options.setToolbarTitle("图片裁剪");
        options.setCropGridStrokeWidth(1);
        options.setCropFrameStrokeWidth(1);
        options.setMaxScaleMultiplier(10);
        options.setHideBottomControls(true);
        options.setShowCropGrid(true);
        options.setShowCropFrame(true);
        options.setToolbarWidgetColor(Color.parseColor("#ffffff"));
        options.setDimmedLayerColor(Color.parseColor("#AA000000"));
        options.setToolbarColor(Color.parseColor("#F98441"));
        options.setStatusBarColor(Color.parseColor("#F98441"));
        options.setCropGridColor(Color.WHITE);
        options.setCropFrameColor(Color.WHITE);
        uCrop.withOptions(options);
        uCrop.start(this);
    }

    private void requestCrop(Intent data) {
        // The file UCrop wrote. filePath is built only for the log line.
        final Uri resultUri = UCrop.getOutput(data);
        String filePath = FileUtils.SDPATH + resultUri.getPath();
        Log.e("====filePath======", "filePath=" + filePath);
        try {
            InputStream imageStream = getContentResolver().openInputStream(resultUri);
            Bitmap smallBitmap = BitmapFactory.decodeStream(imageStream);
            mClassImg.setImageBitmap(smallBitmap);
            // A successful save makes the picked image the one to submit. If saving fails and the
            // current image is a new pick, it is cleared, so submission reports NO_PIC instead of
            // using a stale file. A loaded server image (time -1) is kept.
            if (saveImage(smallBitmap) != null) {
                mClassImgE = mPickedImgE;
            } else if (mClassImgE != null && mClassImgE.getTime() > 0) {
                mClassImgE = null;
            }
            imageStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片至外部
     */
    public String saveImage(Bitmap bitmap) {
        // Deletes the previous crop first, so at most one saved crop exists at a time.
        if (!imagePath.equals("")) {
            File file = new File(imagePath);
            if (file.exists()) {
                file.delete();
            }
        }
        // The folder sits directly under the external storage root, and mkdir creates only that
        // one level.
        File appDir = new File(Environment.getExternalStorageDirectory(), "Photo_CallKe/");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Create an image file name
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + time + "_";
        // Names follow "JPEG_<yyyyMMdd_HHmmss>_.jpg", so the name changes each second.
        String fileName = imageFileName + ".jpg";
        File file = new File(appDir, fileName);
        // imagePath points to the new file before it is written. If writing fails, it is cleared.
        imagePath = file.getPath();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // Returns the absolute path on success and null after a failed write. requestCrop
            // relies on this to decide mClassImgE.
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("subOnline", String.valueOf(e.getMessage()));
            file.delete();
            imagePath = "";
        }
        return null;
    }

    private void routeToCrop(Uri intentUri) {
        // The system crop intent writes its output to mSmallUri, a new temp file in the app's
        // pictures directory.
        mSmallUri = Uri.fromFile(createImageFile());

        Log.e("subOnline", "crop: " + mSmallUri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(intentUri, "image/*");
        intent.putExtra("crop", true);// 在开启的Intent中设置显示的View可以剪裁
        // A 1080 by 432 output is 2.5 wide for each unit of height, the same 5:2 ratio UCrop uses.
        intent.putExtra("aspectX", 1080);// 裁剪宽比
        intent.putExtra("aspectY", 432);// 裁剪高比
        intent.putExtra("outputX", 1080);// 输出图片大小
        intent.putExtra("outputY", 432);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mSmallUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);

        // This result goes to the CROP_REQUEST_CODE branch of onActivityResult.
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    /**
     * Creates an empty temp file in the app's external Pictures directory. File.createTempFile
     * puts generated characters between the "JPEG_<time>_" prefix and ".jpg". Returns null if
     * creation throws IOException.
     */
    private File createImageFile() {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + time + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
}
