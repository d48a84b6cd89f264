/*
 * Shows a full-screen camera for taking a photo or recording a video, or for picking one item from
 * the gallery, and hands the chosen file path back to the caller. The companion helpers start it
 * through jumpForResult2 with extras for which modes are allowed and the length bounds in seconds;
 * their observers read RESULT_FILE_PATH and RESULT_TYPE. onCreate turns those extras into
 * currModel and sets up buttons, hint text and the CameraView capture mode. A photo goes from
 * takePhoto to handlerPhoto, and a recording goes from the RecordButton callbacks onStart and
 * onStop to setTheVideoPath. Each path shows a preview fragment whose complete() calls
 * handlerResult, which sets RESULT_OK and finishes.
 */
package com.zalrorel.winkchat.view.media

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.VideoCapture
import androidx.camera.view.CameraView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.LastImageUtils
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.VideoUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.getSelectPhotoIntent
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.getFragment
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.AddMusicActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.iwidget.AutoLocateHorizontalView
import com.zalrorel.winkchat.view.iwidget.RecordButton
import com.zalrorel.winkchat.view.toast.IToast
import java.io.File
import java.util.concurrent.Executors

class CameraXActivity : BaseActivity(), RecordButton.RecordCallback {
    /**
     * PHOTO and VIDEO are the values written under RESULT_TYPE, and jumpAll's observer compares
     * against them.
     */
    companion object {
        const val PHOTO = 1
        const val VIDEO = 2

        const val RESULT_FILE_PATH = "file_path"
        const val RESULT_TYPE = "result_type"

        /**
         * Mode codes stored in currModel; they are only compared for equality with each other.
         */
        const val take_photo = 0x18f
        const val record_video = 0x6c
        const val all = 871
        const val max_length_key = "max_length_key"
        const val min_length_key = "min_length_key"
        const val take_photo_key = "take_photo_key"
        const val record_video_key = "record_video_key"

        /**
         * Opens the screen in video-only mode (take_photo_key false, record_video_key true) and
         * passes the length bounds; listener receives only the file path.
         */
        fun <T : BaseActivity> jumpAudio(
            activity: T,
            maxLength: Int = 15,
            minLength: Int = 1,
            listener: (String) -> Unit
        ) {
            // If the result Intent is null or has no path, for example when the user backs out,
            // listener is never called.
            val observer: (BaseActivity, Intent?) -> Unit = { _, result ->
                result?.getStringExtra(RESULT_FILE_PATH)?.let { path ->
                    listener(path)
                }
            }
            activity.jumpForResult2(
                Intent(activity, CameraXActivity::class.java).putExtra(take_photo_key, false).putExtra(
                    record_video_key, true).putExtra(
                    min_length_key, minLength
                ).putExtra(
                    max_length_key, maxLength
                ), true, observer
            )
        }

        /**
         * Photo-only mode; no length extras are sent, so maxLength and minLength fall back to 15
         * and 1 but are not used for photos.
         */
        fun <T : BaseActivity> jumpPhoto(activity: T, listener: (String) -> Unit) {
            val observer: (BaseActivity, Intent?) -> Unit = { _, result ->
                result?.getStringExtra(RESULT_FILE_PATH)?.let { path ->
                    listener(path)
                }
            }
            activity.jumpForResult2(
                Intent(activity, CameraXActivity::class.java).putExtra(take_photo_key, true).putExtra(
                    record_video_key, false
                ), true, observer
            )
        }

        /**
         * @param maxLength 上限 单位是秒
         * @param minLength 下限 单位是秒
         * @param listener  回调  Boolean 是否是照片 true 为图片，false 为视频。file 是拍照/录视频之后的文件路径
         */
        fun <T : BaseActivity> jumpAll(
            activity: T,
            maxLength: Int = 15,
            minLength: Int = 1,
            listener: (Boolean, String) -> Unit
        ) {
            // If RESULT_TYPE is missing, type defaults to PHOTO, so listener receives true
            // together with the path.
            val observer: (BaseActivity, Intent?) -> Unit = { _, result ->
                val type = result?.getIntExtra(RESULT_TYPE, PHOTO)
                result?.getStringExtra(RESULT_FILE_PATH)?.let { path ->
                    listener(((type == PHOTO)), path)
                }
            }

            activity.jumpForResult2(
                Intent(activity, CameraXActivity::class.java).putExtra(take_photo_key, true).putExtra(
                    record_video_key, true
                ).putExtra(
                    min_length_key, minLength
                ).putExtra(
                    max_length_key, maxLength
                ), true, observer
            )
        }
    }

