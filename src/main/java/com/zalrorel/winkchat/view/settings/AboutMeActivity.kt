/*
 * Shows the About screen, with a title and two links that open the user agreement or the privacy
 * policy in HtmlActivity. It also hides the chain name label unless the app language is Chinese,
 * and counts long presses on that label to switch debug logging. The press count is a field of
 * this activity, so it starts again at zero with each new instance.
 */
package com.zalrorel.winkchat.view.settings

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.web.HtmlActivity
import kotlinx.android.synthetic.main.activity_about_me.*

import java.util.Locale

class AboutMeActivity : BaseActivity() {

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_me
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this,true)
        super.onCreate(savedInstanceState)
        tvTitle.text = toText(R.string.AboutUs_Title)

        // Only the language code is compared, so any Chinese locale such as zh-TW keeps the label;
        // every other language hides it, which also puts the long-press toggle out of reach.
        val locale = LanguageManager.getAppLocale().language
        if(locale != Locale.CHINA.language){
            findViewById<View>(com.zalrorel.winkchat.store2.R.id.tvChainName).visibility = View.GONE
        }

        // Both links open the same page with a different type query value, 1 for the agreement and
        // 2 for privacy, and each passes a localized title.
        tvUserProtocol.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                startActivity(Intent(this@AboutMeActivity,HtmlActivity::class.java).putExtra(HtmlActivity.def_title_key,toText(R.string.AboutUs_UserTips)).putExtra(HtmlActivity.open_url_key,"https://assets.messenger.example/h5/home/Agreement.html?type=1"))
            }

        })

        tvPrivacyPolicy.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                startActivity(Intent(this@AboutMeActivity,HtmlActivity::class.java).putExtra(HtmlActivity.def_title_key,toText(R.string.AboutUs_Privacy)).putExtra(HtmlActivity.open_url_key,"https://assets.messenger.example/h5/home/Agreement.html?type=2"))
            }

        })

        // The third long press turns debug logging on, the next one turns it off again
        tvChainName.setOnLongClickListener(object: View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // Trace: presses one and two change nothing, press three sets IS_DEBUG, and press
                // four clears it and puts count back to 0 so the cycle repeats; no timeout resets
                // the count between presses.
                count += 1
                if (count == 3){
                    Log.e(TAG,"调试日志已经打开")
                    LogUtil.IS_DEBUG = true
                }else if (count > 3){
                    Log.e(TAG,"调试日志已经关闭")
                    LogUtil.IS_DEBUG = false
                    count = 0
                }
                // Returning true consumes the long press, so no click is delivered after it.
                return true
            }
        })
    }

    /**
     * Shared by every long press on the label and never saved, so it is lost when the activity is
     * recreated.
     */
    private var count = 0

}
