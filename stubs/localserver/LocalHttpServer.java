// Stand-in for the app's HTTP API (Urls.HTTP_URL + the paths of IPostRequest.java): a JDK HttpServer on a free
// local port. Form and multipart POSTs in, the app's envelope {ok, result, error_code, description} out. A
// token header that the Backend did not issue, or none where an account is needed, gets TOKEN_INVALID.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.netease.nimlib.sdk.NimServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import static localserver.Backend.json;

class LocalHttpServer {
    /** One endpoint: the request's fields and files in, the result out (or a Refusal). */
    interface Endpoint {
        Object answer(Request request);
    }

    static class Request {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String token;

        String field(String name) {
            return fields.get(name);
        }
    }

    /** A result that the envelope's description comes with, as a toast for the user. */
    static class Described {
        final Object result;
        final String description;

        Described(Object result, String description) {
            this.result = result;
            this.description = description;
        }
    }

    private final Backend backend;
    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    LocalHttpServer(Backend backend) throws IOException {
        this.backend = backend;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver-http");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        addAuthEndpoints();
        addAccountEndpoints();
        addRoomEndpoints();
        new CallEndpoints(backend).addTo(endpoints);
        new TaskEndpoints(backend).addTo(endpoints);
        new BlockEndpoints(backend).addTo(endpoints);
        new WalletEndpoints(backend).addTo(endpoints);
        FollowEndpoints follows = new FollowEndpoints(backend);
        FeedEndpoints feeds = new FeedEndpoints(backend, follows);
        feeds.addTo(endpoints);
        new CommentEndpoints(backend, feeds).addTo(endpoints);
        new NotificationEndpoints(backend, feeds).addTo(endpoints);
        new ChatEndpoints(backend).addTo(endpoints);
        new EmotionEndpoints(backend).addTo(endpoints);
        AlbumEndpoints album = new AlbumEndpoints(backend);
        album.addTo(endpoints);
        new ProfileEndpoints(backend, feeds, album).addTo(endpoints);
        follows.addTo(endpoints);
        GiftEndpoints gifts = GiftEndpoints.add(backend, endpoints, server);
        ItemEndpoints items = new ItemEndpoints(backend);
        items.addTo(endpoints, server);
        new CpEndpoints(backend, items).addTo(endpoints);
        new LobbyEndpoints(backend).addTo(endpoints);
        new MeetEndpoints(backend).addTo(endpoints);
        RoomAdminEndpoints roomAdmin = new RoomAdminEndpoints(backend);
        roomAdmin.addTo(endpoints);
        SeatEndpoints seats = new SeatEndpoints(backend, roomAdmin);
        seats.addTo(endpoints);
        new VipEndpoints(backend).addTo(endpoints);
        new EarningsEndpoints(backend).addTo(endpoints);
        new SignUpEndpoints(backend).addTo(endpoints);
        HomeEndpoints.add(backend, endpoints, server);
        new SettingEndpoints(backend).addTo(endpoints);
        new ReportEndpoints(backend).addTo(endpoints);
        new WebEndpoints().addTo(endpoints);
        new WheelEndpoints(backend).addTo(endpoints);
        RankEndpoints ranks = new RankEndpoints(backend);
        ranks.addTo(endpoints);
        PkEndpoints pks = new PkEndpoints(backend);
        pks.addTo(endpoints);
        new RoomGiftEndpoints(backend, ranks, gifts, pks, seats).addTo(endpoints);
        new MusicEndpoints(backend).addTo(endpoints, server);
        new ShareEndpoints(backend).addTo(endpoints);
        // Started from a daemon thread, so the server's own thread is a daemon too and never keeps the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    int port() {
        return server.getAddress().getPort();
    }

