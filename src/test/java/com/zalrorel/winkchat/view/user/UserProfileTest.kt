/*
 * Tests another user's profile as a visitor sees it, using Robolectric. The setup runs iPost calls
 * as the profile's owner: it uploads a photo, adds it to the album, marks it private, publishes a
 * post, then creates and enters a room. It then logs in as a second user who sends one gift.
 * UserInfoActivity is built from its Builder's intent for the owner's account and checked for each
 * part the page shows, before the private photo is unlocked and the chat button's intent is
 * inspected.
 */
package com.zalrorel.winkchat.view.user

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Another user's profile: the info, the room the user is in, the CP badge, the gifts received, the posts tab, the
 * album with a private photo that a visitor unlocks for coins, and the chat button. */
@RunWith(RobolectricTestRunner::class)
class UserProfileTest {
    @Test
    fun visitorSeesProfileAndUnlocksPrivatePhotoForCoins() {
        // amy has a private photo in her album and sits in her room.
        val amy = AppTestHost.register("13800001811", "amy")
        AppTestHost.logIn(amy)
        // Uploads 16 zero bytes as an image part named photo; the result carries the photo id that
        // is used next.
        val photo = iPost.newUploadPhoto(MultipartBody.Part.createFormData("photo", "p.jpg",
            RequestBody.create(MediaType.parse("image/*"), ByteArray(16)))).blockingFirst().result
        // addAlbum takes the photo id as a string. setPrivate takes media ids as a bracketed list,
        // so an id of 5 is sent as "[5]".
        val media = iPost.addAlbum(1, photo.id.toString()).blockingFirst().result
        iPost.setPrivate("[${media.id}]", 1, null).blockingFirst()
        iPost.publishActivityOrDynamic(1, "hello feed", "", "", null, null, "").blockingFirst()
        AppTestHost.enterRoom(iPost.createChatRoom("amy's room", "", 0, 0, "", 0, true).blockingFirst().result)
        RoomInfoManager.getInstance().destroy()
        // bob gives her a rose (10 of his 100 coins), then opens her profile.
        val bob = AppTestHost.register("13800001812", "bob")
        AppTestHost.logIn(bob)
        val amyId = amy.reg_user.userid
        // execute() runs the gift call synchronously, so the gift is recorded before the profile
        // loads its gift history.
        iPost.giftDonate(amyId, 1, 1, false, 1, "", "chat", 0, false).execute()
        val profile = Robolectric.buildActivity(UserInfoActivity::class.java,
            UserInfoActivity.Builder().setAccount(amyId).build(RuntimeEnvironment.getApplication())).setup().get()
        // Waiting for an unlock button to appear also means the album has loaded.
        AppTestHost.idleUntil("the album shows the locked photo") { AppTestHost.find(profile, R.id.tvCoinUnlock).isNotEmpty() }
        assertEquals("amy", profile.findViewById<TextView>(R.id.title_nickname).text.toString())
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.llAudioRoom).visibility)
        assertEquals(profile.getString(R.string.CP_OtherCp), profile.findViewById<TextView>(R.id.cp_empty).text.toString())
        // The gift history holds exactly one entry, with n equal to 1 for the single gift sent.
        assertEquals(1, profile.userInfo!!.gift_history.single().n)
        // Switching the pager to page 1 brings up the posts tab so that its list loads.
        profile.findViewById<ViewPager>(R.id.userInfoVp).currentItem = 1
        AppTestHost.idleUntil("the posts tab lists her post") { AppTestHost.shown(profile, R.id.nearby_content) == listOf("hello feed") }

        AppTestHost.find(profile, R.id.tvCoinUnlock).first().performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvUnlockOk).performClick()
        // The photo counts as unlocked once no secretLayout is still shown.
        AppTestHost.idleUntil("the photo shows unlocked") { AppTestHost.find(profile, R.id.secretLayout).none { it.isShown } }
        // Starting from 100 coins, the rose costs 10, leaving 90, and the unlock costs 10 more,
        // leaving "80".
        AppTestHost.idleUntil("the unlock took 10 of bob's 90 coins") { UserManager.getInstance().userInfo.coin == "80" }

        profile.findViewById<View>(R.id.info_friend_msg).performClick()
        // The chat button's intent targets P2PChatActivity with the owner's id and nickname as
        // sessionId and sessionName.
        val chat = shadowOf(profile).nextStartedActivity
        assertEquals(P2PChatActivity::class.java.name, chat.component!!.className)
        assertEquals(amyId, chat.getStringExtra("sessionId"))
        assertEquals("amy", chat.getStringExtra("sessionName"))
    }
}
