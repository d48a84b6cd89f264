/*
 * Tests for the publish screen, run with Robolectric. Each test registers and logs in a new user
 * through AppTestHost, then reaches the publish screen either from the user's own posts list or
 * from the Discover tab by way of the style screen. Every next screen is built by hand from the
 * intent that its caller's shadow recorded. Media come from an in-memory MediaStore provider that
 * media() fills; pick() walks the add slot, its sheet and the picker, then hands the picker's
 * result back to the publish screen. Checks poll with idleUntil until the expected views show up.
 */
package com.zalrorel.winkchat.view.dynamic.activity

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelectorActivity
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.module.nearby.NearbyActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.time.Duration

/** Posts written on the publish screen: text shows in the author's posts, a picked photo or video in Discover. */
@RunWith(RobolectricTestRunner::class)
class WriteDynamicTest {
    /**
     * Publishes text from the user's own posts list and likes the new row. It then opens a second,
     * separate list so that the count of 1 is read back by a new activity, not from the row that
     * was tapped.
     */
    @Test
    fun publishedTextIsListedAndItsLikeCounts() {
        val amy = AppTestHost.register("13800000061", "amy")
        AppTestHost.logIn(amy)
        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.wd).performClick()
        val posts = openMyPosts(home)
        posts.findViewById<View>(R.id.nearby_list_public_btn).performClick()
        // The publish screen is built from the exact intent the posts list started, so it gets
        // whatever extras the list put on it.
        val write = Robolectric.buildActivity(WriteDynamicActivity::class.java, shadowOf(posts).nextStartedActivity)
            .setup().get()
        write.findViewById<EditText>(R.id.input_content).setText("hello feed")
        // This publish click is on a view from the store2 module, so its id comes from that
        // module's R class and not the app's.
        write.findViewById<View>(com.zalrorel.winkchat.store2.R.id.tvRight).performClick()
        // Waiting on isFinishing ties every later step to the publish screen having closed itself.
        AppTestHost.idleUntil("the post is published") { write.isFinishing }
        // posts is the same list activity that was open before publishing, so the new row can only
        // appear if that list refreshes.
        AppTestHost.idleUntil("my posts list it") { AppTestHost.shown(posts, R.id.nearby_content) == listOf("hello feed") }

