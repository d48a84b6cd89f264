package com.zalrorel.winkchat.module.userinfo

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
        assertTrue(iPost.like(moment.toLong()).execute().body()!!.isResult())

        AppTestHost.logIn(amy)
        val play = Robolectric.buildActivity(UserVideoPlayActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), UserVideoPlayActivity::class.java)
                .putExtra(UserVideoPlayActivity.USER_ID, amy.reg_user.userid).putExtra(UserVideoPlayActivity.PLAY_ID, moment))
            .setup().get()
        val likes = play.findViewById<TextView>(R.id.vod_like_num_text)
        AppTestHost.idleUntil("bob's like shows") { likes.visibility == View.VISIBLE && likes.text == "1" }
        play.findViewById<View>(R.id.vod_like_btn).performClick()
        AppTestHost.idleUntil("amy's own like counts") { likes.text == "2" }
        val after = iPost.getMoments(amy.reg_user.userid, 0, 10).execute().body()!!.result.single()
        assertEquals("2", after.likes)
        assertTrue(after.isLiked)
    }

    /** The moment viewer as a like notice opens it: a report from it reaches the server and is confirmed. */
    @Test
    fun reportFromTheMomentViewerIsConfirmed() {
        val amy = AppTestHost.register("13800001633", "amy")
        AppTestHost.logIn(amy)
        val moment = iPost.rxGetMoment(publishVideo(amy.reg_user.userid).toLong()).blockingFirst().result
        val viewer = Robolectric.buildActivity(VodShowActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), VodShowActivity::class.java).putExtra(VodShowActivity.PLAY_ID, 0)
                .putExtra(VodShowActivity.VIDEO_LIST, arrayListOf(moment))).setup().get()
        AppTestHost.find(viewer, R.id.vod_show_report_btn).single().performClick()
        val reasons = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.match_report)
        AppTestHost.idleUntil("the reasons are listed") { reasons.childCount > 0 }
        reasons.getChildAt(0).performClick()
        AppTestHost.idleUntil("the report is confirmed") {
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_new_report_ok) != null
        }
    }

    /** A post of amy's with an uploaded video, through the app's requests; the id of the moment it makes. */
    private fun publishVideo(amyId: String): String {
        val video = iPost.newUploadVideo(HashMap(), MultipartBody.Part.createFormData("video", "v.mp4",
            RequestBody.create(MediaType.parse("video/*"), ByteArray(64)))).blockingFirst().result.id
        iPost.publishActivityOrDynamic(1, "dance", null, video.toString(), null, null, null).blockingFirst()
        return iPost.getMoments(amyId, 0, 10).execute().body()!!.result.single().id
    }
}
