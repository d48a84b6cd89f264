/*
 * Lets the user enter a real name and ID number, confirm both in a dialog and submit them. If the
 * cached user info already says certified, it shows a success view with a masked ID number
 * instead. Input is kept in the realName and idCard fields, so the confirm dialog and
 * submitMessage read the same values. A successful submit updates the cached user info, then calls
 * showSuccessView. showSuccessView inflates the success layout and sets RESULT_OK for the caller.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import kotlin.jvm.internal.Ref

class CertificationActivity : BaseActivity() {

    private var realName: String? = null
    private var idCard: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.Identify_Title)
        // An already certified user skips the form: the stored ID number goes into idCard because
        // showSuccessView masks that field.
        if (UserManager.getInstance().userInfo.certified) {
            idCard = UserManager.getInstance().userInfo?.idcard
            showSuccessView()
        } else {
            // The form variant uses a transparent title bar with white title and back icon.
            // showSuccessView later switches these to dark colours once the form background is
            // hidden.
            findViewById<View>(R.id.title_layout)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        findViewById<View>(R.id.title_layout).context,
                        R.color.transparent
                    )
                )
            val layoutParams: ConstraintLayout.LayoutParams =
                findViewById<View>(R.id.title_layout)
                    .layoutParams as ConstraintLayout.LayoutParams
            // Push the title bar below the status bar
            layoutParams.setMargins(
                layoutParams.leftMargin,
                layoutParams.topMargin + ScreenUtil.getStatusBarHeight(this),
                layoutParams.rightMargin, layoutParams.bottomMargin
            )
            findViewById<View>(R.id.title_layout).layoutParams = layoutParams
            findViewById<TextView>(R.id.tvTitle)
                .setTextColor(
                    ContextCompat.getColor(
                        findViewById<View>(R.id.title_layout).context,
                        R.color.color_ffffff
                    )
                )
            findViewById<ImageView>(R.id.ivBack)
                .setColorFilter(
                    ContextCompat.getColor(
                        findViewById<View>(R.id.title_layout).context,
                        R.color.color_ffffff
                    )
                )
            StatusBarUtil.mergeStatus(this)
            // Submit goes through OnPreventRepeatedClickListener, created with 500, so the checks
            // below run in onPreventClick rather than in onClick.
            findViewById<TextView>(R.id.tv_certification_submit)
                .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        val realNameTxt = findViewById<EditText>(R.id.et_real_name)
                        // The text is stored before the emptiness check. The dialog text and the
                        // confirm handler read these fields, not the EditText.
                        realName = realNameTxt.text?.toString()
                        // An empty name shows the hint, moves focus to the name field and stops.
                        // The ID field is checked only after the name passes.
                        if (TextUtils.isEmpty(realNameTxt.text)) {
                            showToast(R.string.Identify_RealNameHint)
                            realNameTxt.requestFocus()
                            return
                        }
                        val idCardTxt = findViewById<EditText>(R.id.et_id_card)
                        idCard = idCardTxt.text?.toString()
                        if (TextUtils.isEmpty(idCardTxt.text)) {
                            showToast(R.string.Wd_IDCardNum)
                            idCardTxt.requestFocus()
                            return
                        }
                        // Declared before assignment so the button handlers inside initView can
                        // refer to the dialog. They run on later clicks, and ?. covers a null
                        // value.
                        var dialog: Dialog? = null
                        dialog =
                            DialogUtil.showCenterDialog(
                                this@CertificationActivity,
                                R.layout.confirm_certification_dialog_layout,
                                object : InitView {
                                    override fun initView(rootView: View) {
                                        rootView.findViewById<TextView>(R.id.dialog_tv_real_name).text =
                                            getString(R.string.Identify_RealNameShow, realName)
                                        rootView.findViewById<TextView>(R.id.dialog_tv_id_card).text =
                                            getString(R.string.Identify_IdCardShow, idCard)
                                        // The correction button only closes the dialog, leaving
                                        // the typed values in the form for editing.
                                        rootView.findViewById<TextView>(R.id.dialog_tv_fix_message)
                                            .let {
                                                it.background = ShapeAndSelectUtil.createShape(
                                                    this@CertificationActivity,
                                                    "#EDEEF2-20"
                                                )
                                                it.setOnClickListener { dialog?.dismiss() }
                                            }
                                        rootView.findViewById<TextView>(R.id.dialog_tv_confirm_message)
                                            .let {
                                                it.background = ShapeAndSelectUtil.createShape(
                                                    this@CertificationActivity,
                                                    "#00BBFF-20"
                                                )
                                                // The dialog is dismissed before the request, which
                                                // then shows its own loading indicator.
                                                it.setOnClickListener {
                                                    dialog?.dismiss()
                                                    submitMessage(realName!!, idCard!!)
                                                }
                                            }
                                    }
                                })
                    }
                })
        }
    }

    /**
     * Posts the name and ID number behind a loading indicator. On success it marks the cached user
     * info as certified with these values, so a later check of certified takes the success branch.
     * For error code 400 it shows a prompt with the throwable and the lambda yields true; any
     * other code yields false.
     */
    fun submitMessage(realName: String, idCard: String) {
        showLoading()
        iPost.realNameCertification(realName, idCard)
            .startRequest(this@CertificationActivity) {
                dismissLoading()
                val userInfo = UserManager.getInstance().userInfo
                if (userInfo != null) {
                    userInfo.certified = true
                    userInfo.real_name = realName
                    userInfo.idcard = idCard
                }
                showSuccessView()
            }.error { code, throwable ->
                dismissLoading()
                if (code == 400) {
                    // The holder exists before the dialog does. ErrorPromptInitView gets the
                    // holder, and its dismiss listener later reads element to close this dialog.
                    val dialog: Ref.ObjectRef<Dialog?> = Ref.ObjectRef()
                    dialog.element = DialogUtil.showCenterDialog(
                        this@CertificationActivity,
                        R.layout.dialog_common_prompt_layout,
                        ErrorPromptInitView(throwable, dialog)
                    )
                    true
                } else {
                    false
                }
            }
    }

    /**
     * Reached from onCreate for certified users or from the success callback. ViewStub.inflate
     * works only once, so a second call in the same activity would fail.
     */
    private fun showSuccessView() {
        findViewById<TextView>(R.id.tvTitle).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.color_333333
            )
        )
        findViewById<ImageView>(R.id.ivBack)
            .setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.color_333333
                )
            )
        findViewById<View>(R.id.cl_edit_info_layout).visibility = View.GONE
        findViewById<View>(R.id.iv_title_bg).visibility = View.GONE
        findViewById<ViewStub>(R.id.viewStub).inflate()
        // With front 2 and end 3, a 15-character number shows 2 characters, 10 asterisks and 3
        // characters.
        findViewById<TextView>(R.id.tv_secret_id_card).text =
            idCard!!.getSecretIdNum(2, 3)
        // RESULT_OK tells the starting screen that certification is in place, for both the submit
        // path and the already-certified path.
        setResult(RESULT_OK)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_certification
    }

}

/**
 * The text with all but its first [front] and last [end] characters hidden by '*', as ID numbers
 * and real names are shown: "110101199003071234".getSecretIdNum(2, 3) is "11*************234".
 * A text no longer than front + end is shown whole; null gives "".
 */
fun String?.getSecretIdNum(front: Int, end: Int): String {
    if (this == null) return ""
    // This guard keeps the star count non-negative: "12345" with 2 and 3 comes back unchanged.
    if (length <= front + end) return this
    // Example: "ABCDEFG" with front 2 and end 3 gives "AB", then 7 - 2 - 3 = 2 stars, then "EFG",
    // so "AB**EFG".
    return substring(0, front) + "*".repeat(length - front - end) + substring(length - end)
}

/**
 * [text] with all but its first [front] characters hidden.
 */
fun getSecretIdNum(text: String?, front: Int): String = text.getSecretIdNum(front, 0)
