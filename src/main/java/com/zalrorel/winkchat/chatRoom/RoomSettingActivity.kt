/*
 * Lets a room manager edit a chat room's name, announcement, cover photo, password and an
 * audio-entry switch kept in bit 0 of the room mask, and close the room. onCreate requires a
 * non-zero roomId extra and a manager role, and getData fetches the room. flushView fills and
 * wires the views only after that fetch succeeds, so `room` and the view listeners exist only from
 * then on. checkParams keeps the submit button's enabled state in step with the cover and
 * password, and commitEdit sends an edit only when a field differs from the loaded room. Closing
 * goes through leaveRoom, and the outcome returns through the LeaveRoomListener callback
 * registered in flushView.
 */
package com.zalrorel.winkchat.chatRoom

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Pair
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.showSelectPhotoDialog
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.callback.LeaveRoomListener
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.Balance
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban

class RoomSettingActivity : BaseActivity(), LeaveRoomListener {

    /**
     * Assigned in getData's success callback or by setRoomBean; reading it before either has run
     * throws, since it is lateinit.
     */
    lateinit var room: ChatRoomBean

    override fun getLayoutId(): Int {
        return R.layout.activity_room_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra defaults to 0 and finishes the screen. A null intent gives null, which
        // is not equal to 0, so it passes this check, and the let below then skips the fetch.
        val rid = intent?.getIntExtra("roomId", 0)
        if (rid == 0) {
            finish()
            return
        }
        // The request starts before the role check below, so a non-manager's screen still issues
        // the fetch before it finishes.
        rid?.let { getData(it) }

        val userStyle = RoomInfoManager.getInstance()?.userStyle
        if (userStyle == null || !userStyle.isManager) {
            finish()
            return
        }
        // A host keeps the other settings but cannot close the room from here.
        if (userStyle == RoomUserStyle.HOST) {
            findViewById<TextView>(R.id.closeRoom).visibility = View.GONE
        }
    }


    /**
     * Shows a loading dialog that a touch outside cannot cancel, fetches on the IO scheduler and
     * handles the result on the main thread. Success stores the room and builds the screen, and
     * any error closes the screen.
     */
    private fun getData(roomid: Int) {
        val dialog = showLoading(this)
        dialog?.setCanceledOnTouchOutside(false)
        PostRequest.getPostRequest().getRoom(roomid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<ChatRoomBean>(this) {
                    override fun onSuccess(result: ChatRoomBean) {
                        dialog?.dismiss()
                        room = result
                        flushView()
                    }

                    override fun onError(code: Int, t: Throwable): Boolean {
                        super.onError(code, t)
                        dialog?.dismiss()
                        finish()
                        return false
                    }
                })
    }


