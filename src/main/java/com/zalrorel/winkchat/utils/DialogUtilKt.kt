package com.zalrorel.winkchat.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Authorization
import com.zalrorel.winkchat.model.http.retrofit.CheckErrorUtil
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.clickFunction
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toSizeSpan
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.face.CircleImageView
import com.zalrorel.winkchat.view.settings.EditPassword1Activity
import java.util.Random
import com.zalrorel.winkchat.view.fragment.BaseActive
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * One shared loading dialog for the whole app; only one can be tracked at a time.
 */
private var loadDialog: Dialog? = null
var alertDialog: Dialog? = null
/**
 * This cancels whatever loadDialog holds at cancel time, not necessarily the dialog that fired. It
 * does not clear the reference; dismissLoading does that.
 */
private val dialogCancelListener: DialogInterface.OnCancelListener = DialogInterface.OnCancelListener { loadDialog?.dismiss() }

fun Context.showLoading(): Dialog? = showLoading(toText(R.string.Common_Loading))

/**
 * With dismiss true, the current loading dialog is always closed first, so the reuse branch below
 * only applies when dismiss is false.
 */
fun Context.showLoading(content: String, dismiss: Boolean = true): Dialog? {
    if (dismiss) {
        dismissLoading()
    }
    try {
        // An existing dialog is reused only when it is still showing and is a ProgressDialog, so
        // only its message changes. In every other case the shared reference is replaced by a new
        // dialog.
        if (loadDialog != null && loadDialog!!.isShowing && loadDialog is ProgressDialog) {
            (loadDialog as ProgressDialog).setMessage(content)
        } else {
            loadDialog = DialogUtil.showLoadingDialog(this, content)
        }
    } catch (e: Exception) {
        LogUtil.e("lllttt", ".showLoading 53 : $e")
    }
    // The listener is reattached on every call, including when an existing dialog was reused.
    loadDialog?.setOnCancelListener(dialogCancelListener)
    return loadDialog
}

/**
 * Dismiss errors are swallowed and the reference is cleared regardless, so the next showLoading
 * always builds a fresh dialog.
 */
fun dismissLoading() {
    try {
        loadDialog?.dismiss()
    } catch (e: Exception) {
    }
    loadDialog = null
}

fun BaseActivity.showSelectPhotoDialog(num: Int = 1, isShowDelete: Boolean = false, onDelete: () -> Unit = {}, listener: (BaseActivity, ArrayList<String>) -> Unit): Dialog? {
    // Returns null without showing anything while the activity is finishing.
    if (isFinishing) {
        return null
    }
    val dialog = Dialog(this, R.style.BottomDialog)
    val view = LayoutInflater.from(this).inflate(R.layout.dialog_content_circle, null)

    dialog.setContentView(view)
    // The cast relies on setContentView having run first: a view inflated with a null root has no
    // layout params until the dialog's content parent assigns them. With a 1080 px screen at
    // density 3, the width is 1080 - 48 = 1032 px, leaving 8dp on each side, and the bottom margin
    // is 24 px.
    val params = view.layoutParams as ViewGroup.MarginLayoutParams
    params.width = resources.displayMetrics.widthPixels - ScreenUtil.dip2px(this, 16f)
    params.bottomMargin = ScreenUtil.dip2px(this, 8f)
    view.layoutParams = params
    dialog.window!!.setGravity(Gravity.BOTTOM)
    dialog.window!!.setWindowAnimations(R.style.BottomDialog_Animation)
    dialog.show()
    dialog.findViewById<View>(R.id.cancel).setOnClickListener {
        dialog.dismiss()
    }
    if (isShowDelete) {
        val view = dialog.findViewById<View>(R.id.vLineDelete)
        view.setShow(true)
        val tvDelete = dialog.findViewById<TextView>(R.id.tvDelete)
        tvDelete.setShow(true)
        tvDelete.click {
            onDelete.invoke()
            dialog.dismiss()
        }
    }
    /*从相册选择*/
    dialog.findViewById<TextView>(R.id.select_from_pic).click {
        // The sheet is closed before the picker opens, so it is not left behind the picker screen.
        dialog.dismiss()
        PictureHelper.selectFromPhoto(this@showSelectPhotoDialog, num, listener)
    }
    /*打开相机*/
    dialog.findViewById<TextView>(R.id.makephoto).click {
        dialog.dismiss()
        PictureHelper.selectFromTake(this@showSelectPhotoDialog, listener)
    }
    return dialog
}

