/*
 * Tracks the device position through an AMap location client owned by a single lazily created
 * instance, keeps the latest fix in memory and in SPUtil preferences, and reports it to the
 * server. The constructor wires up the listener and builds the options. Nothing runs until start()
 * hands those options to the client and starts it; after that, each successful fix runs the
 * listener. The getters fall back to values persisted by an earlier fix, and distance supplies the
 * metre figure that decides when a fix is uploaded.
 */
package com.zalrorel.winkchat.utils;

import android.text.TextUtils;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.bus.busBeans.GPSEvent;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.BooleanCall;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LocationUtil {


    private String                    adCode         = "";
    private AMapLocationClient        mLocationClient = null;
    private AMapLocationClientOption  mLocationOption = null;
    private double                    longitude = 0; // 经度
    private double                    latitude  = 0;  // 纬度
    /**
     * Position last sent with updatePos. Both stay 0 until the first upload, which the listener
     * reads as "nothing uploaded yet".
     */
    private double                    uploadedLongitude = 0;
    private double                    uploadedLatitude  = 0;
    private static double             EARTH_RADIUS = 6371.393; // 地球半径
    /**
     * Static guard so start() configures and starts the client at most once, however often it is
     * called.
     */
    private static boolean isStart = false;

    /**
     * Holder class: the instance, and with it the location client, is created on the first
     * getInstance() call.
     */
    private static class LocationUtilInstance {
        private final static LocationUtil mLocationUtil = new LocationUtil();
    }

    private LocationUtil() {
        mLocationClient = new AMapLocationClient(SampleApplicationLike.getApp());
        mLocationClient.setLocationListener(location -> {
            // A null location or a non-zero error code is ignored: no field, preference or event
            // changes.
            if (location != null && location.getErrorCode() == 0) {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                String adCode = location.getAdCode();
                LogUtil.w("location", longitude + ":" + latitude + ":" + adCode);

                // Store and upload only on the first fix (nothing uploaded yet) or after a move of
                // more than 1000 metres (distance returns metres) from the last uploaded position.
                // Smaller moves still update the fields and post GPSEvent.
                if ( (this.uploadedLongitude == 0 && this.uploadedLatitude == 0) || distance(this.uploadedLatitude, this.uploadedLongitude,latitude,longitude) > 1000) {
                    SPUtil.write("location", "longitude", longitude + "");
                    SPUtil.write("location", "latitude", latitude + "");
                    SPUtil.write("location", "adCode", adCode + "");
                    this.uploadedLongitude = longitude;
                    this.uploadedLatitude = latitude;
                    PostRequest.getPostRequest().updatePos(latitude, longitude, adCode).enqueue(new Callback<BooleanCall>() {
                        @Override
                        public void onResponse(Call<BooleanCall> call, Response<BooleanCall> response) {
                            // Runs on any reply, whatever its status. Only then is the cached
                            // user's city field set to this fix's adCode. The uploaded position
                            // was already advanced before the request, so onFailure leaves nothing
                            // to undo.
                            UserInfo userInfo = UserManager.getInstance().getUserInfo();
                            if (userInfo != null) {
                                userInfo.city = adCode;
                            }
                        }

                        @Override
                        public void onFailure(Call<BooleanCall> call, Throwable t) {

                        }
                    });
                }
                // The fields are updated on every good fix; the comparison above uses the last
                // uploaded position instead.
                this.longitude = longitude;
                this.adCode = adCode;
                this.latitude = latitude;

                RxBus2.getInstance().post(new GPSEvent(location.getCity(), location.getCityCode()));
            }
        });
        // The option is only prepared here; its settings reach the client when start() passes it
        // with setLocationOption.
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(5 * 60 * 1000); // 5分钟更新一次
        mLocationOption.setNeedAddress(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setHttpTimeOut(60000);
        mLocationOption.setLocationCacheEnable(true);
    }

    public static LocationUtil getInstance() {
        return LocationUtilInstance.mLocationUtil;
    }

    public void start() {
        if (isStart) {
            return;
        }
        isStart = true;
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**
     * 0 means no fix yet in this process, so the persisted longitude is parsed instead. If nothing
     * was saved it stays 0, and the preference is read again on every call. getLatitude works the
     * same way.
     */
    public double getLongitude() {
        if (longitude == 0) {
            String sLongitude = SPUtil.readString("location", "longitude");
            longitude = TextUtils.isEmpty(sLongitude) ? 0 : Double.parseDouble(sLongitude);
        }
        return longitude;
    }

    public double getLatitude() {

        if (latitude == 0) {
            String sLatitude = SPUtil.readString("location", "latitude");
            latitude = TextUtils.isEmpty(sLatitude) ? 0 : Double.parseDouble(sLatitude);
        }

        return latitude;
    }

    /**
     * The field starts empty, so before the first fix the code persisted by an earlier run is
     * returned, or an empty string if none was saved.
     */
    public String getAdCode() {
        if (adCode.equals("")) {
            String sAdcode = SPUtil.readString("location", "adCode");
            adCode = TextUtils.isEmpty(sAdcode) ? "" : sAdcode;
        }
        return adCode;
    }

    /**
     * Haversine distance between two points given in degrees, rounded to whole metres. Example:
     * 0.01° of latitude at a fixed longitude is 0.01·π/180 ≈ 0.0001745 rad; times 6371.393 km that
     * is ≈ 1.112 km, so 1112 is returned, which passes the listener's 1000 metre threshold.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double difference = radLat1 - radLat2;
        double mdifference = rad(lng1) - rad(lng2);
        double distance = 2 * Math.asin(Math.sqrt(Math.abs(Math.pow(Math.sin(difference / 2), 2) + Math.cos(radLat1)
                * Math.cos(radLat2) * Math.pow(Math.sin(mdifference / 2), 2))));
        distance = distance * EARTH_RADIUS; //地球半径，返回值单位为公里
        distance = Math.round(distance * 1000);//返回以米为单位的整形数据。
        return distance;
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }
}
