/*
 * Fills the purchase-success dialog for the item held by a StartPayWithCoinObserver. The content
 * names the bought item. The left button closes the adapter's havePayDialog. The right button
 * opens MyPackageActivity and then closes that dialog too. All dialog state is reached through
 * observer.adapter, so the observer must carry the adapter that started the purchase.
 */
package com.zalrorel.winkchat.view.adapter

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.store2.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.user.MyPackageActivity

internal class PayResultInitView(private val activity: BaseActivity, private val observer: StartPayWithCoinObserver) : InitView {
    override fun initView(view: View) {
        //内容
        view.findViewById<TextView>(R.id.tvContent).apply {
            // The item name is passed as the format argument of the success string.
            text = activity.getString(com.zalrorel.winkchat.R.string.Mall_BuyGoodSuccess, observer.data.name)
        }
        //关闭按钮
        view.findViewById<TextView>(com.zalrorel.winkchat.R.id.tv_left_bt).apply {
            setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    // Only the success dialog is dismissed here.
                    observer.adapter.havePayDialog?.dismiss()
                }
            })
        }
        //立即使用
        view.findViewById<TextView>(com.zalrorel.winkchat.R.id.tv_right_bt).apply {
            // Decoration items (type 2) read "decorate now"; other types read "use now".
            text = activity.getString(if (observer.data.type == 2) com.zalrorel.winkchat.R.string.Mall_DecorateNow else com.zalrorel.winkchat.R.string.Mall_UseNow)
            setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    var intent = Intent(this@apply.getActivity(), MyPackageActivity::class.java)
                    // The index passed is the adapter's goodsType, not the bought item's type; for
                    // an adapter with goodsType 1 the package screen opens at index 1.
                    intent.putExtra("index", observer.adapter.goodsType)
                    this@apply.getActivity().startActivity(intent)

                    observer.adapter.havePayDialog?.dismiss()
                }
            })
        }
    }
}