fun FragmentActivity.showSelectVideoDialog(num: Int = 1, isShowDelete: Boolean = false, onDelete: () -> Unit = {}, listener: (ArrayList<String>) -> Unit) {
    if (isFinishing) {
        return
    }
    val dialog = Dialog(this, R.style.BottomDialog)
    val view = LayoutInflater.from(this).inflate(R.layout.dialog_content_circle_video, null)

    dialog.setContentView(view)
    val params = view.layoutParams as ViewGroup.MarginLayoutParams
    params.width = resources.displayMetrics.widthPixels - ScreenUtil.dip2px(this, 16f)
    params.bottomMargin = ScreenUtil.dip2px(this, 8f)
    view.layoutParams = params
    dialog.window!!.setGravity(Gravity.BOTTOM)
    dialog.window!!.setWindowAnimations(R.style.BottomDialog_Animation)
    dialog.show()
    dialog.findViewById<View>(R.id.cancel).setOnClickListener {
        dialog.dismiss()
    }
    /*从相册选择*/
    dialog.findViewById<TextView>(R.id.select_from_pic).click {
        dialog.dismiss()
        PictureHelper.selectFromVideo(this@showSelectVideoDialog)
    }
    /*打开相机*/
    dialog.findViewById<TextView>(R.id.makephoto).click {
        dialog.dismiss()
        PictureHelper.selectFromTakeVideo(this@showSelectVideoDialog)
    }
}

fun FragmentActivity.showEditDialog(title: String, company: String = "", inputType: Int = 0, isAutoDismiss: Boolean = true, listener: (String) -> Unit): Dialog? {
    if (isFinishing) {
        return null
    }
    KeyBoardUtil.HideKeyboard(window.decorView)
    // Declared before assignment so the click lambdas can capture it. They only run after
    // showMatchDialog has returned and the variable is set.
    var dialog: Dialog? = null
    dialog = DialogUtil.showMatchDialog(this, R.layout.dialog_bottom_edit) {
        val etNote = it.findViewById<EditText>(R.id.etContent)
        etNote.hint = getString(R.string.Wo_EditFriendAlias)
        etNote.inputType = inputType
        val btCancel = it.findViewById<TextView>(R.id.btCancel)
        btCancel.setOnClickListener {
            KeyBoardUtil.HideKeyboard(window.decorView)
            dialog?.dismiss()
        }
        // When the title equals the generic alert text, the title view is hidden but still
        // receives the text below.
        if (title == toText(R.string.MessageAlert)) {
            it.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        }
        val tvTitle = it.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = title
        if (company.isBlank()) {
            it.findViewById<TextView>(R.id.tvCompany).visibility = View.INVISIBLE
        } else {
            it.findViewById<TextView>(R.id.tvCompany).apply {
                text = company
                setShow(true)
            }
        }
        val btOk = it.findViewById<TextView>(R.id.btOk)
        // Without auto-dismiss, OK leaves the dialog open, and the caller closes it through the
        // returned Dialog. That mode allows 20 bytes of input; the other allows 30.
        if (!isAutoDismiss) {
            etNote.maxByteLength = 20
            etNote.setMaxLengthListener {
                when (this) {
                    is Int -> {
                        // The listener receives an Int; 0 is ignored and any other value is shown
                        // in the length toast.
                        if (this != 0)
                            Toasty.center(getString(R.string.edit_filter_length, this)).showErrorExt()
                    }

                    else -> {
                    }
                }
            }
            btOk.setOnClickListener {
                listener.invoke(etNote.text.toString().trim())
            }
        } else {
            etNote.maxByteLength = 30
            etNote.setMaxLengthListener {
                when (this) {
                    is Int -> {
                        if (this != 0)
                            Toasty.center(getString(R.string.edit_filter_length, this)).showErrorExt()
                    }

                    else -> {
                    }
                }
            }
            btOk.setOnClickListener {
                dialog!!.dismiss()
                listener.invoke(etNote.text.toString().trim())
            }
        }

    }
    dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    // The keyboard is opened once the dialog is showing. It is hidden again on dismiss through
    // post(100), so this happens after the dialog's own teardown.
    dialog?.setOnShowListener { KeyBoardUtil.openKeybord(dialog?.findViewById<EditText>(R.id.etContent), this) }
    dialog?.setOnDismissListener { post(100) { KeyBoardUtil.HideKeyboard(window.decorView) } }
    return dialog
}

