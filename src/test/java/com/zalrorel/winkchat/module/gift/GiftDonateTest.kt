/*
 * Drives a real one-to-one chat screen through the taps a user makes to reach the gift panel. The
 * same panel instance is used for two sends. A gift costing more than the balance opens a recharge
 * sheet. Closing that sheet leaves the panel usable for an affordable gift, whose price alone
 * leaves the balance. The helpers pause a simulated second before each tap, so that the shared
 * main looper has settled.
 */
package com.zalrorel.winkchat.module.gift

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Gifting from a 1:1 chat: the gift panel lists the catalogue, and a gift's price leaves the sender's coins. */
@RunWith(RobolectricTestRunner::class)
class GiftDonateTest {
    @Test
    fun giftFromChatTakesItsPriceFromSenderCoinsAndOneTooDearOpensRecharge() {
        val amy = AppTestHost.register("13800000041", "amy")
        // bob only needs to exist, so that his id opens a chat with a real partner.
        val bob = AppTestHost.register("13800000042", "bob")
        AppTestHost.logIn(amy)
        val intent = Intent(RuntimeEnvironment.getApplication(), P2PChatActivity::class.java)
            .putExtra(P2PChatActivity.SESSION_ID, bob.reg_user.userid)
        val chat = Robolectric.buildActivity(P2PChatActivity::class.java, intent).setup().get()

        val panel = openPanel(chat)
        assertEquals("100", panel.findViewById<TextView>(R.id.gift_dialog_coinshow).text.toString())
        // The crown costs 520 of amy's 100 coins: the recharge sheet opens instead.
        send(panel, "Crown")
        // The recharge sheet is now the newest dialog, so the gift panel is no longer what
        // getLatestDialog returns.
        val recharge = ShadowDialog.getLatestDialog()
        assertNotNull(recharge.findViewById<View>(R.id.tvGoPay1))
        recharge.findViewById<View>(R.id.ivClose).performClick()
        // The panel reference stays valid after the recharge sheet closes, so the second send
        // reuses it without reopening.
        send(panel, "Rose")
        // 100 minus 10 gives 90, which also shows that the refused crown took nothing.
        AppTestHost.idleUntil("amy's balance loses the rose's 10 coins") {
            UserManager.getInstance().userInfo.coin == "90"
        }
    }

    /** The chat's "other" panel, then its gift entry, as the user taps them. */
    private fun openPanel(chat: P2PChatActivity): GiftDialog {
        pause()
        chat.findViewById<View>(R.id.ivOther).performClick()
        pause()
        // The gift entry is the third row of the other panel; the click lands on whatever sits at
        // that position.
        chat.findViewById<RecyclerView>(R.id.rvOther).getChildAt(2).performClick()
        // The cast fails if the tapped row opened any dialog other than the gift panel.
        val panel = ShadowDialog.getLatestDialog() as GiftDialog
        AppTestHost.idleUntil("the panel lists the gifts") { AppTestHost.giftCell(panel.window!!.decorView, "Rose") != null }
        return panel
    }

    private fun send(panel: GiftDialog, gift: String) {
        pause()
        // The non-null assertion fails the test if the named gift is not in the panel's list.
        AppTestHost.giftCell(panel.window!!.decorView, gift)!!.performClick()
        panel.findViewById<View>(R.id.giftDonate).performClick()
    }


    /** A second passes, as between a user's taps: animations end and repeated-click guards let the next tap in. */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
