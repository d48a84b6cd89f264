package com.zalrorel.winkchat.module.nearby.item

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.nearby.NearbyActivity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A private photo of amy's post, opened by bob in the photo viewer from her posts, and unlocked with coins. */
@RunWith(RobolectricTestRunner::class)
class PrivatePhotoUnlockTest {
    private lateinit var amyId: String

    @Test
    fun coinsUnlockAPrivatePhotoForGood() {
        val feedId = amysPostWithPrivateThirdPhoto("13800001611")
        val bob = AppTestHost.register("13800001612", "bob")
        AppTestHost.logIn(bob)
        val viewer = openThirdPhoto()
        AppTestHost.find(viewer, R.id.tvCoinUnlock).single().performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvUnlockOk).performClick()
        AppTestHost.idleUntil("the photo shows unlocked") { AppTestHost.find(viewer, R.id.tvCoinUnlock).isEmpty() }
        AppTestHost.idleUntil("its 10 coins left bob's 100") { UserManager.getInstance().userInfo.coin == "90" }
        assertFalse(iPost.feedGet(feedId).blockingFirst().result.medias[2].locked)
    }

    @Test
    fun shortOfCoinsTheUnlockOffersARecharge() {
        amysPostWithPrivateThirdPhoto("13800001613")
        val bob = AppTestHost.register("13800001614", "bob")
        AppTestHost.logIn(bob)
        AppTestHost.serve().changeCoin(bob.reg_user.userid, -95)
        AppTestHost.idleUntil("bob's app hears his 5 coins") { UserManager.getInstance().userInfo.coin == "5" }
        val viewer = openThirdPhoto()
        AppTestHost.find(viewer, R.id.tvCoinUnlock).single().performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvUnlockOk).performClick()
        AppTestHost.idleUntil("the recharge sheet opens") { ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_one) != null }
        assertEquals(1, AppTestHost.find(viewer, R.id.tvCoinUnlock).size)
    }

    /** amy's post of three uploaded photos, the third private; its id. */
    private fun amysPostWithPrivateThirdPhoto(phone: String): Long {
        val amy = AppTestHost.register(phone, "amy")
        amyId = amy.reg_user.userid
        AppTestHost.logIn(amy)
        val ids = (1..3).map {
            iPost.newUploadPhoto(MultipartBody.Part.createFormData("photo", "p$it.jpg",
                RequestBody.create(MediaType.parse("image/*"), ByteArray(16)))).blockingFirst().result.id
        }
        iPost.publishActivityOrDynamic(1, "three", ids.toString(), null, null, null, "[${ids[2]}]").blockingFirst()
        return iPost.feedList(amyId, 0, 0, "", 0, 0, 10).blockingFirst().result.feeds.single().id
    }

    /** amy's posts, as her profile opens them, and the viewer at the third photo of her post. */
    private fun openThirdPhoto(): ActivePhotosActivity {
        val posts = Robolectric.buildActivity(NearbyActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), NearbyActivity::class.java).putExtra("party_name", "amy")
                .putExtra("party_uid", amyId)).setup().get()
        AppTestHost.idleUntil("amy's post shows its photos") { (posts.findViewById<android.view.ViewGroup?>(R.id.nearby_photo_grid)?.childCount ?: 0) == 3 }
        posts.findViewById<android.view.ViewGroup>(R.id.nearby_photo_grid).getChildAt(2).performClick()
        return Robolectric.buildActivity(ActivePhotosActivity::class.java, shadowOf(posts).nextStartedActivity).setup().get()
    }
}
