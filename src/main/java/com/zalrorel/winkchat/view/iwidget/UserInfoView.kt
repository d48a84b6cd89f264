/*
 * Shows a one-row user summary: a name, an optional official label, a VIP icon, and coin and charm
 * level icons that each carry a small numbered badge. The constructor builds every child in code
 * in that left-to-right order. It reads the name's size, color and bolding from XML attributes,
 * and starts the official label and both level groups hidden. Callers then fill the row through
 * the setters, or all at once through setUserNameAndLevel. The level setters match the number
 * against icon lists held in Config and hide their group when no entry fits.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.upload

/**
 * 用户基本信息（昵称、等级、是否vip等)
 */
class UserInfoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Sizes and the white color are resolved once for the class and shared by every instance.
     */
    companion object {
        private val dp5 = toDimenInt(R.dimen.dp5)
        private val dp15 = toDimen(R.dimen.dp15)
        private val dp20 = dp(20).toInt()
        private val dp8 = dp(8).toInt()
        private val white = toColor("#ffffff")

        //获取等级对应的图标,没有返回null
        fun getCoinLevelIcon(level: Int): Config.result.LvlBean? {
            // Levels of zero or below never get an icon.
            if (level <= 0) return null
            // Returns the first entry, in config list order, whose lv is at least the level. For
            // example, with entries lv 10, 20 and 30 in that order, level 15 gets the lv 20 entry
            // and level 31 gets null. A null entry counts as lv 0, so it never matches a positive
            // level, and a missing config or list also yields null.
            Config.getConfigValue()?.coinlv_icons?.forEach {
                if (level <= (it?.lv ?: 0)) {
                    return it
                }
            }
            return null
        }

        //获取等级对应的图标,没有返回null
        fun getCharmLevelIcon(level: Int): Config.result.LvlBean? {
            if (level <= 0) return null
            // Same first-match scan as the coin lookup, run over the charm icon list instead.
            Config.getConfigValue()?.charmlv_icons?.forEach {
                if (level <= (it?.lv ?: 0)) {
                    return it
                }
            }
            return null
        }
    }

    private val tv_name = TextView(context)
    //金币等级
    private val ivLevelCoin = ImageView(context)
    private val tvLevelCoin = TextView(context)
    //魅力等级
    private val ivLevelCharm = ImageView(context)
    private val tvLevelCharm = TextView(context)

    /**
     * VIP icon, fixed at 20dp and driven only by setVipLevel.
     */
    private val iv_level = ImageView(context)

    private val ivOfficialLabel = ImageView(context)

    /**
     * Each level group is a 20dp frame that stacks its icon with a numbered badge at the
     * bottom-right. These groups are public, so code outside the class can also change them.
     */
    val flLevelCoin = FrameLayout(context)
    val flLevelCharm = FrameLayout(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        // Every attribute read must happen before it.recycle() below, because the TypedArray must
        // not be used after that.
        context.obtainStyledAttributes(attrs, R.styleable.UserInfoView).let {
            val textSize = it.getDimension(R.styleable.UserInfoView_name_textSize, dp15)
            tv_name.setTextColor(it.getColor(R.styleable.UserInfoView_name_textColor, Color.parseColor("#333333")))
            // getDimension returns pixels, so the size is applied in PX units rather than SP, with
            // the dp15 dimension as the fallback.
            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            tv_name.paint.isFakeBoldText = it.getBoolean(R.styleable.UserInfoView_name_fake_bold, false)
            tv_name.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(tv_name)

            ivOfficialLabel.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = dp5
            }
            addView(ivOfficialLabel)
            // Hidden until setOfficialLabelImg is called, and nothing in this class hides it
            // again.
            ivOfficialLabel.visibility = View.GONE
            iv_level.layoutParams = LayoutParams(dp20, dp20).apply {
                leftMargin = dp5
            }
            addView(iv_level)
            it.recycle()
        }

        //金币等级
        flLevelCoin.visibility = View.GONE
        flLevelCoin.layoutParams = LayoutParams(dp20, dp20).apply {
            leftMargin = dp5
        }
        ivLevelCoin.layoutParams = FrameLayout.LayoutParams(dp20, dp20).apply {
            gravity = Gravity.CENTER
        }
        flLevelCoin.addView(ivLevelCoin)

        // Badge frame: 8dp tall and at least 8dp wide, widening with the level text. It is pinned
        // to the icon's bottom-right and raised by dp5 / 2, which uses integer division.
        FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp8).apply {
                gravity = Gravity.BOTTOM or Gravity.RIGHT
                bottomMargin = dp5 / 2
            }
            minimumWidth = dp8
            // Default badge color. setLevelCoin later puts a per-level background on the text view
            // inside this frame.
            setBackgroundEx("#26B063-1")

            tvLevelCoin.apply {
                includeFontPadding = false
                setTextColor(white)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7f)
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER
                }
            }
            addView(tvLevelCoin)
            flLevelCoin.addView(this)
        }
        addView(flLevelCoin)


        //魅力等级图标
        flLevelCharm.visibility = View.GONE
        flLevelCharm.layoutParams = LayoutParams(dp20, dp20).apply {
            leftMargin = dp5
        }
        ivLevelCharm.layoutParams = FrameLayout.LayoutParams(dp20, dp20).apply {
            gravity = Gravity.CENTER
        }
        flLevelCharm.addView(ivLevelCharm)

        FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp8).apply {
                gravity = Gravity.BOTTOM or Gravity.RIGHT
                bottomMargin = dp5 / 2
            }
            minimumWidth = dp8
            // Charm badge, built the same way as the coin badge but with its own default color.
            setBackgroundEx("#1D77FF-1")

            tvLevelCharm.apply {
                includeFontPadding = false
                setTextColor(white)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7f)
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER
                }
            }
            addView(tvLevelCharm)
            flLevelCharm.addView(this)
        }
        addView(flLevelCharm)
    }

    fun setName(name: String?) {
        // A null name hides the text view, while an empty string still shows it.
        tv_name.setShow(name != null)
        tv_name.text = name
    }

    //设置等级
    fun setLevelCoin(level: Int) {
        // A level of zero or below hides the whole coin group.
        if (level <= 0) {
            flLevelCoin.visibility = View.GONE
            return
        } else {
            flLevelCoin.visibility = View.VISIBLE
        }
        // The group is shown first and hidden again if the config has no icon for this level, so
        // it ends visible only with a matching entry.
        val levelIcon = getCoinLevelIcon(level)
        if (levelIcon == null) {
            flLevelCoin.visibility = View.GONE
            return
        }
        ivLevelCoin.loadUrlNew(levelIcon.icon?.small_url)
        // bgc comes from config. Any exception while building the background is reported through
        // upload(), and the level text is still set afterwards.
        try {
            tvLevelCoin.setBackgroundEx("#${levelIcon.bgc}-1")
        } catch (e: Exception) {
            e.upload()
        }
        tvLevelCoin.text = level.toString()
    }

    //设置魅力等级
    fun setLevelCharm(level: Int) {
        // Same flow as setLevelCoin, applied to the charm group and the charm icon list.
        if (level <= 0) {
            flLevelCharm.visibility = View.GONE
            return
        } else {
            flLevelCharm.visibility = View.VISIBLE
        }
        val levelIcon = getCharmLevelIcon(level)
        if (levelIcon == null) {
            flLevelCharm.visibility = View.GONE
            return
        }
        ivLevelCharm.loadUrlNew(levelIcon.icon?.small_url)
        try {
            tvLevelCharm.setBackgroundEx("#${levelIcon.bgc}-1")
        } catch (e: Exception) {
            e.upload()
        }
        tvLevelCharm.text = level.toString()
    }

    fun setOfficialLabelImg(id: Int) {
        // Every call makes the label visible and replaces its image with the given resource.
        ivOfficialLabel.visibility = View.VISIBLE

        ivOfficialLabel.setImageResource(id)
    }

    fun setVipLevel(vipLevel: Int, isvip: Boolean) {
        // A non-VIP user gets a cleared image and a hidden view.
        if (!isvip) {
            iv_level.setImageResource(R.color.transparent)
            iv_level.setShow(false)
            return
        } else {
            iv_level.setShow(true)

        }
        // Only levels 1 to 5 have images. Any other level leaves the view shown but transparent,
        // so it still takes its 20dp slot in the row.
        when (vipLevel) {
            1 ->
                iv_level.setImageResource(R.mipmap.img_v1)
            2 ->
                iv_level.setImageResource(R.mipmap.img_v2)
            3 ->
                iv_level.setImageResource(R.mipmap.img_v3)
            4 ->
                iv_level.setImageResource(R.mipmap.img_v4)
            5 ->
                iv_level.setImageResource(R.mipmap.img_v5)
            else ->
                iv_level.setImageResource(R.color.transparent)
        }
    }

    //设置所有信息
    @JvmOverloads
    fun setUserNameAndLevel(name: String?, coinLevel: Int, charmLevel: Int, vipLevel: Int, isvip: Boolean, isShowCoinAndCharmLevel: Boolean = false) {
        setName(name)
        // Coin and charm levels are passed as 0, which hides both groups, unless
        // isShowCoinAndCharmLevel is true. The default of false means Java callers using the
        // shorter overload get the levels hidden.
        setLevelCoin(if (!isShowCoinAndCharmLevel) 0 else coinLevel)
        setLevelCharm(if (isShowCoinAndCharmLevel) charmLevel else 0)
        setVipLevel(vipLevel, isvip)
    }

    fun setNameTextColor(color: Int) {
        tv_name.setTextColor(color)
    }

}
