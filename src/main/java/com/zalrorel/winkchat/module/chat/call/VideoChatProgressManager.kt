/*
 * Runs the countdown shown by a progress view and its timer layout during a video call, keeping a
 * remaining time and the user's coin balance. start seeds both, then shows the layout and starts
 * the view, or calls stop when the time is out of range. addTime, reduceTime, setTime and
 * updateCoin change the time, then restart or stop the view through setViewS.
 */
package com.zalrorel.winkchat.module.chat.call

import android.view.View
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.view.iwidget.RectangleProgressView

class VideoChatProgressManager(
    val isMatch:Boolean,
    private val progressView: RectangleProgressView,
    private val call_small_surface_timer_layout:View
){
    /**
     * Per-minute coin cost, falling back to 200 for a match and 300 otherwise.
     */
    private val minuteCoin = if (isMatch) Config.getConfig()?.result?.cpm1?:200 else Config.getConfig()?.result?.cpm2?:300
    private var time = 0
    private var coin = 0
    fun start(time:Int){
        // A lower time while the view runs only restarts the view, leaving the stored time
        // unchanged.
        if(this.time>time){
            if (!progressView.stop){
                progressView.reStart(progressView.duration,time)
                return
            }else{
                stop()
            }
        }
        this.time = time
        coin = UserManager.getInstance().userInfo?.coin?.toIntOrNull() ?:0
        if(!canStop()){
            progressView.start(time)
            call_small_surface_timer_layout.visibility = View.VISIBLE
        }else{
            stop()
        }
    }
    fun stop(){
        progressView.stop()
        call_small_surface_timer_layout.visibility = View.INVISIBLE
        time = 0
        coin = 0
    }
    fun addTime(time:Int){
        this.time+=time
        setViewS()
    }
    fun reduceTime(time:Int) {
        this.time -=time
        setViewS()
    }
    fun setTime(time: Int) {
        this.time = time
        setViewS()
    }
    fun updateCoin() {
        coin = UserManager.getInstance().userInfo?.coin?.toIntOrNull() ?:0
        // Converts the balance to time, e.g. 500 coins at 200 per minute gives 500*60/200 = 150.
        setTime((coin*60/minuteCoin))
    }
    private fun setViewS(){
        if(canStop()){
            progressView.stop()
        }else{
            progressView.reStart(progressView.duration,time)
        }
    }
    private fun canStop():Boolean{
        return time<=0||time>=Int.MAX_VALUE
    }
}
