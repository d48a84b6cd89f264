/*
 * Shows one couple's shared page: two avatars with names, days together, intimacy, declaration
 * date, vows, the current ring animation and a grid of owned rings. getCpData fetches this state
 * in onResume and again whenever a ring-change event arrives on RxBus2. Each fetch overwrites data
 * and rebinds the views and click listeners. Tapping a grid ring asks for confirmation and calls
 * changeRing. A successful change posts a ChangeRingBusBean that this same activity receives,
 * which replays the ring animation and refetches. The break-up button opens two dialogs in a row
 * before calling iPost.breakUp. The first dialog chooses between forced and agreed mode.
 */
package com.zalrorel.winkchat.cp

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.ChangeRingEvent
import com.zalrorel.winkchat.manager.SvgaCacheManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.luck.picture.lib.tools.SPUtils
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.account_love_space.*

import java.util.Random

class LoveSpaceActivity : BaseActivity() {
    /**
     * Latest state from getCpState, replaced on every successful fetch. The avatar click listeners
     * read it when tapped, not when bound, so they always use the newest fetch.
     */
    var data: CPStatesBean? = null
    var myAdapter: MyAdapter? = null
    /**
     * Taken from the "userId" intent extra, or an empty string when the extra is absent. It is
     * sent to getCpState and forwarded to ChangeRingActivity.
     */
    var userId: String = ""