    /**
     * Called once per successful fetch. initF must run before the filter is attached below,
     * because `filter` is lateinit.
     */
    fun flushView() {
        RoomInfoManager.getInstance()?.roomEnterAndExitManager?.registerLeaveRoomListener(this)
        initF()
        findViewById<ImageView>(R.id.ivBack).setImageResource(R.mipmap.tod_back)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.Live_PopSetting)
        findViewById<TextView>(R.id.tvTitle).setTextColor(Color.WHITE)
        // Bit 0 of mask drives the switch: a mask of 5 gives 5 and 1 = 1, so the switch is on, and
        // a mask of 4 gives 0, so it is off.
        findViewById<Switch>(R.id.enterAudio).isChecked = (room.mask and 1) == 1
        findViewById<EditText>(R.id.tv_name)?.setText(room.name)
        // The hint carries a default name built from the current user's name, and commitEdit
        // submits this hint when the field is blank.
        findViewById<EditText>(R.id.tv_name)?.hint = String.format(getString(R.string.Live_RoomIs),
                UserManager.getInstance().userInfo.name)
        findViewById<TextView>(R.id.tv_gg)?.setText(room.announcement)
        findViewById<ImageView>(R.id.iv_head)?.loadUrl(room.cover.small_url)
        // Attached after setText, so the loaded name is not cut by the length filter; only later
        // edits are.
        findViewById<EditText>(R.id.tv_name)?.filters = arrayOf(filter)
        findViewById<TextView>(R.id.tv_gg)?.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Hands the current announcement to the editor, and the edited text comes back
                // through onActivityResult under REQUEST_EDIT_ROOM.
                val intent = Intent(this@RoomSettingActivity, NoticeEditActivity::class.java)
                intent.putExtra("data", findViewById<TextView>(R.id.tv_gg).text.toString())
                startActivityForResult(intent, REQUEST_EDIT_ROOM)
            }
        })
        findViewById<ImageView>(R.id.iv_head)?.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                selectPhoto()
            }
        })
        findViewById<TextView>(R.id.tv_begin).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                commitEdit()
            }
        })
        // Seeds the id with the existing cover, so keeping the same cover is not counted as a
        // change in commitEdit.
        setCoverPhotoId(room.cover.id)
        // A room with a non-empty password starts with the switch on, the password row shown and
        // the copy controls visible.
        if (!TextUtils.isEmpty(room.password)) {
            findViewById<Switch>(R.id.sw).isChecked = true
            findViewById<EditText>(R.id.et_pwd).setText(room.password)
            findViewById<LinearLayout>(R.id.ll_pwd).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_copy).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_copy).visibility = View.VISIBLE
        }
        // Toggling the switch shows or hides the password row and re-evaluates whether the submit
        // button is enabled.
        findViewById<Switch>(R.id.sw).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.ll_pwd).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_pwd).visibility = View.GONE
            }
            checkParams()
        }
        findViewById<EditText>(R.id.et_pwd).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The copy controls appear at four or more characters, the same minimum that
                // checkParams and commitEdit enforce. INVISIBLE keeps their layout space while
                // hidden.
                if (findViewById<EditText>(R.id.et_pwd).length() >= 4) {
                    findViewById<ImageView>(R.id.iv_copy).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_copy).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_copy).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tv_copy).visibility = View.INVISIBLE
                }
                checkParams()
            }
        })
        findViewById<ImageView>(R.id.iv_copy).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.text = findViewById<EditText>(R.id.et_pwd).text
                showToast(R.string.Wd_copySucess)
            }
        })
        // Copies the same password text as the icon above, but without a toast.
        findViewById<TextView>(R.id.tv_copy).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.text = findViewById<EditText>(R.id.et_pwd).text
                clipboard.text = findViewById<EditText>(R.id.et_pwd).text
            }
        })
        findViewById<TextView>(R.id.closeRoom).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // The left button only dismisses the dialog, and the right button starts leaving,
                // which closes the room.
                val roomConfirmDialog = RoomConfirmDialog(this@RoomSettingActivity, getString(R.string.Live_CloseRoom)
                        , getString(R.string.Live_ConfirmCloseRoomTip)
                        , getString(R.string.Common_Cancel)
                        , getString(R.string.Pay_CloseTip))
                roomConfirmDialog.setCancelable(false)
                roomConfirmDialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                    override fun onLeftButtonClick() {
                    }

                    override fun onRightButtonClick() {
                        leaveRoom()
                    }
                })
                roomConfirmDialog.show();
            }
        })
        // Evaluates the button once after all initial state is in place.
        checkParams()
    }

    /**
     * Shown by leaveRoom and dismissed only in onLeaveRoomResult.
     */
    var loadingDialog: Dialog? = null
    /**
     * The loading dialog cannot be cancelled, so it stays up until the exit result arrives through
     * onLeaveRoomResult.
     */
    fun leaveRoom() {
        loadingDialog = DialogUtil.showLoadingDialog(this, getString(R.string.Live_LeavingLivingRoom));
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
        RoomInfoManager.getInstance()?.roomEnterAndExitManager?.exitRoom(true)
    }


    lateinit var filter: InputFilter
    private val maxLen = 28
    fun initF() {
        filter = object : InputFilter {
            // Limits the room name to maxLen units; ASCII chars count one unit, all others two.
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
                var valueLength = 0
                var i = 0
                // Weighs the whole current text, including any span from dstart to dend that is
                // about to be replaced, so replacing text counts both the old and the new
                // characters.
                while (valueLength <= maxLen && i < dest.length) {
                    if (dest.get(i) < '\u0080') {
                        valueLength += 1
                    } else {
                        valueLength += 2
                    }
                    i++
                }
                if (valueLength > maxLen) {
                    return dest.subSequence(0, i - 1)
                }
                i = 0
                // Adds inserted characters until the total passes maxLen. The character that
                // crosses the limit is then dropped by the i-- below. For example, with "abc" (3
                // units) present and 14 non-ASCII characters pasted, the loop stops at i = 13 with
                // 29 units. i-- leaves 12, so 27 units are kept and a toast is shown.
                while (valueLength <= maxLen && i < source.length) {
                    if (source.get(i) < '\u0080') {
                        valueLength += 1
                    } else {
                        valueLength += 2
                    }
                    i++
                }
                if (valueLength > maxLen) {
                    showToast(getString(R.string.Live_RoomNameRange))
                    i--
                }
                return source.subSequence(0, i)
            }
        }
    }

    /**
     * 0 means no uploaded or existing cover id, and checkParams then requires the user's own photo
     * URL instead.
     */
    private var coverPhotoId = 0L




    /**
     * Uses only the first selected path. Compression with Luban (files under 200 KB are left as
     * they are), building the multipart "photo" part and the upload all run on the IO scheduler.
     * On success the local file is shown and the server's photo id becomes the cover id.
     */
    fun selectPhoto() {
        showSelectPhotoDialog { _, paths ->
            val path = paths[0]
            val file = File(path)
            showLoading(this)
            Observable.just<File>(file)
                    .map { f ->
                        return@map Luban.with(this)
                                .load(f)
                                .ignoreBy(200)
                                .get()[0]
                    }
                    .map { f ->
                        val photoRequestBody = RequestBody.create(MediaType.parse("image/*"), f)
                        return@map MultipartBody.Part.createFormData("photo", f.name, photoRequestBody)
                    }
                    .flatMap { photoPart ->
                        return@flatMap PostRequest
                                .getPostRequest()
                                .newUploadPhoto(photoPart)
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<UpLoadPhotoBean>(this) {
                        override fun onSuccess(result: UpLoadPhotoBean) {
                            this@RoomSettingActivity.findViewById<ImageView>(R.id.iv_head)?.loadUrl(path)
                            setCoverPhotoId(result.id)
                        }
                        override fun onComplete() {
                            super.onComplete()
                            dismissLoading()
                        }
                    })
        }
    }

    /**
     * Every cover change goes through here so the submit button state is refreshed along with it.
     */
    private fun setCoverPhotoId(value: Long) {
        coverPhotoId = value
        checkParams()
    }





    /**
     * Disables the button when there is no cover id and the user has no big photo URL, or when the
     * password switch is on with fewer than four characters. For example, a cover id of 0 with an
     * empty user photo URL disables it no matter what the password is.
     */
    private fun checkParams() {
        if (coverPhotoId == 0L) {
            val userInfo = UserManager.getInstance().userInfo
            val userCover = userInfo?.photo?.big_url
            if (TextUtils.isEmpty(userCover)) {
                findViewById<TextView>(R.id.tv_begin).isEnabled = false
                return
            }
        }
        if (findViewById<Switch>(R.id.sw).isChecked) {
            if (findViewById<EditText>(R.id.et_pwd).text.length < 4) {
                findViewById<TextView>(R.id.tv_begin).isEnabled = false
                return
            }
        }
        findViewById<TextView>(R.id.tv_begin).isEnabled = true
    }


    /**
     * Request code that onActivityResult matches to recognise the announcement editor's result.
     */
    val REQUEST_EDIT_ROOM = 454


    /**
     * The name is the trimmed field text, or the hint when the trimmed text is empty. The
     * four-character password rule is checked again here because the button state may be stale.
     * With the switch off the password sent is empty.
     */
    fun commitEdit() {
        val s = if (findViewById<EditText>(R.id.tv_name)?.text?.trim()?.isNotEmpty() != true) {
            findViewById<EditText>(R.id.tv_name)?.hint.toString()
        } else {
            findViewById<EditText>(R.id.tv_name)?.text?.trim().toString()
        }
        val gg = findViewById<TextView>(R.id.tv_gg)?.text?.trim().toString()
        if (findViewById<Switch>(R.id.sw).isChecked) {
            if (findViewById<EditText>(R.id.et_pwd).text.length < 4) {
                showToast(R.string.Live_EnterPwdTip)
                return
            }
        }
        val psw = if (findViewById<Switch>(R.id.sw).isChecked) findViewById<EditText>(R.id.et_pwd).text.toString() else ""


        // The untrimmed field text is compared with room.name, while the trimmed value is what
        // gets sent. The elvis operator binds tighter than !=, so a null room password compares as
        // "": with the switch off, an empty psw counts as unchanged.
        if (findViewById<EditText>(R.id.tv_name)?.text.toString() != room.name
                || gg != room.announcement
                || coverPhotoId != room.cover.id
                || psw != room.password ?: ""
                || (if (findViewById<Switch>(R.id.enterAudio).isChecked) 1 else 0) != (room.mask and 1)
        ) {
            showLoading(this)
            // The audio switch is sent as 1 or 0. The screen closes only after the server reports
            // success, or at once in the else branch when nothing changed.
            PostRequest.getPostRequest().editRoomInfo(room.roomid, s, gg, coverPhotoId, psw, if (findViewById<Switch>(R.id.enterAudio).isChecked) 1 else 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<Boolean>(this) {
                        override fun onSuccess(result: Boolean) {
                            finish()
                        }

                        override fun onComplete() {
                            super.onComplete()
                            dismissLoading()
                        }
                    })
        } else {
            finish()
        }
    }

    /**
     * Only the request code and the presence of data are checked; the result code is not.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_EDIT_ROOM) {
            if (data != null) {
                val s = data.getStringExtra("data")
                setGG(s)
            }
        }
    }


    /**
     * Empty text restores the placeholder hint and clears the field, and non-empty text replaces
     * it.
     */
    fun setGG(string: String) {
        if (TextUtils.isEmpty(string)) {
            findViewById<TextView>(R.id.tv_gg)?.setHint(R.string.Live_AnnouncementText)
            findViewById<TextView>(R.id.tv_gg)?.text = string
        } else {
            findViewById<TextView>(R.id.tv_gg)?.text = string
        }
    }

    /**
     * Code -1 keeps the screen open and shows the error's message if there is one, while any other
     * code closes the screen. The loading dialog is dismissed in both cases.
     */
    override fun onLeaveRoomResult(code: Int, data: Pair<Balance?, Throwable?>?) {
        loadingDialog?.dismiss()
        if (code == -1) {
            data?.second?.message?.let { showCustomToast(it) }
            return
        }
        finish()
    }

    /**
     * Replaces the stored room without refreshing any views, so later change checks in commitEdit
     * compare against this new bean.
     */
    fun setRoomBean(newRoom: ChatRoomBean) {
        this.room = newRoom
    }
}
