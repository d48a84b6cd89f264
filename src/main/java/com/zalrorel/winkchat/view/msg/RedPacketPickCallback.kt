/*
 * Handles the Retrofit response for opening a red packet in chat, showing a HomeRedPackageDialog
 * kept on the fragment. The bean's result and description choose among four cases. A successful
 * result shows the picked packet. REDPACKET_UNPICKED and REDPACKET_EXPIRED show a dialog with only
 * the id, and the expired one is marked as expired. Anything else shows whatever result came back.
 * Each case attaches its own dismiss listener that holds this callback.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.PickedRedpacket
import com.zalrorel.winkchat.utils.extend.showDebugToast
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.alert.HomeRedPackageDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RedPacketPickCallback(
    val fragment: P2PChatFragment,
    private val pickId: Long
) : Callback<BaseBean<PickedRedpacket>> {

    override fun onResponse(
        call: Call<BaseBean<PickedRedpacket>>,
        response: Response<BaseBean<PickedRedpacket>>
    ) {
        // Once the fragment has lost its context, no UI is shown, since every dialog below needs
        // it.
        if (fragment.context == null) return
        // A response without a body, such as an HTTP error, shows the failure toast.
        val bean = response.body() ?: run {
            showToast(fragment.getString(R.string.Chat_GetRedpacketDataFailedTryAgain))
            return
        }
        // isOk alone is not enough. A null result falls through to the description checks.
        if (bean.isOk() && bean.result != null) {
            // The fragment was checked above to still have a context.
            fragment.homeRedPackageDialog = HomeRedPackageDialog(fragment.context!!)
            fragment.homeRedPackageDialog?.apply {
                redpacket = bean.result
                redId = pickId
            }
            fragment.homeRedPackageDialog?.setOnDismissListener(PickedDismissListener(this))
            fragment.homeRedPackageDialog?.show()
        } else if ("REDPACKET_UNPICKED".equals(bean.description, true)) {
            fragment.homeRedPackageDialog = HomeRedPackageDialog(fragment.context!!)
            fragment.homeRedPackageDialog?.redId = pickId
            fragment.homeRedPackageDialog?.setOnDismissListener(UnpickedDismissListener(this))
            fragment.homeRedPackageDialog?.show()
        } else if ("REDPACKET_EXPIRED" == bean.description) {
            fragment.homeRedPackageDialog = HomeRedPackageDialog(fragment.context!!)
            fragment.homeRedPackageDialog?.redId = pickId
            fragment.homeRedPackageDialog?.setExpired()
            fragment.homeRedPackageDialog?.setOnDismissListener(ExpiredDismissListener(this))
            fragment.homeRedPackageDialog?.show()
        } else {
            // This is the fallback for any other description, including null, and result may be
            // null here. The description is also shown as a debug toast.
            fragment.homeRedPackageDialog = HomeRedPackageDialog(fragment.context!!)
            fragment.homeRedPackageDialog?.apply {
                redpacket = bean.result
                redId = pickId
            }
            fragment.homeRedPackageDialog?.setOnDismissListener(DefaultDismissListener(this))
            fragment.homeRedPackageDialog?.show()
            showDebugToast(bean.description)
        }
    }

    /**
     * A transport failure with no response shows the same retry toast as an empty body.
     */
    override fun onFailure(call: Call<BaseBean<PickedRedpacket>>, t: Throwable) {
        showToast(fragment.getString(R.string.Chat_GetRedpacketDataFailedTryAgain))
    }
}
