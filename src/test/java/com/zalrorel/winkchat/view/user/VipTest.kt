/*
 * Follows each VIP purchase from order to effect against LocalServers.backend(). A test can ask
 * that backend whether an account has an open order and mark it paid, which is what makes VIP
 * count. Each test sets the channel with AppTestHost.channel before any VIP screen is built. The
 * paths covered are the buy dialog with its payment choice, the present path through friend
 * selection and chat, and the like counter for an account without VIP. The helpers texts and row
 * walk a raw view tree, so they can search a dialog's window or a pager's pages.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.SelectGiveVipActivity
import com.zalrorel.winkchat.view.WhoLikeMeWithNotVIPActivity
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

/** VIP as the Me tab opens it, on a build without Google Play: bought for oneself, or given to a friend. */
@RunWith(RobolectricTestRunner::class)
class VipTest {
    /**
     * The application context, used to build intents and to read the string resources the
     * assertions compare with.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun vipBoughtByAlipayCountsOnceTheProviderReportsItPaidAndIsListedInTheRecords() {
        val amy = AppTestHost.register("13800000501", "amy")
        AppTestHost.logIn(amy)
        // Set before the VIP screen is built, so the screen comes up with this channel's payment
        // options, Alipay among them.
        AppTestHost.channel("winkchat")
        val vip = openVip()
        AppTestHost.idleUntil("no VIP yet: the open button shows") { vip.findViewById<View>(R.id.tvOpen).isShown }
        vip.findViewById<View>(R.id.tvOpen).performClick()
        val buy = ShadowDialog.getLatestDialog()
        // The buy dialog's packages load asynchronously; two tv_day views mean the list has
        // arrived.
        AppTestHost.idleUntil("the packages are listed") { texts(buy.window!!.decorView, R.id.tv_day).size == 2 }
        buy.findViewById<View>(R.id.aliPay).performClick()
        // Choosing Alipay and confirming only places an order. The check after the wait shows VIP
        // is not granted before the backend marks it paid.
        buy.findViewById<View>(R.id.tv_open).performClick()
        AppTestHost.idleUntil("the Alipay order is placed") { LocalServers.backend().hasOpenOrder(amy.reg_user.userid) }
        assertFalse(iPost.getVipInfo().blockingFirst().result.isVip)

        // Once the order is marked paid, a fresh VIP screen reads the new state: level 1, with the
        // button offering renewal.
        LocalServers.backend().paid(amy.reg_user.userid)
        val again = openVip()
        AppTestHost.idleUntil("VIP of level 1") { again.findViewById<TextView>(R.id.tvLevel).text == "LV1" }
        assertEquals(app.getString(R.string.Vip_RenewNowTitle), again.findViewById<TextView>(R.id.tvOpenVip).text.toString())
        again.findViewById<View>(R.id.tvBuyHistory).performClick()
        val records = Robolectric.buildActivity(BuyVIPHistoryActivity::class.java, shadowOf(again).nextStartedActivity).setup().get()
        // The single record shows 30 as its amount and, as its name, the duration text for 30
        // days.
        AppTestHost.idleUntil("the purchase is listed") { AppTestHost.shown(records, R.id.tvMoney) == listOf("30") }
        assertEquals(listOf(app.getString(R.string.VIP_VIPDuration, 30)), AppTestHost.shown(records, R.id.tvName))
    }

    @Test
    fun vipGivenToAFollowedFriendReachesTheirChatAndIsTheirsOnceClaimed() {
        val amy = AppTestHost.register("13800000503", "amy")
        val bob = AppTestHost.register("13800000504", "bob")
        AppTestHost.logIn(amy)
        AppTestHost.channel("winkchat")
        iPost.follow(bob.reg_user.userid, 0).blockingFirst()
        val give = Robolectric.buildActivity(GiveVIPActivity::class.java, Intent(app, GiveVIPActivity::class.java)).setup().get()
        // tvSelect starts the friend picker for a result. The pause lets that start go through
        // before it is read.
        give.findViewById<View>(R.id.tvSelect).performClick()
        pause()
        val asked = shadowOf(give).nextStartedActivityForResult
        val select = Robolectric.buildActivity(SelectGiveVipActivity::class.java, asked.intent).setup().get()
        // The picker's second page lists followed accounts, where bob is because amy followed him
        // above.
        select.findViewById<ViewPager>(R.id.container).currentItem = 1
        AppTestHost.idleUntil("bob is among the followed") { texts(select.window.decorView, R.id.nick).contains("bob") }
        row(select.window.decorView, R.id.nick, "bob").performClick()
        select.findViewById<View>(R.id.complete).performClick()
        // Robolectric does not pass results between activities built separately, so the picker's
        // result intent is handed back to the give screen by hand.
        shadowOf(give).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(select).resultIntent)
        assertEquals("bob", give.findViewById<TextView>(R.id.tvName).text.toString())
        give.findViewById<EditText>(R.id.et).setText("For you")
        give.findViewById<View>(R.id.tvGive).performClick()
        AppTestHost.idleUntil("the present's order is placed") { LocalServers.backend().hasOpenOrder(amy.reg_user.userid) }
        LocalServers.backend().paid(amy.reg_user.userid)
        val vip = openVip()
        vip.findViewById<View>(R.id.tvBuyHistory).performClick()
        val records = Robolectric.buildActivity(BuyVIPHistoryActivity::class.java, shadowOf(vip).nextStartedActivity).setup().get()
        // Until bob claims it, the record reads as sent but not received. Its tvBt2 button sends
        // the card again, which the success toast confirms.
        AppTestHost.idleUntil("the present waits for bob") { AppTestHost.shown(records, R.id.tv1) == listOf(app.getString(R.string.VIP_SendUnreiceve)) }
        AppTestHost.find(records, R.id.tvBt2)[0].performClick()
        AppTestHost.idleUntil("sent again") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.Message_SendSuccess) }

        AppTestHost.logIn(bob)
        // Clears the queue of started activities, so that later reads of nextStartedActivity
        // return only what the chat starts.
        shadowOf(app).clearNextStartedActivities()
        val chat = Robolectric.buildActivity(P2PChatActivity::class.java,
            Intent(app, P2PChatActivity::class.java).putExtra(P2PChatActivity.SESSION_ID, amy.reg_user.userid)).setup().get()
        // There are two cards because the present was sent once from the give screen and again
        // from the records.
        AppTestHost.idleUntil("the present, sent twice, is in bob's chat") { AppTestHost.find(chat, R.id.msg_content).size == 2 }
        assertEquals(listOf("For you", "For you"), AppTestHost.shown(chat, R.id.msg_card_text))
        AppTestHost.find(chat, R.id.msg_content)[0].performClick()
        // Clicking the first card opens the claim screen for that present.
        val receive = Robolectric.buildActivity(ReceiveVipActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        val button = receive.findViewById<TextView>(R.id.receive)
        // The button's label tracks the claim: the receive-now text before it and another text
        // after it. Only after the claim does the server report bob as VIP.
        AppTestHost.idleUntil("bob can claim it") { button.text == app.getString(R.string.VIP_ReceiveNow) }
        assertFalse(iPost.getVipInfo().blockingFirst().result.isVip)
        button.performClick()
        AppTestHost.idleUntil("claimed") { button.text == app.getString(R.string.IM_OffLineMessageLook) }
        assertTrue(iPost.getVipInfo().blockingFirst().result.isVip)
    }

    @Test
    fun whoLikedMeTellsAnAccountWithoutVipHowManyLikedIt() {
        val amy = AppTestHost.register("13800000505", "amy")
        val bob = AppTestHost.register("13800000506", "bob")
        AppTestHost.logIn(bob)
        // bob's like is sent synchronously, so it is recorded before amy logs in and counts.
        iPost.meetLike(amy.reg_user.userid).execute()
        AppTestHost.logIn(amy)
        val likers = Robolectric.buildActivity(WhoLikeMeWithNotVIPActivity::class.java,
            Intent(app, WhoLikeMeWithNotVIPActivity::class.java)).setup().get()
        val total = likers.findViewById<TextView>(R.id.tvLike2)
        AppTestHost.idleUntil("the likes are counted") { total.text.startsWith("1 ") }
        // Both counters read 1, from bob's single like.
        assertEquals("1 people liked you (Female)", total.text.toString())
        assertEquals("1 new likes", likers.findViewById<TextView>(R.id.tvLike).text.toString())
    }

    /**
     * Each call builds a new VIP screen, so it loads the account's current VIP state.
     */
    private fun openVip() = Robolectric.buildActivity(VIPActivity::class.java, Intent(app, VIPActivity::class.java)).setup().get()

    /**
     * Lets one second of main-looper time pass, running whatever was scheduled in it.
     */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** The texts of the text views of [id] under [view]. */
    private fun texts(view: View, id: Int): List<String> {
        // Walks the tree depth first and collects, in tree order, the text of every TextView
        // carrying id. A view with that id that is not a TextView is skipped, and no match gives
        // an empty list.
        val found = mutableListOf<String>()
        fun walk(v: View) {
            if (v.id == id && v is TextView) found.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return found
    }

    /** The list row under [view] whose text view of [id] shows [text]. */
    private fun row(view: View, id: Int, text: String): View {
        // Takes the first match in depth-first order. It then climbs parents until reaching the
        // view whose parent's simple class name is RecyclerView, which is the row itself.
        fun find(v: View): View? {
            if (v.id == id && (v as? TextView)?.text == text) {
                var item = v
                while ((item.parent as View).javaClass.simpleName != "RecyclerView") item = item.parent as View
                return item
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        // If no view matches, find returns null and this throws.
        return find(view)!!
    }
}