fun FragmentActivity.showSetPasswordDialog(title: String = toText(R.string.Wd_Password), isShowSetPassword: Boolean = true/*是否显示 设置密码*/, listener: (String) -> Unit) {
    if (isFinishing) {
        return
    }
    var dialog: AlertDialog? = null
    dialog = DialogUtil.showBottomDialog(this, R.layout.dialog_input_pwd) {
        val etNote = it.findViewById<EditText>(R.id.et_pwd)
        val tvTitile = it.findViewById<TextView>(R.id.tv_title)
        val tvSetPassword = it.findViewById<TextView>(R.id.tvSetPassword)
        if (!isShowSetPassword) {
            tvSetPassword.visibility = View.GONE
        }
        tvTitile.text = title
        val tvOk = it.findViewById<TextView>(R.id.tv_ok)
        tvSetPassword.setOnClickListener {
            dialog!!.dismiss()
            // The literal "setPassword" is the value checkPassword matches to open the
            // change-password screen instead of withdrawing.
            listener.invoke("setPassword")
        }
        tvOk.setOnClickListener {
            // Blank input shows a toast and keeps the dialog open; the listener is not called.
            if (etNote.text.toString().trim().isBlank()) {
                Toasty.center(getString(R.string.View_InputPassword)).showErrorExt()
                return@setOnClickListener
            }
            dialog!!.dismiss()
            listener.invoke(etNote.text.toString().trim())
        }
    }
    // Not cancelable, so only the two buttons close it.
    dialog?.setCancelable(false)
    post { KeyBoardUtil.openKeybord(dialog?.findViewById<EditText>(R.id.et_pwd), this) }
}

fun FragmentActivity.showTipsOrSuccessDialog(content: String, isTips: Boolean = true/*是否是提示*/, okClick: () -> Unit) {
    if (isFinishing) {
        return
    }
    var dialog: Dialog? = null
    dialog = DialogUtil.showCenterDialog(this, R.layout.dialog_tips_or_success) {
        if (!isTips) {
            val ivTips = it.findViewById<ImageView>(R.id.ivTips)
            ivTips.setShow(false)
            val tvTip = it.findViewById<TextView>(R.id.tvTip)
            tvTip.setShow(true)
        }
        val tvContent = it.findViewById<TextView>(R.id.tvContent)
        tvContent.text = content
        val tvOk = it.findViewById<TextView>(R.id.tvOk)
        tvOk.setOnClickListener {
            dialog?.dismiss()
            okClick.invoke()
        }
    }
    dialog?.setCancelable(false)
}

fun BaseActivity.checkPassword(any: Any?, listener: () -> Unit) {
    if (isFinishing) {
        return
    }
    showSetPasswordDialog(listener = { password ->
        if (password == "setPassword") {  //是否是 更改密码
            skipActivity(EditPassword1Activity::class.java)
        } else {  // 提现
            val optionsMap = java.util.HashMap<String, String?>()
            optionsMap["id"] = any.toString()
            optionsMap["money"] = any.toString()
            optionsMap["last4"] = any.toString()
            optionsMap["payment_pwd"] = password
            checkWithdrawable(this, optionsMap, listener)//提现
        }
    })
}

