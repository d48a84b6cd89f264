/*
 * Shows a ring proposal screen in one of two modes, chosen by the isReceive extra: answering a
 * proposal (accept or reject) or starting one by giving a ring. onCreate copies the intent extras
 * into fields, sets up the views for the mode and wires the click handlers and a bus subscription.
 * onResume reloads the user's rings into rings each time the screen comes to the front. The send
 * button reads that list to pick a dialog. accept and reject each disable their button while the
 * request runs.
 */
package com.zalrorel.winkchat.cp

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.bag.BuyRingEvent
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.SelectGiveGiftActivity
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SendRingActivity : BaseActivity() {
    /**
     * Picks which of the two view setups in onCreate runs and whether the accept/reject row can
     * show at all.
     */
    var isReceive = false
    var userId = ""
    var isSelf = false
    /**
     * Defaults to 0 when the proposalId extra is absent; it is sent unchanged with both acceptCp
     * and rejectCp.
     */
    var proposal_id = 0
    var msg = ""// 消息
    /**
     * Stays null until the first loadRings success, then is replaced wholesale on each later load;
     * the send handler treats null and empty the same.
     */
    var rings: List<PropListBean>? = null
    var data: CPStatesBean? = null

    override fun getLayoutId(): Int = R.layout.activity_send_ring

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isSelf = intent.getBooleanExtra("isSelf", false)
        isReceive = intent.getBooleanExtra("isReceive", false)
        val isHandle = intent.getBooleanExtra("isHandle", false)
        userId = intent.getStringExtra("userId") ?: ""
        proposal_id = intent.getIntExtra("proposalId", 0)
        msg = intent.getStringExtra("msg") ?: ""

        if (TextUtils.isEmpty(userId)) finish()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                finish()
            }
        })

        if (isReceive) {
            // 我接收到的
            findViewById<TextView>(R.id.tv_send).visibility = View.GONE
            findViewById<TextView>(R.id.tv_title).text = msg
            // The accept/reject row is hidden when userId is the current user or the isHandle
            // extra is true, so the user cannot answer their own proposal or answer one twice.
            if (UserManager.getInstance().isMe(userId) || isHandle) findViewById<LinearLayout>(R.id.ll_accept_reject).visibility = View.GONE // 是自己发起的或者已经进行处理，不能再修改
            findViewById<TextView>(R.id.tv_1).text = getString(R.string.CP_AcceptTip)
        } else {
            // 我自己发起的
            findViewById<LinearLayout>(R.id.ll_accept_reject).visibility = View.GONE
            findViewById<TextView>(R.id.tv_send).text = getString(R.string.CP_GiveRing)
            findViewById<TextView>(R.id.tv_1).text = getString(R.string.CP_SpaceDesc)
            findViewById<TextView>(R.id.tv_title).text = if (isSelf) getString(R.string.CP_ProfessMe) else getString(R.string.CP_ProfessOther)
        }

        findViewById<TextView>(R.id.tv_send).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // With no rings the user is sent to NoRingDialog to get one; otherwise
                // SelectRingDialog lists the loaded rings.
                if (rings == null || rings!!.isEmpty()) showNoRingDialog()
                else showSelectRingDialog(isSelf)
            }
        })

        // 当背包购买戒指事件
        RxBus2.getInstance().toObservable(BuyRingEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
            // The disposable is handed to the activity's add method rather than kept in a local.
            override fun onSubscribe(d: Disposable) {
                add(d)
            }

            override fun onNext(t: Any) {
                try {
                    // A cast failure is caught and passed to onError, which only reports it
                    // through CrashReport. Because onError is called by hand, the upstream is not
                    // ended, and later purchase events still arrive.
                    t as BuyRingEvent
                    showGiveGiftDialog(t.goods_id)// 显示选择赠送礼物弹窗
                } catch (e: Throwable) {
                    onError(e)
                }
            }

            override fun onError(e: Throwable) {
                CrashReport.postCatchedException(e)
            }

            override fun onComplete() {
            }
        })

        findViewById<TextView>(R.id.tv_reject).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                reject()
            }
        })

        findViewById<TextView>(R.id.tv_accept).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                accept()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just once, so a ring gained on another screen is in rings when
        // the user comes back. The loading indicator stays up until onComplete.
        loadRings()
    }

    private fun showGiveGiftDialog(giftId: Int) {
        val intent = Intent(getActivity(), SelectGiveGiftActivity::class.java)
        intent.putExtra(SelectGiveGiftActivity.SELECT_GIFT_ID, giftId)
        getActivity().startActivity(intent)
    }

    private fun showSelectRingDialog(isSelf: Boolean) {
        // rings!! is reached only from the send handler after it has checked that rings is
        // non-null and non-empty.
        SelectRingDialog(this, rings!!, userId, isSelf) {}.show()
    }

    private fun showNoRingDialog() {
        // The dialog returns a goods id. For isSelf it opens the gift picker with that id;
        // otherwise it opens SendRingMessageDialog aimed at userId.
        NoRingDialog(this) { goodId ->
            if (isSelf) showGiveGiftDialog(goodId)
            else SendRingMessageDialog(this, userId, goodId).show()
        }.show()
    }

    private fun loadRings() {
        showLoading()
        PostRequest.getPostRequest().getPropList(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<List<PropListBean>>(this) {
            override fun onSuccess(result: List<PropListBean>) {
                // Only the success path sets rings; dismissLoading runs in onComplete.
                rings = result
            }

            override fun onComplete() {
                super.onComplete()
                dismissLoading()
            }
        })
    }

    private fun accept() {
        // Disabling the button blocks a second accept while the request is running. onComplete
        // turns it back on.
        findViewById<TextView>(R.id.tv_accept).isEnabled = false
        PostRequest.getPostRequest().acceptCp(userId, proposal_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<Boolean>(this) {
            override fun onSuccess(result: Boolean) {
                // A true result closes the screen. A false result leaves it open with a retry
                // toast, so the button can be pressed again once onComplete has run.
                if (result) {
                    showToast(R.string.CP_AcceptSuccess)
                    finish()
                } else showToast(R.string.CP_AcceptFailedTryAgain)
            }

            override fun onComplete() {
                super.onComplete()
                findViewById<TextView>(R.id.tv_accept).isEnabled = true
            }
        })
    }

    private fun reject() {
        // Works like accept with rejectCp and its own button, so a reject running does not disable
        // accept.
        findViewById<TextView>(R.id.tv_reject).isEnabled = false
        PostRequest.getPostRequest().rejectCp(userId, proposal_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<Boolean>(this) {
            override fun onSuccess(result: Boolean) {
                if (result) {
                    showToast(R.string.CP_RefuseSuccess)
                    finish()
                } else showToast(R.string.CP_RefuseFailedTryAgain)
            }

            override fun onComplete() {
                super.onComplete()
                findViewById<TextView>(R.id.tv_reject).isEnabled = true
            }
        })
    }
}
