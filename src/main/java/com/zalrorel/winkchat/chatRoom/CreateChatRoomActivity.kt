/*
 * Runs the screen that creates a voice chat room. It collects a name, an announcement, a cover
 * photo, a label from the server config, an optional password and an audio flag, then posts them
 * to create the room and opens it. onCreate fills the fields either from a ChatRoomBean passed as
 * the "data" extra or from the current user, and wires the listeners. Each change to the cover,
 * label, switch or password reruns checkParams, which enables the start button only when every
 * required input holds. createRoom repeats those checks with toasts before sending, and a
 * fan-count check on open can close the screen.
 */
package com.zalrorel.winkchat.chatRoom

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showIosDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.showSelectPhotoDialog
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_create_room.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban
import java.io.File

class CreateChatRoomActivity : BaseActivity() {
    /**
     * Zero means no cover has been picked or uploaded; the cover checks then accept the user's
     * profile photo URL instead.
     */
    private var coverPhotoId = 0L //主播头像
    private var share = 0
    /**
     * -1 means no label is chosen yet; only a tag click changes it, so the start button stays
     * disabled until then.
     */
    private var labeId = -1

    /**
     * Counted in width units rather than characters: a non-ASCII character costs 2 units and an
     * ASCII one costs 1.
     */
    private val maxLen = 28

