package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setShow

/**
 * One cell of the album grid. It shows an empty slot to upload into, a photo or video (marked
 * private or not, with a private toggle in edit mode), or a file on its way up: waiting, with its
 * progress, or failed (the fail mark has the id upload_fail).
 */
class AlbumItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val image = ImageView(context)
    private val videoMark = ImageView(context)
    private val privateMark = TextView(context)
    private val privateToggle = ImageView(context)
    private val state = TextView(context)
    private val failMark = TextView(context)

    init {
        setBackgroundColor(Color.parseColor("#F6F6F6"))
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        videoMark.setImageResource(R.mipmap.icon_bofang)
        addView(videoMark, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        privateMark.setText(R.string.album_item_private)
        privateMark.setTextColor(Color.WHITE)
        privateMark.setBackgroundColor(Color.parseColor("#99000000"))
        addView(privateMark, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        addView(privateToggle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        state.setTextColor(Color.WHITE)
        state.gravity = Gravity.CENTER
        state.setBackgroundColor(Color.parseColor("#66000000"))
        addView(state, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        failMark.id = R.id.upload_fail
        failMark.setText(R.string.album_item_failed)
        failMark.setTextColor(Color.WHITE)
        failMark.gravity = Gravity.CENTER
        failMark.setBackgroundColor(Color.parseColor("#99FE4945"))
        addView(failMark, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        show(null)
    }

    /**
     * The new style rounds the cell's corners.
     */
    fun setNewStyle(isNew: Boolean) {
        if (isNew) {
            setBackgroundEx("#F6F6F6-4")
            clipToOutline = true
        } else {
            setBackgroundColor(Color.parseColor("#F6F6F6"))
            clipToOutline = false
        }
    }

    fun showUploadAlert() {
        show(R.mipmap.icon_add_f, ImageView.ScaleType.CENTER)
    }

    fun setAlbumInfo(url: String?, isPrivate: Boolean, isVideo: Boolean) {
        show(url)
        privateMark.setShow(isPrivate)
        videoMark.setShow(isVideo)
    }

    /**
     * In edit mode the private toggle shows; isPrivate sets its state.
     */
    fun setEditPrivate(isEdit: Boolean) {
        privateToggle.setShow(isEdit)
    }

    fun isPrivate(isPrivate: Boolean) {
        privateToggle.setImageResource(if (isPrivate) R.mipmap.icon_vip_select else R.mipmap.icon_vip_unselect)
    }

    fun setUploadProgress(progress: Int, path: String?) {
        show(path)
        state.text = "$progress%"
        state.setShow(true)
    }

    fun waitUpload(path: String?) {
        show(path)
        state.setText(R.string.album_item_waiting)
        state.setShow(true)
    }

    fun uploadFail(path: String?) {
        show(path)
        failMark.setShow(true)
    }

    private fun show(model: Any?, scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP) {
        image.scaleType = scaleType
        image.loadUrl(model)
        videoMark.setShow(false)
        privateMark.setShow(false)
        state.setShow(false)
        failMark.setShow(false)
    }
}