fun FragmentActivity.showUserPrivacy() {
    if (isFinishing) {
        return
    }
    var dialog: AlertDialog? = null
    dialog = DialogUtil.showMatchDialog(this, R.layout.dialog_user_privacy) {
        // 用户隐私
        val tvPrivacy = it.findViewById<TextView>(R.id.tvPrivacy)
        tvPrivacy.setOnClickListener {
            openWebView(toText(R.string.Wo_UserAgreement), BudConstants.HTML_MM_AGREEMENT_URL)
        }

    }
    dialog?.setCancelable(false)
}

fun FragmentActivity.showRandomNick(nick: String, listener: (String) -> Unit) {
    if (isFinishing) {
        return
    }
    var alertDialog: AlertDialog? = null
    alertDialog = DialogUtil.showCenterDialog(this, R.layout.view_alert_dialog) {
        it.findViewById<TextView>(R.id.txt_msg).setShow(false)
        val btnOk = it.findViewById<Button>(R.id.btn_pos)
        val btnCancel = it.findViewById<Button>(R.id.btn_neg)
        val random = Random()
        // Three random digits from 0 to 9 are appended, e.g. "Tom" becomes "Tom407". The value is
        // computed once, so the suggestion shown is exactly what OK passes on.
        val newNick = nick + random.nextInt(10) + random.nextInt(10) + random.nextInt(10)
        it.findViewById<TextView>(R.id.txt_title).text = nick + toText(R.string.Error_NameDuplicated) + "，" + toText(R.string.UserInfo_NameSuggest) + newNick
        btnCancel.text = toText(R.string.Common_Cancel)
        it.findViewById<Button>(R.id.btn_neg).setOnClickListener {
            alertDialog?.dismiss()
        }
        btnOk.text = toText(R.string.Common_Sure)
        it.findViewById<Button>(R.id.btn_pos).setOnClickListener {
            listener.invoke(newNick)
            alertDialog?.dismiss()
        }
    }
}

/**
 * Same dialog as above, but the caller supplies the suggested nickname.
 */
fun FragmentActivity.showRandomNick(oldNick: String, newNick: String, listener: (String) -> Unit) {
    if (isFinishing) {
        return
    }
    var alertDialog: AlertDialog? = null
    alertDialog = DialogUtil.showCenterDialog(this, R.layout.view_alert_dialog) {
        it.findViewById<TextView>(R.id.txt_msg).setShow(false)
        val btnOk = it.findViewById<Button>(R.id.btn_pos)
        val btnCancel = it.findViewById<Button>(R.id.btn_neg)
        it.findViewById<TextView>(R.id.txt_title).text = oldNick + toText(R.string.Error_NameDuplicated) + "，" + toText(R.string.UserInfo_NameSuggest) + newNick
        btnCancel.text = toText(R.string.Common_Cancel)
        it.findViewById<Button>(R.id.btn_neg).setOnClickListener {
            alertDialog?.dismiss()
        }
        btnOk.text = toText(R.string.Common_Sure)
        it.findViewById<Button>(R.id.btn_pos).setOnClickListener {
            listener.invoke(newNick)
            alertDialog?.dismiss()
        }
    }
}

fun FragmentActivity.showFaceNumberDialog(imgUrl: String, number: String, listener: (isLoad: Boolean) -> Unit) {
    if (isFinishing) {
        return
    }
    var alertDialog: AlertDialog? = null
    alertDialog = DialogUtil.showMatchDialog(this, R.layout.dialog_face_number) {
        val titleTv = it.findViewById<TextView>(R.id.txt_title)
        titleTv.text = format(R.string.UserInfo_AvaterScore, number)
        val faceiv = it.findViewById<CircleImageView>(R.id.ivFace)
        faceiv.loadUrl(imgUrl, R.mipmap.icon_morentouxaing)
        val canceBtn = it.findViewById<Button>(R.id.btReLoad)
        canceBtn.setOnClickListener {
            alertDialog?.dismiss()
            listener.invoke(false)
        }
        val okBtn = it.findViewById<Button>(R.id.btOk)
        okBtn.setOnClickListener {
            alertDialog?.dismiss()
            listener.invoke(true)
        }
    }
}

