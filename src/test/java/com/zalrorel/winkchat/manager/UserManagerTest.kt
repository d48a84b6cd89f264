/*
 * Checks how a session starts from a cached token. UserManager.login with a token the server never
 * issued must clear the token and leave the user signed out. A real login must bring the socket
 * online, so that a coin change on the server reaches both the RxBus2 subscribers and the cached
 * user info. Each test starts from serve() and a signed-out UserManager.
 */
package com.zalrorel.winkchat.manager

import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.CoinBean
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The session: the saved token's login against the stand-in servers, and the socket that follows it. */
@RunWith(RobolectricTestRunner::class)
class UserManagerTest {
    @Before
    fun signedOut() {
        AppTestHost.serve()
        UserManager.getInstance().destroy(false)
    }

    @Test
    fun savedTokenTheServerDidNotIssueIsDroppedAtLogin() {
        CacheManager.put("http_token", "bogus")
        UserManager.getInstance().login()
        // Login is asynchronous, so the test waits on the cache rather than checking it right
        // away.
        AppTestHost.idleUntil("token dropped") { CacheManager["http_token"] == null }
        assertEquals(UserManager.LoginState.UNLOGIN, UserManager.getInstance().loginState)
    }

    @Test
    fun socketLoginHearsThePushedCoinBalance() {
        val account = AppTestHost.register("13800000002", "pushed")
        CacheManager.put("http_token", account.auth.token)
        UserManager.getInstance().login()
        AppTestHost.idleUntil("logged in") { UserManager.getInstance().isLogin }
        val userId = UserManager.getInstance().userInfo.id
        val backend = AppTestHost.serve()
        // The coin change is made only after the socket is online, so it is pushed rather than
        // missed.
        AppTestHost.idleUntil("socket logged in") { backend.online(userId) }
        val heard = mutableListOf<Int>()
        RxBus2.getInstance().toObservable(CoinBean::class.java).subscribe { heard.add(it.coin) }

        backend.changeCoin(userId, 25)
        AppTestHost.idleUntil("balance pushed") { heard.isNotEmpty() }
        // The new account's 100 coins plus 25 make 125, pushed exactly once.
        assertEquals(listOf(125), heard)
        assertEquals("125", UserManager.getInstance().userInfo.coin)
    }
}
