/*
 * Requests a wheel turn for the room and shows the returned grids straight away, without the
 * spinning animation.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.model.beans.RoomWheelGrid
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.HandlerPool

suspend fun RoomPrizeDrawActivity.requestResultWithNotAnimator(roomId: Int, button: Int){

        iPost.turnWheel(roomId, button).checkAndGet(this, observer = GiftErrorHandler(this))
                .let { gridList: ArrayList<RoomWheelGrid> ->
                    HandlerPool.removeAt(loopRunnable)
                    // Button 1 shows only the first grid, while 2 and 3 pass the whole list; any
                    // other value shows nothing but still clears the rotating flag.
                    when (button) {
                        1 -> showResult1(gridList[0])
                        2 -> showResult5(gridList)
                        3 -> showResult10(gridList)
                    }
                    rotateing = false
                }


}
