/*
 * Checks two server-driven sessions of the Messages tab. In the first test bob and amy become IM
 * friends, so bob's new room makes a notice for amy. The local backend then sends her three typed
 * notices, and the test opens her system session, checks what each card shows and where a tap on
 * it leads, and ends with the room card at the top. The second test has bob donate a gift for a
 * moment and checks that amy's gift session names him and opens a chat with him. openSession, tap
 * and frame all advance the main looper, so loads and layout finish before any view is read.
 */
package com.zalrorel.winkchat.view.msg

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.friend.constant.VerifyType
import com.netease.nimlib.sdk.friend.model.AddFriendData
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.WebViewActivity
import com.zalrorel.winkchat.view.user.MyCouponActivity
import com.zalrorel.winkchat.view.user.MyWalletActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import localserver.LocalServers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The server's notices reach the system session of the Messages tab, and each card's tap goes where it says. */
@RunWith(RobolectricTestRunner::class)
class SystemMessagesTest {
    @Test
    fun noticesAreListedAndEachTapGoesWhereItSays() {
        val amy = AppTestHost.register("13800001721", "amy")
        val bob = AppTestHost.register("13800001722", "bob")
        val amyId = amy.reg_user.userid
        // bob and amy are IM friends, so bob's new room is told to amy.
        AppTestHost.logIn(bob)
        // The request goes out in bob's session and is accepted in amy's, so the logins must
        // alternate in exactly this order.
        NIMClient.getService(FriendService::class.java).addFriend(AddFriendData(amyId, VerifyType.VERIFY_REQUEST, "hi"))
        AppTestHost.logIn(amy)
        NIMClient.getService(FriendService::class.java).ackAddFriendRequest(bob.reg_user.userid, true)
        AppTestHost.logIn(bob)
        // blockingFirst waits for the server's answer, so the room exists before the notices are
        // sent; because it is created first, its card sits above the three notices.
        iPost.createChatRoom("bob's room", "", 0, 0, "", 0, true).blockingFirst()
        val server = LocalServers.backend()
        // Each notice names an attachment type and a JSON body; the waits below expect the
        // discount's content, the coupon's coin count and a single award row.
        server.sendNotice(amyId, "SystemDiscountMsgAttachment", """{"title":"Sale","content":"Half price","url":"https://example.com/sale"}""")
        // expired_at is a Unix time in seconds, 86400 s (one day) after now, so the coupon is
        // still in the future when it is listed.
        server.sendNotice(amyId, "SecuritieAttachment", """{"coin":50,"expired_at":${System.currentTimeMillis() / 1000 + 86400}}""")
        server.sendNotice(amyId, "InviteAwardAttachment", """{"scene":1,"diamonds":5}""")

        AppTestHost.logIn(amy)
        val notices = openSession(R.string.IM_SystemMessage)
        // The list opens at the newest notices.
        AppTestHost.idleUntil("the promotion, the coupon and the award are listed") {
            // Each poll advances the main looper by 50 ms, so the list can lay out newly loaded
            // rows before its views are read.
            frame()
            // Each list must match exactly, so a duplicated card or a missing one keeps the wait
            // going.
            AppTestHost.shown(notices, R.id.msg_text) == listOf("Half price") && AppTestHost.shown(notices, R.id.voucher_coins) == listOf("50") &&
                AppTestHost.find(notices, R.id.left_text_layout).size == 1
        }
        // The discount card must start the web view and carry the url sent in the notice's JSON as
        // its extra.
        tap(notices, R.id.new_system_layout).let {
            assertEquals(WebViewActivity::class.java.name, it.component?.className)
            assertEquals("https://example.com/sale", it.getStringExtra("url"))
        }
        assertEquals(MyCouponActivity::class.java.name, tap(notices, R.id.securitie_layout).component?.className)
        // The award card, found by its left_text_layout, leads to the wallet.
        assertEquals(MyWalletActivity::class.java.name, tap(notices, R.id.left_text_layout).component?.className)

        // Above them, bob's room card names him, and opens his profile.
        notices.findViewById<RecyclerView>(R.id.msgRecyclerView).scrollToPosition(0)
        // The expected text is the Live_established_imMsg format filled with bob's name, so the
        // match follows the current locale's string.
        val card = notices.getString(R.string.Live_established_imMsg, "bob")
        // After the scroll to position 0, the first left_msg found must be the room card; while
        // none is found, firstOrNull gives null and the wait goes on.
        AppTestHost.idleUntil("the room card shows") { frame(); AppTestHost.shown(notices, R.id.left_msg).firstOrNull() == card }
        AppTestHost.find(notices, R.id.left_msg)[0].performClick()
        // The profile is checked through its account extra, which must be bob's user id, not his
        // name.
        assertEquals(bob.reg_user.userid, shadowOf(notices).nextStartedActivity.getStringExtra(UserInfoActivity.ACCOUNT_KEY))
    }

    @Test
    fun giftForMomentIsNoticedInTheGiftSession() {
        val amy = AppTestHost.register("13800001723", "amy")
        val bob = AppTestHost.register("13800001724", "bob")
        AppTestHost.logIn(bob)
        // execute runs the donation synchronously in bob's session, so the gift exists before amy
        // logs in; the call names amy's id and the "moment" scene.
        PostRequest.getPostRequest().giftDonate(amy.reg_user.userid, 1, 1, false, 1, "", "moment", 7L, false).execute()

        AppTestHost.logIn(amy)
        val gifts = openSession(R.string.IM_GiftMessage)
        AppTestHost.idleUntil("the gift card names bob") { frame(); AppTestHost.shown(gifts, R.id.chat_gift_account) == listOf("bob") }
        val chat = tap(gifts, R.id.chat_gift_msg_btn)
        assertEquals(P2PChatActivity::class.java.name, chat.component?.className)
        // The chat is keyed by the "sessionId" extra, which must carry the giver's account.
        assertEquals(bob.reg_user.userid, chat.getStringExtra("sessionId"))
    }

    /** The Messages tab's row of the server's session named [name], tapped. */
    private fun openSession(name: Int): SystemMessageActivity {
        // A fresh home screen is built on every call, so sessions are read as the server reports
        // them at that moment.
        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.xx).performClick()
        // The session's title is read from resources, so the row is matched by the locale's
        // string.
        val session = home.getString(name)
        AppTestHost.idleUntil("the tab shows the session") { frame(); AppTestHost.shown(home, R.id.tvName).contains(session) }
        // single fails if no row carries the session's name, or if two do.
        val row = AppTestHost.find(home, R.id.tvName).single { (it as TextView).text == session }
        (row.parent.parent.parent as View).performClick()
        // The row's click starts SystemMessageActivity; that same intent is used to build the
        // screen, so it gets every extra the tab put in.
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(SystemMessageActivity::class.java.name, opened.component?.className)
        return Robolectric.buildActivity(SystemMessageActivity::class.java, opened).setup().get()
    }

    private fun tap(screen: SystemMessageActivity, id: Int): Intent {
        // One second of looper time lets pending loads and layout settle; single then fails if the
        // id matches no view or several.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        AppTestHost.find(screen, id).single().performClick()
        // The started intent is returned without being launched, so callers check only its target
        // and extras.
        return shadowOf(screen).nextStartedActivity
    }

    /**
     * Advances the main looper by 50 ms; the waits above call this on every poll.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
}
