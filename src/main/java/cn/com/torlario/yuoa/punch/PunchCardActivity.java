/*
 * Shows the user's live position on a map, loads the clock-in points inside the visible map area
 * from the server, works out which of them contain the user, and submits a start- or end-of-work
 * punch with location and mock-location details. The location client delivers a fix about every
 * 2000 ms to onReceiveLocation, which updates the avatar icon, centres the map on the first fix
 * with a positive accuracy radius and reruns the range check. moveToCenter installs a map-status
 * listener that reloads points when the map centre has moved more than 10 m since the last load.
 * The punch buttons run toPunchCard, then isPunchInRange, then punchCard, all reading shared
 * state: mLocation, punchInfo, PointList, inRange, currAddss, isOrderClock and currIndex. When the
 * punch response asks for face verification, the flow continues through camera permission,
 * liveness collection and a second upload before the result screen opens, and that screen's result
 * can trigger a point reload.
 */
package cn.com.torlario.yuoa.punch;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.punch.models.ClockAddress;
import cn.com.torlario.yuoa.punch.models.PunchAddressInfo;
import cn.com.torlario.yuoa.punch.utils.BdMapUtil;
import cn.com.torlario.yuoa.punch.utils.DialogUtil;
import cn.com.torlario.yuoa.punch.utils.PunchCardSetUtil;
import cn.com.torlario.yuoa.punch.utils.PunchUtil;
import cn.com.torlario.yuoa.punch.widget.CustomDialog;
import cn.com.torlario.yuoa.punch.widget.ShadowDrawable;
import cn.com.torlario.yuoa.utils.DisplayUtil;
import cn.com.torlario.yuoa.utils.ItServiceUtil;
import cn.com.torlario.yuoa.utils.LogUtil;
import cn.com.torlario.yuoa.utils.StatusBarUtils;
import cn.com.torlario.yuoa.utils.TimeUtils;
import cn.com.torlario.yuoa.utils.ToastUtil;
import cn.com.torlario.yuoa.utils.WebPageUtil;
import cn.com.torlario.yuoa.view.CircleImageView;
import cn.com.torlario.yuoa.view.loading.LoadingDialog;

import com.baidu.idl.face.BdFaceLiveUtil;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.zenberix.OnPermsResultCallback;
import com.zenberix.PermissionsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 打卡
 */
