/*
 * Sends a gift attachment between two accounts through the NIM client and checks that it arrives
 * parsed by the app's CustomAttachParser. It checks both the live observer and the stored history.
 * Logging in switches the one client between accounts: the receiver logs in first to register its
 * observer, the sender logs in to send, and the receiver logs in again to read history. The second
 * test gives the parser unknown types.
 */
package com.zalrorel.winkchat.model.extension

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CustomAttachParserTest {
    private val msgService = NIMClient.getService(MsgService::class.java)

    private fun login(account: String) = NIMClient.getService(AuthService::class.java).login(LoginInfo(account, "t-$account"))

    @Test
    fun aGiftSentToAnAccountReachesItsObserversAndHistoryAsTheAppsAttachment() {
        // Registered before any message arrives so incoming custom attachments go through this
        // parser.
        msgService.registerCustomAttachmentParser(CustomAttachParser())
        login("gift-to")
        val received = mutableListOf<IMMessage>()
        // true registers the observer; it collects every delivered batch.
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(Observer { received.addAll(it) }, true)
        login("gift-from")
        val gift = GiftPresenterAttachment().apply { giftID = 7; giftName = "rose"; amount = 3 }
        val message = MessageBuilder.createCustomMessage("gift-to", SessionTypeEnum.P2P, "a gift", gift)
        // 200 is the success code of the synchronous send.
        assertEquals(200, NIMClient.syncRequest(msgService.sendMessage(message, false)).code)
        // Runs the observer callbacks posted to the main looper.
        ShadowLooper.idleMainLooper()

        val got = received.single()
        assertEquals("gift-from", got.sessionId)
        assertEquals(MsgDirectionEnum.In, got.direct)
        val parsed = got.attachment as GiftPresenterAttachment
        // A different instance with equal fields shows the attachment was serialized and parsed
        // back, not passed along by reference.
        assertNotSame(gift, parsed)
        assertEquals(listOf(7, "rose", 3), listOf(parsed.giftID, parsed.giftName, parsed.amount))

        login("gift-to")
        // An empty message stamped with the current time anchors the query, and QUERY_OLD with a
        // limit of 20 reads the messages before it.
        val anchor = MessageBuilder.createEmptyMessage("gift-from", SessionTypeEnum.P2P, System.currentTimeMillis())
        val history = NIMClient.syncRequest(msgService.queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 20, true)).data
        assertEquals(listOf(message.uuid), history.map { it.uuid })
        // The one gift counts as unread.
        assertEquals(1, msgService.totalUnreadCount)
        assertEquals("gift-from", msgService.queryRecentContactsBlock().single().contactId)
    }

    @Test
    fun anAttachmentOfAnUnknownTypeParsesToNothing() {
        assertNull(CustomAttachParser().parse("""{"type":"NoSuchAttachment","data":{}}"""))
        // Both type strings parse to null.
        assertNull(CustomAttachParser().parse("""{"type":"CustomAttachParser","data":{}}"""))
    }
}
