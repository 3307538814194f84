/*
 * Builds the home screen: a looping banner pager and four lists (live now, special series,
 * recommended series and recommended online courses), each filled by its own network request.
 * activityCreated creates the backing lists, wires each RecyclerView to an adapter built over
 * those same lists, starts a one-shot location fix, and then fires the three requests.
 * Pull-to-refresh reruns the requests. Each success handler clears its list, notifies the adapter,
 * appends the new rows and shows or hides that section's container. Location results are written
 * into static fields on App, with a fixed fallback when the fix fails.
 */
package com.telnerel.network.activity.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.refresh.RefreshBaseFragment;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.viewpager.AutoLoopViewPager;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.SearchActivity;
import com.telnerel.network.activity.mine.MineMsgActivity;
import com.telnerel.network.activity.online.OnlineCourseDetActivity;
import com.telnerel.network.activity.series.SeriesDetActivity;
import com.telnerel.network.activity.series.SpecialSeriesActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.HomeModel;
import com.telnerel.network.model.RecommendCourseModel;
import com.telnerel.network.model.RecommendSeriesModel;
import com.telnerel.network.service.HomeService;
import com.telnerel.network.service.OnlineCoursesService;
import com.telnerel.network.service.UserService;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;

/**
 * 功能描述:
 * 首页：
 *
 */
public class HomeFragment extends RefreshBaseFragment implements View.OnClickListener {
    /**
     * Looping pager for the banners; it gets a fresh GalleryPagerAdapter each time the home
     * request succeeds.
     */
    @ViewById(R.id.banner_pager)
    private AutoLoopViewPager mBannerPager;

    /**
     * Cached from getActivity() in activityCreated and passed as the context to every service
     * call.
     */
    private Activity mActivity;
    /**
     * These five lists are created before initView because each adapter is constructed over one of
     * them. The click handlers also index them by adapter position, so they must hold exactly the
     * rows the adapters display.
     */
    private List<HomeModel.DataBean.BannersBean> mBannerList;
    private List<HomeModel.DataBean.LiveNowsBean> mLiveNowsList;
    private List<HomeModel.DataBean.SpecialListsBean> mSpecialList;
    private List<RecommendCourseModel.DataBean.ListBean> mOnlineCourseList;
    private List<RecommendSeriesModel.DataBean.ListBean> mSeriesCourseList;
    /**
     * Replaced on every successful home request, never reused.
     */
    private GalleryPagerAdapter mGalleryAdapter;
    private mBaseLiveNowQuickAdapter mLiveNowAdapter;
    private mBaseSpecialQuickAdapter mSpecialAdapter;
    private mBaseOnlineQuickAdapter mOnlineAdapter;
    private mBaseSeriesQuickAdapter mSeriesAdapter;
    /**
     * Shared image loader, used by the banner pages and by all four adapters.
     */
    private GlideHelper mGlideHelper;

    /**
     * Section container, made visible only when the home response carries at least one live-now
     * row.
     */
    @ViewById(R.id.live_now_lay)
    private LinearLayout mLiveNowLay;
    @ViewById(R.id.live_now_recycler_view)
    private RecyclerView mLiveNowRecyclerView;

    /**
     * Section container, made visible only when the home response carries at least one
     * special-list row.
     */
    @ViewById(R.id.special_list_lay)
    private LinearLayout mSpecialListLay;
    @ViewById(R.id.special_list_view)
    private RecyclerView mSpecialRecyclerView;

    /**
     * Section container, hidden when the recommended-series response has an empty list.
     */
    @ViewById(R.id.series_lay)
    private LinearLayout mSeriesLay;
    @ViewById(R.id.series_recycler_view)
    private RecyclerView mSeriesRecyclerView;

    /**
     * Container for the recommended online-course list, toggled by initRecommendData.
     */
    @ViewById(R.id.secret_lay)
    private LinearLayout mSecretLay;
    /**
     * Despite the live prefix, this RecyclerView is bound to the online-course adapter in
     * initView.
     */
    @ViewById(R.id.live_recycler_view)
    private RecyclerView mLiveRecyclerView;

