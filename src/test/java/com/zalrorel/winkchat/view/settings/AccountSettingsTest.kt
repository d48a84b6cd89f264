/*
 * Walks four settings flows against the local backend, each as a freshly registered user who is
 * logged in. Screens are opened the way the app opens them: a click first, then opened builds the
 * started intent of the wanted class and skips unrelated intents queued earlier. Codes the backend
 * texts are read back with smsCode and typed into the forms. Server state is checked through iPost
 * once a screen has finished.
 */
package com.zalrorel.winkchat.view.settings

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.iwidget.SelectView
import com.zalrorel.winkchat.view.user.UserFeedbackActivity
import localserver.LocalServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The account settings: a phone bound with its SMS code, the notification switches, feedback with a screenshot,
 * and deleting the account after an SMS check. */
@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest {
    /**
     * Builds a new SettingActivity through its full lifecycle on every call.
     */
    private fun settings() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /** The screen of [cls] that [from] started, past those started before it (signing in opens the home screen). */
    private fun <T : Activity> opened(from: Activity, cls: Class<T>): T = Robolectric.buildActivity(cls,
        generateSequence { shadowOf(from).nextStartedActivity }.first { it.component?.className == cls.name }).setup().get()

    @Test
    fun phoneBoundWithTheTextedCodeIsShownOnTheBindingScreen() {
        AppTestHost.logIn(AppTestHost.register("13800002101", "amy"))
        val settings = settings()
        // The next screen is found by its class, not by its place in the started-intent queue.
        settings.findViewById<View>(R.id.sv_1).performClick()
        val accounts = opened(settings, SettingAccountBindActivity::class.java)
        val phone = accounts.findViewById<SelectView>(R.id.phone)
        // The number registered with is shown here exactly as it was given, with no prefix.
        AppTestHost.idleUntil("the bound phone shows") { phone.tvRight.text.toString() == "13800002101" }

        // As the phone row opens it while no phone is bound.
        val bind = Robolectric.buildActivity(SettingBindPhoneActivity::class.java,
            android.content.Intent(accounts, SettingBindPhoneActivity::class.java)).setup().get()
        // The number typed differs from the registered phone, so the server must move the binding
        // to it.
        bind.findViewById<EditText>(R.id.etPhoneNumber).setText("13900002101")
        bind.findViewById<View>(R.id.tvSendCode).performClick()
        val backend = LocalServers.backend()
        // The backend keys the code by the prefixed form of the typed number, so the app sends the
        // number with that prefix.
        AppTestHost.idleUntil("the code is texted") { backend.smsCode("+8613900002101") != null }
        // A disabled send button marks the countdown that follows a successful send.
        AppTestHost.idleUntil("the send button counts down") { !bind.findViewById<View>(R.id.tvSendCode).isEnabled }
        // This is a code the backend did not text; the wait below expects the server to refuse it.
        bind.findViewById<EditText>(R.id.etCode).setText("00000")
        bind.findViewById<View>(R.id.bindphone_next).performClick()
        AppTestHost.idleUntil("a wrong code is refused") { ShadowToast.getTextOfLatestToast() == "VERIFICATION_CODE_INVALID" }
        // A refused code keeps the screen open; only the right code finishes it.
        assertFalse(bind.isFinishing)
        // The code the backend stored is typed in, so this attempt binds the phone.
        bind.findViewById<EditText>(R.id.etCode).setText(backend.smsCode("+8613900002101"))
        bind.findViewById<View>(R.id.bindphone_next).performClick()
        AppTestHost.idleUntil("the phone is bound") { bind.isFinishing }

        // A new binding screen reloads from the server, which now gives back the prefixed new
        // number.
        val again = Robolectric.buildActivity(SettingAccountBindActivity::class.java).setup().get()
        AppTestHost.idleUntil("the new phone shows") {
            again.findViewById<SelectView>(R.id.phone).tvRight.text.toString() == "+8613900002101"
        }
    }

    @Test
    fun notificationSwitchTurnedOffIsKeptByTheServer() {
        AppTestHost.logIn(AppTestHost.register("13800002102", "amy"))
        val settings = settings()
        settings.findViewById<View>(R.id.sv_2).performClick()
        val notice = opened(settings, SettingNoticeActivity::class.java)
        val calls = notice.findViewById<Switch>(R.id.swCall)
        // Call notifications start switched on for a newly registered user.
        assertEquals(true, calls.isChecked)
        calls.performClick()
        AppTestHost.idleUntil("the server keeps calls off") {
            // Polls the server's user info until call is 0 while msg stays 1, so the switch
            // changed only the call setting.
            iPost.userInfo("").blockingFirst().result.notify_setting.run { call == 0 && msg == 1 }
        }
    }

    @Test
    fun feedbackGoesWithItsScreenshot() {
        AppTestHost.logIn(AppTestHost.register("13800002103", "amy"))
        val feedback = Robolectric.buildActivity(UserFeedbackActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a frame lays the add cell out
        (AppTestHost.find(feedback, R.id.iv).single().parent as View).performClick()
        // The picker dialog's makephoto entry sends the request to the camera.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.makephoto).performClick()
        // idle runs the posted work, so the camera request has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The request is taken together with its request code, so the result below can be
        // delivered back to it.
        val camera = shadowOf(feedback).nextStartedActivityForResult
        // The camera app writes the photo where the app asked, a file of its cache.
        val shot = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!
        // The file goes under the external cache dir, or under the internal cache when there is
        // none.
        File(feedback.externalCacheDir ?: feedback.cacheDir, shot).outputStream().use {
            // An 8x8 JPEG at quality 80 is enough for the screen to decode the file and add it.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it)
        }
        // RESULT_OK arrives with no data intent, so the screen must read the photo from the file
        // it named.
        shadowOf(feedback).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // list holds the added pictures, so one entry means the shot was taken in.
        AppTestHost.idleUntil("the screenshot is added") { feedback.list.size == 1 }

        feedback.findViewById<EditText>(R.id.etContent).setText("The room froze")
        feedback.findViewById<View>(R.id.tvSubmit).performClick()
        // The screen finishes only after the upload and the send, so finishing marks both as done.
        AppTestHost.idleUntil("the screenshot is uploaded and the feedback sent") { feedback.isFinishing }
    }

    @Test
    fun accountDeletedAfterTheSmsCheckCanNotSignInAgain() {
        val amy = AppTestHost.register("13800002104", "amy")
        AppTestHost.logIn(amy)
        val settings = settings()
        settings.findViewById<View>(R.id.sv_3).performClick()
        val privacy = opened(settings, SettingPrivacyActivity::class.java)
        privacy.findViewById<View>(R.id.logout).performClick()
        val warning = opened(privacy, LogOutActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)) // the notice is read first
        warning.findViewById<View>(R.id.tvNext).performClick()
        AppTestHost.idleUntil("the code screen opens for the bound phone") {
            // peek leaves the intent in the queue, so opened below still finds it; the phone extra
            // is the registered number, without a prefix.
            shadowOf(warning).peekNextStartedActivity()?.getStringExtra("phone") == "13800002104"
        }
        val check = opened(warning, LogOutCheckCodeActivity::class.java)
        val backend = LocalServers.backend()
        // Here the backend keys the code by the unprefixed number, unlike in the binding flow
        // above.
        AppTestHost.idleUntil("a code is texted to it") { backend.smsCode("13800002104") != null }
        val boxes = check.findViewById<ViewGroup>(R.id.etCode)
        // Each digit goes into its own EditText inside etCode by index, so the code must not have
        // more digits than there are boxes.
        backend.smsCode("13800002104").forEachIndexed { i, digit -> (boxes.getChildAt(i) as EditText).setText("$digit") }
        check.findViewById<View>(R.id.tvNext).performClick()
        AppTestHost.idleUntil("the account is deleted") {
            // Once the account is deleted, signing in with amy's old token is answered with
            // TOKEN_INVALID.
            iPost.login(amy.auth.token, "").blockingFirst().description == "TOKEN_INVALID"
        }
    }
}
