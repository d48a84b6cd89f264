/*
 * Shows one gift banner at a time, with the sender's avatar and name, the receiver's name, the
 * gift icon and a count. show() locks onto the first gift id it gets and ignores other ids until
 * goneAndShowNew clears the state. Each accepted update removes the task posted under tag and
 * posts a new hide 5000 ms later. goneAndShowNew plays the exit animation and, 300 ms later, hides
 * the view and asks GiftShowManager for the next gift.
 */
package com.zalrorel.winkchat.view.audio.room.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.GiftInfo
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.view.audio.room.manager.GiftShowManager

class RoomGiftView : ConstraintLayout {
    val tag: String = javaClass.simpleName
    /**
     * Minus one means no gift is on show, so show() accepts any gift id.
     */
    var currShowId = -1
    var currNum = -1

    private fun goneAndShowNew() {
        // Resetting both fields lets the next gift through the id and hit checks in show().
        currShowId = -1
        currNum = -1
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.room_gift_view_out))
        HandlerPool.postDelayed(300) {
            this.visibility = View.GONE
            if (GiftShowManager.isInit) {
                GiftShowManager.get().showNewGift()
            }
        }
    }

    fun show(giftInfo: GiftInfo) {
        // For example, while gift 12 is shown, an update for gift 15 is dropped.
        if (giftInfo.gift_id != currShowId && currShowId != -1) return// 当前展示的礼物和新的展示礼物不同
        if (currShowId == -1) {
            currShowId = giftInfo.gift_id
        }
        // A repeat of the hit count already shown is skipped, e.g. hits 3 arriving twice.
        if (currNum == giftInfo.hits) return
        // 礼物图标加载
        val giftParm = Gift.getGiftOfConfig(giftInfo.gift_id)
        giftParm?.let {
            Glide.with(context)
                .load(it.video?.cover?.small_url)
                .placeholder(R.drawable.glide_place_holder_f6f6f6_circle)
                .into(findViewById<ImageView>(R.id.gift_img))
        }
        // 赠送人、接收人、数量
        findViewById<TextView>(R.id.from_nick).text = giftInfo.from?.name ?: ""
        findViewById<TextView>(R.id.to_nick).text = giftInfo.to?.name ?: ""
        // A single hit shows the amount, e.g. hits 1 and amount 10 give "x10"; hits 4 give "x4".
        val num = if (giftInfo.hits == 1) giftInfo.amount else giftInfo.hits
        findViewById<TextView>(R.id.gift_num).text = "x$num"
        // 礼物头像加载
        currNum = giftInfo.hits
        Glide.with(context)
            .load(giftInfo.from?.photo?.small_url)
            .placeholder(R.drawable.glide_place_holder_f6f6f6_circle)
            .circleCrop()
            .into(findViewById<ImageView>(R.id.gift_avatar))
        // 移除未执行的消失动画
        HandlerPool.remove(tag)
        // 延迟隐藏
        if (visibility == View.GONE) {
            // A hidden banner slides in and starts its five-second timer.
            visibility = View.VISIBLE
            startAnimation(AnimationUtils.loadAnimation(context, R.anim.room_gift_view_in))
            HandlerPool.postDelayed(5000L, tag) {
                goneAndShowNew()
            }
        } else {
            // An already visible banner only pulses the count and restarts the timer.
            findViewById<TextView>(R.id.gift_num).startAnimation(
                AnimationUtils.loadAnimation(context, R.anim.gift_num_scale)
            )
            HandlerPool.postDelayed(5000, tag) {
                goneAndShowNew()
            }
        }
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.audio_room_gift, this, true)
    }

    override fun onDetachedFromWindow() {
        HandlerPool.remove(tag)
        super.onDetachedFromWindow()
    }
}
