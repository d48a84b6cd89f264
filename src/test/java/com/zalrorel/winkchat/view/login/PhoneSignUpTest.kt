/*
 * Walks a new phone user through sign-up, onboarding, logout and password sign-in, driving real
 * activities against the local servers. Each step taps a view with tap, which also runs the main
 * looper. The test then polls with AppTestHost.idleUntil until the next step's view appears,
 * because the screens change after asynchronous server replies. The media picker gets its single
 * photo from a Robolectric content provider for MediaStore, and its result is handed back to the
 * login activity by hand. The account registered at the start exists so that onboarding has
 * someone to suggest.
 */
package com.zalrorel.winkchat.view.login

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.model.LocalMediaLoaderTest
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.LaunchActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.settings.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * A new user signs up with a phone number through the login screens (a wrong SMS code is refused), is shown the
 * suggested accounts and the new-user coins, logs out from the settings, and later signs in with the password.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneSignUpTest {
    @Test
    fun signUpThroughTheStepsThenSignInWithThePassword() {
        // Registered first so that the new user's onboarding has an account to suggest and follow.
        val amy = AppTestHost.register("13800000300", "amy")
        // Unlike register, serve returns the backend handle, which is used to read the SMS code it
        // sent.
        val backend = AppTestHost.serve()
        // Clearing the user and the cached token makes home open the login page at its first
        // resume.
        UserManager.getInstance().destroy(false)
        CacheManager.remove("http_token")
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(MainHomeActivity::class.java, shadowOf(launch).nextStartedActivity).setup()
        var login = openLogin(home.get())

        tap(login, R.id.phoneBg)
        login.findViewById<EditText>(R.id.phoneNum).setText("13800000301")
        tap(login, R.id.loginOrRegister)
        AppTestHost.idleUntil("the code step shows") { login.findViewById<View>(R.id.inputCode) != null }
        // The backend stores the code under the number with the prefix the app adds when it sends
        // the number, not under the bare digits typed above.
        val code = backend.smsCode("8613800000301")
        // Adding one to the code and keeping five digits always gives a wrong code: "00999"
        // becomes "01000", and "99999" becomes "100000", whose last five digits are "00000".
        login.findViewById<EditText>(R.id.inputCode).setText((code.toInt() + 1).toString().padStart(5, '0').takeLast(5))
        // A dialog is shown while the code is checked, and its closing marks the server's answer.
        AppTestHost.idleUntil("the wrong code is answered") { ShadowDialog.getLatestDialog()?.isShowing == false }
        // The wrong code leaves the password step unopened.
        assertNull(login.findViewById(R.id.inputPassword))
        login.findViewById<EditText>(R.id.inputCode).setText(code)
        AppTestHost.idleUntil("the password step shows") { login.findViewById<View>(R.id.inputPassword) != null }
        login.findViewById<EditText>(R.id.inputPassword).setText("secret1")
        tap(login, R.id.nextStep)
        AppTestHost.idleUntil("the gender step shows") { login.findViewById<View>(R.id.man) != null }
        tap(login, R.id.man)
        // A second passes, as between a user's taps, before the next tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tap(login, R.id.nextStep)
        AppTestHost.idleUntil("the avatar step shows") { login.findViewById<View>(R.id.switchAvatarAlert) != null }

        // The avatar: the album entry of the sheet, then a photo picked in the media picker.
        Robolectric.setupContentProvider(LocalMediaLoaderTest.MediaProvider::class.java, MediaStore.AUTHORITY)
        // Any 64 bytes will do: the picker only needs a file and a MediaStore row that points to
        // it.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "me.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // The row's DATA path and SIZE match the file just written, so the picker lists it as one
        // JPEG image.
        RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, photo.path)
            put(MediaStore.MediaColumns.DISPLAY_NAME, photo.name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.MediaColumns.SIZE, photo.length())
        })
        // The picker needs storage permissions before it queries MediaStore.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(login, R.id.avatar)
        (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.content)).getChildAt(2).performClick()
        // The request for the picker is kept so its result can be routed back to the login
        // activity later.
        val pick = shadowOf(login).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(PictureSelectorActivity::class.java, pick.intent).setup().get()
        // In the picker's layout, child 0 of the content's root is clicked to confirm, and child 1
        // is the photo list.
        val list = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        AppTestHost.idleUntil("the picker lists the photo") { (list.getChildAt(1) as ListView).count == 1 }
        (list.getChildAt(1) as ListView).performItemClick(null, 0, 0)
        list.getChildAt(0).performClick()
        // Robolectric does not return results between activities by itself, so the picker's result
        // code and data are passed to the login activity.
        shadowOf(login).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        tap(login, R.id.nextStep)
        AppTestHost.idleUntil("the nickname step shows") { login.findViewById<View>(R.id.inputNick) != null }
        login.findViewById<EditText>(R.id.inputNick).setText("newbie")
        tap(login, R.id.complete)
        // The login activity finishes when the last step is done and starts the suggestion screen.
        AppTestHost.idleUntil("signed up") { login.isFinishing }

        // Onboarding: amy is suggested; she is picked, and followed once home.
        val suggest = Robolectric.buildActivity(VipRecommendActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        AppTestHost.idleUntil("amy is suggested") { AppTestHost.shown(suggest, R.id.tv_name).contains("amy") }
        (AppTestHost.find(suggest, R.id.tv_name).first { (it as TextView).text == "amy" }.parent as View).performClick()
        tap(suggest, R.id.tv_ok)
        AppTestHost.idleUntil("amy is followed") {
            // follow_state 1 in the suggested account's info, as seen from the new user's session,
            // means the follow went through.
            suggest.isFinishing && iPost.rxGetUserInfo(amy.reg_user.userid, "").blockingFirst().result.follow_state == 1
        }
        // Exactly one shown dialog has an award count, and it shows the new-user coins as "x100".
        assertEquals("x100", ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(R.id.tv_award_num) }
            .single().text.toString())
        // The uploaded avatar's URL has the photo path, which shows the picked photo was uploaded.
        assertEquals(true, UserManager.getInstance().userInfo.photo.small_url.contains("v1/photo/"))

        // Logout from the settings of the Me tab: the home screen comes back with the login page over it.
        tap(home.get(), R.id.wd)
        AppTestHost.idleUntil("the Me tab shows") { home.get().findViewById<View>(R.id.setting_item) != null }
        tap(home.get(), R.id.setting_item)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup().get()
        tap(settings, R.id.logout)
        // Confirms the logout in the dialog that asks for it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick()
        AppTestHost.idleUntil("logged out") { !UserManager.getInstance().hasUser() }
        // Home restarts itself after the logout, and the new intent makes it open the login page
        // again.
        home.newIntent(shadowOf(home.get()).nextStartedActivity)
        login = openLogin(home.get())

        // Later the same phone signs in with its password; a wrong one is refused.
        tap(login, R.id.phoneBg)
        // The phone field is already filled in from the number used at sign-up.
        assertEquals("13800000301", login.findViewById<EditText>(R.id.phoneNum).text.toString())
        tap(login, R.id.loginOrRegister)
        AppTestHost.idleUntil("the password step shows") { login.findViewById<View>(R.id.inputPassword) != null }
        login.findViewById<EditText>(R.id.inputPassword).setText("secret2")
        tap(login, R.id.nextStep)
        // A wrong password is answered with this toast, and the page stays on the password step.
        AppTestHost.idleUntil("the wrong password is refused") { ShadowToast.getTextOfLatestToast() == "Wrong phone number or password" }
        login.findViewById<EditText>(R.id.inputPassword).setText("secret1")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tap(login, R.id.nextStep)
        AppTestHost.idleUntil("signed in") { login.isFinishing }
        // Home logs the user in when it resumes, so it is paused and resumed after the login page
        // finishes.
        home.pause().resume()
        AppTestHost.idleUntil("home logs the user in") { UserManager.getInstance().isLogin }
        assertEquals("newbie", UserManager.getInstance().userInfo.name)
    }

    /** The login page the home screen opens over itself, at its first resume without a session. */
    private fun openLogin(home: MainHomeActivity): LoginActivity {
        // Home starts the login page itself, and the page is built from the intent home started.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // Runs the tasks the login page posted while starting, so its first step is in place
        // before any tap.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return login
    }

    private fun tap(activity: Activity, id: Int) {
        // Idling after the click runs the handlers and posts it triggers, so their effects are
        // visible to the next check.
        activity.findViewById<View>(id).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
