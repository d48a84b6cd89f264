/*
 * Asks for a chat room password and verifies it with the server before letting the caller go on.
 * The constructor builds and shows the dialog at once. It wires the OK button to a length check
 * and then to checkPwd, which posts the room id and password. Only when the server answers true
 * does checkPwd close the dialog and pass the password to inputFinish. The cancel button closes
 * the dialog and runs the optional oncancel callback.
 */
package com.zalrorel.winkchat.chatRoom

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 房间密码输入框弹窗
 */
class ChatroomPwdDialog(var context: BaseActivity,var roomId: Int,var inputFinish: (String) -> Unit,var oncancel: (()->Unit)?=null) {


    var dialog: Dialog

    init {
        // show() is called before setContentView below, so the custom layout replaces the
        // builder's default content of a dialog that is already visible.
        dialog = AlertDialog.Builder(context).show()

        val view = View.inflate(context, R.layout.dialog_room_pwd, null)
        dialog.setContentView(view)

        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(285.dp().toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        // Clearing this flag lets the soft keyboard open for the password field inside the
        // replaced content.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        dialog.setCanceledOnTouchOutside(false)
        // Neither an outside touch nor the back key closes the dialog, so apart from a correct
        // password, the cancel button is the only way to close it.
        dialog.setCancelable(false)


        view.findViewById<TextView>(R.id.tv_ok).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Input shorter than four characters, e.g. "123", only shows a hint, while "1234"
                // goes on to the server check.
                if (view.findViewById<EditText>(R.id.et_pwd).text.toString().length<4){
                    showToast(R.string.Live_EnterPwdTip)

                }else{

                    checkPwd(view.findViewById<EditText>(R.id.et_pwd).text.toString(),roomId)
                }
            }
        })

        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }

                dialog.dismiss()
                oncancel?.invoke()
            }
        })
        view.findViewById<TextView>(R.id.tv_ok).isEnabled=true
    }

    fun checkPwd(pwd: String,roomId:Int){
        showLoading(context)
        PostRequest.getPostRequest().checkRoomPwd(roomId,pwd).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(context
            ) {
                override fun onSuccess(result: Boolean) {
                    if (result) {
                        dialog.dismiss()
                        inputFinish.invoke(pwd)
                    }else{
                        showToast(context.getString(R.string.Chat_PasswordError))

                    }
                }

                override fun onComplete() {
                    super.onComplete()
                    dismissLoading()
                }
            })
    }
}
