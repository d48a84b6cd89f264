/*
 * Covers the earnings screens: a crown sent in chat puts 520 diamonds on the receiver, who then
 * withdraws part of them to a new bank card or exchanges part for coins. crownFromAmy prepares
 * both accounts and leaves the receiver signed in with the started-activity queue emptied.
 * openProfit keeps the profit screen's controller, so pause().resume() can make it load the
 * balance again after each spend. Screens started for a result come from started, which keeps the
 * request so results can go back in reverse order, and plain starts come from next, which skips
 * any other screens in the application's queue.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.view.cash.AddBankCardActivity
import com.zalrorel.winkchat.view.cash.CashActivity
import com.zalrorel.winkchat.view.cash.SelectCashTypeActivity
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import localserver.LocalServers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Earnings as the Me tab opens them: the diamonds a received gift brings, withdrawn to a card or exchanged for coins. */
@RunWith(RobolectricTestRunner::class)
class MyProfitTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun diamondsOfAGiftAreWithdrawnToANewCardOnceTheWalletPasswordIsSet() {
        // The receiver is signed in with the crown's 520 diamonds.
        crownFromAmy("13800000601", "13800000602")
        val screen = openProfit()
        val profit = screen.get()
        // With no wallet password yet, the confirm dialog leads to the password dialog twice: the
        // same six digits set and then repeated.
        profit.findViewById<View>(R.id.withdraw).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick()
        for (time in 1..2) {
            val password = ShadowDialog.getLatestDialog()
            password.findViewById<EditText>(R.id.et_pwd).setText("123456")
            password.findViewById<View>(R.id.tv_ok).performClick()
        }
        // Some screen must have been started before next searches the queue for the withdrawal
        // screen.
        AppTestHost.idleUntil("the withdrawal screen opens") { shadowOf(app).peekNextStartedActivity() != null }
        val cash = Robolectric.buildActivity(CashActivity::class.java, next(CashActivity::class.java)).setup().get()
        assertEquals("520", cash.findViewById<TextView>(R.id.tvDiamonds).text.toString())

