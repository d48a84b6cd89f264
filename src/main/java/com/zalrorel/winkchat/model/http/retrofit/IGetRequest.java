/*
 * "." resolves to Retrofit's base URL, so getCall fetches that address and returns its body as a
 * String.
 */
package com.zalrorel.winkchat.model.http.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Plain GET of the API's base address.
 */
public interface IGetRequest {
    @GET(".")
    Call<String> getCall();
}