    /**
     * Seconds; setTheVideoPath multiplies it by 1000 to compare with a length in milliseconds, and
     * it is also passed to RecordButton.setMaxLength.
     */
    val maxLength by lazyNONE {
        intent.getIntExtra(
            max_length_key, 15
        )
    }
    val minLength by lazyNONE {
        intent.getIntExtra(
            min_length_key, 1
        )
    }

    /**
     * Starts as take_photo and is overwritten once in onCreate from the intent extras.
     */
    private var currModel = take_photo

    private var bottomSelectorAdapter: BottomSelectorAdapter? = null

    /**
     * Created on first access, and it adds itself at index 0 of R.id.root so the other controls
     * stay drawn above it. findViewById must find the inflated layout, so the first access has to
     * come after the content view is set; onCreate first touches it after super.onCreate.
     */
    private val vCamera by lazy {
        CameraView(this).apply {
            scaleType = CameraView.ScaleType.CENTER_CROP
            isPinchToZoomEnabled = true
            captureMode = CameraView.CaptureMode.IMAGE
            cameraLensFacing = CameraSelector.LENS_FACING_BACK
            // MATCH_CONSTRAINT with all four edges tied to root makes the preview fill the root
            // layout.
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
            ).apply {
                leftToLeft = com.zalrorel.winkchat.store2.R.id.root
                rightToRight = com.zalrorel.winkchat.store2.R.id.root
                topToTop = com.zalrorel.winkchat.store2.R.id.root
                bottomToBottom = com.zalrorel.winkchat.store2.R.id.root
            }
            this@CameraXActivity.findViewById<ConstraintLayout>(R.id.root).addView(this, 0)
        }
    }
    var preview: Preview? = null

    var camera: Camera? = null

    /**
     * Folder shared by photos and videos. On Android Q and later it is the app-specific external
     * "photo" folder; earlier it is a folder under shared external storage. If a plain file
     * already holds that path, it is deleted and replaced by a directory.
     */
    val dirPath by lazyNONE {
        var path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File(getExternalFilesDir("photo")!!.absolutePath)
        } else {
            File(Environment.getExternalStorageDirectory().absolutePath + "/winkchat/nim/cache")
        }
        if (path.exists() == false) {
            path.mkdirs()
        } else if (path.isDirectory == false) {
            path.delete()
            path.mkdirs()
        }
        path.absolutePath
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        // Ties opening and closing the camera to this activity's lifecycle, so onCreate does not
        // start or stop the camera itself.
        vCamera.bindToLifecycle(this)
        findViewById<ImageView>(R.id.take).setOnClickListener(object :
            OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                takePhoto()
            }
        })
        findViewById<ImageView>(R.id.switch_cameras).apply {
            setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    vCamera.toggleCamera()
                }
            })

        }

        // RecordButton reports press start and release through this activity's onStart(Long) and
        // onStop(Long, Int) overrides, which start and stop recording.
        findViewById<RecordButton>(R.id.record_btn).setRecordCallback(this)
        findViewById<RecordButton>(R.id.record_btn).setMaxLength(maxLength)

        findViewById<AutoLocateHorizontalView>(R.id.selector).apply {
            val params =
                findViewById<AutoLocateHorizontalView>(R.id.selector).layoutParams
            // Widens the mode selector to the full screen width.
            params.width = ScreenUtil.getScreenWidth(this@CameraXActivity)
            setLayoutParams(params)
            findViewById<AutoLocateHorizontalView>(R.id.selector).setInitPos(0)
        }

        // Both extras true, which is also the case when neither is sent, gives all; exactly one
        // true gives that mode; both false keeps the initial take_photo. For example, jumpAudio
        // sends false and true, so currModel becomes record_video.
        intent.getBooleanExtra(
            take_photo_key, true
        ).let { take_photo ->
            intent.getBooleanExtra(
                record_video_key, true
            ).let { record_video ->
                currModel = if ((take_photo && record_video)) {
                    all
                } else {
                    if (take_photo) CameraXActivity.take_photo else if (record_video) CameraXActivity.record_video else currModel
                }
            }
        }
        // The selector shows one title in a single mode and two in all mode, where position 0 is
        // photo and position 1 is video.
        val titles = arrayListOf<String>()
        when (currModel) {
            take_photo -> {
                titles.add(getString(R.string.Camera_PhotoMode))
                findViewById<TextView>(R.id.action_alert).text = getString(R.string.Discover_PreesToPhoto)
                // Photo-only mode hides the record button, so only the take button can capture.
                vCamera.captureMode = CameraView.CaptureMode.IMAGE
                findViewById<RecordButton>(R.id.record_btn).visibility = View.GONE
            }
            record_video -> {
                titles.add(getString(R.string.Camera_VideoMode))
                findViewById<TextView>(R.id.action_alert).text = getString(R.string.Discover_LongPreesToRecord)
                vCamera.captureMode = CameraView.CaptureMode.VIDEO
                // Video-only mode hides the take button with INVISIBLE, so it keeps its space in
                // the layout, and shows the record button.
                findViewById<ImageView>(R.id.take).visibility = View.INVISIBLE
                findViewById<RecordButton>(R.id.record_btn).visibility = View.VISIBLE
            }
            // In all mode the screen starts as the layout defines it, with IMAGE capture mode from
            // vCamera's setup; the selector listener below switches modes.
            all -> {
                titles.add(getString(R.string.Camera_PhotoMode))
                titles.add(getString(R.string.Camera_VideoMode))
            }
        }

        findViewById<AutoLocateHorizontalView>(R.id.selector).setAdapter(
            BottomSelectorAdapter(
                this@CameraXActivity, titles
            ).also {
                bottomSelectorAdapter = it
            })
        findViewById<AutoLocateHorizontalView>(R.id.selector).setOnSelectedPositionChangedListener(object :
            AutoLocateHorizontalView.OnSelectedPositionChangedListener {
            override fun selectedPositionChanged(position: Int) {
                // In single-mode screens there is only one title, so position changes must not
                // change the controls.
                if (currModel != all) {
                    return
                }
                if (position == 1) {
                    //录像模式 需要显示【长按录制】
                    findViewById<RecordButton>(R.id.record_btn).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.action_alert).text = getString(R.string.Discover_LongPreesToRecord)
                    vCamera.captureMode = CameraView.CaptureMode.VIDEO
                } else {
                    //拍照模式 需要显示【点按拍照】
                    findViewById<RecordButton>(R.id.record_btn).visibility = View.GONE
                    findViewById<TextView>(R.id.action_alert).text = getString(R.string.Discover_PreesToPhoto)
                    vCamera.captureMode = CameraView.CaptureMode.IMAGE
                }
            }
        })

        bottomSelectorAdapter?.setItemClick(object : BottomSelectorAdapter.ItemClick {
            override fun onClick(index: Int) {
                // Moving to video (index 1) first goes through RoomUtils.closeRoom with a tip
                // message, and the selector moves only when its callback reports true; photo
                // (index 0) moves at once.
                if (index == 1) {
                    RoomUtils.closeRoom(
                        this@CameraXActivity, getString(R.string.Common_Tips), getString(R.string.Live_SmallLiveShootPhoto)
                    ) { close ->
                        if (close) {
                            findViewById<AutoLocateHorizontalView>(R.id.selector).moveToPosition(index)
                        }
                    }
                } else {
                    findViewById<AutoLocateHorizontalView>(R.id.selector).moveToPosition(index)
                }
            }
        }
        )

        findViewById<ImageView>(R.id.select_media).setOnClickListener(object :
            OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Opens the gallery picker; SelectPhotoResultHandler sends the picked item into
                // handlerPhoto or setTheVideoPath, the same previews used after capture.
                jumpForResult2(
                    getSelectPhotoIntent(1, false, false, null, false, true),
                    observer = SelectPhotoResultHandler
                )
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Any failure while reading the latest gallery photo is swallowed, and the thumbnail keeps
        // its current image.
        runCatching {
            LastImageUtils.getLatestPhoto(this)?.let {
                findViewById<ImageView>(R.id.select_media).loadUrlNew(it.second)
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_camerax

    fun takePhoto() {
        showLoading()
        // The name is the current time in milliseconds followed by "icon.png", so each capture
        // gets a new file in dirPath.
        val file = File(
            dirPath, System.currentTimeMillis().toString() + "icon.png"
        )
        // Callbacks run on the main executor, so handlerPhoto can update fragments and the loading
        // UI directly; on error the loading indicator is closed and the failure is logged.
        vCamera.takePicture(file,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    handlerPhoto(file.absolutePath)
                }

                override fun onError(exc: ImageCaptureException) {
                    dismissLoading()
                    "Photo capture failed: ${exc.message}".e(tag)
                    exc.printStackTrace()
                }
            })
    }

    /**显示PreviewPhotoFragment 用于预览拍摄的图片*/
    fun handlerPhoto(photoPath: String) {
        // Closes the loading shown by takePhoto; a path from the gallery also arrives here.
        dismissLoading()
        val fragment = PreviewPhotoFragment.newInstance(photoPath)
        supportFragmentManager.beginTransaction().replace(com.zalrorel.winkchat.store2.R.id.container, fragment).commitAllowingStateLoss()
        // reTake only removes the preview and returns to the live camera; complete removes it and
        // returns the photo as PHOTO.
        fragment.setCallback(object : PreviewPhotoFragment.Callback {
            override fun reTake() {
                supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }

            override fun complete() {
                supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                handlerResult(PHOTO, photoPath)
            }
        })
    }

    /**
     * The single exit for both photo and video; the companion observers read these two extras from
     * the Intent set here.
     */
    private fun handlerResult(type: Int, path: String) {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(RESULT_TYPE, type)
            putExtra(RESULT_FILE_PATH, path)
        })
        finish()
    }

    override fun onStart(startTime: Long) {
        // Camera switching is turned off while recording and turned back on in onStop.
        findViewById<ImageView>(R.id.switch_cameras).isEnabled = false
        val path = File(dirPath, System.currentTimeMillis().toString() + ".mp4")
        try {
            // The saved callback passes the file to setTheVideoPath; a recording error is only
            // shown as a toast with its message.
            vCamera.startRecording(path, Executors.newSingleThreadExecutor(), object : VideoCapture.OnVideoSavedCallback {
                override fun onVideoSaved(file: File) {
                    setTheVideoPath(file.absolutePath)
                }

                override fun onError(videoCaptureError: Int, message: String, cause: Throwable?) {
                    message.showToast()
                }

            })
        } catch (ex: NullPointerException) {

        }
    }

    fun setTheVideoPath(video_path: String) {
        var video_path = video_path
        if (video_path.startsWith("content://")) {
            try {
                video_path = AddMusicActivity.getRealPathFromUri(this@CameraXActivity, Uri.parse(video_path)) ?: ""
            } catch (ex: Exception) {
                //ignore
            }
        }

        val mediaLength = VideoUtil.getMediaLength(video_path)
        // With the defaults, minLength 1 and maxLength 15, a clip is accepted only if it lasts
        // from 1000 to 15000 ms. For example, a 16200 ms clip shows the "too long" toast and no
        // preview.
        if (mediaLength < minLength * 1000) {
            IToast.show(this, getString(R.string.UserInfo_VideoLengthShort))
            return
        } else if (mediaLength > maxLength * 1000) {
            IToast.show(this, getString(R.string.UserInfo_VideoLengthLong))
            return
        }

        if (TextUtils.isEmpty(video_path)) {
            IToast.show(this, getString(R.string.UserInfo_VideoCannotBeRead))
            return
        }

        // reRecord only removes the preview; complete removes it and returns the path as VIDEO.
        val fragment = PreviewVideoFragment.newInstance(video_path, false)
        fragment.setCallback(object : PreviewVideoFragment.Callback {
            override fun reRecord() {
                supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }

            override fun complete() {
                supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                handlerResult(VIDEO, video_path)
            }
        })
        supportFragmentManager.beginTransaction().replace(com.zalrorel.winkchat.store2.R.id.container, fragment).commitAllowingStateLoss()

    }

    override fun onStop(stopTime: Long, timeLength: Int) {
        findViewById<ImageView>(R.id.switch_cameras).isEnabled = true
        // Stopping the recording is what leads to onVideoSaved and then to setTheVideoPath.
        vCamera.stopRecording()
    }

    override fun onBackPressed() {
        // Back first closes an open photo preview, then an open video preview, and leaves the
        // screen only when neither is shown.
        getFragment(PreviewPhotoFragment::class.java)?.let { preview ->
            supportFragmentManager.beginTransaction().remove(preview).commitAllowingStateLoss()
            return
        }
        getFragment(PreviewVideoFragment::class.java)?.let { preview ->
            supportFragmentManager.beginTransaction().remove(preview).commitAllowingStateLoss()
            return
        }
        super.onBackPressed()
    }
}
