/*
 * Tests the wallet screen opened on its first page: the balance left after a gift, its monthly
 * bills, and buying coins with Google Play or Alipay, neither of which can complete on this
 * device. Amounts are worked from the register bonus of 100 coins and checked both on the screen
 * and on UserManager's user info. The local backend stands as the server, giving coupons,
 * reporting orders open and marking them paid, and PayUtil.checkOrder is called directly in place
 * of the payment provider's callback.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.PayUtil
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import localserver.LocalServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The wallet as the Me tab opens it: the balance and its bills, and buying coins, which nothing here can pay. */
@RunWith(RobolectricTestRunner::class)
class MyWalletTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun walletShowsBalanceLeftByGiftAndItsBillsListTheGiftAndTheRegisterBonus() {
        val amy = AppTestHost.register("13800000401", "amy")
        val bob = AppTestHost.register("13800000402", "bob")
        AppTestHost.logIn(amy)
        val chat = Robolectric.buildActivity(P2PChatActivity::class.java,
            Intent(app, P2PChatActivity::class.java).putExtra(P2PChatActivity.SESSION_ID, bob.reg_user.userid)).setup().get()
        // Gift config 2 is the heart: 100 coins less its 52 leaves 48.
        chat.fragment.startDonateGift(Gift.getGiftOfConfig(2), 1)
        AppTestHost.idleUntil("the heart's 52 coins leave amy's 100") { UserManager.getInstance().userInfo.coin == "48" }

        val wallet = openWallet()
        assertEquals("48", wallet.findViewById<TextView>(R.id.tvCoin).text.toString())

        wallet.findViewById<View>(R.id.ivRight).performClick()
        val bills = Robolectric.buildActivity(GetCoinDetailActivity::class.java,
            shadowOf(wallet).nextStartedActivity).setup().get()
        // The bills are rows of the list inside the LTRecyclerView.
        val list = bills.findViewById<LTRecyclerView>(R.id.rv).getRecyclerView()
        AppTestHost.idleUntil("the bills are listed") { rows(list).size == 2 }
        // Newest first: the gift's charge above the register bonus, with each description's text
        // matched exactly.
        assertEquals(listOf("-52" to "Balance send gift bob Heart 1 ", "+100" to "Register bonus"), rows(list))

        // The bills are headed with their month, this one at first and then the month picked.
        assertEquals(DateUtils.date2yyyyMM(System.currentTimeMillis()), bills.findViewById<TextView>(R.id.tvDate).text.toString())
        bills.findViewById<View>(R.id.tvDate).performClick()
        pause()
        val asked = shadowOf(bills).nextStartedActivityForResult
        val select = Robolectric.buildActivity(SelectDateActivity::class.java, asked.intent).setup().get()
        // The month argument counts from zero, so 2 gives the "-03" expected below.
        select.findViewById<DatePicker>(R.id.dp_start).updateDate(2025, 2, 15)
        select.findViewById<View>(R.id.tvRight).performClick()
        shadowOf(bills).receiveResult(asked.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertEquals("2025-03", bills.findViewById<TextView>(R.id.tvDate).text.toString())
    }

