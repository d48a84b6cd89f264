/*
 * Queues incoming gift messages for display one at a time and hands the gift to show to a
 * registered callback. addGiftMsg merges each gift into giftList by id, then either shows the
 * first gift when none is showing or shows the current one again with its refreshed data.
 * showNewGift drops the current gift and moves on to the next. Access to giftList is synchronized
 * on the list itself, and currShowGift holds the id of the gift on screen.
 */
package com.zalrorel.winkchat.view.audio.room.manager

import com.zalrorel.winkchat.model.beans.GiftInfo
import com.zalrorel.winkchat.model.beans.GiftLineInfo
import com.zalrorel.winkchat.utils.extend.nullSize

class GiftShowManager private constructor() {

    private var currShowGift: String? = null

    private var giftList: ArrayList<GiftInfo> = ArrayList()

    private var callback: GiftCallback? = null

    fun setCallback(callback: GiftCallback?) {
        this.callback = callback
    }

    interface GiftCallback {
        fun showGiftAnimator(msg: GiftInfo)
    }

    fun destroy() {
        isInit = false
        callback = null
        giftList.clear()
        // Dropping the instance makes the next get() build a fresh manager.
        instance = null
    }

    fun addGiftMsg(msg: GiftLineInfo) {

        // 一次接收多個 gift
        val msgList = msg.toGiftList()

        if (msgList.size > 0) {
            for (gift in msgList) {
                handlerGift(gift)
            }
            synchronized<Unit>(giftList) {
                // 當前沒有禮物在播放
                if (currShowGift == null) {
                    // The list holds at least one gift here, since at least one was just merged
                    // in.
                    val first = giftList[0]
                    currShowGift = first.id
                    callback?.showGiftAnimator(first)
                } else {
                    // The current gift is looked up again so that its updated hits are shown.
                    val filter = giftList.filter { it.id == currShowGift }
                    if (nullSize(filter) != 0) {
                        currShowGift = filter[0].id
                        // 這裡會顯示禮物
                        callback?.showGiftAnimator(filter[0])
                    }
                }
            }
        }
    }

    private fun handlerGift(gift: GiftInfo) {
        synchronized<Unit>(giftList) {
            if (giftList.isNotEmpty()) {
                val size = giftList.size
                var isAddGift = false
                for (i in 0 until size) {
                    // A gift with a known id only updates hits, e.g. A at 3 hits receiving A at 5
                    // becomes 5, with no new entry.
                    if (giftList[i].id == gift.id) {
                        // 禮物要刷新的資料這裡會更新
                        giftList[i].hits = gift.hits
                        isAddGift = true
                        break
                    }
                }
                if (!isAddGift){
                    giftList.add(gift)
                }
            } else {
                giftList.add(gift)
            }
        }
    }

    // 顯示新的 gift
    fun showNewGift() {
        synchronized(giftList) {
            // Removes the gift just shown; when none remain, currShowGift becomes null so the next
            // addGiftMsg shows its first gift.
            val tempList = giftList.filter { currShowGift != it.id }
            giftList.clear()
            giftList.addAll(tempList)
            if (giftList.size > 0) {
                val msg = giftList[0]
                currShowGift = msg.id
                callback?.showGiftAnimator(msg)
            } else {
                currShowGift = null
            }
        }
    }

    companion object {

        private var instance: GiftShowManager? = null

        @JvmStatic
        val LINE_CLICK_SEC = 5

        @JvmStatic
        fun get(): GiftShowManager {
            if (instance == null) {
                instance = GiftShowManager()
            }
            return instance!!
        }

        @JvmStatic
        var isInit = false
    }
}
