/*
 * Shows a map of mines around the user's position, loaded page by page from the server, with a
 * header of account figures and shortcuts into web pages and other screens. onCreate wires the
 * views, starts the chain of location permission, GPS prompt and location client, and fires the
 * header requests. The first usable location recentres the map and resets all marker state.
 * Whenever the camera settles, its centre becomes lat/lon and the next page of mines is requested.
 * Unseen mines become bitmap markers, nudged apart so they do not cover each other, and marker
 * taps or the password dialog open a mine's detail page.
 */
package com.valsalio.didi.main.forgetPwd.map;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valsalio.didi.R;
import com.valsalio.didi.api.ApiService;
import com.valsalio.didi.base.BaseResponse;
import com.valsalio.didi.config.Constants;
import com.valsalio.didi.http.HttpUrl;
import com.valsalio.didi.http.RetrofitClient;
import com.valsalio.didi.main.MyWebViewActivity;
import com.valsalio.didi.main.login.LoginActivity;
import com.valsalio.didi.model.HomeMiningStatusBean;
import com.valsalio.didi.model.InviteFrendsBean;
import com.valsalio.didi.model.MineBean;
import com.valsalio.didi.model.RateBean;
import com.valsalio.didi.model.UsablePowerBean;
import com.valsalio.didi.utils.ActivityManagerUtil;
import com.valsalio.didi.utils.AppLanguageUtils;
import com.valsalio.didi.utils.ConnectUtil;
import com.valsalio.didi.utils.DialogUtil;
import com.valsalio.didi.utils.GpsUtil;
import com.valsalio.didi.utils.SpUtil;
import com.valsalio.didi.utils.ToastUtil;
import com.valsalio.didi.view.CustomPwdWidget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jaeger.library.StatusBarUtil;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

/**
 * The activity is itself the listener for map, marker, camera, location-client and platform
 * location callbacks, so every one of those callbacks reads and writes the same fields below.
 */
public class MapActivity2 extends RxAppCompatActivity implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
        , LocationSource.OnLocationChangedListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnMapLoadedCallback {
    private GoogleMap googleMap;
    private MapView mapView;
    /**
     * Zoom 16 is used by the back-to-start button, 5.5 when recentring on the first position, and
     * 18 is the cap passed to setMaxZoomPreference.
     */
    private final float zoomMap = 16;
    private final float zoomMapDef = 5.5f;
    private final float zoomMaxMap = 18;

    /**
     * Centre sent with each mine-list request and the fallback position for mines whose
     * coordinates fail the range check; replaced by each location update and by each camera-idle
     * target.
     */
    private double lat = 1.332;
    private double lon = 103.85;
    /**
     * Home point for the back-to-start button; set only in drawMarker when the first location
     * arrives, and holds the defaults until then.
     */
    private double firstLat = 1.332;
    private double firstLon = 103.85;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Stays true until getCurrentLocation gets a last known location while the map is ready; while
     * it is true, every onLocationChanged recentres the camera.
     */
    private boolean isFirstLoc = true;
    /**
     * Every marker placed since the last reset; drawMarker clears it together with the map.
     */
    private List<Marker> listMarker = new ArrayList<>();
    private TextView tvBtcNumber, tvTotalMine, tvTeamNumber, tvPower;
    /**
     * Receives only the first non-empty page, because addAll runs only while the list is empty.
     */
    private ArrayList<MineBean> totalMineBeanList = new ArrayList<>();
    /**
     * Mines already drawn, keyed by mineId; a mine that comes back on a later page or a later
     * query is skipped if its id is already here.
     */
    private HashMap<String, MineBean> totalMineBeanMap = new HashMap<>();
    /**
     * Set only in onRestart, so onResume reloads data when the user returns to an existing
     * activity but not on first launch.
     */
    private boolean isFirst;

    /**
     * Parallel lists, index for index, of the positions where markers were actually placed;
     * setChildViewLocation tests each new marker against all of them.
     */
    private List<Double> saveLatitude = new ArrayList<>();
    private List<Double> saveLongitude = new ArrayList<>();
    /**
     * Last marker and options built by setChildViewLocation; each call overwrites them.
     */
    private Marker markers;
    private MarkerOptions markerOptions;
    /**
     * Page of the mine list last requested; getList pre-increments it, and an empty page or a new
     * first location puts it back to 0 so the next request asks for page 1.
     */
    private int pageNo = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language stored in preferences before anything else uses
        // it, so resources resolve in that language.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, SpUtil.getAppLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, null);
        setContentView(R.layout.activity_test_map2);
        // Registers this activity in the shared registry; the back button removes it again.
        ActivityManagerUtil.getInstance().addActivity(new WeakReference<>(this));
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs the activity lifecycle forwarded, and onCreate must reach it before
        // getMapAsync runs in initView; the later lifecycle methods forward the rest.
        mapView.onCreate(savedInstanceState);
        // initView requests the map and starts the permission and location flow, initEvent binds
        // clicks, init starts the data requests, and checkNet only warns.
        initView();
        initEvent();
        init();
        checkNet();
    }

    private void initView() {
        // getMapAsync runs only when Play services report success; otherwise the error dialog is
        // shown, onMapReady never fires and googleMap stays null, yet startMyLocation below still
        // starts the location flow.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MapActivity2.this);
        if (resultCode == ConnectionResult.SUCCESS) {
            mapView.getMapAsync(this);
        } else {
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 0);
            dialog.show();
        }
