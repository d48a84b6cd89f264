/*
 * Handles the avatar step of sign-up, where the user either keeps a default photo or picks one
 * with the camera or from the album, and then moves on to nickname entry. Tapping the avatar opens
 * a bottom list dialog. Each option checks runtime permissions through EasyPermissions before it
 * starts an activity for a result. onActivityResult stores the returned path in selectedAvatarPath
 * and shows the image, and the path is kept across recreation under the "avatar" key. On next
 * step, either the default photo's id is written to LoginActivity.registerData, or the chosen
 * image is compressed and uploaded and the server's id is stored there, and InputNickFragment then
 * replaces this fragment.
 */
package com.zalrorel.winkchat.view.login.fragment

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Photo
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.getPhotoArrayList
import com.zalrorel.winkchat.utils.getSelectPhotoIntent
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.loadUrlInFragment
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import com.zalrorel.winkchat.view.audio.room.AddMusicActivity
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.login.LoginActivity
import com.zalrorel.winkchat.view.media.CameraXActivity
import com.zalrorel.winkchat.view.user.UserFeedbackActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import top.zibin.luban.Luban
import okhttp3.MediaType
import okhttp3.MultipartBody

class SelectAvatarFragment : NewBaseFragment() {
    /**
     * Lazy with no locking: it is read only from initView and click callbacks, which run on the
     * main thread.
     */
    private val defaultPhoto by lazy(LazyThreadSafetyMode.NONE) { Photo.createDefaultPhoto() }
    private var dialog: BottomListDialog? = null
    private var selectedAvatarPath = ""

