/*
 * Tests the provider buttons on the login page: a failed provider sign-in, a first provider
 * sign-in that goes through the sign-up steps, and a later one that logs straight in. The failure
 * is made by answering the sign-in request of the provider's activity with a cancel. A provider's
 * reply is simulated by calling the login type fragment directly with fixed arguments. Because
 * both replies use the same arguments, the second one matches the account created by the first.
 * Between them the user is signed out, and the login page is rebuilt from the intent home starts.
 */
package com.zalrorel.winkchat.view.login

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.view.LaunchActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.login.fragment.LoginTypeFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The provider buttons of the login page: Google's sign-in, which can't be had here, fails on the page; an account a
 * provider names goes on into the sign-up steps the first time and is logged in the next.
 */
@RunWith(RobolectricTestRunner::class)
class ThirdPartySignInTest {
    @Test
    fun providerFailureStaysOnLoginAndAProvidersAccountSignsUpThenIn() {
        // The user and the cached token are cleared, so home opens the login page as soon as it
        // starts.
        AppTestHost.serve()
        UserManager.getInstance().destroy(false)
        CacheManager.remove("http_token")
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(MainHomeActivity::class.java, shadowOf(launch).nextStartedActivity).setup()
        var login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup().get()

        // The Google button starts a separate activity that requests the provider's sign-in for a
        // result.
        tap(login, R.id.googleBg)
        val google = Robolectric.buildActivity(OtherLoginActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        val signIn = shadowOf(google).nextStartedActivityForResult
        // A cancelled result with no data stands for a sign-in that could not be obtained.
        shadowOf(google).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
        // The only text shown on the provider's screen is the failed authorization message.
        assertEquals(listOf(login.getString(R.string.Settings_FailedAuthorization)), AppTestHost.shown(google, R.id.tv))
        // After three seconds of main looper time the provider's screen finishes, leaving the
        // login page open.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(true, google.isFinishing)

        // A provider's answer, as its listener hands it to the login page: a new account takes the sign-up steps.
        providerAnswer(login)
        AppTestHost.idleUntil("the gender step shows") { login.findViewById<View>(R.id.man) != null }
        tap(login, R.id.woman)
        // A second passes, as between a user's taps, before the next tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tap(login, R.id.nextStep)
        AppTestHost.idleUntil("the avatar step shows") { login.findViewById<View>(R.id.switchAvatarAlert) != null }
        // The avatar step is skipped without picking a picture.
        tap(login, R.id.nextStep)
        AppTestHost.idleUntil("the nickname step shows") { login.findViewById<View>(R.id.inputNick) != null }
        login.findViewById<EditText>(R.id.inputNick).setText("gina")
        tap(login, R.id.complete)
        // Both conditions are needed: the login page finishes, and the session is also logged in.
        AppTestHost.idleUntil("signed up") { login.isFinishing && UserManager.getInstance().isLogin }

        // Signed out, the same provider account logs straight in.
        UserManager.getInstance().exit()
        // Home restarts itself after the sign-out, and the new intent makes it start a fresh login
        // page.
        home.newIntent(shadowOf(home.get()).nextStartedActivity)
        login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup().get()
        providerAnswer(login)
        // Known this time, the provider account signs in without the sign-up steps, so the page
        // finishes at once.
        AppTestHost.idleUntil("signed in") { login.isFinishing }
        // Home logs the user in when it resumes.
        home.pause().resume()
        AppTestHost.idleUntil("home logs the user in") { UserManager.getInstance().isLogin }
        assertEquals("gina", UserManager.getInstance().userInfo.name)
    }

    /**
     * Finds the login type fragment by the tag it was added under, its class's simple name, and
     * passes it the provider's reply. The same fixed arguments are used every time, so each call
     * names the same provider account.
     */
    private fun providerAnswer(login: LoginActivity) {
        (login.supportFragmentManager.findFragmentByTag(LoginTypeFragment::class.java.simpleName) as LoginTypeFragment)
            .otherLogin(27, "id-token", "", "google-4711")
    }

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Runs the main looper after the click so that posted work and replies are handled.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
