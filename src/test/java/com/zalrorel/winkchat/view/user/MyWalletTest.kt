package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The wallet as the Me tab opens it: the balance after a gift, and the coin bills it opens. */
@RunWith(RobolectricTestRunner::class)
class MyWalletTest {
    @Test
    fun walletShowsBalanceLeftByGiftAndItsBillsListTheGiftAndTheRegisterBonus() {
        val amy = AppTestHost.register("13800000401", "amy")
        val bob = AppTestHost.register("13800000402", "bob")
        AppTestHost.logIn(amy)
        val app = RuntimeEnvironment.getApplication()
        val chat = Robolectric.buildActivity(P2PChatActivity::class.java,
            Intent(app, P2PChatActivity::class.java).putExtra(P2PChatActivity.SESSION_ID, bob.reg_user.userid)).setup().get()
        chat.fragment.startDonateGift(Gift.getGiftOfConfig(2), 1)
        AppTestHost.idleUntil("the heart's 52 coins leave amy's 100") { UserManager.getInstance().userInfo.coin == "48" }

        val wallet = Robolectric.buildActivity(MyWalletActivity::class.java,
            MyWalletActivity.Builder().setDefaultPage(0).build(app)).setup().get()
        assertEquals("48", wallet.findViewById<TextView>(R.id.tvCoin).text.toString())

        wallet.findViewById<View>(R.id.ivRight).performClick()
        val bills = Robolectric.buildActivity(GetCoinDetailActivity::class.java,
            shadowOf(wallet).nextStartedActivity).setup().get()
        val list = bills.findViewById<LTRecyclerView>(R.id.rv).getRecyclerView()
        AppTestHost.idleUntil("the bills are listed") { rows(list).size == 2 }
        assertEquals(listOf("-52" to "Balance send gift bob Heart 1 ", "+100" to "Register bonus"), rows(list))
    }

    /** The amount and description of each bill row shown, top first. */
    private fun rows(list: View): List<Pair<String, String>> = (0 until (list as android.view.ViewGroup).childCount)
        .map { list.getChildAt(it) }
        .filter { it.findViewById<TextView>(R.id.tvMoney) != null }
        .map { it.findViewById<TextView>(R.id.tvMoney).text.toString() to it.findViewById<TextView>(R.id.tvTypeDesc).text.toString() }
}
