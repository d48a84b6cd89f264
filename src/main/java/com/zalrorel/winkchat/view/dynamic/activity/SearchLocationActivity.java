/*
 * Lets the user pick a place and returns the chosen PoiItem to the caller under SELECT_RESULT with
 * RESULT_OK. Callers make the launch intent with Builder, and parseIntent copies its extras into
 * fields that every later query reads. With a nonzero start coordinate, the nearby list is queried
 * around it. Otherwise location permission is requested, and the first usable fix overwrites
 * coordinates, city and area code, then queries again. A province/city list loads from an asset in
 * the background for a two-level city picker, and typing runs a delayed keyword search in a second
 * list.
 */
package com.zalrorel.winkchat.view.dynamic.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LocationUtil;
import com.amap.api.services.core.PoiItem;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.City;
import com.zalrorel.winkchat.utils.HandlerPool;
import com.zalrorel.winkchat.utils.ItemDividerLinearLayout;
import com.zalrorel.winkchat.utils.KeyBoardUtil;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.StatusBarUtil;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.dynamic.adapter.SearchLocationAdapter;
import com.zalrorel.winkchat.view.toast.IToast;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the text watcher, the item-select callback for both adapters, the location listener
 * and the permission callback receiver, so all those events meet in this one instance.
 */
public class SearchLocationActivity extends BaseActivity implements TextWatcher, SearchLocationAdapter.SelectItemCallback, AMapLocationListener, EasyPermissions.PermissionCallbacks {

    private RecyclerView nearRecycleView;
    private RecyclerView poiSearchRecycleView;
    private SearchLocationAdapter nearAdapter;
    private SearchLocationAdapter poiSearchAdapter;
    private TextView currCity;
    private View title, cancel, inputHint, clearInput;
    private EditText inputKey;

    /**
     * Zero means no coordinate was given; onCreate only trusts the pair when both are nonzero.
     */
    private double lat, lon;
    /**
     * cityName and adCode hold the current city and its area code, used in queries and stamped
     * onto returned header items; poi is passed through to every query, with null sent as an empty
     * string.
     */
    private String cityName, headItemStr, poi, adCode;
    private boolean showFilterCity, mustLocationPer,isDynamic;
    private OptionsPickerView selectAddress;
    private List<City> cityData;

    private static final String lat_key = "lat_key";
    private static final String lon_key = "lon_key";
    private static final String city_name_key = "city_name_key";
    private static final String head_item_str_key = "head_item_str_key";
    private static final String show_filter_city_key = "show_filter_city_key";
    private static final String poi_list_key = "poi_list_key";
    private static final String must_location_per = "must_location_per";
    private static final String is_dynamic = "is_dynamic";
    /**
     * Last keyword sent to searchForKey, so the same text is not searched twice; showSearch resets
     * it.
     */
    private String search_str = "";
    private static final String default_city_code="default_city_code";

