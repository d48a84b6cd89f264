/*
 * Runs a one-to-one text exchange over NIM from end to end. Bob's receive observer is hooked up
 * while he is logged in. Amy then sends through the chat screen's send key, and the test waits
 * until bob's observer has collected her text. Bob logs in again, sees one unread message, and
 * opens his chat with amy, where the text is listed and the unread count drops to zero. The order
 * of the logIn calls decides whose session each step runs in, so moving one changes who sends and
 * who reads.
 */
package com.zalrorel.winkchat.view.msg

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** 1:1 chat over NIM: two accounts the API issued log in as the app does and talk through the chat screen. */
@RunWith(RobolectricTestRunner::class)
class NimChatTest {
    @Test
    fun textSentFromChatReachesReceiverObserverAndHistory() {
        val amy = AppTestHost.register("13800000021", "amy")
        val bob = AppTestHost.register("13800000022", "bob")
        val received = mutableListOf<IMMessage>()
        AppTestHost.logIn(bob)
        // The observer is registered while bob is logged in and is never unregistered, so it keeps
        // adding to received after amy logs in; the true argument registers it.
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(Observer { received.addAll(it) }, true)

        AppTestHost.logIn(amy)
        val input = open(bob.reg_user.userid).findViewById<EditText>(R.id.chat_input)
        input.setText("hello bob")
        // The editor action with IME_ACTION_SEND acts as the keyboard's send key, so the chat's
        // own editor-action handling is what sends the text.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        AppTestHost.idleUntil("bob's observer gets amy's text") {
            // Both the content and the sender are matched, so the same text arriving from another
            // account would not end the wait.
            received.any { it.content == "hello bob" && it.fromAccount == amy.reg_user.userid }
        }

        AppTestHost.logIn(bob)
        // Exactly one unread message, amy's text, counted before bob opens the chat.
        assertEquals(1, NIMClient.getService(MsgService::class.java).totalUnreadCount)
        val chat = open(amy.reg_user.userid)
        AppTestHost.idleUntil("bob's chat with amy lists it") { "hello bob" in shown(chat) }
        // Opening the chat and listing amy's message brings bob's unread total from 1 to 0.
        assertEquals(0, NIMClient.getService(MsgService::class.java).totalUnreadCount)
    }


    /**
     * Builds P2PChatActivity through its whole lifecycle with the peer's account id as SESSION_ID;
     * the screen acts for whoever is logged in when it is built.
     */
    private fun open(sessionId: String): P2PChatActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), P2PChatActivity::class.java)
            .putExtra(P2PChatActivity.SESSION_ID, sessionId)
        return Robolectric.buildActivity(P2PChatActivity::class.java, intent).setup().get()
    }

    private fun shown(chat: P2PChatActivity): List<String?> {
        // Reads the items the adapter holds rather than laid-out views, so messages count even
        // when they are off screen; an item getItem gives as null shows up as null.
        val adapter = chat.findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.adapter as P2PMessageAdaper
        return (0 until adapter.itemCount).map { adapter.getItem(it)?.showContent }
    }
}