    companion object {
        const val REQUEST_TAKE_PHOTO = 96
        const val REQUEST_SELECT_PHOTO = 97
        const val READ_WRITE_TAKE_PHOTO = 446
        const val READ_WRITE_SELECT_PHOTO = 447
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_avatar
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The path is restored before super is called, because initView reads it to choose between
        // the picked image and the default and must see the restored value.
        selectedAvatarPath = savedInstanceState?.getString("avatar") ?: ""
        super.onViewCreated(view, savedInstanceState)
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        val back = requireView().findViewById<ImageView>(R.id.back)
        back.drawable.apply {
            // drawable也可以去做左右镜像
            isAutoMirrored = true
        }
        back.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the handler still goes on and calls onBackPressed.
                if (v == null) {
                    uploadNullPointerException()
                }
                activity!!.onBackPressed()

            }

        })
        val help = requireView().findViewById<TextView>(R.id.help)
        help.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                val context: Context = activity!!
                val intent = Intent(context, UserFeedbackActivity::class.java)
                context.startActivity(intent)
            }

        })
        val nextStep = requireView().findViewById<Button>(R.id.nextStep)
        nextStep.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // navigation to next setting nickname
                if (isEmpty(selectedAvatarPath)) {
                    // With no picked image, nothing is uploaded: the default photo's id becomes
                    // the avatar id. Unlike the upload path, this back-stack entry is named after
                    // InputNickFragment.
                    LoginActivity.registerData["avatarId"] = defaultPhoto.id.toString()
                    activity?.supportFragmentManager?.beginTransaction()
                        ?.addToBackStack(InputNickFragment::class.java.simpleName)
                        ?.replace(
                            R.id.container,
                            InputNickFragment(),
                            InputNickFragment::class.java.simpleName
                        )
                        ?.commitAllowingStateLoss()

                } else {
                    // 上传头像到服务器  -> 获取到头像的ID.
                    uploadAvatar()
                }
            }
        })

        val ivAvatar = requireView().findViewById<ImageView>(R.id.avatar)
        ivAvatar.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // The analytics event is sent only while the fragment is attached to an activity.
                activity?.let { justFirebaseEvent(it,"Portrait_pass ") }
                showDialog()
            }

        })
        // After recreation this shows the restored pick; otherwise it shows the default photo's
        // small image.
        if (selectedAvatarPath.isNotEmpty()) {
            ivAvatar.loadUrlNew(selectedAvatarPath, false, "true")
        } else {
            ivAvatar.loadUrlNew(
                defaultPhoto.small_url, false, "true"
            )
        }
        context?.actionEvent("show_registe_Profile", minus("页面名称", "注册时设置头像页面"))
    }


    private fun showDialog() {
        // A new dialog is built on each tap. Position 0 takes a photo, and any other position
        // opens the album.
        dialog = BottomListDialog(context!!)
        dialog?.setItemList(R.string.Camera_PhotoMode, R.string.Publish_album)
        dialog?.setCallback(object : BottomListDialog.Callback {
            override fun onItemClick(position: Int) {
                // Avatar picker
                if (position == 0) {
                    // camera
                    takePhoto()
                } else {
                    // select photo from album
                    selectPhoto()
                }
            }
        })

        dialog?.show()
    }

    /**
     * If the permissions are missing, the request below goes out with code 446. When the user
     * grants it, EasyPermissions calls this method again, which then passes the check and opens
     * the camera.
     */
    @AfterPermissionGranted(SelectAvatarFragment.READ_WRITE_TAKE_PHOTO)
    private fun takePhoto() {
        val context = this.context!!
        if (EasyPermissions.hasPermissions(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        ) {
            // The camera screen is started with false under "record_video_key". Its reply is
            // handled under REQUEST_TAKE_PHOTO.
            val intent = Intent(context, CameraXActivity::class.java).putExtra(
                "record_video_key",
                false
            )
            startActivityForResult(intent, REQUEST_TAKE_PHOTO)
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.publish_storage_camera_per),
                READ_WRITE_TAKE_PHOTO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        }
    }

    @AfterPermissionGranted(SelectAvatarFragment.READ_WRITE_SELECT_PHOTO)
    private fun selectPhoto() {
        val context = this.context!!
        if (EasyPermissions.hasPermissions(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // Only the first returned entry is ever used, in onActivityResult.
            val intent = getSelectPhotoIntent(1)
            startActivityForResult(intent, REQUEST_SELECT_PHOTO)
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.publish_storage_camera_per),
                READ_WRITE_SELECT_PHOTO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result to EasyPermissions is what triggers the @AfterPermissionGranted
        // methods. Without this call, granting a permission would not reopen the camera or album.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The chosen path survives rotation or process recreation and is read back in
        // onViewCreated.
        outState.putString("avatar", selectedAvatarPath)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results leave the current choice unchanged.
        if (resultCode == RESULT_OK && this@SelectAvatarFragment.isAlive()) {
            when (requestCode) {
                REQUEST_TAKE_PHOTO -> {
                    // A result_type of 0, which is also the default when the extra is missing,
                    // leaves the avatar as it was. Any other value requires a "file_path" extra,
                    // which the !! asserts.
                    when (data!!.getIntExtra("result_type", 0)) {
                        0 -> {
                        }
                        else -> {
                            val path = data.getStringExtra("file_path")!!
                            requireView().findViewById<ImageView>(R.id.avatar).loadUrlInFragment(
                                path,
                                this,
                                false,
                                "true"
                            )
                            // Setting the path here makes the next step upload this image instead
                            // of using the default.
                            selectedAvatarPath = path
                            val alert = requireView().findViewById<TextView>(R.id.switchAvatarAlert)
                            alert.text = getString(R.string.Register_ChangeAvatar)
                        }
                    }
                }

                REQUEST_SELECT_PHOTO -> {
                    val selects = getPhotoArrayList(data!!)
                    // An empty or missing selection returns early and keeps any earlier pick.
                    if (selects.nullSize() == 0) {
                        return
                    }
                    requireView().findViewById<ImageView>(R.id.avatar)
                        .loadUrlInFragment(
                            selects[0],
                            this,
                            false,
                            "true"
                        )

                    selectedAvatarPath = selects[0]
                    val alert = requireView().findViewById<TextView>(R.id.switchAvatarAlert)
                    alert.text = getString(R.string.Register_ChangeAvatar)
                }
            }
        }
    }

    private fun uploadAvatar() {
        // The loading dialog cannot be cancelled, so it stays up until onComplete dismisses it.
        activity?.showLoading()?.setCancelable(false)

        // The first subscribeOn governs where the source emits, so the later subscribeOn(io) has
        // no effect; compression and request building both run on io after observeOn, and results
        // come back on the main thread.
        // From Android Q on, the picker gives a content uri: its file is read from MediaStore.
        Observable.just(File(if (selectedAvatarPath.startsWith("content://")) AddMusicActivity.getRealPathFromUri(requireContext(),
            Uri.parse(selectedAvatarPath)) ?: "" else selectedAvatarPath))
            .subscribeOn(Schedulers.computation())
            .observeOn(Schedulers.io())
            .map {
                // Luban compresses the image and returns a list of output files. Only one file is
                // loaded, so the first entry is the compressed avatar.
                return@map Luban.with(context).load(it).get()[0]
            }
            .flatMap {
                val photoBody =
                    okhttp3.RequestBody.create(MediaType.parse("image/*"), it)

                //添加Part到Multipart
                val photo =
                    MultipartBody.Part.createFormData("photo", it.name, photoBody)

                // The phone number and registration token both come from the shared registerData
                // map that earlier sign-up steps fill in.
                val phoneNo =
                    MultipartBody.Part.createFormData("phone_no", LoginActivity.registerData["phoneNo"].toString())

                val regToken =
                    MultipartBody.Part.createFormData(
                        "reg_token",
                        LoginActivity.registerData["registerToken"]
                    )
                // The upload's response stream takes the place of the file stream, so the
                // subscriber receives the server's UpLoadPhotoBean.
                return@flatMap PostRequest.getPostRequest()
                    .registerUploadAvatar(photo, phoneNo, regToken)
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<UpLoadPhotoBean>(this) {
                // The server-assigned id is stored as text, in the same form as the default-photo
                // path, so later steps read avatarId the same way either way.
                override fun onSuccess(t: UpLoadPhotoBean) {
                    // go to next step
                    LoginActivity.registerData["avatarId"] = "${t.id}"
                    activity?.supportFragmentManager?.beginTransaction()
                        ?.addToBackStack(null)
                        ?.replace(
                            R.id.container,
                            InputNickFragment(),
                            InputNickFragment::class.java.simpleName
                        )
                        ?.commitAllowingStateLoss()
                }

                // Error handling is passed to NetResult, then false is returned.
                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    return false
                }

                override fun onComplete() {
                    super.onComplete()
                    // This dismisses the non-cancellable loading dialog shown at the start of
                    // uploadAvatar.
                    dismissLoading()
                }
            })

    }
}
