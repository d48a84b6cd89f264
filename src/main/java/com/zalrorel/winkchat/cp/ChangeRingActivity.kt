/*
 * Shows the CP ring currently in use and a three-column grid of rings the user can switch to, and
 * lets the user swap rings. Data comes from getCpState for the userId passed in the intent. Ring
 * ids are resolved through Config's itemMap, and only entries of type 1 are shown, both in the
 * header and in the grid. Tapping a grid item asks for confirmation; change() then posts
 * changeRing, updates the header, broadcasts a ChangeRingBusBean and reloads. The data reloads on
 * every onResume and whenever a ChangeRingEvent arrives on RxBus2.
 */
package com.zalrorel.winkchat.cp

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.ChangeRingEvent
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.user.MallActivity
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Random

@SuppressLint("CheckResult")
class ChangeRingActivity : BaseActivity() {

    /**
     * Id whose CP state is loaded. It is set from the "userId" intent extra in onCreate and falls
     * back to an empty string when the extra is absent.
     */
    var userId=""
    /**
     * Created in onCreate with an empty list, so its empty view shows until getCpData supplies at
     * least one ring.
     */
    var myAdapter: ChangeRingActivity.MyAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                finish()
            }

        })
        findViewById<ImageView>(R.id.iv_question).setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
            }

        })
        findViewById<RecyclerView>(R.id.rc).layoutManager=GridLayoutManager(this,3)
        userId=intent.getStringExtra("userId")?:""

        myAdapter= MyAdapter( mutableListOf())

        // The adapter shows this view while its list is empty, and its button opens MallActivity.
        val emptyView=View.inflate(this,R.layout.empty_change_ring,null)
        emptyView.findViewById<TextView>(R.id.tv_goto).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                startActivity(Intent(this@ChangeRingActivity,MallActivity::class.java))
            }

        })
        myAdapter?.setEmptyView(emptyView)
        findViewById<RecyclerView>(R.id.rc).adapter=myAdapter
        // The position indexes the adapter's current data, which getCpData replaces. The tapped
        // bean's id is what change() sends.
        myAdapter?.setOnItemClickListener { adapter, view, position ->
            myAdapter?.data?.get(position)?.let { bean ->
                bean.id.let {id->

                    val dialog = RoomConfirmDialog(this,
                        getString(R.string.CP_ChangeRing),
                        getString(R.string.CP_ChangeSure),
                        getString(R.string.Common_Cancel), getString(R.string.Common_SureTitle))
                    dialog.setCancelable(true)
                    dialog.setButtonTextColor(Color.parseColor("#333333"),Color.parseColor("#333333"))
                    dialog.setButtonBg(R.drawable.bt_20_edeef2_selector,R.drawable.bt_20_fff133_selector)
                    dialog.setButtonHeight(40)
                    dialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                        override fun onLeftButtonClick() {
                            dialog.dismiss()
                        }

                        // Confirming passes the tapped ring's id to change().
                        override fun onRightButtonClick() {
                            change(id)
                        }

                    })
                    dialog.show()

                }
            }

        }
        // Reloads the CP state whenever a ChangeRingEvent is posted. The subscription's Disposable
        // is handed to the activity's add() in onSubscribe.
        RxBus2.getInstance().toObservable(ChangeRingEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
            Observer<Any> {
            override fun onSubscribe(d: Disposable) {
                this@ChangeRingActivity.add(d)            }

            override fun onNext(t: Any) {
                // A value that is not a ChangeRingEvent throws on the cast. That error, or any
                // failure in getCpData, goes to onError and is reported to Bugly instead of
                // escaping onNext.
                try {
                    t as ChangeRingEvent
                    getCpData()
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
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, so returning from
        // MallActivity reloads the header and grid.
        getCpData()
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_change_ring
    }

    inner class MyAdapter(list: MutableList<MallGoodsConfigBean>) : BaseQuickAdapter<MallGoodsConfigBean, BaseViewHolder>(R.layout.item_change_ring, list) {
        /**
         * Five item backgrounds, chosen at random in convert.
         */
        var bgs = intArrayOf(R.drawable.shape_ring_bg1,R.drawable.shape_ring_bg2,R.drawable.shape_ring_bg3,
            R.drawable.shape_ring_bg4,R.drawable.shape_ring_bg5)
        var random = Random()

        override fun convert(helper: BaseViewHolder, item: MallGoodsConfigBean) {
            helper.getView<ImageView>(com.zalrorel.winkchat.store2.R.id.iv).loadUrl(item.video?.cover?.big_url)
            helper.getView<TextView>(com.zalrorel.winkchat.store2.R.id.tv).text = item.name
            // nextInt(100) yields 0 to 99, and the modulo maps that onto the five backgrounds. For
            // example, 37 % 5 = 2 picks shape_ring_bg3. A new pick is made on each bind, so a
            // cell's background can change when it is rebound.
            val index = random.nextInt(100)
            helper.setBackgroundRes(com.zalrorel.winkchat.store2.R.id.iv, bgs[index % bgs.size])
        }
    }

    /**
     * Asks the server to switch to ring_id, showing a loading indicator that onComplete clears.
     * Only a true result updates the screen; a false result leaves everything as it was.
     */
    private fun change(ring_id:Int){
        showLoading()
        PostRequest.getPostRequest().changeRing(ring_id,false).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: NetResult<Boolean>(this) {
                override fun onSuccess(result: Boolean) {
                    if (result){
                        showToast(getString(R.string.CP_ChangeRingSucccess))
                        // The header is updated from the local Config entry only when that entry
                        // is type 1 with a non-empty cover URL. Otherwise the old header stays
                        // until getCpData reloads it.
                        val bean=Config.getConfig().result?.itemMap?.get(ring_id)
                        if (bean?.type==1) {
                            if (!TextUtils.isEmpty(bean.video?.cover?.big_url)) {
                                findViewById<ImageView>(R.id.iv).loadUrl(bean.video?.cover?.big_url)
                                findViewById<TextView>(R.id.tv).text = bean.name

                            }
                        }
                        // Announces the new ring id to other RxBus2 subscribers, then reloads the
                        // grid from the server.
                        RxBus2.getInstance().post(ChangeRingBusBean(ring_id))

                        getCpData()
                    }
                }

                override fun onComplete() {
                    super.onComplete()
                    dismissLoading()
                }
            })
    }

    /**
     * Loads the CP state for userId and refreshes both the header and the grid. It shows the
     * loading indicator and clears it in onComplete.
     */
    private fun getCpData(){
        showLoading()
        PostRequest.getPostRequest().getCpState(userId).
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
        subscribe(object : NetResult<CPStatesBean>(this) {
            override fun onSuccess(result: CPStatesBean) {
                // ring_id is the ring in use. Its header is shown only for a type 1 item that has
                // a cover URL.
                val itemBean=Config.getConfig().result?.itemMap?.get(result.ring_id)
                if (itemBean?.type==1) {
                    if (!TextUtils.isEmpty(itemBean.video?.cover?.big_url)) {
                        findViewById<ImageView>(R.id.iv).loadUrl(itemBean.video?.cover?.big_url)
                        findViewById<TextView>(R.id.tv).text = itemBean.name

                    }
                }
               // Ring ids missing from itemMap, or of a type other than 1, are dropped. For
               // example, ids [3, 7] where only 7 maps to a type 1 item give a one-item grid.
               val rings= mutableListOf<MallGoodsConfigBean>()
                result.rings?.forEach {
                     Config.getConfig().result?.itemMap?.get(it)?.let {ringBean->
                         if (ringBean.type==1)rings.add(ringBean)
                     }
                }
                // An empty result skips setNewData, so whatever list the adapter already holds
                // stays on screen.
                if (rings.isNotEmpty()){
                    myAdapter?.setNewData(rings)
                }
            }

            // Code -4 returns false without going through NetResult's default handling; every
            // other code is delegated to it.
            override fun onError(code: Int, t: Throwable): Boolean {
                when(code){
                    -4->{
                         return false
                    }
                }
                return super.onError(code, t)
            }

            override fun onComplete() {
                super.onComplete()
                dismissLoading()
            }
        })
    }

}
