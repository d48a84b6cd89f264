package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The task center as the Me tab opens it: a finished task's reward, claimed, goes to the account's coins. */
@RunWith(RobolectricTestRunner::class)
class TaskCenterTest {
    @Test
    fun claimingFinishedAvatarTaskAddsItsCoinsAndShowsItFinished() {
        val amy = AppTestHost.register("13800000801", "amy", withPhoto = true)
        AppTestHost.logIn(amy)
        val app = RuntimeEnvironment.getApplication()
        val center = Robolectric.buildActivity(TaskCenterActivity::class.java,
            Intent(app, TaskCenterActivity::class.java)).setup().get()
        AppTestHost.idleUntil("the newbie tasks are listed") { button(center, "Upload an avatar") != null }
        assertEquals("Receive", button(center, "Upload an avatar")!!.text.toString())
        assertEquals("Unfinish", button(center, "Write a signature")!!.text.toString())

        button(center, "Upload an avatar")!!.performClick()
        AppTestHost.idleUntil("the avatar task's 20 coins reach amy's 100") { UserManager.getInstance().userInfo.coin == "120" }
        AppTestHost.idleUntil("the task shows as finished") { button(center, "Upload an avatar")!!.text.toString() == "Finished" }
    }

    /** The claim button of the task row named [name]. */
    private fun button(center: TaskCenterActivity, name: String): TextView? =
        AppTestHost.find(center, R.id.tvGet).map { it as TextView }
            .firstOrNull { ((it.parent as View).findViewById<TextView>(R.id.tvName)).text == name }
}
