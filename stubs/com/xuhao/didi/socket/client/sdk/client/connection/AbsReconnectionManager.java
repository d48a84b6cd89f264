// Stand-in for OkSocket's AbsReconnectionManager (not served): given with the options, it hears the events of
// the connection it was set on and may connect it again.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

public abstract class AbsReconnectionManager extends SocketActionAdapter {
    protected IConnectionManager connectionManager;

    public void attach(IConnectionManager manager) {
        connectionManager = manager;
    }
}
