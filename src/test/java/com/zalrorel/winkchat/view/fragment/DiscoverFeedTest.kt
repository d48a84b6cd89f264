package com.zalrorel.winkchat.view.fragment

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.view.MainHomeActivity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The Discover tab's lists of another account's posts, as bob sees amy's. */
@RunWith(RobolectricTestRunner::class)
class DiscoverFeedTest {
    @Test
    fun recommendedShowsPhotoPostsAndNearbyHidesOneNotOfInterest() {
        AppTestHost.register("13800001601", "amy").also { AppTestHost.logIn(it) }
        publish("sunset", photo = true)
        publish("hello")
        AppTestHost.logIn(AppTestHost.register("13800001602", "bob"))
        val home = openDiscover()

        // Recommended opens first and shows the post with a photo; its heart likes it.
        val recommended = page<RecommendFragment>(home)
        AppTestHost.idleUntil("amy's photo post is recommended") { row(recommended, R.id.desc, "sunset") != null }
        assertNull(row(recommended, R.id.desc, "hello"))
        row(recommended, R.id.desc, "sunset")!!.findViewById<View>(R.id.praise).performClick()
        AppTestHost.idleUntil("the heart counts bob's like") {
            row(recommended, R.id.desc, "sunset")!!.findViewById<TextView>(R.id.praise).text == "1"
        }

        // Nearby lists both; "not interested" in a row's more menu takes that post away, for good.
        val nearby = page<NearbyFragment>(home.also { clickTitle(it, R.string.Title_Dynamic) })
        AppTestHost.idleUntil("nearby lists both") { row(nearby, R.id.nearby_content, "hello") != null }
        row(nearby, R.id.nearby_content, "hello")!!.findViewById<View>(R.id.nearby_item_more).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_more_unlike).performClick()
        AppTestHost.idleUntil("the post leaves the list") { row(nearby, R.id.nearby_content, "hello") == null }
        val again = page<NearbyFragment>(openDiscover().also { clickTitle(it, R.string.Title_Dynamic) })
        AppTestHost.idleUntil("a new list lists the other") { row(again, R.id.nearby_content, "sunset") != null }
        assertNull(row(again, R.id.nearby_content, "hello"))
    }

    @Test
    fun followingTabRecommendsPostsUntilTheirAuthorIsFollowed() {
        AppTestHost.register("13800001603", "amy").also { AppTestHost.logIn(it) }
        publish("hi there")
        AppTestHost.logIn(AppTestHost.register("13800001604", "bob"))
        val following = page<AttentionFragment>(openDiscover().also { clickTitle(it, R.string.IM_Attention) })
        AppTestHost.idleUntil("bob follows no one, so amy's post is recommended") { row(following, R.id.nearby_content, "hi there") != null }
        val follow = row(following, R.id.nearby_content, "hi there")!!.findViewById<TextView>(R.id.tv_gz)
        follow.performClick()
        AppTestHost.idleUntil("the row shows amy followed") { follow.text == follow.context.getString(R.string.IM_followed) }

        val followed = page<AttentionFragment>(openDiscover().also { clickTitle(it, R.string.IM_Attention) })
        AppTestHost.idleUntil("amy's post is listed as a followed one, bob's only") {
            AppTestHost.shown(followed, R.id.nearby_content).distinct() == listOf("hi there")
                    && AppTestHost.find(followed, R.id.tv_gz).all { it.visibility == View.GONE }
        }
    }

    @Test
    fun ownPostDeletedFromTheMoreMenuLeavesTheLists() {
        AppTestHost.logIn(AppTestHost.register("13800001605", "amy"))
        publish("bye")
        publish("stay")
        val nearby = page<NearbyFragment>(openDiscover().also { clickTitle(it, R.string.Title_Dynamic) })
        AppTestHost.idleUntil("nearby lists the post") { row(nearby, R.id.nearby_content, "bye") != null }
        row(nearby, R.id.nearby_content, "bye")!!.findViewById<View>(R.id.nearby_item_more).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_more_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick()
        AppTestHost.idleUntil("the post leaves the list") { row(nearby, R.id.nearby_content, "bye") == null }
        val again = page<NearbyFragment>(openDiscover().also { clickTitle(it, R.string.Title_Dynamic) })
        AppTestHost.idleUntil("a new list lists the other") { row(again, R.id.nearby_content, "stay") != null }
        assertNull(row(again, R.id.nearby_content, "bye"))
    }

    /** The list row in [root] whose text view [id] shows [text]. */
    private fun row(root: View, id: Int, text: String): View? {
        var view: View = AppTestHost.find(root, id).firstOrNull { (it as TextView).text.toString() == text } ?: return null
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    /** Publishes a post of amy's, with a photo uploaded first if [photo], through the app's requests. */
    private fun publish(text: String, photo: Boolean = false) {
        val ids = if (!photo) null else "[" + iPost.newUploadPhoto(MultipartBody.Part.createFormData("photo", "p.jpg",
            RequestBody.create(MediaType.parse("image/*"), ByteArray(16)))).blockingFirst().result.id + "]"
        iPost.publishActivityOrDynamic(1, text, ids, null, null, null, null).blockingFirst()
    }

    /** The home screen on its Discover tab, with a location fix the app stored earlier and its permission. */
    private fun openDiscover(): MainHomeActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        SPUtil.write("location", "longitude", "116.4")
        SPUtil.write("location", "latitude", "39.9")
        SPUtil.write("location", "adCode", "110105")
        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.fj).performClick()
        AppTestHost.idleUntil("the Discover tab shows") { home.supportFragmentManager.fragments.any { it is FirstFragment && it.view != null } }
        return home
    }

    private fun clickTitle(home: MainHomeActivity, title: Int) {
        val text = home.getString(title)
        AppTestHost.find(home, View.NO_ID).first { it is TextView && it.text.toString() == text }.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private inline fun <reified T : Fragment> page(home: MainHomeActivity): View {
        val first = home.supportFragmentManager.fragments.filterIsInstance<FirstFragment>().single()
        AppTestHost.idleUntil("its page is made") { first.childFragmentManager.fragments.any { it is T && it.view != null } }
        return first.childFragmentManager.fragments.filterIsInstance<T>().single().requireView()
    }
}
