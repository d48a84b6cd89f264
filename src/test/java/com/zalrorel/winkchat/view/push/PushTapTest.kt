/*
 * Checks where taps on push notifications lead, driven through NIM's push client. Hana's token
 * goes into the cache so that her room and post are created. The first tap, with the app not
 * running, goes through LaunchActivity into a new MainHomeActivity, which must open the chat.
 * Later taps carry page_url links: each runs LaunchActivity again and hands its forward intent to
 * the same home screen, and opened polls that screen's started activities for the target. For each
 * tap, tap, bringBack and opened must run in that order, since each step reads the intent the step
 * before it started.
 */
package com.zalrorel.winkchat.view.push

import android.content.Intent
import com.netease.nimlib.sdk.mixpush.NIMPushClient
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.LaunchActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.zalrorel.winkchat.view.msg.item.CommentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Taps on pushed notifications land where they point: a chat, a room, the comments, a post. */
@RunWith(RobolectricTestRunner::class)
class PushTapTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun notificationTapsOpenWhatTheyName() {
        val ivan = AppTestHost.register("13800000331", "ivan")
        val hana = AppTestHost.register("13800000332", "hana")
        // The cache's http_token is set directly, without a logIn, so the iPost calls below carry
        // hana's token.
        CacheManager.put("http_token", hana.auth.token)
        val room = iPost.createChatRoom("hana's lounge", "", 0, 1, "", 0, false).blockingFirst().result
        iPost.publishActivityOrDynamic(1, "hello feed", "", "", null, null, "").blockingFirst()
        // Hana must have exactly one post, the one just published; a second one would make single
        // fail.
        val post = iPost.feedList(hana.reg_user.userid, 0, 0, "", 0, 0, 10).blockingFirst().result.feeds.single()

        // The app is not running: the tap starts it, and once logged in the home screen opens the chat.
        val launch = Robolectric.buildActivity(LaunchActivity::class.java,
            tap(mapOf("type" to "chat", "sessionID" to ivan.reg_user.userid, "sessionName" to "ivan"))).setup().get()
        // The launch screen's next started intent is the home screen's, carrying the tap's data on
        // to it.
        val home = Robolectric.buildActivity(MainHomeActivity::class.java, shadowOf(launch).nextStartedActivity).setup()
        // takeIf gives null for any other screen the home screen starts, so opened keeps polling.
        val chat = opened(home) { it.takeIf { it.component?.className == P2PChatActivity::class.java.name } }
        assertEquals(ivan.reg_user.userid, chat.getStringExtra("sessionId"))

        // The app running, links in the pushes: a room, the comments, a post.
        bringBack(home, tap(mapOf("page_url" to "winkchat://chatroom/enter?room_id=${room.roomid}")))
        assertEquals(room.roomid, opened(home) { it.getParcelableExtra<ChatRoomBean>("roomInfo") }.roomid)
        bringBack(home, tap(mapOf("page_url" to "winkchat://feed/comment")))
        // The comment link carries no id, so only the target screen's class is checked.
        assertEquals(CommentActivity::class.java.name, opened(home) { it }.component?.className)
        bringBack(home, tap(mapOf("page_url" to "winkchat://flow/enter?dynamic_id=${post.id}")))
        // The post screen gets the Feed as a Serializable "data" extra; as? gives null for
        // anything else, which keeps the wait going.
        assertEquals("hello feed", opened(home) { it.getSerializableExtra("data") as? Feed }.text)
    }

    /** The user taps a pushed notification with this payload: the notification's entrance starts. */
    private fun tap(payload: Map<String, String>): Intent {
        // The payload is handed over as the clicked push's extras; the entrance that results is
        // read back from the application's shadow.
        NIMPushClient.notificationClicked(app, payload)
        return shadowOf(app).nextStartedActivity
    }

    /** With the app running, the entrance brings the home screen to the front again. */
    private fun bringBack(home: ActivityController<MainHomeActivity>, entrance: Intent) {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, entrance).setup().get()
        // newIntent hands the launch screen's forward intent to the home screen that is already
        // running, instead of building a second one.
        home.newIntent(shadowOf(launch).nextStartedActivity)
    }

    /** The screen the home screen opens for the tap. */
    private fun <T> opened(home: ActivityController<MainHomeActivity>, what: (Intent) -> T?): T {
        var found: T? = null
        AppTestHost.idleUntil("the tap's screen opens") {
            // Each poll takes at most one started intent and applies what to it; an intent for
            // which what gives null is dropped, not retried. Once found is set, the elvis keeps it
            // and no further intents are taken.
            found = found ?: shadowOf(home.get()).nextStartedActivity?.let(what)
            found != null
        }
        return found!!
    }
}
