/*
 * Drives the album screen the way a user would: log in, open the Me tab, tap album, and build
 * MyAlbumActivity from the intent the home screen started. The gallery picker is answered with a
 * PictureSelector result that holds a small file written to the cache. Each step is checked
 * against iPost.getAlbum, whose media ids and private flags server() returns in server order. Most
 * helper steps begin with pause, a second of looper time, so views lay out and taps are spaced
 * apart. pick waits for AlbumManager's upload queue to drain before the test goes on.
 */
package com.zalrorel.winkchat.view.album

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.AlbumManager
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.friend.PreviewMediaActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** My album as the Me tab opens it: picked photos are uploaded into it, one replaced, one made private, the two
 * reordered by a drag and one deleted; the album the server then hands a profile follows each step, and the own
 * profile shows it and previews it. */
@RunWith(RobolectricTestRunner::class)
class MyAlbumTest {
    @Test
    fun pickedPhotosAreAddedReplacedMadePrivateReorderedAndDeleted() {
        val hal = AppTestHost.register("13800001821", "hal")
        AppTestHost.logIn(hal)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.wd).performClick()
        AppTestHost.idleUntil("the Me tab shows") { home.findViewById<View>(R.id.album) != null }
        // The list is cleared so the intent awaited next is the album's, not one the home screen
        // started earlier.
        shadowOf(home).clearNextStartedActivities()
        home.findViewById<View>(R.id.album).performClick()
        AppTestHost.idleUntil("the album is fetched and opens") { shadowOf(home).peekNextStartedActivity() != null }
        val album = Robolectric.buildActivity(MyAlbumActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val grid = album.findViewById<RecyclerView>(R.id.recycler_view)
        // The album is fetched fresh on every call and reduced to (id, isPrivate) pairs.
        fun server() = iPost.getAlbum(hal.reg_user.userid).blockingFirst().result.medias.map { it.id to it.isPrivate }

        // The first two cells take a picked photo each; picking for the second again replaces it.
        pick(album, grid, 0, "a.jpg")
        pick(album, grid, 1, "b.jpg")
        // Picking again for cell 1 replaces b, so the server holds two photos, a and c, in that
        // order.
        pick(album, grid, 1, "c.jpg")
        // The destructuring needs at least two medias. Their ids give a and c.
        val (a, c) = server().map { it.first }
        // AlbumManager's own list, read with true, must follow the same order as the server.
        assertEquals(listOf(a, c), AlbumManager.getInstance().getAlbums(true).map { it.media!!.id })

        // The privacy mode: a's cell selected, then done.
        album.findViewById<View>(R.id.tvSetting).performClick()
        pause()
        // In the privacy mode, a tap on the cell selects it for tvSet to apply.
        cell(grid, 0).performClick()
        album.findViewById<View>(R.id.tvSet).performClick()
        AppTestHost.idleUntil("a is private on the server") { server() == listOf(a to true, c to false) }

        // A long press on a and a drag onto c's cell puts c first.
        drag(grid, 0, 1)
        AppTestHost.idleUntil("the server holds the new order") { server().map { it.first } == listOf(c, a) }

        // Deleting c, once confirmed, leaves a.
        cell(grid, 0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.zalrorel.winkchat.store2.R.id.delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick()
        AppTestHost.idleUntil("the server holds a alone") { server() == listOf(a to true) }

        // The profile that "look" opens shows the album as it now stands, and a tap on the photo previews it.
        shadowOf(album).clearNextStartedActivities()
        album.findViewById<View>(R.id.tvLook).performClick()
        val profile = Robolectric.buildActivity(UserInfoActivity::class.java, shadowOf(album).nextStartedActivity).setup().get()
        AppTestHost.idleUntil("the profile shows the photo") { AppTestHost.find(profile, R.id.ivPhoto).isNotEmpty() }
        pause()
        var page = AppTestHost.find(profile, R.id.ivPhoto).first()
        // The loop climbs from the photo view to the direct child of its RecyclerView, the page
        // that takes the click.
        while (page.parent !is RecyclerView) page = page.parent as View
        page.performClick()
        val preview = shadowOf(profile).nextStartedActivity
        assertEquals(PreviewMediaActivity::class.java.name, preview.component!!.className)
        Robolectric.buildActivity(PreviewMediaActivity::class.java, preview).setup()
    }

    /** Taps cell [index], picks a photo from the gallery, and waits until the album holds it. */
    private fun pick(album: MyAlbumActivity, grid: RecyclerView, index: Int, name: String) {
        pause()
        cell(grid, index).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.photo).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The picker was started for a result. The test answers it with RESULT_OK and a LocalMedia
        // that points at a file it wrote itself.
        val picker = shadowOf(album).nextStartedActivityForResult
        // Each file holds its own name's bytes, so every pick uploads different content.
        val file = File(album.cacheDir, name).apply { writeBytes(name.toByteArray()) }
        shadowOf(album).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(
            PictureSelector.EXTRA_RESULT_SELECTION, arrayListOf(LocalMedia().apply { path = file.path })))
        AppTestHost.idleUntil("$name is uploaded") {
            // The upload is done once the wait queue is empty and the album holds more than index
            // entries, meaning at least index + 1.
            AlbumManager.getInstance().getWaitUpload().isEmpty() && AlbumManager.getInstance().getAlbums(true).size > index
        }
    }

    private fun cell(grid: RecyclerView, index: Int): View {
        pause()
        // !! fails if the position has no view holder; the pause before it gives the grid time to
        // lay out.
        return grid.findViewHolderForAdapterPosition(index)!!.itemView.findViewById(com.zalrorel.winkchat.store2.R.id.album)
    }

    /** As a finger does: down on cell [from], held until the drag starts, moved onto cell [to] and lifted. */
    private fun drag(grid: RecyclerView, from: Int, to: Int) {
        pause()
        val start = grid.findViewHolderForAdapterPosition(from)!!.itemView
        val end = grid.findViewHolderForAdapterPosition(to)!!.itemView
        // Every event shares this down time, as the events of one gesture must.
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, v: View, across: Float) = grid.dispatchTouchEvent(MotionEvent.obtain(down,
            SystemClock.uptimeMillis(), action, v.left + v.width * across, v.top + v.height / 2f, 0))
        touch(MotionEvent.ACTION_DOWN, start, 0.5f)
        // The second spent between the down and the first move is what lets the long press start
        // the drag.
        pause()
        // Past the middle of the cell it goes to, as a finger goes.
        touch(MotionEvent.ACTION_MOVE, end, 0.75f)
        touch(MotionEvent.ACTION_MOVE, end, 0.75f)
        touch(MotionEvent.ACTION_UP, end, 0.75f)
        // The pause after the lift lets the drop settle before the server order is polled.
        pause()
    }

    /** A second passes, as between a user's taps. */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
