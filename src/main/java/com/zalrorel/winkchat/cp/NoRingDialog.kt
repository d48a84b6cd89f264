/*
 * Shows a full-screen dialog that offers the ring named by the config's default_ring, filling its
 * card from the global config's itemMap. Three buttons drive it: close just dismisses, the go-to
 * button dismisses and opens MallActivity on the ring goods, and the buy button calls buyDefault
 * with the default ring id. buyDefault sends itemBuy on the io scheduler and handles the reply on
 * the main thread. On a good reply it hands the ring id to the flush callback and, for a user with
 * a CP, stores it as cp_ring and shows CpAnimDialog.
 */
package com.zalrorel.winkchat.cp

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.model.http.BaseSubscriber
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.user.MallActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NoRingDialog(var activity: BaseActivity, var flush: (defaultId: Int) -> Unit) : Dialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_no_ring)
        setCanceledOnTouchOutside(false)
        // The window fills its parent both ways and gets a transparent background, so only the
        // layout's own content is drawn.
        window?.setLayout(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Looks up itemMap with the default_ring value as key; if result, itemMap or the entry is
        // missing, bean is null and the card keeps the layout's defaults.
        val bean: MallGoodsConfigBean? = Config.getConfig().result?.itemMap?.let {
            it[Config.getConfig()?.result?.default_ring]
        }
        // Only an item of type 1 fills the image, name and coin views; any other type leaves them
        // as laid out.
        if (bean != null && bean.type == 1) {
            findViewById<ImageView>(R.id.iv).loadUrl(bean.video?.cover?.big_url)
            findViewById<TextView>(R.id.tv_name).text = bean.name
            findViewById<TextView>(R.id.tv_coin).text = bean.coin.toString()
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                dismiss()
            }
        })

        findViewById<TextView>(R.id.tv_goto).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // The dialog is dismissed before the mall opens, so it does not stay up behind
                // MallActivity.
                dismiss()
                // 去购买
                activity?.let {
                    // The extras open the mall titled with the CP_Ring string, with the group view
                    // hidden and both goodsGroupType and goodsType set to 1.
                    val intent = Intent(it, MallActivity::class.java)
                    intent.putExtra("title", it.getString(R.string.CP_Ring))
                    intent.putExtra("isShowGroup", false)
                    intent.putExtra("isNotifyMessage", true)
                    intent.putExtra("goodsGroupType", 1)
                    intent.putExtra("goodsType", 1)
                    it.startActivity(intent)
                }

            }
        })

        findViewById<TextView>(R.id.tv_no).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // 直接购买 走支付流程
               Config.getConfig()?.result?.default_ring?.let {
                    buyDefault(it)
                }
            }
        })

    }

    private fun buyDefault(defaultRing: Int) {
        // activity is cast to INetObserver for BaseSubscriber, so the BaseActivity passed in must
        // implement it or the cast throws ClassCastException. The result is observed on the main
        // thread because onNext shows a toast and opens dialogs.
        PostRequest.getPostRequest().itemBuy(defaultRing)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<NetBean<Void>>(activity as INetObserver) {

                    override fun onNext(t: NetBean<Void>) {
                        super.onNext(t)
                        // The toast and dismiss run for any reply that reaches onNext, whether
                        // t.ok is true or false.
                        showToast(t.description)
                        dismiss()
                        // The ring bought goes on to the caller.
                        if (t.ok) flush(defaultRing)
                        // 刷新已选RingId
                        Config.getConfig()?.result?.cp_data?.cp_id?.takeIf { it != 0 }?.let {
                            Config.getConfig()?.result?.cp_data?.cp_ring = defaultRing
                            CpAnimDialog(AppManager.getAppManager().currentActivity()).show()
                        }
                    }

                })

    }

}