fun FragmentActivity.showBeSealed(data: Authorization.DataBean?/*说明是被 封禁账号*/) {
    if (isFinishing) {
        return
    }
    var dialog: Dialog? = null
    // The dialog is built on AppManager's current activity, while the isFinishing guard above
    // checks only this activity.
    dialog = DialogUtil.showMatchDialog(AppManager.getAppManager().currentActivity(), R.layout.dialog_be_sealed, object : InitView {
        override fun initView(v: View) {
            if (data != null) {
                val tvTitle4 = v.findViewById<TextView>(R.id.tvTitle4)
                tvTitle4.text = toText(if (data.type == 0) {
                    R.string.Wd_BindAccountSafe
                } else {
                    R.string.Banned_Device
                })
                val tvContent = v.findViewById<TextView>(R.id.tvContent)

                tvContent.text = if (data.type == 0) {
                    // created_at is in seconds and is multiplied by 1000 to get milliseconds, e.g.
                    // "1700000000" becomes 1700000000000. A days value of 0 shows the
                    // permanent-ban text; any other value shows the day count.
                    String.format(toText(R.string.Banned_AccountReason), data.reason, DateUtils.date2yyyyMMddHHmmss(data.created_at.toLong() * 1000), if (data.days == 0) toText(R.string.Banned_BannedAways) else format(R.string.Banned_BannedDays, data.days))
                } else {
                    String.format(toText(R.string.Banned_DeviceReason), DateUtils.date2yyyyMMddHHmmss(data.created_at.toLong() * 1000), if (data.days == 0) toText(R.string.Banned_BannedAways) else format(R.string.Banned_BannedDays, data.days))
                }
            } else {
                val html = getString(R.string.Banned_Alert1)
                val tvContent = v.findViewById<TextView>(R.id.tvContent)
                tvContent.text = Html.fromHtml(html)

            }
            val tvContent6 = v.findViewById<TextView>(R.id.tvContent6)
            val html = String.format("<font color='#333333'>%s</font><font color='#999999'>%s</font>"
                    , getString(R.string.Wd_BindAccountMethod) + "<br/>"
                    , "QQ:10000000<br/>" + getString(R.string.Invite_Email) + ":support@mail.example")
            tvContent6.text = Html.fromHtml(html)
            val tvOk4 = v.findViewById<TextView>(R.id.tvOk4)
            tvOk4.setOnClickListener {
                // The dialog cannot be cancelled, so this button is the only way out. It resets
                // the CheckErrorUtil flag, closes the dialog, then exits the user session.
                CheckErrorUtil.setFh(false)
                dialog?.dismiss()
                UserManager.getInstance().exit()
            }
        }
    })
    dialog?.setCancelable(false)
}

fun FragmentActivity.showReportDialog() {
    if (isFinishing) {
        return
    }
    // Kept in the top-level alertDialog so code outside this function can reach and close it.
    alertDialog = DialogUtil.showCenterDialog(this, R.layout.dialog_new_report) {}
    alertDialog?.setCancelable(false)
}

