/*
 * Opens HtmlActivity on the wealth level page for the given user. The URL, the user id and the
 * wealth level title are passed as extras. Repeat clicks are filtered by the base listener, and
 * the activity comes from clickJumpView.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.web.HtmlActivity

class MeFragmentShowDataWealthClickJumpListener(
    v: View,
    time: Int,
    preventTime: Int,
    private val clickJumpView: View,
    private val isAddSingleTopFlag: Boolean,
    private val fragment: MeFragment,
    private val userInfo: UserInfo?
) : OnPreventRepeatedClickListener(preventTime) {

    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        val activity = clickJumpView.getActivity() as Context
        val intent = Intent(activity, HtmlActivity::class.java).apply {

            // When userInfo is null, the id extra is put as null.
            putExtra(HtmlActivity.user_id_key, userInfo?.id)
            putExtra(
                HtmlActivity.open_url_key,
                " https://assets.chatapp.example/h5/lvl/riches.html"
            )

            // The title comes from the fragment's resources, so it follows the current locale.
            putExtra(HtmlActivity.def_title_key, fragment.getString(R.string.UserInfo_WealthLevel))

            // This flag is optional, so the same listener can either stack a new page or reuse an
            // existing top instance.
            if (isAddSingleTopFlag) {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
        }
        activity.startActivity(intent)
    }
}
