/*
 * Signs in, opens the task center, and uses its share task to open the share dialog twice. The
 * first time it picks copy-link and reads the result back from the clipboard. The second time it
 * picks the system share, and then a fresh task center must show the task's reward button. The
 * pick helper drives the dialog: it waits for the link request to fill the channel labels, taps
 * the chosen channel's row and waits for the dialog to close. The button helper finds a task's
 * action text by the name shown beside it.
 */
package com.zalrorel.winkchat.chatRoom

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.view.user.TaskCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Sharing the app from the task center: the link's text comes from the server, and a share, reported, finishes the task. */
@RunWith(RobolectricTestRunner::class)
class ShareRoomDialogTest {
    @Test
    fun inviteLinkComesFromTheServerAndAReportedShareFinishesTheTask() {
        AppTestHost.logIn(AppTestHost.register("13800001461", "amy"))
        val app = RuntimeEnvironment.getApplication()
        val center = Robolectric.buildActivity(TaskCenterActivity::class.java, Intent(app, TaskCenterActivity::class.java)).setup().get()
        AppTestHost.idleUntil("the share task is listed") { button(center, "Share the app") != null }

        // Copy link: the server's text with amy's invite link.
        pick(center, R.string.Invite_CopyLinkShort)
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        // The expected text takes the invite code from the signed-in user's info, or a fixed code
        // when the info has none.
        assertEquals("amy invites you to chat: https://share.example/s/" + (UserManager.getInstance().userInfo.invite_code ?: "3KQAMZ"), clip.toString())

        // The system share: the share SDK fails here, but the share was reported, so the task is finished.
        pick(center, R.string.Invite_system)
        // Idling runs the queued report, and the sleep gives real time to any work running off the
        // main thread before the task list is fetched again.
        shadowOf(Looper.getMainLooper()).idle() // the share reports itself from the main thread, in the background
        Thread.sleep(2000)
        // A new activity fetches the task list again instead of reusing the first screen's list.
        val again = Robolectric.buildActivity(TaskCenterActivity::class.java, Intent(app, TaskCenterActivity::class.java)).setup().get()
        AppTestHost.idleUntil("the share task's reward waits") { button(again, "Share the app")?.text == "Receive" }
    }

    /** The share task's button, then the channel [label] of the share dialog it opens, once its link came. */
    private fun pick(center: TaskCenterActivity, label: Int) {
        // A second of looper time passes before each tap, matching the spacing between a user's
        // taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        button(center, "Share the app")!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as ShareRoomDialog
        AppTestHost.idleUntil("the link came") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); AppTestHost.find(dialog.window!!.decorView, R.id.share_label).isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // single fails the test if no label, or more than one label, matches the channel's text.
        var item = AppTestHost.find(dialog.window!!.decorView, R.id.share_label).single { (it as TextView).text == center.getString(label) }
        // Climbs from the label up to its row, the RecyclerView's direct child, which is the view
        // that gets the tap.
        while (item.parent !is RecyclerView) item = item.parent as View
        item.performClick()
        AppTestHost.idleUntil("the dialog closes") { !dialog.isShowing }
    }

    /**
     * A task's action button and its name share a parent, so the name is read through the button's
     * parent; the result is null when no task has that name.
     */
    private fun button(center: TaskCenterActivity, name: String): TextView? =
        AppTestHost.find(center, R.id.tvGet).map { it as TextView }
            .firstOrNull { ((it.parent as View).findViewById<TextView>(R.id.tvName)).text == name }
}