    /**
     * Handler used only to delay searches after typing; afterTextChanged clears all of its pending
     * callbacks and messages.
     */
    Handler handler= HandlerPool.INSTANCE.getHandler("SearchLocationActivity", true);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.darkMode(this,true);
        super.onCreate(savedInstanceState);
        parseIntent();
        initTitle();
        initView();
        // Both coordinates nonzero: query around them. Otherwise start locating and meanwhile
        // query by city name alone, so the list can fill before or without a fix.
        if(lat!=0&&lon!=0){
            getNearPoiInfo();
        }else {
            initLocation();
            getNearPoiInfo(cityName, false);
        }
        // The city list loads on every create; the city picker refuses to open until cityData is
        // set.
        initCity();

    }

    private void initCity(){
        // Reads the asset line by line on an io thread and joins the lines without separators,
        // which JSON tolerates. Gson parses on a computation thread. On a read error onError does
        // nothing, so cityData stays null and tapping the city shows the load error toast.
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            StringBuilder builder = new StringBuilder();
            try {
                AssetManager assetManager = getApplication().getAssets();
                BufferedReader b = new BufferedReader(new InputStreamReader(
                        assetManager.open("json/province.json")));
                String line = null;
                while ((line = b.readLine()) != null) {
                    builder.append(line);
                }
                emitter.onNext(builder.toString());
                emitter.onComplete();
            } catch (IOException e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        add(d);
                    }

                    @Override
                    public void onNext(String s) {
                        Gson gson = new Gson();
                        cityData = gson.fromJson(s, new TypeToken<List<City>>() {
                        }.getType());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Missing extras come back as 0, null or false; zero coordinates select the locating path in
     * onCreate.
     */
    private void parseIntent() {
        lon = getIntent().getDoubleExtra(lon_key, 0);
        lat = getIntent().getDoubleExtra(lat_key, 0);
        cityName = getIntent().getStringExtra(city_name_key);
        headItemStr = getIntent().getStringExtra(head_item_str_key);
        showFilterCity = getIntent().getBooleanExtra(show_filter_city_key, false);
        poi = getIntent().getStringExtra(poi_list_key);
        adCode=getIntent().getStringExtra(default_city_code);
        mustLocationPer = getIntent().getBooleanExtra(must_location_per, false);
        isDynamic=getIntent().getBooleanExtra(is_dynamic,false);
    }


    /**
     * EasyPermissions calls this method again once the permission is granted, so the granted
     * branch needs no other trigger. Only coarse location is checked. The client reports every
     * 1000 ms until onLocationChanged stops it after the first usable fix.
     */
    @AfterPermissionGranted(REQUEST_LOCATION_PER)
    protected void initLocation() {
        //判断是否有定位权限
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locationClient = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            //设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //定位间隔，单位毫秒
            mLocationOption.setInterval(1000);
            //设置返回地址信息
            mLocationOption.setNeedAddress(true);
            //关闭模拟位置信息
            mLocationOption.setMockEnable(false);
            // 设置定位参数
            locationClient.setLocationOption(mLocationOption);
            // 启动定位
            locationClient.startLocation();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.location_per_alert), REQUEST_LOCATION_PER, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }


    private void initTitle() {
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
        currCity = findViewById(R.id.curr_city);
        currCity.setText(cityName);
        currCity.setVisibility(showFilterCity ? View.VISIBLE : View.GONE);
        // A new picker is built on each tap from the loaded cityData.
        currCity.setOnClickListener(v -> {
            if (cityData == null) {
                IToast.show(this, getString(R.string.App_LoadDataError));
                return;
            }
            // options1 indexes the province and options2 the city inside it; for example 2 and 0
            // pick the first city of the third province. The label, cityName and adCode change
            // together, and fromClick true keeps the reload from being ignored when coordinates
            // are positive.
            selectAddress = new OptionsPickerView.Builder(this, (options1, options2, options3, v1) -> {
                currCity.setText(cityData.get(options1).city.get(options2).name);
                cityName = cityData.get(options1).city.get(options2).name;
                adCode=cityData.get(options1).city.get(options2).code;
                getNearPoiInfo(cityName,true);
            }).setLayoutRes(R.layout.select_activity_time_custom, v2 -> {
                TextView ctitle = v2.findViewById(R.id.title);
                ctitle.setText(R.string.UserInfo_SelectCountry);
                v2.findViewById(R.id.cancel).setOnClickListener(v3 -> selectAddress.dismiss());
                // returnData passes the current wheel selection to the listener above before the
                // dialog closes.
                v2.findViewById(R.id.ok).setOnClickListener(v4 -> {
                    selectAddress.returnData();
                    selectAddress.dismiss();
                });
            })
                    .setOutSideCancelable(true)
                    .setCyclic(false, false, false)
                    .setContentTextSize(18)
                    .build();
            // Parallel lists share cityData's indices: province names, and for each province the
            // names of its cities, so the picker's indices map straight back into cityData.
            List<String> province = new ArrayList<>(cityData.size());
            List<List<String>> cities = new ArrayList<>(cityData.size());
            for (int i = 0; i < cityData.size(); i++) {
                City cityE = cityData.get(i);
                province.add(cityE.name);
                List<String> city = new ArrayList<>(cityE.city.size());
                for (int j = 0; j < cityE.city.size(); j++) {
                    city.add(cityE.city.get(j).name);
                }
                cities.add(city);
            }

            selectAddress.setPicker(province, cities);
            selectAddress.show();


        });

    }

    private void initView() {
        title = findViewById(R.id.title);
        cancel = findViewById(R.id.cancel);
        inputHint = findViewById(R.id.input_hint);
        inputKey = findViewById(R.id.input_key);
        // Cancel leaves search mode and the hint enters it; only one of hint and cancel is visible
        // at a time.
        cancel.setOnClickListener(v -> hideSearch());
        inputHint.setOnClickListener(v -> showSearch());
        clearInput = findViewById(R.id.clear);
        clearInput.setOnClickListener(v -> {
            inputKey.setText("");
        });
        inputKey.addTextChangedListener(this);

        nearRecycleView = findViewById(R.id.nearbyRecyclerView);
        nearRecycleView.setLayoutManager(new LinearLayoutManager(this));
        nearAdapter = new SearchLocationAdapter(this);
        nearRecycleView.setAdapter(nearAdapter);
        poiSearchRecycleView = findViewById(R.id.poiList);
        poiSearchRecycleView.setLayoutManager(new LinearLayoutManager(this));
        poiSearchAdapter = new SearchLocationAdapter(this);
        poiSearchRecycleView.setAdapter(poiSearchAdapter);
        poiSearchRecycleView.addItemDecoration(new ItemDividerLinearLayout(ActivityCompat.getColor(this, R.color.color_1acbd3d9), ScreenUtil.dip2px(this, 1)));
        nearRecycleView.addItemDecoration(new ItemDividerLinearLayout(ActivityCompat.getColor(this, R.color.color_1acbd3d9), ScreenUtil.dip2px(this, 1)));

        // Until nearby results arrive, the list shows only the header item. It has a title and no
        // coordinate, which onSelect treats as a header.
        if (!TextUtils.isEmpty(headItemStr)) {
            List<PoiItem> list = new ArrayList<>();
            PoiItem headItem = new PoiItem(null, null, headItemStr, null);
            list.add(headItem);
            nearAdapter.setDatas(list);
        }
        // Consumes every editor action, so the keyboard's action key does nothing; searches start
        // only from text changes.
        inputKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });
        // Both lists report taps to onSelect, which tells them apart by the coordinate and by
        // search mode.
        poiSearchAdapter.setCallback(this);
        nearAdapter.setCallback(this);
    }

    /**
     * Swaps the title and hint for the input box and result list, then clears old results. It also
     * resets search_str so a keyword searched in an earlier session runs again.
     */
    private void showSearch() {
        title.setVisibility(View.GONE);
        inputHint.setVisibility(View.GONE);
        inputKey.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);
        poiSearchRecycleView.setVisibility(View.VISIBLE);
        poiSearchAdapter.clearData();
        search_str = "";
        KeyBoardUtil.openKeybord(inputKey, this);
    }

    /**
     * Clearing the text fires afterTextChanged, but the delayed task skips empty text. The
     * translucent dark background is set ready for the next session; searchForKey switches it to
     * the app background once results come back.
     */
    private void hideSearch() {
        inputKey.setText("");
        KeyBoardUtil.closeKeybord(inputKey, this);
        title.setVisibility(View.VISIBLE);
        inputHint.setVisibility(View.VISIBLE);
        inputKey.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        poiSearchRecycleView.setVisibility(View.GONE);
        poiSearchRecycleView.setBackgroundColor(Color.parseColor("#66000000"));
    }

    /**
     * Back leaves search mode first; the cancel button's visibility is the search-mode flag.
     */
    @Override
    public void onBackPressed() {
        if (cancel.getVisibility() == View.VISIBLE) {
            hideSearch();
        } else {
            super.onBackPressed();
        }
    }



    /**
     * Queries places around lon/lat for cityName. Results are shown only when headItemStr is
     * non-empty; otherwise they are dropped and the list keeps its old content. The list is cast
     * to ArrayList and changed in place.
     */
    private void getNearPoiInfo() {
        LocationUtil.getLocations2("", cityName, poi == null ? "" : poi, lon, lat, new Function1<List<PoiItem>, Unit>() {
            @Override
            public Unit invoke(List<PoiItem> list) {
                ArrayList<PoiItem> poiItems = (ArrayList<PoiItem>) list;
                if (poiItems != null && !TextUtils.isEmpty(headItemStr)) {
                    String adCode=null;
                    String cityCode=null;
                    // In dynamic mode with at least two results, the first result's area code and
                    // city name are kept to build a city header.
                    if(isDynamic&&poiItems.size()>1){
                        PoiItem poiItem= poiItems.get(0);
                        adCode=poiItem.getAdCode();
                        cityCode=poiItem.getCityName();
                    }
                    // The header goes to index 0 and is marked "no". A city header titled with
                    // cityName and marked "default" goes to index 1. For example, results A, B, C
                    // in dynamic mode become header, city header, A, B, C.
                    PoiItem headItem=new PoiItem(null,null,headItemStr,null);
                    headItem.setDirection("no");
                    poiItems.add(0, headItem);
                    if(isDynamic&&(!TextUtils.isEmpty(adCode)&&!TextUtils.isEmpty(cityCode))){
                        PoiItem cityHeadIem=new PoiItem(null,null,cityName,null);
                        cityHeadIem.setDirection("default");
                        cityHeadIem.setAdCode(adCode);
                        cityHeadIem.setCityName(cityCode);
                        poiItems.add(1,cityHeadIem);
                    }
                    nearAdapter.setDatas(poiItems);
                }
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Same as the method above, except the query uses whatever lon/lat hold at call time, which is
     * zero from onCreate. The callback drops its result when both coordinates are already
     * positive, meaning a fix arrived meanwhile, unless the call came from the city picker.
     */
    private void getNearPoiInfo(String cityName, boolean fromClick) {
        LocationUtil.getLocations2("", cityName, poi == null ? "" : poi, lon, lat, new Function1<List<PoiItem>, Unit>() {
            @Override
            public Unit invoke(List<PoiItem> list) {
               if(lat>0&&lon>0&&!fromClick){
                   return Unit.INSTANCE;
               }
                ArrayList<PoiItem> poiItems = (ArrayList<PoiItem>) list;
                if (poiItems != null && !TextUtils.isEmpty(headItemStr)) {
                    String adCode=null;
                    String cityCode=null;
                    if(isDynamic&&poiItems.size()>1){
                        PoiItem poiItem= poiItems.get(0);
                        adCode=poiItem.getAdCode();
                        cityCode=poiItem.getCityName();
                    }
                    PoiItem headItem=new PoiItem(null,null,headItemStr,null);
                    headItem.setDirection("no");
                    poiItems.add(0, headItem);
                    if(isDynamic&&(!TextUtils.isEmpty(adCode)&&!TextUtils.isEmpty(cityCode))){
                        // Uses the field, not the parameter that shadows it; on the picker path
                        // they hold the same value.
                        PoiItem cityHeadIem=new PoiItem(null,null,SearchLocationActivity.this.cityName,null);
                        cityHeadIem.setDirection("default");
                        cityHeadIem.setAdCode(adCode);
                        cityHeadIem.setCityName(cityCode);
                        poiItems.add(1,cityHeadIem);
                    }
                    nearAdapter.setDatas(poiItems);
                }
                return Unit.INSTANCE;
            }
        });
    }


    /**
     * Runs a keyword search in cityName. An empty result clears the list; otherwise the adapter
     * gets the key and the items. If the list is still empty while the box has text, one grey
     * not-found row is shown instead, written as font markup and with no coordinate.
     */
    private void searchForKey(String key) {
        if(search_str.equals(key)){
            return;
        }
        search_str=key;
        LocationUtil.getLocations(key, cityName, poi == null ? "" : poi, new Function1<List<PoiItem>, Unit>() {
            @Override
            public Unit invoke(List<PoiItem> list) {
                if (list.isEmpty()) {
                    poiSearchAdapter.clearData();
                } else {
                    poiSearchAdapter.setKey(key);
                    poiSearchAdapter.setDatas(list);
                }
                // Replaces the translucent background set by hideSearch once real content is
                // shown.
                poiSearchRecycleView.setBackgroundColor(getResources().getColor(R.color.appBgColor));
                if (poiSearchAdapter.getItemCount() == 0 && inputKey.length() > 0) {
                    List<PoiItem> poiItems = new ArrayList<>();
                    PoiItem poi = new PoiItem(null, null, "<font color=\"#999999\">" + getString(R.string.Nearby_SearchLocationNotFound) + "</font>", null);
                    poiItems.add(poi);
                    poiSearchAdapter.setDatas(poiItems);
                }
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    /**
     * Each edit cancels the pending task and schedules a new one 1000 ms later, so a search runs
     * only after a second without typing. Empty text starts no search and leaves the clear
     * button's visibility unchanged.
     */
    @Override
    public void afterTextChanged(Editable s) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inputKey.getText().length() > 0) {
                    clearInput.setVisibility(View.VISIBLE);
                    searchForKey(inputKey.getText().toString());
                }
            }
        }, 1000);
    }

    /**
     * Outside search mode, an item with no coordinate (the header or the city header) gets the
     * current cityName and adCode before it is returned, replacing any values the city header
     * carried. Every other item, including search rows, is returned unchanged. Either way the
     * screen closes.
     */
    @Override
    public void onSelect(PoiItem poiItem) {
        if(poiItem.getLatLonPoint()==null&&cancel.getVisibility() != View.VISIBLE) {
            Intent intent = new Intent();
            poiItem.setCityName(cityName);
            poiItem.setAdCode(adCode);
            intent.putExtra(SELECT_RESULT, poiItem);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            Intent intent = new Intent();
            intent.putExtra(SELECT_RESULT, poiItem);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Non-null only while locating; it is set to null after the first usable fix or in onDestroy.
     */
    protected AMapLocationClient locationClient;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only a fix with error code 0 and a non-empty city and area code is accepted; others are
        // ignored while the client keeps polling. The null check drops fixes that arrive after the
        // client has been released.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0 && !TextUtils.isEmpty(aMapLocation.getCity())&&!TextUtils.isEmpty(aMapLocation.getAdCode())) {
            if (locationClient == null) {
                return;
            }
            lon=aMapLocation.getLongitude();
            lat=aMapLocation.getLatitude();
            adCode=aMapLocation.getAdCode();
            cityName = aMapLocation.getCity();
            currCity.setText(cityName);
            // Stops and releases the client after the first usable fix, then queries around the
            // new coordinates; currCity already shows the new city.
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
            getNearPoiInfo();
        }
    }

    @Override
    protected boolean isUseDefaultTheme() {
        return false;
    }
    /**
     * Releases the client when leaving before any usable fix arrived.
     */
    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }


    /**
     * Passes results to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied and reruns the annotated initLocation on a grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_location;
    }


    /**
     * Empty because a grant reruns initLocation through its annotation.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }


    /**
     * Only a permanent denial opens the settings dialog. It uses the same request code, so
     * returning from settings reaches onActivityResult.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == REQUEST_LOCATION_PER) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this)
                        .setTitle(R.string.Common_remind).setRationale(R.string.App_LocationPermissionAuthorizeTips)
                        .setNegativeButton(R.string.Common_Cancel).setPositiveButton(R.string.Nearby_Apply_to_perimer_settting).setRequestCode(requestCode).build().show();
            }
        }
    }

    public static final String SELECT_RESULT = "select_result";
    /**
     * Shared by the permission request, the settings dialog and the onActivityResult check.
     */
    public static final int REQUEST_LOCATION_PER = 366;

    /**
     * On return from settings, locating is retried if the permission is now held. Without it, the
     * screen closes only when mustLocationPer was set; otherwise it stays on the city-only
     * results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_LOCATION_PER){
            if(EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)){
                initLocation();
            }else if(mustLocationPer){
                finish();
            }
        }
    }

    /**
     * Collects launch options and writes them as the extras that parseIntent reads.
     */
    public static class Builder {
        private double lat, lon;
        private String cityName, headItem, poi,adCode,defaultCity,defaultCityCode;
        private boolean showFilterCity, mustLocationPer,isDyamic;


        public Builder setCityName(String cityName) {
            this.cityName = cityName;
            return this;
        }
        public Builder setAdCode(String adCode) {
            this.adCode = adCode;
            return this;
        }

        public Builder setHeadItem(String headItem) {
            this.headItem = headItem;
            return this;
        }

        public Builder setShowFilterCity(boolean showFilterCity) {
            this.showFilterCity = showFilterCity;
            return this;
        }

        public Builder setPoi(String poi) {
            this.poi = poi;
            return this;
        }

        public Builder setMustLocationPer(boolean perMust) {
            this.mustLocationPer = perMust;
            return this;
        }

        /**
         * Used only as a fallback when no city name (or no area code) is set.
         */
        public Builder setDefaultCity(String cityName,String adCode) {
            this.defaultCity =cityName;
            this.defaultCityCode=adCode;
            return this;
        }

        /**
         * Takes longitude first, then latitude.
         */
        public Builder setLocation(double lon,double lat){
            this.lat=lat;
            this.lon=lon;
            return this;
        }

        public Builder setIsDyamic(boolean yes){
            isDyamic=yes;
            return this;
        }



        /**
         * A city name needs an area code, and either a city or a default city must be set;
         * otherwise it throws. For example, setDefaultCity with "X" and code "1" and no city
         * yields city extra "X" and code "1".
         */
        public Intent build(Context context) {
            if(!TextUtils.isEmpty(cityName)&&TextUtils.isEmpty(adCode)){
                throw new IllegalStateException("设置了当前城市，必须设置adcode");
            }
            if(TextUtils.isEmpty(cityName)&&TextUtils.isEmpty(defaultCity)){
                throw new IllegalStateException("必须设置当前城市或者默认城市");
            }
            Intent i = new Intent(context, SearchLocationActivity.class);
            i.putExtra(lat_key, lat);
            i.putExtra(lon_key, lon);
            // A null city falls back to the default city, and a null adCode falls back to the
            // default code, each checked on its own.
            i.putExtra(city_name_key, cityName==null?defaultCity:cityName);
            i.putExtra(head_item_str_key, headItem);
            i.putExtra(show_filter_city_key, showFilterCity);
            i.putExtra(poi_list_key, poi);
            i.putExtra(default_city_code,adCode==null?defaultCityCode:adCode);
            i.putExtra(must_location_per, mustLocationPer);
            i.putExtra(is_dynamic,isDyamic);
            return i;
        }
    }
}
