/*
 * Lets the user write a post of text with either up to nine photos or one video, optionally tagged
 * with a place, and publish it. onCreate first fetches a settings object, which gives the default
 * place, the private-photo quota and a rule, and then starts a location fix that fills in a city
 * label; picking a place later replaces it. currSelectType is set by the media handlers and the
 * adapter callbacks, and it decides which picker dialog onSelect shows and which upload path
 * publish takes. publish compresses and uploads the video or each photo, gathers the returned ids,
 * and hands them with the place JSON to the four-argument publish, which posts the text.
 */
package com.zalrorel.winkchat.view.dynamic.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.bus.busBeans.NearbyRefreshListEvent;
import com.zalrorel.winkchat.model.ShowPhoto;
import com.zalrorel.winkchat.model.beans.NetBean;
import com.zalrorel.winkchat.model.beans.PartSetting;
import com.zalrorel.winkchat.model.beans.Place;
import com.zalrorel.winkchat.model.beans.PublishResult;
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean;
import com.zalrorel.winkchat.model.beans.Video;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.model.http.retrofit.MultiPartUtil;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.utils.DialogUtil;
import com.zalrorel.winkchat.utils.DialogUtilKtKt;
import com.zalrorel.winkchat.utils.MD5;
import com.zalrorel.winkchat.utils.MediaPathUtil;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.SelectPhotoUtilKt;
import com.zalrorel.winkchat.utils.SelectVideoUtil;
import com.zalrorel.winkchat.utils.StatusBarUtil;
import com.zalrorel.winkchat.utils.UmengDiyEventUtilKt;
import com.zalrorel.winkchat.utils.UmengEventBean;
import com.zalrorel.winkchat.utils.VideoUtil;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.dynamic.adapter.DynamicItemTouch;
import com.zalrorel.winkchat.view.dynamic.adapter.SelectImgAdapter2;
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog;
import com.zalrorel.winkchat.view.dynamic.dialog.SelectPhotoOrVideoDialog;
import com.zalrorel.winkchat.view.iwidget.editfilter.MaxLengthFilter;
import com.zalrorel.winkchat.view.media.CameraXActivity;
import com.zalrorel.winkchat.view.toast.IToast;
import com.zalrorel.winkchat.view.video.VideoPlayFragment;
import com.luck.picture.lib.entity.LocalMedia;
import com.previewlibrary.GPreviewBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import top.zibin.luban.Luban;

/**
 * Acts as its own click listener, adapter callback, location listener and permission callback
 * receiver, so every flow returns into the fields declared below.
 */
public class WriteDynamicActivity extends BaseActivity implements View.OnClickListener, SelectImgAdapter2.SelectImgCallback, AMapLocationListener, EasyPermissions.PermissionCallbacks {

    public static final int READ_WRITE_PHOTO = 794;
    public static final int READ_WRITE_TAKE_PHOTO = 446;
    public static final int READ_WRITE_TAKE_VIDEO = 447;
    public static final int READ_WRITE_VIDEO = 444;
    public static final int READ_WRITE_TAKE_VIDEO_PHOTO = 445;
    /**
     * Maximum video length in seconds. It is passed to the camera as max_length_key, used as the
     * end of the zipVideo range, and multiplied by 1000L for the preview fragment (60 becomes
     * 60000 ms).
     */
    public static final int video_max_length = 60;
    /**
     * Minimum video length in seconds, sent to the camera; the checks on picked or returned videos
     * use the matching literal 3000 ms instead.
     */
    public static final int video_min_length = 3;
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them.
     */
    private static final int REQUEST_SEARCH_LOCATION = 258;
    private static final int REQUEST_SELECT_PHOTO = 257;
    public static final int REQUEST_TAKE_PHOTO = 96;
    public static final int REQUEST_TAKE_VIDEO = 230;
    public static final int REQUEST_SELECT_VIDEO = 765;
    public static final int REQUEST_TAKE_PHOTO_OR_VIDEO = 358;
    private RecyclerView imgContent;
    private EditText inputContent;
    /**
     * Stays true until a usable location fix or a place choice arrives. publish builds a Place
     * from selectPoi only when this is false, so the two must change together.
     */
    private boolean noLocation = true;
    private SelectImgAdapter2 adapter;
    private TextView myLocation;
    private AMapLocationClient locationClient;
    /**
     * lat, lon, cityCode, cityName and adCode hold the last good location fix. They are passed to
     * the place search as defaults and cleared when the user chooses not to show a location.
     */
    private double lat;
    private double lon;
    private String cityCode;
    private String cityName;
    private String adCode;
    private Dialog dialog;
    /**
     * True while the video preview fragment is on the back stack, so that Back pops the preview
     * instead of asking to cancel the post.
     */
    private boolean previewVideoing;
    private BottomListDialog bottomListDialog;
    private SelectPhotoOrVideoDialog selectPhotoOrVideoDialog;
    /**
     * Static, so the screen that launches this activity can set it beforehand; publish reads it
     * only to label the analytics event.
     */
    public static PublishIn publishIn;
    private Dialog confirmDialog;
    /**
     * Allows one retry: the first upload that fails with DURATION_EMPTY triggers a second zipVideo
     * pass, and this flag is then cleared so a second failure only shows a toast.
     */
    private boolean isFirstUpLoad;
    /**
     * Kept in a field so the retry in onError can hand the same callback back to zipVideo.
     */
    private VideoUtil.CutVideoCallback cutVideoCallback;
    /**
     * First settings rule whose type is 1, or null if the response has none.
     */
    private PartSetting.Rule rule;
    /**
     * Place that is sent with the post. It comes either from a location fix, which carries only
     * city name and adCode, or from the place search result.
     */
    private PoiItem selectPoi;
    private TextView editPrivate;
    private TextView editPrivateAlert;
    private View editPrivateLayout;
    private TextView limitAlert;
    /**
     * Private-photo quota from the settings; it stays 0 until the settings arrive, and only a
     * value above 0 enables marking photos as private.
     */
    private int private_limit;
    /**
     * Paths the adapter last reported as marked private. At publish time they are matched against
     * the current paths to find their positions.
     */
    private List<String> currSelectPrivatePaths;

