/*
 * Drives one voice room through two accounts in one process: amy creates and enters it, her local
 * room state is dropped, bob enters, and the test checks the online count, the member list screen
 * and a text crossing from amy to bob. AppTestHost.logIn switches which account the app acts as,
 * so the order of the logIn, enterRoom and destroy calls decides whose view each check reads. Room
 * state is reached through the RoomInfoManager and RoomMessageManager getInstance singletons,
 * which both accounts share here.
 */
package com.zalrorel.winkchat.view.audio.room.manager

import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.audio.room.RoomUserListActivity
import com.zalrorel.winkchat.view.audio.room.RoomUserListFragment
import com.zalrorel.winkchat.view.audio.room.model.TextContent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A voice room: the owner makes it and enters, a second account enters and the room lists both. */
@RunWith(RobolectricTestRunner::class)
class RoomEnterTest {
    @Test
    fun enteringRoomListsMemberAndCarriesText() {
        val amy = AppTestHost.register("13800000031", "amy")
        val bob = AppTestHost.register("13800000032", "bob")
        AppTestHost.logIn(amy)
        // blockingFirst waits for the request's first emission, so the room exists before anyone
        // enters it; its roomid is what both accounts enter.
        val room = iPost.createChatRoom("amy's room", "", 0, 0, "", 0, true).blockingFirst().result
        AppTestHost.enterRoom(room)
        // As before another room: amy's state here goes, she stays in the room as on her own phone.
        RoomInfoManager.getInstance().destroy()

        AppTestHost.logIn(bob)
        AppTestHost.enterRoom(room)
        // Two onlines means the server still counts amy, whose state was only dropped locally,
        // along with bob.
        assertEquals(2, RoomInfoManager.getInstance().chatRoomInfo.onlines)
        val list = Robolectric.buildActivity(RoomUserListActivity::class.java,
            RoomUserListActivity.Builder(room.roomid.toString(), false).build(RuntimeEnvironment.getApplication()))
            .setup().get().mfragments[0] as RoomUserListFragment
        // The ids are compared as an ordered list, so amy must be listed before bob, not just both
        // present.
        AppTestHost.idleUntil("the online list shows amy and bob") {
            list.datas?.map { it.id } == listOf(amy.reg_user.userid, bob.reg_user.userid)
        }

        // amy, in the room on her phone, writes; bob's room chat shows it as hers.
        AppTestHost.logIn(amy)
        // The check that follows skips messages marked isSelf and matches amy's user id and the
        // exact text, so only the message as received on bob's side passes.
        RoomMessageManager.getInstance()!!.sendTextMsg("hello room")
        AppTestHost.idleUntil("bob's room chat lists amy's text") {
            RoomMessageManager.getInstance()!!.allMsg.any {
                !it.isSelf && it.userInfo?.id == amy.reg_user.userid && (it.content as? TextContent)?.content == "hello room"
            }
        }
    }
}
