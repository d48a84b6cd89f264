// Stand-in for the app's socket server (Urls.TCP_URL:TCP_PORT): frames of a 4-byte big-endian length and a body.
// The first frame of a connection is the plain version frame; with version 2 every later body, both ways, is
// encoded with the app's Encryption. Answers pings (request_id 0) and logins with a session token, and pushes
// events (negative request_id) to the connections logged in as an account.
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.zalrorel.winkchat.socket.Encryption;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static localserver.Backend.json;

class LocalTcpServer {
    private class Connection {
        final Socket socket;
        final DataOutputStream out;
        int version;
        volatile String userId;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void send(int requestId, JsonElement body) throws IOException {
            String text = json("request_id", requestId, "body", body).toString();
            byte[] bytes = version == 2 ? Encryption.INSTANCE.encrypt(text) : text.getBytes(StandardCharsets.UTF_8);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
        }
    }

    private final Backend backend;
    private final ServerSocket server;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();

    LocalTcpServer(Backend backend) throws IOException {
        this.backend = backend;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket socket = server.accept();
                daemon(() -> serve(socket));
            }
        });
    }

    int port() {
        return server.getLocalPort();
    }

    /** Whether a connection is logged in as the account. */
    boolean online(String userId) {
        return connections.stream().anyMatch(c -> userId.equals(c.userId));
    }

    /** Sends the event to every connection logged in as the account. */
    void push(String userId, int requestId, Object body) {
        JsonElement element = body instanceof JsonElement ? (JsonElement) body : new JsonPrimitive((Number) body);
        for (Connection c : connections) {
            if (userId.equals(c.userId)) {
                try {
                    c.send(requestId, element);
                } catch (IOException e) {
                    connections.remove(c);
                }
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        Connection c = new Connection(socket);
        connections.add(c);
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            c.version = JsonParser.parseString(new String(frame(in), StandardCharsets.UTF_8)).getAsJsonObject()
                    .get("version").getAsInt();
            while (true) {
                byte[] body = frame(in);
                String text = c.version == 2 ? Encryption.INSTANCE.desEncrypt(body) : new String(body, StandardCharsets.UTF_8);
                JsonObject message = JsonParser.parseString(text).getAsJsonObject();
                if (!message.has("msg_type")) continue; // the header frame: language, appkey, device
                String type = message.get("msg_type").getAsString();
                int requestId = message.get("request_id").getAsInt();
                if (type.equals("/v1/account/login")) {
                    String id = backend.tokens.get(message.getAsJsonObject("body").get("token").getAsString());
                    c.userId = id;
                    c.send(requestId, id != null ? json("ok", true, "userid", id) : json("ok", false, "description", "TOKEN_INVALID"));
                } else {
                    c.send(requestId, new JsonObject());
                }
            }
        } finally {
            connections.remove(c);
            socket.close();
        }
    }

    private static byte[] frame(DataInputStream in) throws IOException {
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return body;
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (IOException ignored) {
                // the connection ended
            }
        }, "localserver-tcp");
        t.setDaemon(true);
        t.start();
    }
}
