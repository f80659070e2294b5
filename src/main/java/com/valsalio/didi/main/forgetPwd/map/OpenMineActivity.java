/*
 * Lets the user open a mine at a point picked on a map. A form collects a name, a margin currency
 * and amount, a power amount and an open or private choice, then posts them with the map's current
 * coordinates. Location setup runs in order: permission check, GPS prompt, then building the
 * location client that onStart connects; onConnected reads a device fix that moves the camera.
 * Each fix and each camera stop rewrites lat, lon and the location field, and asks a
 * reverse-geocoding service for the address label. Currency list, usable power and available
 * margin load through Retrofit calls bound to the destroy event, and the form buttons read their
 * results.
 */
package com.valsalio.didi.main.forgetPwd.map;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valsalio.didi.R;
import com.valsalio.didi.api.ApiService;
import com.valsalio.didi.base.BaseResponse;
import com.valsalio.didi.http.HttpUrl;
import com.valsalio.didi.http.RetrofitClient;
import com.valsalio.didi.main.MyWebViewActivity;
import com.valsalio.didi.main.forgetPwd.miner.CurrencyIconsBean;
import com.valsalio.didi.main.forgetPwd.miner.DataHelper;
import com.valsalio.didi.main.forgetPwd.miner.SensorEventHelper;
import com.valsalio.didi.main.forgetPwd.miner.WindowList;
import com.valsalio.didi.model.InviteFrendsBean;
import com.valsalio.didi.model.UsablePowerBean;
import com.valsalio.didi.utils.AppLanguageUtils;
import com.valsalio.didi.utils.ConnectUtil;
import com.valsalio.didi.utils.DialogUtil;
import com.valsalio.didi.utils.GpsUtil;
import com.valsalio.didi.utils.KeyboardUtil;
import com.valsalio.didi.utils.SpUtil;
import com.valsalio.didi.utils.ToastUtil;
import com.valsalio.didi.view.TitleBarView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenMineActivity extends RxAppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraIdleListener {
    private MapView mapView;
    /**
     * Null until onMapReady runs, and stays null when Play services are unavailable, so drawMarker
     * and onLocationChanged check it before use.
     */
    private GoogleMap googleMap;
    /**
     * Coordinates that the submit request sends. They come from the latest fix or camera stop,
     * whichever came last. LoatDate refuses to submit while this is still null.
     */
    private LatLng location;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set to null in onPause and rebuilt in onResume, so every use is null-checked.
     */
    private SensorEventHelper mSensorHelper;//方向角度传感器
    private TextView mLocationErrText;
    /**
     * Used both as the maximum zoom preference and as the zoom for every camera move, so the
     * camera always sits at the maximum zoom.
     */
    private final float zoomMap = 16.f;

    private TextView tvLocation;
    private TitleBarView mTbvMiner;
    private EditText mEtContent, mEtName, mEtBond, mEtPower;
    private ImageView mTvType;
    private TextView mTvNumber, mTvUsePower, mTvAll, mTvSubmit, mTvOpenMine, mTvOpenMineDescribe, mTvPrivateMine, mTvPrivateMineDescribe;
    private ImageView mIvPrivateFriend;
    private LinearLayout mLlOpenMine, mLlPrivateMine;
    /**
     * -1 means no currency has been picked yet. It is passed to WindowList so the popup can mark
     * the current row.
     */
    private int selectedType = -1;
    /**
     * Sent as the "open" field on submit. It starts from the intent extra and then follows taps on
     * the two cards.
     */
    private boolean openType = true;
    /**
     * Available margin for the last currency picked. It stays null until toGetNumber succeeds, so
     * the "all" button does nothing before then.
     */
    private InviteFrendsBean dataBean;
    /**
     * Replaced wholesale by getCurrence's response and empty until then, so opening the type popup
     * early shows no rows.
     */
    private ArrayList<CurrencyIconsBean> iconsBeanArrayList = new ArrayList<>();
    private UsablePowerBean usablePowerBean;//可用算力 资料

    /**
     * Wraps the base context with the saved app language before any resources resolve, so every
     * string the screen loads uses that locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        String lang = SpUtil.getAppLanguage();
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, lang));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.main_theme_color));
        setContentView(R.layout.activity_open_mine);
        mapView = findViewById(R.id.map);
        tvLocation = findViewById(R.id.tv_location);
        // MapView needs its lifecycle forwarded, and onCreate must reach it before init calls
        // getMapAsync.
        mapView.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // If Play services are missing, an error dialog is shown and no map is requested. Location
        // setup below still runs.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 0);
            dialog.show();
        } else {
            mapView.getMapAsync(this);
        }

        // May return early while the permission request is pending. In that case
        // onRequestPermissionsResult continues the setup.
        startMyLocation();
        // Registered here and again in onResume, which runs right after onCreate.
        mSensorHelper = new SensorEventHelper(this);
        mSensorHelper.registerSensorListener();


        mLocationErrText = findViewById(R.id.location_errInfo_text);
        mLocationErrText.setVisibility(View.GONE);

        mTbvMiner = findViewById(R.id.tbv_miner);
        ScrollView scrollView = findViewById(R.id.scrollView);
        mEtContent = findViewById(R.id.et_content);
        mEtName = findViewById(R.id.et_name);
        mTvType = findViewById(R.id.tv_type);
        mEtBond = findViewById(R.id.et_bond);
        mTvNumber = findViewById(R.id.tv_number);
        mTvAll = findViewById(R.id.tv_all);
        mTvSubmit = findViewById(R.id.tv_submit);
        mTvOpenMine = findViewById(R.id.tv_open_mine);
        mTvOpenMineDescribe = findViewById(R.id.tv_open_mine_describe);
        mLlOpenMine = findViewById(R.id.ll_open_mine);
        mLlPrivateMine = findViewById(R.id.ll_private_mine);
        mTvPrivateMine = findViewById(R.id.tv_private_mine);
        mIvPrivateFriend = findViewById(R.id.iv_private_friend);
        mTvPrivateMineDescribe = findViewById(R.id.tv_private_mine_describe);
        mEtPower = findViewById(R.id.et_power);
        mTvUsePower = findViewById(R.id.tv_use_power);

        // Parent of the type icon, used as the anchor for the currency popup.
        ViewGroup parent = (ViewGroup) mTvType.getParent();

        mTbvMiner.setTitle(this, true, getString(R.string.open_mine), "");
        // Defaults to false, so the private card is selected when the caller passes no extra.
        openType = getIntent().getBooleanExtra("isOpen", false);
        setOpenOrPrivateBg(openType);

        // The two requests run in parallel with no ordering between them.
        getCurrence();
        getPower();

        mTvSubmit.setOnClickListener(view -> {
            LoatDate();
        });
        // Copies the whole usable power into the power field. It does nothing until getPower has
        // succeeded.
        findViewById(R.id.tv_use_power_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (usablePowerBean != null) {
                    mEtPower.setText(usablePowerBean.getUsablePower() + "");
                }
            }
        });
        mLlOpenMine.setOnClickListener(view -> {
            setOpenOrPrivateBg(true);
        });
        mLlPrivateMine.setOnClickListener(view -> {
            setOpenOrPrivateBg(false);
        });
        // For BTC the field is filled in smallest units: canUse "0.5" gives (long)(0.5 ×
        // 100000000) = 50000000. LoatDate divides it back before sending. Other currencies get the
        // text unchanged.
        mTvAll.setOnClickListener(view -> {
            if (dataBean != null) {
                if (mEtName.getText().toString().trim().equals("BTC")) {
                    long num = (long) (Double.parseDouble(dataBean.canUse) * 100000000);
                    mEtBond.setText(num + "");
                } else {
                    mEtBond.setText(dataBean.canUse);
                }
            }

        });
        // While the soft keyboard is up, a tap only closes it, and a second tap opens the popup.
        // The selected state is cleared when the popup dismisses.
        mTvType.setOnClickListener(view -> {
            if (KeyboardUtil.isSoftShowing(OpenMineActivity.this)) {
                KeyboardUtil.closeKeyboard(this);
            } else {
                view.setSelected(true);
                WindowList windowList = new WindowList(this);
                windowList.show(parent, iconsBeanArrayList, selectedType);
                windowList.setListener(() -> view.setSelected(false));
                // A pick stores the row index and shows the currency name. It then fetches that
                // currency's available margin, which refreshes dataBean and the margin label.
                windowList.setSelectedListener((position, currency) -> {
                    selectedType = position;
                    mEtName.setText(currency);
                    toGetNumber(currency);
                });
            }
        });

    }

    /**
     * Applies the choice to openType and restyles both cards as a pair. The selected card gets the
     * yellow background with white text; the other gets the unselected background with black and
     * gray text.
     */
    private void setOpenOrPrivateBg(boolean isOpen) {
        openType = isOpen;
        mLlOpenMine.setBackgroundResource(isOpen ? R.drawable.bg_yellow_coner : R.drawable.bg_open_mine_no_sel);
        mTvOpenMine.setTextColor(ContextCompat.getColor(this, isOpen ? R.color.white : R.color.black));
        mTvOpenMineDescribe.setTextColor(ContextCompat.getColor(this, isOpen ? R.color.white : R.color.gray0));
        mLlPrivateMine.setBackgroundResource(isOpen ? R.drawable.bg_open_mine_no_sel : R.drawable.bg_yellow_coner);
        mIvPrivateFriend.setImageResource(isOpen ? R.drawable.ic_open_mine_def_invate : R.drawable.ic_open_mine_select_invate);
        mTvPrivateMine.setTextColor(ContextCompat.getColor(this, isOpen ? R.color.black : R.color.white));
        mTvPrivateMineDescribe.setTextColor(ContextCompat.getColor(this, isOpen ? R.color.gray0 : R.color.white));
    }

    //获取 可用算力
    private void getPower() {
        // Only shows a toast when offline. The request is still sent.
        checkNet();
        ApiService apiService = RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
        apiService.getUsablePower("https://mobile.mine-api.example/api/comm/v2/mine/usable/power")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DefaultObserver<BaseResponse<UsablePowerBean>>() {
                    @Override
                    public void onNext(@NonNull BaseResponse<UsablePowerBean> baseResponse) {
                        // The response code is compared as the string "200". onError is empty, so
                        // a failed call leaves usablePowerBean and the label unchanged.
                        if (Objects.equals(baseResponse.getCode(), "200")) {//获取可用算力成功
                            usablePowerBean = baseResponse.getData();
                            mTvUsePower.setText(getString(R.string.use_power_num) + usablePowerBean.getUsablePower());
                        } else {
                            ToastUtil.showToast(baseResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //可用保证金
    private void toGetNumber(String currence) {
        // The currency passed in is captured by the observer and decides how the amount is
        // formatted when the reply arrives.
        checkNet();
        ApiService apiService = RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
        HashMap<String, Object> params = new HashMap<>();
        params.put("currency", currence);
        apiService.getMineMoney("https://mobile.mine-api.example/api/comm/mine/acct/canuse", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DefaultObserver<BaseResponse<InviteFrendsBean>>() {
                    @Override
                    public void onNext(@NonNull BaseResponse<InviteFrendsBean> baseResponse) {
                        if (Objects.equals(baseResponse.getCode(), "200")) {//获取可用保证金成功
                            dataBean = baseResponse.getData();
                            // BTC amounts are formatted through DataHelper.getMineCon. Other
                            // currencies show canUse as the server sent it.
                            if (currence.equals("BTC")) {
                                mTvNumber.setText(getString(R.string.mine_canuse_num) + DataHelper.getMineCon(OpenMineActivity.this, Objects.requireNonNull(baseResponse.getData()).canUse));
                            } else {
                                mTvNumber.setText(getString(R.string.mine_canuse_num) + Objects.requireNonNull(baseResponse.getData()).canUse);
                            }
                        } else {
                            ToastUtil.showToast(baseResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //获取币种
    private void getCurrence() {
        // Fills the list the type popup shows. No connectivity check runs first.
        ApiService apiService = RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
        apiService.getCurrenciesIcons("https://mobile.mine-api.example/api/comm/currencies/icons", 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DefaultObserver<BaseResponse<ArrayList<CurrencyIconsBean>>>() {
                    @Override
                    public void onNext(@NonNull BaseResponse<ArrayList<CurrencyIconsBean>> baseResponse) {
                        if (Objects.equals(baseResponse.getCode(), "200")) {//获取币种成功
                            iconsBeanArrayList = baseResponse.getData();
                        } else {
                            ToastUtil.showToast(baseResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Validates and submits the form. Checks run in order: name, type, bond, numeric bond,
     * location, power, integer power. The first failure shows its toast and stops, so only one
     * message appears per tap.
     */
    private void LoatDate() {
        String name = mEtContent.getText().toString().trim();
        String type = mEtName.getText().toString().trim();
        String bond = mEtBond.getText().toString().trim();
        String power = mEtPower.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(getString(R.string.plese_input_name));
            return;
        }
        if (TextUtils.isEmpty(type)) {
            ToastUtil.showToast(getString(R.string.plese_change_type));
            return;
        }
        if (TextUtils.isEmpty(bond)) {
            ToastUtil.showToast(getString(R.string.plese_input_bond));
            return;
        }
        // Parsing runs for every currency, which rejects non-numeric margins. The divided value is
        // only used for BTC.
        double btcNum;
        try {
            btcNum = Double.parseDouble(bond) / 100000000;
        } catch (NumberFormatException e) {
            ToastUtil.showToast(getString(R.string.plese_input_bond));
            return;
        }

        // BTC margins are typed in smallest units: "50000000" becomes 0.5 and is sent as "0.5".
        if (type.equals("BTC")) {
            bond = btcNum + "";
        }
        // Checked after the bond, so a map without a fix blocks submission with the location
        // toast.
        if (location == null) {
            ToastUtil.showToast(getString(R.string.map_location_false));
            return;
        }

        if (TextUtils.isEmpty(power)) {
            ToastUtil.showToast(getString(R.string.input_power));
            return;
        }
        // Only warns when offline; the request below is still attempted.
        checkNet();
        int usePower;
        try {
            // Integer.valueOf rejects decimals such as "12.5" and values beyond int range. The
            // catch below shows the more_power toast.
            usePower = Integer.valueOf(power);
            Log.d("onCameraChangeFinish", "LoatDate-----longitude " + location.longitude + " --latitude " + location.latitude);
            ApiService apiService = RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
            HashMap<String, Object> params = new HashMap<>();
            params.put("name", name);
            params.put("marginCurrency", type);
            params.put("margin", bond);
            // The open flag and power go out as boolean and int. The coordinates are sent as
            // strings.
            params.put("open", openType);
            params.put("longitude", location.longitude + "");
            params.put("latitude", location.latitude + "");
            params.put("power", usePower);
            apiService.getOpenMineList("https://mobile.mine-api.example/api/comm/v2/mine/open", params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new DefaultObserver<BaseResponse>() {
                        @Override
                        public void onNext(@NonNull BaseResponse baseResponse) {
                            // On success the returned data is appended to the detail page URL and
                            // opened in the web view. finish() removes this form, so back does not
                            // return to it.
                            if (Objects.equals(baseResponse.getCode(), "200")) {
                                Intent intent = new Intent(OpenMineActivity.this, MyWebViewActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", HttpUrl.webViewMineDetailUrl + baseResponse.getData());
                                intent.putExtras(bundle);
                                startActivity(intent, bundle);
                                finish();
                            } else {
                                ToastUtil.showToast(baseResponse.getMsg());
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Falls back to the no-network text when the throwable has no message.
                            ToastUtil.showToast(e.getMessage() != null ? e.getMessage() : getString(R.string.no_network_please_checkout));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ToastUtil.showToast(getString(R.string.more_power));
        }
    }

    /**
     * 设置地图的一些属性
     */
    private void setUpMap() {
        // Runs from onMapReady. setMyLocationEnabled needs the location permission; without it a
        // SecurityException reaches the catch in onMapReady.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);//关闭地图+-号
        googleMap.getUiSettings().setRotateGesturesEnabled(false); // 禁止手势旋转
        googleMap.setMaxZoomPreference(zoomMap);//最大放大级别

        // Every stop after a drag or a programmatic camera move calls onCameraIdle, which geocodes
        // the new center.
        googleMap.setOnCameraIdleListener(this);  //地图拖动完成

        //显示我的位置图层
        googleMap.setMyLocationEnabled(true);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // mGoogleApiClient is still null when the permission request is pending, so the exception
        // from connect is swallowed here. onRequestPermissionsResult connects once permission is
        // granted.
        try {
            mapView.onStart();
            mGoogleApiClient.connect();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // onPause nulls the helper, so each resume builds a fresh one before registering.
        if (mSensorHelper == null) {
            mSensorHelper = new SensorEventHelper(this);
        }
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
        // Re-reads the location when the client is already connected, for example after returning
        // from the GPS settings screen.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            getCurrentLocation();
        }
        checkNet();
    }

    /**
     * Only warns with a toast. Callers continue whether or not the device is online.
     */
    private void checkNet() {
        if (!ConnectUtil.isConnected(this)) {
            ToastUtil.showToast(getString(R.string.no_network_please_checkout));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the sensor and drops the helper's marker reference; onResume recreates it.
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
        mapView.onPause();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            Log.d("googlemapLife", "------onLocationResult +-----");
                            super.onLocationResult(locationResult);
                        }
                    });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The map's own state is saved into the same bundle that onCreate later hands back to
        // mapView.onCreate.
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        //判断是否已连接
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }


    /**
     * Only coarse location is requested, with request code 1, which onRequestPermissionsResult
     * matches. Below Android M the permission is granted at install, so setup continues straight
     * away.
     */
    private void startMyLocation() {
        //判断是否授权，没授权申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查是否已授权
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                //请求授权
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                return;
            } else {
                isOpenGps();
            }
        } else {
            isOpenGps();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the user denies, nothing more happens: the client is never built, no fix arrives, and
        // submit stays blocked by the null location.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            isOpenGps();
            mGoogleApiClient.connect();
        }
    }

    /**
     * Makes only the first fix apply the extra zoom step in onLocationChanged.
     */
    private boolean isFirstLoc = true;

    //gps是否开启
    private void isOpenGps() {
        // The GPS dialog does not block. The client is built whether or not GPS is on, and the
        // settings screen is opened with request code 200.
        boolean isOpen = GpsUtil.isOPen(this);
        if (!isOpen) {
            DialogUtil.showDialog(this, getString(R.string.warm_prompt), getString(R.string.open_gps), true, getString(R.string.cancel), getString(R.string.go_set), false,
                    new DialogUtil.OnBtnListener() {
                        @Override
                        public void onBtnConfirm(Object data) {
                            //跳转到GPS设置页面
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 200);
                        }

                        @Override
                        public void onBtnCancel(Object data) {
                        }
                    });
        }
        buildGoogleApiClient();
    }

    /**
     * Each call replaces any earlier client. Connecting happens in onStart or after the permission
     * grant.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.d("googlemapjo", "---------buildGoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Starting values only. Every fix and camera stop overwrites them, and getAddress works from
     * its own parameters.
     */
    private double lat = 1.332;
    private double lon = 103.850;

    @Override
    public void onMapReady(@NonNull GoogleMap mMap) {
        // Stored before setUpMap, which reads the field.
        googleMap = mMap;
        try {
            setUpMap();
            mMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs after connect succeeds and reads the first location through LocationManager, not
        // the fused provider.
        getCurrentLocation();

    }

    //获取当前定位
    private void getCurrentLocation() {
        // Prefers the network provider and falls back to GPS, asking for updates every 5000 ms or
        // 10 m to onLocationChanged. If neither provider is on, nothing is requested. A null
        // last-known fix means the screen waits for the first update.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // getting network status
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Location location = null;
        if (isNetworkEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } else if (isGPSEnabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        if (location != null)
            drawMarker(location);
    }

    /**
     * 绘制出我的位置
     *
     * @param location
     */
    private void drawMarker(Location location) {


        // Does nothing before the map is ready. It sets the location field without geocoding; the
        // animated camera move then ends in onCameraIdle, which fetches the address.
        if (googleMap != null) {
            // 我的位置
            googleMap.clear();
            lat = location.getLatitude();
            lon = location.getLongitude();
            this.location = new LatLng(location.getLatitude(), location.getLongitude());
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(this.location, zoomMap));
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix moves the camera to the device position, so the map center returns to the
        // device after every update that passes the 5000 ms / 10 m filter.
        if (location != null) {

            Log.d("googlemapjo", "---------onLocationChanged");
            lat = location.getLatitude();
            lon = location.getLongitude();

            // The zoom-only move runs once, on the first fix after the map exists.
            if (isFirstLoc && googleMap != null) {
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoomMap));  //地图缩放级别
                isFirstLoc = false;
            }

            this.location = new LatLng(lat, lon);  //经纬度的对象。
            if (googleMap != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.location, zoomMap)); //地图移动到指定的经纬度
            }

            // Geocodes the fix directly. The camera move above also triggers onCameraIdle, which
            // geocodes the same point again.
            getAddress(lat, lon);
        }

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * 地图的地址位置更新
     **/
    @Override
    public void onCameraIdle() {
        // The camera target is the map center. After a drag, that center becomes the submitted
        // point, because getAddress stores it in the location field.
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        LatLng target = cameraPosition.target;
        if (target != null) {
            lat = target.latitude;
            lon = target.longitude;
            getAddress(lat, lon);

            Log.d("setChildViewLocationegr", "onCameraIdle--latitude " + target.latitude + " longitude " + target.longitude);
        }
    }

    //获取地址
    private void getAddress(double lat, double lon) {
        // Writing the shared location field here is what makes the submitted coordinates follow
        // the last geocoded point.
        location = new LatLng(lat, lon);
        ApiService apiService = RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
        // The query puts longitude first, then latitude, comma-separated: lat 10.5 and lon 20.25
        // give "20.25,10.5".
        String url = "https://restapi.amap.com/v3/geocode/regeo?key=YOUR_AMAP_KEY&location=" + location.longitude + "," + location.latitude;
        apiService.getGoogleMapAddress(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DefaultObserver<Object>() {
                    @Override
                    public void onNext(@NonNull Object object) {
                        try {

                            // The response body arrives as a generic Object. Serializing it with
                            // Gson yields JSON text that org.json can walk.
                            JSONObject jsonObject = new JSONObject(new Gson().toJson(object));
                            JSONObject regeocode = jsonObject.optJSONObject("regeocode");

                            String info = jsonObject.optString("info");
                            String address;
                            // Uses formatted_address only when info is "OK" and regeocode is
                            // present. Otherwise the label shows "--".
                            if (info.equals("OK") && regeocode != null) {
                                address = regeocode.optString("formatted_address");  // 详细地址名
                            } else {
                                address = "--";
                            }

                            tvLocation.setText(address);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed lookup shows nothing and leaves the previous address label in
                    // place.
                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
