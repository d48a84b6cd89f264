/*
 * Shows a user's avatar full screen and, when the profile is the current user's own, lets them
 * pick a new picture that replaces it. A touch listener on the root view implements
 * swipe-down-to-dismiss: handlerTouchEvent records where the finger went down, makes the view
 * follow mostly-downward drags while shrinking and fading, and on release either closes or springs
 * back. Replacing the photo is a chain of two requests: selectPhoto uploads the chosen file, its
 * success passes the result to setHead, and only a true reply from setHead updates the image, the
 * cached user photo and any open room views.
 */
package com.zalrorel.winkchat.view.user

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.HeadChangeEvent
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Photo
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.showSelectPhotoDialog
import com.zalrorel.winkchat.utils.startAnimator
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_head_preview.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class HeadPreviewActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_head_preview
    override fun isUseDefaultTheme() = false
    /**
     * Raw screen coordinates of the last ACTION_DOWN. Every later move and release is measured
     * from them.
     */
    var vpX = 0f
    var vpY = 0f
    private var photoPath = ""

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {

        StatusBarUtil.mergeStatus(this)
        super.onCreate(savedInstanceState)
        // A missing extra or null intent counts as the user's own profile.
        val isSelf = intent?.getBooleanExtra("isSelf", true) ?: true
        var imageUrl = intent?.getStringExtra("url")
        val title = intent?.getStringExtra("title")
        if (!TextUtils.isEmpty(title)) {
            tv_title.text = title
        }
        iv_back.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                finish()
            }

        })

        // The more button opens the photo picker; it is only shown for the user's own profile.
        iv_more.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                selectPhoto()
            }

        })

        iv_more.setShow(isSelf)

        // For the user's own profile, the stored big photo URL replaces any URL passed in the
        // intent.
        if (isSelf) {
            imageUrl = UserManager.getInstance().userInfo.photo.big_url
        }
        iv.loadUrl(imageUrl)
        rootView!!.setBackgroundColor(resources.getColor(R.color.appBgColor))
        // Returning true consumes every event, so this listener keeps receiving MOVE and UP after
        // DOWN.
        rootView!!.setOnTouchListener { v, event ->
            handlerTouchEvent(event)
            true
        }


    }

    fun handlerTouchEvent(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                vpX = event.rawX
                vpY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                // The view only moves for downward drags that are more vertical than horizontal.
                // For example, 100 px down with 40 px sideways moves the view, but 120 px sideways
                // does not.
                if (event.rawY > vpY) {
                    if (Math.abs(vpX - event.rawX) < event.rawY - vpY) {
                        rootView!!.translationY = event.rawY - vpY
                        rootView!!.translationX = event.rawX - vpX
                        val s = Math.abs(event.rawY - vpY)
                        // Scale shrinks with the drag distance relative to display height: a 300
                        // px drag on a 1920 px display gives f = 0.156 and scale 0.844.
                        val f = s / windowManager.defaultDisplay.height
                        rootView!!.scaleX = 1 - f
                        rootView!!.scaleY = 1 - f
                    }
                }

                // Fading runs on every move, even when the view was not moved. If dp90 is 270 px,
                // a 135 px drag gives f = 0.5, background alpha 127 and ll alpha 0.5. Upward drags
                // give a negative f, which is clamped to 0, so nothing fades.
                val f = (event.rawY - vpY) / toDimen(R.dimen.dp90)
                val max = Math.max(0f, Math.min(f, 1f))
                val ap = (255 * (1 - max)).toInt()
                e("$f  $max  $ap")
                rootView?.background?.alpha = ap
                ll.alpha = 1 - max

            }
            MotionEvent.ACTION_UP -> {
                // A release more than dp200 below the down point closes the screen. Any shorter
                // drag animates position and scale back over 100 ms and restores full opacity at
                // once.
                if (event.rawY - vpY > toDimen(R.dimen.dp200)) {
                    onBackPressed()
                } else {
                    rootView!!.startAnimator("translationY", 100L, floatArrayOf(rootView!!.translationY, 0f), null)
                    rootView!!.startAnimator("translationX", 100L, floatArrayOf(rootView!!.translationX, 0f), null)
                    rootView!!.startAnimator("scaleX", 100L, floatArrayOf(rootView!!.scaleX, 1f), null)
                    rootView!!.startAnimator("scaleY", 100L, floatArrayOf(rootView!!.scaleY, 1f), null)
                    rootView?.background?.alpha = 255
                    ll.alpha = 1f
                }
            }
        }

    }


    fun selectPhoto() {
        showSelectPhotoDialog(listener = { _, paths ->
            photoPath = paths[0]
            val file = File(photoPath)
            showLoading()
            val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
            val body = MultipartBody.Part.createFormData("photo", file.name, requestBody)
            PostRequest.getPostRequest().newUploadPhoto(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<UpLoadPhotoBean>(this) {

                    // Loading stays visible across the chained setHead call. That call's own
                    // onComplete dismisses it.
                    override fun onSuccess(result: UpLoadPhotoBean) {
                        setHead(result)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        dismissLoading()
                    }

                })
        })
    }

    /**
     * Registers the uploaded photo by its id, with 0 as the second argument. Nothing changes
     * locally unless the reply is true.
     */
    fun setHead(bean: UpLoadPhotoBean) {

        PostRequest.getPostRequest().setHeadPhoto(bean.id.toString(), 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(this) {
                override fun onSuccess(result: Boolean) {
                    if (result) {
                        iv.loadUrl(bean.big_url)
                        val photo = Photo()
                        photo.small_url = bean.small_url
                        photo.big_url = bean.big_url
                        photo.hash = bean.hash
                        photo.id = bean.id
                        // The cached user photo is swapped before HeadChangeEvent is posted, so
                        // listeners read the new URLs.
                        UserManager.getInstance().userInfo.photo = photo
                        //通知更新头像
                        RxBus2.getInstance().post(HeadChangeEvent())
                        //房间内若同时打开，就刷新
                        RoomInfoManager.getInstance()?.roomMessageManager?.updateSelfUserInfo()
                        // Both room calls are null-safe, so they do nothing when no room manager
                        // exists.
                        RoomInfoManager.getInstance()?.updateFloatingViewMessage()
                    }
                }

                override fun onComplete() {
                    super.onComplete()
                    dismissLoading()

                }
            })
    }
}