    @Test
    fun customAmountOnGooglePlayIsOrderedThenCancelledForBillingHasNoStore() {
        val amy = AppTestHost.register("13800000403", "amy")
        AppTestHost.logIn(amy)
        val wallet = openWallet()
        val networkError = app.getString(R.string.Error_NetworkError)
        // With no billing store, loading the packages ends in the network-error toast and an empty
        // list, where a null adapter counts as 0.
        AppTestHost.idleUntil("Google Play lists no package") { ShadowToast.getTextOfLatestToast() == networkError }
        assertEquals(0, wallet.findViewById<RecyclerView>(R.id.rv).adapter?.itemCount ?: 0)
        // Clearing the toasts makes the later wait for the same text see a new toast, not this
        // one.
        ShadowToast.reset()

        val money = wallet.findViewById<EditText>(R.id.etOtherMoney)
        money.setText("10")
        // 10 is below the custom minimum, so a dialog shows the minimum message instead of an
        // order.
        money.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(app.getString(R.string.Wallet_CustomMoneyNumNotLessThan30),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txt_msg).text.toString())
        money.setText("50")
        // 50 in money shows as 5000 coins, 100 coins each.
        assertEquals("5000", wallet.findViewById<TextView>(R.id.tvOtherCoin).text.toString())
        money.onEditorAction(EditorInfo.IME_ACTION_DONE)
        val pay = ShadowDialog.getLatestDialog()
        assertEquals("50.00", pay.findViewById<TextView>(R.id.tvMoney).text.toString())
        pay.findViewById<View>(R.id.tvOk).performClick()
        AppTestHost.idleUntil("the order's purchase fails") { ShadowToast.getTextOfLatestToast() == networkError }
        // The failed purchase leaves no open order on the backend, and the balance stays at the
        // bonus of 100.
        AppTestHost.idleUntil("the order is cancelled: nothing is left to pay") { !LocalServers.backend().hasOpenOrder(amy.reg_user.userid) }
        assertEquals("100", wallet.findViewById<TextView>(R.id.tvCoin).text.toString())
    }

    @Test
    fun packageBoughtByAlipayWithACouponStaysUnpaidUntilTheProviderReportsItPaid() {
        val amy = AppTestHost.register("13800000405", "amy")
        // The coupon is given on the backend before login, so the wallet counts it on first load.
        LocalServers.backend().giveCoupon(amy.reg_user.userid, 500, 7)
        AppTestHost.logIn(amy)
        // The channel is set before the wallet is built, so the wallet opens under it.
        AppTestHost.channel("winkchat")
        val wallet = openWallet()
        val coupons = wallet.findViewById<TextView>(R.id.tv_my_coupon)
        AppTestHost.idleUntil("the coupon is counted") { coupons.text.endsWith("(1)") }
        wallet.findViewById<View>(R.id.see).performClick()
        val mine = Robolectric.buildActivity(MyCouponActivity::class.java, shadowOf(wallet).nextStartedActivity).setup().get()
        AppTestHost.idleUntil("my coupons list it") { AppTestHost.shown(mine, R.id.tv_num) == listOf("500") }

        val packages = wallet.findViewById<RecyclerView>(R.id.rv)
        AppTestHost.idleUntil("the config's packages are listed") { AppTestHost.shown(wallet, R.id.tv1).size == 3 }
        // The three packages of the config, in order; the first, 600 coins, is the one bought.
        assertEquals(listOf("600", "3000", "9800"), AppTestHost.shown(wallet, R.id.tv1))
        packages.getChildAt(0).performClick()
        val pay = ShadowDialog.getLatestDialog()
        pay.findViewById<View>(R.id.tv_coupon_detail).performClick()
        val pick = ShadowDialog.getLatestDialog()
        val list = pick.findViewById<RecyclerView>(R.id.rc)
        AppTestHost.idleUntil("the coupon can be picked") { list.childCount == 1 }
        list.getChildAt(0).performClick()
        pick.findViewById<View>(R.id.tv_ok).performClick()
        // Once picked, the coupon shows on the pay sheet.
        assertTrue(pay.findViewById<TextView>(R.id.tv_coupon).isShown)
        // WeChat Pay, chosen unless Alipay was, needs the WeChat app, which this device lacks.
        pay.findViewById<View>(R.id.tvOk).performClick()
        assertEquals(app.getString(R.string.Pay_InstallWechatClientTip), ShadowToast.getTextOfLatestToast())
        pause()
        pay.findViewById<View>(R.id.llAliPay2).performClick()
        pay.findViewById<View>(R.id.tvOk).performClick()
        pause()

        // As Alipay's answer that the payment is under way: the app asks the server, which has no payment yet.
        var paid = false
        // checkOrder is called directly in place of the provider's answer; the listener records
        // whether the app sees the order paid.
        PayUtil.checkOrder(PayUtil.PayType.ALI_PAY, wallet, PayUtil.getListener(wallet) { paid = true })
        // Each check of the condition idles another second, and 20000 is passed as the wait's
        // limit, leaving time for the extra look that ends in the Pay_Result4000 toast.
        AppTestHost.idleUntil("the order is found unpaid after one more look", 20000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            ShadowToast.getTextOfLatestToast() == app.getString(R.string.Pay_Result4000)
        }
        assertFalse(paid)
        // The provider reports it paid: the package's 600 coins and the coupon's 500 arrive.
        LocalServers.backend().paid(amy.reg_user.userid)
        PayUtil.checkOrder(PayUtil.PayType.ALI_PAY, wallet, PayUtil.getListener(wallet) { paid = true })
        AppTestHost.idleUntil("the app sees it paid") { paid }
        // 100 from the bonus, 600 from the package and 500 from the coupon make 1200.
        AppTestHost.idleUntil("the balance shows 1200") { wallet.findViewById<TextView>(R.id.tvCoin).text == "1200" }
    }

    /**
     * The wallet opens on page 0, where the balance, the packages and the coupons are.
     */
    private fun openWallet() = Robolectric.buildActivity(MyWalletActivity::class.java,
        MyWalletActivity.Builder().setDefaultPage(0).build(app)).setup().get()

    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** The amount and description of each bill row shown, top first. */
    private fun rows(list: View): List<Pair<String, String>> = (0 until (list as android.view.ViewGroup).childCount)
        .map { list.getChildAt(it) }
        .filter { it.findViewById<TextView>(R.id.tvMoney) != null }
        .map { it.findViewById<TextView>(R.id.tvMoney).text.toString() to it.findViewById<TextView>(R.id.tvTypeDesc).text.toString() }
}