        cash.findViewById<View>(R.id.v2).performClick()
        // The request is kept with the screen so its result can be handed back to the cash screen
        // later.
        val ways = started(cash, SelectCashTypeActivity::class.java)
        val select = ways.second
        AppTestHost.idleUntil("no card yet") { select.findViewById<View>(R.id.llNoItemLayout).isShown }
        select.findViewById<View>(R.id.llNoItemLayout).performClick()
        val adding = started(select, AddBankCardActivity::class.java)
        val add = adding.second
        // The card's fields are filled by view id.
        mapOf(R.id.etUserName to "Bob Lee", R.id.etCardIdNumber to "110101200001011234", R.id.etBankCardId to "6222000011112222",
            R.id.etBankName to "Local Bank", R.id.etSwiftCode to "LOCBCNBJ", R.id.etPhoneNumber to "13800000602")
            .forEach { (id, text) -> add.findViewById<EditText>(id).setText(text) }
        add.findViewById<View>(R.id.tvNext).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvOk).performClick()
        AppTestHost.idleUntil("the card is added") { add.isFinishing }
        // Results go back in the reverse of the starts: the card screen to the way picker, then
        // the way picker to the cash screen.
        shadowOf(select).receiveResult(adding.first, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        shadowOf(cash).receiveResult(ways.first, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        val way = cash.findViewById<TextView>(R.id.tvGetMode)
        // The way reads the bank name and the card number's last four digits: 6222000011112222
        // gives 2222.
        AppTestHost.idleUntil("the card is the way") { way.text == "Local Bank（2222）" }

        cash.findViewById<EditText>(R.id.etDiamonds).setText("200")
        // 200 diamonds show as USD 2.00, so 100 diamonds make a dollar here.
        assertEquals("≈  USD 2.00", cash.findViewById<TextView>(R.id.tvMoneyBottom).text.toString())
        cash.findViewById<View>(R.id.tvCash).performClick()
        // The withdrawal takes two confirmations, one in each of two dialogs.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDialogOk).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDialogOk_2).performClick()
        AppTestHost.idleUntil("withdrawn") { cash.isFinishing }
        assertEquals(app.getString(R.string.Diamond_WithDSuccess), ShadowToast.getTextOfLatestToast())

        // A fresh cash screen opened with a plain intent gives the way into the records.
        val again = Robolectric.buildActivity(CashActivity::class.java, Intent(app, CashActivity::class.java)).setup().get()
        again.findViewById<View>(R.id.ivRight).performClick()
        val records = Robolectric.buildActivity(WithdrawalRecordActivity::class.java, next(WithdrawalRecordActivity::class.java)).setup().get()
        AppTestHost.idleUntil("the withdrawal is recorded") { AppTestHost.shown(records, R.id.tv1).size == 1 }
        assertEquals(app.getString(R.string.Wd_BkStateChecking), AppTestHost.shown(records, R.id.tv_status)[0])
        assertEquals(app.getString(R.string.Withdraw_ToCard, "2222"), AppTestHost.shown(records, R.id.tv)[0])
        // Pausing and resuming makes the profit screen load again: 520 less the 200 withdrawn is
        // 320.
        screen.pause().resume()
        AppTestHost.idleUntil("the balance is 320") { profit.findViewById<TextView>(R.id.profit_total).text == "320" }
    }

    @Test
    fun diamondBillsFilterByKindAndDiamondsExchangeForCoins() {
        crownFromAmy("13800000603", "13800000604")
        val screen = openProfit()
        val profit = screen.get()
        AppTestHost.idleUntil("today's income") { profit.findViewById<TextView>(R.id.tvTodayIncome).text == "520" }
        profit.findViewById<View>(R.id.coin_details).performClick()
        val bills = Robolectric.buildActivity(GetCoinDetailActivity::class.java, next(GetCoinDetailActivity::class.java)).setup().get()
        AppTestHost.idleUntil("the gift's diamonds are listed") { AppTestHost.shown(bills, R.id.tvMoney) == listOf("+520") }
        // The filter button is looked up inside the title layout.
        bills.findViewById<View>(R.id.coinDetailTitleLayout).findViewById<View>(R.id.tvRight).performClick()
        AppTestHost.idleUntil("the filter opens") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ll_filter_items) != null }
        val filter = ShadowDialog.getLatestDialog()
        val kinds = filter.findViewById<android.view.ViewGroup>(R.id.ll_filter_items)
        // Three kinds are offered; the third lists exchanges, and none has been made yet.
        assertEquals(3, kinds.childCount)
        kinds.getChildAt(2).performClick()
        filter.findViewById<View>(R.id.tv_filter_apply).performClick()
        AppTestHost.idleUntil("no exchange yet") { AppTestHost.shown(bills, R.id.tvMoney).isEmpty() }

        profit.findViewById<View>(R.id.tvConvertToCoin).performClick()
        pause()
        // The exchange screen is started for a result but none is handed back; the profit screen's
        // balance is refreshed by pausing and resuming it instead.
        val convert = Robolectric.buildActivity(CoinConvertActivity::class.java, shadowOf(profit).nextStartedActivityForResult.intent).setup().get()
        AppTestHost.idleUntil("the diamonds to exchange") { convert.findViewById<TextView>(R.id.tv_convert_diamond).text == "520" }
        convert.findViewById<EditText>(R.id.et_convert_diamond).setText("600")
        convert.findViewById<View>(R.id.tv_convert_submit).performClick()
        // 600 is more than the 520 held, so the refusal is checked at once, with no wait.
        assertEquals(app.getString(R.string.Convert_NotEnough), ShadowToast.getTextOfLatestToast())
        convert.findViewById<EditText>(R.id.et_convert_diamond).setText("120")
        // A second passes between the two submits, as between a user's taps.
        pause()
        convert.findViewById<View>(R.id.tv_convert_submit).performClick()
        AppTestHost.idleUntil("exchanged") { convert.isFinishing }
        // The receiver's 100 coins plus the 120 exchanged make 220.
        AppTestHost.idleUntil("bob's 100 coins gain 120") { UserManager.getInstance().userInfo.coin == "220" }
        val reopened = Robolectric.buildActivity(CoinConvertActivity::class.java, Intent(app, CoinConvertActivity::class.java)).setup().get()
        reopened.findViewById<View>(R.id.tvRight).performClick()
        val history = Robolectric.buildActivity(ConvertCoinHistoryActivity::class.java, next(ConvertCoinHistoryActivity::class.java)).setup().get()
        AppTestHost.idleUntil("the exchange is recorded") { AppTestHost.shown(history, R.id.tv1) == listOf("120") }
        screen.pause().resume()
        // 520 diamonds less the 120 exchanged leaves 400.
        AppTestHost.idleUntil("400 diamonds are left") { profit.findViewById<TextView>(R.id.profit_total).text == "400" }
    }

    /** amy, given 500 more coins, sends bob a crown (520 coins, 520 charm) from their chat; bob is then signed in. */
    private fun crownFromAmy(amyPhone: String, bobPhone: String) {
        val amy = AppTestHost.register(amyPhone, "amy")
        val bob = AppTestHost.register(bobPhone, "bob")
        AppTestHost.logIn(amy)
        // The local backend adds 500 to the starting 100; the chat screen has to load before the
        // 600 shows.
        LocalServers.backend().changeCoin(amy.reg_user.userid, 500)
        val chat = Robolectric.buildActivity(P2PChatActivity::class.java,
            Intent(app, P2PChatActivity::class.java).putExtra(P2PChatActivity.SESSION_ID, bob.reg_user.userid)).setup().get()
        AppTestHost.idleUntil("amy's balance is known") { UserManager.getInstance().userInfo.coin == "600" }
        // Gift config 3 is the crown: 600 less 520 leaves 80.
        chat.fragment.startDonateGift(Gift.getGiftOfConfig(3), 1)
        AppTestHost.idleUntil("the crown's 520 coins leave amy's 600") { UserManager.getInstance().userInfo.coin == "80" }
        AppTestHost.logIn(bob)
        // Emptying the queue leaves next to find only screens that the test's own taps start.
        shadowOf(app).clearNextStartedActivities()
    }

    private fun openProfit(): ActivityController<MyProfitActivity> {
        val screen = Robolectric.buildActivity(MyProfitActivity::class.java, Intent(app, MyProfitActivity::class.java)).setup()
        // The screen is returned only once its balance shows the 520 diamonds.
        AppTestHost.idleUntil("bob's 520 diamonds") { screen.get().findViewById<TextView>(R.id.profit_total).text == "520" }
        return screen
    }

    /** The screen [from] started for a result, built from the request: the request and the screen. */
    private fun <A : Activity> started(from: Activity, type: Class<A>): Pair<Intent, A> {
        // A second first, so the tap has started its screen before the request is read.
        pause()
        val request = shadowOf(from).nextStartedActivityForResult.intent
        return request to Robolectric.buildActivity(type, request).setup().get()
    }

    /** The next screen of this type that was started, past any others. */
    private fun next(type: Class<out Activity>): Intent =
        generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == type.name }

    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