    /**
     * The whole existing text (dest) and the whole input (source) are summed, regardless of the
     * replaced range. For example, with 26 ASCII characters already typed, one CJK character
     * reaches 28 and is kept; a second would reach 30, so only the first is returned and a toast
     * is shown.
     */
    private val filter = InputFilter { source, _, _, dest, _, _ ->
        var destSize = 0

        for (i in dest.indices) {
            if (dest[i].toInt() >= 0x0080) {
                destSize += 2
            } else {
                destSize += 1
            }

            // When the existing text alone already passes the limit, the part of dest before the
            // overflowing character is returned in place of the input.
            if (destSize > maxLen) {
                return@InputFilter dest.subSequence(0, i)
            }
        }

        for (i in source.indices) {
            if (source[i].toInt() >= 0x0080) {
                destSize += 2
            } else {
                destSize += 1
            }

            if (destSize > maxLen) {
                showToast(getString(R.string.Live_RoomNameRange))
                return@InputFilter source.subSequence(0, i)
            }
        }
        return@InputFilter source
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    /**
     * Each setter reruns checkParams, so the start button follows every change to the cover or
     * label.
     */
    private fun setCoverPhotoId(id: Long) {
        coverPhotoId = id;
        checkParams()
    }

    private fun setLabeId(id: Int) {
        labeId = id
        checkParams()
    }

    override fun getLayoutId(): Int = R.layout.activity_create_room
    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.mergeStatus(this)
        super.onCreate(savedInstanceState)
        rootView.setBackgroundResource(R.mipmap.img_room_bg)
        // Labels with non-positive ids are dropped, so any picked id passes the labeId < 0 check.
        // With no labels in the config, no adapter is set and the button stays disabled.
        val label = Config.getConfig()?.result?.room?.labels
        if (!label.isNullOrEmpty()) {
            val labels = label.filter { i -> i.id > 0 }

            id_flowlayout.adapter = object : TagAdapter<Config.result.RoomBean.RoomLabelBean?>(
                labels
            ) {
                override fun getView(
                    parent: FlowLayout,
                    position: Int,
                    t: Config.result.RoomBean.RoomLabelBean?
                ): View {
                    return (View.inflate(
                        this@CreateChatRoomActivity,
                        R.layout.item_tag_text,
                        null
                    ) as TextView).apply {
                        text = t?.name ?: ""
                    }
                }
            }

            // checkParams also requires the flow layout's selected list to be non-empty, so
            // setting labeId alone does not enable the start button.
            id_flowlayout.setOnTagClickListener { _: View?, position: Int, _: FlowLayout? ->
                setLabeId(labels[position]!!.id)
                true
            }
        }

        // An existing room passed as "data" prefills the name, announcement and cover.
        val chatRoomBean = intent?.getParcelableExtra<ChatRoomBean>("data")
        if (chatRoomBean != null) {
            tv_name.setText(chatRoomBean.name)
            tv_name.setSelection(chatRoomBean.name?.length ?: 0)
            tv_room_title.text = chatRoomBean.announcement
            // With no cover URL, the owner's photo is shown, but the id below still becomes 0
            // because it comes only from the cover.
            if (TextUtils.isEmpty(chatRoomBean.cover?.small_url))
                iv_head.loadUrl(chatRoomBean.user?.photo?.small_url)
            else
                iv_head.loadUrl(chatRoomBean.cover?.small_url)
            setCoverPhotoId(chatRoomBean.cover?.id ?: 0L)
        } else {
            // A new room defaults to the user's profile photo id, or 0 if the user has none.
            setCoverPhotoId(UserManager.getInstance().userInfo?.photo?.id ?: 0L)
            iv_head.loadUrl(UserManager.getInstance().userInfo?.photo?.small_url)
            share = 0
        }
        // The hint shows the user's name and becomes the room name in createRoom when the field is
        // left blank.
        tv_name.hint =
            String.format(getString(R.string.Live_RoomIs), UserManager.getInstance().userInfo?.name)
        ivBack.setImageResource(R.mipmap.tod_back)
        tvTitle.setText(R.string.Live_CreatRoom)
        // -0x1 is 0xFFFFFFFF, which is opaque white.
        tvTitle.setTextColor(-0x1)
        // This replaces any filters set in the layout with the width filter above.
        tv_name.filters = arrayOf(filter)
        // Clicks within 500 ms are ignored. A null view is reported, but the handler still goes
        // on.
        iv_head.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(view: View?) {
                if (view == null) {
                    uploadNullPointerException()
                }
                selectPhoto()
            }

        })

        tv_room_title.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(view: View?) {
                if (view == null) {
                    uploadNullPointerException()
                }
                val intent =
                    Intent(this@CreateChatRoomActivity, NoticeEditActivity::class.java).apply {
                        putExtra("data", tv_room_title.text.toString())
                    }
                // Request code 1 is the one onActivityResult reads for the edited announcement.
                startActivityForResult(intent, 1)
            }

        })
        tv_begin.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(view: View?) {
                if (view == null) {
                    uploadNullPointerException()
                }
                createRoom()
            }

        })

        // This runs asynchronously; the screen stays usable until the result arrives.
        checkFansNums()

        // The password row shows only while the switch is on. checkParams reads the switch state,
        // so the button is rechecked here.
        sw.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                ll_pwd.visibility = View.VISIBLE
            } else {
                ll_pwd.visibility = View.GONE
            }
            checkParams()
        }

        et_pwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The copy controls appear at 4 characters, the same minimum that checkParams and
                // createRoom require.
                if (et_pwd.length() >= 4) {
                    iv_copy.visibility = View.VISIBLE
                    tv_copy.visibility = View.VISIBLE
                } else {
                    iv_copy.visibility = View.INVISIBLE
                    tv_copy.visibility = View.INVISIBLE
                }
                checkParams()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        iv_copy.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(view: View?) {
                if (view == null) {
                    uploadNullPointerException()
                }
                //获取剪贴板管理器：
                val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the current password text to the clipboard so it can be shared.
                cm.text = et_pwd.text
                showToast(R.string.Wd_copySucess)
            }

        })
        tv_copy.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(view: View?) {
                if (view == null) {
                    uploadNullPointerException()
                }
                //获取剪贴板管理器：
                val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.text = et_pwd.text
                showToast(R.string.Wd_copySucess)
            }

        })


        // Sets the initial button state after the defaults above are applied.
        checkParams()
    }

    /**
     * Fetches the user info and compares fans_num with the config's minfans, which defaults to 0
     * when the config is missing. For example, with minfans 10 and 3 fans, a dialog appears whose
     * confirm button finishes this screen.
     */
    private fun checkFansNums() {
        PostRequest.getPostRequest()
            .userInfo("")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<UserInfo>(this) {
                override fun onSuccess(result: UserInfo) {
                    var num = Config.getConfig()?.result?.room?.minfans ?: 0
                    if (result.fans_num < num) {
                        showIosDialog(
                            String.format(getString(R.string.Live_CountCanOpen), num),
                            "",
                            toText(R.string.Common_Sure),
                            listener = {
                                finish()
                            }
                        )
                    }
                }
            })
    }


    /**
     * When the editor returns no Intent, the announcement is left as it was; an empty result
     * clears it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (data == null) return
            if (TextUtils.isEmpty(data.getStringExtra("data"))) tv_room_title.text = ""
            else tv_room_title.text = data.getStringExtra("data")
        }


    }

    /**
     * Uses only the first selected path. The chain runs off the main thread: Luban compresses the
     * file (ignoreBy(200) leaves files under 200 KB as they are), the result is wrapped as the
     * multipart field "photo", and it is uploaded.
     */
    internal fun selectPhoto() {
        showSelectPhotoDialog { _, files: ArrayList<String> ->
            val photo = files[0]
            val fi = File(photo)
            showLoading(this)

            Observable.just(fi)
                .map {
                    Luban.with(this).load(fi).ignoreBy(200).get()[0]
                }
                .map { file: File ->
                    val requestFile: RequestBody =
                        RequestBody.create(MediaType.parse("image/*"), file)
                    val part = MultipartBody.Part.createFormData("photo", file.name, requestFile)
                    part
                }
                .flatMap {
                    PostRequest.getPostRequest().newUploadPhoto(it)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<UpLoadPhotoBean>(this) {
                    // The uploaded image is shown, and its server id becomes the cover id that is
                    // sent in createRoom.
                    override fun onSuccess(result: UpLoadPhotoBean) {
                        iv_head.loadUrl(result.big_url)
                        setCoverPhotoId(result.id)
                    }

                    // The loading dialog opened above is closed here, once the upload stream
                    // completes.
                    override fun onComplete() {
                        super.onComplete()
                        dismissLoading()

                    }
                })
        }
    }

    /**
     * 检验参数
     */
    private fun checkParams() {
        // Passes when either an uploaded or prefilled cover id exists or the user has a profile
        // photo URL.
        if (coverPhotoId == 0L && TextUtils.isEmpty(UserManager.getInstance().userInfo?.photo?.small_url)) {
            tv_begin.isEnabled = false
            return
        }
        if (labeId < 0 || id_flowlayout.selectedList.size == 0) {
            tv_begin.isEnabled = false
            return
        }
        if (sw.isChecked && et_pwd.text.length < 4) {
            tv_begin.isEnabled = false
            return
        }

        tv_begin.isEnabled = true
    }

    /**
     * 创建房间
     */
    internal fun createRoom() {
        // The same gates as checkParams run again, this time with a toast for each failure.
        if (coverPhotoId == 0L && TextUtils.isEmpty(UserManager.getInstance().userInfo?.photo?.small_url)) {
            showToast(getString(R.string.Live_SelectCoverTip))
            return
        }
        var name: String
        // A blank or whitespace-only name falls back to the hint text built from the user's name.
        if (tv_name.text.trim().isEmpty()) {
            name = tv_name.hint.toString()
        } else
            name = tv_name.text.trim().toString()
        // The announcement is trimmed and may be empty.
        val annser = tv_room_title.text.toString().trim()
        if (labeId < 0 || id_flowlayout.selectedList.size == 0) {
            showCustomToast(getString(R.string.Live_RoomTypeChoose))
            return
        }

        if (sw.isChecked) {
            if (et_pwd.text.length < 4) {
                showToast(R.string.Live_EnterPwdTip)
                return
            }
        }

        // The server receives an empty password when the switch is off, even if text was typed.
        val pwd = if (sw.isChecked) {
            et_pwd.text.toString()
        } else {
            ""
        }

        // The dialog is made non-cancelable so it stays up until the request succeeds or fails.
        val dialog: Dialog? = showLoading(this@CreateChatRoomActivity)
        dialog?.setCancelable(false)

        // The creation attempt is recorded as an event before the request is sent.
        actionEvent(this@CreateChatRoomActivity, "btn_creat_voice_room")
        // The audio flag is sent as 1 or 0, and h4 defaults to true when the config value is
        // missing.
        PostRequest.getPostRequest()
            .createChatRoom(
                name,
                annser,
                coverPhotoId,
                labeId,
                pwd,
                if (enterAudio.isChecked) 1 else 0,
                Config.getConfigValue()?.h4 ?: true
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<ChatRoomBean>(this) {
                override fun onSuccess(result: ChatRoomBean) {
                    dismissLoading()
                    // Any current room state is destroyed before the new room is entered.
                    RoomInfoManager.getInstance()?.destroy()
                    // Stores the new room id as the user's own room.
                    UserManager.getInstance().userInfo.self_roomid = result.roomid
                    result.fromCreate = true
                    // finish runs before the room opens, so this screen leaves the back stack.
                    finish()
                    startActivity(
                        Intent(
                            this@CreateChatRoomActivity,
                            AudioRoomActivity::class.java
                        ).apply {
                            // The room receives the created bean, marked fromCreate, and the
                            // password that was used.
                            putExtra("roomInfo", result as Parcelable)
                            putExtra("pwd", pwd)
                        })
                }

                // super handles the error first. Only the "PHONE_UNBINDED" message gets the
                // binding dialog and returns true; all other errors return false.
                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    dismissLoading()
                    if (t.message == "PHONE_UNBINDED") {
                        val dialogs = RoomConfirmDialog(
                            this@CreateChatRoomActivity,
                            toText(R.string.Live_BindingTitle),
                            toText(R.string.Live_BindingContentTip),
                            toText(R.string.Common_Cancel),
                            toText(R.string.Wd_GotoBanding)
                        )
                        dialogs.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                            override fun onLeftButtonClick() {
                            }

                            override fun onRightButtonClick() {
                            }
                        })
                        dialogs.setCancelable(false)
                        dialogs.show()
                        return true
                    }
                    return false
                }
            })


    }
}
