/*
 * Drives an audio room's screens through Robolectric as its owner, against the backend that
 * AppTestHost and iPost talk to. Each test registers users, grants permissions, logs in, creates a
 * room with iPost and opens it from the home screen. Later steps tap menu rows and dialog buttons
 * and hand gallery or editor results back by hand. The assertions read the RoomInfoManager
 * singleton and the views. menuItem, tapMenu and rows share the steps of opening the room's menu
 * dialog and laying out lists so their rows exist.
 */
package com.zalrorel.winkchat.view.audio.room

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.LiveRoomBgActivity
import com.zalrorel.winkchat.chatRoom.NoticeEditActivity
import com.zalrorel.winkchat.chatRoom.RoomSettingActivity
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The owner's room: its settings and background from the room's menu, then closing it with the owner's summary and the audience's end screen. */
@RunWith(RobolectricTestRunner::class)
class RoomAdminTest {
    @Test
    fun ownerEditsRoomAndClosesIt() {
        // bob exists only so that, after amy's room closes, there is another open room for the
        // audience end screen to suggest.
        val amy = AppTestHost.register("13800001311", "amy", withPhoto = true)
        val bob = AppTestHost.register("13800001312", "bob", withPhoto = true)
        // The recording permission is granted before the room opens, as the room screen needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        AppTestHost.logIn(bob)
        // bob's room is created first and stays open, so it can appear among the open rooms
        // suggested at the end of the test.
        iPost.createChatRoom("bob's room", "", 0, 1, "", 0, false).blockingFirst()
        AppTestHost.logIn(amy)
        val room = iPost.createChatRoom("amy's room", "", 0, 1, "", 0, false).blockingFirst().result
        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        // From here, screen is amy's own room, and every menu below opens from it.
        val screen = AppTestHost.openRoom(home, room)

        // The settings from the room's menu: a new name and a cover from the gallery reach the room, and the settings show them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val settings = menuItem(screen, R.string.Live_PopSetting) as RoomSettingActivity
        // The loop waits until the saved name has been loaded into the field, so the loaded name
        // does not overwrite the text typed next.
        AppTestHost.idleUntil("the settings show the room") { settings.findViewById<EditText>(R.id.tv_name).text.toString() == "amy's room" }
        settings.findViewById<EditText>(R.id.tv_name).setText("amy's lounge")
        settings.findViewById<View>(R.id.iv_head).performClick()
        // This taps the gallery choice in the dialog that the cover tap opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.select_from_pic).performClick()
        // Running the main looper lets the posted start of the picker happen, so there is an
        // intent to answer.
        shadowOf(Looper.getMainLooper()).idle()
        val picked = File(settings.cacheDir, "cover.jpg").apply { writeBytes(ByteArray(16) { 5 }) }
        // The picker's answer is given as a PictureSelector selection holding one LocalMedia that
        // points at the cover file.
        shadowOf(settings).receiveResult(shadowOf(settings).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(PictureSelector.EXTRA_RESULT_SELECTION, arrayListOf(LocalMedia().apply { path = picked.path })))
        // The cover is treated as uploaded once the progress dialog is no longer showing.
        AppTestHost.idleUntil("the cover is uploaded") { !ShadowDialog.getLatestDialog().isShowing }
        // tv_begin saves the new name and the uploaded cover together.
        settings.findViewById<View>(R.id.tv_begin).performClick()
        AppTestHost.idleUntil("the room takes the new name and cover") {
            RoomInfoManager.getInstance().chatRoomInfo.run { name == "amy's lounge" && cover.small_url.isNotEmpty() }
        }

        // The background from the menu: the second preset is saved and becomes the room's.
        val backgrounds = menuItem(screen, R.string.Live_bgTitle) as LiveRoomBgActivity
        // The own-picture cell is row 0, so the row at index 2 is the preset that the step above
        // calls the second.
        rows(backgrounds.findViewById(R.id.rc))[2].performClick()
        backgrounds.findViewById<View>(R.id.tvRight).performClick()
        // Finishing the screen is taken as the sign that the choice was saved.
        AppTestHost.idleUntil("the background is saved") { backgrounds.isFinishing }
        // The URL is read after saving, so it is the one the room must show.
        val bg = backgrounds.roomBgList[2].photo.big_url
        AppTestHost.idleUntil("the room screen takes the background") { RoomInfoManager.getInstance().chatRoomInfo.bg.big_url == bg }

        // amy's own picture from the gallery fills the first cell once uploaded; saved, it becomes the room's.
        val own = menuItem(screen, R.string.Live_bgTitle) as LiveRoomBgActivity
        // Tapping the empty first cell opens the gallery rather than selecting the cell.
        rows(own.findViewById(R.id.rc))[0].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picture = File(own.cacheDir, "bg.jpg").apply { writeBytes(ByteArray(16) { 7 }) }
        shadowOf(own).receiveResult(shadowOf(own).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(PictureSelector.EXTRA_RESULT_SELECTION, arrayListOf(LocalMedia().apply { path = picture.path })))
        AppTestHost.idleUntil("the picture is uploaded") { own.roomBgList[0].photo != null }
        // After the upload, the first cell is tapped again to select the picture before saving.
        rows(own.findViewById(R.id.rc))[0].performClick()
        own.findViewById<View>(R.id.tvRight).performClick()
        AppTestHost.idleUntil("the room screen takes amy's picture") { RoomInfoManager.getInstance().chatRoomInfo.bg.big_url == own.roomBgList[0].photo.big_url }

        // The enter-audio switch alone turned on is saved as well.
        val audio = menuItem(screen, R.string.Live_PopSetting) as RoomSettingActivity
        AppTestHost.idleUntil("the settings show the room again") { audio.findViewById<EditText>(R.id.tv_name).text.toString() == "amy's lounge" }
        // The switch starts off. The later settings screen checks it is still on, which shows the
        // earlier save was kept.
        assertFalse(audio.findViewById<Switch>(R.id.enterAudio).isChecked)
        audio.findViewById<Switch>(R.id.enterAudio).performClick()
        audio.findViewById<View>(R.id.tv_begin).performClick()
        AppTestHost.idleUntil("the settings are saved") { audio.isFinishing }

        // Closing the room from its settings: the owner sees the summary.
        val closing = menuItem(screen, R.string.Live_PopSetting) as RoomSettingActivity
        AppTestHost.idleUntil("the settings show the new name") { closing.findViewById<EditText>(R.id.tv_name).text.toString() == "amy's lounge" }
        assertTrue(closing.findViewById<Switch>(R.id.enterAudio).isChecked)
        closing.findViewById<View>(R.id.closeRoom).performClick()
        // right_bt confirms the close in the dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.right_bt).performClick()
        AppTestHost.idleUntil("the room screen closes") { screen.isFinishing }
        // Closing the room starts the owner's summary screen, which is built from that intent.
        val summary = shadowOf(screen).nextStartedActivity
        assertEquals(AudioRoomEndHouseOwnerActivity::class.java.name, summary.component!!.className)
        val end = Robolectric.buildActivity(AudioRoomEndHouseOwnerActivity::class.java, summary).setup().get()
        // Only amy entered the room before it closed, and the summary's total_user shows "1".
        assertEquals("1", end.findViewById<TextView>(R.id.total_user).text.toString())

        // bob opens the closed room: its end screen suggests the open rooms.
        AppTestHost.logIn(bob)
        val bobHome = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        // bob's screen opens the room with entered = false, as the room is closed.
        val closed = AppTestHost.openRoom(bobHome, room, entered = false)
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it.
        AppTestHost.idleUntil("the end screen opens") { shadowOf(closed).peekNextStartedActivity() != null }
        val audience = Robolectric.buildActivity(AudioRoomEndAudienceActivity::class.java, shadowOf(closed).nextStartedActivity).setup().get()
        AppTestHost.idleUntil("bob's room is suggested") { AppTestHost.shown(audience, R.id.tv_name).contains("bob's room") }
    }

