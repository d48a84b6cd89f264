/*
 * Shows a seven-day check-in dialog that loads per-day coin rewards from Config, asks the server
 * for today's check-in state, and lets the user check in once. getSignQuery runs from onCreate and
 * sets which day overlays are shown and whether the button is enabled. A click calls doSignIn,
 * which on success runs getSignQuery again, shows the reward panel and invokes getAward. Each
 * request's Disposable goes through add into one CompositeDisposable, which is cleared when the
 * dialog is dismissed.
 */
package com.zalrorel.winkchat.view.alert

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.SignQuery
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * getAward is invoked only after the server confirms a successful check-in, so callers can refresh
 * coin balances there.
 */
class SignInDialog(context: Context,var getAward:(()->Unit)) : Dialog(context), DialogInterface.OnDismissListener, INetObserver {

    var continueDays : Int = 0 //累计签到天数
    var currentDay : Int = 0//当前是签到周期中的第几天

    /**
     * Overlays that mark a day as already checked in; index i stands for day i+1.
     */
    internal var fraeLayouts = arrayListOf<FrameLayout>()
    private var textViews = arrayListOf<TextView>()
    private var imageViews = arrayListOf<ImageView>()
    /**
     * Coin reward per day from Config; entry i is the reward for day i+1.
     */
    internal var sign_coin7 :List<Int> = arrayListOf()

    /**
     * 用来管理 rxjava 限定请求时候对应的  Disposable
     */
    private var disposables: CompositeDisposable? = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sign_in)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
        setOnDismissListener(this)

        for(i in 0..7){
            fraeLayouts.add(findViewById(R.id.fl1))
            fraeLayouts.add(findViewById(R.id.fl2))
            fraeLayouts.add(findViewById(R.id.fl3))
            fraeLayouts.add(findViewById(R.id.fl4))
            fraeLayouts.add(findViewById(R.id.fl5))
            fraeLayouts.add(findViewById(R.id.fl6))
            fraeLayouts.add(findViewById(R.id.fl7))

            textViews.add(findViewById(R.id.tv_coin1))
            textViews.add(findViewById(R.id.tv_coin2))
            textViews.add(findViewById(R.id.tv_coin3))
            textViews.add(findViewById(R.id.tv_coin4))
            textViews.add(findViewById(R.id.tv_coin5))
            textViews.add(findViewById(R.id.tv_coin6))
            textViews.add(findViewById(R.id.tv_coin7))

            imageViews.add(findViewById(R.id.iv_coin1))
            imageViews.add(findViewById(R.id.iv_coin2))
            imageViews.add(findViewById(R.id.iv_coin3))
            imageViews.add(findViewById(R.id.iv_coin4))
            imageViews.add(findViewById(R.id.iv_coin5))
            imageViews.add(findViewById(R.id.iv_coin6))
            imageViews.add(findViewById(R.id.iv_coin7))
        }

        // Dismissing here also runs onDismiss, which clears pending requests.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            this.dismiss()
        }

        // Start with every day unmarked; the query result reveals the checked-in days.
        for(i in fraeLayouts){
            i.visibility = View.INVISIBLE
        }

        val config = Config.getConfig()
        sign_coin7 = config.result.sign_coin7

        // Labels only as many days as the config provides rewards for.
        for(i in sign_coin7.indices){
            textViews[i].text = context.getString(R.string.Common_Coin)+"x"+sign_coin7[i]
        }

        getSignQuery()
    }

    //查询每日签到状态
    internal fun getSignQuery() {
        PostRequest.getPostRequest()
                .dailySignQuery1()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<SignQuery.result>(this@SignInDialog) {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(result: SignQuery.result) {
                        continueDays = result.continue_days
                        currentDay = result.current_day
                        findViewById<TextView>(R.id.tv_day).text = "$continueDays"+context.getString(R.string.Time_Day2)

                        // Marks the days before today, e.g. currentDay 3 shows the overlays at
                        // indices 0 and 1.
                        for(i in 0..7){
                            if(i < currentDay-1){
                                fraeLayouts[i].visibility = View.VISIBLE
                            }
                        }

                        // Equal counts mean today is already checked in, so today's overlay is
                        // shown too, e.g. both 3 shows index 2; the currentDay > 0 check keeps the
                        // index from becoming -1.
                        if(continueDays == currentDay && currentDay > 0){
                            fraeLayouts[continueDays-1].visibility = View.VISIBLE
                        }

                        // Already checked in today: the button becomes a disabled, restyled label,
                        // so no second check-in can start from it.
                        if(continueDays == currentDay){
                            findViewById<TextView>(R.id.tv_ok).setTextColor(Color.parseColor("#333333"))
                            findViewById<TextView>(R.id.tv_ok).setBackgroundResource(R.drawable.shape_sing_in_ok)
                            findViewById<TextView>(R.id.tv_ok).text = context.getString(R.string.Coin_dayNewSign)
                            findViewById<TextView>(R.id.tv_ok).isEnabled = false
                        }else{
                            // Clicks are throttled to 500 ms so quick taps do not send duplicate
                            // check-in requests.
                            findViewById<TextView>(R.id.tv_ok).setOnClickListener (object : OnPreventRepeatedClickListener(500){
                                override fun onPreventClick(v: View?) {
                                    if (v == null) {
                                        uploadNullPointerException()
                                    }
                                    // Today's reward is looked up by currentDay-1, e.g. day 3
                                    // gives sign_coin7[2]; this needs currentDay between 1 and the
                                    // size of sign_coin7.
                                    doSignIn(sign_coin7[currentDay-1])
                                }
                            })
                        }
                    }

                })
    }

    //开始签到
    internal fun doSignIn(get:Int) {
        PostRequest.getPostRequest().dailyRewards1()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this@SignInDialog) {
                    override fun onSuccess(result: Boolean) {
                        //签到成功
                        if(result){
                            // Querying again refreshes the overlays and turns the button into the
                            // disabled "signed" state.
                            getSignQuery()
                            findViewById<FrameLayout>(R.id.fl).visibility = View.VISIBLE
                            // The reward shown is the amount chosen at click time, not a value
                            // returned by the server.
                            findViewById<TextView>(R.id.tv1).text = String.format(context.getString(R.string.Coin_CongraGetCoin),get)
                            findViewById<TextView>(R.id.tv_know).setOnClickListener {
                                findViewById<FrameLayout>(R.id.fl).visibility = View.INVISIBLE
                            }

                            // Runs only when result is true; a false result leaves the dialog
                            // unchanged.
                            getAward.invoke()
                        }
                    }
                })
    }

    /**
     * clear disposes every tracked request so callbacks no longer touch the dismissed views; the
     * composite stays usable for later requests.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        disposables?.clear()
    }

    /**
     * Disposables from each request are collected here; null ones are ignored.
     */
    override fun add(d: Disposable?) {
        d?.let { disposables?.add(it) }
    }
}
