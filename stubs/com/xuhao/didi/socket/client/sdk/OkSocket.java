// Stand-in for OkSocket's entry point (com.tonystark.android:socket, not served).
package com.xuhao.didi.socket.client.sdk;

import com.xuhao.didi.socket.client.impl.client.ConnectionManager;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

public class OkSocket {
    /** A manager for the given address; it connects when told to. */
    public static IConnectionManager open(ConnectionInfo info) {
        // A new manager is made on every call here; OkSocket hands back the same manager for the
        // same address.
        return new ConnectionManager(info);
    }
}
