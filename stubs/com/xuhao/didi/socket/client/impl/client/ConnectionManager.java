// Stand-in for OkSocket's connection manager (not served): a real TCP client. Connecting and writing run on
// one worker thread, reading on its own thread; frames are cut by the options' reader protocol; every event
// reaches the receivers and the reconnection manager on the main thread.
package com.xuhao.didi.socket.client.impl.client;

import android.os.Handler;
import android.os.Looper;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.AbsReconnectionManager;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionManager implements IConnectionManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<SocketActionAdapter> receivers = new CopyOnWriteArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "OkSocket-io");
        t.setDaemon(true);
        return t;
    });
    private final PulseManager pulseManager = new PulseManager(this);
    private volatile ConnectionInfo info;
    private volatile OkSocketOptions options = new OkSocketOptions.Builder().build();
    private volatile Socket socket;
    private volatile boolean connecting;

    public ConnectionManager(ConnectionInfo info) {
        this.info = info;
    }

    @Override
    public synchronized void connect() {
        if (connecting || isConnect()) return;
        connecting = true;
        ConnectionInfo target = info;
        worker.execute(() -> {
            try {
                Socket s = options.getSSLConfig() != null && options.getSSLConfig().getCustomSSLFactory() != null
                        ? options.getSSLConfig().getCustomSSLFactory().createSocket() : new Socket();
                s.connect(new InetSocketAddress(target.getIp(), target.getPort()), options.getConnectTimeoutSecond() * 1000);
                socket = s;
                connecting = false;
                Thread reader = new Thread(() -> read(s, target), "OkSocket-read");
                reader.setDaemon(true);
                reader.start();
                dispatch(r -> r.onSocketConnectionSuccess(target, "action_connection_success"));
            } catch (Exception e) {
                connecting = false;
                dispatch(r -> r.onSocketConnectionFailed(target, "action_connection_failed", e));
            }
        });
    }

    private void read(Socket s, ConnectionInfo target) {
        try {
            InputStream in = s.getInputStream();
            IReaderProtocol protocol = options.getReaderProtocol();
            while (true) {
                byte[] head = readFully(in, protocol.getHeaderLength());
                byte[] body = readFully(in, protocol.getBodyLength(head));
                OriginalData data = new OriginalData(head, body);
                dispatch(r -> r.onSocketReadResponse(target, "action_read_complete", data));
            }
        } catch (Exception e) {
            lost(s, target, e);
        }
    }

    /** Reads exactly n bytes, at most readPackageBytes at a time. */
    private byte[] readFully(InputStream in, int n) throws IOException {
        byte[] bytes = new byte[n];
        int done = 0;
        while (done < n) {
            int got = in.read(bytes, done, Math.min(n - done, options.getReadPackageBytes()));
            if (got < 0) throw new IOException("connection closed by the server");
            done += got;
        }
        return bytes;
    }

    /** Closes a connection that broke under the app and tells the receivers why. */
    private void lost(Socket s, ConnectionInfo target, Exception e) {
        synchronized (this) {
            if (socket != s) return;
            socket = null;
        }
        pulseManager.dead();
        close(s);
        dispatch(r -> r.onSocketDisconnection(target, "action_disconnection", e));
    }

    void lostPulse(Exception e) {
        Socket s = socket;
        if (s != null) lost(s, info, e);
    }

    @Override
    public void disconnect() {
        Socket s;
        synchronized (this) {
            s = socket;
            socket = null;
        }
        pulseManager.dead();
        if (s == null) return;
        close(s);
        ConnectionInfo target = info;
        dispatch(r -> r.onSocketDisconnection(target, "action_disconnection", null));
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public boolean isConnect() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** Writes the frame on the worker thread, at most writePackageBytes at a time. */
    @Override
    public void send(ISendable sendable) {
        worker.execute(() -> {
            Socket s = socket;
            if (s == null) return;
            try {
                byte[] bytes = sendable.parse();
                OutputStream out = s.getOutputStream();
                for (int i = 0; i < bytes.length; i += options.getWritePackageBytes()) {
                    out.write(bytes, i, Math.min(options.getWritePackageBytes(), bytes.length - i));
                }
                out.flush();
                if (sendable instanceof IPulseSendable) {
                    dispatch(r -> r.onPulseSend(info, (IPulseSendable) sendable));
                } else {
                    dispatch(r -> r.onSocketWriteResponse(info, "action_write_complete", sendable));
                }
            } catch (IOException e) {
                lost(s, info, e);
            }
        });
    }

    @Override
    public void registerReceiver(SocketActionAdapter receiver) {
        receivers.add(receiver);
    }

    /** The next connect goes to the new address. */
    @Override
    public void switchConnectionInfo(ConnectionInfo info) {
        this.info = info;
    }

    @Override
    public void option(OkSocketOptions options) {
        this.options = options;
        if (options.getReconnectionManager() != null) options.getReconnectionManager().attach(this);
    }

    @Override
    public OkSocketOptions getOption() {
        return options;
    }

    @Override
    public PulseManager getPulseManager() {
        return pulseManager;
    }

    private interface Event {
        void on(SocketActionAdapter receiver);
    }

    private void dispatch(Event event) {
        main.post(() -> {
            for (SocketActionAdapter r : receivers) event.on(r);
            AbsReconnectionManager reconnection = options.getReconnectionManager();
            if (reconnection != null) event.on(reconnection);
        });
    }
}
