/*
 * Fills in a bottom coin-purchase sheet when InitView.initView is called with its inflated view.
 * It hides the VIP button for VIP users, shows the balance and, if the config enables it, a
 * custom-amount field that shows the amount times a rate. The sheet is lifted above the keyboard
 * through a broadcast receiver. Coin products come from GoogleCoinManager on the "google" channel
 * and from the network config otherwise. They are shown through MyWalletActivity.BuyCoinAdapter.
 * Dismissal goes through the Dialog held in the shared Ref, which is read only when a tap happens.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.content.IntentFilter
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.getConfigFromNet
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.enter
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toArrayList
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.google.GoogleCoinManager
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.user.MyWalletActivity
import kotlin.jvm.internal.Ref

internal class BottomPayDialogInitView(private val activity: BaseActivity,
                                       private val mId: Int,
                                       private val dialog: Ref.ObjectRef<Dialog?>,
                                       private val okListener: () -> Unit
                                       ) : InitView {
    override fun initView(view: View) {
        // With no user info the VIP button stays visible; it is hidden only for a user whose vip
        // flag is true.
        UserManager.getInstance().userInfo?.let {
            if (it.vip){
                view.findViewById<TextView>(R.id.tvGetVip).setShow(false)
            }
        }
        view.findViewById<TextView>(R.id.tvGetVip).setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the service dialog still opens.
                if (v == null){
                    uploadNullPointerException()
                }
                // The callback given to callServiceDialog finishes the host activity.
                callServiceDialog(activity, null, null) {
                    activity.finish()
                }
            }

        })
        view.findViewById<TextView>(R.id.tvNotEnoughMoneyTip).setTextSize(if (LanguageManager.isEnglish()) 14f else 16f)
        view.findViewById<TextView>(R.id.tvGetVip).setTextSize(if (LanguageManager.isEnglish()) 12f else 14f)
        // The coin is turned into text and parsed back, so a missing user ("null") or a
        // non-integer value shows "0".
        view.findViewById<TextView>(R.id.tvBalance).text = activity.getString(R.string.UserInfo_Balance, UserManager.getInstance().userInfo?.coin.toString().toIntOrNull() ?: "0")
        view.findViewById<ConstraintLayout>(R.id.root_buy_coin).background = ShapeAndSelectUtil.createShape(activity, "#ffffff-20,20,0,0")
        view.findViewById<TextView>(R.id.tvGetVip).background = ShapeAndSelectUtil.createShape(activity, "1-#FFB629-1-17.5")

        //自定义支付
        view.findViewById<LinearLayout>(R.id.llOtherMoney).setShow(Config.getConfig()?.result?.enable_custom_pay == true)
        view.findViewById<LinearLayout>(R.id.llOtherMoney).setBackgroundEx("#F7F7F7-4")
        view.findViewById<LinearLayout>(R.id.llOtherMoney).setOnClickListener(object :
                OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null){
                    uploadNullPointerException()
                }
            }
        })
        view.findViewById<EditText>(R.id.etOtherMoney).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // An empty field hides the custom price and value and selects position 0 in the
                // product list. Typing clears that selection, so a listed product and a custom
                // amount are never selected together.
                if (p0.isNullOrEmpty()){
                    view.findViewById<TextView>(R.id.tvCustomValue).setShow(false)
                    view.findViewById<TextView>(R.id.tvCustomPrice).setShow(false)
                    (view.findViewById<RecyclerView>(R.id.match_coin_rv).adapter as? MyWalletActivity.BuyCoinAdapter)?.setSelectPos(0)
                }else{
                    (view.findViewById<RecyclerView>(R.id.match_coin_rv).adapter as? MyWalletActivity.BuyCoinAdapter)?.clearSelectPos()
                    view.findViewById<TextView>(R.id.tvPrefix).text = Config.getConfig()?.result?.custom_coin_prefix
                    view.findViewById<TextView>(R.id.tvCustomPrice).setShow(true)
                    // The price is the rate times the typed amount, with the currency in front.
                    // For example, a rate of 2 and input "15" show the currency followed by 30. A
                    // missing rate, non-numeric text or an amount too large for Int counts as 0.
                    view.findViewById<TextView>(R.id.tvCustomPrice).text = "${Config.getConfig()?.result?.custom_coin_currency}${(Config.getConfig()?.result?.custom_coin_rate ?: 0) * (p0.toString().toIntOrNull() ?: 0)}"
                    view.findViewById<TextView>(R.id.tvCustomValue).setShow(true)
                }
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        view.findViewById<EditText>(R.id.etOtherMoney).enter(InputType.TYPE_CLASS_NUMBER) {

        }
        // Tapping the outer frame dismisses the dialog that the Ref holds at that moment; nothing
        // happens if it is still null.
        view.findViewById<FrameLayout>(R.id.fl_root_buy_coin).setOnClickListener {
            dialog.element?.dismiss()
        }
        val inputListener = OnKeyBoardShowListener(view) { i, keyBoardHeight ->
            val layParams = (view.findViewById<FrameLayout>(R.id.fl_root_buy_coin)
                .layoutParams as FrameLayout.LayoutParams?)?.apply {
                // A lift smaller than 200dp is dropped to 0. For example, if 200.dp() is 600px, a
                // keyboard height of 900 with i of 100 gives a margin of 800, and 500 with 100
                // gives 0.
                bottomMargin = if (keyBoardHeight - i < 200.dp()) 0 else keyBoardHeight - i
                gravity = Gravity.BOTTOM
            }
            view.findViewById<FrameLayout>(R.id.fl_root_buy_coin).layoutParams = layParams
        }
        // The receiver listens for ACTION_KEYBOARDSTATE broadcasts on the activity and is
        // registered from a posted task.
        HandlerPool.post {
            activity.registerReceiver(
                    inputListener, IntentFilter(ACTION_KEYBOARDSTATE)
            )
        }
        if ("google" == UpdateUtil.getChannel()){
            GoogleCoinManager.getCoinList {
                // The loading indicator is dismissed even when the product list comes back null,
                // and in that case no adapter is installed.
                dismissLoading()
                if (it != null){
                    // every product is deselected, only coin products are kept
                    val list = it.filter { bean ->
                        bean.isSelect = false
                        bean.type == "coin"
                    }.toArrayList()
                    // The adapter gets mId and okListener, so purchases made from the list report
                    // back through the caller's callback.
                    view.findViewById<RecyclerView>(R.id.match_coin_rv).setOrientationAdapter(MyWalletActivity.BuyCoinAdapter(list,activity,mId,okListener),3)
                }
            }
        }else{
            activity.main {
                getConfigFromNet()?.let { config ->
                    val list = config.result?.android_products?.filter { it.type == "coin" } ?: kotlin.run {
                        R.string.Error_DataError.toText().showToast()
                        null
                    }
                    list?.let { l ->
                        view.findViewById<RecyclerView>(R.id.match_coin_rv).setOrientationAdapter(MyWalletActivity.BuyCoinAdapter(
                            l,activity,mId,okListener).also {
                            // Promotions are attached only on the network-config path, not on the
                            // Google path.
                            it.promotions = config.result?.promotions
                        },3)
                    }
                }
            }
        }
    }
}
