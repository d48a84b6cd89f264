/*
 * Reacts to whatever broadcast it is registered for, and asks the socket to check its connection
 * when a network type other than 0 is reported.
 */
package com.zalrorel.winkchat.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalrorel.winkchat.socket.SocketManage
import com.zalrorel.winkchat.utils.NetworkUtil

/**
 * Hears of connectivity changes while the home screen is open; once the device is online again the TCP socket
 * reconnects if it dropped.
 */
class NetBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // Any non-zero type counts as online; the intent's action and extras are never read.
        if (NetworkUtil.getNetworkTypeForLink(context) != 0) {
            SocketManage.getSocket().checkConnect()
        }
    }
}
