/*
 * Covers how NetResult ends failed replies and how CheckHeaderUtil signs requests. Every test
 * starts with the servers running, LoginActivity.currShowThisPage reset and the cached token set
 * to bogus. The first test sends a real request that the server refuses. The second feeds replies
 * straight into onNext. The third runs requests through an OkHttp client whose last interceptor
 * records the signed request and answers without any network.
 */
package com.zalrorel.winkchat.model.http

import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.http.retrofit.CheckHeaderUtil
import com.zalrorel.winkchat.view.login.LoginActivity
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.security.MessageDigest

/** How replies of the API end: the refusals that drop the session, and the signed headers every request carries. */
@RunWith(RobolectricTestRunner::class)
class NetResultTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun token(): String? = CacheManager["http_token"]

    /**
     * Builds a failed reply with code 401 and the given description, the only part that varies.
     */
    private fun reply(description: String) = NetBean<Boolean>().apply { ok = false; error_code = 401; this.description = description }

    private val ignore = object : NetResult<Boolean>(null) {
        override fun onSuccess(result: Boolean) {}
    }

    @Before
    fun signedIn() {
        AppTestHost.serve()
        LoginActivity.currShowThisPage = false
        CacheManager.put("http_token", "bogus")
    }

    @Test
    fun tokenTheServerRefusesDropsTheSession() {
        // The server never issued the bogus token, so the logout reply is a refusal.
        iPost.logout().subscribe(ignore)
        AppTestHost.idleUntil("session dropped") { token() == null }
        assertEquals(app.getString(R.string.Login_SessionOutOfTime), LoginActivity.jumpMeShouldAlert)
    }

    @Test
    fun onlyTheSessionRefusalsDropTheSession() {
        // onNext is called directly, so the handling is synchronous and no wait is needed.
        ignore.onNext(reply("DEVICE_REGISTER_LIMIT"))
        ignore.onNext(reply("WRONG_PASSWORD"))
        // These two descriptions leave the cached token in place.
        assertEquals("bogus", token())

        ignore.onNext(reply("OTHER_DEVICE_ONLINE"))
        // OTHER_DEVICE_ONLINE clears the token and sets the alert text for the login screen.
        assertEquals(null, token())
        assertEquals(app.getString(R.string.Login_AccountLoginAtOtherPlace), LoginActivity.jumpMeShouldAlert)
    }

    @Test
    fun requestsCarryTheSignOfTheirPathAndTime() {
        val seen = mutableListOf<Request>()
        // Interceptors run in the order added, so CheckHeaderUtil adds its headers before the
        // recorder sees the request.
        val client = OkHttpClient.Builder().addInterceptor(CheckHeaderUtil()).addInterceptor { chain ->
            seen.add(chain.request())
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build()
        }.build()
        // The query string is left out of the signed path.
        client.newCall(Request.Builder().url("http://127.0.0.1/v1/user/getUserFull?id=1").build()).execute()
        client.newCall(Request.Builder().url("http://127.0.0.1/v1/nim/getToken").header("token", "own").build()).execute()

        val signed = seen[0]
        val time = signed.header("timestamp")!!
        // The sign is the lowercase hex SHA-1 of the path, then the timestamp, then a fixed
        // suffix; with timestamp 100 the hashed text is /v1/user/getUserFull100 followed by that
        // suffix.
        val sha = MessageDigest.getInstance("SHA-1").digest("/v1/user/getUserFull${time}YOUR_APP_SECRET".toByteArray())
        assertEquals(sha.joinToString("") { "%02x".format(it) }, signed.header("sign"))
        // The timestamp is in seconds and must be within five of now.
        assertEquals((System.currentTimeMillis() / 1000).toDouble(), time.toDouble(), 5.0)
        // A request with no token gets the cached one, while a request carrying its own token
        // keeps it.
        assertEquals("bogus", signed.header("token"))
        assertEquals("own", seen[1].header("token"))
    }
}
