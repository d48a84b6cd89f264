/*
 * Exercises small utilities that post work to the main looper or react to it: the retry helper,
 * the tagged handler pool, the permission flow and the byte cap on an EditText. Posted work runs
 * only when the test advances the main looper with idle or idleFor, so every assertion that
 * depends on timing follows such a step.
 */
package com.zalrorel.winkchat.utils

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The retry, handler, permission and input rules the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun aFailingRequestIsTriedThreeTimesThenGivenUp() {
        var runs = 0
        // The block calls reStart on every run, so it keeps being retried until the helper gives
        // up. Five seconds of looper time covers all the retries, and three runs are expected in
        // total.
        ReStartUtil.httpReStart {
            runs++
            reStart()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(3, runs)
    }

    @Test
    fun namedWorkAndSingleRunnablesAreDroppedBeforeTheyRun() {
        val ran = mutableListOf<String>()
        // Two tagged posts and one untagged Runnable whose returned handle is kept. Removing tag
        // "a" and then the handle leaves only "b" to run after its 100 ms delay.
        HandlerPool.postDelayed(100, "a") { ran += "a" }
        HandlerPool.postDelayed(100, "b") { ran += "b" }
        val handle = HandlerPool.postDelayed(100, Runnable { ran += "c" })
        HandlerPool.remove("a")
        HandlerPool.removeAt(handle)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("b"), ran)
    }

    @Test
    fun aPermissionRequestEndsInTheCallbackItsOutcomeNames() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val outcomes = mutableListOf<String>()
        val callback = object : PermissionsUtil.OnRequestPermissionCallBack {
            override fun granted() { outcomes += "ok" }
            override fun onPermissionNotAsking(permission: String) { outcomes += "never:$permission" }
        }
        // The shadow records this first request, and the test feeds back a denial. The callback
        // then reports onPermissionNotAsking with the permission name.
        PermissionsUtil.requestPermission(activity, callback, Manifest.permission.RECORD_AUDIO)
        val request = shadowOf(activity).lastRequestedPermission
        PermissionsUtil.onRequestPermissionsResult(activity, request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Once the permission is granted, a second request reaches granted without any result
        // being fed back.
        PermissionsUtil.requestPermission(activity, callback, Manifest.permission.RECORD_AUDIO)
        assertEquals(listOf("never:" + Manifest.permission.RECORD_AUDIO, "ok"), outcomes)
    }

    @Test
    fun aNameIsCutAtItsByteCapCountingChineseAsTwo() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val field = EditText(activity)
        val cuts = mutableListOf<Any?>()
        // "ab" counts 2 bytes and each Chinese character counts 2, so "ab你好" fills the cap of 6
        // exactly. "cd" would go past it and is cut, and the listener receives 6 as its receiver.
        field.maxByteLength = 6
        field.setMaxLengthListener { cuts += this }
        field.setText("ab你好cd")
        assertEquals("ab你好", field.text.toString())
        assertEquals(listOf<Any?>(6), cuts)
    }
}
