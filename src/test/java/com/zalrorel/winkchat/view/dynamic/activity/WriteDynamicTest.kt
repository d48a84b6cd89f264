package com.zalrorel.winkchat.view.dynamic.activity

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.module.nearby.NearbyActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A text post written on the publish screen shows in the author's posts, and a like on it is counted. */
@RunWith(RobolectricTestRunner::class)
class WriteDynamicTest {
    @Test
    fun publishedTextIsListedAndItsLikeCounts() {
        val amy = AppTestHost.register("13800000061", "amy")
        AppTestHost.logIn(amy)
        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.wd).performClick()
        val posts = openMyPosts(home)
        posts.findViewById<View>(R.id.nearby_list_public_btn).performClick()
        val write = Robolectric.buildActivity(WriteDynamicActivity::class.java, shadowOf(posts).nextStartedActivity)
            .setup().get()
        write.findViewById<EditText>(R.id.input_content).setText("hello feed")
        write.findViewById<View>(com.zalrorel.winkchat.store2.R.id.tvRight).performClick()
        AppTestHost.idleUntil("the post is published") { write.isFinishing }
        AppTestHost.idleUntil("my posts list it") { AppTestHost.shown(posts, R.id.nearby_content) == listOf("hello feed") }

        AppTestHost.find(posts, R.id.nearby_like_iv).single().performClick()
        AppTestHost.idleUntil("the row counts the like") { AppTestHost.shown(posts, R.id.nearby_like_tv) == listOf("1") }
        // The entry drops a second tap within 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val again = openMyPosts(home)
        AppTestHost.idleUntil("a new list reads the like back") { AppTestHost.shown(again, R.id.nearby_like_tv) == listOf("1") }
    }

    /** Through the "my posts" entry of the profile tab. */
    private fun openMyPosts(home: MainHomeActivity): NearbyActivity {
        AppTestHost.idleUntil("the profile tab shows") { home.findViewById<View>(R.id.dynamic) != null }
        home.findViewById<View>(R.id.dynamic).performClick()
        return Robolectric.buildActivity(NearbyActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }
}
