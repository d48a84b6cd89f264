/*
 * Network result for a coin purchase in the mall that, on success, shows the pay-success dialog
 * and watches for its dismissal.
 */
package com.zalrorel.winkchat.view.adapter

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.DialogUtil

/**
 * A mall purchase with coins: on success the purchase dialog replaces the goods detail dialog,
 * which closes with it (PayDismissListener).
 */
class StartPayWithCoinObserver(
    val adapter: MallAdapter,
    val data: MallGoodsConfigBean,
    observer: INetObserver
) : NetResult<Void>(observer) {

    override fun onSuccess(result: Void?) {
        // The dialog is kept in adapter.havePayDialog so the adapter can reach it. If
        // showCenterDialog gives null, no dismiss listener is set.
        adapter.havePayDialog = DialogUtil.showCenterDialog(adapter.activity, R.layout.dialog_mall_pay_success, PayResultInitView(adapter.activity, this))
        adapter.havePayDialog?.setOnDismissListener(PayDismissListener(this))
    }
}
