/*
 * Shows socket notification -322 as a centred dialog of suggested users. SocketNotificationAction
 * is a no-argument function that opens the dialog. SocketNotificationScope, given the inflated
 * view and the dialog, binds the list adapter and the greet button, and userClickAction opens the
 * profile of a tapped user. Each object holds the one that created it, which is how a click
 * reaches the activity.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.view.user.UserInfoActivity

/**
 * The data of socket notification -322: users the app suggests greeting.
 */
class _322 {
    var users: List<UserInfo?>? = null
}

/**
 * Shows the users of a -322 notification over [activity], with a button that greets them all.
 */
class SocketNotificationAction(val activity: Activity, val users: List<UserInfo?>) : () -> Unit {
    override fun invoke() {
        // The scope is given this action so it can reach both the users and the activity.
        DialogUtil.showCenterDialog4(activity, R.layout.dialog_socket_users, SocketNotificationScope(this))
    }
}

fun socketNotificationAction(activity: Activity, users: List<UserInfo?>): () -> Unit = SocketNotificationAction(activity, users)

/**
 * Binds the -322 dialog: the list of users and the greet button.
 */
class SocketNotificationScope(val owner: SocketNotificationAction) : (View, Dialog) -> Unit {
    override fun invoke(view: View, dialog: Dialog) {
        // The !! asserts that the layout has these ids; without them this throws.
        view.findViewById<LTRecyclerView>(R.id.rvSocketUsers)!!.setAdapter(
            SocketUserAdapter(owner.users, R.layout.item_socket_user, owner.users, R.layout.item_socket_user, this)
        )
        val greet = view.findViewById<TextView>(R.id.tvGreet)!!
        greet.setOnClickListener(GreetClickListener(greet, 500, 500, this, dialog))
    }
}

/**
 * A tap on a user of the -322 dialog opens that user's profile.
 */
fun userClickAction(adapter: SocketUserAdapter, owner: SocketUserAdapter): (Int) -> Unit = { position ->
    val activity = owner.owner.owner.activity
    activity.startActivity(UserInfoActivity.Builder().setAccount((adapter.list.getOrNull(position) as UserInfo?)?.id).build(activity))
}