@JvmOverloads
fun showBottomPayDialog(activity: BaseActivity, mId: Int, okListener: (() -> Unit)? = null): Dialog? {
    if (activity.isFinishing) {
        return null
    }
    // Analytics event recorded each time the dialog is shown.
    actionEvent(activity, "show_gold_fast_pay", "页面名称" - "金币快捷充值弹框")
    var bottomDialog: Dialog? = null
    bottomDialog = DialogUtil.showMatchDialog(activity, R.layout.dialog_bottom_buy_coin) {
        val tvContent1 = it.findViewById<View>(R.id.tvContent1) as TextView
        tvContent1.text = activity.getString(R.string.Task_SpendClouds)
        val ivClose = it.findViewById<View>(R.id.ivClose) as ImageView
        ivClose.setOnClickListener {
            bottomDialog?.dismiss()
            actionEvent(activity, "close_gold_fast_pay", "页面名称" - "金币快捷充值弹框")
        }
        val tv_one = it.findViewById<View>(R.id.tv_one) as TextView
        // These labels must match the amounts passed to activity.pay below.
        tv_one.text = "6"
        val tv_two = it.findViewById<View>(R.id.tv_two) as TextView
        tv_two.text = "126"
        val tv_three = it.findViewById<View>(R.id.tv_three) as TextView
        tv_three.text = "256"
        val tv_four = it.findViewById<View>(R.id.tv_four) as TextView
        tv_four.text = "686"

        val viewClick1 = it.findViewById<View>(R.id.tvGoPay1)
        viewClick1.setOnClickListener {
            actionEvent(activity, "gold_fast_pay", "页面名称" - "金币快捷充值弹框",
                    "充值类型" - "私照", "充值金额" - "6", "支付币种" - "金币")
            bottomDialog?.dismiss()
            // The dialog is closed and pay is started before okListener runs.
            activity.pay(mId, 6)
            okListener?.invoke()
        }
        val viewClick2 = it.findViewById<View>(R.id.tvGoPay2)
        viewClick2.setOnClickListener {
            actionEvent(activity, "gold_fast_pay", "页面名称" - "金币快捷充值弹框",
                    "充值类型" - "私照", "充值金额" - "126", "支付币种" - "金币")
            bottomDialog?.dismiss()
            activity.pay(mId, 126)
            okListener?.invoke()
        }
        val viewClick3 = it.findViewById<View>(R.id.tvGoPay3)
        viewClick3.setOnClickListener {
            actionEvent(activity, "gold_fast_pay", "页面名称" - "金币快捷充值弹框",
                    "充值类型" - "私照", "充值金额" - "256", "支付币种" - "金币")
            bottomDialog?.dismiss()
            activity.pay(mId, 256)
            okListener?.invoke()
        }
        val viewClick4 = it.findViewById<View>(R.id.tvGoPay4)
        viewClick4.setOnClickListener {
            actionEvent(activity, "gold_fast_pay", "页面名称" - "金币快捷充值弹框",
                    "充值类型" - "私照", "充值金额" - "686", "支付币种" - "金币")
            bottomDialog?.dismiss()
            activity.pay(mId, 686)
            okListener?.invoke()
        }

    }
    return bottomDialog
}

/** The same sheet, opened on the screen it is called on. */
@JvmName("showBottomPayDialogOn")
fun BaseActivity.showBottomPayDialog(mId: Int): Dialog? = showBottomPayDialog(this, mId)

fun Activity.showIosDialog(
        title: String,
        content: String,
        rightBtn: String,
        showLeft: Boolean = true,
        isCancel: Boolean = true,
        leftBtn: String = toText(R.string.Common_Cancel),
        leftColor: Int = R.color.color_ff1185ff,
        rightColor: Int = R.color.color_ff1185ff,
        leftClick: (Dialog) -> Unit,
        rightClick: (Dialog) -> Unit
): Dialog? {
    if (isFinishing) {
        return null
    }
    var dialog: Dialog? = null
    // The click listeners capture dialog, which is assigned before any click can happen.
    dialog = DialogUtil.createIosDialog(
            this,
            title,
            content,
            leftBtn,
            View.OnClickListener { leftClick.invoke(dialog!!) },
            rightBtn,
            View.OnClickListener { rightClick.invoke(dialog!!) },
            showLeft,
            isCancel,
            leftColor,
            rightColor)
    dialog?.show()
    return dialog!!
}

fun Activity.showIosDialog(
        title: String,
        content: String,
        rightBun: String,
        isShowLeft: Boolean = true,
        isCancel: Boolean = true,
        listener: () -> Unit
): Dialog? {
    if (isFinishing) {
        return null
    }
    var dialog: Dialog? = null
    dialog = DialogUtil.createIosDialog(this,
            title,
            content,
            toText(R.string.Common_Cancel),
            View.OnClickListener { dialog?.dismiss() },
            rightBun,
            View.OnClickListener {
                listener.invoke()
                dialog?.dismiss()
            }, isShowLeft, isCancel, R.color.color_ff1185ff, R.color.color_ff1185ff)
    dialog?.show()
    return dialog!!
}

