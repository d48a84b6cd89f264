/*
 * Checks where a cold start leads, depending on the cached token. Without a token, the launcher
 * opens MainHomeActivity, which then starts LoginActivity. With an issued token, the launcher
 * opens MainHomeActivity, which signs the user in. The @Before step resets state that lives across
 * tests in the process: the UserManager instance, the LoginActivity flag and the CacheManager
 * token.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.view.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The program's start: the Application from the manifest, then the launcher and where it leads. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /** A cold start: a new process, with no session and no login page shown. */
    @Before
    fun signedOut() {
        // The local servers are served before the session is cleared, so the register call later
        // in the test has a backend.
        AppTestHost.serve()
        UserManager.getInstance().destroy(false)
        LoginActivity.currShowThisPage = false
        CacheManager.remove("http_token")
    }

    @Test
    fun coldStartWithoutTokenOpensLoginOverHome() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(MainHomeActivity::class.java, shadowOf(launch).nextStartedActivity).setup().get()
        // The home screen, not the launcher, is the one that starts the login page.
        val next = shadowOf(home).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // Building LoginActivity from that exact intent checks that the activity can start from
        // what home sent.
        Robolectric.buildActivity(LoginActivity::class.java, next).setup()
    }

    @Test
    fun coldStartWithIssuedTokenLogsInAtHome() {
        val account = AppTestHost.register("13800000001", "starter")
        CacheManager.put("http_token", account.auth.token)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val next = shadowOf(launch).nextStartedActivity
        assertEquals(MainHomeActivity::class.java.name, next.component?.className)
        Robolectric.buildActivity(MainHomeActivity::class.java, next).setup()
        // The login completes asynchronously after setup, so the name is read only once isLogin is
        // true.
        AppTestHost.idleUntil("logged in") { UserManager.getInstance().isLogin }
        assertEquals("starter", UserManager.getInstance().userInfo.name)
    }
}
