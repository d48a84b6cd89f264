/*
 * Checks the report screen from two entrances: a post's more menu, and a report intent built for a
 * room. pick waits a frame so the reason rows exist, clicks the row whose desc text is the given
 * reason, then submits. The first test follows a user's path from amy's post list through the
 * post's detail and its more dialog, checks the reasons offered for a post, and waits for the
 * success alert. The second checks the reasons offered for a room and expects the server's refusal
 * to leave the form on screen.
 */
package com.zalrorel.winkchat.view.report

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.nearby.NearbyActivity
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The report screen lists the config's reasons for what is reported, and shows the result once the server took
 * the report. */
@RunWith(RobolectricTestRunner::class)
class ReportTest {
    /**
     * Reasons are matched by their shown text, so exactly one row may carry it; the click goes to
     * the row's parent, which takes the tap.
     */
    private fun pick(report: ReportActivity, reason: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a frame lays the reasons out
        (AppTestHost.find(report, com.zalrorel.winkchat.store2.R.id.desc).single { (it as TextView).text == reason }
            .parent as View).performClick()
        // Submit is clicked right after the pick, so the choice must take effect inside the row's
        // click.
        report.findViewById<View>(R.id.submit).performClick()
    }

    @Test
    fun postReportedFromItsMoreMenuShowsTheResult() {
        val amy = AppTestHost.register("13800002141", "amy")
        val bob = AppTestHost.register("13800002142", "bob")
        AppTestHost.logIn(amy)
        iPost.publishActivityOrDynamic(1, "hello feed", "", "", null, null, "").blockingFirst()

        AppTestHost.logIn(bob)
        // NearbyActivity is opened on amy's posts through party_uid, with party_name as her shown
        // name.
        val intent = Intent(RuntimeEnvironment.getApplication(), NearbyActivity::class.java)
            .putExtra("party_name", "amy").putExtra("party_uid", amy.reg_user.userid)
        val posts = Robolectric.buildActivity(NearbyActivity::class.java, intent).setup().get()
        AppTestHost.idleUntil("amy's post is listed") { AppTestHost.shown(posts, R.id.nearby_content) == listOf("hello feed") }
        // The comment control opens the post's detail; single expects amy's one post.
        AppTestHost.find(posts, R.id.nearby_comment_tv).single().performClick()
        val detail = Robolectric.buildActivity(DynamicDetailActivity::class.java, shadowOf(posts).nextStartedActivity)
            .setup().get()
        // first() takes the first more control found in the detail screen.
        AppTestHost.find(detail, R.id.nearby_item_more).first().performClick()
        // The more menu is a dialog, so its report entry is looked up in the latest dialog, not in
        // the activity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_more_report).performClick()
        val report = Robolectric.buildActivity(ReportActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The post's reasons come from config in this order; the room below gets a different set.
        assertEquals(listOf("Fake profile", "Porn", "Harassment", "Fraud"),
            AppTestHost.shown(report, com.zalrorel.winkchat.store2.R.id.desc))

        pick(report, "Harassment")
        AppTestHost.idleUntil("the result shows") { report.findViewById<View>(R.id.result_alert).visibility == View.VISIBLE }
        // Success is checked by comparing the result alert's title with the Dynamic_ReportSucces
        // string.
        assertEquals(report.getString(R.string.Dynamic_ReportSucces), report.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun reportOfARoomThatIsGoneIsRefusedAndTheFormStays() {
        AppTestHost.logIn(AppTestHost.register("13800002143", "amy"))
        // As a room's more menu opens it.
        val report = Robolectric.buildActivity(ReportActivity::class.java, ReportActivity.Builder().setAccount("")
            .setScene("room").setSceneId(99999).setChatRoom(true).build(RuntimeEnvironment.getApplication())).setup().get()
        // A 100 ms frame lays the reasons out before they are read, as pick also does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The room scene with setChatRoom(true) gets the room set, which has "Room content" and
        // lacks "Fake profile".
        assertEquals(listOf("Porn", "Harassment", "Fraud", "Room content"),
            AppTestHost.shown(report, com.zalrorel.winkchat.store2.R.id.desc))
        pick(report, "Room content")
        // The toast shows the server's error description exactly as sent.
        AppTestHost.idleUntil("the refusal is told") { ShadowToast.getTextOfLatestToast() == "ROOM_INVALID" }
        assertEquals(View.GONE, report.findViewById<View>(R.id.result_alert).visibility)
        // After the refusal the result alert stays hidden and the form stays visible, so the user
        // can submit again.
        assertEquals(View.VISIBLE, report.findViewById<View>(R.id.content_view).visibility)
    }
}
