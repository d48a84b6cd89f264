/*
 * Tests for teenager mode, run with Robolectric, building each screen directly or from the intent
 * its caller started. stateShown() builds a new state screen every time, so the open or closed
 * label always reflects the stored state and not a screen kept from before. enter() types a
 * password and confirms it: two entries on one set-password screen set the password, and a single
 * matching entry on a later screen clears it. Certification goes through certify(), and its
 * success or refusal is awaited before the account's certified flag is read from iPost.userInfo.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.WebViewActivity
import com.zalrorel.winkchat.view.settings.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Teenager mode: its password, kept in the app's preferences, is what turns the mode on and off; turning it on
 * needs a certified account, and the certified name and ID number clear a forgotten password. */
@RunWith(RobolectricTestRunner::class)
class TeenagerSafeTest {
    /**
     * Types a password and taps confirm on the password screen that is passed in.
     */
    private fun enter(screen: Activity, pwd: String) {
        // Lets a second of looper time pass before each entry, which also runs any work posted by
        // the previous confirm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.findViewById<EditText>(R.id.et_teenager_pwd).setText(pwd)
        screen.findViewById<View>(R.id.tv_pwd_confirm).performClick()
    }

    /**
     * A new state screen is set up on every call, so the label comes from stored state rather than
     * from a screen that is already open.
     */
    private fun stateShown(): String = Robolectric.buildActivity(TeenagerSafeStateActivity::class.java).setup().get()
        .findViewById<TextView>(R.id.tv_teenager_safe_state).text.toString()

    /**
     * Runs with no login. The password set here is all that switches the mode on or off.
     */
    @Test
    fun passwordEnteredTwiceOpensTheModeAndOnlyThatPasswordClosesIt() {
        val app = RuntimeEnvironment.getApplication()
        // With no password stored, the mode starts closed.
        assertEquals(app.getString(R.string.Teenager_SafeStateClosed), stateShown())

        val setting = Robolectric.buildActivity(TeenagerSafeSetPwdActivity::class.java).setup().get()
        // The first entry chooses the password, and the second, identical entry confirms it.
        enter(setting, "1234")
        enter(setting, "1234")
        // Confirming a new password moves on to the state screen, and the mode now reads open.
        assertEquals(TeenagerSafeStateActivity::class.java.name, shadowOf(setting).nextStartedActivity.component?.className)
        assertEquals(app.getString(R.string.Teenager_SafeStateOpen), stateShown())

        val closing = Robolectric.buildActivity(TeenagerSafeSetPwdActivity::class.java).setup().get()
        // A wrong password keeps the screen open and leaves the mode on.
        enter(closing, "4321")
        assertFalse(closing.isFinishing)
        assertEquals(app.getString(R.string.Teenager_SafeStateOpen), stateShown())
        // The matching password finishes the screen and clears the stored password, so the mode
        // reads closed again.
        enter(closing, "1234")
        assertTrue(closing.isFinishing)
        assertEquals(app.getString(R.string.Teenager_SafeStateClosed), stateShown())
    }