// 调用当前位置
        startMyLocation();
        tvBtcNumber = findViewById(R.id.tv_btc_number);
        tvTotalMine = findViewById(R.id.tv_total_mine);
        tvTeamNumber = findViewById(R.id.tv_team_number);
        tvPower = findViewById(R.id.tv_power);
    }

    private void initEvent() {
        findViewById(com.icctoro.xasq.R.id.iv_back).setOnClickListener(view -> {
            ActivityManagerUtil.getInstance().removeActivity(new WeakReference<>(MapActivity2.this));
            finish();
        });
        // Without a stored user id the tap opens login; otherwise the password dialog opens with
        // no mine, so the stored-password comparison in DialogShow does not apply.
        findViewById(R.id.iv_invite).setOnClickListener(view -> {
            Adjust.trackEvent(new AdjustEvent("oovl75"));
            if (SpUtil.getUserId().isEmpty()) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                DialogShow(null);
            }
        });
        findViewById(R.id.iv_mine_list).setOnClickListener(view -> jumpWebActivity(HttpUrl.webViewMineListUrl));
        findViewById(R.id.rl_my_mini).setOnClickListener(view -> {
            Adjust.trackEvent(new AdjustEvent("qwwekv"));
            jumpWebActivity(HttpUrl.webViewMyMineUrl);
        });
        // Opening a mine also needs a user id; OpenMineActivity receives isOpen = true in its
        // extras.
        findViewById(R.id.iv_open_mine).setOnClickListener(view -> {
            Adjust.trackEvent(new AdjustEvent("kp26wd"));
            if (SpUtil.getUserId().isEmpty()) {
                startActivity(new Intent(this, LoginActivity.class));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOpen", true);
            startActivity(new Intent(this, OpenMineActivity.class).putExtras(bundle));
        });
        // Moves back to the home point at zoom 16; before any location arrives this is the default
        // coordinates.
        findViewById(R.id.iv_back_start_position).setOnClickListener(view -> {
            if (googleMap != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(firstLat, firstLon), zoomMap));
            }
        });
    }

    private void init() {
        // The four requests start together without waiting on each other; getTopData runs for
        // everyone, the other three return early when no user id is stored.
        getReqUsablePower();
        getTopData();
        LoadData();
        goTaskMines();
    }

    /**
     * 矿机算力
     */
    public void getReqUsablePower() {
        // An empty stored user id means no request and the power text keeps its layout value.
        if (SpUtil.getUserId().isEmpty())
            return;
        // Built on the shared Retrofit client, the call runs on an io thread and delivers on the
        // main thread so views can be set, and bindUntilEvent(DESTROY) ends the stream once the
        // activity is destroyed so no callback touches dead views.
        RetrofitClient.Companion.get().getRetrofit().create(ApiService.class)
                .getUsablePower("https://api.example/api/comm/v2/mine/usable/power")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DefaultObserver<BaseResponse<UsablePowerBean>>() {
                    @Override
                    public void onNext(BaseResponse<UsablePowerBean> response) {
                        // Codes are compared as strings; only "200" fills the power text, any
                        // other code shows the server's message, and network errors are ignored.
                        if (Objects.equals(response.getCode(), "200")) {
                            UsablePowerBean data = response.getData();
                            if (data != null) {
                                tvPower.setText(data.getUsablePower() + "");
                            }
                        } else {
                            ToastUtil.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * 首页顶部数据
     */
    private void getTopData() {
        // The request is sent with an empty parameter map.
        HashMap<String, Object> map = new HashMap<>();
        RetrofitClient.Companion.get().getRetrofit().create(ApiService.class)
                .getMinePeoples("https://api.example/api/comm/all/mine/amount", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DefaultObserver<BaseResponse<InviteFrendsBean>>() {
                    @Override
                    public void onNext(BaseResponse<InviteFrendsBean> response) {
                        // No response code is checked here; any response carrying data fills the
                        // mine and miner counters.
                        InviteFrendsBean data = response.getData();
                        if (data != null) {
                            tvTotalMine.setText(data.mineNumber);
                            Log.d("kjofisew", "mineralNumber--" + data.mineralNumber);
                            tvTeamNumber.setText(data.minerNumber);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        Log.d("sss", "");
                    }
                });
    }

    /**
     * 任务
     */
    private void goTaskMines() {
        if (SpUtil.getUserId().isEmpty())
            return;
        // The task code "1011" is passed as is and the response is only logged.
        RetrofitClient.Companion.get().getRetrofit().create(ApiService.class)
                .getTaskMines("https://api.example/api/comm/v2/task/view/mines", "1011")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DefaultObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        Log.d("dddd", "-----");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void startMyLocation() {
        // From Android 6.0 both location permissions must be granted at runtime; if either is
        // missing, both are requested with code 1 and the flow continues in
        // onRequestPermissionsResult instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 进行 Android6.0 权限申请操作
            if (ContextCompat.checkSelfPermission(MapActivity2.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MapActivity2.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 申请权限
                ActivityCompat.requestPermissions(
                        MapActivity2.this,
                        new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
                // Returning here keeps the location client from being built before permission
                // exists.
                return;
            }
        }
        isOpenGps();
    }

    /**
     * 判断是否开启GPS并跳转
     */

    private void isOpenGps() {
        // The GPS prompt does not block: buildGoogleApiClient below runs whether GPS is on or off,
        // and choosing settings comes back through onActivityResult with code 200, which runs this
        // method again.
        if (!GpsUtil.isOPen(this)) {
            DialogUtil.showDialog(
                    this,
                    getString(R.string.warm_prompt),
                    getString(R.string.open_gps),
                    true,
                    getString(R.string.cancel),
                    getString(R.string.go_set),
                    false,
                    new DialogUtil.OnBtnListener() {
                        @Override
                        public void onBtnConfirm(Object view) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 200);//此为设置完成后返回到获取界面
                        }

                        @Override
                        public void onBtnCancel(Object view) {

                        }
                    }
            );
        }
        // Runs on every call, including the re-run after the settings screen, so the client is
        // rebuilt each time.
        buildGoogleApiClient();
    }

    /*----------判断网络状态是否正常------*/
    private void checkNet() {
        // Only a toast; the requests in init still start without a connection.
        if (!ConnectUtil.isConnected(this)) {
            ToastUtil.showToast(getString(R.string.no_network_please_checkout));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 200 from the settings screen is handled; resultCode is not read because the
        // GPS state is tested again anyway.
        switch (requestCode) {
            case 200://GPS开启返回
                isOpenGps();
                break;
        }
    }

    private void LoadData() {
        if (SpUtil.getUserId().isEmpty())
            return;
        RetrofitClient.Companion.get().getRetrofit().create(ApiService.class)
                .getHomeMiningStatus("https://api.example/api/comm/v2/mining/status")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DefaultObserver<BaseResponse<ArrayList<HomeMiningStatusBean>>>() {
                    @Override
                    public void onNext(BaseResponse<ArrayList<HomeMiningStatusBean>> response) {
                        // Sums the profit of every currency into one figure in the reference
                        // currency.
                        if (response.getData() != null && !response.getData().isEmpty()) {
                            double totalProfit = 0;
                            for (int i = 0; i < response.getData().size(); i++) {
                                HomeMiningStatusBean bean = response.getData().get(i);
                                // Entries whose currency has no rate in the shared price map are
                                // skipped. Each profit is converted as profit × currency rate ÷
                                // "USDT" rate: profit "2", rate "3" and USDT rate "1.5" give 2 × 3
                                // / 1.5 = 4, shown as 4.0000. requireNonNull throws when the map
                                // has no "USDT" entry, and parseDouble throws on text that is not
                                // a number.
                                if (!Constants.currencyPriceMap.isEmpty() && Constants.currencyPriceMap.containsKey(bean.getCurrency())) {
                                    RateBean rateBean = Constants.currencyPriceMap.get(bean.getCurrency());
                                    //获取kc总收益
                                    totalProfit += Double.parseDouble(bean.getProfit()) * Double.parseDouble(rateBean.getRate()) / Double.parseDouble(Objects.requireNonNull(Constants.currencyPriceMap.get("USDT")).getRate());
                                }
                            }
                            // A total of exactly zero leaves the previous text in place.
                            if (totalProfit != 0)
                                tvBtcNumber.setText(String.format(Locale.ENGLISH, "%.4f", totalProfit));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /*-----------移动挖矿-----------*/
    private void startMine(int id, Dialog dialog) {
        // id is the four-digit number typed into the password dialog.
        RetrofitClient.Companion.get().getRetrofit().create(ApiService.class)
                .getMiningPrivateCheckId("https://api.example/api/comm/v2/mining/private/check", id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DefaultObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        // On success the response data is appended to the detail URL and that page
                        // opens; on any other code the dialog stays up behind the server's message
                        // until the stream ends.
                        if (Objects.equals(response.getCode(), "200")) {
                            dialog.dismiss();
                            Intent intent = new Intent(MapActivity2.this, MyWebViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", HttpUrl.webViewMineDetailUrl + response.getData());
                            intent.putExtras(bundle);
                            startActivity(intent, bundle);
                        } else {
                            ToastUtil.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is also dismissed on error and on completion, so it closes
                        // after a rejected code as well once the stream completes.
                        dialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        dialog.dismiss();
                    }

                });
    }

    //1获取位置权限之后回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1, sent by startMyLocation, is handled here.
        switch (requestCode) {
            case 1: {
                // Only the first entry is checked, which is coarse location in the order
                // requested; a denial shows a toast and finishes the activity.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isOpenGps();
                } else {
                    ToastUtil.showToast(getString(R.string.mine_map_power));
                    finish();
                }
                // The super call runs in both branches before returning.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 地图加载成功事件
     */
    private void setUpMap() {
        // The built-in location button, zoom buttons and rotation are turned off; recentring goes
        // through the iv_back_start_position button.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);//设置是否显示默认定位按钮
        googleMap.getUiSettings().setZoomControlsEnabled(false);// 设置缩放按钮
        googleMap.getUiSettings().setRotateGesturesEnabled(false);//不支持手势旋转地图
        // Camera idle drives paging and marker taps open details, both handled by this activity.
        googleMap.setOnCameraIdleListener(this);
        googleMap.setMaxZoomPreference(zoomMaxMap);
        googleMap.setOnMarkerClickListener(this);
        // setMyLocationEnabled throws SecurityException without location permission; onMapReady
        // catches it.
        googleMap.setMyLocationEnabled(true);
    }

    private void addMarkersToMap() {
        getList();
    }

    private void getList() {
        HashMap<String, Object> map = new HashMap<>();
        // Pre-increment: the first request after a reset sends pageNo 1, then 2, 3 and so on at
        // each camera idle, each with whatever centre lat/lon holds at that moment.
        map.put("pageNo", ++pageNo);
        map.put("longitude", lon);
        map.put("latitude", lat);
        RetrofitClient.Companion.get().getRetrofit().create(ApiService.class)
                .getMineList("https://api.example/api/comm/v2/mine/list", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DefaultObserver<BaseResponse<ArrayList<MineBean>>>() {
                    @Override
                    public void onNext(BaseResponse<ArrayList<MineBean>> response) {
                        Log.d("getMinEList", "---------" + response.getData().size());
                        try {
                            // An empty page ends the run: pageNo goes back to 0, so the next
                            // camera idle starts from page 1 again.
                            if (response.getData().size() <= 0) {
                                pageNo = 0;
                                return;
                            }
                            ArrayList<MineBean> data = response.getData();
                            ArrayList<MineBean> addMineBeanList = new ArrayList<>();
                            if (totalMineBeanList.isEmpty()) {
                                totalMineBeanList.addAll(data);
                            }
                            // Only mineIds not yet in the map are drawn; the map is cleared only
                            // by drawMarker, so panning back over an area adds no duplicates.
                            for (MineBean bean : data) {
                                if (!totalMineBeanMap.containsKey(bean.mineId)) {
                                    totalMineBeanMap.put(bean.mineId, bean);
                                    addMineBeanList.add(bean);
                                }
                            }
                            // addMarkersToMap returns at once while googleMap is still null, but
                            // the ids above are already recorded, so those mines are not drawn
                            // later.
                            if (!addMineBeanList.isEmpty())
                                addMarkersToMap(MapActivity2.this, googleMap, addMineBeanList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onStart() {
        Log.d("googlemapLife", "------onStart");
        super.onStart();
        mapView.onStart();
        // Connects the location client each time the activity starts, once the client has been
        // built; on first launch it is still null here only if the permission flow has not reached
        // buildGoogleApiClient yet.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        Log.d("googlemapLife", "------onResume");
        super.onResume();
        mapView.onResume();
        // True only after onRestart; it refreshes the next page, header figures, power and profit.
        // getList here continues from the current pageNo rather than restarting at 1.
        if (isFirst) {
            Log.d("googlemapLife", "------onResume---isFirst");
            getList();
            getTopData();
            getReqUsablePower(); // 重新加载页面获取算力结果
            LoadData(); // 更新美金收益
        }
    }

    @Override
    protected void onPause() {
        Log.d("googlemapLife", "------onPause");
        super.onPause();
        mapView.onPause();
        // Only a connected client has its location updates touched.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        Log.d("googlemapLife", "------onLocationResult +-----");
                        super.onLocationResult(locationResult);
                    }
                });
            }
        }
    }

    @Override
    protected void onStop() {
        Log.d("googlemapLife", "------onStop");
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onRestart() {
        Log.d("googlemapLife", "------onRestart");
        super.onRestart();
        // Marks that the onResume following this restart should refresh the data.
        isFirst = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarded so the MapView stores its own state in the bundle that onCreate later passes
        // back to it.
        mapView.onSaveInstanceState(outState);
    }


    @Override
    protected void onDestroy() {
        Log.d("googlemapLife", "------onDestroy");
        super.onDestroy();
        ToastUtil.cancel();
        // The activity is removed as the LocationManager listener registered in
        // getCurrentLocation, and the client is disconnected only when it is connected.
        mapView.onDestroy();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // The analytics event is recorded on every tap, before the login check.
        Adjust.trackEvent(new AdjustEvent("tni40a"));
        MineBean tag = (MineBean) marker.getTag();
        // Without login the tap opens the login screen and is consumed by returning true.
        if (SpUtil.getUserId().isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            return true;
        }
        // The tag is the MineBean attached in setChildViewLocation; returning false lets the map
        // also run its default marker behaviour after the detail page opens.
        if (tag != null) {
            jumpWebActivity(HttpUrl.webViewMineDetailUrl + tag.mineId);
        }
        return false;
    }


    private void DialogShow(MineBean mineBean) {
        // Transparent-style dialog holding the password widget; touching outside cancels it.
        Dialog dialog = new Dialog(this, R.style.DialogStyleTransparent);
        View inflate = LayoutInflater.from(this).inflate(R.layout.window_mine_input2, null);
        dialog.setContentView(inflate);
        dialog.setContentView(inflate);
        CustomPwdWidget pwdEdit = inflate.findViewById(R.id.pwdEdit);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        inflate.findViewById(com.icctoro.xasq.R.id.iv_close).setOnClickListener(view -> dialog.dismiss());
        inflate.findViewById(R.id.tv_go).setOnClickListener(view -> {
            // The login check is repeated because the dialog can stay open while the stored user
            // changes.
            if (SpUtil.getUserId().isEmpty()) {
                startActivity(new Intent(this, LoginActivity.class));
                return;
            }
            if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
                ToastUtil.showToast(getString(R.string.mine_put_psd));
                return;
            }
            // Input is cut to its first four characters: "123456" becomes "1234", while "12" stays
            // short and is rejected below.
            String pwd = pwdEdit.getText().toString();
            if (pwd.length() > 4) {
                pwd = pwd.substring(0, 4);
            }
            if (pwd.length() < 4) {
                ToastUtil.showToast(getString(R.string.mine_psd_error));
                return;
            } else {
                // When a mine is given and its pwd equals the input, the error toast is shown and
                // nothing is sent; with null from the invite button this test is skipped.
                if (mineBean != null && mineBean.pwd.equals(pwd)) {
                    ToastUtil.showToast(getString(R.string.mine_psd_error));
                    return;
                }
                // The four characters are parsed as an int id for startMine, so "0123" becomes
                // 123; parseInt throws NumberFormatException on anything but digits.
                startMine(Integer.parseInt(pwd), dialog);
            }

        });
    }

    private void setChildViewLocation(MineBean mineBean, double tempLatitude, double tempLongitude, Bitmap bitmap) {
        Log.d("setChildViewLocationegr", "----start" + saveLatitude.size() + "--name: " + mineBean.name + "--tempLatitude-- " + tempLatitude + " --tempLongitude-- " + tempLongitude);
        int i = 0;
        int classNum = 0;
        // Scans every stored position; a clash means both latitude and longitude differ by less
        // than childViewSpacing (0.0005). On a clash classNum grows, both coordinates get a random
        // offset, and the scan restarts at index 0 so the moved point is tested against all
        // positions again. On a first clash classNum is 1, so the latitude moves by −0.0006 and
        // the longitude by −0.0004, which clears that point's 0.0005 window.
        while (i < saveLatitude.size()) {
            //判断计算出的经纬度是否与已记录的经纬度距离过近
            if (Math.abs(saveLatitude.get(i) - tempLatitude) < childViewSpacing && Math.abs(saveLongitude.get(i) - tempLongitude) < childViewSpacing) {
                //过近代表会被覆盖，那么重新计算一个偏移后的经纬度
                classNum++;
                tempLatitude = getLatitude(tempLatitude, classNum);
                tempLongitude = getLongitude(tempLongitude, classNum);
                Log.d("setChildViewLocationeg", "--------count-------" + i + "--tempLatitude-- " + tempLatitude + " --tempLongitude-- " + tempLongitude);
                //重新计算i=0，继续和 所有存在的经纬度比较
                i = 0;
                continue;
            }
            i++;
        }
        // The loop ends only with i equal to the list size, meaning the position cleared every
        // stored point; it is recorded before the marker is added so later markers steer around
        // it.
        if (i == saveLatitude.size()) {
            Log.d("setChildViewLocationegr", "----end" + i + "--name: " + mineBean.name + "--tempLatitude-- " + tempLatitude + " --tempLongitude-- " + tempLongitude);
            //和所有层级经纬度比较完毕，记录计算出的经纬度
            saveLatitude.add(tempLatitude);
            saveLongitude.add(tempLongitude);
            //设置点位到Marker上
            markerOptions = new MarkerOptions().position(new LatLng(tempLatitude, tempLongitude)).draggable(false).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            markers = googleMap.addMarker(markerOptions);
            // The tag is what onMarkerClick reads to find the mine.
            markers.setTag(mineBean);
            listMarker.add(markers);
        }
    }

    /**
     * The fixed seed 10 makes the offset sequence repeat for each new activity instance.
     */
    Random mRandom = new Random(10);
    /**
     * Clash window in degrees; childViewSpac is the step per random unit.
     */
    final double childViewSpacing = 0.0005;
    final double childViewSpac = 0.0001;

    /**
     * 计算经度
     */
    private double getLongitude(double tempLatitude, int classNum) {
        Log.d("getLongitude", "---start--longitude-- " + tempLatitude);
        // Applied to longitude by setChildViewLocation. tv runs from 1 to classNum; even tv moves
        // by +0.0005 + tv × 0.0001, odd tv by tv × 0.0001 − 0.0005. So tv 1 gives −0.0004, tv 2
        // gives +0.0007, tv 3 gives −0.0002.
        final double tv = mRandom.nextInt(classNum) + 1;
        if (tv % 2 == 0.0) {
            tempLatitude += (0.0005) + (tv) * childViewSpac;
        } else {
            tempLatitude += (tv) * childViewSpac - 0.0005;
        }
        Log.d("getLongitude", "---end--longitude-- " + tempLatitude);
        return tempLatitude;
    }

    /**
     * 计算纬度
     */
    private double getLatitude(double tempLongitude, int classNum) {
        Log.d("getLongitude", "---start--latitude-- " + tempLongitude);
        // Applied to latitude by setChildViewLocation, with a wider base of 0.0007: tv 1 gives
        // −0.0006, tv 2 gives +0.0009, tv 3 gives −0.0004.
        final double tv = mRandom.nextInt(classNum) + 1;
        if (tv % 2 == 0.0) {
            tempLongitude += 0.0007 + (tv) * childViewSpac;
        } else {
            tempLongitude += (tv) * childViewSpac - 0.0007;
        }
        Log.d("getLatitude", "---end--latitude-- " + tempLongitude);
        return tempLongitude;
    }


    public void addMarkersToMap(final Context context, final GoogleMap map, ArrayList<MineBean> mineBeans) {
        // A null map draws nothing for the whole batch.
        if (map == null) return;
        for (int i = 0; i < mineBeans.size(); i++) {
            MineBean bean = mineBeans.get(i);
            // Each mine gets its own inflated view, because each becomes its own bitmap.
            final View view = View.inflate(context, R.layout.test_view_marker2, null);
            TextView tvQuality = view.findViewById(R.id.tvQuality);
            ImageView ivQuality = view.findViewById(R.id.ivQuality);
            tvQuality.setText(bean.name);
            // parseDouble throws on text that is not a number.
            double tempLatitude = Double.parseDouble(bean.latitude);
            double tempLongitude = Double.parseDouble(bean.longitude);
            //			经纬度判空
            if (Double.parseDouble(bean.longitude) == 0 || Math.abs(Double.parseDouble(bean.latitude)) > 90 || Math.abs(Double.parseDouble(bean.longitude)) > 180) {
                // A longitude of exactly 0, or values out of range (|latitude| > 90, |longitude| >
                // 180), fall back to the current centre lat/lon, so such mines cluster there and
                // get nudged apart.
                tempLatitude = lat;
                tempLongitude = lon;
            }

            // The icon URL is the base plus the currency plus a suffix. Type 0 uses the Private
            // image, coloured when status is 1 and gray otherwise; other types use the Public
            // image. The chained assignment on the public branch leaves the chosen URL in private0
            // either way.
            String s = "http://images.example/currency/" + bean.currency;
            String public0 = s + "Public.png";
            String public1 = s + "PublicGray.png";
            String private0 = s + "Private.png";
            String private1 = s + "PrivateGray.png";
            if (bean.type == 0) {
                private0 = bean.status == 1 ? private0 : private1;
                tvQuality.setBackground(getResources().getDrawable(R.drawable.icon_bg_green));
            } else {
                private0 = public0 = bean.status == 1 ? public0 : public1;
                tvQuality.setBackground(getResources().getDrawable(R.drawable.icon_bg_orange));
            }
            Log.d("BgHelper", private0 + " ---- " + bean.name);

            // These copies exist because the anonymous class below can capture only effectively
            // final locals, and tempLatitude is reassigned above.
            double finalTempLatitude = tempLatitude;
            double finalTempLongitude = tempLongitude;
            // Glide loads asynchronously and the marker is placed only in onResourceReady, so
            // markers appear in load order rather than list order, and a mine whose icon never
            // loads gets no marker.
            Glide.with(this).load(private0).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    ivQuality.setImageDrawable(resource);
                    setChildViewLocation(bean, finalTempLatitude, finalTempLongitude, convertViewToBitmap(view));
                }
            });
        }
    }


    /**
     * 将布局转换成bitmap
     */
    public Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED lets the view take its natural size, and layout at the origin gives it
        // bounds; a view never attached to a window has none otherwise. The drawing cache then
        // holds its rendering as the marker bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    private void jumpWebActivity(String url) {
        // The URL travels in the extras; the same bundle is also passed as the start options.
        Intent intent = new Intent(this, MyWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent, bundle);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Stored first so the listeners set next and the location callbacks can use it.
        this.googleMap = map;
        Log.d("googlemapjo", "---------onMapReady");
        googleMap.setOnMapLoadedCallback(this);
        try {
            setUpMap();
            map.setMyLocationEnabled(true);
            // Map and location client become ready in either order. If the client connected first,
            // its onConnected found googleMap null and drew nothing, so the first position is
            // taken here; otherwise onConnected does it.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                getCurrentLocation();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    /**
     * Any previous client is disconnected first, so reruns after the settings screen leave only
     * the new one connected; connection results come back to this activity.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.d("googlemapjo", "---------buildGoogleApiClient");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

//    1 连接成功 ,可以第一次回调位置点
    @Override
    public void onConnected(Bundle bundle) {
        Log.d("googlemapjo", "---------onConnected");
        // First attempt to read a position; permission was granted before the client was built.
        getCurrentLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("googlemapjo", "---------onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d("googlemapjo", "---------onConnectionFailed" + result);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("googlemapjo", "--satrt-------onLocationChanged");
        // Every update moves the centre used by the next page request; while isFirstLoc holds, the
        // camera also recentres at zoom 5.5.
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
            if(isFirstLoc){
                LatLng latLng = new LatLng(lat, lon);
                Log.d("googlemapjo", "---------onLocationChanged");
                try {
                    // The empty catch swallows the NullPointerException thrown while googleMap has
                    // not been delivered yet.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomMapDef));
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("googlemapjo", "---------onStatusChanged");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("googlemapjo", "---------onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d("googlemapjo", "---------onProviderDisabled");
    }

    //    定位
    private void getCurrentLocation() {
        Location currentLocation = null;
        Log.d("googlemapjo", "---------getCurrentLocation");
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
//        LocationManager.GPS_PROVIDER 卫星定位 在室内没有卫星定位信号时 会出现定位失败
//        NETWORK_PROVIDER 网络定位 需要网络权限定位类型
        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // GPS is preferred: it registers this activity for updates at most every 5000 ms and 10 m
        // and reads the last known position. The network provider is used only when GPS gave
        // nothing. Either registration keeps this activity listening until onDestroy.
        if (isGpsProviderEnabled) {
//            如果位置更改,将调用此监听器
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
//            通过GPS获取位置
            currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (currentLocation == null && isNetworkProviderEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);
            currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // Only the first successful position with the map ready resets the map; later calls only
        // register for updates again.
        if (currentLocation != null && isFirstLoc && googleMap != null) {
            isFirstLoc = false;
            drawMarker(currentLocation);
        }
    }

    private void drawMarker(Location location) {
        if (googleMap != null) {
            // Wipes markers, the seen-mine map, placed positions and the page counter so the area
            // reloads from page 1; the camera move below ends in onCameraIdle, which sends that
            // request.
            googleMap.clear();
            listMarker.clear();
            totalMineBeanMap.clear();
            saveLatitude.clear();
            saveLongitude.clear();
            pageNo = 0;
            lon = location.getLongitude();
            lat = location.getLatitude();
            // The home point is taken from this first position only.
            firstLat = lat;
            firstLon = lon;
            LatLng gps = new LatLng(lat, lon);
            Log.d("setChildViewLocationegr", "----定位" + saveLatitude.size() + "--tempLatitude-- " + lat + " --tempLongitude-- " + lon);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gps, zoomMapDef));
        }
    }

    @Override
    public void onCameraIdle() {
        // Every settle, wherever it ends, sets the centre and requests the next page around it;
        // moving alone does not reset pageNo, only an empty page or a new first position does.
        LatLng mPoint = googleMap.getCameraPosition().target;
        if (mPoint != null) {
            lat = mPoint.latitude;
            lon = mPoint.longitude;
            addMarkersToMap();
            Log.d("setChildViewLocationegr", "onCameraIdle--firstLat " + firstLat + " firstLon " + firstLon);
            Log.d("setChildViewLocationegr", "onCameraIdle--latitude " + mPoint.latitude + " longitude " + mPoint.longitude);
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded because MapView needs the low-memory callback from its host.
        mapView.onLowMemory();
    }

    @Override
    public void onMapLoaded() {

    }
}
