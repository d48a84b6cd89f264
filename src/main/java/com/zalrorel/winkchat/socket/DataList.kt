/*
 * Tracks pending socket requests by request id, each with a callback and an absolute deadline, and
 * fails any whose deadline passes. Adding a request triggers a sweep that reports expired entries
 * with a timeout failure and reposts itself for the nearest remaining deadline. get hands a
 * callback back once by removing its entry.
 */
package com.zalrorel.winkchat.socket

import android.util.Log
import com.zalrorel.winkchat.utils.HandlerPool
import java.util.concurrent.CopyOnWriteArrayList

class DataList{

    data class MsgData( val rid: Int = 0 , val callBack: TcpCallBack? = null , val time: Long = 0)

    private val dataList = CopyOnWriteArrayList<MsgData>()
    val outTime: Long = 20000L

    fun addData(requestId: Int, callBack: TcpCallBack){
        Log.d("SocketManage", "-currentTime-${System.currentTimeMillis()}")
        dataList.add( MsgData(requestId, callBack, System.currentTimeMillis()+outTime) )
        startCheckout()
    }

    private val checkoutRunnable: Runnable = Runnable {
        startCheckout()
    }

    // Fails expired requests and schedules the next check for the nearest deadline
    private fun startCheckout(){
        HandlerPool.removeAt(checkoutRunnable)
        // The delay starts at outTime, so an empty list is rechecked after 20000 ms; an entry due
        // at 21000 checked at 6000 shortens it to 15000.
        var minTime = outTime
        dataList.forEach {
            if(it.time <= System.currentTimeMillis()){
                dataList.remove(it)
                it.callBack?.onFailure(Throwable("Connection timeout"))
            }else if(minTime > it.time - System.currentTimeMillis()){
                minTime = it.time - System.currentTimeMillis()
            }
        }
        HandlerPool.postDelayed( minTime, checkoutRunnable)
    }

    /**
     * Only reports presence; unlike get it leaves the entry pending, so its timeout can still
     * fire.
     */
    fun containsKey( key: Int): Boolean{
        var boo = false
        dataList.forEach {
            if( key == it.rid  ){
                boo = true
                return boo
            }
        }
        return boo
    }
    /**
     * Only the first entry with a matching rid is removed, so a duplicate id stays pending.
     */
    fun get( key: Int): TcpCallBack ?{
        dataList.forEach {
            if( key == it.rid  ){
                dataList.remove(it)
                return it.callBack
            }
        }
        return null
    }

}