    /** Fills in the certification screen and confirms it in its dialog. */
    private fun certify(name: String, idcard: String): CertificationActivity {
        // Fills in the name and ID number, submits, then taps the message view of the confirm
        // dialog that the submit click opened.
        val screen = Robolectric.buildActivity(CertificationActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.et_real_name).setText(name)
        screen.findViewById<EditText>(R.id.et_id_card).setText(idcard)
        screen.findViewById<View>(R.id.tv_certification_submit).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_tv_confirm_message).performClick()
        return screen
    }

    /**
     * Runs as a logged-in, uncertified account, so turning the mode on goes through certification
     * first.
     */
    @Test
    fun turningOnFromSettingsNeedsCertificationThenForgottenPasswordIsClearedByTheCertifiedIdentity() {
        AppTestHost.logIn(AppTestHost.register("13800002111", "amy"))
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.sv_teenager_safe).performClick()
        val state = Robolectric.buildActivity(TeenagerSafeStateActivity::class.java, shadowOf(settings).nextStartedActivity)
            .setup().get()
        state.findViewById<View>(R.id.tv_teenager_safe_protocol).performClick()
        // The state screen may start other activities before the protocol page, so started intents
        // are pulled until one targets WebViewActivity. first() throws if none does.
        val page = generateSequence { shadowOf(state).nextStartedActivity }.first { it.component?.className == WebViewActivity::class.java.name }
        val protocol = Robolectric.buildActivity(WebViewActivity::class.java, page).setup().get()
        assertEquals("https://assets.chatapp.example/h5/teenmode.html",
            shadowOf(protocol.findViewById<WebView>(com.zalrorel.winkchat.store2.R.id.webView)).lastLoadedUrl)

        state.findViewById<View>(R.id.tv_change_teenager_state).performClick()
        // For an uncertified account, confirming the dialog starts certification instead of the
        // password screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(CertificationActivity::class.java.name, shadowOf(state).nextStartedActivity.component?.className)

        val certification = certify("Amy Lee", "110101199003071234")
        AppTestHost.idleUntil("the success view shows the hidden ID number") {
            // The 18-character number is shown masked: its first 2 and last 3 characters stay,
            // with 13 stars between them, so "110101199003071234" becomes "11*************234".
            certification.findViewById<TextView>(R.id.tv_secret_id_card)?.text?.toString() == "11*************234"
        }
        // Reads the certified flag with a blocking call to iPost.userInfo.
        assertTrue(iPost.userInfo("").blockingFirst().result.certified)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Now that the account is certified, the same button starts the password screen directly.
        state.findViewById<View>(R.id.tv_change_teenager_state).performClick()
        val setting = Robolectric.buildActivity(TeenagerSafeSetPwdActivity::class.java, shadowOf(state).nextStartedActivity)
            .setup().get()
        enter(setting, "1234")
        enter(setting, "1234")
        val app = RuntimeEnvironment.getApplication()
        assertEquals(app.getString(R.string.Teenager_SafeStateOpen), stateShown())

        val closing = Robolectric.buildActivity(TeenagerSafeSetPwdActivity::class.java).setup().get()
        closing.findViewById<View>(R.id.tv_pwd_forget).performClick()
        val forget = Robolectric.buildActivity(ForgetTeenagerSafePwdActivity::class.java, shadowOf(closing).nextStartedActivity)
            .setup().get()
        // Typed into the fields' texts, as the keyboard does.
        forget.findViewById<EditText>(R.id.et_name).text.append("Amy Lee")
        // This number differs from the certified one only in its last character, so verification
        // fails.
        forget.findViewById<EditText>(R.id.et_id_card).text.append("110101199003071235")
        forget.findViewById<View>(R.id.tv_start_verify).performClick()
        // A failed check keeps the forget screen open and the mode still on.
        assertFalse(forget.isFinishing)
        assertEquals(app.getString(R.string.Teenager_SafeStateOpen), stateShown())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The error dialog's reset empties both fields, and the identity is typed again.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        forget.findViewById<EditText>(R.id.et_name).text.append("Amy Lee")
        // This time the name and number match the certified identity.
        forget.findViewById<EditText>(R.id.et_id_card).text.append("110101199003071234")
        forget.findViewById<View>(R.id.tv_start_verify).performClick()
        // A successful check finishes the screen and clears the password, so the mode reads
        // closed.
        assertTrue(forget.isFinishing)
        assertEquals(app.getString(R.string.Teenager_SafeStateClosed), stateShown())
    }

    @Test
    fun anIdNumberCertifiesOneAccountOnly() {
        AppTestHost.logIn(AppTestHost.register("13800002112", "amy"))
        val amy = certify("Amy Lee", "220101199003071234")
        AppTestHost.idleUntil("amy is certified") { amy.findViewById<View>(R.id.tv_secret_id_card) != null }

        AppTestHost.logIn(AppTestHost.register("13800002113", "bob"))
        val bob = certify("Bob Lee", "220101199003071234")
        AppTestHost.idleUntil("the refusal is shown") {
            // The refusal dialog shows the server's error text, IDCARD_USED, as it stands.
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_prompt_content)?.text?.toString() == "IDCARD_USED"
        }
        // After the refusal the edit form stays visible, so the user can try again.
        assertEquals(View.VISIBLE, bob.findViewById<View>(R.id.cl_edit_info_layout).visibility)
        assertFalse(iPost.userInfo("").blockingFirst().result.certified)
    }
}
