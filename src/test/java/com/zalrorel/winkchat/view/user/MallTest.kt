/*
 * Exercises the mall, the backpack and the received-gift list by building each screen directly and
 * tapping goods tiles found by their name text. Every tile opens a dialog whose button confirms
 * the tap's action, read with ShadowDialog.getLatestDialog. tap idles a second before and after
 * each click, tile climbs from a name view up to the RecyclerView's child, and names and label
 * read what the tiles show. Coin balances are checked on UserManager's user info, and the
 * backpack's pager page is set before its tiles are read.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.SelectGiveGiftActivity
import com.zalrorel.winkchat.view.iwidget.HeaderView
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

/** The mall and the backpack as the Me tab opens them, and the received gifts. */
@RunWith(RobolectricTestRunner::class)
class MallTest {
    /**
     * Shared by all the tests for building intents and reading strings.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun frameBoughtInMallIsWornFromBackpackAndShowsOnProfile() {
        val amy = AppTestHost.register("13800002001", "amy")
        AppTestHost.logIn(amy)
        val mall = Robolectric.buildActivity(MallActivity::class.java, Intent(app, MallActivity::class.java)).setup().get()
        // The gold ring costs 520 of amy's 100 coins: the recharge sheet opens instead.
        buy(mall, "Gold ring")
        // The recharge sheet is known by tvGoPay1 and closed by ivClose, so the next tap's latest
        // dialog is the buy sheet.
        ShadowDialog.getLatestDialog().run {
            assertNotNull(findViewById<View>(R.id.tvGoPay1))
            findViewById<View>(R.id.ivClose).performClick()
        }
        buy(mall, "Star frame")
        // 100 coins less the frame's 30 leaves 70.
        AppTestHost.idleUntil("the frame's 30 coins leave amy's 100") { UserManager.getInstance().userInfo.coin == "70" }

        val bag = openBag()
        // For goods already owned, tv_buy_gift on the tile's dialog is the action that puts the
        // frame on.
        tap(bag, "Star frame")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_buy_gift).performClick()
        AppTestHost.idleUntil("the frame shows as worn") { label(bag, "Star frame") == bag.getString(R.string.Mall_Using) }

        val profile = Robolectric.buildActivity(UserInfoActivity::class.java,
            UserInfoActivity.Builder().setAccount(amy.reg_user.userid).build(app)).setup().get()
        // A worn frame shows as the avatar's frame view animating.
        AppTestHost.idleUntil("amy's profile wears the frame") { profile.findViewById<HeaderView>(R.id.avatar).frameView.isAnimating }
    }

    @Test
    fun luckyBagGivenToFriendIsOpenedIntoTheirBackpack() {
        val amy = AppTestHost.register("13800002011", "amy")
        val bob = AppTestHost.register("13800002012", "bob")
        AppTestHost.logIn(amy)
        // Buying and following go straight through the API, skipping the mall; blockingFirst makes
        // each finish before the backpack opens.
        iPost.itemBuy(901).blockingFirst()
        iPost.follow(bob.reg_user.userid, 0).blockingFirst()
        val bag = openBag()
        tap(bag, "Lucky bag")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_give_gift).performClick()
        val give = Robolectric.buildActivity(SelectGiveGiftActivity::class.java, shadowOf(bag).nextStartedActivity).setup().get()
        // The give screen lists the accounts followed, so the one just followed must be the only
        // name.
        AppTestHost.idleUntil("amy's follows are listed") { AppTestHost.shown(give, R.id.nick) == listOf("bob") }
        AppTestHost.find(give, R.id.tv_give).single().performClick()
        AppTestHost.idleUntil("the bag is given") { give.isFinishing }

        AppTestHost.logIn(bob)
        val bobsBag = openBag()
        // The received bag is looked for on page 2 of the backpack's pager.
        bobsBag.findViewById<ViewPager>(R.id.vp).currentItem = 2
        tap(bobsBag, "Lucky bag")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_buy_gift).performClick()
        // Opening takes two dialogs: the tile's action, then the use button of the bag's own
        // sheet.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_use_gift_bag).performClick()
        AppTestHost.idleUntil("the bag is opened") { "Lucky bag" !in names(bobsBag) }
        // What the bag held shows on page 1, not on the page the bag was on.
        bobsBag.findViewById<ViewPager>(R.id.vp).currentItem = 1
        AppTestHost.idleUntil("the bag's frame and entry effect are in bob's backpack") {
            names(bobsBag).containsAll(listOf("Star frame", "Sports car entry"))
        }
    }

    @Test
    fun receivedGiftIsPickedUpIntoTheGiftBag() {
        val amy = AppTestHost.register("13800002021", "amy")
        val bob = AppTestHost.register("13800002022", "bob")
        AppTestHost.logIn(amy)
        // Two of gift config 1 are sent from the chat fragment; 100 coins less 80 means 10 each.
        Robolectric.buildActivity(P2PChatActivity::class.java, Intent(app, P2PChatActivity::class.java)
            .putExtra(P2PChatActivity.SESSION_ID, bob.reg_user.userid)).setup().get().fragment.startDonateGift(
            com.zalrorel.winkchat.model.beans.Gift.getGiftOfConfig(1), 2)
        AppTestHost.idleUntil("the roses are sent") { UserManager.getInstance().userInfo.coin == "80" }

        AppTestHost.logIn(bob)
        val gifts = Robolectric.buildActivity(MyGiftListActivity::class.java, Intent(app, MyGiftListActivity::class.java)).setup().get()
        AppTestHost.idleUntil("amy's roses are listed") { AppTestHost.shown(gifts, R.id.tvUserName) == listOf("amy") }
        assertEquals(listOf("Sends 2 Rose"), AppTestHost.shown(gifts, R.id.tvGiftName))
        AppTestHost.find(gifts, R.id.llGet).single().performClick()
        AppTestHost.idleUntil("the roses are picked up") { AppTestHost.shown(gifts, R.id.tvGet) == listOf(gifts.getString(R.string.Task_Received)) }
        // getAll is disabled once no gift is left to pick up.
        AppTestHost.idleUntil("nothing is left to pick up") { !gifts.findViewById<View>(R.id.getAll).isEnabled }

        val bag = openBag()
        // Page 3 holds the gift bag, where the two roses show as "x2".
        bag.findViewById<ViewPager>(R.id.vp).currentItem = 3
        AppTestHost.idleUntil("the roses are in bob's gift bag") { label(bag, "Rose") == "x2" }
    }

    /** The backpack as the Me tab opens it, once its pages are filled. */
    private fun openBag(): MyPackageActivity {
        val bag = Robolectric.buildActivity(MyPackageActivity::class.java, Intent(app, MyPackageActivity::class.java)).setup().get()
        // Tiles looked up before the adapter exists find nothing, so every caller waits for it.
        AppTestHost.idleUntil("the backpack's pages are made") { bag.adapter != null }
        return bag
    }

    private fun buy(mall: MallActivity, name: String) {
        tap(mall, name)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_buy_gift).performClick()
    }

    /** Taps the tile of the goods named [name], a second after the last tap, as a user would. */
    private fun tap(activity: Activity, name: String) {
        // The second idle lets the tap's dialog or request run before the caller reads the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tile(activity, name).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun tile(activity: Activity, name: String): View {
        // The name must be on screen, or first throws; climbing stops at the view whose parent is
        // a RecyclerView, the tile itself.
        var v: View = AppTestHost.find(activity, R.id.tv_goods_name).first { (it as TextView).text == name }
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    private fun names(activity: Activity) = AppTestHost.shown(activity, R.id.tv_goods_name)

    /**
     * A missing tile gives null rather than throwing, so it can sit inside a wait's condition.
     */
    private fun label(activity: Activity, name: String) = if (name !in names(activity)) null else
        tile(activity, name).findViewById<TextView>(R.id.tv_goods_top_labels).text.toString()
}
