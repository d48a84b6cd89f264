/*
 * Plays short videos through the app's viewers, with accounts set up through real requests.
 * publishVideo uploads a video and posts it, then returns the first moment the server lists for
 * the given user. Tests either open a single moment in UserVideoPlayActivity, or hand
 * VodShowActivity a one-item list. VodShowActivity then appends hot moments from other users as
 * further pager pages. Each interaction on a page (like, follow, gift, report, chat) is checked on
 * screen. Where possible it is also read back from the server, and logIn decides which account
 * each step acts as.
 */
package com.zalrorel.winkchat.module.userinfo

import android.content.Intent
import android.view.View
import android.widget.TextView
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.zalrorel.winkchat.view.vod.VodShowFragment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.vod.VodShowActivity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Short videos of amy's (a post with a video is a moment), opened as her gift-receipt message and like notices do. */
@RunWith(RobolectricTestRunner::class)
class MomentVideoTest {
    /** As her gift-receipt message opens it: bob's like shows, and hers is counted. */
    @Test
    fun ownVideoShowsItsLikesAndTakesALike() {
        val amy = AppTestHost.register("13800001631", "amy")
        AppTestHost.logIn(amy)
        val moment = publishVideo(amy.reg_user.userid)
        AppTestHost.logIn(AppTestHost.register("13800001632", "bob"))
        // bob's like is made by request so that amy's view opens with a count of 1.
        assertTrue(iPost.like(moment.toLong()).execute().body()!!.isResult())

        AppTestHost.logIn(amy)
        // PLAY_ID is the moment id as a string, while VodShowActivity below gets 0 under its own
        // PLAY_ID.
        val play = Robolectric.buildActivity(UserVideoPlayActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), UserVideoPlayActivity::class.java)
                .putExtra(UserVideoPlayActivity.USER_ID, amy.reg_user.userid).putExtra(UserVideoPlayActivity.PLAY_ID, moment))
            .setup().get()
        val likes = play.findViewById<TextView>(R.id.vod_like_num_text)
        // The count view stays hidden until there is at least one like.
        AppTestHost.idleUntil("bob's like shows") { likes.visibility == View.VISIBLE && likes.text == "1" }
        play.findViewById<View>(R.id.vod_like_btn).performClick()
        // amy's tap adds to bob's like: 1 becomes 2.
        AppTestHost.idleUntil("amy's own like counts") { likes.text == "2" }
        // single() relies on amy having just this one moment.
        val after = iPost.getMoments(amy.reg_user.userid, 0, 10).execute().body()!!.result.single()
        assertEquals("2", after.likes)
        assertTrue(after.isLiked)
    }

    /** The moment viewer as a like notice opens it: a report from it reaches the server and is confirmed. */
    @Test
    fun reportFromTheMomentViewerIsConfirmed() {
        val amy = AppTestHost.register("13800001633", "amy")
        AppTestHost.logIn(amy)
        // The full moment object is fetched, because the viewer takes moments rather than ids.
        val moment = iPost.rxGetMoment(publishVideo(amy.reg_user.userid).toLong()).blockingFirst().result
        val viewer = Robolectric.buildActivity(VodShowActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), VodShowActivity::class.java).putExtra(VodShowActivity.PLAY_ID, 0)
                .putExtra(VodShowActivity.VIDEO_LIST, arrayListOf(moment))).setup().get()
        AppTestHost.find(viewer, R.id.vod_show_report_btn).single().performClick()
        // The reasons list lives in the dialog that the report button opened.
        val reasons = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.match_report)
        AppTestHost.idleUntil("the reasons are listed") { reasons.childCount > 0 }
        // Tapping a reason submits the report; no separate send button is pressed.
        reasons.getChildAt(0).performClick()
        AppTestHost.idleUntil("the report is confirmed") {
            // The confirmation is a newer dialog replacing the reasons dialog as the latest one.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_new_report_ok) != null
        }
    }

    /**
     * Past amy's own moment, opened as her like notice does, the viewer adds the hot moments after the first page:
     * carol's, played and counted; amy follows carol, likes and unlikes it, sends a lucky bag and opens a chat.
     */
    @Test
    fun hotMomentsOfOthersAreFollowedLikedGiftedAndChattedFrom() {
        val amy = AppTestHost.register("13800001634", "amy")
        AppTestHost.logIn(amy)
        val own = iPost.rxGetMoment(publishVideo(amy.reg_user.userid).toLong()).blockingFirst().result
        val carol = AppTestHost.register("13800001635", "carol")
        AppTestHost.logIn(carol)
        // carol posts 11 videos; the last one made is the one the test tracks.
        val newest = (1..11).map { publishVideo(carol.reg_user.userid) }.last()
        AppTestHost.logIn(amy)
        val viewer = Robolectric.buildActivity(VodShowActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), VodShowActivity::class.java).putExtra(VodShowActivity.PLAY_ID, 0)
                .putExtra(VodShowActivity.VIDEO_LIST, arrayListOf(own))).setup().get()
        val pager = viewer.findViewById<ViewPager>(R.id.vod_show_viewpager)
        // The viewer starts with amy's one moment, so a count above 1 means other users' moments
        // were appended.
        AppTestHost.idleUntil("the second page of hot moments is added") { pager.adapter!!.count > 1 }
        pager.currentItem = 1
        // Index 1 assumes the fragment manager holds the page fragments in pager order.
        val page = viewer.supportFragmentManager.fragments.filterIsInstance<VodShowFragment>()[1].requireView()
        AppTestHost.idleUntil("carol's newest is played and counted") {
            // A view count above 0 on the server shows that showing the page played carol's video
            // and reported the view.
            iPost.rxGetMoment(newest.toLong()).blockingFirst().result.views > 0
        }

        val follow = page.findViewById<TextView>(R.id.vod_friend_add_btn)
        AppTestHost.idleUntil("the follow button offers to follow carol") { follow.text == viewer.getString(R.string.IM_Attention) }
        follow.performClick()
        AppTestHost.idleUntil("carol is followed") { follow.text == viewer.getString(R.string.IM_followed) }
        val likes = page.findViewById<TextView>(R.id.vod_like_num_text)
        page.findViewById<View>(R.id.vod_like_btn).performClick()
        // The count is hidden at 0 and shown once amy's like makes it 1.
        AppTestHost.idleUntil("amy's like counts") { likes.isShown && likes.text == "1" }
        page.findViewById<View>(R.id.vod_like_btn).performClick()
        // Unliking takes the count back to 0, which hides the view.
        AppTestHost.idleUntil("and is taken back") { !likes.isShown }
        // The server agrees that the like was removed.
        assertEquals("0", iPost.rxGetMoment(newest.toLong()).blockingFirst().result.likes)

        page.findViewById<View>(R.id.vod_gift_btn).performClick()
        val panel = ShadowDialog.getLatestDialog() as GiftDialog
        // A second lets the panel settle before the tab switch is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        panel.findViewById<View>(R.id.tvBagTitle).performClick()
        AppTestHost.idleUntil("the bag tab lists the lucky bag") {
            // Each check runs the looper on by 50 ms, so the bag tab's list gets time to load.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            AppTestHost.shown(panel.window!!.decorView, R.id.tvName).contains("Lucky bag")
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        panel.findViewById<View>(R.id.giftDonate).performClick()
        // The bag's 30 coins from amy's 100 leave 70.
        AppTestHost.idleUntil("the bag's 30 coins leave amy's 100") { UserManager.getInstance().userInfo.coin == "70" }

        page.findViewById<View>(R.id.vod_start_chat_btn).performClick()
        // The chat is only checked as a started intent, not built.
        val chat = shadowOf(viewer).nextStartedActivity
        assertEquals(P2PChatActivity::class.java.name, chat.component!!.className)
        // The chat intent names carol, the owner of the current page.
        assertEquals(carol.reg_user.userid, chat.getStringExtra("sessionId"))
    }

    /** A post of amy's with an uploaded video, through the app's requests; the id of the moment it makes. */
    private fun publishVideo(amyId: String): String {
        val video = iPost.newUploadVideo(HashMap(), MultipartBody.Part.createFormData("video", "v.mp4",
            RequestBody.create(MediaType.parse("video/*"), ByteArray(64)))).blockingFirst().result.id
        iPost.publishActivityOrDynamic(1, "dance", null, video.toString(), null, null, null).blockingFirst()
        // Returns the first moment listed for the given id; callers pass carol's id too, and the
        // hot-moments test relies on this being the video just posted.
        return iPost.getMoments(amyId, 0, 10).execute().body()!!.result.first().id
    }
}
