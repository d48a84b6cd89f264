package com.zalrorel.winkchat.module.nearby.apply

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.nearby.NearbyActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Another account comments on a post from its detail screen: the comment is listed there, and the post's
 * comment count reads 1 in a list loaded afterwards. */
@RunWith(RobolectricTestRunner::class)
class PostCommentTest {
    @Test
    fun commentWrittenInDetailIsListedAndCounted() {
        val amy = AppTestHost.register("13800000101", "amy")
        val bob = AppTestHost.register("13800000102", "bob")
        AppTestHost.logIn(amy)
        iPost.publishActivityOrDynamic(1, "hello feed", "", "", null, null, "").blockingFirst()

        // bob opens amy's posts, as her profile does, and taps the row's comment count.
        AppTestHost.logIn(bob)
        val posts = openPostsOf(amy.reg_user.userid)
        AppTestHost.find(posts, R.id.nearby_comment_tv).single().performClick()
        val detail = Robolectric.buildActivity(DynamicDetailActivity::class.java, shadowOf(posts).nextStartedActivity)
            .setup().get()
        detail.findViewById<EditText>(R.id.nearby_comment_et).setText("nice one")
        detail.findViewById<View>(R.id.sendBtn).performClick()
        AppTestHost.idleUntil("the detail lists bob's comment") { AppTestHost.shown(detail, R.id.comment_content) == listOf("nice one") }
        AppTestHost.idleUntil("the post counts it") { AppTestHost.shown(detail, R.id.nearby_comment_tv) == listOf("1") }

        val again = openPostsOf(amy.reg_user.userid)
        AppTestHost.idleUntil("a new list reads the count back") { AppTestHost.shown(again, R.id.nearby_comment_tv) == listOf("1") }
    }

    @Test
    fun likersOfAPostOpenFromItsDetail() {
        val amy = AppTestHost.register("13800001641", "amy")
        AppTestHost.logIn(amy)
        iPost.publishActivityOrDynamic(1, "hello feed", null, null, null, null, null).blockingFirst()
        val feed = iPost.feedList(amy.reg_user.userid, 0, 0, "", 0, 0, 10).blockingFirst().result.feeds.single()
        AppTestHost.logIn(AppTestHost.register("13800001642", "bob"))
        iPost.feedLike(feed.id).blockingFirst()

        AppTestHost.logIn(amy)
        val posts = openPostsOf(amy.reg_user.userid)
        AppTestHost.find(posts, R.id.nearby_comment_tv).single().performClick()
        val detail = Robolectric.buildActivity(DynamicDetailActivity::class.java, shadowOf(posts).nextStartedActivity)
            .setup().get()
        val likers = detail.findViewById<RecyclerView>(R.id.rc_likes)
        AppTestHost.idleUntil("bob heads the likers") { likers.childCount == 1 }
        likers.getChildAt(0).performClick()
        val list = Robolectric.buildActivity(LikesActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        AppTestHost.idleUntil("the likers list names bob") { AppTestHost.shown(list, R.id.tv_name) == listOf("bob") }
    }

    private fun openPostsOf(userId: String): NearbyActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), NearbyActivity::class.java)
            .putExtra("party_name", "amy").putExtra("party_uid", userId)
        val posts = Robolectric.buildActivity(NearbyActivity::class.java, intent).setup().get()
        AppTestHost.idleUntil("amy's post is listed") { AppTestHost.shown(posts, R.id.nearby_content) == listOf("hello feed") }
        return posts
    }
}