    private static final int PERMISSION_CODE = 0x203;

    /**
     * Factory that stores the tab index under the "position" argument key. The fragment is created
     * with its no-arg constructor, as fragments must be.
     */
    public static HomeFragment newInstance(int pos) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initHeader() {

    }

    /**
     * Inflates the home layout and keeps the swipe-refresh view in the base class field, which
     * setRefresh drives. It then asks AutoSize to scale density against a 640 design height and a
     * 360 design width.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View error = inflater.inflate(R.layout.fragment_home, container, false);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) error.findViewById(R.id.optimum_swipe_refresh_layout);
        AutoSize.autoConvertDensityBaseOnHeight(getActivity(), 640);
        AutoSize.autoConvertDensityBaseOnWidth(getActivity(), 360);
        return error;
    }

    /**
     * Startup order matters. The lists must exist before initView builds adapters over them, and
     * the adapters must exist before any request callback calls notifyDataSetChanged or addData on
     * them. setRefresh(true) shows the spinner, which only the home request's callbacks turn off
     * again.
     */
    @Override
    public void activityCreated() {
        mActivity = getActivity();
        mGlideHelper = new GlideHelper();
        mBannerList = new ArrayList<>();
        mLiveNowsList = new ArrayList<>();
        mSpecialList = new ArrayList<>();
        mOnlineCourseList = new ArrayList<>();
        mSeriesCourseList = new ArrayList<>();
        setRefresh(true);
        initView();
        initMap();
        initData();
        initRecommendData();
        initRecommendSeriesData();
    }

    /**
     * Pull-to-refresh handler. It reruns the three requests but not the location fix. Only
     * initData's callbacks call setRefresh(false), so the spinner stops when the home request
     * finishes, whatever the other two requests do.
     */
    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();

