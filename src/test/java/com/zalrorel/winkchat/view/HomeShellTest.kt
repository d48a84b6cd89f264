/*
 * Runs the home flow end to end against local servers. Two accounts are registered, and the giver
 * sends a gift while the backend grants the receiver a red packet, all while the receiver is
 * signed out. The receiver then cold-starts from LaunchActivity into MainHomeActivity. The
 * receiver's token sits in CacheManager for the app, and asIvan swaps the giver's token in around
 * each request made on the giver's behalf, so both accounts share one process. Asynchronous
 * results are awaited with AppTestHost.idleUntil and a named condition.
 */
package com.zalrorel.winkchat.view

import android.Manifest
import android.view.View
import android.widget.TextView
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.chatRoom.ChatRoomFragment
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.view.fragment.FirstFragment
import com.zalrorel.winkchat.view.fragment.MeFragment
import com.zalrorel.winkchat.view.fragment.MessageFragment2
import localserver.LocalServers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The home screen after a login: its five tabs, what came in while away with the red packet, the unread badge, the
 * server-wide banner of a big gift and its tap into the room, and the system notice.
 */
@RunWith(RobolectricTestRunner::class)
class HomeShellTest {
    @Test
    fun homeShowsWhatCameInAndTheServersBanners() {
        val ivan = AppTestHost.register("13800000321", "ivan")
        val hana = AppTestHost.register("13800000322", "hana")
        val backend = LocalServers.backend()
        // While hana is away, ivan gives her a rose and the server gives her a red packet.
        asIvan(ivan.auth.token) { PostRequest.getPostRequest().giftDonate(hana.reg_user.userid, 1, 1, false, 1, "", "chat", 0, false).execute() }
        backend.home.giveRedpacket(hana.reg_user.userid, 30, 3600)

        // The token is cached before LaunchActivity is built. The home screen started from the
        // launcher's intent then signs this account in rather than leading to the login page.
        CacheManager.put("http_token", hana.auth.token)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(MainHomeActivity::class.java, shadowOf(launch).nextStartedActivity).setup().get()
        AppTestHost.idleUntil("what came in shows") {
            // The condition compares the values from every shown dialog, so exactly one dialog may
            // carry off_msg_count_3, and its value must read 1.
            ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(R.id.off_msg_count_3)?.text?.toString() } == listOf("1")
        }
        // single fails if no dialog, or more than one, holds the open button.
        val packet = ShadowDialog.getShownDialogs().single { it.findViewById<View>(R.id.tv_red_package_open) != null }
        packet.findViewById<View>(R.id.tv_red_package_open).performClick()
        AppTestHost.idleUntil("the red packet opens") {
            packet.findViewById<TextView>(R.id.tv_red_package_content).text == "You got 30 diamonds"
        }
        // The packet's 30 diamonds join the rose's 10 (its charm) in the wallet.
        assertEquals(40, iPost.rxGetMyMoneyInfo().blockingFirst().result.diamond)

        // The five tabs, each its own page.
        listOf(R.id.fj to FirstFragment::class.java, R.id.sj to MeetFragment::class.java, R.id.xx to MessageFragment2::class.java,
            R.id.wd to MeFragment::class.java, R.id.fx to ChatRoomFragment::class.java).forEach { (tab, page) ->
            home.findViewById<View>(tab).performClick()
            // The looper runs so that the fragment transactions from the tab click are committed.
            // The next line then requires exactly one visible fragment.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertEquals(page, home.supportFragmentManager.fragments.single { it.isVisible }.javaClass)
        }

        // An IM message from ivan raises the unread badge.
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.tvNumber).visibility)
        NimServer.sendMessage(ivan.reg_user.userid, MessageBuilder.createTextMessage(hana.reg_user.userid, SessionTypeEnum.P2P, "hi"))
        AppTestHost.idleUntil("the badge shows") { home.findViewById<View>(R.id.tvNumber).visibility == View.VISIBLE }

        // ivan gives a crown in his room: everyone online sees the banner, and hana's tap takes her into the room.
        backend.changeCoin(ivan.reg_user.userid, 1000)
        // Both the room creation and the gift use the giver's token. The room is returned for the
        // id check after the tap.
        val room = asIvan(ivan.auth.token) {
            val room = iPost.createChatRoom("ivan's lounge", "", 0, 1, "", 0, false).blockingFirst().result
            PostRequest.getPostRequest().giftDonate(hana.reg_user.userid, 3, 1, false, 1, "", "room", room.roomid.toLong(), false).execute()
            room
        }
        AppTestHost.idleUntil("the banner shows") {
            AppTestHost.shown(home, R.id.tv_content).singleOrNull()?.trim() == "ivan gave hana a Crown"
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        home.findViewById<View>(R.id.tv_see).performClick()
        var entered: ChatRoomBean? = null
        AppTestHost.idleUntil("the room opens") {
            // nextStartedActivity consumes the intent it returns. The elvis keeps the first bean
            // found, so later polls that return null do not wipe it.
            entered = entered ?: shadowOf(home).nextStartedActivity?.getParcelableExtra("roomInfo")
            entered != null
        }
        assertEquals(room.roomid, entered!!.roomid)

        // A system notice put up meanwhile shows at the next check, ten minutes on.
        backend.home.notice("Maintenance", "Tonight at two")
        // The looper clock moves ten minutes forward. The wait then looks for a dialog whose
        // standard message view holds the notice body.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        AppTestHost.idleUntil("the notice shows") {
            ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(android.R.id.message)?.text == "Tonight at two" }
        }
    }

    /** What ivan does on his own phone: the app's requests, with his session. */
    private fun <T> asIvan(token: String, act: () -> T): T {
        // The current token is saved before the swap. The finally block restores it even if act
        // throws, and removes the key when there was none, rather than storing null.
        val mine: String? = CacheManager["http_token"]
        CacheManager.put("http_token", token)
        try {
            return act()
        } finally {
            if (mine == null) CacheManager.remove("http_token") else CacheManager.put("http_token", mine)
        }
    }
}
