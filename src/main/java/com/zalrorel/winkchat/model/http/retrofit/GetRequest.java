/*
 * Sends one asynchronous GET through Retrofit and only logs the outcome. Each request call builds
 * a new OkHttp client and Retrofit instance against Urls.HTTP_URL, then creates the IGetRequest
 * proxy.
 */
package com.zalrorel.winkchat.model.http.retrofit;

import android.util.Log;

import com.zalrorel.winkchat.constant.Urls;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetRequest {
    private final static String TAG = "GetRequest";

    public void  request() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(Urls.HTTP_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();
        IGetRequest request = retrofit.create(IGetRequest.class);
        Call<String> call = request.getCall();
        // Nothing is returned to the caller. The response body or failure message appears only in
        // the log under TAG.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d(TAG, "onResponse: " + response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

}