        setRefresh(true);
        initData();
        initRecommendData();
        initRecommendSeriesData();
    }

    /**
     * Tears down the location client that initMap created, so the fragment must have gone through
     * activityCreated first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //销毁定位客户端，同时销毁本地定位服务。
        mLocationClient.onDestroy();
    }

    //声明AMapLocationClient对象
    public AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Starts a high-accuracy location request, then registers the listener that handles the
     * result. The listener stops the client after the first result, success or failure, so each
     * call yields a single fix.
     */
    public void initMap()  {
        mLocationClient = new AMapLocationClient(mContext);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
        //声明定位回调监听器
        AMapLocationListener locationListener = new AMapLocationListener() {
            // Called with the location result. An error code of 0 means success; any other code
            // takes the fallback branch.
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation.getErrorCode() == 0) {
                    // Joins street, street number and POI name with no separator into the display
                    // string kept on App.
                    App.location = aMapLocation.getStreet() + aMapLocation.getStreetNum() + aMapLocation.getPoiName();
                    // Coordinates are refreshed only when the area code changes, so repeated fixes
                    // in the same area keep the earlier lat/lng. App.adcode must be non-null here,
                    // or equals throws.
                    if(!App.adcode.equals(aMapLocation.getAdCode()))
                    {
                        App.adcode = aMapLocation.getAdCode();
                        coordConvert(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                    }
                    // Removes every occurrence of that character from the city name before storing
                    // it.
                    App.city = aMapLocation.getCity().replace("市","");
                    mLocationClient.stopLocation();
                    // Logged-in users whose profile location is an empty string get
                    // "province,city,district" saved to their profile. The save's outcome is
                    // ignored.
                    if(App.USER_INFO != null)
                    {
                        if (App.USER_INFO.getData().getLocation().equals("")) {
                            String city = aMapLocation.getProvince() + "," + aMapLocation.getCity() + "," + aMapLocation.getDistrict();
                            // Both callbacks are empty, so a failed profile update is silent and
                            // is not retried.
                            UserService.me.setStudentData(mActivity, App.userId, "location", city).execute(new HttpCallBack<CommonRet>() {
                                @Override
                                public void onSuccess(CommonRet model) {

                                }
                                @Override
                                public void onError(Exception e) {

                                }
                            });
                        }
                    }
                }else {
                    // Failure path: shows a toast and stores a fixed fallback city, area code and
                    // coordinate pair. The fallback coordinates go through the same offset as a
                    // real fix.
                    ToastUtil.longToast(mContext,"定位失败，将为你切换至金华市！");
                    App.city = "金华";
                    App.adcode = "330702";
                    coordConvert(29.085548,119.653758);
                    mLocationClient.stopLocation();
                }
            }
        };
        // The listener is attached after startLocation has already been called.
        mLocationClient.setLocationListener(locationListener);
    }

    /**
     * Stores the fix on App after adding fixed offsets: 0.006 to latitude and 0.0065 to longitude.
     * For the fallback pair this gives 29.085548 → 29.091548 and 119.653758 → 119.660258.
     */
    public void coordConvert(double lat,double lng){

        App.lat = lat+0.006;
        App.lng = lng+0.0065;
    }

    /**
     * Loads banners, live-now rows and special lists in one call. Any response, success or error,
     * ends the refresh spinner.
     */
    public void initData() {
        HomeService.me.home(mActivity,App.userId).execute(new HttpCallBack<HomeModel>() {
            @Override
            public void onSuccess(HomeModel model) {
                // Any code other than 200 shows the server message and leaves the existing lists
                // and section visibility as they were.
                if (model.getCode() == 200) {
                    // The banner list is refilled, then a new pager adapter is built over it
                    // rather than notifying the old one.
                    mBannerList.clear();
                    mBannerList.addAll(model.getData().getBanners());
                    initBannerView();

                    // Clear then notify first, so the adapter reflects the empty list before
                    // addData appends the new rows. Without the clear, each refresh would append
                    // duplicates.
                    mLiveNowsList.clear();
                    mLiveNowAdapter.notifyDataSetChanged();
                    // A null or empty live-now list hides the whole section, and the cleared
                    // adapter stays empty.
                    if(model.getData().getLiveNows() != null && model.getData().getLiveNows().size() > 0){
                        mLiveNowLay.setVisibility(View.VISIBLE);
                        mLiveNowAdapter.addData(model.getData().getLiveNows());
                    }else {
                        mLiveNowLay.setVisibility(View.GONE);
                    }
                    // Same clear, notify, append and show-or-hide sequence as the live-now
                    // section.
                    mSpecialList.clear();
                    mSpecialAdapter.notifyDataSetChanged();
                    if(model.getData().getSpecialLists() != null && model.getData().getSpecialLists().size() > 0)
                    {
                        mSpecialListLay.setVisibility(View.VISIBLE);
                        mSpecialAdapter.addData(model.getData().getSpecialLists());
                    }else {
                        mSpecialListLay.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.longToast(mContext,model.getMsg());
                }
                setRefresh(false);
            }

            // Network failure stops the spinner and keeps whatever rows were already shown.
            @Override
            public void onError(Exception e) {
                setRefresh(false);
                ToastUtil.shortToast(mContext,R.string.net_error);
            }
        });
    }

    /**
     * Loads recommended online courses. This request also runs from the change-live button, so
     * each call replaces the current rows.
     */
    public void initRecommendData(){
        OnlineCoursesService.me.getRecommendCourse(mActivity).execute(new HttpCallBack<RecommendCourseModel>() {
            @Override
            public void onSuccess(RecommendCourseModel model) {
                if(model.getCode() == 200)
                {
                    mOnlineCourseList.clear();
                    mOnlineAdapter.notifyDataSetChanged();
                    List<RecommendCourseModel.DataBean.ListBean> list = model.getData().getList();
                    if(list != null && list.size() > 0){
                        // Tags row types before adding, so the adapter picks layouts by index: the
                        // first row gets type 0 and every later row gets type 1. For three rows
                        // the types are 0, 1, 1.
                        int len = list.size();
                        for (int i = 0; i < len; i++) {
                            RecommendCourseModel.DataBean.ListBean forums  = list.get(i);
                            if(i == 0){
                                forums.setItemType(0);
                            }else {
                                forums.setItemType(1);
                            }
                        }
                        // Appends only after the loop, so the adapter never sees untyped rows.
                        mOnlineAdapter.addData(list);
                        mSecretLay.setVisibility(View.VISIBLE);
                    }else{
                        mSecretLay.setVisibility(View.GONE);
                    }
                }else {
                    ToastUtil.longToast(mContext,model.getMsg());
                }
            }

            // Shows a short toast and logs the message. String.valueOf turns a null message into
            // the text "null" instead of throwing.
            @Override
            public void onError(Exception e) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                Log.e("getRecommendCourse",String.valueOf(e.getLocalizedMessage()));
            }
        });
    }

    /**
     * Loads recommended series. This request also runs from the change-series button, replacing
     * the list each time.
     */
    public void initRecommendSeriesData()
    {
        HomeService.me.getRecommendSeriesCourse(mActivity).execute(new HttpCallBack<RecommendSeriesModel>() {
            @Override
            public void onSuccess(RecommendSeriesModel model) {

                if (model.getCode() == 200) {
                    // Clears and notifies, then appends, as the other sections do. This handler
                    // assumes getList() is non-null, because addData and size() are called on it
                    // directly.
                    mSeriesCourseList.clear();
                    mSeriesAdapter.notifyDataSetChanged();
                    mSeriesAdapter.addData(model.getData().getList());
                    // Visibility is decided after appending, from the response's list size.
                    if (model.getData().getList().size() > 0) {
                        mSeriesLay.setVisibility(View.VISIBLE);
                    }else{
                        mSeriesLay.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.longToast(mContext,model.getMsg());
                }

            }

            // Failure shows only a toast. The current rows and the section's visibility stay as
            // they were.
            @Override
            public void onError(Exception e) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the four lists: live-now scrolls horizontally and the rest vertically. Nested
     * scrolling is turned off on each, so they scroll with the page instead of on their own.
     */
    private void initView() {
        LinearLayoutManager liveNowManager = new LinearLayoutManager(mContext);
        liveNowManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLiveNowRecyclerView.setLayoutManager(liveNowManager);
        mLiveNowAdapter = new mBaseLiveNowQuickAdapter();
        mLiveNowRecyclerView.setAdapter(mLiveNowAdapter);
        mLiveNowRecyclerView.setNestedScrollingEnabled(false);
        // The position given by the adapter indexes the shared list, which works because the
        // adapter was built over mLiveNowsList.
        mLiveNowAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                OnlineCourseDetActivity.show(mContext,mLiveNowsList.get(position).getId());
            }
        });

        LinearLayoutManager specialManager = new LinearLayoutManager(mContext);
        specialManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSpecialRecyclerView.setLayoutManager(specialManager);
        mSpecialAdapter = new mBaseSpecialQuickAdapter();
        mSpecialRecyclerView.setAdapter(mSpecialAdapter);
        mSpecialRecyclerView.setNestedScrollingEnabled(false);
        mSpecialAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Special-list rows open the series detail screen with mode 1.
                SeriesDetActivity.show(mContext,mSpecialList.get(position).getId(),1);
            }
        });

        LinearLayoutManager seriesManager = new LinearLayoutManager(mContext);
        seriesManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSeriesRecyclerView.setLayoutManager(seriesManager);
        mSeriesAdapter = new mBaseSeriesQuickAdapter();
        mSeriesRecyclerView.setAdapter(mSeriesAdapter);
        mSeriesRecyclerView.setNestedScrollingEnabled(false);
        mSeriesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Recommended series rows open the same series detail screen, also with mode 1.
                SeriesDetActivity.show(mContext, mSeriesCourseList.get(position).getId(),1);
            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLiveRecyclerView.setLayoutManager(layoutManager);
        mOnlineAdapter = new mBaseOnlineQuickAdapter();
        mLiveRecyclerView.setAdapter(mOnlineAdapter);
        mLiveRecyclerView.setNestedScrollingEnabled(false);
        // A tap on either the large first row or a normal row opens the online-course detail for
        // that row's id.
        mOnlineAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                OnlineCourseDetActivity.show(mContext,mOnlineCourseList.get(position).getId());
            }
        });
    }

    /**
     * Called after mBannerList is refilled, so the new adapter sees the current banners.
     */
    private void initBannerView() {
        mGalleryAdapter = new GalleryPagerAdapter(mBannerList);
        mBannerPager.setAdapter(mGalleryAdapter);
    }

    /**
     * Required by View.OnClickListener. It reads the view id and does nothing else.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    /**
     * Opens the search screen when the search bar is tapped.
     */
    @OnClick(R.id.search_lay)
    private void searchLayClick()
    {
        SearchActivity.show(mContext);
    }

    /**
     * Opens the message screen from the header icon.
     */
    @OnClick(R.id.menu_msg)
    private void menuMsgClick()
    {
        MineMsgActivity.show(mContext);
    }

    /**
     * Reloads only the recommended-series section. The refresh spinner is not shown for it.
     */
    @OnClick(R.id.change_series)
    private void changeSeriesClick(){
        initRecommendSeriesData();
    }
    /**
     * Reloads only the recommended online-course section.
     */
    @OnClick(R.id.change_live)
    private void changeLiveClick(){
        initRecommendData();
    }
    /**
     * Opens the full special-series list screen.
     */
    @OnClick(R.id.more_special)
    private void moreSpecialClick()
    {
        SpecialSeriesActivity.show(mContext);
    }

    /**
     * Pager adapter for the banners. It keeps the list reference it was given, which is the
     * fragment's mBannerList.
     */
    public class GalleryPagerAdapter extends PagerAdapter {
        private List<HomeModel.DataBean.BannersBean> mBannerList;

        /**
         * Holds the list by reference, so later changes to mBannerList change what this adapter
         * reports as its count.
         */
        public GalleryPagerAdapter(List<HomeModel.DataBean.BannersBean> BannerList) {
            this.mBannerList = BannerList;
        }

        @Override
        public int getCount() {
            return mBannerList.size();
        }

        /**
         * instantiateItem returns the page's ImageView as its key, so the key and the view are
         * compared by identity.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }


        /**
         * Creates a full-size ImageView per page, adds it to the container and loads the rounded
         * banner image into it. FIT_XY stretches the image to fill the page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);
            mGlideHelper.initRoundedImage(mContext,mBannerList.get(position).getImgPath(),imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The banner is looked up at click time through the captured position, not
                    // when the page is built.
                    HomeModel.DataBean.BannersBean banner = mBannerList.get(position);
                    int assortment = banner.getType();
                    // Dispatches on banner type. Type 0 opens a web view when the URL is
                    // non-blank, type 4 opens series detail when typeId is non-zero, and type 5
                    // opens course detail for a logged-in user but shows the login screen
                    // otherwise. Any other type does nothing.
                    switch (assortment){
                        case 0:
                            String url = banner.getUrl();
                            if(!StringUtils.isBlank(url))
                                UIHelper.showWebView(getActivity(),url);
                            break;
                        case 4:
                            if(banner.getTypeId() != 0)
                            {
                                SeriesDetActivity.show(mContext,banner.getTypeId(),1);
                            }
                            break;
                        case 5:
                            if(App.USER_INFO != null)
                            {
                                if(banner.getTypeId() != 0)
                                {
                                    OnlineCourseDetActivity.show(mContext,banner.getTypeId());
                                }
                            }else
                                PhoneLoginActivity.show(mContext);
                            break;
                    }
                }
            });
            return imageView;
        }

        /**
         * Removes the page view that instantiateItem added, using the key it returned.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    /**
     * Two-layout adapter over mOnlineCourseList. The layout for each row comes from the item type
     * that initRecommendData assigned.
     */
    private class mBaseOnlineQuickAdapter extends BaseMultiItemQuickAdapter<RecommendCourseModel.DataBean.ListBean, BaseViewHolder> {
        public mBaseOnlineQuickAdapter() {
            super(mOnlineCourseList);
            // 1: 普通课程条目，0: 首条大图
            addItemType(1, R.layout.item_online_course_home);
            addItemType(0, R.layout.item_online_img);
        }

        @Override
        protected void convert(BaseViewHolder helper, RecommendCourseModel.DataBean.ListBean item) {
            // Branches on the view type the holder was created with, which matches the row's item
            // type.
            switch (helper.getItemViewType()) {
                case 1:
                    mGlideHelper.init(mContext,item.getPicture(),(ImageView) helper.getView(R.id.item_online_home_img));
                    helper.setText(R.id.item_online_home_title, item.getTitle());
                    helper.setText(R.id.item_online_home_user_name, item.getStudentName());
                    // Keeps only the first 16 characters of the start time. A shorter string
                    // throws StringIndexOutOfBoundsException.
                    helper.setText(R.id.item_online_home_time, item.getStartTime().substring(0,16));
                    helper.setText(R.id.item_online_home_num, String.valueOf(item.getPurchasedNum()));
                    // Free courses show the free label. Others show the price followed by the
                    // currency unit; a price of 30 gives "30学币".
                    helper.setText(R.id.item_online_home_price, item.isIsFree() ? "免费" : item.getPrice() + "学币");
                    // Only the last row gets a white background; other rows get the layout's gray back.
                    if(helper.getAdapterPosition() == mOnlineCourseList.size() - 1){
                        helper.setBackgroundColor(R.id.item_online_layout,getResources().getColor(R.color.white));
                    }else {
                        helper.setBackgroundColor(R.id.item_online_layout,getResources().getColor(R.color.gray_light_f7f7f7));
                    }
                    break;
                case 0:
                    // The large first-row layout shows only the picture, and the last-row colour
                    // rule is applied to the image view itself.
                    mGlideHelper.init(mContext,item.getPicture(),(ImageView) helper.getView(R.id.item_online_img));
                    if(helper.getAdapterPosition() == mOnlineCourseList.size() - 1)
                    {
                        helper.setBackgroundColor(R.id.item_online_img,getResources().getColor(R.color.white));
                    }else {
                        helper.setBackgroundColor(R.id.item_online_img,getResources().getColor(R.color.gray_light_f7f7f7));
                    }
                    break;
            }
        }
    }

    /**
     * Single-layout adapter over mLiveNowsList for the horizontal live-now strip.
     */
    private class mBaseLiveNowQuickAdapter extends BaseQuickAdapter<HomeModel.DataBean.LiveNowsBean, BaseViewHolder> {

        public mBaseLiveNowQuickAdapter() {
            super(R.layout.item_live_now, mLiveNowsList);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeModel.DataBean.LiveNowsBean item) {
            // Loads a drawable resource as the wave image for every row, then the student's
            // avatar.
            mGlideHelper.init(mContext, R.drawable.wave, (ImageView) helper.getView(R.id.live_now_wave));
            mGlideHelper.init(mContext, item.getStudentAvatar(),(ImageView) helper.getView(R.id.live_now_avatar));
            helper.setText(R.id.live_now_title,item.getTitle());
            helper.setText(R.id.live_now_name,item.getStudentName());
            // Shows the purchased count followed by a fixed text suffix.
            helper.setText(R.id.live_now_sales, item.getPurchasedNum()+"人正在参与直播");
        }
    }

    /**
     * Adapter over mSpecialList. It uses the same row layout as the recommended-series adapter and
     * sets the same fields.
     */
    private class mBaseSpecialQuickAdapter extends BaseQuickAdapter<HomeModel.DataBean.SpecialListsBean, BaseViewHolder> {

        public mBaseSpecialQuickAdapter() {
            super(R.layout.item_series_course_home, mSpecialList);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeModel.DataBean.SpecialListsBean item) {
            mGlideHelper.init(mContext,item.getPicture(),(ImageView) helper.getView(R.id.item_series_home_img));
            helper.setText(R.id.item_series_home_title, item.getTitle());
            helper.setText(R.id.item_series_home_user_name, item.getWeixinName());
            // Keeps only the first 16 characters of the create time; a shorter string throws.
            helper.setText(R.id.item_series_home_time, item.getCreateTime().substring(0,16));
            helper.setText(R.id.item_series_home_num, String.valueOf(item.getSales()));
            helper.setText(R.id.item_series_home_browse_num, String.valueOf(item.getBrowseNum()));
            // With share deduction on, the displayed price is price minus deductPrice; a price of
            // 30 with a deduction of 5 shows "25学币". Without it, the plain price is shown.
            helper.setText(R.id.item_series_home_price, item.isIsShareDeduct() ? (item.getPrice() - item.getDeductPrice()) + "学币" : item.getPrice() + "学币");
            // White background only on the last row of this list, gray on the others.
            if(helper.getAdapterPosition() == mSpecialList.size() - 1){
                helper.setBackgroundColor(R.id.item_series_layout,getResources().getColor(R.color.white));
            }else {
                helper.setBackgroundColor(R.id.item_series_layout,getResources().getColor(R.color.gray_light_f7f7f7));
            }
            // Hides the old price first, because recycled holders may still show it from an
            // earlier row.
            helper.setGone(R.id.item_series_home_old_price,false);
            // The struck-through original price appears only when it is greater than the current
            // price: an original of 50 with a price of 30 shows "50学币" crossed out. setFlags
            // replaces all paint flags with strike-through plus anti-alias.
            if(item.getOriginalPrice() > item.getPrice())
            {
                helper.setText(R.id.item_series_home_old_price,item.getOriginalPrice() == 0 ? "免费" : item.getOriginalPrice() + "学币");
                TextView oldPrice = helper.getView(R.id.item_series_home_old_price);
                oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                helper.setGone(R.id.item_series_home_old_price,true);
            }
        }
    }

    /**
     * Adapter over mSeriesCourseList. It has the same binding rules as the special-list adapter
     * but a different item model.
     */
    private class mBaseSeriesQuickAdapter extends BaseQuickAdapter<RecommendSeriesModel.DataBean.ListBean, BaseViewHolder> {

        public mBaseSeriesQuickAdapter() {
            super(R.layout.item_series_course_home, mSeriesCourseList);
        }

        @Override
        protected void convert(BaseViewHolder helper, RecommendSeriesModel.DataBean.ListBean item) {
            mGlideHelper.init(mContext,item.getPicture(),(ImageView) helper.getView(R.id.item_series_home_img));
            helper.setText(R.id.item_series_home_title, item.getTitle());
            helper.setText(R.id.item_series_home_user_name, item.getWeixinName());
            // Only the first 16 characters of the create time are shown; a shorter value throws.
            helper.setText(R.id.item_series_home_time, item.getCreateTime().substring(0,16));
            helper.setText(R.id.item_series_home_num, String.valueOf(item.getSales()));
            helper.setText(R.id.item_series_home_browse_num, String.valueOf(item.getBrowseNum()));
            // Price rule as in the special adapter: with share deduction, price 40 and deduction
            // 10 show "30学币".
            helper.setText(R.id.item_series_home_price, item.isIsShareDeduct() ? (item.getPrice() - item.getDeductPrice()) + "学币" : item.getPrice() + "学币");
            // Compares against mSeriesCourseList's size to give only the final row the white
            // background.
            if(helper.getAdapterPosition() == mSeriesCourseList.size() - 1){
                helper.setBackgroundColor(R.id.item_series_layout,getResources().getColor(R.color.white));
            }else {
                helper.setBackgroundColor(R.id.item_series_layout,getResources().getColor(R.color.gray_light_f7f7f7));
            }
            // Reset before the check so a recycled holder doesn't keep an earlier row's old price
            // visible.
            helper.setGone(R.id.item_series_home_old_price,false);
            // The original price is shown struck through only when it exceeds the current price;
            // with an original of 20 and a price of 20 it stays hidden.
            if(item.getOriginalPrice() > item.getPrice())
            {
                helper.setText(R.id.item_series_home_old_price,item.getOriginalPrice() == 0 ? "免费" : item.getOriginalPrice() + "学币");
                TextView oldPrice = helper.getView(R.id.item_series_home_old_price);
                oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                helper.setGone(R.id.item_series_home_old_price,true);
            }
        }
    }


}
