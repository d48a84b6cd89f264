/*
 * Dispatches custom socket notifications by rid. Only -322 is handled: it posts
 * socketNotificationAction for the current activity and the notified users to HandlerPool.
 */
package com.zalrorel.winkchat.utils

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.utils.extend.e

fun socketNotification(rid: Int, dataStr: String) {
    "自定义通知Ex rid=$rid  dataStr=$dataStr".e()
    when (rid) {
        -322 -> {
            // An empty dataStr gives no bean, so nothing is posted.
            val bean = if (TextUtils.isEmpty(dataStr)) null else JSONObject.parseObject(dataStr, _322::class.java)
            bean?.users?.let { users ->
                AppManager.getAppManager()?.currentActivity()?.let { it ->
                    "${users.size}  ${it.javaClass.simpleName}  ${Thread.currentThread().name}".e()
                    // Runs only when users is non-null and an activity is current.
                    HandlerPool.post(action = socketNotificationAction(it, users))
                }
            }
        }
    }
}
