package com.zalrorel.winkchat.utils

import android.content.Context
import android.os.Bundle
import com.zalrorel.winkchat.config.IntentKeys
import com.zalrorel.winkchat.view.user.UserInfoActivity

object ActivityUtils {
    /**
     * Opens one of the app's pages, with its title bar, from a short link in a list.
     */
    object ToolBarActivity {
        enum class FragmentEnum { UserInfo }

        /**
         * Opens [page] with [args]: UserInfo shows the profile of the user whose id is under
         * IntentKeys.USER_ID.
         */
        fun entryFragment(context: Context, page: FragmentEnum, args: Bundle) {
            when (page) {
                FragmentEnum.UserInfo -> context.startActivity(
                    UserInfoActivity.Builder().setAccount(args.getInt(IntentKeys.USER_ID).toString()).build(context)
                )
            }
        }
    }
}
