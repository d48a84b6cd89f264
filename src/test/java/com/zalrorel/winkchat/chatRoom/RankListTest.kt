/*
 * Three accounts give gifts through the room and chat APIs, and then the owner checks the sums in
 * two places. The first is the global leaderboards, opened from the room screen's rank button. The
 * second is the room's own ranks, opened from its top-ten button. Each leaderboard activity is
 * built from the intent the room screen started. Its pages are fragments, and their views are read
 * only after their texts arrive.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.RankListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.zalrorel.winkchat.view.MainHomeActivity

/** Leaderboards, counted from the gifts given: the wealth and charm ranks of all, and a room's own ranks. */
@RunWith(RobolectricTestRunner::class)
class RankListTest {
    @Test
    fun ranksCountTheGiftsGivenAndARoomOnlyItsOwn() {
        val amy = AppTestHost.register("13800001411", "amy")
        val bob = AppTestHost.register("13800001412", "bob")
        val carl = AppTestHost.register("13800001413", "carl")
        AppTestHost.logIn(amy)
        val room = iPost.createChatRoom("amy's stage", "", 0, 0, "", 0, true).blockingFirst().result
        iPost.getRoomEnterData(room.roomid.toString(), false, "").blockingFirst()
        // In amy's room bob gives her a heart (52) and carl a rose (10); carl gives bob a rose in their chat.
        for ((giver, gift) in listOf(bob to 2, carl to 1)) {
            AppTestHost.logIn(giver)
            iPost.getRoomEnterData(room.roomid.toString(), false, "").blockingFirst()
            iPost.roomDonate(room.roomid, "[\"${amy.reg_user.userid}\"]", gift, 1, "hit", false, false, 1, false).blockingFirst()
        }
        // This gift goes through the chat endpoint, so it counts toward the global ranks but not
        // toward the room's ranks.
        iPost.giftDonate(bob.reg_user.userid, 1, 1, false, 1, "hit", "chat", 0, false).execute()

        // amy, in her room, opens the leaderboards from its rank button.
        AppTestHost.logIn(amy)
        val screen = AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)
        screen.findViewById<View>(R.id.llRankLayout).performClick()
        val all = Robolectric.buildActivity(AllRankListActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // Waits for four filled first-place texts, two in each of the wealth and charm pages.
        AppTestHost.passUntil("both ranks show their first") { AppTestHost.shown(all, R.id.tvRankOneCoin).count { it.isNotEmpty() } == 4 }
        val wealth = all.fragments[0].requireView()
        // Wealth sums what each account gave: bob gave 52, and carl gave 10 in the room plus 10 in
        // chat, making 20.
        assertEquals(listOf("52Coin", "52Coin"), AppTestHost.shown(wealth, R.id.tvRankOneCoin))
        assertEquals(listOf("20Coin", "20Coin"), AppTestHost.shown(wealth, R.id.tvRankTwoCoin))
        val charm = all.fragments[1].requireView()
        // Charm sums what each account received: amy got 52 + 10 = 62, and bob got 10.
        assertEquals(listOf("62Charisma", "62Charisma"), AppTestHost.shown(charm, R.id.tvRankOneCoin))
        assertEquals(listOf("10Charisma", "10Charisma"), AppTestHost.shown(charm, R.id.tvRankTwoCoin))

        // The room's own ranks, from its top-ten button: its contribution counts the gifts given in it, its charm
        // rank has amy alone.
        screen.findViewById<View>(R.id.llTopTenLayout).performClick()
        val ranks = Robolectric.buildActivity(RankListActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // Three names in all: two in the contribution page and one in the room's charm page.
        AppTestHost.passUntil("the room's ranks show") { AppTestHost.shown(ranks, R.id.tv_name).size == 3 }
        val (contribution, charmOfRoom) = ranks.mfragments.map { it.requireView() }
        assertEquals(listOf("bob", "carl"), AppTestHost.shown(contribution, R.id.tv_name))
        // Contribution counts only gifts given in the room, so carl shows 10, not 20.
        assertEquals(listOf("52", "10"), AppTestHost.shown(contribution, R.id.tv_coin))
        assertEquals(listOf("amy"), AppTestHost.shown(charmOfRoom, R.id.tv_name))
    }
}
