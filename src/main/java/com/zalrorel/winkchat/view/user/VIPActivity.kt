/*
 * Shows the user's VIP status. init wires the header and buttons, then getVipInfo fetches VIP data
 * and fills either the member view (level, expiry, progress bar) or the pay prompt, plus the
 * rights list. The result lands in currVipLevel and isVip and in UserManager's userInfo.
 * VipExpObserver compares each RxBus2 VIPExpBean event with those fields and either calls
 * getVipInfo again or updates the bar in place.
 */
package com.zalrorel.winkchat.view.user

import android.os.Bundle
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.VIPDataBean
import com.zalrorel.winkchat.model.beans.VIPExpBean
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.ReStartUtil
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setProgressBarSelect
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_vip_new2.*

class VIPActivity : BaseActivity() {
    // Written only when the user is VIP; VipExpObserver compares it with incoming events to decide
    // on a full reload.
    var currVipLevel = 0
    var isVip = false
    // Falls back to 5 when the intent has no mId extra; the purchase listeners forward it to
    // VIPDialog.show.
    var mId = 5

    var bean: Config.result.AndroidProductsBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun getLayoutId() = R.layout.activity_vip_new2

    private fun init() {
        mId = intent.getIntExtra("mId", 5)
        // Only the default value sends the my_vip event, so launches with another mId skip it.
        if (mId == 5)
            actionEvent2("my_vip")
        iv_head.setBackgroundEx("#FFFFFF")
        iv_head.loadUrlNew(
            UserManager.getInstance().userInfo?.photo?.small_url,
            border = "true"
        )
        tv_name.text = UserManager.getInstance().userInfo?.name
        tvSendVip.setBackgroundEx("1-#F4C079-1-20")
        tvOpenVip.setBackgroundEx("#FFD8A1,#F3BD72,0-20")
        iv_back.setOnClickListener(BackClickListener(iv_back, 500, activity = this))
        tvBuyHistory.textSize = if (LanguageManager.isChinese()) 15f else 12f
        tvBuyHistory.setOnClickListener(BuyVipHistoryClickListener(tvBuyHistory, 500, isAddSingleTopFlag = true))
        tvSendVip.setOnClickListener(GiveVipClickListener(tvSendVip, 500, activity = this))
        tvOpenVip.setOnClickListener(BuyVipClickListener(tvOpenVip, 500, activity = this))
        // Loading is shown before the first request; VipExpObserver then hands its subscription's
        // Disposable to this activity as the INetObserver.
        showLoading()
        getVipInfo()
        RxBus2.getInstance().toObservable(VIPExpBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(VipExpObserver(this, activity = this))
    }

    /**获取vip信息*/
    fun getVipInfo() {
        // A null body or a request error goes to reStart inside the httpReStart block;
        // VipExpObserver and the VIPDialog callbacks also call this method.
        ReStartUtil.httpReStart {
            getIPost().vipData
                .invoke {
                    if (it == null) {
                        reStart()
                        return@invoke
                    }
                    vTop.loadUrlNew(it.bg_img_url, border = "8")
                    // toString(16) drops leading zeros, so the hex is left-padded to six digits:
                    // 255 gives ff, then 0000ff, then #0000ff.
                    val fontColor = it.font_color.toString(16).run {
                        val builder = StringBuilder(this)
                        while (builder.length < 6) {
                            builder.insert(0, '0')
                        }
                        "#$builder".toColor()
                    }
                    tv_name.setTextColor(fontColor)
                    tv.setTextColor(fontColor)
                    tvLevel.setTextColor(fontColor)
                    tvExp.setTextColor(fontColor)
                    isVip = it.is_vip
                    if (it.is_vip) {
                        currVipLevel = it.vip_lvl
                        tvOpen.isShow = false
                        pb.isShow = true
                        // The 1000L factor makes the multiplication Long, so a value near two
                        // billion times 1000 stays in range for date2yyyyMMdd.
                        tv.text = R.string.Common_ExpireDate.format(
                            DateUtils.date2yyyyMMdd(it.expired_at * 1000L)
                        )
                        tvOpenVip.text = getString(R.string.Vip_RenewNowTitle)
                        // Same six-digit padding as the font color; the padded color is paired
                        // with #ffffff in setProgressBarSelect.
                        it.progress_color.toString(16)
                            .run {
                                val builder = StringBuilder(this)
                                while (builder.length < 6) {
                                    builder.insert(0, '0')
                                }
                                pb.setProgressBarSelect("#ffffff-2.25", "#${builder}-2.25")
                            }

                        // Zero needed experience marks the top level: max 1 with progress 1 shows
                        // a full bar, and the text reads MAX.
                        if (it.lvl_up_need_exp == 0) {
                            tvLevel.text = "LV" + it.vip_lvl
                            tvExp.text = "MAX"
                            pb.max = 1
                            pb.progress = 1
                        } else {
                            tvLevel.text = "LV" + it.vip_lvl
                            pb.max = it.lvl_up_need_exp
                            pb.progress = it.curr_lvl_exp
                            tvExp.text =
                                getString(R.string.Task_ExpToLevelUp, it.lvl_up_need_exp - it.curr_lvl_exp)
                        }
                        ivVip.setImageResource(getVipRes(it.vip_lvl))
                    } else {
                        tvLevel.isShow = false
                        tvExp.isShow = false
                        pb.isShow = false
                        tvOpen.isShow = true
                        tvOpen.setBackgroundEx("#474747,#1D2027,0-20")
                        tvOpen.setOnClickListener(VipInfoPayClickListener(tvOpen, 500, activity = this@VIPActivity))
                    }
                    // A null rights list becomes an empty one, so the adapter always gets a list.
                    rvVip.setOrientationAdapter(
                        VipInfoRightsAdapter(
                            it.rights ?: ArrayList(), R.layout.item_vip,
                            activity = this@VIPActivity
                        ),
                        3
                    )
                    // userInfo receives the level even for non-members, whereas currVipLevel is
                    // written only in the VIP branch.
                    UserManager.getInstance().userInfo.vip = it.is_vip
                    UserManager.getInstance().userInfo.viplvl = it.vip_lvl
                }.error { _, _ ->
                    reStart()
                    false
                }
        }
    }

    /**点击vip特权列表内容展示弹框*/
    internal fun showDialog(bean: VIPDataBean.Rights?) {
        // Null rights and a finishing activity are ignored; only types 0 through 3 open the
        // privilege dialog, and other types do nothing.
        if (bean == null || isFinishing) return
        when (bean.type) {
            in 0..3 -> {
                DialogUtil.showCenterDialog4(
                    this,
                    R.layout.dialog_vip_privilege,
                    ShowDialogCallback(this, bean)
                )
            }
        }
    }

    companion object {
        /**获取VIP标识*/
        @JvmStatic
        fun getVipRes(vip_lvl: Int): Int {
            // Levels 1 to 5 map to a badge; any other level, including 0, returns 0.
            return when (vip_lvl) {
                1 -> R.mipmap.con_vip1
                2 -> R.mipmap.con_vip2
                3 -> R.mipmap.con_vip3
                4 -> R.mipmap.con_vip4
                5 -> R.mipmap.con_vip5
                else -> 0
            }
        }
    }
}
