/*
 * Drives one voice call between two accounts registered in the same process; logIn switches which
 * account's side the test is acting for. Bob follows Amy and collects incoming calls, and Amy
 * follows Bob and collects custom notifications. Amy then places the call from the chat screen's
 * extra panel. Bob's call screen is built from the incoming call data, and he answers and hangs
 * up. Amy's screen is then handed the discard notification directly.
 */
package com.zalrorel.winkchat.avchat

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatData
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A 1:1 voice call between mutual followers: placed from the chat's call item, it rings the peer, who answers; the
 * peer's hang-up closes both call screens. */
@RunWith(RobolectricTestRunner::class)
class AudioChatTest {
    @Test
    fun callFromChatRingsPeerAndHangUpEndsItForBoth() {
        val app = RuntimeEnvironment.getApplication()
        // Granted before any call screen is built, so recording is allowed for both sides.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val amy = AppTestHost.register("13800000601", "amy")
        val bob = AppTestHost.register("13800000602", "bob")
        val amyId = amy.reg_user.userid
        val bobId = bob.reg_user.userid
        // bob's phone: he follows amy back, and rings on her call.
        AppTestHost.logIn(bob)
        iPost.userFollow(amyId, 0).blockingFirst()
        val incoming = mutableListOf<AVChatData>()
        // Registered while bob is logged in; incoming collects every call offered to the process.
        AVChatManager.getInstance().observeIncomingCall(Observer { incoming.add(it) }, true)
        // amy's phone: hears what the server tells her.
        AppTestHost.logIn(amy)
        iPost.userFollow(bobId, 0).blockingFirst()
        val told = mutableListOf<CustomNotification>()
        NIMClient.getService(MsgServiceObserve::class.java).observeCustomNotification(Observer { told.add(it) }, true)

        val chat = Robolectric.buildActivity(P2PChatActivity::class.java,
            Intent(app, P2PChatActivity::class.java).putExtra(P2PChatActivity.SESSION_ID, bobId)).setup().get()
        // ivOther opens the extra panel, and 400 ms of looper time lets its rows be laid out.
        chat.findViewById<ImageView>(R.id.ivOther).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // single fails unless exactly one row is labelled with the call string.
        val items = chat.findViewById<RecyclerView>(R.id.rvOther)
        (0 until items.childCount).map { items.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tvItemP2pOther).text == chat.getString(R.string.IM_Call) }
            .performClick()
        var started: Intent? = null
        AppTestHost.idleUntil("the call screen is started") {
            // nextStartedActivity removes each intent it returns, so other screens the chat
            // started are skipped, and the first call screen found is kept across turns.
            started = started ?: generateSequence { shadowOf(chat).nextStartedActivity }
                .firstOrNull { it.component?.className == AudioChatActivity::class.java.name }
            started != null
        }
        val amyCall = Robolectric.buildActivity(AudioChatActivity::class.java, started)
            .setup().get()
        AppTestHost.idleUntil("bob is rung") { incoming.isNotEmpty() }
        // The call must come from amy's account, and single also checks that exactly one call
        // rang.
        assertEquals(amyId, incoming.single().account)

        // bob answers on the screen the incoming call opens, with amy shown on it.
        AppTestHost.logIn(bob)
        // Built the way the incoming-call screen is, with CHAT_DATA_KEY carrying the call data.
        val bobCall = Robolectric.buildActivity(AudioChatActivity::class.java,
            Intent(app, AudioChatActivity::class.java).putExtra(AudioChatActivity.CHAT_DATA_KEY, incoming.single()))
            .setup().get()
        assertEquals("amy", bobCall.findViewById<TextView>(R.id.nickName).text.toString())
        bobCall.findViewById<View>(R.id.accept_receive).performClick()
        // The chating view being visible on both screens is what the test takes as both sides
        // talking.
        AppTestHost.idleUntil("both are talking") {
            amyCall.findViewById<View>(R.id.chating).visibility == View.VISIBLE &&
                bobCall.findViewById<View>(R.id.chating).visibility == View.VISIBLE
        }

        bobCall.findViewById<View>(R.id.hangup_chating).performClick()
        AppTestHost.idleUntil("bob's screen closes and amy is told") {
            // The discard is recognised by its sender account no-reply and by its content.
            bobCall.isFinishing && told.any { it.fromAccount == "no-reply" && "call.discard" in it.content }
        }
        // The test takes 0 as no call being current after bob's hang-up.
        assertEquals(0L, AVChatManager.getInstance().currentChatId)
        // On amy's phone the notification reaches the screen shown, as YxUtil hands it on.
        AppTestHost.logIn(amy)
        // single requires that exactly one discard notification has arrived.
        amyCall.showCustomNotification(told.single { "call.discard" in it.content })
        AppTestHost.idleUntil("amy's screen closes") { amyCall.isFinishing }
        assertEquals(0L, AVChatManager.getInstance().currentChatId)
    }
}