    //0 或 1(图) 或 2(视频)
    private int currSelectType = 0;
    /**
     * Default place value from the settings, forwarded to the place search screen.
     */
    private String poi;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_write_dynamic;
    }


    @Override
    protected boolean isUseDefaultTheme() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.darkMode(this, true);
        super.onCreate(savedInstanceState);
        // The views must exist before the settings request, because its onSuccess writes to
        // limitAlert, editPrivateLayout and the adapter.
        initTitle();
        initView();

        //获取配置
        PostRequest.getPostRequest()
                .getPartSetting()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<PartSetting>(this) {
                    // The quota is pushed to the adapter again here, because initView passed
                    // private_limit while it was still 0. A positive limit shows the
                    // private-editing row; otherwise the alert explains the condition from
                    // private_cond. Location starts only after this succeeds, so a failed settings
                    // request never creates a location client.
                    @Override
                    public void onSuccess(PartSetting partSetting) {
                        //设置默认位置
                        poi = partSetting.default_poi;
                        // 设置私密照片次数
                        private_limit = partSetting.private_limit;
                        if (adapter != null) {
                            adapter.setMaxPrivateSize(private_limit);
                        }
                        if (private_limit > 0) {
                            limitAlert.setVisibility(View.GONE);
                            editPrivateLayout.setVisibility(View.VISIBLE);
                        } else {
                            limitAlert.setVisibility(View.VISIBLE);
                            limitAlert.setText(String.format(getString(R.string.FeedCreat_DontSetPrivate), partSetting.private_cond));
                            editPrivateLayout.setVisibility(View.GONE);
                        }
                        if (partSetting.rules != null) {
                            // Only the first type-1 rule is kept; the loop breaks on it, and any
                            // later rule of that type is ignored.
                            for (int i = 0; i < partSetting.rules.size(); i++) {
                                if (partSetting.rules.get(i).type == 1) {
                                    rule = partSetting.rules.get(i);
                                    break;
                                }
                            }
                        }
                        startLocation();
                    }
                });

    }

    /**
     * Uses the shared title bar: the back arrow is hidden, and the left Cancel and right Publish
     * texts both route through onClick.
     */
    private void initTitle() {
        ((View) findViewById(com.zalrorel.winkchat.store2.R.id.ivBack)).setVisibility(View.GONE);
        TextView cancel = findViewById(com.zalrorel.winkchat.store2.R.id.tvLeft);
        TextView title = findViewById(com.zalrorel.winkchat.store2.R.id.tvTitle);
        title.getPaint().setFakeBoldText(true);
        TextView pulish = findViewById(com.zalrorel.winkchat.store2.R.id.tvRight);
        cancel.setVisibility(View.VISIBLE);
        pulish.setVisibility(View.VISIBLE);
        title.setText(R.string.Publish_publishDynamics);
        cancel.setText(R.string.Common_Cancel);
        cancel.setTextColor(Color.parseColor("#999999"));
        cancel.setOnClickListener(this);
        pulish.setText(R.string.Publish_publish);
        pulish.setOnClickListener(this);
    }

    /**
     * Builds the media grid: an adapter capped at 9 items in 3 columns, with touch gestures on its
     * items handled by DynamicItemTouch through ItemTouchHelper. The text is limited to 1000 by
     * MaxLengthFilter.
     */
    private void initView() {
        editPrivateAlert = findViewById(R.id.edit_private_alert);
        editPrivateLayout = findViewById(R.id.edit_private_layout);
        editPrivate = findViewById(R.id.edit_private);
        editPrivate.setOnClickListener(this);
        limitAlert = findViewById(R.id.private_alert);
        inputContent = findViewById(R.id.input_content);
        imgContent = findViewById(R.id.img_content);
        myLocation = findViewById(R.id.my_location);
        findViewById(R.id.ll_location).setOnClickListener(this);
        adapter = new SelectImgAdapter2(this, 9);
        adapter.setMaxPrivateSize(private_limit);
        imgContent.setLayoutManager(new GridLayoutManager(this, 3));
        imgContent.setAdapter(adapter);
        adapter.setCallback(this);
        //将适配器加载到ItemTouchHelper中
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new DynamicItemTouch(adapter));
        //通过ItemTouchHelper操纵recyclerview
        itemTouchHelper.attachToRecyclerView(imgContent);
        inputContent.setFilters(new InputFilter[]{new MaxLengthFilter(1000)});
        //防止与外面的scrollview 滑动冲突
        inputContent.setOnTouchListener((v, event) -> {
            if (inputContent.canScrollVertically(1) || inputContent.canScrollVertically(-1)) {
                // 输入框可滚动时，禁止父view拦截事件
                v.getParent().requestDisallowInterceptTouchEvent(true);
                int action = event.getAction();
                // 手指抬起时恢复父view的拦截
                if (action == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        });
    }

    /**
     * Dispatches the title bar buttons, the location row and the private-photo toggle. Publishing
     * goes ahead only when both checkParams and checkRule return true.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case com.zalrorel.winkchat.store2.R.id.tvLeft:
                cancel();
                break;
            case com.zalrorel.winkchat.store2.R.id.tvRight:
                if (checkParams() && checkRule())
                    publish();
                break;
            case R.id.ll_location:
                // When no fix has given a city yet, the search opens on the default city string
                // and the fixed code shown here. The head item offers a "don't show location"
                // choice, which comes back to handlerPoiResult with direction "no".
                intent = new SearchLocationActivity.Builder()
                        .setPoi(poi)
                        .setDefaultCity(TextUtils.isEmpty(cityName) ? getString(R.string.App_DefaultCity) : cityName, TextUtils.isEmpty(cityCode) ? "110105" : cityCode)
                        .setAdCode(adCode)
                        .setLocation(lon, lat)
                        .setShowFilterCity(false)
                        .setHeadItem(getString(R.string.Publish_NoShowLoction))
                        .setIsDyamic(true)
                        .build(this);
                startActivityForResult(intent, REQUEST_SEARCH_LOCATION);
                break;
            case R.id.edit_private:
                // Private marking needs at least three items; with two, only the tip toast is
                // shown and edit mode stays as it is. onDataSizeChange enforces the same minimum
                // after deletions.
                if (adapter.getPaths().size() < 3) {
                    IToast.show(this, getString(R.string.FeedCreat_PrivateSetTips));
                    return;
                }
                // Toggles the adapter's private edit mode and swaps the button label and the tip.
                // The tip shows the quota while editing, e.g. a private_limit of 2 is formatted
                // into the string.
                if (adapter.isEditPrivate()) {
                    editPrivate.setText(getString(R.string.Info_SetPrivatePhoto));
                    adapter.setEditPrivate(false);
                    editPrivateAlert.setText(getString(R.string.FeedCreat_PrivateSetTips));
                } else {
                    editPrivate.setText(getString(R.string.Album_PrivateButtonDone));
                    editPrivateAlert.setText(String.format(getString(R.string.AlbumBrowser_FeedSettingPrivateTips), private_limit));
                    adapter.setEditPrivate(true);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Finishes at once when there is no media and no text. Otherwise it asks for confirmation:
     * Sure dismisses the dialog and finishes, and Cancel only dismisses it. The dialog is kept in
     * a field so that both lambdas can reach it.
     */
    private void cancel() {
        if (adapter.getPaths().isEmpty()
                && inputContent.getText().length() == 0) {
            finish();
            return;
        }
        confirmDialog = DialogUtil.createIosDialog(this,
                getString(R.string.Publish_GoWayPublish),
                getString(R.string.Publish_GoWayPublishTip),
                getString(R.string.Common_Cancel),
                v -> {
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                },
                getString(R.string.Common_Sure),
                v -> {
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    WriteDynamicActivity.this.finish();
                },
                true,
                true,
                R.color.color_grey_999999,
                R.color.color_ff1185ff
        );
        confirmDialog.show();
    }

    /**
     * Starts updates only if coarse location is already granted; it never requests the permission
     * itself. Updates arrive every 1000 ms with address data until onLocationChanged gets a usable
     * fix and calls stopLocation.
     */
    private void startLocation() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            this.locationClient = new AMapLocationClient(getApplicationContext());
            // 初始化定位参数
            AMapLocationClientOption option = new AMapLocationClientOption();
            // 设置定位监听
            this.locationClient.setLocationListener(this);
            // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位间隔,单位毫秒
            option.setInterval(1000);
            // 设置返回地址信息
            option.setNeedAddress(true);
            // 设置不允许模拟位置
            option.setMockEnable(false);
            this.locationClient.setLocationOption(option);
            // 启动定位
            this.locationClient.startLocation();
        }
    }

    /**
     * Safe to call repeatedly because of the null check. It is called after a usable fix, after a
     * place is picked and in onDestroy, and releasing the client is what ends further
     * onLocationChanged calls.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * The icon and colour are applied in every case. Then: a result with coordinates is labelled
     * city, district and title, falling back to province and city when the district is empty (city
     * "A", district "B", title "C" gives "ABC"). Without coordinates, direction "default" with
     * city and adCode shows just the city. Direction "no" clears the location. Any other result
     * leaves the label and noLocation unchanged.
     */
    private void handlerPoiResult(PoiItem poi) {
        Drawable drawable = getDrawable(R.mipmap.my_location);
        drawable.setBounds(0, 0, ScreenUtil.dip2px(this, 19f), ScreenUtil.dip2px(this, 19f));//左、上偏移为0，宽高为19dp
        myLocation.setCompoundDrawables(drawable, null, null, null);
        myLocation.setTextColor(getResources().getColor(R.color.color_448ed3_ff00bbff));
        if (poi.getLatLonPoint() != null) {
            noLocation = false;
            selectPoi = poi;
            StringBuffer sb = new StringBuffer();
            if (TextUtils.isEmpty(poi.getAdName())) {
                if (!TextUtils.isEmpty(poi.getProvinceName()))
                    sb.append(poi.getProvinceName());
                if (!TextUtils.isEmpty(poi.getCityName()))
                    sb.append(poi.getCityName());
            } else {
                if (!TextUtils.isEmpty(poi.getCityName()))
                    sb.append(poi.getCityName());
                sb.append(poi.getAdName());
            }
            sb.append(poi.getTitle());
            myLocation.setText(sb.toString());
        } else {
            if ("default".equals(poi.getDirection())
                    && !TextUtils.isEmpty(poi.getCityName())
                    && !TextUtils.isEmpty(poi.getAdCode())) {
                myLocation.setText(poi.getCityName());
                noLocation = false;
                selectPoi = poi;
            } else if ("no".equals(poi.getDirection())) {
                myLocation.setText(getString(R.string.Publish_NoShowLoction));
                noLocation = true;
                // Resetting the fix fields makes the next place search open on the default city
                // rather than the old one.
                lat = 0;
                lon = 0;
                cityName = "";
                adCode = "";
            }
        }
    }

    /**
     * Rejects the post only when both the media list and the text are empty; either one alone is
     * enough to publish.
     */
    private boolean checkParams() {
        if (adapter.getPaths().isEmpty()
                && inputContent.length() == 0) {
            IToast.show(this, getString(R.string.Publish_NoContentTip));
            return false;
        }
        return true;
    }

    /**
     * Logs the entry point, shows a loading dialog that cannot be dismissed, and builds the place
     * JSON. It then picks one of three routes: no media posts at once, video mode compresses and
     * uploads the single video, and photo mode compresses and uploads every photo. Each route ends
     * in the four-argument publish.
     */
    private void publish() {

        if (publishIn == PublishIn.home) {
            UmengDiyEventUtilKt.actionEvent(this, "btn_issue_moments", new UmengEventBean("发布位置", "首页"));
        } else if (publishIn == PublishIn.myInfo) {
            UmengDiyEventUtilKt.actionEvent(this, "btn_issue_moments", new UmengEventBean("发布位置", "个人主页"));
        } else if (publishIn == PublishIn.myDynamic) {
            UmengDiyEventUtilKt.actionEvent(this, "btn_issue_moments", new UmengEventBean("发布位置", "我的-我的动态"));
        }
        Dialog dialog = newShowLoading(getString(R.string.publish_posting));
        if (dialog != null) {
            dialog.setCancelable(false);
        }

        Place place = null;
        if (!noLocation) {
            place = new Place();
            // A place from a location fix has no coordinates, so lat and lng keep their defaults
            // and only the city and the label text are sent.
            if (selectPoi.getLatLonPoint() != null) {
                place.lat = selectPoi.getLatLonPoint().getLatitude();
                place.lng = selectPoi.getLatLonPoint().getLongitude();
            }
            place.city = selectPoi.getAdCode();
            place.address = myLocation.getText().toString();
        }
        Gson gson = new Gson();
        String photoIds = null;
        String videoId = null;
        String placeJson = null;
        if (place != null) {
            placeJson = gson.toJson(place);
        }
        // Text-only post: every id argument is null.
        if (adapter.getPaths().isEmpty()) {
            publish(photoIds, videoId, placeJson, null);
            return;
        }

        // Video route. Only the first path is used, because video mode caps the adapter at one
        // item, and it stops without posting if that file no longer exists.
        if (currSelectType == 2) {
            List<String> paths = adapter.getPaths();
            if (paths.isEmpty()) {
                return;
            }
            String currResult = paths.get(0);
            File file = new File(currResult);
            if (!file.exists()) {
                return;
            }
            //压缩然后再上传获取id
            isFirstUpLoad = true;

            final String filePath = currResult;
            final Place finalPlace = place;
            // Runs after zipVideo produces a file: it uploads the file as the "video" part along
            // with an MD5 "hash" field. The flatMap turns a response that is not ok, or that has a
            // null result, into an error carrying the server description, so onError can compare
            // it with DURATION_EMPTY.
            cutVideoCallback = new VideoUtil.CutVideoCallback() {
                @Override
                public void complete(String newPath) {
                    File file = new File(newPath);
                    Map<String, RequestBody> params = new HashMap<>();
                    MultiPartUtil.putRequestBodyMap(
                            params,
                            "hash",
                            MD5.getStreamMD5(newPath));
                    MultipartBody.Part body = MultipartBody.Part.createFormData(
                            "video",
                            file.getName(), RequestBody.create(MediaType.parse("video/*"), file));
                    PostRequest.getPostRequest()
                            .newUploadVideo(params, body)
                            .flatMap((Function<NetBean<Video>, ObservableSource<Long>>)
                                    videoNetBean -> {
                                        if (!videoNetBean.ok
                                                || videoNetBean.result == null) {
                                            throw new IllegalStateException(videoNetBean.description);
                                        }
                                        return Observable.just(videoNetBean.result.id);
                                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Long>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    add(d);
                                }

                                @Override
                                public void onNext(Long aLong) {
                                    // The video id is sent as a string, and the place is
                                    // serialised again from the captured Place.
                                    publish(null, aLong.toString(), finalPlace == null ? null : gson.toJson(finalPlace), null);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On the first DURATION_EMPTY only, the original file goes
                                    // through zipVideo again with the boolean argument false
                                    // instead of true, reusing the same callback. Every other
                                    // error, or a second failure, hides the loading dialog and
                                    // shows the message.
                                    if (isFirstUpLoad
                                            && "DURATION_EMPTY".equals(e.getMessage())) {
                                        isFirstUpLoad = false;
                                        VideoUtil.zipVideo(getMContext(),
                                                filePath,
                                                0,
                                                video_max_length,
                                                false,
                                                cutVideoCallback);
                                    } else {
                                        newHideLoading();
                                        IToast.show(WriteDynamicActivity.this, e.getMessage());
                                    }
                                }

                                @Override
                                public void onComplete() {


                                }
                            });
                }
            };
            // First compression pass; its output reaches the upload through
            // cutVideoCallback.complete.
            VideoUtil.zipVideo(this, currResult, 0, video_max_length, true, cutVideoCallback);
        } else {
            // Records which positions of the current list are marked private, e.g. paths [a, b, c,
            // d] with private [b, d] give indexs [1, 3]. These positions are later mapped onto the
            // uploaded ids.
            final Place finalPlace2 = place;
            List<String> paths = adapter.getPaths();
            final List<Integer> indexs = new ArrayList<>();
            if (currSelectPrivatePaths != null) {
                for (int i = 0; i < adapter.getPaths().size(); i++) {
                    if (currSelectPrivatePaths.contains(adapter.getPaths().get(i))) {
                        indexs.add(i);
                    }
                }
            }
            // The whole path list is emitted as one item and compressed by Luban, with
            // ignoreBy(200) setting its size threshold. The resulting files are split into
            // separate "photo" multipart parts, each one is uploaded by its own request, and the
            // responses are merged onto the main thread.
            Observable.fromArray(paths)
                    .subscribeOn(Schedulers.io())
                    //图片压缩
                    .map((Function<List<String>, List<File>>) path ->
                            Luban.with(this)
                                    .ignoreBy(200)
                                    .load(path)
                                    .get())
                    .flatMap((Function<List<File>, ObservableSource<File>>) files ->
                            Observable.fromIterable(files)
                    )
                    .flatMap((Function<File, ObservableSource<MultipartBody.Part>>) file ->
                            Observable.just(MultipartBody.Part.createFormData(
                                    "photo",
                                    file.getName(),
                                    RequestBody.create(MediaType.parse("image/*"), file)))
                    )
                    .subscribeOn(Schedulers.io())
                    //发送请求
                    .flatMap((Function<MultipartBody.Part, ObservableSource<NetBean<UpLoadPhotoBean>>>) part ->
                            PostRequest.getPostRequest().newUploadPhoto(part))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetResult<UpLoadPhotoBean>(this) {
                        // Ids are appended in the order the upload responses arrive.
                        List<Long> ids = new ArrayList<>();

                        @Override
                        public void onSuccess(UpLoadPhotoBean data) {
                            ids.add(data.getId());
                        }

                        @Override
                        public void onComplete() {
                            // Runs after every upload has finished. The ids become a JSON array,
                            // and the private ones are chosen by position: ids [11, 12, 13, 14]
                            // with indexs [1, 3] give "[12,14]". indexsStr stays null when nothing
                            // is marked private.
                            super.onComplete();
                            String ids1 = gson.toJson(ids);
                            String indexsStr = null;
                            if (indexs.size() > 0) {
                                List<Long> curr = new ArrayList<>();
                                for (int i = 0; i < indexs.size(); i++) {
                                    curr.add(ids.get(indexs.get(i)));
                                }
                                indexsStr = gson.toJson(curr);
                            }
                            publish(ids1, null,
                                    finalPlace2 == null ? null : gson.toJson(finalPlace2),
                                    indexsStr);
                        }


                        // Hides the loading dialog on any upload error, then leaves the rest of
                        // the error handling to NetResult.
                        @Override
                        public boolean onError(int code, Throwable throwable) {
                            newHideLoading();
                            return super.onError(code, throwable);
                        }
                    });
        }
    }

    /**
     * Posts the text together with whatever ids, place and private ids the caller supplies,
     * passing the literal 1 and a null as shown. On success it hides the loading dialog, returns
     * RESULT_OK, broadcasts NearbyRefreshListEvent through RxBus2, stores the returned diamond
     * value on MainHomeActivity, shows a toast and closes.
     */
    private void publish(String photoIds, String videoId, String place, String indexs) {
        PostRequest.getPostRequest()
                .publishActivityOrDynamic(1, inputContent.getText().toString(), photoIds, videoId, place, null, indexs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<PublishResult>(this) {
                    @Override
                    public void onSuccess(PublishResult data) {
                        newHideLoading();
                        setResult(RESULT_OK);
                        RxBus2.getInstance().post(new NearbyRefreshListEvent());
                        //设置发布所得钻石
                        MainHomeActivity.Companion.setPublishProfitDiamond(data.diamond);
                        IToast.show(WriteDynamicActivity.this, getString(R.string.Publish_PublishSuccess));
                        finish();
                    }

                    @Override
                    public boolean onError(int code, Throwable throwable) {
                        newHideLoading();
                        // For a 400 response, the server messages COIN_LOW, TEXT_SENSITIVE,
                        // PHOTO_SENSITIVE and TWEET_DUPLICATED are compared case-insensitively and
                        // each opens its own dialog. Returning true keeps NetResult's default
                        // handling from also running; any other code or message falls through to
                        // super.
                        if (code == 400) {
                            if (throwable.getMessage().equalsIgnoreCase("COIN_LOW")) {
                                //钱币不足,需要充值
                                DialogUtilKtKt.showBottomPayDialog(WriteDynamicActivity.this, 84);
                                return true;
                            } else if (throwable.getMessage().equalsIgnoreCase("TEXT_SENSITIVE")
                                    || throwable.getMessage().equalsIgnoreCase("PHOTO_SENSITIVE")) {
                                DialogUtil.showActionDialog(
                                        WriteDynamicActivity.this,
                                        getString(R.string.Dynamic_CommentViolate),
                                        getString(R.string.Common_Know));
                                return true;
                            } else if (throwable.getMessage().equalsIgnoreCase("TWEET_DUPLICATED")) {
                                DialogUtil.showActionDialog(
                                        WriteDynamicActivity.this,
                                        getString(R.string.Common_Tips),
                                        getString(R.string.UserInfo_RepetitivePublishDynamicTip),
                                        getString(R.string.Common_Know)
                                );
                                return true;
                            }
                        }
                        return super.onError(code, throwable);
                    }
                });
    }

    /**
     * While the video preview is open, super pops the back-stack entry that onItemClick added.
     * Otherwise Back behaves like the Cancel button.
     */
    @Override
    public void onBackPressed() {
        if (previewVideoing) {
            super.onBackPressed();
            previewVideoing = false;
            return;
        }
        cancel();
    }

    /**
     * Stops location and dismisses either picker dialog that is still showing before the activity
     * is torn down.
     */
    @Override
    protected void onDestroy() {
        stopLocation();
        if (selectPhotoOrVideoDialog != null
                && selectPhotoOrVideoDialog.isShowing()) {
            selectPhotoOrVideoDialog.dismiss();
            selectPhotoOrVideoDialog = null;
        }
        if (bottomListDialog != null && bottomListDialog.isShowing()) {
            bottomListDialog.dismiss();
            bottomListDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Adapter callback that opens a picker based on the current mode. With nothing picked, the
     * dialog offers capture, photos or video. Photo mode offers the camera or the album, and video
     * mode offers recording or choosing a video. None of the branches changes currSelectType, so
     * only one runs. The list dialog is reused, so its items and callback are set again each time.
     */
    @Override
    public void onSelect() {
        if (currSelectType == 0) {
            if (selectPhotoOrVideoDialog == null) {
                selectPhotoOrVideoDialog = new SelectPhotoOrVideoDialog(this);
                selectPhotoOrVideoDialog.setCallback(new SelectPhotoOrVideoDialog.Callback() {
                    @Override
                    public void onTake() {
                        takePhotoOrVideo();
                    }

                    @Override
                    public void onSelectPhoto() {
                        selectPhoto();
                    }

                    @Override
                    public void onSelectVideo() {
                        selectVideo();
                    }
                });
            }
            if (selectPhotoOrVideoDialog.isShowing()) {
                return;
            }
            selectPhotoOrVideoDialog.show();
        }
        if (currSelectType == 1) {
            if (bottomListDialog == null) {
                bottomListDialog = new BottomListDialog(this);
            }
            bottomListDialog.setItemList(new int[]{R.string.Camera_PhotoMode, R.string.Publish_album});
            bottomListDialog.setCallback(new BottomListDialog.Callback() {
                @Override
                public void onItemClick(int position) {
                    if (position == 0) {
                        takePhoto();
                    } else {
                        selectPhoto();
                    }
                }
            });
            bottomListDialog.show();
        }
        if (currSelectType == 2) {
            if (bottomListDialog == null) {
                bottomListDialog = new BottomListDialog(this);
            }
            bottomListDialog.setItemList(new int[]{R.string.Discover_MomentPhoto, R.string.Chat_VideoType});
            bottomListDialog.setCallback(new BottomListDialog.Callback() {
                @Override
                public void onItemClick(int position) {
                    if (position == 0) {
                        //video
                        takeVideo();
                    } else {
                        selectVideo();
                    }
                }
            });
            bottomListDialog.show();
        }
    }

    /**
     * When the last item is removed, the mode goes back to 0 and the cap goes back to 9, since
     * video mode had lowered it to 1. While items remain, nothing changes.
     */
    @Override
    public void onDelete() {
        if (adapter.getPaths().isEmpty()) {
            currSelectType = 0;
            adapter.setMaxSize(9);
            return;
        }
    }

    /**
     * Photo mode opens a dot-indicator gallery of every path, starting at the tapped one. Any
     * other mode plays the first path in VideoPlayFragment, limited to video_max_length * 1000L
     * ms. The fragment is added to the back stack and previewVideoing is set, so Back closes the
     * preview.
     */
    @Override
    public void onItemClick(int position) {
        if (currSelectType == 1) {
            ArrayList<ShowPhoto> showPhotos = new ArrayList<>();
            List<String> paths = adapter.getPaths();
            for (int i = 0; i < paths.size(); i++) {
                showPhotos.add(new ShowPhoto(paths.get(i)));
            }
            GPreviewBuilder.from(WriteDynamicActivity.this)
                    .setType(GPreviewBuilder.IndicatorType.Dot)
                    .setData(showPhotos)
                    .setCurrentIndex(position)
                    .start();
        } else {
            List<String> paths = adapter.getPaths();
            if (paths.isEmpty()) {
                return;
            }
            //视频
            String currResult = paths.get(0);
            VideoPlayFragment fragment = VideoPlayFragment.newInstance(currResult, video_max_length * 1000L, "");
            this.getSupportFragmentManager()
                    .beginTransaction()
                    .addToBackStack("")
                    .replace(com.zalrorel.winkchat.store2.R.id.container, fragment)
                    .commitAllowingStateLoss();
            previewVideoing = true;
        }
    }

    /**
     * Keeps the adapter's list as given; publish reads it only when working out the private
     * positions.
     */
    @Override
    public void onItemSetPrivate(List<String> currSelectPrivatePaths) {
        this.currSelectPrivatePaths = currSelectPrivatePaths;
    }

    /**
     * Does nothing when private marking is disabled. If deletions leave fewer than three items,
     * the marks are cleared in the adapter and here, matching the three-item minimum for entering
     * edit mode.
     */
    @Override
    public void onDataSizeChange() {
        if (private_limit <= 0) {
            return;
        }
        if (adapter.getPaths().size() < 3) {
            adapter.clearSelect();
            currSelectPrivatePaths = null;
        }
    }

    /**
     * Needs storage read/write and camera. When they are granted, the camera opens with photo-only
     * mode set by its extra; otherwise the permissions are requested with a rationale, and the
     * annotation runs this method again once they are granted.
     */
    @AfterPermissionGranted(READ_WRITE_TAKE_PHOTO)
    private void takePhoto() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            startActivityForResult(new Intent(this, CameraXActivity.class).putExtra("record_video_key", false),
                    REQUEST_TAKE_PHOTO);
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.publish_storage_camera_per),
                    READ_WRITE_TAKE_PHOTO, perms);
        }
    }

    /**
     * Same permission flow as takePhoto, but the camera is put in video-only mode and given the
     * minimum and maximum lengths in seconds.
     */
    @AfterPermissionGranted(READ_WRITE_TAKE_VIDEO)
    private void takeVideo() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            startActivityForResult(new Intent(this, CameraXActivity.class).putExtra("take_photo_key", false)
                            .putExtra("min_length_key", video_min_length)
                            .putExtra("max_length_key", video_max_length),
                    REQUEST_TAKE_VIDEO);
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.UserInfo_TakeVideoNeedStorageCameraPermissionTip),
                    READ_WRITE_TAKE_VIDEO, perms);
        }
    }

    /**
     * The picker is allowed only the slots that remain, e.g. with 4 photos already chosen it may
     * return at most 9 - 4 = 5.
     */
    @AfterPermissionGranted(READ_WRITE_PHOTO)
    private void selectPhoto() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            startActivityForResult(SelectPhotoUtilKt.getSelectPhotoIntent(this, 9 - adapter.getPaths().size()),
                    REQUEST_SELECT_PHOTO);
        } else {
            //请求权限
            EasyPermissions.requestPermissions(this,
                    getString(R.string.Nearby_Apply_xiangche_quanxian_label),
                    READ_WRITE_PHOTO,
                    perms
            );
        }

    }

    /**
     * The chosen video comes back through the Kotlin callback rather than onActivityResult, and
     * its path goes straight to setTheVideo.
     */
    @AfterPermissionGranted(READ_WRITE_VIDEO)
    private void selectVideo() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            SelectVideoUtil.INSTANCE.selectVideoByPermissionsSd(this, new Function1<LocalMedia, Unit>() {
                        @Override
                        public Unit invoke(LocalMedia localMedia) {
                            setTheVideo(localMedia.getPath());
                            return Unit.INSTANCE;
                        }
                    }
            );
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.UserInfo_SelectVideoNeedStoragePermissionTip),
                    READ_WRITE_VIDEO, perms
            );
        }
    }

    /**
     * Opens the camera with no mode extra and only the length limits, so the result's result_type
     * decides between photo and video in onActivityResult.
     */
    @AfterPermissionGranted(READ_WRITE_TAKE_VIDEO_PHOTO)
    private void takePhotoOrVideo() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            startActivityForResult(new Intent(this, CameraXActivity.class).putExtra("max_length_key", video_max_length)
                            .putExtra("min_length_key", video_min_length),
                    REQUEST_TAKE_PHOTO_OR_VIDEO);
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.UserInfo_TakePhotoOrVideoNeedStorageCameraPermissionTips),
                    READ_WRITE_TAKE_VIDEO_PHOTO, perms);
        }
    }


    /**
     * Ignores null results and nonzero error codes, but stores the fix fields on every good
     * callback. Only a fix with nonzero coordinates plus a city code and name stops the updates
     * and shows the city. It then becomes selectPoi as a PoiItem carrying only city name and
     * adCode.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null
                && aMapLocation.getErrorCode() == 0) {
            lon = aMapLocation.getLongitude();
            lat = aMapLocation.getLatitude();
            cityCode = aMapLocation.getCityCode();
            cityName = aMapLocation.getCity();
            adCode = aMapLocation.getAdCode();
            if (lon != 0
                    && lat != 0
                    && !TextUtils.isEmpty(cityCode)
                    && !TextUtils.isEmpty(cityName)) {
                stopLocation();
                Drawable drawable = getResources().getDrawable(R.mipmap.my_location);
                drawable.setBounds(0, 0, ScreenUtil.dip2px(this, 19f), ScreenUtil.dip2px(this, 19f));//左、上偏移为0，宽高为19dp
                myLocation.setCompoundDrawables(drawable, null, null, null);
                myLocation.setTextColor(getResources().getColor(R.color.color_448ed3_ff00bbff));
                myLocation.setText(cityName);
                noLocation = false;
                PoiItem poiItem = new PoiItem(null, null, null, null);
                poiItem.setCityName(cityName);
                poiItem.setAdCode(adCode);
                selectPoi = poiItem;
            }
        }
    }

    /**
     * Canceled or failed results are dropped before any request code is examined.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO_OR_VIDEO: {
                // result_type 1 means a photo and 2 means a video. A video shorter than 3000 ms,
                // the three-second minimum, is rejected before it is added or sets the mode.
                int type = data.getIntExtra("result_type", 0);
                if (type == 1) {
                    currSelectType = 1;
                }
                if (type == 2) {
                    //视频，检索长度
                    String videoPath = data.getStringExtra("file_path");
                    long mediaLength = VideoUtil.getMediaLength(videoPath);
                    if (mediaLength < 3000) {
                        IToast.show(this, getString(R.string.UserInfo_VideoLengthCannotLessThan3Second));
                        return;
                    }
                    currSelectType = 2;
                }
                // Any nonzero type adds the returned file. Video mode then caps the list at one,
                // so the add slot cannot take a second video.
                if (type != 0) {
                    adapter.addImg(data.getStringExtra("file_path"));
                    adapter.notifyDataSetChanged();
                }
                if (currSelectType == 2) {
                    adapter.setMaxSize(1);
                }
                break;
            }
            case REQUEST_SELECT_PHOTO: {
                handlerSelectPhoto(data);
                break;
            }
            case REQUEST_SELECT_VIDEO:
                handlerSelectVideo(data);
                break;
            // Adds the photo without touching currSelectType, since this request is only started
            // from photo mode.
            case REQUEST_TAKE_PHOTO:
                if (data.getIntExtra("result_type", 0) != 0) {
                    adapter.addImg(data.getStringExtra("file_path"));
                    adapter.notifyDataSetChanged();
                }
                break;
            // Stopping location first keeps a later fix from overwriting the place the user
            // picked.
            case REQUEST_SEARCH_LOCATION:
                stopLocation();
                handlerPoiResult((PoiItem) data.getParcelableExtra("select_result"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Left empty, because the annotated methods already rerun after a grant; after a denial,
     * nothing further happens.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Restores the nine-item cap and skips paths already in the list, e.g. existing [a, b] and
     * picked [b, c] adds only c. Photo mode is set only when at least one new path was added.
     */
    private void handlerSelectPhoto(Intent data) {
        adapter.setMaxSize(9);
        ArrayList<String> photoArrayList = SelectPhotoUtilKt.getPhotoArrayList(data);
        List<String> filterd = new ArrayList<>();
        for (int i = 0; i < photoArrayList.size(); i++) {
            if (!adapter.getPaths().contains(photoArrayList.get(i))) {
                filterd.add(photoArrayList.get(i));
            }
        }
        if (!filterd.isEmpty()) {
            for (int i = 0; i < filterd.size(); i++) {
                adapter.addImg(filterd.get(i));
            }
            adapter.notifyDataSetChanged();
            currSelectType = 1;
        }
    }

    /**
     * Resolves the content Uri through the MediaStore DATA column and rejects a video shorter than
     * 3000 ms. When that column is missing, the path comes from MediaPathUtil instead, and no
     * length check is made.
     */
    private void handlerSelectVideo(Intent data) {
        Uri uri = data.getData();
        String[] prj = new String[]{MediaStore.Video.Media.DATA};
        String path = null;
        Cursor cursor = managedQuery(uri, prj, null, null, null);
        int column_index = cursor
                .getColumnIndex(MediaStore.Video.Media.DATA);
        if (column_index > -1) {
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            long mediaLength = VideoUtil.getMediaLength(path);
            if (mediaLength < 3000) {
                IToast.show(this, getString(R.string.UserInfo_VideoLengthCannotLessThan3Second));
                return;
            }
        } else {
            path = MediaPathUtil.getFilePathFromURI(this, uri);
        }
        setTheVideo(path);
    }

    /**
     * Lowers the cap to one before the empty-path check, so the cap changes even when the video
     * can't be read. In that case a toast is shown and the mode stays as it was.
     */
    private void setTheVideo(String path) {
        adapter.setMaxSize(1);
        if (TextUtils.isEmpty(path)) {
            IToast.show(this, getString(R.string.UserInfo_VideoCannotBeRead));
        } else {
            adapter.addImg(path);
            adapter.notifyDataSetChanged();
            currSelectType = 2;
        }
    }

    private boolean checkRule() {
        return true;
    }

    /**
     * Screens that can open this one; publish turns the value into the label of the analytics
     * event.
     */
    public enum PublishIn {
        home,
        myInfo,
        myDynamic;
    }

}
