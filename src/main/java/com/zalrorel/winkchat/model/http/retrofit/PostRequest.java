/*
 * Provides one cached Retrofit service built on a configured OkHttp client, and static helpers
 * that each start one asynchronous request through it. Most helpers wrap the caller's listener in
 * LtCallBack with a ResponseType.type tag, so one listener can tell which request answered. The
 * rest take a raw Retrofit Callback or ignore the result. getPostRequest builds the service on
 * first use and keeps it in a static field until clearRequest empties it. The static onError is
 * the shared failure handling that the listener's default onError falls back to.
 */
package com.zalrorel.winkchat.model.http.retrofit;

import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.constant.C;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.BaseBean;
import com.zalrorel.winkchat.model.beans.OffMessageCountBean;
import com.zalrorel.winkchat.model.beans.RCallback;
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean;
import com.zalrorel.winkchat.model.beans.UserFull;
import com.zalrorel.winkchat.model.beans.UserList;
import com.zalrorel.winkchat.utils.DialogUtilKtKt;
import com.zalrorel.winkchat.utils.HandlerPool;
import com.zalrorel.winkchat.utils.ThreadPool;
import com.zalrorel.winkchat.utils.YxUtil;
import com.zalrorel.winkchat.utils.extend.AnyExtendFunKt;
import com.zalrorel.winkchat.view.toast.IToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.security.KeyStore;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PostRequest {
    /**
     * Log tag used by getCoin when it logs the response body.
     */
    private static final String TAG = "OkHttp";
    /**
     * Counts how many times androidid's failure path has re-sent the request. It is static, so the
     * count is shared by every androidid call in the process and is capped at 3 in onFailure.
     */
    static int retryNumAndroidId = 0;

    /**
     * 回调监听
     */
    public interface onCallbackListener {

        /**
         * type says which helper sent the request, and body is the response bean parsed by Gson.
         * Helpers that go through LtCallBack all arrive here.
         */
        void onResponse(ResponseType.type type, String resInfo, RCallback body);


        /**
         * Ignores des and hands off to the shared static handler. Implementers override this when
         * a request needs its own failure reaction.
         */
        default void onError(ResponseType.type type, Throwable t, String des) {
            PostRequest.onError(type, t);
        }

    }

    /**
     * 发生异常时的统一处理
     */
    public static void onError(ResponseType.type type, Throwable t) {
        // The loading dialog is closed on every failure so that a spinner never outlives its
        // request. Only timeouts and interrupted I/O then show the busy toast; any other error is
        // silent here.
        DialogUtilKtKt.dismissLoading();
        if (t instanceof TimeoutException || t instanceof InterruptedIOException) {
            //弹框提醒用户，业务当前不可用
            IToast.show(SampleApplicationLike.getApp(), SampleApplicationLike.getApp().getString(R.string.Error_ServiceBusy));
        }
    }

    /**
     * Null means the service has not been built yet or was dropped by clearRequest.
     */
    private static IPostRequest request;

    /**
     * The next getPostRequest rebuilds everything: interceptors, timeouts, SSL setup and the
     * Retrofit instance.
     */
    public static void clearRequest() {
        request = null;
    }

    public static IPostRequest getPostRequest() {
        if (request == null) {
            Retrofit retrofit;
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // 添加自定义拦截器


            builder.addInterceptor(new CheckHeaderUtil());
            // OkHttp runs application interceptors in the order they are added. The request passes
            // CheckHeaderUtil, then CheckErrorUtil, the dynamic-timeout interceptor and
            // RetryInterceptor before the network, and the response comes back through them in
            // reverse. Reordering changes what each one sees.
            builder.addInterceptor(new CheckErrorUtil());
            // This interceptor is given the video upload path as its only argument.
            builder.addInterceptor(new DynamicTimeoutInterceptor("v1/upload/uploadVideo"));
            builder.addInterceptor(new RetryInterceptor());

            //设置连接超时时间
            builder.connectTimeout(30, TimeUnit.SECONDS);
            // Connect, read and write each get their own 30-second limit. They do not add up to a
            // single 30-second total.
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);
            // Keeps at most 5 idle connections, and evicts each one after 300 seconds (5 * 60) of
            // idleness.
            builder.connectionPool(new ConnectionPool(5, 5 * 60L, TimeUnit.SECONDS));
            // Asynchronous calls run on the app's shared cached executor rather than on a pool
            // created by OkHttp.
            Dispatcher dispatcher = new Dispatcher(ThreadPool.INSTANCE.getCacheThreadExecutor());


            builder.dispatcher(dispatcher);
            KeyStore keystore;
            try {
                keystore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loads a PKCS12 certificate file from the app assets, and the keystore reads it
                // from this stream.
                InputStream is = SampleApplicationLike.getApp().getAssets().open("keys/2213878_api.winkchat.innonice.com.pfx");//证书的路径
                String password = "<keystore-password>";//证书的密码
                // If opening or loading fails, the catch below only prints the trace. The builder
                // then keeps OkHttp's default TLS settings, and the client is still built.
                keystore.load(is, password.toCharArray());
                SSLSocketFactoryImp sslSocketFactoryImp = new SSLSocketFactoryImp(keystore);
                // Delegates to the platform's default HttpsURLConnection verifier, so host names
                // are matched by the standard rule.
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // 校验域名与证书是否匹配
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);

                    }
                };
                // OkHttp needs both the socket factory and its matching trust manager, and both
                // come from the same SSLSocketFactoryImp.
                builder.sslSocketFactory(sslSocketFactoryImp.getSSLContext().getSocketFactory(), sslSocketFactoryImp.getTrustManager())
                        .hostnameVerifier(hostnameVerifier);

            } catch (Exception e) {
                e.printStackTrace();
            }
            OkHttpClient client = builder.build();
            // Gson turns JSON bodies into the bean types. The RxJava2 adapter lets interface
            // methods return reactive types as well as Call.
            retrofit = new Retrofit.Builder().baseUrl(com.zalrorel.winkchat.constant.Urls.HTTP_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build();
            // Retrofit generates the implementation of IPostRequest here, and this cached object
            // is what every helper uses.
            request = retrofit.create(IPostRequest.class);

        }
        return request;
    }

    /**
     * Compresses the bitmap to JPEG at quality 80 in memory, wraps it in a multipart part named
     * "photo", and enqueues it tagged UPLOAD_SHOT.
     */
    public static void uploadPhoto(Bitmap bitmap, int quality, onCallbackListener listener) {
        RequestBody requestFile = null;

        // 调用RequestBody方法转为RequestBody
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // A body is created only when compress succeeds. Otherwise requestFile stays null and
            // is still passed to createFormData.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)) {
                baos.flush();
                requestFile = RequestBody.create(MediaType.parse("image/jpeg"), baos.toByteArray());
                // 最后创建一个部分的键值对
            }
            MultipartBody.Part
                    photo = MultipartBody.Part.createFormData("photo", "shotscreen" + (new Date().getTime()) + ".jpg", requestFile);
            Call<BaseBean<UpLoadPhotoBean>> stringCall = getPostRequest().uploadPhoto(photo);
            // 组装
            stringCall.enqueue(new LtCallBack<>(ResponseType.type.UPLOAD_SHOT, listener));

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Follows the same steps as uploadPhoto, but compresses at quality 100, tags the result
     * UPLOAD_BITMAP, and posts to the same uploadPhoto endpoint.
     */
    public static void uploadBitmap(Bitmap bitmap, onCallbackListener listener) {

        // 调用RequestBody方法转为RequestBody
        RequestBody requestFile = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)) {
                baos.flush();
                requestFile = RequestBody.create(MediaType.parse("image/jpeg"), baos.toByteArray());
                // 最后创建一个部分的键值对
            }
            MultipartBody.Part
                    photo = MultipartBody.Part.createFormData("photo", "shotscreen" + (new Date().getTime()) + ".jpg", requestFile);
            Call<BaseBean<UpLoadPhotoBean>> stringCall = getPostRequest().uploadPhoto(photo);
            // 组装
            stringCall.enqueue(new LtCallBack<>(ResponseType.type.UPLOAD_BITMAP, listener));

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    public static void getUserInfo(String callfrom, onCallbackListener listener) {
        // Forwards callfrom unchanged, and the response reaches the listener tagged GET_USER_INFO.
        getPostRequest().getUserInfo(callfrom).enqueue(new LtCallBack<>(ResponseType.type.GET_USER_INFO, listener));
    }

    //用户资料详情
    public static void getUserFull(String from, Callback<UserFull> callback) {
        // Skips LtCallBack, so the caller handles the typed UserFull response and failures
        // directly.
        PostRequest.getPostRequest().getUserFull(from)
                .enqueue(callback);
    }

    public static void cancelBlock(String from) {
        // Fire and forget: both callback methods are empty, so neither the result nor a failure
        // reaches any caller.
        PostRequest.getPostRequest().cancelBlock(from)
                .enqueue(new Callback<BaseBean<String>>() {
                    @Override
                    public void onResponse(Call<BaseBean<String>> call, Response<BaseBean<String>> response) {
                    }

                    @Override
                    public void onFailure(Call<BaseBean<String>> call, Throwable t) {

                    }
                });
    }

    public static void report(String to, int chatType, String content, Long safeCheckId, PostRequest.onCallbackListener callback) {
        PostRequest.getPostRequest().report(to, chatType, content, safeCheckId)
                .enqueue(new LtCallBack<>(ResponseType.type.HELP_REPORT, callback));
    }


    public static void reportScreenshot(String fromAvatar, long to, long messageId, PostRequest.onCallbackListener callback) {
        // Only to and messageId go into the request.
        PostRequest.getPostRequest().reportScreenshot(to, messageId)
                .enqueue(new LtCallBack<>(ResponseType.type.REPORT_SCREEN_SHOT, callback));
    }

    public static void reportScreenshot(String fromAvatar, long to, long messageId) {
        // Same request as the overload above, but with empty callbacks, so the outcome is
        // discarded.
        PostRequest.getPostRequest().reportScreenshot(to, messageId)
                .enqueue(new Callback<BaseBean<Boolean>>() {
                    @Override
                    public void onResponse(Call<BaseBean<Boolean>> call, Response<BaseBean<Boolean>> response) {

                    }

                    @Override
                    public void onFailure(Call<BaseBean<Boolean>> call, Throwable t) {

                    }
                });
    }

    public static void deleteCard(String cardId, PostRequest.onCallbackListener callback) {
        // C.WALLET_TOKEN is read at call time and sent with the card id.
        PostRequest.getPostRequest().deleteCard(cardId, C.WALLET_TOKEN)
                .enqueue(new LtCallBack<>(ResponseType.type.DELETE_CARD, callback));
    }

    public static void getOrderInfoByAliPay(String product_id, int amount, boolean balance, int pay_channel, String ticket, String order_from, PostRequest.onCallbackListener callback) {
        PostRequest.getPostRequest().getOrderInfoByAliPay(product_id, amount, balance, pay_channel, ticket, order_from)
                .enqueue(new LtCallBack<>(ResponseType.type.GET_ORDER_INFO_BY_ALI_PAY, callback));
    }

    public static void getOrderInfoByWxPay(String product_id, int amount, String order_from, String extra, int pay_channel, PostRequest.onCallbackListener callback) {
        PostRequest.getPostRequest().getOrderInfoByWxPay(product_id, amount, order_from, extra, pay_channel)
                .enqueue(new LtCallBack<>(ResponseType.type.GET_ORDER_INFO_BY_WX_PAY, callback));
    }

    public static void checkOrderByWxPay(String orderNo, onCallbackListener callback) {
        PostRequest.getPostRequest().checkOrderByWxPay(orderNo)
                .enqueue(new LtCallBack<>(ResponseType.type.CHECK_ORDER_BY_WX_PAY, callback));
    }

    public static void unBindAliPay(String account, PostRequest.onCallbackListener callback) {
        // The token is read from C when this method runs, not when the service is built.
        String token = C.WALLET_TOKEN;
        PostRequest.getPostRequest().unBindAliPay(account, token)
                .enqueue(new LtCallBack<>(ResponseType.type.GET_ORDER_INFO_BY_ALI_PAY, callback));
    }

    public static void checkOrderByAliPay(String orderNo, PostRequest.onCallbackListener callback) {
        PostRequest.getPostRequest().checkOrderByAliPay(orderNo)
                .enqueue(new LtCallBack<>(ResponseType.type.CHECK_ORDER_BY_ALI_PAY, callback));
    }

    public static void getCoin(PostRequest.onCallbackListener callback) {
        // Uses its own callback instead of LtCallBack because a successful body also updates the
        // coin value on the cached user.
        PostRequest.getPostRequest().getCoin()
                .enqueue(new Callback<BaseBean<String>>() {
                    @Override
                    public void onResponse(Call<BaseBean<String>> call, Response<BaseBean<String>> response) {
                        // With a null listener this returns before the cache update below, so the
                        // cached coin value is not refreshed in that case.
                        if (callback == null) return;
                        // The listener runs before the cache is written, so a listener that reads
                        // UserManager's coin here still sees the old value.
                        callback.onResponse(ResponseType.type.GET_COIN, null, response.body());
                        Log.d(TAG, "onResponse: " + response.body());
                        // Every link is checked: a missing body, a null result or no logged-in
                        // user skips the update.
                        if (response.body() != null && response.body().getResult() != null && UserManager.getInstance().getUserInfo() != null) {
                            UserManager.getInstance().getUserInfo().coin = response.body().getResult();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseBean<String>> call, Throwable t) {
                        if (callback == null) return;
                        // Failures are reported with the DEFAULT tag rather than GET_COIN, and des
                        // is empty.
                        callback.onError(ResponseType.type.DEFAULT, t, "");
                    }
                });
    }

    public static void getAllBind(PostRequest.onCallbackListener callback) {
        PostRequest.getPostRequest().getAllBind()
                .enqueue(new LtCallBack<>(ResponseType.type.GET_ALL_BIND, callback));
    }

    public static void setNotify(int onlyme, int vibrate, int nickhide) {
        // Sends the three flags as given; the response and failures are both ignored.
        PostRequest.getPostRequest().setNotify(onlyme, vibrate, nickhide)
                .enqueue(new Callback<BaseBean<String>>() {
                    @Override
                    public void onResponse(Call<BaseBean<String>> call, Response<BaseBean<String>> response) {

                    }

                    @Override
                    public void onFailure(Call<BaseBean<String>> call, Throwable t) {

                    }
                });
    }

    public static void forgotPassword1(PostRequest.onCallbackListener callback) {
        PostRequest.getPostRequest().forgotPassword1()
                .enqueue(new LtCallBack<>(ResponseType.type.FORGOT_PASSWORD1, callback));
    }

    public static void forgotPassword2(String vcode, String pwdnew, String pwdnew2, PostRequest.onCallbackListener callback) {
        PostRequest.getPostRequest().forgotPassword2(vcode, pwdnew, pwdnew2)
                .enqueue(new LtCallBack<>(ResponseType.type.FORGOT_PASSWORD2, callback));
    }

    public static void getMeetUsers(int duicishu, Callback<UserList> callback) {

        // The raw Callback receives the UserList directly, with no tag and no shared error
        // handling.
        Call<UserList> meetUsers = getPostRequest().getMeetUsers(duicishu);
        // 组装
        meetUsers.enqueue(callback);
    }

    public static void meetLike(String to, int type, Callback<BaseBean<Boolean>> callback) {
        // type 1 sends a dislike and type 2 sends a like. Any other value sends nothing, and the
        // callback is never called.
        if (type == 1) { //不喜欢
            Call<BaseBean<Boolean>> response = getPostRequest().meetDisLike(to);
            response.enqueue(callback);
        } else if (type == 2) { // 喜欢
            Call<BaseBean<Boolean>> response = getPostRequest().meetLike(to);
            response.enqueue(callback);
        }
    }

    public static void resetMeet(Callback<BaseBean<Boolean>> callback) {
        PostRequest.getPostRequest().resetMeet()
                .enqueue(callback);
    }

    public static void withdrawBills(String name, String account, String amount, String phone, PostRequest.onCallbackListener callback) {
        PostRequest.getPostRequest().withdrawBills(name, account, amount, phone)
                .enqueue(new LtCallBack<>(ResponseType.type.WITHDRAW_BILLS, callback));
    }

    public static void checkGooglePay(String orderId, String googleOrderId, String purchaseToken, int price_amount_micros, String price_currency_code, String userOfferId, String developerPayload, PostRequest.onCallbackListener callback) {
        // The app's package name is placed before the purchase fields sent to the server.
        PostRequest.getPostRequest().checkGooglePay(SampleApplicationLike.getApp().getPackageName(), orderId, googleOrderId, purchaseToken, price_amount_micros, price_currency_code, userOfferId, developerPayload)
                .enqueue(new LtCallBack<>(ResponseType.type.CHECK_GOOGLE_PAY, callback));
    }

    public static void updatesDifference(Callback<BaseBean<OffMessageCountBean>> callback) {
        // The caller's Callback receives the off-message count bean without going through
        // LtCallBack.
        PostRequest.getPostRequest().updatesDifference().enqueue(callback);
    }

    public static void getChannelId(PostRequest.onCallbackListener callback, String type) {
        PostRequest.getPostRequest().getChannelId(type).enqueue(new LtCallBack<>(ResponseType.type.GET_CHANNEL_ID, callback));
    }

    public static void shareOk(onCallbackListener callback) {
        PostRequest.getPostRequest().shareOk().enqueue(new LtCallBack<>(ResponseType.type.SHARE_OK, callback));
    }

    public static void getRankList(int page, int channelId, onCallbackListener callback) {
        PostRequest.getPostRequest().getRankList(page, channelId).enqueue(new LtCallBack<>(ResponseType.type.GET_RANK_ID, callback));
    }

    public static void translate(String q, String to, PostRequest.onCallbackListener callback) {
        PostRequest.getPostRequest().translate(q, to).enqueue(new LtCallBack<>(ResponseType.type.TRANSLATE, callback));
    }

    public static void getBindedPays(onCallbackListener callback) {
        PostRequest.getPostRequest().getBindedPays().enqueue(new LtCallBack<>(ResponseType.type.GET_BINDED_PAYS, callback));
    }

    public static void setLanguage(String language, onCallbackListener callback) {
        PostRequest.getPostRequest().setLanguage(language).enqueue(new LtCallBack<>(ResponseType.type.SET_LANGUAGE, callback));
    }


    public static void androidid(String androididmd5, String imeimd5, String oaidMd5, PostRequest.onCallbackListener callback) {
        String deviceStr = "";
        try {
            // Device details are serialized with fastjson. If that throws, the exception is
            // reported through upload and an empty string is sent instead.
            deviceStr = JSONObject.toJSONString(YxUtil.getInstance().getInputDevice());
        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
        }
        // deviceStr is reassigned inside the try, so the anonymous callback needs this effectively
        // final copy for its retries.
        String finalDeviceStr = deviceStr;
        PostRequest.getPostRequest().androidid(androididmd5, imeimd5, oaidMd5, deviceStr).enqueue(new Callback<BaseBean<Object>>() {
            @Override
            public void onResponse(Call<BaseBean<Object>> call, Response<BaseBean<Object>> response) {
                // A success removes the task registered under "upLoadAndroidIds" in HandlerPool.
                HandlerPool.INSTANCE.remove("upLoadAndroidIds");
                if (callback != null) {
                    try {
                        // A listener exception is caught and printed so that it does not escape
                        // into Retrofit's callback thread.
                        callback.onResponse(ResponseType.type.ANDROID_ID, "", response.body());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseBean<Object>> call, Throwable t) {
                try {
                    // Re-sends the same arguments with this same callback object, so a failed
                    // retry comes back here. With the counter at 0: the first failure retries
                    // (count 1), and so do the second (2) and third (3). The fourth gets no retry,
                    // and later androidid calls no longer retry at all.
                    if (retryNumAndroidId < 3) {
                        retryNumAndroidId++;
                        PostRequest.getPostRequest().androidid(androididmd5, imeimd5, oaidMd5, finalDeviceStr).enqueue(this);
                    }
                } catch (Exception e) {
                }
                // onError fires on every failure, including ones followed by a retry. One
                // androidid call can therefore produce up to four onError calls, and onResponse
                // can still follow if a retry succeeds.
                if (callback != null) {
                    try {
                        callback.onError(ResponseType.type.ANDROID_ID, t, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


}
