/*
 * Collects feedback text, an optional contact and a list of photo paths, then submits them. With
 * no photos, the feedback is posted at once with an empty id string. Otherwise photos upload one
 * at a time: each is rotated by its EXIF orientation, re-encoded as JPEG and posted, and the
 * returned id is added to a comma-separated string. The next upload then starts, and after the
 * last one the feedback is posted with all ids. The `position` and `ids` fields hold this chain's
 * progress and are reset on every submit before the first upload.
 */
package com.zalrorel.winkchat.view.user

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.StringUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.value
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.SelectPhotoAdapter
import com.tencent.bugly.crashreport.CrashReport

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_user_feedback.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UserFeedbackActivity : BaseActivity() {
    /**
     * Photo paths; the same instance is handed to SelectPhotoAdapter, and its contents at submit
     * time decide which files are uploaded.
     */
    val list = ArrayList<String>()

    override fun getLayoutId(): Int = R.layout.activity_user_feedback
    override fun isUseDefaultTheme(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.onCreate(savedInstanceState)
        tvTitle.text = toText(R.string.Setting_UserFeedback)
        rv.setOrientationAdapter(SelectPhotoAdapter(list, this@UserFeedbackActivity), 4)

        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrEmpty()) {
                    tvSubmit.isEnabled = true
                    // Going past 400 characters only shows a toast; the text is not cut and submit
                    // stays enabled.
                    if (s.length > 400) {
                        showToast(R.string.Common_WordBeyondLimit)
                    }
                } else {
                    tvSubmit.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        tvSubmit.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                val msg = etContent.value.trim()
                if (msg.isEmpty()) {
                    showToast(R.string.Feedback_Edit)
                    return
                }
                val contact = etPhoneNumber.value.trim()
                if (!TextUtils.isEmpty(contact) && !(contact matches "[\\d]{5,11}".toRegex() || contact matches "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}".toRegex())) {
                    showToast(getString(R.string.Feedback_ContactInformationError))
                    return
                }
                showLoading()

                // Reset here so ids left from an earlier attempt that failed partway are not sent
                // again.
                if (list.size != 0) {
                    position = 0
                    ids.clear()
                    uploadPhoto(list[position])
                } else {
                    main(this@UserFeedbackActivity) {
                        try {
                            iPost.feedback(msg, contact, "").checkAndGet()
                        } finally {
                            // In finally so the loading state ends even if the request throws; the
                            // toast and finish run only after a successful response.
                            dismissLoading()
                        }
                        showToast(R.string.Feedback_Success)
                        finish()
                    }
                }
            }
        })
    }

    /**
     * Index into list of the photo now uploading, and the ids returned so far, joined by commas.
     */
    var position = 0
    var ids = StringBuilder()

    /**
     * Rotates by angle degrees; if allocation runs out of memory, the unrotated bitmap is returned
     * instead. The input is recycled only when a new bitmap replaced it.
     */
    private fun rotaingImageView(angle: Int, bitmap: Bitmap?): Bitmap? {
        var returnBm: Bitmap? = null
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        try {
            returnBm = Bitmap.createBitmap(
                bitmap!!, 0, 0, bitmap.width,
                bitmap.height, matrix, true
            )
        } catch (e: OutOfMemoryError) {
        }
        if (returnBm == null) {
            returnBm = bitmap
        }
        if (bitmap != returnBm) {
            bitmap!!.recycle()
        }
        return returnBm
    }

    /**
     * Maps the EXIF orientation to clockwise degrees; mirrored or transposed orientations, a null
     * path and an unreadable file all give 0.
     */
    private fun readPictureDegree(path: String?): Int {
        var degree = 0
        try {
            if (path == null) return degree
            val exifInterface = ExifInterface(path)
            // 读取图片中相机方向信息
            val ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)
            degree = when (ori) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return degree
    }

    fun uploadPhoto(path: String) {
        main(this) {
            val file = File(path)

            var requestBody: RequestBody? = null
            var byteArrayOutputStream: ByteArrayOutputStream? = null
            try {
                val degree = readPictureDegree(path)
                var bitmap = BitmapFactory.decodeFile(path)
                if (degree != 0) {
                    bitmap = rotaingImageView(degree, bitmap)
                }
                byteArrayOutputStream = ByteArrayOutputStream()
                // JPEG at quality 80; if compress returns false, requestBody stays null.
                if (bitmap!!.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream)) {
                    byteArrayOutputStream.flush()
                    requestBody = RequestBody.create(MediaType.parse("image/jpeg"), byteArrayOutputStream.toByteArray())
                }
                val body = MultipartBody.Part.createFormData("photo", StringUtil.getFullSpell(file.name), requestBody)
                val bean = iPost.uploadPhoto(body).checkAndGet()
                // A comma goes before every id except the first, so ids 7 then 9 give "7,9".
                if (position != 0) {
                    ids.append(",")
                }
                ids.append(bean.id)
                position++
                if (position < list.size) {
                    uploadPhoto(list[position])
                } else {
                    try {
                        // Unlike the no-photo path, these field values are sent untrimmed.
                        iPost.feedback(etContent.value, etPhoneNumber.value, ids.toString()).checkAndGet()
                    } finally {
                        dismissLoading()
                    }
                    showToast(R.string.Feedback_Success)
                    finish()
                }
            } catch (e: Exception) {
                // Any failure in this photo or in the final feedback ends the chain and keeps the
                // screen open; position and ids keep partial progress until the next submit resets
                // them.
                CrashReport.postCatchedException(e)
                dismissLoading()
            } finally {
                try {
                    byteArrayOutputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

        }
    }

}
