/*
 * Fills in the gold-unlock bottom dialog with a rounded white background, the coin price from the
 * global config, the user's current coin balance and a confirm button. It keeps the gold listener
 * that opened it, so the confirm listener can reach the adapter's activity and the media through
 * goldClick.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.toText

internal class ActivePhotosUnlockDialogInitView(val goldClick: ActivePhotosGoldUnlockClickListener):
        InitView {
    override fun initView(view: View) {
        view.setBackground(ShapeAndSelectUtil.createShape(goldClick.adapter.activity!!,"#ffffff-20,20,0,0"))
        view.findViewById<TextView>(R.id.tvPayCoinNum).text =
                "${Config.getConfig().result.media.coin1}"
        view.findViewById<TextView>(R.id.tv_remain_coins_num).text =
                toText(R.string.UserInfo_Balance).format(UserManager.getInstance().getUserInfo()?.coin)
        view.findViewById<TextView>(R.id.tvUnlockOk).setOnClickListener(ActivePhotosUnlockOkClickListener(this))

    }
}
