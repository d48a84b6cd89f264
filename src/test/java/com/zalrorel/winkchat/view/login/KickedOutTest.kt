/*
 * Simulates the same account signing in on a second device and checks that the first device is
 * sent to the login page. It caches the first session's token so that launch restores it, then
 * drives the launch and home activities until the user is logged in. The second sign-in goes
 * straight through the HTTP client with the backend's SMS code. A refresh on the home screen then
 * sends a request with the old session, and the test waits until the user is cleared. It then
 * follows the activities the app starts and checks the toast.
 */
package com.zalrorel.winkchat.view.login

import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.chatRoom.ChatRoomFragment
import com.zalrorel.winkchat.chatRoom.HotChatRoomListFragment
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.LaunchActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import localserver.LocalServers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The same account signed in on another device: this one's next request is refused and it is sent to the login page. */
@RunWith(RobolectricTestRunner::class)
class KickedOutTest {
    @Test
    fun signInElsewhereSendsThisDeviceToLogin() {
        // Registers the account on the local servers and returns its auth token, among other
        // values.
        val kim = AppTestHost.register("13800000311", "kim")
        CacheManager.put("http_token", kim.auth.token)
        // The launch screen starts home, and the home intent is taken from the launch activity's
        // started activities.
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(MainHomeActivity::class.java, shadowOf(launch).nextStartedActivity).setup()
        AppTestHost.idleUntil("logged in") { UserManager.getInstance().isLogin }

        // Kim's other phone signs in with an SMS code (as the login steps do: pre-check, code, password).
        val backend = LocalServers.backend()
        // These steps run in the same order as the login screens: the pre-check gives a hash, the
        // code check with the backend's SMS code gives a registration token, and setting the
        // password with that token completes the sign-in.
        val hash = iPost.checkLoginType("13800000311").blockingFirst().result.data.phone_code_hash
        val regToken = iPost.verifyCode("13800000311", hash, backend.smsCode("13800000311"), "").blockingFirst().result.reg_token
        iPost.setPassword("13800000311", "hash", regToken).blockingFirst()

        // Back on this phone, a pull on the rooms list asks the server again.
        val lobby = home.get().supportFragmentManager.findFragmentByTag(ChatRoomFragment::class.java.name) as ChatRoomFragment
        (lobby.fragments[0] as HotChatRoomListFragment).rc.topRefresh = true
        // The user is cleared once the refused request has been handled.
        AppTestHost.idleUntil("sent to login") { !UserManager.getInstance().hasUser() }
        // Home has started a copy of itself, which is delivered as a new intent; home then starts
        // the login page, which is built from that intent.
        home.newIntent(shadowOf(home.get()).nextStartedActivity)
        Robolectric.buildActivity(LoginActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup()
        // The login page shows the "logged in elsewhere" message as a toast.
        assertEquals(home.get().getString(R.string.Login_AccountLoginAtOtherPlace), ShadowToast.getTextOfLatestToast())
    }
}
