/*
 * Each value becomes a "text/plain" RequestBody stored under its part name. A repeated key
 * replaces the earlier value.
 */
package com.zalrorel.winkchat.model.http.retrofit;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds the text parts of multipart uploads.
 */
public class MultiPartUtil {
    public static void putRequestBodyMap(Map<String, RequestBody> map, String key, String value) {
        map.put(key, RequestBody.create(MediaType.parse("text/plain"), value));
    }
}
