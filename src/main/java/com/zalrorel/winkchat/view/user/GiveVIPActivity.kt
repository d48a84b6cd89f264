/*
 * Lets the user buy a VIP product as a gift for another user. onCreate styles the views, loads VIP
 * products into rv through initRv and flushView, then initView wires the click handlers. Three
 * fields are shared across these steps: userBean is the chosen recipient, bean is the chosen
 * product and payMode is the payment method. The recipient is set from SelectGiveVipActivity's
 * result and cleared by ivRemove. The product is set by flushView or by a tap in the adapter.
 * Tapping tvGive runs pay(), which checks all three fields and hands off to the PayUtil request
 * for the chosen method.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.GiveVipItem
import com.zalrorel.winkchat.utils.PayUtil
import com.zalrorel.winkchat.utils.UpdateUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.checkBrowser
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getSplitFirst
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.google.GoogleCoinManager
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.SelectGiveVipActivity
import kotlinx.android.synthetic.main.activity_give_vip.*

class GiveVIPActivity : BaseActivity() {
    // Recipient returned by SelectGiveVipActivity; null means no friend is chosen, and pay() then
    // stops with a toast.
    private var userBean: GiveVipItem? = null
    // Product to buy; null makes pay() return without any message.
    private var bean: Config.result.AndroidProductsBean? = null
    // 1, 2 and 3 select the Alipay, WeChat and Google branches of pay(); -1 only lasts until
    // initView assigns a default.
    private var payMode = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        et.setBackgroundEx("#F7F7F7-4")
        tvTitle.text = getString(R.string.VIP_GiveVip)
        initRv()
        initView()
    }

    private fun initView() {
        tvGive.setBackgroundEx("#FFD8A1,#F3BD72,0-20")
        // On the "google" channel the Alipay and WeChat rows are hidden and mode 3 is fixed, so
        // those rows' listeners are unreachable; any other channel starts on Alipay (mode 1).
        if (UpdateUtil.getChannel() == "google") {
            aliPay.visibility = View.GONE
            WxPay.visibility = View.GONE
            line.setShow(false)
            iv_google.setImageResource(R.mipmap.icon_select_pay)
            payMode = 3
            googlePay.visibility = View.GONE
        } else {
            googlePay.visibility = View.GONE
            iv_ali.setImageResource(R.mipmap.icon_select_pay)
            payMode = 1
        }
        // Each listener ignores repeat clicks within 500 ms. When v is null it only reports the
        // case and then carries on.
        aliPay.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                iv_ali.setImageResource(R.mipmap.icon_select_pay)
                iv_wx.setImageResource(R.mipmap.icon_unselect_pay)
                payMode = 1
            }
        })
        WxPay.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                iv_ali.setImageResource(R.mipmap.icon_unselect_pay)
                iv_wx.setImageResource(R.mipmap.icon_select_pay)
                payMode = 2
            }
        })

        tvGive.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                actionEvent(
                    "click_give_vip_pay",
                    "点击对象所在页面" minus "赠送会员"
                )
                pay() //发送
            }
        })
        // One listener object is shared by ivSelect and tvSelect, so both open the same friend
        // picker.
        val clickListener = object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                actionEvent(
                    "click_select_friend",
                    "点击对象所在页面" minus "赠送会员"
                )
                val intent = Intent(this@GiveVIPActivity, SelectGiveVipActivity::class.java)
                if (bean != null) {
                    intent.putExtra(SelectGiveVipActivity.SELECT_DATA, userBean)
                }
                // The result callback replaces userBean every time. A missing intent or extra
                // makes it null, which resets the recipient area to its empty state.
                jumpForResult2(intent, true) { _, it ->
                    userBean = it?.getParcelableExtra<GiveVipItem>(SelectGiveVipActivity.SELECT_DATA)

                    // Both branches update the same five views so that the visible recipient
                    // always matches userBean; the null branch matches what ivRemove does.
                    userBean.apply {
                        if (this == null) {
                            ivSelect.setImageResource(R.mipmap.icon_addf)
                            ivRemove.setShow(false)
                            tvName.text = ""
                            tvId.text = ""
                            tvName.setShow(false)
                            tvId.setShow(false)
                        } else {
                            ivSelect.loadUrlNew(
                                avatar,
                                border = "true"
                            )
                            ivRemove.setShow(true)
                            tvName.text = nick
                            // The id is shown after getSplitFirst(".") is applied, not as stored;
                            // the full id is still what is sent to PayUtil.
                            tvId.text = "ID:${id.getSplitFirst(".")}"
                            tvName.setShow(true)
                            tvId.setShow(true)
                        }

                    }

                }
            }
        }
        ivSelect.setOnClickListener(clickListener)
        tvSelect.setOnClickListener(clickListener)
        ivRemove.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Clearing userBean here means the next pay() stops with the "select friend"
                // toast.
                userBean = null
                ivSelect.setImageResource(R.mipmap.icon_addf)
                ivRemove.setShow(false)
                tvName.text = ""
                tvId.text = ""
                tvName.setShow(false)
                tvId.setShow(false)
            }
        })
        // Keeps the parent from stealing touches while the finger is down on et, then gives
        // control back on release.
        et.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN ->
                        // 表示不拦截事件
                        v.parent.requestDisallowInterceptTouchEvent(true)

                    MotionEvent.ACTION_UP ->
                        // 表示拦截事件
                        v.parent.requestDisallowInterceptTouchEvent(false)

                    else -> {}
                }
                // Returning false leaves the event unconsumed, so et still gets focus, cursor
                // placement and text scrolling.
                return false
            }
        })
    }

    // Checks the inputs in a fixed order: payment mode, then recipient, then product. Only the
    // first two failures show a toast.
    private fun pay() {
        if (payMode < 0) {
            R.string.Pay_SelectPay.showToast()
            return
        }
        if (userBean == null) {
            R.string.VIP_SelectFriend.showToast()
            return
        }
        bean ?: return
        // A single callback from PayUtil.getListener is passed to whichever payment request runs
        // below.
        val callback = PayUtil.getListener(this) {}
        when (payMode) {
            1 -> {//支付宝
                showLoading()
                // Here md runs before the order request. In the WeChat branch the same call comes
                // after the request.
                PayUtil.md(false, bean!!.price, "0", this, getString(R.string.Pay_TypeOfAlipay))
                var giveContent = et.text.toString()
                // An empty gift message falls back to the default VIP_GiveVipContent text; all
                // three branches repeat this step.
                if (giveContent.isEmpty()) {
                    giveContent = getString(R.string.VIP_GiveVipContent)
                }
                // Arguments are product id, the constant 29, recipient id, message and callback;
                // the WeChat call uses the same order.
                PayUtil.getAliPayInfo(
                    bean!!.id,
                    29,
                    userBean!!.id,
                    giveContent,
                    callback
                )
            }

            2 -> {//微信
                //先判断手机是否安装微信客户端
                if (!checkBrowser("com.tencent.mm")) {
                    getString(R.string.Pay_InstallWechatClientTip).showToast()
                    return
                }
                showLoading()
                var giveContent = et.text.toString()
                if (giveContent.isEmpty()) {
                    giveContent = getString(R.string.VIP_GiveVipContent)
                }
                PayUtil.getWxPayInfo(bean!!.id, 29, userBean!!.id, giveContent, callback)
                PayUtil.md(
                    false,
                    bean!!.price,
                    "0",
                    this,
                    getString(R.string.Invite_Wechat)
                )
            }

            3 -> {
                showLoading()
                PayUtil.md(
                    false, bean!!.price, "0", this, getString(R.string.Pay_TypeOfGoogle)
                )
                var giveContent = et.text.toString()
                if (giveContent.isEmpty()) {
                    giveContent = getString(R.string.VIP_GiveVipContent)
                }

                // The Google request takes the constant 29 first and the product id second, unlike
                // the Alipay and WeChat calls, and it also needs the price and this activity.
                PayUtil.getGoogleInfo(
                    29,
                    bean!!.id,
                    bean?.price ?: "",
                    userBean!!.id,
                    giveContent,
                    this,
                    callback
                )
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_give_vip
    }

    // Picks the source of products by channel. Google fetches asynchronously behind a loading
    // indicator, and the others read the already loaded Config synchronously.
    private fun initRv() {
        if (UpdateUtil.getChannel() == "google") {
            showLoading()
            GoogleCoinManager.getCoinList {
                dismissLoading()
                // A null list from GoogleCoinManager becomes an empty list, so flushView always
                // gets a non-null list.
                val list = it?.filter { item ->
                    item.type == "vip"
                }
                flushView(list?: arrayListOf())
            }
        } else {
            // Only products whose type is "vip" are offered, the same filter as the Google path.
            Config.getConfig().result.android_products.filter { it.type == "vip" }
                .toMutableList().apply {
                    flushView(this)
                }
        }
    }

    private fun flushView(vipList: List<Config.result.AndroidProductsBean>) {
        // With two or more items the first is marked selected and becomes bean. With zero or one
        // item nothing is preselected, so bean stays null until a row is tapped.
        if (vipList.size > 1) {
            vipList.forEachIndexed { index, androidProductsBean ->
                androidProductsBean.isSelect = index == 0
            }
            bean = vipList[0]
        }
        rv.setOrientationAdapter(
            VIPDialog.VIPAdapter(vipList) {
                // On a tap, the tapped item's isSelect is set, the whole list is redrawn and that
                // item becomes bean for the next pay().
                vipList[it].isSelect = true
                rv.adapter?.notifyDataSetChanged()
                bean = vipList[it]
            },
            margin = 0
        )
    }
}
