/*
 * Shows the teenager-mode status screen, whose open state is read from shared preferences when the
 * activity is created and when it receives a new intent. initView rebuilds the title, icon, texts
 * and listeners from that flag, and onBackPressed uses the same flag to block leaving while the
 * mode is open. The toggle button leads through login and certification checks. When certification
 * is missing, the activity stores the dialog it shows in its dialog field so the dialog's
 * listeners can dismiss it.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.view.BaseActivity

class TeenagerSafeStateActivity : BaseActivity() {
    /**
     * Set by showCertifyTipDialog and dismissed by the certify listeners; it is null until the
     * dialog first opens.
     */
    var dialog: Dialog? = null

    /**
     * Teenager mode status.
     * 青少年模式状态，true：开启，false：关闭
     */
    private var teenagerModelIsOpen = false

    override fun getLayoutId() = R.layout.activity_teenager_safe_state

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initView(intent)
    }

    private fun initView(intent: Intent? = null) {
        // The mode counts as open whenever a string is stored under this key: any non-empty value
        // gives true, and null or empty gives false.
        teenagerModelIsOpen = SPUtil.readString("teenager_safe_file", "teenager_safe_pwd_key").let {
            !it.isNullOrEmpty()
        }
        /*
        标题
         */
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.Teenager_Title)

        /*
        返回按钮
         */
        findViewById<ImageView>(R.id.ivBack).visibility = if (teenagerModelIsOpen) View.GONE else View.VISIBLE

        /*
        青少年模式状态图标
         */
        with(findViewById<ImageView>(R.id.iv_teenager_safe_img)) {
            setImageResource(
                    (if (teenagerModelIsOpen) R.mipmap.teenager_safe_icon else R.mipmap.teenager_safe_icon))
        }

        findViewById<TextView>(R.id.tv_teenager_safe_state).run {
            setTextColor(ContextCompat.getColor(this@TeenagerSafeStateActivity, if (teenagerModelIsOpen) com.zalrorel.winkchat.R.color.color333 else com.zalrorel.winkchat.R.color.color_999))
            text = getString(if (teenagerModelIsOpen) R.string.Teenager_SafeStateOpen else R.string.Teenager_SafeStateClosed)
        }

        /*
        青少年模式状态描述
         */
        findViewById<TextView>(R.id.tv_teenager_safe_tip_label).visibility = if (teenagerModelIsOpen) View.GONE else View.VISIBLE

        findViewById<TextView>(R.id.tv_change_teenager_state).run {
            text = getString(if (teenagerModelIsOpen) R.string.Teenager_CloseTeenagerSafeModel else R.string.Teenager_OpenTeenagerSafeModel)
            // Each refresh sets a fresh listener that replaces the old one, so repeated
            // onNewIntent calls do not stack handlers.
            setOnClickListener(TeenagerSafeStateToggleClickListener(this, this@TeenagerSafeStateActivity))
        }
        /*
        青少年模式隐私保护协议跳转按钮
         */
        findViewById<TextView>(R.id.tv_teenager_safe_protocol).run {
            text = Html.fromHtml("${getString(R.string.Teenager_SafeProtection)} <font color=\"#999999\">%s".format(getString(R.string.Teenager_Statement)))
            setOnClickListener(TeenagerSafeStateProtocolClickListener(this, this))
        }
        // Only onNewIntent passes an intent, so the success toast appears when the activity is
        // re-entered with clear_pwd set, never on first creation.
        if (intent?.getBooleanExtra("clear_pwd", false) == true) {
            showCustomToast(getString(R.string.Teenager_CloseModelSuccess))
        }
    }

    /**
     * 显示认证提示框
     */
    fun showCertifyTipDialog() {
        dialog = DialogUtil.showCenterDialog(this, R.layout.dialog_normal_layout, CertifyTipInitView(this))
    }

    override fun onBackPressed() {
        // While the mode is open, back presses are ignored entirely.
        if (!teenagerModelIsOpen) {
            super.onBackPressed()
        }
    }
}
