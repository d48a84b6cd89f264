// Stand-in for the app's backend hosts (Urls.HTTP_URL and Urls.TCP_URL:TCP_PORT, which can't be had here): the
// HTTP API server and the socket server, on free ports of this machine, sharing one in-memory Backend.
package localserver;

import java.io.IOException;

public final class LocalServers {
    private static Backend backend;

    private LocalServers() {
    }

    /**
     * Starts both servers once and returns the app's environment entry "name|httpUrl|tcpHost|tcpPort" that points
     * at them; hand it to the app's own switch, String.env().
     */
    public static synchronized String start() throws IOException {
        if (backend == null) {
            Backend b = new Backend();
            LocalTcpServer tcp = new LocalTcpServer(b);
            LocalHttpServer http = new LocalHttpServer(b);
            b.tcp = tcp;
            b.baseUrl = "http://127.0.0.1:" + http.port() + "/";
            backend = b;
        }
        return "local|" + backend.baseUrl + "|127.0.0.1|" + backend.tcp.port();
    }

    /** The servers' shared state, for the side of the backend that no app call reaches (such as reading an SMS). */
    public static synchronized Backend backend() {
        return backend;
    }
}