    private void addAuthEndpoints() {
        endpoints.put("/v1/auth/preLogin", r -> {
            String phone = r.field("phone_no");
            if (backend.passwords.containsKey(phone)) return json("login_type", 2);
            return json("login_type", 1, "data", backend.sendCode(phone));
        });
        endpoints.put("/v1/auth/sms/sendCode", r -> backend.sendCode(r.field("phone_number")));
        endpoints.put("/v1/auth/sms/verifyCode", r -> {
            String phone = r.field("phone_no");
            String[] sent = backend.codes.get(phone);
            if (sent == null || !sent[1].equals(r.field("phone_code_hash")) || !sent[0].equals(r.field("phone_code"))) {
                return json("result", false);
            }
            backend.codes.remove(phone);
            return json("result", true, "reg_token", backend.newRegToken(phone));
        });
        endpoints.put("/v1/auth/setPassword", r -> {
            String phone = r.field("phone_no");
            backend.checkRegToken(r.field("reg_token"), phone);
            backend.passwords.put(phone, r.field("password"));
            Backend.Account account = backend.accountsByPhone.get(phone);
            if (account != null) return json("register", false, "auth", json("token", backend.newSession(account)));
            return json("register", true, "default_photo", backend.photo(0));
        });
        endpoints.put("/v1/auth/pwd/signIn", r -> {
            String phone = r.field("phone_no");
            String password = backend.passwords.get(phone);
            if (password == null || !password.equals(r.field("password"))) {
                throw new Backend.Refusal(400, "Wrong phone number or password");
            }
            Backend.Account account = backend.accountsByPhone.get(phone);
            if (account != null) return json("register", false, "auth", json("token", backend.newSession(account)));
            return json("register", true, "reg_token", backend.newRegToken(phone), "default_photo", backend.photo(0));
        });
        endpoints.put("/v1/user/checkUserName", r -> {
            backend.checkRegToken(r.field("reg_token"), r.field("phone_no"));
            String name = r.field("name");
            return json("exist", backend.accountsById.values().stream().anyMatch(a -> a.name.equals(name)));
        });
        endpoints.put("/v1/upload/uploadPhoto2", r -> {
            backend.checkRegToken(r.field("reg_token"), r.field("phone_no"));
            return backend.photo(backend.addPhoto(r.files.get("photo")));
        });
        // A signed-in account's uploads; a video is kept with the photos and fetched at its own url.
        endpoints.put("/v1/upload/uploadPhoto", r -> {
            backend.account(r.token);
            return backend.photo(backend.addPhoto(r.files.get("photo")));
        });
        endpoints.put("/v1/upload/uploadVideo", r -> {
            backend.account(r.token);
            long id = backend.addPhoto(r.files.get("video"));
            return json("id", id, "url", backend.photo(id).get("big_url"), "cover", backend.photo(0));
        });
        endpoints.put("/v1/account/register", r -> {
            String phone = r.field("phone_no");
            String regToken = r.field("reg_token");
            backend.checkRegToken(regToken, phone);
            String photo = r.field("photo");
            Backend.Account account = backend.register(phone, r.field("name"), Integer.parseInt(r.field("gender")),
                    r.field("birthday"), photo == null ? 0 : Long.parseLong(photo));
            backend.regTokens.remove(regToken);
            return json("reg_user", backend.loginData(account), "signup", json("register_coin", Backend.REGISTER_COIN),
                    "auth", json("token", backend.newSession(account)));
        });
    }

    private void addAccountEndpoints() {
        endpoints.put("/v1/account/login", r -> backend.loginData(backend.account(r.field("token"))));
        endpoints.put("/v1/account/logOut", r -> {
            backend.account(r.token);
            backend.tokens.remove(r.token);
            return true;
        });
        endpoints.put("/v1/nim/getToken", r -> {
            Backend.Account account = backend.account(r.token);
            return json("userid", account.id, "nim_token", account.nimToken);
        });
        endpoints.put("/v1/user/getUserFull", r -> {
            backend.account(r.token);
            Backend.Account account = backend.accountsById.get(r.field("id"));
            if (account == null) throw new Backend.Refusal(404, "USER_NOT_FOUND");
            return backend.user(account);
        });
        endpoints.put("/v1/updates/getDifference", r -> {
            Backend.Account account = backend.account(r.token);
            synchronized (account) {
                JsonObject away = json("gifts", account.giftsAway, "likes", account.likesAway, "moment_likes", account.feedLikesAway,
                        "redpacket_id", 0);
                account.giftsAway = 0;
                account.feedLikesAway = 0;
                account.likesAway = 0;
                return away;
            }
        });
        endpoints.put("/v1/help/getConfig", r -> {
            String since = r.field("since");
            if (since != null && Long.parseLong(since) >= backend.configModified) {
                throw new Backend.Refusal(0, "NOT_MODIFIED");
            }
            return backend.config();
        });
    }