        // single() also asserts that exactly one like button is listed, that is, only the new
        // post.
        AppTestHost.find(posts, R.id.nearby_like_iv).single().performClick()
        AppTestHost.idleUntil("the row counts the like") { AppTestHost.shown(posts, R.id.nearby_like_tv) == listOf("1") }
        // The entry drops a second tap within 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // openMyPosts reads home's next started intent, so this call builds a second
        // NearbyActivity instead of reusing the first one.
        val again = openMyPosts(home)
        AppTestHost.idleUntil("a new list reads the like back") { AppTestHost.shown(again, R.id.nearby_like_tv) == listOf("1") }
    }

    /**
     * Picks a photo, opens the place screen and backs out of it, publishes, then finds the post in
     * Discover's recommended list with no video mark.
     */
    @Test
    fun photoPickedOnTheDiscoverTabsPublishIsRecommended() {
        AppTestHost.logIn(AppTestHost.register("13800001621", "amy"))
        val write = openPublish()
        // media() runs before pick so that the file is already in the store when the picker
        // queries it.
        pick(write, R.id.photo, media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "beach.jpg", "image/jpeg"))
        // The place screen opens with its "don't show" row; the map's place search can't be had here.
        write.findViewById<View>(R.id.ll_location).performClick()
        // The place screen is started for a result, but no result is fed back to the publish
        // screen, so the post goes out with no place set.
        val place = Robolectric.buildActivity(SearchLocationActivity::class.java, shadowOf(write).nextStartedActivityForResult.intent)
            .setup().get()
        assertEquals(listOf(write.getString(R.string.Publish_NoShowLoction)), AppTestHost.shown(place, R.id.name))
        place.findViewById<View>(R.id.ivBack).performClick()
        write.findViewById<EditText>(R.id.input_content).setText("beach day")
        write.findViewById<View>(com.zalrorel.winkchat.store2.R.id.tvRight).performClick()
        AppTestHost.idleUntil("the post is published") { write.isFinishing }
        val post = recommended("beach day")
        // A GONE video icon on the recommended row marks it as a photo post.
        assertEquals(View.GONE, post.findViewById<View>(R.id.video_icon).visibility)
    }

    /**
     * Follows the same path as the photo test, but uses the sheet's video item and a row in the
     * video table, so the recommended row must show its video icon.
     */
    @Test
    fun videoPickedInThePickerIsUploadedAsThePostsVideo() {
        AppTestHost.logIn(AppTestHost.register("13800001622", "amy"))
        val write = openPublish()
        pick(write, R.id.video, media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "dance.mp4", "video/mp4"))
        write.findViewById<EditText>(R.id.input_content).setText("dance")
        write.findViewById<View>(com.zalrorel.winkchat.store2.R.id.tvRight).performClick()
        AppTestHost.idleUntil("the post is published") { write.isFinishing }
        assertEquals(View.VISIBLE, recommended("dance").findViewById<View>(R.id.video_icon).visibility)
    }

    @Test
    fun aCameraVideoUnderThreeSecondsLeavesPhotoOrVideoToChoose() {
        AppTestHost.logIn(AppTestHost.register("13800001623", "amy"))
        val write = openPublish()
        val app = RuntimeEnvironment.getApplication()
        // Camera and storage permissions are granted before any taps, so the take button below
        // leads straight to a started activity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        AppTestHost.idleUntil("the add slot shows") { write.findViewById<RecyclerView>(R.id.img_content).childCount == 1 }
        val slot = write.findViewById<RecyclerView>(R.id.img_content).getChildAt(0).findViewById<View>(com.zalrorel.winkchat.store2.R.id.img)
        slot.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.zalrorel.winkchat.store2.R.id.take).performClick()
        // The camera hands back a two-second video, which is turned down.
        val clip = File(app.cacheDir, "clip.mp4").path
        // The shadow answers only for this path, and the clip file is never written. A duration of
        // 2000 ms is below the three seconds named in the test.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        // The reply goes to the request that the take button started, and carries the extras that
        // the publish screen reads back.
        shadowOf(write).receiveResult(shadowOf(write).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("result_type", 2).putExtra("file_path", clip))
        slot.performClick()
        // Finding the photo item in the latest dialog shows that the slot is still empty and the
        // sheet opened again.
        assertNotNull("the photo or video sheet opens again", ShadowDialog.getLatestDialog().findViewById<View>(R.id.photo))
    }

    /** The publish screen as the Discover tab's publish button opens it, past the style screen. */
    private fun openPublish(): WriteDynamicActivity {
        // Each call builds its own home screen, so every test step starts from a fresh Discover
        // tab.
        val home = discover()
        home.findViewById<View>(R.id.iv_pub).performClick()
        // No click is made on the style screen: setting it up is enough for it to start the
        // publish screen, which is read straight off its shadow.
        val style = Robolectric.buildActivity(SelectPublishStyleActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        return Robolectric.buildActivity(WriteDynamicActivity::class.java, shadowOf(style).nextStartedActivity).setup().get()
    }

    private fun discover(): MainHomeActivity {
        // After the click the wait ends only once iv_pub exists, which both openPublish and
        // recommended need.
        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.fj).performClick()
        AppTestHost.idleUntil("the Discover tab shows") { home.findViewById<View>(R.id.iv_pub) != null }
        return home
    }

    /** The row of the post in a new Discover tab's recommended list. */
    private fun recommended(text: String): View {
        // A new home screen is built, so the recommended list loads after the post has been
        // published.
        val home = discover()
        AppTestHost.idleUntil("the post is recommended") { AppTestHost.shown(home, R.id.desc).contains(text) }
        // The wait above only proves the text appears somewhere; this picks the first desc view
        // whose text equals it exactly.
        var row = AppTestHost.find(home, R.id.desc).first { (it as TextView).text == text }
        // Walks up from the text view until the parent is the RecyclerView, for example desc
        // TextView, then its layout, then the row root, so callers can look up views anywhere in
        // the row.
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    /** A file of the device's media store, as a camera or download put it there. */
    private fun media(table: Uri, name: String, type: String): Uri {
        val app = RuntimeEnvironment.getApplication()
        // Storage permissions are granted so the picker is allowed to query the store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registers MediaProvider under MediaStore's authority, so that resolver calls on the
        // media table URIs land in its in-memory tables.
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
        // Writes bytes 0 to 63, so the file has a size of 64 to store in SIZE.
        val file = File(app.cacheDir, name).apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // The insert goes to MediaProvider.insert, which chooses the table from the URI path and
        // returns that URI with the new row id appended.
        val uri = app.contentResolver.insert(table, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.path)
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, type)
            put(MediaStore.MediaColumns.SIZE, file.length())
        })!!
        // MediaProvider has no openFile, so reads of this URI are served by this supplier with the
        // cache file's bytes.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        return uri
    }

    /** The add slot, the photo or video item ([kind]) of its sheet, and in the media picker the one item. */
    private fun pick(write: WriteDynamicActivity, kind: Int, item: Uri) {
        // Before anything is picked, the list holds only the add slot, so a childCount of 1 means
        // it is ready to tap.
        AppTestHost.idleUntil("the add slot shows") { write.findViewById<RecyclerView>(R.id.img_content).childCount == 1 }
        write.findViewById<RecyclerView>(R.id.img_content).getChildAt(0)
            .findViewById<View>(com.zalrorel.winkchat.store2.R.id.img).performClick()
        // kind is R.id.photo or R.id.video, the sheet row that chooses which picker request is
        // started.
        ShadowDialog.getLatestDialog().findViewById<View>(kind).performClick()
        // Runs the work posted by the sheet click, so the picker request has been started before
        // it is read below.
        shadowOf(Looper.getMainLooper()).idle()
        // Kept so that the picker's result can later be delivered against this same request.
        val started = shadowOf(write).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(PictureSelectorActivity::class.java, started.intent).setup().get()
        AppTestHost.idleUntil("the picker lists the file") { list(picker).count > 0 }
        // Selects position 0, the only file in the list.
        list(picker).run { performItemClick(getChildAt(0), 0, 0) }
        ((list(picker).parent as ViewGroup).getChildAt(0)).performClick()
        // Robolectric does not pass results between activities that were built separately, so the
        // picker's result code and intent are handed over here by hand.
        shadowOf(write).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Slot 0 shows its delete mark only once the picked file fills it, which signals that the
        // result was accepted.
        AppTestHost.idleUntil("the file is added") {
            write.findViewById<RecyclerView>(R.id.img_content).getChildAt(0)
                .findViewById<View>(com.zalrorel.winkchat.store2.R.id.delete).visibility == View.VISIBLE
        }
    }

    /**
     * Asks find for views with View.NO_ID and keeps the first one that is a ListView; first()
     * throws if there is none.
     */
    private fun list(picker: PictureSelectorActivity): ListView =
        AppTestHost.find(picker, View.NO_ID).first { it is ListView } as ListView

    /** MediaStore's image and video tables, in an in-memory database. */
    class MediaProvider : ContentProvider() {
        /**
         * Set in onCreate; any query made before onCreate would throw.
         */
        private lateinit var db: SQLiteDatabase

        override fun onCreate(): Boolean {
            // A null path gives a database held only in memory, so it lasts as long as this
            // provider instance.
            db = SQLiteDatabase.create(null)
            // Column names match MediaStore's, so the ContentValues keys from media() and the
            // picker's projections line up with real columns.
            for (table in listOf("images", "video")) db.execSQL("CREATE TABLE $table (_id INTEGER PRIMARY KEY, _data TEXT," +
                    " _display_name TEXT, mime_type TEXT, width INTEGER, height INTEGER, _size INTEGER, duration INTEGER, date_added INTEGER)")
            return true
        }

        /**
         * Any URI with no "video" path segment goes to images: for example, external/video/media
         * maps to video and external/images/media maps to images.
         */
        private fun table(uri: Uri) = if ("video" in uri.pathSegments) "video" else "images"

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            db.query(table(uri), projection, selection, args, null, null, sort)

        /**
         * Returns the table URI with the row id from db.insert appended; for example, the first
         * image gets images/media/1.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values))

        override fun getType(uri: Uri): String? = null

        /**
         * Delete and update change nothing and report zero rows.
         */
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** Through the "my posts" entry of the profile tab. */
    private fun openMyPosts(home: MainHomeActivity): NearbyActivity {
        // Waits for the posts entry to exist, clicks it, and builds the list from the intent the
        // home screen started.
        AppTestHost.idleUntil("the profile tab shows") { home.findViewById<View>(R.id.dynamic) != null }
        home.findViewById<View>(R.id.dynamic).performClick()
        return Robolectric.buildActivity(NearbyActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }
}
