package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Editing one's own profile: a new nickname and signature typed in the text editor are what the
 * profile, loaded again from the server, then shows. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {
    @Test
    fun editedNameAndSignatureShowOnProfile() {
        val dora = AppTestHost.register("13800000201", "dora")
        AppTestHost.logIn(dora)

        // As the Me tab's edit button opens it.
        val app = RuntimeEnvironment.getApplication()
        val edit = Robolectric.buildActivity(UserInfoEditActivityNew::class.java,
            Intent(app, UserInfoEditActivityNew::class.java)).setup().get()
        edit(edit, R.id.ll_name, "dorothy")
        AppTestHost.idleUntil("the new name shows") { edit.findViewById<TextView>(R.id.tv_name).text == "dorothy" }
        edit(edit, R.id.ll_sign, "Loves jazz")
        AppTestHost.idleUntil("the new signature shows") { edit.findViewById<TextView>(R.id.tv_sign).text == "Loves jazz" }

        // The own profile, as the Me tab's avatar opens it, reads the user from the server.
        val profile = Robolectric.buildActivity(UserInfoActivity::class.java,
            UserInfoActivity.Builder().setAccount(dora.reg_user.userid).build(app)).setup().get()
        AppTestHost.idleUntil("the profile loads") { profile.userInfo != null }
        assertEquals("Loves jazz", profile.findViewById<TextView>(R.id.tvUserSignature).text.toString())
        assertEquals("dorothy", profile.findViewById<TextView>(R.id.title_nickname).text.toString())
    }

    /** Taps the row, types [text] in the editor it opens, saves, and hands the editor's result back. */
    private fun edit(edit: UserInfoEditActivityNew, row: Int, text: String) {
        edit.findViewById<android.view.View>(row).performClick()
        val started = shadowOf(edit).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(UserInfoEditTextActivity::class.java, started.intent).setup().get()
        editor.findViewById<EditText>(R.id.et).setText(text)
        editor.findViewById<TextView>(R.id.tvRight).performClick()
        val result = shadowOf(editor)
        shadowOf(edit).receiveResult(started.intent, result.resultCode, result.resultIntent)
    }
}
