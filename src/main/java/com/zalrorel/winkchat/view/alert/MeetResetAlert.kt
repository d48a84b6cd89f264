/*
 * Asks whether to buy a new meet deck, in a dialog from DialogUtil.createIosDialog. The message
 * embeds meet_price from the cached Config, or 0 when it is missing. Cancel only closes; Sure
 * closes, calls resetMeet, and only on an ok body reloads the fragment's cards and then runs the
 * callback.
 */
package com.zalrorel.winkchat.view.alert

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.view.MeetFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * No cards left: offers a new deck for meet_price coins; once reset, the cards load again and
 * [ClickCallBack.onClick] follows.
 */
object MeetResetAlert {
    interface ClickCallBack {
        fun onClick()
    }

    fun show(fragment: MeetFragment, callBack: ClickCallBack) {
        // A fragment not attached to an activity shows no dialog.
        val activity = fragment.activity ?: return
        // Declared first so the button lambdas can capture it; they only run after the assignment
        // below, so by then it holds the dialog.
        var dialog: Dialog? = null
        dialog = DialogUtil.createIosDialog(activity, activity.getString(R.string.Common_Tips),
            activity.getString(R.string.Meet_ResetTip, Config.getConfig()?.result?.meet_price ?: 0),
            activity.getString(R.string.Common_Cancel), View.OnClickListener { dialog?.dismiss() },
            activity.getString(R.string.Common_Sure), View.OnClickListener {
                dialog?.dismiss()
                PostRequest.resetMeet(object : Callback<BaseBean<Boolean>> {
                    override fun onResponse(call: Call<BaseBean<Boolean>>, response: Response<BaseBean<Boolean>>) {
                        // A null body counts as failure, and neither the reload nor the callback
                        // runs.
                        if (response.body()?.isOk == true) {
                            fragment.getMeetUsers()
                            callBack.onClick()
                        }
                    }

                    override fun onFailure(call: Call<BaseBean<Boolean>>, t: Throwable) {
                    }
                })
            }, true, true, R.color.main_color, R.color.main_color)
        dialog?.show()
    }
}
