/*
 * Drives the task center under Robolectric with accounts that AppTestHost registers and logs in.
 * Each test finds a task's claim button by the name shown in its row and clicks it. Claims finish
 * asynchronously, so every check polls with AppTestHost.idleUntil until something changes: the
 * coin balance held by UserManager, the button's label, the level bar, or the Me tab's red dot.
 * The second test opens the center from a live MainHomeActivity rather than a bare intent, so the
 * Me tab is still there to be checked after the claims.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.MainHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The task center as the Me tab opens it: a finished task's reward, claimed, goes to the account's coins, and its
 * experience to the level the center and the Me tab show. */
@RunWith(RobolectricTestRunner::class)
class TaskCenterTest {
    @Test
    fun claimingFinishedAvatarTaskAddsItsCoinsAndShowsItFinished() {
        // withPhoto = true registers amy with an avatar. That already finishes the avatar task, so
        // its button reads "Receive", while the signature task has not been done and reads
        // "Unfinish".
        val amy = AppTestHost.register("13800000801", "amy", withPhoto = true)
        AppTestHost.logIn(amy)
        val app = RuntimeEnvironment.getApplication()
        val center = Robolectric.buildActivity(TaskCenterActivity::class.java,
            Intent(app, TaskCenterActivity::class.java)).setup().get()
        // The task list fills in after setup, so the test waits for the row to exist before
        // reading any button's label.
        AppTestHost.idleUntil("the newbie tasks are listed") { button(center, "Upload an avatar") != null }
        assertEquals("Receive", button(center, "Upload an avatar")!!.text.toString())
        assertEquals("Unfinish", button(center, "Write a signature")!!.text.toString())

        button(center, "Upload an avatar")!!.performClick()
        // The expected balance is the 100 coins amy has at registration plus the task's 20, which
        // gives 120. coin is a string, so it is compared with "120".
        AppTestHost.idleUntil("the avatar task's 20 coins reach amy's 100") { UserManager.getInstance().userInfo.coin == "120" }
        AppTestHost.idleUntil("the task shows as finished") { button(center, "Upload an avatar")!!.text.toString() == "Finished" }
    }

    @Test
    fun claimedExperienceRaisesTheLevelAndTheLastNewbieRewardOpensTheDailyTasks() {
        AppTestHost.logIn(AppTestHost.register("13800002151", "amy", withPhoto = true))
        // Setting a signature through the API before the center opens finishes the second newbie
        // task, so both tasks can be claimed here.
        iPost.setSign("Loves jazz").blockingFirst()
        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.wd).performClick()
        AppTestHost.idleUntil("the Me tab shows") { home.findViewById<View>(R.id.task) != null }
        home.findViewById<View>(R.id.task).performClick()
        // The center is built from the intent the Me tab's task entry started, so it opens with
        // whatever that intent carries.
        val center = Robolectric.buildActivity(TaskCenterActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        AppTestHost.idleUntil("the newbie tasks are listed") { button(center, "Upload an avatar") != null }
        val bar = center.findViewById<ProgressBar>(R.id.pb)

        button(center, "Upload an avatar")!!.performClick()
        // After the avatar claim the bar reads 60 of the level's 100.
        AppTestHost.idleUntil("the bar shows 60 of the level's 100") { bar.progress == 60 && bar.max == 100 }
        // Advances the main looper's clock two seconds, so that work delayed after the first claim
        // has run before the second click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        button(center, "Write a signature")!!.performClick()
        // Worked numbers: the 60 already on the bar plus the signature's 60 make 120. Level 0
        // takes 100 of them, so coinlv becomes 1 and the bar restarts at the remaining 20.
        AppTestHost.idleUntil("120 raise amy to level 1 with 20 over") {
            bar.progress == 20 && UserManager.getInstance().userInfo.coinlv == 1
        }
        // Claiming the last newbie reward shows a dialog. The test recognizes it by its close view
        // being present, not by its text.
        AppTestHost.idleUntil("the daily tasks are announced") {
            ShadowDialog.getShownDialogs().any { it.findViewById<View>(R.id.ivUnlockEverydayTasksClose) != null }
        }
        AppTestHost.idleUntil("and listed") { button(center, "Daily sign-in") != null }
        // The home activity built above is still alive, so its Me tab's red marker shows that a
        // reward is waiting after the center's claims.
        AppTestHost.idleUntil("the Me tab marks the reward waiting") {
            home.findViewById<View>(R.id.vTaskRed).visibility == View.VISIBLE
        }
    }

    /** The claim button of the task row named [name]. */
    private fun button(center: TaskCenterActivity, name: String): TextView? =
        AppTestHost.find(center, R.id.tvGet).map { it as TextView }
            .firstOrNull { ((it.parent as View).findViewById<TextView>(R.id.tvName)).text == name }
}
