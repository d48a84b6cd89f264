/*
 * Runs the CP flow across two accounts: proposing with a ring from a profile, answering from the
 * card in the chat, viewing the love space, switching the worn ring, breaking up and rejecting.
 * Accounts switch through AppTestHost.logIn. Each screen is built by Robolectric from the intent
 * the previous screen started, which started finds. Taps go through click, which leaves a second
 * of main-looper time before and after each tap so the screen's asynchronous calls and timers can
 * run.
 */
package com.zalrorel.winkchat.cp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.RegisterResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.zalrorel.winkchat.view.user.MyPackageActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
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

/** CP: a ring proposed from a profile, answered from the chat card, the love space, its ring, and breaking up. */
@RunWith(RobolectricTestRunner::class)
class CpTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun ringProposedFromProfileIsAcceptedFromChatCardAndShownInLoveSpace() {
        val amy = AppTestHost.register("13800002101", "amy")
        val bob = AppTestHost.register("13800002102", "bob")
        AppTestHost.logIn(amy)
        val profile = profile(bob)
        // A profile without a CP shows the CP_OtherCp text in cp_empty, and the same check
        // confirms the break-up in the second test.
        AppTestHost.idleUntil("bob has no CP yet") { profile.findViewById<TextView>(R.id.cp_empty).text == app.getString(R.string.CP_OtherCp) }
        profile.findViewById<View>(R.id.cp).performClick()
        // started skips the home-screen intents that each sign-in queues.
        val send = Robolectric.buildActivity(SendRingActivity::class.java, started<SendRingActivity>()).setup().get()
        AppTestHost.idleUntil("amy's rings are loaded") { send.rings != null }
        // amy has no ring: the default one is offered, and bought, then the message goes with it.
        click(send.findViewById(R.id.tv_send))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_no))
        AppTestHost.idleUntil("the bought ring goes with a message") { ShadowDialog.getLatestDialog() is SendRingMessageDialog }
        // Buying the ring takes its price out of the balance, leaving 50 of the new account's 100
        // coins.
        assertEquals("50", UserManager.getInstance().userInfo.coin)
        val message = ShadowDialog.getLatestDialog()
        message.findViewById<EditText>(R.id.et_msg).setText("Be mine")
        click(message.findViewById(R.id.tv_send))
        AppTestHost.idleUntil("the proposal is sent") { !message.isShowing }

        // bob accepts, and the card's message must match the one sent, which shows he is answering
        // this proposal.
        accept(bob, amy, "Be mine")
        val amys = profile(amy)
        // tv_qinmidu fills only once the profile has loaded the CP data.
        AppTestHost.idleUntil("amy's profile shows her CP") { amys.findViewById<TextView>(R.id.tv_qinmidu).text.isNotEmpty() }
        amys.findViewById<View>(R.id.cp).performClick()
        val space = Robolectric.buildActivity(LoveSpaceActivity::class.java, started<LoveSpaceActivity>()).setup().get()
        // amy is shown in tv_name_man and bob in tv_name_woman, and the proposal text becomes the
        // love space message.
        AppTestHost.idleUntil("the love space shows the couple") { space.findViewById<TextView>(R.id.tv_name_woman).text == "bob" }
        assertEquals("amy", space.findViewById<TextView>(R.id.tv_name_man).text.toString())
        assertEquals("Be mine", space.findViewById<TextView>(R.id.tv_xy_left).text.toString())
    }

    @Test
    fun secondRingFromBackpackIsWornThenPartnerConsentsToBreakUp() {
        val amy = AppTestHost.register("13800002111", "amy")
        val bob = AppTestHost.register("13800002112", "bob")
        AppTestHost.logIn(amy)
        // Proposes through the API and accepts from the chat card, without the profile screens of
        // the first test.
        propose(bob, "Us")
        accept(bob, amy, "Us")
        AppTestHost.logIn(amy)
        var fresh = false
        // Refreshes the cached user info so it holds the new CP before the screens below read it.
        UserManager.getInstance().refreshUserInfo { fresh = true }
        AppTestHost.idleUntil("amy's user shows her CP") { fresh }
        // Adds 500 coins so the second ring, item 102, can be bought.
        LocalServers.backend().changeCoin(amy.reg_user.userid, 500)
        iPost.itemBuy(102).blockingFirst()
        // In the backpack, a ring of one in a couple is put on the couple's rings and worn.
        val bag = Robolectric.buildActivity(MyPackageActivity::class.java, Intent(app, MyPackageActivity::class.java)).setup().get()
        AppTestHost.idleUntil("the backpack's pages are made") { bag.adapter != null }
        pause()
        // The gold ring's row is the RecyclerView's direct child above its name text.
        var v: View = AppTestHost.find(bag, R.id.tv_goods_name).first { (it as TextView).text == "Gold ring" }
        while (v.parent !is RecyclerView) v = v.parent as View
        click(v)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_buy_gift))
        // Using the ring takes it out of the backpack, so no item names remain shown.
        AppTestHost.idleUntil("the gold ring leaves the backpack") { AppTestHost.shown(bag, R.id.tv_goods_name).isEmpty() }

        val change = Robolectric.buildActivity(ChangeRingActivity::class.java, Intent(app, ChangeRingActivity::class.java)
            .putExtra("userId", amy.reg_user.userid)).setup().get()
        AppTestHost.idleUntil("the couple's two rings are listed, the gold one worn") {
            // The first tv is the worn ring, followed by the couple's two rings in list order.
            AppTestHost.shown(change, R.id.tv) == listOf("Gold ring", "Silver ring", "Gold ring")
        }
        // Index 1 is the silver ring's row.
        click(AppTestHost.find(change, R.id.tv)[1].parent as View)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.right_bt))
        // findViewById returns the first tv, which is the worn ring.
        AppTestHost.idleUntil("the silver ring is worn again") { change.findViewById<TextView>(R.id.tv).text == "Silver ring" }

        // bob asks to break up from the love space; amy agrees from the card in her chat.
        AppTestHost.logIn(bob)
        val space = Robolectric.buildActivity(LoveSpaceActivity::class.java, Intent(app, LoveSpaceActivity::class.java)
            .putExtra("userId", bob.reg_user.userid)).setup().get()
        AppTestHost.idleUntil("bob's love space is loaded") { space.data != null }
        click(space.findViewById(R.id.breakUp))
        // Two confirmation dialogs come in turn, and each is accepted with right_bt.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.right_bt))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.right_bt))
        // The break-up fee takes 20 of bob's 100 coins, leaving 80.
        AppTestHost.idleUntil("the break-up fee leaves bob's 100 coins") { UserManager.getInstance().userInfo.coin == "80" }
        AppTestHost.logIn(amy)
        // The newest card in amy's chat is bob's break-up request, and it is confirmed twice, as
        // before.
        click(card(bob))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.right_bt))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.right_bt))
        val bobs = profile(bob)
        AppTestHost.idleUntil("bob has no CP any more") { bobs.findViewById<TextView>(R.id.cp_empty).text == app.getString(R.string.CP_OtherCp) }
    }

    @Test
    fun rejectedRingGoesBackAndTheCardCanNotBeAnsweredAgain() {
        val amy = AppTestHost.register("13800002121", "amy")
        val bob = AppTestHost.register("13800002122", "bob")
        AppTestHost.logIn(amy)
        propose(bob, "Us")
        AppTestHost.logIn(bob)
        val card = card(amy)
        click(card)
        // Declared with var because the answer screen is built again after the second tap on the
        // card.
        var answer = Robolectric.buildActivity(SendRingActivity::class.java, started<SendRingActivity>()).setup().get()
        click(answer.findViewById(R.id.tv_reject))
        // Rejecting finishes the answer screen.
        AppTestHost.idleUntil("the ring is rejected") { answer.isFinishing }
        click(card)
        answer = Robolectric.buildActivity(SendRingActivity::class.java, started<SendRingActivity>()).setup().get()
        // A card that has already been answered opens the ring screen with the accept and reject
        // row hidden.
        assertEquals(View.GONE, answer.findViewById<View>(R.id.ll_accept_reject).visibility)

        AppTestHost.logIn(amy)
        // The rejected ring, item 101, is back in amy's props exactly once.
        assertEquals(listOf(101), iPost.getPropList(1).blockingFirst().result.map { it.item_data.item_id })
    }

    /**
     * Opens the profile of the given account through the UserInfoActivity builder.
     */
    private fun profile(of: RegisterResult) = Robolectric.buildActivity(UserInfoActivity::class.java,
        UserInfoActivity.Builder().setAccount(of.reg_user.userid).build(app)).setup().get()

    /** The signed-in account proposes to [to] with a default ring it buys. */
    private fun propose(to: RegisterResult, message: String) {
        // Buys ring 101 and then sends that same item.
        iPost.itemBuy(101).blockingFirst()
        // sendRing gives true once the proposal has gone out.
        assertEquals(true, iPost.sendRing(101, to.reg_user.userid, message).blockingFirst().result)
    }

    /** [me] opens the CP card [from] sent in their chat and accepts it. */
    private fun accept(me: RegisterResult, from: RegisterResult, message: String) {
        AppTestHost.logIn(me)
        val card = card(from)
        click(card)
        val answer = Robolectric.buildActivity(SendRingActivity::class.java, started<SendRingActivity>()).setup().get()
        assertEquals(message, answer.findViewById<TextView>(R.id.tv_title).text.toString())
        click(answer.findViewById(R.id.tv_accept))
        AppTestHost.idleUntil("the ring is accepted") { answer.isFinishing }
    }

    /** The last CP card in the signed-in account's chat with [with]. */
    private fun card(with: RegisterResult): View {
        val chat = Robolectric.buildActivity(P2PChatActivity::class.java, Intent(app, P2PChatActivity::class.java)
            .putExtra(P2PChatActivity.SESSION_ID, with.reg_user.userid)).setup().get()
        // The chat loads its messages asynchronously, so the test waits for a card to appear.
        AppTestHost.idleUntil("the card is shown") { AppTestHost.find(chat, R.id.alert_msg_content).isNotEmpty() }
        // last picks the newest card when the chat holds several, as it does after both a proposal
        // and a break-up request.
        return AppTestHost.find(chat, R.id.alert_msg_content).last()
    }

    /** The [T] screen opened next, once it is opened (past the home screen that each sign-in opens). */
    private inline fun <reified T : Activity> started(): Intent {
        var next: Intent? = null
        AppTestHost.idleUntil("${T::class.simpleName} is opened") {
            // Pulls the next started intent only while the held one is not for T, so a match found
            // on an earlier pass is kept and intents for other screens are dropped.
            if (next?.component?.className != T::class.java.name) next = shadowOf(app).nextStartedActivity
            next?.component?.className == T::class.java.name
        }
        // Never null here, because the wait ends only once next matches T.
        return next!!
    }

    /** Taps [view] a second after the last tap, as a user would, and lets the screen answer. */
    private fun click(view: View) {
        pause()
        view.performClick()
        pause()
    }

    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
