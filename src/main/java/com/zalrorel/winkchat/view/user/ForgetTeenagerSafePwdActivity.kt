/*
 * Lets a user clear the teenager-mode password by re-entering their real name and ID number. A
 * click on the start button checks that both fields are filled, then compares them with the user
 * info held by UserManager. On a match it overwrites the stored value under teenager_safe_pwd_key
 * with an empty string, opens TeenagerSafeStateActivity with clear_pwd set to true and closes this
 * screen. On a mismatch it shows a centered dialog whose views are set up by
 * ShowErrorPwdDialogListener.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.activity_forget_teenager_safe_pwd.*

class ForgetTeenagerSafePwdActivity : BaseActivity() {
    // Holds the last dialog from showErrorPwdDialog; each mismatch replaces it with a new one.
    var dialog: Dialog? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_forget_teenager_safe_pwd
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        tvTitle.text = getString(R.string.Teenager_CloseAuthentication)


        tv_start_verify.setOnClickListener(object :
            OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                val name = et_name.text
                val idNum = et_id_card.text
                // TextUtils.isEmpty is true only for null or zero length, so input such as "  "
                // passes here and fails at the comparison below.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNum)) {
                    showCustomToast(getString(R.string.Teenager_IdentityInformationNotBeNull))
                } else {
                    val bean = UserManager.getInstance().userInfo
                    // Exact string equality, so a difference in case or spacing counts as a
                    // mismatch and shows the error dialog.
                    if (name.toString() == bean.real_name && idNum.toString() == bean.idcard) {
                        SPUtil.write(
                            "teenager_safe_file",
                            "teenager_safe_pwd_key",
                            ""
                        )

                        // The next screen is started before finish(), so it opens on top as this
                        // activity closes.
                        this@ForgetTeenagerSafePwdActivity.startActivity(
                            Intent(
                                this@ForgetTeenagerSafePwdActivity,
                                TeenagerSafeStateActivity::class.java
                            ).putExtra("clear_pwd", true)
                        )
                        finish()
                    } else {
                        showErrorPwdDialog()
                    }
                }
            }

        })
    }

    public fun showErrorPwdDialog() {
        dialog = DialogUtil.showCenterDialog(this, R.layout.dialog_normal_layout, ShowErrorPwdDialogListener(activity = this)) as Dialog
    }
}

class ShowErrorPwdDialogListener(val activity: ForgetTeenagerSafePwdActivity) : InitView {

    /**
     * Hides the dialog title and shows only the incorrect-identity message. Each button gets its
     * own listener, and both are given this object.
     */
    override fun initView(view: View) {

        val dialogTitle = view.findViewById<TextView>(R.id.tv_title)
        val dialogMsg = view.findViewById<TextView>(R.id.tv_mag)
        val tvLeft = view.findViewById<TextView>(R.id.tv_cancel)
        val tvRight = view.findViewById<TextView>(R.id.tv_go_setting)

        dialogTitle.visibility = View.GONE
        dialogMsg.text = activity.getString(R.string.Teenager_IdentityInformationIsIncorrect)

        tvLeft.setOnClickListener(ErrorPwdDialogResetClickListener(tvLeft, 500, 500, this))

        tvRight.setOnClickListener(ErrorPwdDialogSafeStateClickListener(tvRight, 500, 500, this))
    }

}
