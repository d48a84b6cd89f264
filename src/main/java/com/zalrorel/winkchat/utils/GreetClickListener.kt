/*
 * Handles a click on the one-key greeting button, with repeat clicks inside the delay filtered out
 * by OnPreventRepeatedClickListener. On an accepted click it calls iPost.onekeyGreet on an IO
 * thread and hands the reply to a GreetResultObserver on the main thread, which dismisses dialog
 * when the request ends.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GreetClickListener(val v: View, val time: Int, delay: Int, val owner: SocketNotificationScope, val dialog: Dialog) :
        OnPreventRepeatedClickListener(delay) {


    override fun onPreventClick(view: View?) {
        // A null view is only reported, and the greeting request is still sent.
        view ?: uploadNullPointerException()
        // Sends the ids of owner.owner.users as a JSON array, so a null user contributes a null
        // entry.
        iPost.onekeyGreet(owner.owner.users.map { it?.id }.toJson())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GreetResultObserver(observable = INetObserver.NoNetObserver.getInstance(),
                        observer = INetObserver.NoNetObserver.getInstance(),
                        owner = this))
    }

}
