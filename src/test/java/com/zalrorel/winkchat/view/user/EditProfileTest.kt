/*
 * Drives the profile editor under Robolectric by building each screen from the intent the previous
 * one started and handing results back by hand with receiveResult, keyed by the request's intent.
 * openEditor builds the profile, takes the editor from the profile's started intent and leaves the
 * profile stopped, so that back can restart and resume it and make it load the saved user again.
 * Between those two calls the tests change fields through helper screens: edit for the typed rows,
 * answer for the screens that return a pick. A started intent must be read from the shadow's queue
 * before another screen is started, and each step waits on its label before the next tap.
 */
package com.zalrorel.winkchat.view.user

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.lib.WheelView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.zalrorel.winkchat.AppTestHost
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CountryBean
import com.zalrorel.winkchat.model.beans.RegisterResult
import com.zalrorel.winkchat.view.iwidget.TagView
import com.zalrorel.winkchat.view.settings.SelectCountryActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Editing one's own profile: what is typed, picked and chosen on the editor and the screens it opens is what the
 * profile, loaded again from the server, then shows. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {
    @Test
    fun editedNameAndSignatureShowOnProfile() {
        // Each test registers its own phone number, so its account and profile start fresh.
        val dora = AppTestHost.register("13800000201", "dora")
        AppTestHost.logIn(dora)

        val (profile, edit) = openEditor(dora)
        // Each field's label is awaited before the next row is tapped, so both changes are on the
        // editor before the profile reloads.
        edit(edit, R.id.ll_name, "dorothy")
        AppTestHost.idleUntil("the new name shows") { edit.findViewById<TextView>(R.id.tv_name).text == "dorothy" }
        edit(edit, R.id.ll_sign, "Loves jazz")
        AppTestHost.idleUntil("the new signature shows") { edit.findViewById<TextView>(R.id.tv_sign).text == "Loves jazz" }

        // The name is read only after the signature has shown, so both come from the reload that
        // back starts.
        val shown = back(profile)
        AppTestHost.idleUntil("the profile shows the new signature") {
            shown.findViewById<TextView>(R.id.tvUserSignature).text.toString() == "Loves jazz"
        }
        assertEquals("dorothy", shown.findViewById<TextView>(R.id.title_nickname).text.toString())
    }

    @Test
    fun pickedDetailsAndAvatarAreWhatTheProfileShows() {
        val eve = AppTestHost.register("13800000202", "eve")
        AppTestHost.logIn(eve)
        val app = RuntimeEnvironment.getApplication()
        // Granted up front so the avatar and location steps find these permissions held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION)
        val (profile, edit) = openEditor(eve)

        // Height and weight on their number pickers, the relationship on its wheel.
        for ((row, value) in listOf(R.id.ll_height to 175, R.id.ll_wight to 60)) {
            // Each row opens an AlertDialog holding exactly one NumberPicker; single() fails if
            // the dialog holds none or several, and the positive button saves the value set.
            edit.findViewById<View>(row).performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            views(dialog.window!!.decorView).filterIsInstance<NumberPicker>().single().value = value
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // Only the last of the two is awaited, and its label carries the unit: 60 shows as "60kg".
        AppTestHost.idleUntil("the weight shows") { edit.findViewById<TextView>(R.id.tv_wight).text == "60kg" }
        edit.findViewById<View>(R.id.ll_love).performClick()
        val love = views(ShadowDialog.getLatestDialog().window!!.decorView)
        // Item 1 of the wheel is the one shown as "Single" and saved as relationship 1, as the
        // final assertion checks.
        love.filterIsInstance<WheelView>().first().setCurrentItem(1)
        // The confirm button is found by its text among all the dialog's TextViews, since the
        // lookup uses no id.
        love.filterIsInstance<TextView>().first { it.text == app.getString(R.string.Common_Sure) }.performClick()
        AppTestHost.idleUntil("the relationship shows") { edit.findViewById<TextView>(R.id.tv_love).text == "Single" }

        // The job: a trade, then a job in it; the country: the first of the list.
        edit.findViewById<View>(R.id.ll_work).performClick()
        // The first trade and then its first job are picked, and the screen's shadow is returned
        // so answer forwards its own result code and intent; that choice is expected to save as
        // career "0101".
        answer(edit) { intent ->
            val jobs = Robolectric.buildActivity(JobSelectActivity::class.java, intent).setup().get()
            jobs.findViewById<RecyclerView>(R.id.rc_left).getChildAt(0).performClick()
            AppTestHost.idleUntil("the trade's jobs show") { jobs.findViewById<RecyclerView>(R.id.rc_right).childCount > 0 }
            jobs.findViewById<RecyclerView>(R.id.rc_right).getChildAt(0).performClick()
            jobs.findViewById<View>(R.id.tvRight).performClick()
            shadowOf(jobs)
        }
        AppTestHost.idleUntil("the job shows") { edit.findViewById<TextView>(R.id.tv_work).text == "Internet" }
        edit.findViewById<View>(R.id.ll_country).performClick()
        // The country is read from the picker's own result under "bean", so the saved cc is
        // compared with that bean's locale rather than a fixed code.
        var picked: CountryBean? = null
        answer(edit) { intent ->
            val countries = Robolectric.buildActivity(SelectCountryActivity::class.java, intent).setup().get()
            countries.findViewById<RecyclerView>(R.id.rv).getChildAt(0).performClick()
            shadowOf(countries).also { picked = it.resultIntent.getSerializableExtra("bean") as CountryBean }
        }
        // The location shown, and an avatar picked from the gallery.
        edit.findViewById<CompoundButton>(R.id.location_switch).isChecked = true
        edit.findViewById<View>(R.id.ll_head).performClick()
        // The gallery's answer is faked below: an intent whose selection list holds one LocalMedia
        // pointing at a 16-byte file in the cache directory.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.select_from_pic).performClick()
        val file = File(app.cacheDir, "me.jpg").apply { writeBytes(ByteArray(16)) }
        answer(edit) {
            Intent().putExtra(PictureSelector.EXTRA_RESULT_SELECTION, arrayListOf(LocalMedia().apply { path = file.path }))
        }
        // The avatar counts as set once the signed-in user's small photo url is non-empty.
        AppTestHost.idleUntil("the avatar is set") { !UserManager.getInstance().userInfo.photo?.small_url.isNullOrEmpty() }

        val shown = back(profile)
        AppTestHost.idleUntil("the profile shows height and weight") {
            shown.findViewById<TextView>(R.id.tvHeightAndWeight).text.toString() == "175CM、60KG"
        }
        // The four fields sit in one list, so a failure shows all of them side by side.
        val user = shown.userInfo!!
        assertEquals(listOf(1, "0101", picked!!.locale, listOf(2)), listOf(user.relationship, user.career, user.cc, user.switch_id))
        // The profile must show the same avatar url that the signed-in user now holds.
        assertEquals(UserManager.getInstance().userInfo.photo.small_url, user.photo.small_url)
    }

    /** The tag editor: a system tag picked and a tag of one's own made show on the profile; one made and then
     * deleted does not, nor a sixth, which the server refuses. */
    @Test
    fun tagsPickedMadeAndDeletedAreWhatTheProfileShows() {
        val fay = AppTestHost.register("13800000203", "fay")
        AppTestHost.logIn(fay)
        val app = RuntimeEnvironment.getApplication()
        val (profile, edit) = openEditor(fay)
        edit.findViewById<View>(R.id.ll_mark).performClick()
        // The request is kept so the tag screen's result can be handed back to the editor further
        // down, with a null data intent.
        val started = shadowOf(edit).nextStartedActivityForResult
        val tags = Robolectric.buildActivity(SelectTagActivity::class.java, started.intent).setup().get()
        AppTestHost.idleUntil("the system tags show") { tag(tags, "Food") != null }
        for (word in listOf("jazz", "blues")) {
            // A second passes before each tap on the last child of the tag flow, which opens the
            // dialog with the text field.
            pause()
            val fl = tags.findViewById<ViewGroup>(R.id.fl)
            fl.getChildAt(fl.childCount - 1).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.etContent).setText(word)
            dialog.findViewById<View>(R.id.btOk).performClick()
            AppTestHost.idleUntil("$word is made and picked") { tag(tags, word)?.tv?.isSelected == true }
        }
        // The long click comes first; the delete is then done through the tag's img.
        tag(tags, "blues")!!.tv.performLongClick()
        tag(tags, "blues")!!.img.performClick()
        AppTestHost.idleUntil("blues is deleted") { tag(tags, "blues") == null }
        // jazz plus these four makes five picked, so Sports below would be the sixth and must stay
        // unpicked behind the TAG_LIMIT toast.
        for (word in listOf("Music", "Travel", "Games", "Movies")) {
            tag(tags, word)!!.tv.performClick()
            AppTestHost.idleUntil("$word is picked") { tag(tags, word)!!.tv.isSelected }
        }
        tag(tags, "Sports")!!.tv.performClick()
        AppTestHost.idleUntil("a sixth is refused") { ShadowToast.getTextOfLatestToast() == "TAG_LIMIT" }
        assertEquals(false, tag(tags, "Sports")!!.tv.isSelected)
        // Done is found by its text; the tag screen's result code goes back to the editor with no
        // data.
        views(tags.window.decorView).filterIsInstance<TextView>().first { it.text == app.getString(R.string.Common_Done) }.performClick()
        shadowOf(edit).receiveResult(started.intent, shadowOf(tags).resultCode, null)

        // The expected order puts the tag that was made first, then the system tags in the order
        // they were picked.
        val shown = back(profile).findViewById<ViewGroup>(R.id.tags_content)
        AppTestHost.idleUntil("the profile shows the tags") {
            (0 until shown.childCount).map { (shown.getChildAt(it) as TextView).text } == listOf("jazz", "Music", "Travel", "Games", "Movies")
        }
    }

    /** One's own profile, as the Me tab's avatar opens it, and the editor, as the profile's edit button opens it. */
    private fun openEditor(account: RegisterResult): Pair<ActivityController<UserInfoActivity>, UserInfoEditActivityNew> {
        // setup takes the profile through create, start and resume.
        val profile = Robolectric.buildActivity(UserInfoActivity::class.java,
            UserInfoActivity.Builder().setAccount(account.reg_user.userid).build(RuntimeEnvironment.getApplication())).setup()
        // The edit button starts the editor without a request code, so it is read as a plain
        // started activity.
        profile.get().findViewById<View>(R.id.titleRight).performClick()
        val edit = Robolectric.buildActivity(UserInfoEditActivityNew::class.java, shadowOf(profile.get()).nextStartedActivity)
        // The profile is paused before the editor is set up and stopped after it, as when one
        // screen covers another; back's restart().resume() needs that stopped state.
        profile.pause()
        return profile to edit.setup().get().also { profile.stop() }
    }

    /** Back on the profile once the editor is left: it loads the user from the server again. */
    private fun back(profile: ActivityController<UserInfoActivity>) = profile.restart().resume().get()

    /**
     * Returns the TagView whose text matches, searching the whole tag flow, or null when none
     * does.
     */
    private fun tag(tags: SelectTagActivity, word: String) =
        views(tags.findViewById(R.id.fl)).filterIsInstance<TagView>().firstOrNull { it.tv.text == word }

    /** A second passes, as between a user's taps. */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Taps the row, types [text] in the editor it opens, saves, and hands the editor's result back. */
    private fun edit(edit: UserInfoEditActivityNew, row: Int, text: String) {
        // The editor is built from the very intent the row started, and the result is handed back
        // under that intent so the row's handler receives it.
        edit.findViewById<android.view.View>(row).performClick()
        val started = shadowOf(edit).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(UserInfoEditTextActivity::class.java, started.intent).setup().get()
        editor.findViewById<EditText>(R.id.et).setText(text)
        editor.findViewById<TextView>(R.id.tvRight).performClick()
        val result = shadowOf(editor)
        shadowOf(edit).receiveResult(started.intent, result.resultCode, result.resultIntent)
    }

    /** Hands the screen that [edit] started for a result what [screen] (a screen's shadow, or the intent) gives back. */
    private fun answer(edit: UserInfoEditActivityNew, screen: (Intent) -> Any) {
        // The main looper is idled first, so whatever the last tap queued has started its screen
        // before the queue is read.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(edit).nextStartedActivityForResult
        val result = screen(started.intent)
        // A shadow gives its own code and intent; any other value must be an Intent and goes back
        // as RESULT_OK, else the cast throws.
        if (result is ShadowActivity) shadowOf(edit).receiveResult(started.intent, result.resultCode, result.resultIntent)
        else shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, result as Intent)
    }

    /**
     * Depth-first and root first: a group holding two TextViews yields [group, first, second], so
     * first() finds the earliest match in layout order.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf()
}
