// Stand-in for OkSocket's IConnectionManager (not served): one TCP connection, its options and its heartbeat.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.impl.client.PulseManager;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

public interface IConnectionManager {
    void connect();

    void disconnect();

    boolean isConnect();

    void send(ISendable sendable);

    void registerReceiver(SocketActionAdapter receiver);

    void switchConnectionInfo(ConnectionInfo info);

    void option(OkSocketOptions options);

    OkSocketOptions getOption();

    PulseManager getPulseManager();
}
