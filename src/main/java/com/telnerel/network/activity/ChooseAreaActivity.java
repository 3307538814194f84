/*
 * Lets the user set a student's area, either by drilling down through levels of regions fetched
 * from CommonService or by accepting the area found by AMap location. pid and type arrive as
 * extras: pid names the parent whose children are listed, and type counts the level, with each tap
 * while type is 2 or less moving one level down. Picked names are joined with commas in location,
 * and saveChange sends that string as the student's location field, then posts ReloadStudentEvent
 * and closes. Before each drill-down the previous pid and location are saved so that a failed
 * fetch can roll back.
 */
package com.telnerel.network.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadStudentEvent;
import com.telnerel.network.model.AreaModel;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.service.UserService;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChooseAreaActivity extends BaseBackActivity {

    @ViewById(R.id.choose_area_recycler_view)
    private RecyclerView mRecyclerView;
    private ChooseAreaAdapter mAdapter;
    private List<AreaModel.DataBean> mList;
    private int pid;
    private int type;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    private Activity mActivity;
    /**
     * Comma-separated path of picked area names, e.g. "P,C," while drilling and "P,C,D" once
     * complete; it starts empty.
     */
    private String location = "";
    /**
     * Set only after a successful fix; until then tapping the location row does nothing.
     */
    private boolean located;
    /**
     * prevPid, prevLocation and drilling hold one step of undo for the fetch started by the last
     * tap.
     */
    private int prevPid;
    private String prevLocation;
    private boolean drilling;

    public static void show(Context context, int pid, int type) {
        String[] str_key = {"pid", "type"};
        Integer[] obj_value = {pid, type};
        ToActivityUtil.toNextActivity(context, ChooseAreaActivity.class, str_key, obj_value);
    }

    @ViewById(R.id.location_area_name)
    private TextView mLocationAreaName;

    @Override
    public void createView() {
        setContentView(R.layout.activity_choose_area);
        pid = getIntent().getIntExtra("pid", 0);
        type = getIntent().getIntExtra("type", 0);
        mActivity = this;
        mList = new ArrayList<>();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("选择地区");
    }

    public AMapLocationClient mLocationClient = null;
    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;

    @Override
    public void initView() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        //声明定位回调监听器
        AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation.getErrorCode() == 0) {
                    // Shows province, city and district separated by spaces;
                    // locationAreaLayoutClick later turns the spaces into commas.
                    mLocationAreaName.setText(amapLocation.getProvince() + " " + amapLocation.getCity() + " " + amapLocation.getDistrict());
                    // Stops after the first good fix so the shown text is not replaced again.
                    mLocationClient.stopLocation();
                    located = true;

                } else {
                    // Location is not stopped here, so a later successful callback can still fill
                    // the row and set located.
                    mLocationAreaName.setText("定位失败，请手动选择！");
                }
            }
        };
        mLocationClient.setLocationListener(mAMapLocationListener);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ChooseAreaAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Example starting at type 1: tapping a province makes type 2 and location "P,",
                // tapping a city makes type 3 and "P,C,", and a third tap, with type now above 2,
                // appends the district and saves "P,C,D".
                if (type <= 2) {
                    prevPid = pid;
                    // Saved before the name is appended below, so a rollback in initData's onError
                    // also drops that name.
                    prevLocation = location;
                    drilling = true;
                    type += 1;
                    pid = mList.get(position).getId();
                    // The fetch for the new pid starts here, and the list keeps the old entries
                    // until it succeeds.
                    initData();
                    location += mList.get(position).getExtName() + ",";
                } else {
                    // Last level: the name gets no trailing comma and the full string is saved.
                    location += mList.get(position).getExtName();
                    saveChange();
                }
            }
        });
    }

    @OnClick(R.id.location_area_layout)
    private void locationAreaLayoutClick() {
        if (!located) return;
        // "P C D" becomes "P,C,D", the same format the manual path builds.
        location = mLocationAreaName.getText().toString().replaceAll(" ", ",");
        saveChange();
    }

    public void saveChange() {
        WaitingUtils.init(mActivity);
        // Writes location into the "location" field for App.userId, with a waiting dialog covering
        // the request.
        UserService.me.setStudentData(mActivity, App.userId, "location", location).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onError(Exception e) {
                WaitingUtils.cancel();
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(CommonRet commonRet) {
                WaitingUtils.cancel();
                if (commonRet.getCode() == 200) {
                    // Posted on success so subscribers can reload student data, then the screen
                    // closes.
                    EventBus.getDefault().post(new ReloadStudentEvent());
                    finish();
                } else {
                    ToastUtil.longToast(mContext, commonRet.getMsg());
                }
            }
        });
    }

    @Override
    public void initData() {
        CommonService.me.getArea(mActivity, pid).execute(new HttpCallBack<AreaModel>() {
            @Override
            public void onError(Exception e) {
                // Undo applies only to a fetch started by a tap; any other fetch has drilling
                // false and leaves the state alone.
                if (drilling) {
                    drilling = false;
                    type -= 1;
                    pid = prevPid;
                    location = prevLocation;
                }
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(AreaModel areaModel) {
                // drilling is cleared whatever the code, so only onError rolls back a step.
                drilling = false;
                if (areaModel.getCode() == 200) {
                    // The adapter is built over mList, so clearing it and notifying empties the
                    // list before the new level is added.
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    mAdapter.addData(areaModel.getData());
                } else {
                    ToastUtil.longToast(mContext, areaModel.getMsg());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before initView created the client.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

    private class ChooseAreaAdapter extends BaseQuickAdapter<AreaModel.DataBean, BaseViewHolder> {
        public ChooseAreaAdapter() {
            super(R.layout.item_area, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, AreaModel.DataBean item) {
            helper.setText(R.id.area_name, item.getExtName());
        }
    }
}
