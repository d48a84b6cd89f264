/*
 * Three flows on the Messages tab, each set up as one account and checked as the other: a P2P text
 * from bob while he is in his own room, a like and a comment on amy's post, and a friendship whose
 * chat row is deleted before the user search is tried. Messages and friend requests go through the
 * NIM SDK's services, posts and rooms through iPost, each while the sending account is logged in.
 * The tab's own views are read through tab() and shown(), and frame() moves the main looper 50 ms
 * inside waits so rows get laid out between checks.
 */
package com.zalrorel.winkchat.view.fragment

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.friend.constant.VerifyType
import com.netease.nimlib.sdk.friend.model.AddFriendData
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.msg.LikedActivity
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.zalrorel.winkchat.view.msg.SearchListActivity
import com.zalrorel.winkchat.view.msg.TalkedListActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.zalrorel.winkchat.view.msg.item.CommentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The Messages tab: conversations with their unread counts and the partner's room, and the like and comment
 * notices of one's posts. */
@RunWith(RobolectricTestRunner::class)
class MessagesTabTest {
    @Test
    fun conversationShowsUnreadCountAndPartnersRoom() {
        val amy = AppTestHost.register("13800001701", "amy")
        val bob = AppTestHost.register("13800001702", "bob")
        AppTestHost.logIn(bob)
        val room = iPost.createChatRoom("bob's room", "", 0, 0, "", 0, true).blockingFirst().result
        // bob enters his own room through the request, so amy's row for him can show the room.
        iPost.getRoomEnterData(room.roomid.toString(), false, "").blockingFirst()
        NIMClient.getService(MsgService::class.java)
            .sendMessage(MessageBuilder.createTextMessage(amy.reg_user.userid, SessionTypeEnum.P2P, "hi amy"), false)

        AppTestHost.logIn(amy)
        val home = openTab()
        AppTestHost.idleUntil("bob's row shows one unread and his room") {
            // frame() runs first in each check, so rows bound since the last check are laid out
            // before they are read.
            frame()
            // All four must hold at once: one row named bob, his text, an unread count of 1 and
            // the room badge shown.
            shown(home, R.id.tvName) == listOf("bob") && shown(home, R.id.tvContent) == listOf("hi amy") &&
                shown(home, R.id.tvNumber) == listOf("1") && tab(home).findViewById<View>(R.id.llAudioRoom).isShown
        }

        (tab(home).findViewById<View>(R.id.tvName).parent.parent.parent as View).performClick()
        // The row is clicked three parents up from its name view; the started intent must open the
        // P2P chat with bob and carry his room id.
        val chat = shadowOf(home).nextStartedActivity
        assertEquals(P2PChatActivity::class.java.name, chat.component?.className)
        assertEquals(bob.reg_user.userid, chat.getStringExtra("sessionId"))
        // getIntExtra falls back to 0, so a missing roomId extra would only pass if the room's id
        // were 0.
        assertEquals(room.roomid, chat.getIntExtra("roomId", 0))
    }

