/*
 * Draws a round avatar with an 18dp badge in its bottom-right corner, used for a VIP level or an
 * official mark. The constructor reads hasRt from XML to widen the avatar's right margin. setData
 * loads the picture, lets showVipLevelIcon set the badge, and draws a colored 2dp ring when the
 * user is online. setOfficial writes to the same badge view, so whichever of the two runs last
 * decides what the badge shows.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.showVipLevelIcon
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.view.iwidget.face.CircleImageView

class VipHeadView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val ivHead: CircleImageView by lazy { CircleImageView(context) }
    val ivVip: ImageView by lazy { ImageView(context) }

    private val dp1 = dp(1).toInt()

    init {
        context.obtainStyledAttributes(attrs, R.styleable.VipHeadView).run {
            val hasRt = getBoolean(R.styleable.VipHeadView_hasRt, false)
            // The avatar fills the frame minus 1dp on each side, or minus 5dp on the right when
            // hasRt is set.
            ivHead.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                leftMargin = dp1
                topMargin = dp1
                rightMargin = if (hasRt) dp(5).toInt() else dp1
                bottomMargin = dp1
            }
            addView(ivHead)

            ivVip.scaleType = ImageView.ScaleType.CENTER_INSIDE
            // Added after the avatar, so it draws on top of it.
            ivVip.layoutParams = LayoutParams(dp(18).toInt(), dp(18).toInt()).apply {
                gravity = Gravity.RIGHT or Gravity.BOTTOM
            }
            addView(ivVip)
            recycle()
        }
    }

    fun setData(url: String?, isVip: Boolean?, vipLevel: Int?, isOnLine: Boolean?) {
        ivHead.loadUrl(url, R.mipmap.icon_morentouxaing)
        showVipLevelIcon(ivVip, isVip, vipLevel)
        // An offline or null status sets the border width to 0, but the border color is still
        // assigned.
        ivHead.setBorderWidth(if (isOnLine == true) 2 * dp1 else 0)
        ivHead.setBorderColor(toColor(if (isOnLine == true) R.color.color_2fde8c else R.color.color_37000000))
    }



    fun setOfficial(isOfficial: Boolean) {
        if (isOfficial) {
            ivVip.setShow(true)
            ivVip.setImageResource(R.mipmap.icon_renz)
        } else {
            ivVip.setShow(false)
            // Resource 0 clears the badge image.
            ivVip.setImageResource(0)
        }
    }
}
