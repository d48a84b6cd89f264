/*
 * Package list adapter that opens a gift bag detail dialog for bag items. The dialog's init object
 * is given this adapter, so its use button can dismiss giftBagDialog and refresh the list.
 */
package com.zalrorel.winkchat.view.adapter

import android.app.Dialog

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.bag.ItemDataBean
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.view.BaseActivity
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView

class PackageGiftBagAdapter(activity: BaseActivity, ltRv: LTRecyclerView, list: MutableList<MultiItemEntity>) : BasePackageAdapter(activity, ltRv, list) {

    /**
     * Kept so the use button handler can close the dialog; it is replaced each time a detail
     * dialog opens.
     */
    var giftBagDialog: Dialog? = null

    /**
     * 物品处理: 打开礼包详情
     */
    override fun handleGoodsItem(item: ItemDataBean) {
        // Items with no config, a type other than 99, or null gift_packs open nothing.
        val itemConfigBean = item.itemConfigBean ?: return
        if (itemConfigBean.type != 99) return //不是福袋类型直接返回
        val giftPacks = itemConfigBean.gift_packs
        when (giftPacks) {
            null -> return
            else -> showOpenGiftBagDialog(item.item_id, giftPacks)
        }
    }

    /**
     * 显示打开礼包详情
     */
    private fun showOpenGiftBagDialog(item_id: Int, giftPacks: List<MallGoodsConfigBean.ItemGiftPack>) {
        // Without an attached activity no dialog is created.
        val activity = this.activity ?: return
        giftBagDialog = DialogUtil.showCenterDialog(
            activity, R.layout.dialog_goods_gift_bag_detail_layout,
            GiftBagDetailInit(activity, this, giftPacks, item_id)
        )
        giftBagDialog?.show()
    }

    override fun thisKind() = 3

}