    /** The owner's announcement from the room's introduction, then the room's mode, mic charm and chat from its menu. */
    @Test
    fun ownerRunsRoomFromMenu() {
        // Each test registers under its own phone number.
        val amy = AppTestHost.register("13800001313", "amy", withPhoto = true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        AppTestHost.logIn(amy)
        val room = iPost.createChatRoom("amy's room", "", 0, 1, "", 0, false).blockingFirst().result
        val screen = AppTestHost.openRoom(Robolectric.buildActivity(MainHomeActivity::class.java).setup().get(), room)
        val rooms = RoomInfoManager.getInstance()

        screen.findViewById<View>(R.id.tvPlayIntroduce).performClick()
        val introduction = ShadowDialog.getLatestDialog()
        // tvDialogEdit in the introduction dialog starts NoticeEditActivity for a result.
        introduction.findViewById<View>(R.id.tvDialogEdit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(screen).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(NoticeEditActivity::class.java, started.intent).setup().get()
        edit.findViewById<EditText>(R.id.et).setText("games at nine")
        edit.findViewById<View>(R.id.tvRight).performClick()
        // Robolectric does not pass a result between activities built separately, so the editor's
        // result intent is handed to the room screen by hand.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        AppTestHost.idleUntil("the room takes the announcement") { rooms.chatRoomInfo.announcement == "games at nine" }
        // The room's notice can come before the request returns; the dialog shows the text once it has.
        AppTestHost.idleUntil("the introduction shows it") { introduction.findViewById<TextView>(R.id.etDialogMsg).text.toString() == "games at nine" }

        // Closing multi mode asks for confirmation, and mode 1 is the single mode.
        tapMenu(screen, R.string.Live_CloseMultiTitle)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.right_bt).performClick()
        AppTestHost.idleUntil("the room turns to single mode") { rooms.chatRoomInfo.mode == 1 }
        // Switching back to multi mode needs no confirmation, and the mode becomes 2.
        tapMenu(screen, R.string.Live_MultiMode)
        AppTestHost.idleUntil("the room turns to multi mode") { rooms.chatRoomInfo.mode == 2 }
        tapMenu(screen, R.string.Live_MicOrderCharm)
        AppTestHost.idleUntil("the seats' charm opens") { rooms.isOpenedMikeCharm }
        // Closing the chat goes through a confirming dialog, like the multi-mode close.
        tapMenu(screen, R.string.Live_CloseChat)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.right_bt).performClick()
        AppTestHost.idleUntil("the room's chat closes") { rooms.isClearMsging }
    }

    /** Opens the room's menu, taps the item of [label] and returns the screen it starts. */
    private fun menuItem(screen: AudioRoomActivity, label: Int): Activity {
        // The activity is built from the class name in the intent's component, and setup takes it
        // through create, start and resume.
        tapMenu(screen, label)
        val intent = shadowOf(screen).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    private fun tapMenu(screen: AudioRoomActivity, label: Int) {
        // Moving the clock on also runs the main looper's posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // the button takes a tap again
        screen.findViewById<View>(R.id.function_list).performClick()
        // The latest dialog is the menu that the tap on function_list just opened.
        val menu = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_view)
        // single fails the test if no row, or more than one row, shows the label.
        rows(menu).single { AppTestHost.find(it, R.id.tv).any { t -> (t as TextView).text == screen.getString(label) } }.performClick()
    }

    private fun rows(list: RecyclerView): List<View> {
        // The list is measured and laid out in a 1000 × 3000 area, so the RecyclerView creates
        // views for the rows that fit.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
}