    /** Rooms: made, entered and left; the NIM chat room of a room has the room's id, and closing closes it too. */
    private void addRoomEndpoints() {
        endpoints.put("/v1/room/create", r -> {
            Backend.Room room = new Backend.Room();
            room.owner = backend.account(r.token);
            room.id = backend.nextId();
            room.name = r.field("name");
            room.announcement = r.field("announcement");
            String password = r.field("password");
            room.password = password == null || password.isEmpty() ? null : password;
            room.coverId = Long.parseLong(r.field("cover_id"));
            room.labelId = Integer.parseInt(r.field("label_id"));
            room.mask = Integer.parseInt(r.field("mask"));
            room.agora = Boolean.parseBoolean(r.field("agora"));
            room.bgId = backend.bgs[0];
            backend.rooms.put(room.id, room);
            return backend.roomInfo(room);
        });
        endpoints.put("/v1/room/knock", r -> {
            backend.account(r.token);
            backend.room(r.field("roomid"));
            return true;
        });
        endpoints.put("/v1/room/enter", r -> {
            Backend.Account account = backend.account(r.token);
            Backend.Room room = backend.room(r.field("roomid"));
            if (room.password != null && !room.password.equals(r.field("password")) && room.owner != account) {
                throw new Backend.Refusal(400, "PASSWORD_INVALID");
            }
            synchronized (room) {
                if (room.members.add(account.id)) room.visitors++;
            }
            return backend.roomData(room);
        });
        endpoints.put("/v1/room/leave", r -> {
            Backend.Account account = backend.account(r.token);
            Backend.Room room = backend.room(r.field("roomid"));
            synchronized (room) {
                room.members.remove(account.id);
            }
            return true;
        });
        endpoints.put("/v1/room/close", r -> {
            Backend.Room room = backend.room(r.field("roomid"));
            if (room.owner != backend.account(r.token)) throw new Backend.Refusal(403, "NOT_OWNER");
            synchronized (room) {
                room.closed = true;
                room.members.clear();
            }
            NimServer.closeRoom(String.valueOf(room.id));
            return json("members", room.visitors);
        });
        endpoints.put("/v1/room/searchMembers", r -> {
            backend.account(r.token);
            Backend.Room room = backend.room(r.field("roomid"));
            JsonArray users = new JsonArray();
            synchronized (room) {
                room.members.stream().skip(Long.parseLong(r.field("offset"))).limit(Long.parseLong(r.field("limit")))
                        .forEach(id -> users.add(backend.user(backend.accountsById.get(id))));
            }
            return users;
        });
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Request request = new Request();
        request.token = exchange.getRequestHeaders().getFirst("token");
        if (request.token != null && request.token.isEmpty()) request.token = null;
        if (path.startsWith("/v1/photo/")) {
            byte[] photo = backend.photos.get(Long.parseLong(path.substring("/v1/photo/".length())));
            reply(exchange, photo == null ? 404 : 200, photo == null ? new byte[0] : photo, "image/jpeg");
            return;
        }
        if (path.equals("/v1/redirect/scfg")) {
            reply(exchange, 200, backend.staticConfig().toString().getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        Endpoint endpoint = endpoints.get(path);
        if (endpoint == null) {
            reply(exchange, 404, new byte[0], "text/plain");
            return;
        }
        JsonObject envelope;
        try {
            // The sign-in endpoints need no session: a token header there is not checked.
            if (request.token != null && !path.startsWith("/v1/auth/")) backend.account(request.token);
            readFields(exchange.getRequestHeaders().getFirst("Content-Type"), body, request);
            Object result = endpoint.answer(request);
            String description = result instanceof Described ? ((Described) result).description : null;
            if (result instanceof Described) result = ((Described) result).result;
            envelope = json("ok", true, "result", result instanceof JsonElement ? result : new JsonPrimitive((Boolean) result),
                    "description", description);
        } catch (Backend.Refusal refusal) {
            envelope = json("ok", false, "error_code", refusal.code, "description", refusal.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope = json("ok", false, "error_code", 500, "description", String.valueOf(e));
        }
        reply(exchange, 200, envelope.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form fields of an urlencoded body, or the parts of a multipart one (text parts as fields). */
    private static void readFields(String type, byte[] body, Request request) {
        if (type != null && type.startsWith("multipart/form-data")) {
            byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
                int next = indexOf(body, boundary, start + boundary.length);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) request.files.put(name, content);
                else request.fields.put(name, new String(content, StandardCharsets.UTF_8));
                start = next;
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
