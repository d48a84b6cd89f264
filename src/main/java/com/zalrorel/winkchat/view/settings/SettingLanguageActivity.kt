/*
 * Lets the user pick an app language from a list loaded from the server, then applies it. On
 * create, the list is fetched in a coroutine. The entry whose code matches the current app code is
 * marked, and the list is shown through a single-choice adapter that edits the same beans. The
 * Done button reads the marked bean back, applies its locale to the activity and the application,
 * and loads the language packet and config. It then starts the home screen with a flag saying
 * whether the text direction changed.
 */
package com.zalrorel.winkchat.view.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.LanguageBean
import com.zalrorel.winkchat.model.beans.initStaticConfig
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getOrNull
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.cancelAndThrow
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.activity_setting_language.*
import kotlinx.android.synthetic.main.item_language.ivYes
import kotlinx.android.synthetic.main.item_language.tvContent
import java.util.Locale

class SettingLanguageActivity : BaseActivity() {
    /**
     * Shared with the adapter: taps change isSelect on these beans, and the Done handler reads the
     * result from them.
     */
    val list = ArrayList<LanguageBean>()
    override fun getLayoutId(): Int {
        return R.layout.activity_setting_language
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SampleApplicationLike.get().initLanguageSetting()
        tvTitle.text = toText(R.string.Language_Settings)

        tvRight.text = toText(R.string.Common_Done)
        main {
            showLoading()
            val d = iPost.langShows().checkAndGet()
            val appCode = LanguageManager.getAppCode().toLowerCase()


            d.forEach {
                // Only the first two letters are compared, so "zh-tw" and "zh-cn" both match an
                // app code of "zh" and several rows can start out marked. A null server code gives
                // false. Either code being shorter than two characters makes substring throw.
                val b = it.code?.toLowerCase()?.substring(0, 2) == appCode.substring(0, 2)
                list.add(LanguageBean(it.base, it.orig, it.code, b))
            }

            rv.setOrientationAdapter(SettingLanguageActivity.SettingLanguageAdapter(list))
            tvRight.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    // The direction is captured before the language changes so it can be compared
                    // with the new one when the home screen is started.
                    val ltr = LanguageManager.isLTR(this@SettingLanguageActivity)
                    // English is the fallback when no row is marked. Otherwise the first marked
                    // row in list order wins.
                    var code = "en"
                    var local = Locale(code)
                    for (l in list) {
                        if (l.isSelect) {
                            code = l.code
                            local = Locale(l.code)
                            break
                        }
                    }
                    // The locale is set on both the activity and the application context, so
                    // resources loaded from either one follow the new language.
                    LanguageManager.setLanguage(this@SettingLanguageActivity, local, code)
                    LanguageManager.setLanguage(SampleApplicationLike.getApp(), local, code)
                    PostRequest.setLanguage(LanguageManager.getAppCode(), null)
                    this@SettingLanguageActivity.main {
                        // The dialog is made non-cancelable so the user cannot back out while the
                        // packet and config are loading.
                        showLoading()?.setCancelable(false)
                        // If the packet request yields null, the loading dialog is dismissed and
                        // the coroutine is cancelled, so nothing below runs. The locale set above
                        // stays in place.
                        val bean = iPost.langPacket(local.language).getOrNull(showToast = false) ?: let {
                            dismissLoading()
                            cancelAndThrow()
                        }
                        LanguageManager.handlerLanguageContentBean(this@SettingLanguageActivity, bean)
                        withIO {
                            initStaticConfig(true)
                        }
                        C.configSuccessTime = 0

                        Config.saveConfig(iPost.rxGetConfig(0).getOrNull())
                        dismissLoading()
                        // The home screen is recreated only when the text direction changed
                        startActivity(Intent(this@SettingLanguageActivity, MainHomeActivity::class.java).apply {
                            // Same direction: the home screen only reloads text. Changed
                            // direction: it is asked to recreate itself as well.
                            if (ltr == LanguageManager.isLTR(this@SettingLanguageActivity)) {
                                putExtra("reSetLanguage", true)
                            } else {
                                putExtra("reSetLanguageAndReCreateMain", true)
                            }
                        })

                    }
                }
            })
        }
    }

    /**
     * Single-choice list: a tap clears every bean's flag, marks the tapped row and redraws all
     * rows, so exactly one row is marked after any tap.
     */
    class SettingLanguageAdapter(list: MutableList<LanguageBean>) : BaseAdapterOneType<LanguageBean>(list, R.layout.item_language) {
        override fun setData(v: ViewFind, b: LanguageBean, i: Int, h: BaseLtViewHolder) {

            v.tvTitle.text = b.title
            v.tvContent.text = b.content
            v.ivYes.setShow(b.isSelect)
            setViewClick(h) { position ->
                list?.map {
                    it.isSelect = false
                }
                list!![position].isSelect = true
                notifyDataSetChanged()
            }
        }
    }
}
