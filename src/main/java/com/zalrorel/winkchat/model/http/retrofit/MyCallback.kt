/*
 * Both callbacks first store the request's form fields as JSON. On a reply with ok true, onSuccess
 * gets the result; any other outcome is logged with that JSON and passed to
 * NetResult.globalHandlerError.
 */
package com.zalrorel.winkchat.model.http.retrofit

import android.util.Log
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.http.NetResult
import okhttp3.FormBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback of an API request that hands over the result of an ok reply; failures are logged with
 * the request's form fields as JSON and go to the app's common handling.
 */
abstract class MyCallback<T> : Callback<BaseBean<T>> {
    /**
     * Holds the form fields of the latest callback and is overwritten on each call.
     */
    private var requestBodyJson = ""

    /**
     * Open so a subclass can see the request's JSON; an override that skips super leaves the log
     * without it.
     */
    open fun onSetRequestBodyJson(jsonString: String) {
        requestBodyJson = jsonString
    }

    abstract fun onSuccess(response: T?)

    override fun onResponse(call: Call<BaseBean<T>>, response: Response<BaseBean<T>>) {
        onSetRequestBodyJson(formJson(call))
        val body = response.body()
        // A null body, from a reply that is not 2xx, counts as failure. An ok reply may still
        // carry a null result, which onSuccess receives as it is.
        if (body != null && body.isOk) {
            onSuccess(body.result)
        } else {
            // Prefers the server's description and falls back to the HTTP status message.
            val description = body?.description ?: response.message()
            Log.w(TAG, "${call.request().url()} $requestBodyJson: $description")
            // A null body has no error_code, so ERROR is used.
            NetResult.globalHandlerError(body?.error_code ?: NetResult.ERROR, Throwable(description))
        }
    }

    override fun onFailure(call: Call<BaseBean<T>>, t: Throwable) {
        onSetRequestBodyJson(formJson(call))
        Log.w(TAG, "${call.request().url()} $requestBodyJson", t)
        NetResult.globalHandlerError(NetResult.ERROR, Throwable(NetResult.castErrorMsg(t)))
    }

    /**
     * Only FormBody bodies give fields; multipart, JSON or empty bodies yield "{}". Example: a
     * form a=1&b=2 gives {"a":"1","b":"2"}, and a repeated name keeps its last value.
     */
    private fun formJson(call: Call<BaseBean<T>>): String {
        val json = JSONObject()
        (call.request().body() as? FormBody)?.let { form ->
            for (i in 0 until form.size()) json.put(form.name(i), form.value(i))
        }
        return json.toString()
    }

    private companion object {
        const val TAG = "MyCallback"
    }
}
