/*
 * Handles the server result of a wheel spin. On success it cancels the request timer and starts
 * the animated rotation towards the returned grids; on failure it cancels the timer, hides every
 * select board, clears the rotating flag and may send the user to top up coins. The current board
 * index is shared with the caller through an IntRef, so each success moves that shared value.
 */
package com.zalrorel.winkchat.view

import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.RoomWheelGrid
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import kotlin.jvm.internal.Ref

class RotateResultHandler(
        private val observable: INetObserver,
        observer: INetObserver,
        private val activity: RoomPrizeDrawActivity,
        private val currShowIndex: Ref.IntRef,
        private val button: Int,
        activity1 : RoomPrizeDrawActivity
) : NetResult<Any?>(observer) {
    override fun onSuccess(result: Any?) {
        val gridList: ArrayList<RoomWheelGrid> = result as ArrayList<RoomWheelGrid>
        activity.requestNetRotateTimer?.cancel()
        // Steps the index back by one and wraps below zero to 11, so 0 becomes 11 and 5 becomes 4.
        currShowIndex.element -= 1
        if (currShowIndex.element < 0) {
            currShowIndex.element = 11
        }
        // Button 1 uses 3 and 7000, buttons 2 and 3 use 4 and 9000; any other button returns
        // without starting the rotation.
        val pair :Pair<Int, Long> = when (button){
            1->  3 to 7000L
            2,3 -> 4 to 9000L
            else -> return

        }

        // The modulo keeps the start index inside selectBoard.
        activity.startRotateToResult(currShowIndex.element % activity.selectBoard.size, pair.first, pair.second, gridList)
    }
    override fun onError(code: Int, t: Throwable): Boolean {
        super.onError(code, t)
        activity.requestNetRotateTimer?.cancel()
        activity.selectBoard.forEach { it.visibility = View.INVISIBLE }
        activity.rotateing = false
        // Returns true only for a 400 with message COIN_LOW, after showing a toast and simulating
        // a tap on the add-coin button.
        return when {
            code == 400 && t.message == "COIN_LOW" -> {
                activity.showCustomToast(activity.getString(R.string.Error_CoinLow))
                activity.findViewById<ImageView>(R.id.coin_add).performClick()
                true
            }
            else -> false
        }
    }

    override fun onComplete() {
        super.onComplete()
    }
}