public class PunchCardActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created anew for each punch in punchCard and dismissed in both the success and the failure
     * callback of that request.
     */
    private LoadingDialog loadingDialog;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    private LocationClient mLocationClient;
    /**
     * Latest fix from the listener, null until the first one arrives; toPunchCard refuses to punch
     * while it is null.
     */
    private BDLocation mLocation;
    /**
     * Kept as a field so that onDestroy unregisters the same listener object that initLocation
     * registered.
     */
    private MyLocationListener myLocationListener = new MyLocationListener();
    /**
     * Stays null until loadLocAvator builds it; with a remote avatar that happens only when the
     * image arrives, so earlier fixes configure the location layer with whatever value the field
     * holds then.
     */
    private BitmapDescriptor mIconLocation;// 定位图标
    private ImageView mBack;
    /**
     * Cleared by the first fix with a positive accuracy radius, so the map is centred
     * automatically once; after that only the location button recentres it.
     */
    private boolean isFirstLoc = true;
    private TextView mTitle;
    private TextView mInfo;
    /**
     * Moved to each new fix in onReceiveLocation whenever addMarker has created it.
     */
    private Marker mMarker;
    /**
     * getPunchCardPoint removes these circles from the map and clears the list before drawing a
     * new set, so circles from earlier loads do not pile up.
     */
    private List<Overlay> pcLocations = new ArrayList<>();//打卡点范围覆盖物
    private Context mContext;
    private Button mBtn1;
    private Button mBtn2;
    private Button mBtn4;
    private TextView mTime;
    private TextView mLatlan;
    private TextView mPlace;
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Coordinates of the fix used by the most recent punch request.
     */
    private LatLng punchLatLng;
    /**
     * Copied from the map bounds when a status change finishes; getPunchCardPoint returns without
     * a request until both corners are set.
     */
    private LatLng southwest;//定位区域的左下角坐标
    private LatLng northeast;//定位区域的右上角坐标
    /**
     * Sent to the server as hasClockAddress, independently of isOrderClock: a user inside a range
     * who picked another location is sent with hasClockAddress 1 and isOrderClock 1.
     */
    private boolean inRange = false;//是否在上班定位范围内
    /**
     * Filled from the remark box of the out-of-range dialog or from the bottom sheet; cleared when
     * a listed point is picked in the sheet.
     */
    public String remarkStr = "";//其它打卡 备注
    /**
     * When true, punchCard sends an empty clockAddressId and uses the fix's address text instead
     * of the point's remark; each path that selects a listed point sets it back to false.
     */
    private boolean isOrderClock = false;//是否是其他打卡点
    private TextView mChoicePoint;
    /**
     * Subset of allPointList whose circle contains the last checked position; rebuilt by
     * isContainsPoint and offered in the bottom sheet.
     */
    private List<ClockAddress> PointList = new ArrayList<>();//所有可打卡点
    /**
     * Replaced only when the server returns a non-empty list, so an empty response keeps the
     * previous points for range checks.
     */
    private List<ClockAddress> allPointList = new ArrayList<>();//一定范围所有打卡点
    /**
     * Point-load response; toPunchCard does nothing while it is null, and reads from it whether a
     * start or end punch is already recorded.
     */
    private PunchAddressInfo punchInfo;
    /**
     * Kind of the punch in progress, 0 for start and 1 for end; openFinishPage passes it to the
     * result screen.
     */
    private int punchType;
    /**
     * Point the punch is attributed to; for a punch elsewhere it is a fresh ClockAddress that
     * carries only address text.
     */
    private ClockAddress currAddss;//当前的打卡点
    private TextView mRecord;
    private TextView mBtn_set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Map SDK setup runs before setContentView inflates the layout holding the map view; the
        // face SDK and its license set up here are released in onDestroy.
        super.onCreate(savedInstanceState);
        StatusBarUtils.setDarkMode(this);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.title_bar_bg));
        BdMapUtil.init(getApplicationContext());
        setContentView(R.layout.activity_punch_card);
        mContext = this;
        initView();
        BdFaceLiveUtil.initSdk(mContext);
        BdFaceLiveUtil.initLicense(mContext);
    }

    private void initView() {
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTitle = findViewById(R.id.title);
        mTitle.setText("打卡");

        mMapView = findViewById(R.id.bmapView);
        mInfo = findViewById(R.id.info);
        mBtn1 = findViewById(R.id.btn_loction);
        mBtn1.setOnClickListener(this);
        mBtn2 = findViewById(R.id.btn2);
        mBtn2.setOnClickListener(this);
        mBtn4 = findViewById(R.id.btn4);
        mBtn4.setOnClickListener(this);
        mRecord = findViewById(R.id.record);
        mRecord.setOnClickListener(this);
        mBtn_set = findViewById(R.id.btn_set);
        mBtn_set.setOnClickListener(this);
        //按钮阴影
        ShadowDrawable.setShadowDrawable(mBtn2, 2, Color.parseColor("#5B7BFF"), 0, Color.parseColor("#aa536DFE"),
                DisplayUtil.dpToPx(10), 0, 0);
        ShadowDrawable.setShadowDrawable(mBtn4, 2, Color.parseColor("#68C89A"), 0, Color.parseColor("#aa7BDDAB"),
                DisplayUtil.dpToPx(10), 0, 0);
        mTime = findViewById(R.id.pc_time);
        mLatlan = findViewById(R.id.pc_latlan);
        mPlace = findViewById(R.id.pc_place_tv);
        mChoicePoint = findViewById(R.id.pc_choice_point);
        mChoicePoint.setOnClickListener(this);
        mTime.setText("打卡时间：" + BdMapUtil.getToDayTime());

        // Dragging is turned off, so the map moves only through moveToCenter; pinch zoom stays on
        // between levels 14 and 18. Zooming fires the status listener but leaves the centre in
        // place, so the 10 m check in moveToCenter does not reload points.
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setIndoorEnable(true);//室内图
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setOverlookingGesturesEnabled(false);//禁止地图俯视功能
        uiSettings.setRotateGesturesEnabled(false);//地图旋转
        uiSettings.setScrollGesturesEnabled(false);//拖动
        uiSettings.setZoomGesturesEnabled(true);//缩放手势
        uiSettings.setEnlargeCenterWithDoubleClickEnable(false);//双击锁定中心点
        uiSettings.setCompassEnabled(false);//指南针
        // Index 1 is checked against ImageView and ZoomControls first, so a different child at
        // that position is left as it is.
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);//隐藏百度logo
        }
        uiSettings.setOverlookingGesturesEnabled(false);//禁止俯视，鸟瞰效果
        uiSettings.setRotateGesturesEnabled(false);//禁止旋转
        mBaiduMap.setMaxAndMinZoomLevel(18, 14);//地图放大级别限制
        mMapView.showScaleControl(false);//不显示比例尺
        mMapView.showZoomControls(false);//不显示放大缩小按钮
        initLocation();
        // The permission check is posted 1000 ms after the location client starts, on a Handler
        // created on the main thread.
        new Handler().postDelayed(() -> PunchUtil.checkSelfPermission(this), 1000);

        //在此处开始显示功能引导界面
        initGuidView(mBtn_set);

    }

    /**
     * 百度地图初始化
     */
    public void initLocation() {
        mBaiduMap.setMyLocationEnabled(true);
        // The privacy agreement flag is set before the client is constructed.
        LocationClient.setAgreePrivacy(true);
        try {
            // Any exception during setup is printed and swallowed, and then no fixes arrive.
            mLocationClient = new LocationClient(getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);                             //打开GPS
            option.setCoorType("bd09ll");             //设置坐标类型
            // A 2000 ms span gives roughly one fix every two seconds, which sets how often the
            // range check in getLocationInfo can run.
            option.setScanSpan(2000);                                     //设置定位间隔
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);  // 设置定位模式
            option.setIsNeedAddress(true);                                  //返回的定位结果包含地址信息
            option.setIsNeedLocationDescribe(true);                         //返回的定位结果包含地址描述
            mLocationClient.setLocOption(option);
            // Icon creation starts before the client starts, so a local avatar is ready for the
            // first fix.
            loadLocAvator();
            mLocationClient.registerLocationListener(myLocationListener);    //注册监听函数
            mLocationClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载定位头像
     */
    public void loadLocAvator() {
        // The avatar layout is inflated without a parent and turned into a bitmap descriptor; with
        // an avatar URL the image loads asynchronously and the default avatar serves as
        // placeholder and error image.
        try {
            //设置定位图层
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_location_avator, null);
            CircleImageView imageView = view.findViewById(R.id.loc_avator);
            String avator = LoginUserInfo.userAvatar;
            if (!TextUtils.isEmpty(avator)) {
                Glide.with(mContext).load(avator)
                        .error(R.mipmap.default_avatar)
                        .placeholder(R.mipmap.default_avatar)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                imageView.setImageDrawable(resource);
                                // fromView draws the view as it is at that moment, so the image
                                // has to be set first; later changes to the view do not reach the
                                // map icon.
                                mIconLocation = BitmapDescriptorFactory.fromView(view);
                            }
                        });
            } else {
                // With no avatar URL, the icon is built at once from the layout's own default
                // image.
                mIconLocation = BitmapDescriptorFactory.fromView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Map lifecycle calls are forwarded; GPS state is checked on every resume, including a
        // return from another screen.
        mMapView.onResume();
        PunchUtil.checkEnableGPS(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is unregistered and the client stopped before the map is destroyed; setting
        // mMapView to null makes any later onReceiveLocation call return at its first check.
        mLocationClient.unRegisterLocationListener(myLocationListener);
        mLocationClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        BdFaceLiveUtil.release();
    }

    /**
     * 定位监听
     */
    private class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onLocDiagnosticMessage(int i, int i1, String s) {
            super.onLocDiagnosticMessage(i, i1, s);
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Also covers fixes delivered after onDestroy, when mMapView has been set to null.
            if (location == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(locData);
            // The configuration is rebuilt on each fix, so an avatar icon that arrives after the
            // first fix is applied to the next one.
            MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL
                    , true, mIconLocation, 0, 0);
            mBaiduMap.setMyLocationConfiguration(configuration);
            mLocation = location;
            // The range check runs before the first recentring, and the recentring in turn fires
            // the status listener that loads points for the new view.
            getLocationInfo(location);
            LatLng userLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            // A positive radius marks a fix with an accuracy estimate; the first such fix centres
            // the map once.
            if (isFirstLoc && mLocation.getRadius() > 0) {
                isFirstLoc = false;
                moveToCenter(userLatLng);
            }
            if (mMarker != null) {
                mMarker.setPosition(userLatLng);
            }
        }

    }

    /**
     * 添加范围
     *
     * @param center 圆心
     * @param radiu  半径
     */
    private void addCircleOverlay(LatLng center, int radiu) {
        // Colours are ARGB ints; the radius is in metres, taken from the point or 200 when the
        // point's radius is 0.
        CircleOptions circleOptions = new CircleOptions()
                .center(center) //圆心位置
                .radius(radiu) //半径
                .fillColor(0x304967FF) //背景颜色
                .stroke(new Stroke(1, 0x503F51B5)); //边框宽和边框颜色
        // The overlay handle is kept so the next point load can remove this circle.
        Overlay overlay = mBaiduMap.addOverlay(circleOptions);
        pcLocations.add(overlay);
    }

    /**
     * 解析定位结果，定位成功时判断当前位置是否在打卡范围内
     */
    private void getLocationInfo(BDLocation location) {
        // 获取纬度信息
        double latitude = location.getLatitude();
        // 获取经度信息
        double longitude = location.getLongitude();
        // 获取定位精度，默认值为0.0f
        float radius = location.getRadius();
        // 获取经纬度坐标类型，以LocationClientOption中设置过的坐标类型为准
        String coorType = location.getCoorType();
        // 获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
        int errorCode = location.getLocType();
        Date date = new Date(System.currentTimeMillis());
        // Range checks from location fixes run while currIndex is -1. Once a point has been
        // picked, either in the bottom dialog or automatically among several points, later fixes
        // recompute inRange and PointList only after the location has left every range in
        // PointList, which also clears currIndex. With exactly one point in range, currIndex stays
        // -1, so the check repeats on every fix (about every 2000 ms).
        if (location.getLocType() != BDLocation.TypeServerError
                && (errorCode == 61 || errorCode == 161 || errorCode == 66) //61:GPS定位结果 161:网络定位结果 66:离线定位结果
                && (currIndex == -1 || (inRange && !isInListedRange(new LatLng(location.getLatitude(), location.getLongitude()))))) {
            // Both branches of the condition reset currIndex here; isContainsPoint can set it
            // again within the same call when it picks a point on its own.
            currIndex = -1;
            isContainsPoint(new LatLng(location.getLatitude(), location.getLongitude()));//判断当前位置是否在区域内
        }
    }

    /**
     * Returns true as soon as one point in PointList, not allPointList, contains the position;
     * coordinates are parsed from strings on each call.
     */
    private boolean isInListedRange(LatLng point) {
        for (ClockAddress item : PointList) {
            LatLng center = new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));
            // A radius of 0 is treated as 200 m: a point 150 m away counts as inside then, but not
            // for a point with radius 100.
            if (SpatialRelationUtil.isCircleContainsPoint(center, item.getRadius() == 0 ? 200 : item.getRadius(), point)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_loction) {
            // Recentres only on a fix with an accuracy radius; a move of the centre by more than
            // 10 m also makes the status listener reload points.
            if (mLocation != null && mLocation.getRadius() > 0) {
                LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                moveToCenter(latLng);
            }
        } else if (id == R.id.btn2) {
            toPunchCard(0);
        } else if (id == R.id.btn4) {
            toPunchCard(1);
        } else if (id == R.id.pc_choice_point) {
            showBottomDialog();
        } else if (id == R.id.back) {
            finish();
        } else if (id == R.id.record) {
            //打卡记录
            WebPageUtil.openWebPage(PunchCardActivity.this, "clockRecord", new JSONObject().toString());
        } else if (id == R.id.btn_set) {
            showSetDialog();
        }
    }

    /**
     * 移动到中心点
     *
     * @param sourceLatLng 中心点坐标
     */
    private void moveToCenter(LatLng sourceLatLng) {
        // Each call sets a new status listener in place of the previous one and moves the map to
        // the given point at DEFAULT_ZOOM.
        LogUtil.e("TAG", "moveToCenter: " + sourceLatLng.toString());
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(sourceLatLng, DEFAULT_ZOOM);
        mBaiduMap.setMapStatus(msu);
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
             * @param status 地图状态改变开始时的地图状态
             */
            public void onMapStatusChangeStart(MapStatus status) {
            }

            /**
             * 地图状态开始改变
             * @param status 地图状态改变开始时的地图状态
             * @param reason 地图状态改变的原因
             */
            public void onMapStatusChangeStart(MapStatus status, int reason) {
            }

            /**
             * 地图状态变化中
             * @param status 当前地图状态
             */
            public void onMapStatusChange(MapStatus status) {
            }

            /**
             * 地图状态改变结束
             * @param status 地图状态改变结束后的地图状态
             */
            public void onMapStatusChangeFinish(MapStatus status) {
                //得到该结束点的屏幕中心点坐标
                LatLng target = status.target;
                //获取左下角和右上角的经纬度
                southwest = status.bound.southwest;
                // Bounds are stored on every finished change, even without a reload, so later
                // loads such as the one after the result screen use the latest view.
                northeast = status.bound.northeast;
                // The first finished change loads points unconditionally; later ones compare the
                // centre with lastPoint, which moves only when a load happens, so small steps add
                // up, e.g. 6 m plus 6 m from the last load gives 12 m and a reload.
                if (null == lastPoint) {
                    getPunchCardPoint();
                    lastPoint = target;
                } else {
                    //计算移动距离
                    double distance = DistanceUtil.getDistance(target, lastPoint);
                    LogUtil.e("移动距离：" + distance);
                    // Example: recentring 8 m away keeps the current points; 25 m away reloads
                    // them and makes this centre the new reference.
                    if (distance > 10) {//移动距离大于10米
                        getPunchCardPoint();
                        lastPoint = target;
                    }
                }
            }
        });
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

            }
        });
    }

    private void addMarker(LatLng middle) {
        // Posted to the UI thread; a position whose latitude or longitude is exactly 0.0 gets no
        // marker, and the created marker is kept so later fixes move it.
        runOnUiThread(() -> {
            if (middle.latitude != 0.0 && middle.longitude != 0.0) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_marka);
                // 构建MarkerOption，用于在地图上添加Marker
                MarkerOptions options = new MarkerOptions().position(middle).yOffset(30)
                        .icon(descriptor).draggable(true);
                //在地图上添加Marker，并显示
                mMarker = (Marker) mBaiduMap.addOverlay(options);
            }
        });
    }

    /**
     * Map centre at the last point load; null until the first status change finishes.
     */
    private LatLng lastPoint;

    private static final int DEFAULT_RADIUS = 200;//默认打卡范围
    /**
     * Zoom used by moveToCenter; it lies inside the 14 to 18 limit set in initView.
     */
    private static final float DEFAULT_ZOOM = 16;//默认放大倍数
    private static final int DEFAULT_NTERVAL_TIME = 2000;//默认上报时间间隔

    /**
     * 点击上下班按钮
     *
     * @param punchType 0 上班 1 下班
     */
    private void toPunchCard(int punchType) {
        // A fix whose location type is 69 is handled the same as no fix at all.
        if (mLocation == null || mLocation.getLocType() == 69) {
            ToastUtil.showToast(PunchCardActivity.this, "未获取到位置,请开启定位功能");
            return;
        }
        // Stored before the checks, so the result screen gets the kind of the last attempt even
        // when it came through the overwrite dialog.
        this.punchType = punchType;
        try {
            // Until a point load succeeds punchInfo is null and the button does nothing, with no
            // message shown.
            if (punchInfo != null) {
                if (punchType == 0) {
                    int isPunch = punchInfo.getIsGoToWorkClock();//是否已经有上班打卡记录
                    // A flag of 1 means a punch of this kind already exists, so the user must
                    // confirm overwriting it; any other value goes straight to the range check.
                    if (isPunch == 1) {
                        showDia(punchType, "上班");
                    } else {
                        isPunchInRange(punchType);
                    }
                } else {
                    int isPunch = punchInfo.getIsGoOffWorkClock();//是否已经有下班打卡记录
                    if (isPunch == 1) {
                        showDia(punchType, "下班");
                    } else {
                        isPunchInRange(punchType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDia(int punchType, String title) {
        SpannableString spPhone = new SpannableString("给字体设置前景色为淡蓝色");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0099ee"));
        spPhone.setSpan(colorSpan, 3, spPhone.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Confirming closes the dialog and continues with the same range check as a first punch;
        // cancelling ends the attempt.
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitle("提示").setMessage(title + "已打卡，是否覆盖打卡记录？")
                .setSpanStr(title + "已打卡", getResources().getColor(R.color.color2))
                .setCancel("取消", v -> customDialog.dismiss())
                .setConfirm("确定", v -> {
                    customDialog.dismiss();
                    isPunchInRange(punchType);
                })
                .show();
    }

    /**
     * 判断是否在范围内
     *
     * @param punchType 0为上班,1为下班
     */
    private void isPunchInRange(int punchType) {
        // Outcomes: outside every range with a location already chosen elsewhere punches at once;
        // outside every range otherwise asks for a remark first; inside with one point punches at
        // that point; inside with several punches only when a point has been chosen.
        LogUtil.e("TAG", "是否在范围内: " + inRange);
        LogUtil.e("TAG", "是否选了其它打卡: " + isOrderClock);
        if (!inRange) {
            if (isOrderClock) {//如果选了其它打卡点
                punchCard(punchType);
            } else {
                CustomDialog customDialog = new CustomDialog(PunchCardActivity.this);
                customDialog.setTitle("提示")
                        .setMessage("您未在打卡范围内，是否" + (punchType == 0 ? "上班" : "下班") + "打卡?")
                        .showExtMsg(true, "请填写打卡备注。如：客户名称，在这里打卡原因等。（仅自己可见）")
                        .setCancel("取消", v -> customDialog.dismiss())
                        .setConfirm("确定", v -> {
                            customDialog.dismiss();
                            currAddss = new ClockAddress();
                            // Uses an empty string when the fix has no address text; the
                            // bottom-sheet path falls back to placeholder text instead.
                            currAddss.setAddressRemark(TextUtils.isEmpty(mLocation.getAddrStr()) ? "" : mLocation.getAddrStr());
                            isOrderClock = true;//其它打卡点
                            // The remark is read from the dialog's extra input before the punch
                            // request is built.
                            remarkStr = customDialog.getExtInfo();
                            punchCard(punchType);
                        })
                        .show();
            }
        } else {//在打卡点范围
            // With a single point in range, isContainsPoint has already made it currAddss.
            if (PointList.size() == 1) {
                //只有一个打卡点,系统自动选择打卡点
                punchCard(punchType);
            } else {
                // currAddss is null here when isContainsPoint found several points, none flagged
                // by getBeforClock(), and the one chosen before was not among them; this dialog
                // only informs, and the choice is made in the bottom sheet.
                if (currAddss == null) {//手动选择打卡点
                    CustomDialog customDialog = new CustomDialog(PunchCardActivity.this);
                    customDialog.setTitle("提示")
                            .setMessage("请选择" + (punchType == 0 ? "上班" : "下班") + "打卡点")
                            .setCancel("取消", v -> customDialog.dismiss())
                            .setConfirm("确定", v -> customDialog.dismiss())
                            .show();
                    return;
                } else {
                    punchCard(punchType);
                }

            }
        }
    }

    /**
     * 开始打卡
     */
    private void punchCard(int punchType) {
        // Takes one fix up front, so every field sent comes from the same fix even if the listener
        // replaces mLocation meanwhile.
        BDLocation location = mLocation;
        punchLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        // Checked after punchLatLng is set but before any dialog or request, so a missing point
        // shows only a toast.
        if (currAddss == null) {
            ToastUtil.showToast(PunchCardActivity.this, "请选择打卡点");
            return;
        }

        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setMessage("正在打卡。。。");
        loadingDialog.show();

        // String concatenation turns a null address into the text null.
        String address = "" + location.getAddrStr();//地址详细信息
        Map<String, Object> params = new HashMap<>();
        params.put("latitude", "" + punchLatLng.latitude);      //纬度
        params.put("longitude", "" + punchLatLng.longitude);   //经度
        // A punch elsewhere sends an empty id, and the address then comes from the fix rather than
        // from the point's remark.
        params.put("clockAddressId", "" + (isOrderClock ? "" : currAddss.getId()));            //定位信息ID
        params.put("clockAddress", isOrderClock ? address : currAddss.getAddressRemark());                 //打卡地址
        params.put("goToOffWork", "" + punchType);                     //上班/下班 0为上班,1为下班
        params.put("hasClockAddress", inRange ? "1" : "0");                 //打卡地址是否在打卡地址内(1为是,0为否)
        params.put("isOrderClock", isOrderClock ? "1" : "0");                   //是否其它打卡点打卡(0:否; 1:是)
        params.put("orderClockRemark", isOrderClock ? remarkStr : "");              //其它打卡备注
        params.put("addrStr", "" + address);                          //详细地址信息
        params.put("country", "" + location.getCountry());                       //国家
        params.put("province", "" + location.getProvince());                     //省份
        params.put("city", "" + location.getCity());                             //城市
        params.put("district", "" + location.getDistrict());                     //区/县
        params.put("adCode", "" + location.getAdCode());                         //地址编码
        params.put("town", "" + location.getTown());                             //乡镇
        params.put("operatingSystem", "Android");          //操作系统
        params.put("systemVersion", "" + Build.VERSION.RELEASE); //操作系统版本号
        params.put("phoneModel", "" + Build.MODEL);               //手机型号

        //获取定位过程中是否使用了模拟的经纬度。
        int mockGnssStrategy = location.getMockGnssStrategy();
        int mockGnssProbability = location.getMockGnssProbability();
        // Strategy and probability are sent as the SDK returns them, as strings.
        params.put("mockGnssStrategy", "" + mockGnssStrategy);//结果"是否使用了模拟定位"的属性标记
        params.put("mockGnssProbability", "" + mockGnssProbability);//结果"是否使用了模拟定位"的可能性

        //与真实位置的距离，以及模拟定位时的真实位置
        params.put("disToRealLocation", "" + location.getDisToRealLocation());
        // Details of the real position are added only when the SDK reports a mock strategy above 0
        // and also supplies a real location.
        BDLocation reallLocation = location.getReallLocation();
        if (location.getMockGnssStrategy() > 0 && reallLocation != null) {
            int locType = reallLocation.getLocType();
            String time = reallLocation.getTime();
            double latitude = reallLocation.getLatitude();
            double longitude = reallLocation.getLongitude();
            String coorType = reallLocation.getCoorType();
            params.put("realLocType", "" + locType);
            params.put("realLocTime", "" + time);
            params.put("realLatitude", "" + latitude);
            params.put("realLongitude", "" + longitude);
            params.put("realCoorType", "" + coorType);
        }

        LogUtil.e("punchCard: " + params.toString());
        final String url = YUOAConfig.URL_BASE + "torlarioClockApp/ClockRecord/punchTheClock";
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int code, String msg) {
                // A failed punch closes the loading dialog and opens the result screen in state 1
                // with the server message.
                LogUtil.e("onFailed:" + code + msg);
                loadingDialog.dismiss();
                openFinishPage(1, msg);
            }

            @Override
            public void onSucceed(String data) {
                LogUtil.e("onSucceed:" + data);
                loadingDialog.dismiss();
                try {
                    // optInt gives 0 when isFaceRecognition is missing, so a response without the
                    // flag counts as needing no face check.
                    JSONObject jsonObject = new JSONObject(data);
                    String id = jsonObject.optString("id");
                    int isFaceRecognition = jsonObject.optInt("isFaceRecognition");//是否需要人脸识别
                    if (isFaceRecognition == 0) {//不需要
                        openFinishPage(0, "");
                    } else {//需要
                        //拉起人脸识别
                        LogUtil.e("本次打卡需要人脸验证");
                        // The Handler is bound to the main looper, so the permission request runs
                        // on the main thread 1000 ms later whatever thread delivered this
                        // callback.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> requestPermissions(id), 1000);
                    }
                } catch (Exception e) {
                    // A response that is not valid JSON is printed here and no result screen
                    // opens.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 判断是否在范围内
     *
     * @param point 当前位置
     */
    public void isContainsPoint(LatLng point) {
        // With no loaded points nothing changes, so inRange, PointList and currAddss keep their
        // earlier values.
        if (allPointList != null && allPointList.size() > 0) {
            // PointList and inRange are rebuilt from scratch on each check with points, so a point
            // no longer containing the position drops out.
            PointList.clear();
            inRange = false;
            double lat, lng;
            for (int i = 0; i < allPointList.size(); i++) {
                ClockAddress clockAddress = allPointList.get(i);
                lat = Double.parseDouble(clockAddress.getLatitude());
                lng = Double.parseDouble(clockAddress.getLongitude());
                // Example: a point with radius 0 and the user 150 m away counts as in range
                // through the 200 m fallback.
                boolean isPunchInRange = SpatialRelationUtil.isCircleContainsPoint(new LatLng(lat, lng),
                        clockAddress.getRadius() == 0 ? 200 : clockAddress.getRadius(), point);
                if (isPunchInRange) {//在打卡范围
                    inRange = true;
                    PointList.add(clockAddress);
                }
            }

            LogUtil.e("TAG", "附近有" + allPointList.size() + "个打卡点,可打卡" + PointList.size() + "个");

            // With no point in range the prompt text is shown but currAddss is left as it was.
            if (PointList.size() == 0) {
                mPlace.setText("请选择打卡点");
            } else if (PointList.size() == 1) {
                // One point in range is selected on its own; currIndex stays -1, so
                // getLocationInfo keeps checking on every fix.
                currAddss = PointList.get(0);
                isOrderClock = false;
                String timeStr = currAddss.getGoToWorkTime() + " - " + currAddss.getGoOffWorkTime();
                mPlace.setText(currAddss.getAddressRemark() + "\n" + timeStr);
            } else if (PointList.size() > 1) {
                // With several points in range, the first one whose getBeforClock() is 1 is
                // chosen, and currIndex is set, which ends range checks from later fixes. If none
                // has that flag, currAddss is kept only when it is one of the points in range;
                // otherwise it is cleared so a point must be picked.
                if (!PointList.contains(currAddss)) {
                    currAddss = null;
                    mPlace.setText("请选择打卡点");
                }
                // Only the first flagged point is taken; with points [A, B, C] and only B flagged,
                // B is chosen and currIndex becomes 1.
                for (int i = 0; i < PointList.size(); i++) {
                    ClockAddress itemA = PointList.get(i);
                    if (itemA.getBeforClock() == 1) {//上班打卡点
                        currAddss = PointList.get(i);
                        isOrderClock = false;
                        String timeStr = currAddss.getGoToWorkTime() + " - " + currAddss.getGoOffWorkTime();
                        mPlace.setText(currAddss.getAddressRemark() + "\n" + timeStr);
                        currIndex = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * 获取范围内的打卡点
     */
    private void getPunchCardPoint() {
        // Bounds exist only after a map status change has finished, which the first recentring in
        // onReceiveLocation brings about.
        if (southwest == null || northeast == null) {
            return;
        }
        LogUtil.e("拉取打卡点数据 ");
        // Bounds are sent with six decimals and a decimal point, e.g. 116.4038719 becomes
        // "116.403872".
        String swLon = String.format(Locale.US, "%.6f", southwest.longitude);
        String swLat = String.format(Locale.US, "%.6f", southwest.latitude);
        String neLon = String.format(Locale.US, "%.6f", northeast.longitude);
        String neLat = String.format(Locale.US, "%.6f", northeast.latitude);

        Map<String, Object> params = new HashMap<>();
        params.put("longitudeStart", swLon);//开始经度
        params.put("latitudeStart", swLat);//开始纬度
        params.put("longitudeEnd", neLon);//结束经度
        params.put("latitudeEnd", neLat);//结束纬度

        // The corners of the visible area are posted; the response holds punch flags, server time
        // and the point list.
        final String url = YUOAConfig.URL_BASE + "torlarioClockApp/Clock/checkUserAndGetCoordinate";
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("onFailed:" + code + msg);
                // Both buttons close this screen; confirming first opens the photo capture screen.
                if (code == 1001) {//1001 提示采集人脸
                    CustomDialog customDialog = new CustomDialog(mContext);
                    customDialog.setTitle("提示").setMessage("" + msg)
                            .setCancel("取消", v -> {
                                customDialog.dismiss();
                                finish();
                            })
                            .setConfirm("确定", v -> {
                                customDialog.dismiss();
                                startActivity(new Intent(mContext, PhotoCaptureActivity.class));
                                finish();
                            })
                            .show();
                } else {
                    // Other failures show the message and code in a toast and keep the current
                    // points.
                    ToastUtil.showToast(mContext, msg + " " + code);
                }
            }

            @Override
            public void onSucceed(String data) {
                try {
                    LogUtil.e("onSucceed:" + data);

                    Gson gson = new Gson();
                    // The response is parsed with Gson into PunchAddressInfo, and the shown time
                    // is taken from the server rather than the device clock.
                    punchInfo = gson.fromJson(data, PunchAddressInfo.class);
                    mTime.setText("打卡时间：" + BdMapUtil.formatTime(punchInfo.getSystemTime()));
                    List<ClockAddress> clockAddressList = punchInfo.getClockAddressList();
                    if (clockAddressList != null && clockAddressList.size() > 0) {
                        // A non-empty list replaces the points and their circles; an empty or
                        // missing list keeps the previous ones on the map.
                        allPointList = clockAddressList;

                        //重新添加所有打卡点
                        mBaiduMap.removeOverLays(pcLocations);
                        pcLocations.clear();
                        for (int i = 0; i < clockAddressList.size(); i++) {
                            ClockAddress clockAddress = clockAddressList.get(i);
                            LatLng centerLatLng = new LatLng(Double.parseDouble(clockAddress.getLatitude()), Double.parseDouble(clockAddress.getLongitude()));
                            addCircleOverlay(centerLatLng, clockAddress.getRadius() == 0 ? 200 : clockAddress.getRadius());//半径 默认200米
                        }
                        // The range is rechecked at once against the current fix, so PointList
                        // matches the new points without waiting for the next fix.
                        isContainsPoint(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Index into PointList chosen in the sheet or picked in isContainsPoint, -1 when none; a value
     * at or past the end of PointList means a punch elsewhere. Range checks in getLocationInfo run
     * only while it is -1 or after leaving every listed range.
     */
    int currIndex = -1;

    /**
     * 打卡地点选择弹框
     */
    public void showBottomDialog() {
        LogUtil.e(PointList.size() + "个可打卡点");
        DialogUtil dialogUtil = new DialogUtil();
        // The current selection is passed in so the sheet can open with it marked.
        dialogUtil.showBottomDialog(this, PointList, currIndex, new DialogUtil.OnBottomSheetListener() {
            @Override
            public void onSelected(int indexPos, String customRemark) {
                // Setting currIndex to a point halts range checks from later fixes, as
                // getLocationInfo describes.
                currIndex = indexPos;
                LogUtil.e("TAG", "currIndex: " + currIndex + " PointList:" + PointList.size());
                runOnUiThread(() -> {
                    String address = "";
                    // An index of -1 blanks the place text and leaves currAddss and isOrderClock
                    // unchanged.
                    if (currIndex != -1) {
                        // An index past the listed points selects a punch elsewhere: with two
                        // points, index 2 is that option.
                        if (currIndex >= PointList.size()) {
                            currAddss = new ClockAddress();
                            // Placeholder text is used when the fix has no address string.
                            currAddss.setAddressRemark(TextUtils.isEmpty(mLocation.getAddrStr()) ? "未获取到打卡地址" : mLocation.getAddrStr());
                            isOrderClock = true;//任意打卡点
                            remarkStr = customRemark;
                            address = "其他打卡地点";
                        } else {
                            // Picking a listed point clears any remark from an earlier punch
                            // elsewhere.
                            currAddss = PointList.get(currIndex);
                            String timeStr = currAddss.getGoToWorkTime() + " - " + currAddss.getGoOffWorkTime();
                            address = currAddss.getAddressRemark() + "\n" + timeStr;
                            isOrderClock = false;
                            remarkStr = "";
                        }
                    }
                    mPlace.setText(address);
                });
            }
        });
    }

    /**
     * Camera and storage read access are requested together; liveness starts only when both are
     * granted.
     */
    void requestPermissions(String id) {
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        PermissionsUtil.getInstance().checkPermission(PunchCardActivity.this, permissions, new OnPermsResultCallback() {
            @Override
            public void onGranted() {
                startLiveness(id);
            }

            @Override
            public void onNeverRemind(List<String> deniedList) {
                // A permanent denial only shows a toast; the punch record already sent stays
                // without a face check.
                ToastUtil.showToast(PunchCardActivity.this, "本次打卡功能需要人脸验证，请开启相机权限");
            }
        });
    }

    /**
     * 开始活体检测
     */
    private void startLiveness(String id) {
        // resultCode 1 counts as success and uploads the captured face; any other code shows the
        // SDK message.
        BdFaceLiveUtil.startCollect(PunchCardActivity.this, (resultCode, msg, faceBase64) -> {
            if (resultCode == 1) {
                LogUtil.e("活体检测成功");
                toLiveness(id, faceBase64);
            } else {
                // runOnUiThread makes sure the toast is shown on the main thread.
                runOnUiThread(() -> ToastUtil.showToast(mContext, "活体检测失败：" + msg));
            }
        });
    }

    private void toLiveness(String id, String faceBase64) {
        Map<String, Object> params = new HashMap<>();
        // The id is the one returned by the punch request, linking the face image to that punch
        // record.
        params.put("id", "" + id);
        params.put("faceFileBase64", faceBase64);
        final String url = YUOAConfig.URL_BASE + "torlarioClockApp/ClockRecord/faceRecognition";
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int code, String msg) {
                // A failed face check opens the result screen in state 1 with message and code;
                // success opens it in state 0.
                openFinishPage(1, msg + " " + code);
            }

            @Override
            public void onSucceed(String data) {
                openFinishPage(0, "");
            }
        });
    }

    private void openFinishPage(int punchState, String errMsg) {
        Intent intent = new Intent(mContext, PunchFinishActivity.class);
        intent.putExtra("punchState", punchState);
        intent.putExtra("errMsg", errMsg);
        intent.putExtra("punchType", punchType);
        // Request code 144; onActivityResult does not compare the request code, so any returned
        // intent whose extras carry result true reloads the points.
        startActivityForResult(intent, 144);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (data != null) {
                // Exceptions while reading the result, including missing extras, are printed and
                // ignored.
                if (data.getExtras().getBoolean("result")) {//刷新数据
                    getPunchCardPoint();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按上下班时段放大对应的打卡按钮
     */
    private void setUIStyle() {
        // Example: at 08:00 the start button grows to 144 dp and the end button stays at 100 dp;
        // at 18:00 it is the other way round; at 12:00 both keep their layout sizes.
        boolean isWork = TimeUtils.inRangeTime("06:00-10:00");
        boolean isGoOffWork = TimeUtils.inRangeTime("16:00-21:00");
        if (isWork || isGoOffWork) {
            ViewGroup.LayoutParams params = mBtn2.getLayoutParams();
            params.width = DisplayUtil.dp2px(this, isWork ? 144 : 100);
            params.height = DisplayUtil.dp2px(this, isWork ? 144 : 100);
            mBtn2.setLayoutParams(params);

            ViewGroup.LayoutParams params4 = mBtn4.getLayoutParams();
            params4.width = DisplayUtil.dp2px(this, isGoOffWork ? 144 : 100);
            params4.height = DisplayUtil.dp2px(this, isGoOffWork ? 144 : 100);
            mBtn4.setLayoutParams(params4);
        }
    }

    /**
     * 显示设置弹框
     */
    private void showSetDialog() {
        // The settings dialog is built and shown by PunchCardSetUtil, with this activity as its
        // host.
        PunchCardSetUtil.showSetDialog(PunchCardActivity.this);
    }

    /**
     * 初始化引导层
     *
     * @param view 目标view
     */
    private void initGuidView(final TextView view) {
        //在此处显示引导图层
        PunchCardSetUtil.showGuideDialog(PunchCardActivity.this);
    }

}
