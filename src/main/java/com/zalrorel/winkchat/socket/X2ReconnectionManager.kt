package com.zalrorel.winkchat.socket

import android.os.Handler
import android.os.Looper
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.connection.AbsReconnectionManager

/**
 * Connects again when the connection broke or a connect failed, waiting twice as long after each failure in a
 * row: 1 s, 2 s, 4 s, up to 64 s. A connection that succeeds starts again from 1 s. A disconnect the app asked for
 * (no exception) cancels a pending attempt and starts none.
 */
class X2ReconnectionManager : AbsReconnectionManager() {

    private val handler = Handler(Looper.getMainLooper())

    private var delay = MIN_DELAY

    private val reconnect = Runnable { connectionManager?.connect() }

    override fun onSocketConnectionSuccess(info: ConnectionInfo?, action: String?) {
        delay = MIN_DELAY
    }

    override fun onSocketConnectionFailed(info: ConnectionInfo?, action: String?, e: Exception?) {
        retry()
    }

    override fun onSocketDisconnection(info: ConnectionInfo?, action: String?, e: Exception?) {
        if (e == null) handler.removeCallbacks(reconnect) else retry()
    }

    private fun retry() {
        handler.removeCallbacks(reconnect)
        handler.postDelayed(reconnect, delay)
        delay = (delay * 2).coerceAtMost(MAX_DELAY)
    }

    companion object {
        private const val MIN_DELAY = 1000L
        private const val MAX_DELAY = 64 * 1000L
    }
}