    override fun getLayoutId(): Int {
        return com.zalrorel.winkchat.R.layout.account_love_space
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes the root layout at least as tall as the screen minus the status bar, so short
        // content still fills the visible area.
        cl.minHeight = ScreenUtil.getScreenHeight(this) - ScreenUtil.getStatusBarHeight(this)
        userId = intent.getStringExtra("userId") ?: ""
        // Four-column grid for the ring list. With nested scrolling off, the list scrolls together
        // with its parent instead of on its own.
        this.rc.layoutManager = GridLayoutManager(this, 4)
        rc.isNestedScrollingEnabled = false
        myAdapter = MyAdapter(arrayListOf())
        // The position indexes the adapter's current data. A null id from the bean makes
        // showChangeRingDialog show nothing.
        myAdapter?.setOnItemClickListener { adapter, view, position ->
            val bean = myAdapter?.data?.get(position)
            showChangeRingDialog(bean?.id)
        }
        this.rc.adapter = this.myAdapter
        // Receives the ChangeRingBusBean that changeRing posts after the server accepts a new
        // ring.
        RxBus2.getInstance().toObservable(ChangeRingBusBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        // The Disposable is passed to the activity's add method.
                        add(d)
                    }

                    override fun onNext(t: Any) {
                        // Any exception inside the handler is caught and sent to this observer's
                        // onError. It is reported there, and the handler does not rethrow it.
                        try {
                            val bean = t as ChangeRingBusBean

                            // Finds the ring in the configured item map. Only entries of type 1
                            // that have a non-empty video url are animated. Any other ring still
                            // triggers the refresh below.
                            val itemBean = Config.getConfig().result?.itemMap?.get(bean.ringId)
                            if (itemBean != null && itemBean.type == 1 && !TextUtils.isEmpty(itemBean.video?.url)) {
                                // The SVGA entity is loaded through the cache manager and played
                                // on iv_ring. Failure is ignored and leaves the previous animation
                                // in place.
                                SvgaCacheManager.getVideo(itemBean.video?.url!!, object : SvgaCacheManager.onSvgaListener {
                                    override fun onSuccess(item: SVGAVideoEntity, index: Int) {
                                        findViewById<SVGAImageView>(R.id.iv_ring)?.setVideoItem(item)
                                        findViewById<SVGAImageView>(R.id.iv_ring)?.startAnimation()
                                    }

                                    override fun onFailed() {
                                    }
                                })
                            }
                            // Refetches the couple state so the days, rings and vows match the
                            // server after the change.
                            getCpData()

                        } catch (e: Throwable) {
                            onError(e)
                        }

                    }

                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {}
                })
        // A ChangeRingEvent carries nothing that is used here. It only triggers a full refetch.
        RxBus2.getInstance().toObservable(ChangeRingEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        add(d)
                    }

                    override fun onNext(t: Any) {
                        try {
                            val bean = t as ChangeRingEvent
                            getCpData()
                        } catch (e: Throwable) {
                            onError(e)
                        }

                    }

                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {}
                })
        // Back button. The 500 ms repeat guard drops quick double taps.
        iv_back.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                finish()
            }
        })
        breakUp.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Sends the break-up request. With force true, a success toast appears and the
                // activity finishes with RESULT_OK. With force false, a "waiting for agreement"
                // toast appears and the page stays open. A false result from the server shows the
                // failure toast in both modes.
                fun post(force: Boolean) {
                    iPost.breakUp(force)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : NetResult<Boolean>(this@LoveSpaceActivity) {
                                override fun onSuccess(t: Boolean) {
                                    if (t) {
                                        showCustomToast(getString(if (force) R.string.CP_ForceRelieveSuccess else R.string.CP_WaitingForAgreement))
                                        if (force) {
                                            setResult(Activity.RESULT_OK)
                                            finish()
                                        }
                                    } else {
                                        showCustomToast(getString(R.string.CP_BreakupFailed))
                                    }
                                }

                                override fun onError(code: Int, t: Throwable): Boolean {
                                    // The base handler runs first. The extra handling below only
                                    // adds behaviour on top of it.
                                    super.onError(code, t)
                                    // A 400 whose message is exactly "COIN_LOW" opens the pay
                                    // sheet and returns true. Every other error returns false.
                                    if (code == 400 && (t.message ?: "") == "COIN_LOW") {
                                        showBottomPayDialog(this@LoveSpaceActivity, 39)
                                        return true
                                    }
                                    return false
                                }

                                override fun onComplete() {
                                    super.onComplete()
                                }
                            })
                }

                // Second confirmation step. Its text quotes cp.divorce_coin from the config, or 0
                // when the config or cp section is missing. Only the right button sends the
                // request, and the dialog cannot be cancelled by tapping outside or pressing back.
                fun showConfirm(force: Boolean) {
                    val dialog = RoomConfirmDialog(this@LoveSpaceActivity,
                        getString(R.string.CP_ConfirmOverTitle),
                        getString(R.string.CP_BreakupByOneSideAlert, " " + (Config.getConfigValue()?.cp?.divorce_coin ?: 0)),
                            getString(R.string.Common_Cancel), getString(R.string.Common_SureTitle))
                    dialog.setCancelable(false)
                    dialog.setButtonTextColor(Color.parseColor("#333333"), Color.parseColor("#333333"))
                    dialog.setButtonBg(R.drawable.bt_20_edeef2_selector, R.drawable.bt_20_fff133_selector)
                    dialog.setButtonHeight(40)
                    dialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                        override fun onLeftButtonClick() {
                        }

                        override fun onRightButtonClick() {
                            post(force)
                        }

                    })
                    dialog.show()
                }

                // First dialog. It quotes the divorce coin cost and divorce_days, each defaulting
                // to 0. The left button leads to a forced break-up, the right button to an agreed
                // one. Both buttons go on to showConfirm, so no request is sent from here.
                val dialog = RoomConfirmDialog(this@LoveSpaceActivity, getString(R.string.CP_RelieveRelationship),
                    getString(R.string.CP_ForceBreakupByOneSideAlert, "${Config.getConfigValue()?.cp?.divorce_coin ?: 0} ", "${Config.getConfigValue()?.cp?.divorce_days ?:0} "),
                    getString(R.string.CP_ForceBreakup), getString(R.string.CP_ConsultRelieve), true)
                dialog.setButtonTextColor(Color.parseColor("#333333"), Color.parseColor("#333333"))
                dialog.setButtonBg(R.drawable.bt_20_edeef2_selector, R.drawable.bt_20_fff133_selector)
                dialog.setButtonHeight(40)
                dialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                    override fun onLeftButtonClick() {
                        showConfirm(true)
                    }
                    override fun onRightButtonClick() {
                        showConfirm(false)
                    }
                })
                dialog.show()
            }
        })
    }

    /**
     * Confirms a ring change before sending it. Cancel does nothing, and both buttons dismiss the
     * dialog.
     */
    private fun showChangeRingDialog(id: Int?) {
        fun onBtnClick(is_send: Boolean) {
            when (is_send) {
                true -> {
                    // Inside the id?.apply block below, id is already non-null, so the 0 fallback
                    // is never reached from this dialog.
                    val tmpId = id ?: 0
                    changeRing(tmpId)
                }
                false -> {
                }
            }
        }

        // A null id skips the dialog entirely.
        id?.apply {
            val dialog = RoomConfirmDialog(this@LoveSpaceActivity, getString(R.string.CP_ChangeRing), getString(R.string.CP_ChangeSure),
                    getString(R.string.Common_Cancel), getString(R.string.Common_SureTitle))
            dialog.setCancelable(true)
            dialog.setButtonTextColor(Color.parseColor("#333333"), Color.parseColor("#333333"))
            dialog.setButtonBg(R.drawable.bt_20_edeef2_selector, R.drawable.bt_20_fff133_selector)
            dialog.setButtonHeight(40)
            dialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                override fun onLeftButtonClick() {
                    onBtnClick(false)
                    dialog.dismiss()
                }

                override fun onRightButtonClick() {
                    onBtnClick(true)
                    dialog.dismiss()
                }
            })
            dialog.show()
        }
    }

    /**
     * Binds owned rings into grid cells. Each cell shows the ring's cover image.
     */
    inner class MyAdapter(list: List<MallGoodsConfigBean>) : BaseQuickAdapter<MallGoodsConfigBean, BaseViewHolder>(com.zalrorel.winkchat.R.layout.item_sended_ring, list) {
        var bgs = intArrayOf(
                R.drawable.shape_ring_bg1,
                R.drawable.shape_ring_bg2,
                R.drawable.shape_ring_bg3,
                R.drawable.shape_ring_bg4,
                R.drawable.shape_ring_bg5
        )
        var random = Random()
        override fun convert(helper: BaseViewHolder, item: MallGoodsConfigBean?) {
            (helper.getView<ImageView>(com.zalrorel.winkchat.store2.R.id.iv)).loadUrl(item?.video?.cover?.small_url)
            // The background is picked at random on every bind, so the same ring can change colour
            // when it is rebound. nextInt(100) gives 0 to 99, and modulo 5 maps that onto the five
            // drawables. For example, 37 % 5 = 2 selects shape_ring_bg3.
            helper.setBackgroundRes(R.id.item, bgs[random.nextInt(100) % bgs.size])
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every return to the screen, for example after coming back from
        // ChangeRingActivity.
        getCpData()
    }

    /**
     * A loading indicator is shown before the request and dismissed in onComplete. On success the
     * new id is broadcast instead of the view being updated here, so the update runs through the
     * ChangeRingBusBean subscriber.
     */
    fun changeRing(id: Int) {
        showLoading()
        PostRequest.getPostRequest().changeRing(id, false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<Boolean>(this) {
            override fun onSuccess(result: Boolean) {
                RxBus2.getInstance().post(ChangeRingBusBean(id))
            }

            override fun onComplete() {
                super.onComplete()
                dismissLoading()
            }
        })
    }

    /**
     * Each call shows a loading indicator and sends a new getCpState request. Earlier requests are
     * not cancelled, so overlapping calls each bind their result as it arrives.
     */
    fun getCpData() {
        showLoading()
        PostRequest.getPostRequest().getCpState(userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<CPStatesBean>(this) {
            override fun onSuccess(bean: CPStatesBean) {
                data = bean
                this@LoveSpaceActivity.iv_left_head.loadUrl(data?.user?.photo?.small_url)
                this@LoveSpaceActivity.iv_left_head.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        val activity = this@LoveSpaceActivity.iv_left_head.activity
                        val intent = Intent(activity, UserInfoActivity::class.java)
                        intent.putExtra("account_key", data?.user?.id)
                        if (true) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        }
                        activity.startActivity(intent)
                    }
                })
                this@LoveSpaceActivity.tv_name_man.text = data?.user?.name
                // A gender of 1 selects the "man" ring frame. Any other value, including a null
                // user, selects the "woman" frame.
                this@LoveSpaceActivity.oval_left.setBackgroundResource(if (data?.user?.gender == 1) R.drawable.shape_iv_ring_man else R.drawable.shape_iv_ring_woman)
                this@LoveSpaceActivity.iv_right_head.loadUrl(data?.peer?.photo?.small_url)
                this@LoveSpaceActivity.iv_right_head.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        val activity = this@LoveSpaceActivity.iv_right_head.activity
                        val intent = Intent(activity, UserInfoActivity::class.java)
                        intent.putExtra("account_key", data?.peer?.id)
                        if (true) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        }
                        activity.startActivity(intent)
                    }
                })
                this@LoveSpaceActivity.tv_name_woman.text = data?.peer?.name
                this@LoveSpaceActivity.oval_right.setBackgroundResource(if (data?.peer?.gender == 1) R.drawable.shape_iv_ring_man else R.drawable.shape_iv_ring_woman)
                // Pads the day count to three digits. For example, 7 becomes "007", 42 becomes
                // "042" and 150 stays "150".
                if (bean.days < 10) {
                    this@LoveSpaceActivity.tv_day.text = "00" + bean.days
                } else if (10 <= bean.days && 99 >= bean.days) {
                    this@LoveSpaceActivity.tv_day.text = "0" + bean.days
                } else {
                    this@LoveSpaceActivity.tv_day.text = "" + bean.days
                }

                // The break-up button and the ring-change entry are set up only when the signed-in
                // user is one of the two members. Otherwise their visibility and listeners are
                // left as the layout sets them.
                if (UserManager.getInstance().isMe(data?.user?.id) || UserManager.getInstance().isMe(data?.peer?.id)) {
                    this@LoveSpaceActivity.breakUp.visibility = View.VISIBLE
                    // The hint next to the ring stays visible until the user taps the ring once.
                    // The persisted "isClickChangeRing" flag then keeps it hidden on every later
                    // fetch.
                    if (SPUtils.getInstance().getBoolean("isClickChangeRing")) {
                        this@LoveSpaceActivity.tv_src.visibility = View.INVISIBLE
                    } else {
                        this@LoveSpaceActivity.tv_src.visibility = View.VISIBLE
                    }
                    this@LoveSpaceActivity.iv_ring.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            if (v == null) {
                                uploadNullPointerException()
                            }
                            this@LoveSpaceActivity.tv_src.visibility = View.INVISIBLE
                            SPUtils.getInstance().put("isClickChangeRing", true)
                            // Passes the current ring_id and the same userId so the next screen
                            // can mark the ring in use.
                            startActivity(Intent(this@LoveSpaceActivity, ChangeRingActivity::class.java).putExtra("ringId", bean.ring_id).putExtra("userId", userId))
                        }
                    })
                }
                this@LoveSpaceActivity.tv_qmd.visibility = View.VISIBLE
                this@LoveSpaceActivity.tv_qmd.text = getString(R.string.CP_Intimacy) + bean.intimacy
                // created_at is treated as seconds and scaled to milliseconds. For example,
                // 1,600,000,000 becomes 1,600,000,000,000.
                val timeStr: String = DateUtils.date2yyyyMMdd3(bean.created_at.toLong() * 1000)
                this@LoveSpaceActivity.tv_time.text = getString(R.string.CP_DeclarationOfLove, timeStr)
                // Same type-1, non-empty video url check as the bus handler. It plays the current
                // ring when the page loads.
                val itemBean = Config.getConfig().result?.itemMap?.get(bean.ring_id)
                if (itemBean != null && itemBean.type == 1 && !TextUtils.isEmpty(itemBean.video?.url)) {
                    SvgaCacheManager.getVideo(itemBean.video?.url!!, object : SvgaCacheManager.onSvgaListener {
                        override fun onSuccess(item: SVGAVideoEntity, index: Int) {
                            findViewById<SVGAImageView>(R.id.iv_ring)?.setVideoItem(item)
                            findViewById<SVGAImageView>(R.id.iv_ring)?.startAnimation()
                        }

                        override fun onFailed() {
                        }
                    })
                }
                // In the second avatar pair, whoever has the same id as from_id is placed on the
                // left, along with their frame and speech-bubble colours. The vows below are
                // always bound vow to the left and vow2 to the right, whichever order the avatars
                // take.
                if (bean.from_id == bean.user.id) {
                    this@LoveSpaceActivity.iv_left_head2.loadUrl(data?.user?.photo?.small_url)
                    this@LoveSpaceActivity.oval_left2.setBackgroundResource(if (data?.user?.gender == 1) R.drawable.shape_iv_ring_man else R.drawable.shape_iv_ring_woman)
                    this@LoveSpaceActivity.tv_xy_left.setBackgroundResource(if (data?.user != null && data?.user?.gender == 1) R.drawable.shape_xy_left_man_bg else R.drawable.shape_xy_left_woman_bg)
                    this@LoveSpaceActivity.iv_right_head2.loadUrl(data?.peer?.photo?.small_url)
                    this@LoveSpaceActivity.oval_right2.setBackgroundResource(if (data?.peer?.gender == 1) R.drawable.shape_iv_ring_man else R.drawable.shape_iv_ring_woman)
                    this@LoveSpaceActivity.tv_xy_right.setBackgroundResource(if (data?.peer?.gender == 1) R.drawable.shape_xy_right_man_bg else R.drawable.shape_xy_right_woman_bg)
                } else {
                    this@LoveSpaceActivity.iv_left_head2.loadUrl(data?.peer?.photo?.small_url)
                    this@LoveSpaceActivity.oval_left2.setBackgroundResource(if (data?.peer?.gender == 1) R.drawable.shape_iv_ring_man else R.drawable.shape_iv_ring_woman)
                    this@LoveSpaceActivity.tv_xy_left.setBackgroundResource(if (data?.peer?.gender == 1) R.drawable.shape_xy_left_man_bg else R.drawable.shape_xy_left_woman_bg)
                    this@LoveSpaceActivity.iv_right_head2.loadUrl(data?.user?.photo?.small_url)
                    this@LoveSpaceActivity.oval_right2.setBackgroundResource(if (data?.user?.gender == 1) R.drawable.shape_iv_ring_man else R.drawable.shape_iv_ring_woman)
                    this@LoveSpaceActivity.tv_xy_right.setBackgroundResource(if (data?.user?.gender == 1) R.drawable.shape_xy_right_man_bg else R.drawable.shape_xy_right_woman_bg)
                }
                this@LoveSpaceActivity.tv_xy_left.setText(bean.vow)
                this@LoveSpaceActivity.tv_xy_right.setText(bean.vow2)
                val beans = ArrayList<MallGoodsConfigBean>()
                // Keeps only rings found in the config map that are of type 1 and have a cover
                // small_url. Ids with no match are skipped.
                bean.rings?.forEach {
                    val tmp = Config.getConfig().result?.itemMap?.get(it)
                    if (tmp != null && tmp.type == 1 && !TextUtils.isEmpty(tmp.video?.cover?.small_url)) {
                        beans.add(tmp)
                    }
                }
                // When no ring passes the filter, setNewData is not called, so the grid keeps
                // whatever it showed before.
                if (beans.isNotEmpty()) {
                    myAdapter?.setNewData(beans)
                }
            }

            override fun onError(code: Int, t: Throwable): Boolean {
                // SERVER_RESULT_ERROR returns false without calling the base NetResult error
                // handling. Every other code goes through super.onError.
                if (code == NetResult.SERVER_RESULT_ERROR) {
                    return false
                }
                return super.onError(code, t)
            }

            override fun onComplete() {
                super.onComplete()
                // Dismisses the indicator that getCpData showed. The base onComplete runs first.
                dismissLoading()
            }
        })
    }
}