    @Test
    fun likeAndCommentOnPostAreCountedAndListed() {
        val amy = AppTestHost.register("13800001703", "amy")
        val bob = AppTestHost.register("13800001704", "bob")
        AppTestHost.logIn(amy)
        iPost.publishActivityOrDynamic(1, "my post", "", "", null, null, "").blockingFirst()
        // single() requires amy's list to hold exactly one post; its id is what bob likes and
        // comments on.
        val post = iPost.feedList(amy.reg_user.userid, 0, 0, "", 0, 0, 10).blockingFirst().result.feeds.single().id
        AppTestHost.logIn(bob)
        iPost.feedLike(post).blockingFirst()
        iPost.commentCreate("feed", post, 0, "nice").blockingFirst()

        AppTestHost.logIn(amy)
        val home = openTab()
        AppTestHost.idleUntil("the tab counts one like and one comment") {
            // Both counts must read 1 in the same check, one like and one comment from bob.
            AppTestHost.shown(home, R.id.message_zan_num) == listOf("1") && AppTestHost.shown(home, R.id.message_comment_num) == listOf("1")
        }

        home.findViewById<View>(R.id.message_zan_layout).performClick()
        // The likes list is built from the intent the tab's like row started.
        val liked = Robolectric.buildActivity(LikedActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        AppTestHost.idleUntil("the likes list bob") { frame(); AppTestHost.shown(liked, R.id.tvName) == listOf("bob") }
        // single() requires exactly one liked row, whose tvAction button is clicked.
        AppTestHost.find(liked, R.id.tvAction).single().performClick()
        // opened() only returns a DynamicDetailActivity intent, which must carry a data extra.
        AppTestHost.idleUntil("its button opens the liked post") { opened(liked)?.getSerializableExtra("data") != null }

        home.findViewById<View>(R.id.message_comment_lauout).performClick()
        val comments = Robolectric.buildActivity(CommentActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        AppTestHost.idleUntil("the comments list bob") { frame(); AppTestHost.shown(comments, R.id.tvName) == listOf("bob") }
        (AppTestHost.find(comments, R.id.tvName).single().parent as View).performClick()
        // The comment row opens the post's detail with a jump_comment extra.
        AppTestHost.idleUntil("the row opens the post at the comment") { opened(comments)?.hasExtra("jump_comment") == true }

        // Back on the tab, both lists have been read.
        home.supportFragmentManager.findFragmentByTag(MessageFragment2::class.java.name)!!.onResume()
        // onResume is called directly so the tab reads its counts again; both number views must
        // then no longer be shown.
        AppTestHost.idleUntil("the counts go") { !home.findViewById<View>(R.id.message_zan_num).isShown && !home.findViewById<View>(R.id.message_comment_num).isShown }
    }

    @Test
    fun chatPartnerIsListedAndDeletedAndUsersAreFoundBySearch() {
        val amy = AppTestHost.register("13800001705", "amy")
        val bob = AppTestHost.register("13800001706", "bob")
        AppTestHost.logIn(bob)
        // bob asks to add amy as a friend with verification, and amy accepts below, so bob is her
        // friend when the search looks among friends.
        NIMClient.getService(FriendService::class.java).addFriend(AddFriendData(amy.reg_user.userid, VerifyType.VERIFY_REQUEST, "hi"))
        NIMClient.getService(MsgService::class.java)
            .sendMessage(MessageBuilder.createTextMessage(amy.reg_user.userid, SessionTypeEnum.P2P, "hi amy"), false)
        AppTestHost.logIn(amy)
        NIMClient.getService(FriendService::class.java).ackAddFriendRequest(bob.reg_user.userid, true)
        val home = openTab()

        // message_like_layout on the tab starts the chat list screen that is built next.
        tab(home).findViewById<View>(R.id.message_like_layout).performClick()
        val talked = Robolectric.buildActivity(TalkedListActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        AppTestHost.idleUntil("the chat list shows bob") { frame(); AppTestHost.shown(talked, R.id.tvName) == listOf("bob") }
        AppTestHost.find(talked, R.id.ivDelete).single().performClick()
        // After the delete a new list is built, and its refresh is waited on, so an empty list
        // means the delete was kept, not a load still running.
        val again = Robolectric.buildActivity(TalkedListActivity::class.java).setup().get()
        // single() requires the new screen to hold exactly one fragment, whose rv is the list
        // being refreshed.
        val rv = again.supportFragmentManager.fragments.single().requireView().findViewById<LTRecyclerView>(R.id.rv)
        AppTestHost.idleUntil("a new chat list is loaded") { frame(); !rv.refreshLayout.isRefreshing }
        assertEquals(emptyList<String>(), AppTestHost.shown(again, R.id.tvName))

        // The search lists the friends whose name holds the text, and finds any user by number.
        tab(home).findViewById<View>(R.id.search_btn).performClick()
        val search = Robolectric.buildActivity(SearchListActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        search.findViewById<EditText>(R.id.search_input_text).setText("bo")
        // "bo" is part of bob's name, so the friend search lists him and no one else.
        AppTestHost.idleUntil("bob is among the friends found") { frame(); AppTestHost.shown(search, R.id.search_item_name) == listOf("bob") }
        search.findViewById<EditText>(R.id.search_input_text).setText("99999")
        search.findViewById<View>(R.id.search_server_user).performClick()
        // A number no registered account has makes the server search show the Error_UserNotExists
        // toast.
        AppTestHost.idleUntil("no such user") { ShadowToast.getTextOfLatestToast() == search.getString(R.string.Error_UserNotExists) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        search.findViewById<EditText>(R.id.search_input_text).setText(bob.reg_user.userid)
        search.findViewById<View>(R.id.search_server_user).performClick()
        AppTestHost.idleUntil("bob's profile opens") {
            // peekNextStartedActivity leaves the intent in place, so the wait can read it again on
            // each check.
            shadowOf(search).peekNextStartedActivity()?.getStringExtra(UserInfoActivity.ACCOUNT_KEY) == bob.reg_user.userid
        }
    }

    /**
     * The home screen's xx tab is clicked and the looper idled so MessageFragment2 is shown before
     * the tab's views are read.
     */
    private fun openTab(): MainHomeActivity {
        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.xx).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }

    /**
     * The fragment is found by its class name as tag, and the !! makes a missing tab fail at once.
     */
    private fun tab(home: MainHomeActivity) = home.supportFragmentManager.findFragmentByTag(MessageFragment2::class.java.name)!!.requireView()

    /** The texts of the views of [id] in the tab's list. */
    private fun shown(home: MainHomeActivity, id: Int): List<String> {
        // Unlike AppTestHost.shown, this only searches the tab fragment's view, and a view of that
        // id that isn't a TextView throws.
        val found = mutableListOf<String>()
        fun walk(v: View) {
            if (v.id == id) found.add((v as TextView).text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(tab(home))
        return found
    }

    /** The post's detail screen, once the screen has opened it. */
    private fun opened(screen: Activity) = shadowOf(screen).peekNextStartedActivity()
        ?.takeIf { it.component?.className == DynamicDetailActivity::class.java.name }

    /** A frame lays the rows out. */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
}
