/*
 * Holds extension helpers shared by the room screens: a permission gate, a toast, the invite
 * dialog, the emoji panel and the speaker switch. They read and write the activity's fields
 * emojiDialog, musicState, musicTask and musicAutoPlayWhenOverLoop.
 */
package com.zalrorel.winkchat.view.audio.room

import android.Manifest
import android.widget.EditText
import android.widget.ImageView
import com.zalrorel.winkchat.R
import android.view.View
import com.zalrorel.winkchat.emoji.EmojiSelectDialog
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManagerImpl
import com.zalrorel.winkchat.view.audio.room.manager.RtcCapabilitiesManager
import pub.devrel.easypermissions.EasyPermissions

/** The permissions reading local songs needs. */
val batchPermission = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

/**
 * Runs onSuccessCallback when the permissions are granted; otherwise asks for them and runs
 * onFailCallback.
 */
fun BaseActivity.checkPermission(permissions: Array<String>, requestCode: Int, onFailCallback: () -> Unit, onSuccessCallback: () -> Unit) {
    // onFailCallback runs right after the request, before the user answers, so it means "not yet
    // granted" rather than "denied".
    if (EasyPermissions.hasPermissions(this, *permissions)) {
        onSuccessCallback()
    } else {
        EasyPermissions.requestPermissions(this, getString(R.string.UploadPic_NoPermission), requestCode, *permissions)
        onFailCallback()
    }
}

fun BaseActivity.toastSystemMsg(msg: String) {
    showCustomToast(msg)
}

/** Shares the room, or invites one's fans into it: the room's invite dialog. */
fun BaseAudioRoomActivity.showRoomInfoDialog() {
    val share = findViewById<View>(R.id.room_share)
    // The cast requires an AudienceAudioRoomActivity and throws ClassCastException for any other
    // room activity; the tap is run directly on the share view.
    InviteClickListener(share, 0, 0, this as AudienceAudioRoomActivity).onClick(share)
}

/** Opens the emoji panel for the input box; emojiDialog holds it while it shows. */
fun BaseAudioRoomActivity.openEmojiDialog() {
    emojiDialog = EmojiSelectDialog.show(this, findViewById<EditText>(R.id.input))
}

/**
 * Turns the room's sound on or off for this user; music waiting for the sound starts once it is
 * on.
 */
fun BaseAudioRoomActivity.onOnMicrStatusChanged(open: Boolean) {
    // The speaker icon is selected while the sound is muted.
    findViewById<ImageView>(R.id.speaker).isSelected = !open
    RtcCapabilitiesManager.muteAllRemoteAudio(!open)
    handlerMicroAndSpeakerStatus()
    // The pending flag is cleared before play, so waiting music starts only once.
    if (open && musicAutoPlayWhenOverLoop) {
        musicAutoPlayWhenOverLoop = false
        musicState = BackgroundMusicManagerImpl.Playing
        musicTask?.play()
    }
}