fun Activity.showUpLevelDialog(level: Int) {
    if (isFinishing) {
        return
    }
    DialogUtil.showCenterDialog4(this, R.layout.dialog_up_level) { view, dialog ->
        val i = getString(R.string.Task_LevelUp).indexOf("%s")
        (view.findViewById<View>(R.id.tvUpLevel) as TextView).text = getString(R.string.Task_LevelUp).format(level).toSizeSpan(i..i + level.toString().length)
        (view.findViewById<View>(R.id.ivUpLevelClose) as ImageView).clickFunction {
            dialog.dismiss()
        }
    }?.setCancelable(true)
}

fun Activity.showUnlockEverydayTasksDialog() {
    if (isFinishing) {
        return
    }
    DialogUtil.showCenterDialog4(this, R.layout.dialog_unlock_everyday_tasks) { view, dialog ->
        (view.findViewById<View>(R.id.tvOK) as TextView).clickFunction {
            (view.findViewById<View>(R.id.ivUnlockEverydayTasksClose) as ImageView).performClick()
        }
        (view.findViewById<View>(R.id.ivUnlockEverydayTasksClose) as ImageView).clickFunction {
            dialog.dismiss()
        }
    }?.setCancelable(true)
}

fun Activity.createPopup(
        layoutOrView: Any,//int layout or View
        initView: View.(PopupWindow) -> Unit
): PopupWindow? {
    // The finishing check runs on getActivity() of this Activity.
    if (getActivity().isFinishing) {
        return null
    }
    // Only a layout id (Int) or a View is accepted; any other type throws.
    var contentView = when (layoutOrView) {
        is Int -> View.inflate(this, layoutOrView, null)
        is View -> layoutOrView
        else -> throw RuntimeException("createPopup()的layoutOrView参数只支持Int或者View")
    }
    val popup = PopupWindow(contentView)
    popup.isOutsideTouchable = true


    // initView runs before the size is set, so any width or height it assigns is overwritten with
    // WRAP_CONTENT below.
    initView.invoke(contentView, popup)
    popup.width = WindowManager.LayoutParams.WRAP_CONTENT
    popup.height = WindowManager.LayoutParams.WRAP_CONTENT
    return popup
}

/**
 * Dialogs placed by [DialogPosition] and dialogs a coroutine waits on.
 */
object DialogUtilKt {
    enum class DialogPosition { CENTER, BOTTOM_NOT_FLICKER }

    /**
     * Shows [layoutId] at [position] and hands its view and the dialog to [init]. The bottom
     * position appears without a window animation.
     */
    fun showDialog(activity: Activity, position: DialogPosition, layoutId: Int, init: (View, Dialog) -> Unit): Dialog? {
        if (position == DialogPosition.CENTER) return DialogUtil.showCenterDialog4(activity, layoutId, init)
        val view = LayoutInflater.from(activity).inflate(layoutId, null)
        val dialog = Dialog(activity, R.style.BottomDialog)
        dialog.setContentView(view)
        dialog.window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog.show()
        init(view, dialog)
        return dialog
    }

    /**
     * Shows [layoutId] bound by the binder that [binder] makes, on the screen whose scope runs the
     * caller, and suspends until the binder calls its ok. Dismissing the dialog otherwise cancels
     * the caller.
     */
    suspend fun awaitDialog(
        layoutId: Int = R.layout.dialog_cash_withdraw,
        position: DialogPosition = DialogPosition.CENTER,
        binder: ((Unit) -> Unit) -> (View, Dialog) -> Unit
    ) {
        val activity = coroutineContext[BaseActive.CoroutineElementWithBaseActive]?.baseActive as Activity
        suspendCancellableCoroutine<Unit> { cont ->
            var dialog: Dialog? = null
            dialog = showDialog(activity, position, layoutId, binder { ok ->
                dialog?.setOnDismissListener(null)
                dialog?.dismiss()
                cont.resume(ok)
            })
            dialog?.setOnDismissListener { cont.cancel() }
            cont.invokeOnCancellation { dialog?.dismiss() }
        }
    }
}
