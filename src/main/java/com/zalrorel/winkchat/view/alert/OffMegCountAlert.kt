/*
 * Shows a centered dialog with the current user's avatar and name and their offline counts of
 * likes, moment likes and gifts. The companion's check requests the counts asynchronously and,
 * when any count is above zero, dismisses the previous dialog, builds a new one from the result
 * and shows it. The constructor sets up the window first and then fills the views, hiding each row
 * whose count is zero or missing. Three buttons open other screens, and a close button dismisses
 * the dialog. One shared msgAlert reference is written by check and cleared by the close button or
 * by a failed request.
 */
package com.zalrorel.winkchat.view.alert

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.OffMessageCountBean
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.WhoLikeMeActivity
import com.zalrorel.winkchat.view.WhoLikeMeWithNotVIPActivity
import com.zalrorel.winkchat.view.iwidget.face.CircleImageView
import com.zalrorel.winkchat.view.msg.LikedActivity
import com.zalrorel.winkchat.view.user.MyGiftListActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

//离线消息
class OffMegCountAlert(context: Context,var  offMsg: OffMessageCountBean?) : Dialog(context) {

    init {
        // The non-null assertion throws if the dialog has no window.
        val window : Window = window!!
        window.setContentView(R.layout.home_offmsgcount_dialog)
        window.setBackgroundDrawableResource(R.drawable.shape_alpha)
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
        window.setWindowAnimations(R.style.DialogScaleAnim)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        // Runs after setContentView, because every findViewById in initView needs the inflated
        // layout.
        initView()
    }

    //初始化页面
    private fun initView(){
        //加载头像
        loadUrl(findViewById<CircleImageView>(R.id.avater_image),UserManager.getInstance().userInfo?.photo?.small_url,R.mipmap.icon_morentouxaing,true)
        //名称
        findViewById<TextView>(R.id.off_msg_name).text = UserManager.getInstance().userInfo?.name

        //Set数据
        if ((offMsg?.likes ?: 0) > 0){
            //显示按钮1
            findViewById<TextView>(R.id.off_msg_count_1).text = offMsg?.likes.toString()
            // Reached only when likes is above zero; a null bean or null count becomes 0 through
            // the elvis and hides the row. For example, likes = 3 shows "3", while likes = 0 or
            // null sets GONE.
            findViewById<LinearLayout>(R.id.off_msg_layout_1).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.off_msg_layout_1).visibility = View.GONE
        }
        // The moment_likes and gifts rows follow the same rule, and each row is shown or hidden on
        // its own.
        if ((offMsg?.moment_likes ?: 0) > 0){
            //显示按钮2
            findViewById<TextView>(R.id.off_msg_count_2).text = offMsg?.moment_likes.toString()
            findViewById<LinearLayout>(R.id.off_msg_layout_2).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.off_msg_layout_2).visibility = View.GONE
        }
        if ((offMsg?.gifts ?: 0) > 0){
            //显示按钮3
            findViewById<TextView>(R.id.off_msg_count_3).text = offMsg?.gifts.toString()
            findViewById<LinearLayout>(R.id.off_msg_layout_3).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.off_msg_layout_3).visibility = View.GONE
        }
        //按钮1
        findViewById<View>(R.id.off_msg_btn_1).setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                val userInfo = UserManager.getInstance().userInfo
                // Both destination activities are started from the button view's context.
                val btnContext = findViewById<TextView>(R.id.off_msg_btn_1).context
                // Only an explicit true counts as VIP, so a null userInfo or null vip opens the
                // non-VIP screen.
                if (userInfo?.vip == true){
                    //Vip跳转页
                    btnContext.startActivity(Intent(btnContext, WhoLikeMeActivity::class.java))
                }else{
                    //非Vip跳转页
                    btnContext.startActivity(Intent(btnContext, WhoLikeMeWithNotVIPActivity::class.java))
                }
            }
        })
        //按钮2
        findViewById<View>(R.id.off_msg_btn_2).setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // None of the three buttons dismisses the dialog, so it stays open behind the
                // started activity.
                context.startActivity(Intent(context, LikedActivity::class.java))
            }
        })
        //按钮3
        findViewById<View>(R.id.off_msg_btn_3).setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                context.startActivity(Intent(context, MyGiftListActivity::class.java))
            }
        })
        val closeView : ImageView = findViewById(R.id.off_msg_close)
        closeView.setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Closes this dialog, then clears the reference if it still points here so the
                // next check starts from null.
                dismiss()
                // The identity check means a newer dialog that a later check stored is not cleared
                // by closing this one.
                if (msgAlert === this@OffMegCountAlert) msgAlert = null
            }
        })
    }

    companion object {

        /**
         * Tracks at most one dialog at a time: check replaces it, and the close button or a failed
         * request sets it to null.
         */
        @JvmStatic
        internal var msgAlert: OffMegCountAlert? = null

        @JvmStatic
        fun check(context: Context){
            // Returns at once; the dialog, if any, is created inside the callback with the context
            // given here.
            PostRequest.updatesDifference(object : Callback<BaseBean<OffMessageCountBean>> {
                override fun onFailure(call: Call<BaseBean<OffMessageCountBean>>, t: Throwable) {
                    // Only the reference is dropped: a dialog already on screen is not dismissed
                    // and stays visible, untracked.
                    if (msgAlert != null){
                        msgAlert = null
                    }
                }
                override fun onResponse(call: Call<BaseBean<OffMessageCountBean>>, response: Response<BaseBean<OffMessageCountBean>>) {
                    // A null body leaves any existing dialog and the reference unchanged.
                    if (response.body() != null){
                        // Enough if any single count is positive. For example, gifts = 0, likes =
                        // 0 and moment_likes = 2 shows a dialog with only row 2. All zero or a
                        // null result shows nothing.
                        if ((response.body()?.result?.gifts ?: 0) > 0 || (response.body()?.result?.likes ?: 0)> 0 || (response.body()?.result?.moment_likes ?: 0) > 0){
                            // Each qualifying response closes any previous dialog, builds a new
                            // one and replaces the stored reference.
                            msgAlert?.dismiss()
                            msgAlert = OffMegCountAlert(context,response.body()?.result)
                            // msgAlert was assigned on the line above, so the assertion holds
                            // here.
                            msgAlert!!.show()
                        }
                    }
                }
            })
        }
    }
}
