// Stand-in for what the app's server tells the home screen and the start: app releases (v1/help/getAppUpdate) and
// hot patches (v1/help/getAppHotfix, none published here), the system notice (v1/notice/check), red packets
// (v1/account/getRedpacket, pickRedpacket, and the unpicked one that v1/updates/getDifference names), the device ids
// the app reports (v1/account/androidid), and the server-wide broadcast (-317) of a big gift given in a room.
// Releases, notices and red packets are the operator's side, which no app call reaches: the public methods.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static localserver.Backend.json;

public class HomeEndpoints {
    /** A gift of this many coins or more, given in a room, is told to everyone online. */
    static final int BROADCAST_COIN = 520;

    private final Backend backend;
    /** {channel, release} of each release, oldest first; a release is what getAppUpdate answers. */
    private final List<Object[]> releases = new ArrayList<>();
    /** {account id, diamonds, picked (0 or 1), the second it expires} of each red packet, by its id. */
    private final Map<Long, long[]> redpackets = new ConcurrentHashMap<>();
    private JsonObject notice = new JsonObject();

    private HomeEndpoints(Backend backend) {
        this.backend = backend;
        backend.home = this;
    }

    /** Publishes a release of the app for its users of this channel. */
    public synchronized void release(String channel, int versionCode, String version, String info, String url,
                                     boolean critical) {
        releases.add(new Object[]{channel, json("version_code", versionCode, "version", version, "info", info,
                "url", url, "isCritical", critical)});
    }

    /** Puts up a system notice; the app's check shows each one once. */
    public synchronized void notice(String title, String content) {
        notice = json("id", backend.nextId(), "title", title, "content", content);
    }

    /** Gives the account a red packet of these diamonds, to be picked within ttl seconds; its home screen finds it
     * among what came in. */
    public long giveRedpacket(String userId, int diamonds, long ttl) {
        long id = backend.nextId();
        redpackets.put(id, new long[]{Long.parseLong(userId), diamonds, 0, System.currentTimeMillis() / 1000 + ttl});
        return id;
    }

    static void add(Backend backend, Map<String, LocalHttpServer.Endpoint> endpoints, HttpServer server) {
        HomeEndpoints home = new HomeEndpoints(backend);
        endpoints.put("/v1/help/getAppUpdate", home::update);
        endpoints.put("/v1/help/getAppHotfix", r -> new JsonObject());
        endpoints.put("/v1/account/androidid", r -> {
            backend.account(r.token).androidId = r.field("androididmd5");
            return true;
        });
        endpoints.put("/v1/account/getRedpacket", r -> home.redpacket(r, false));
        endpoints.put("/v1/account/pickRedpacket", r -> home.redpacket(r, true));
        LocalHttpServer.Endpoint difference = endpoints.get("/v1/updates/getDifference");
        endpoints.put("/v1/updates/getDifference", r -> {
            JsonObject away = (JsonObject) difference.answer(r);
            String id = backend.account(r.token).id;
            home.redpackets.entrySet().stream().filter(e -> e.getValue()[0] == Long.parseLong(id) && e.getValue()[2] == 0
                            && e.getValue()[3] >= System.currentTimeMillis() / 1000)
                    .findFirst().ifPresent(e -> away.addProperty("redpacket_id", e.getKey()));
            return away;
        });
        LocalHttpServer.Endpoint donate = endpoints.get("/v1/gift/donate");
        endpoints.put("/v1/gift/donate", r -> {
            JsonObject given = (JsonObject) donate.answer(r);
            home.broadcast(r);
            return given;
        });
        server.createContext("/v1/notice/check", exchange -> {
            byte[] body;
            synchronized (home) {
                body = home.notice.toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** The newest release of the caller's channel, or none. */
    private synchronized Object update(LocalHttpServer.Request r) {
        for (int i = releases.size() - 1; i >= 0; i--) {
            if (releases.get(i)[0].equals(r.field("channel"))) return releases.get(i)[1];
        }
        return JsonNull.INSTANCE;
    }

    /** The caller's red packet, as picked so far ({diamonds: 0} before); picking pays its diamonds once, and not
     * after it expired. */
    private JsonObject redpacket(LocalHttpServer.Request r, boolean pick) {
        Backend.Account account = backend.account(r.token);
        long[] packet = redpackets.get(Long.parseLong(r.field("pick_id")));
        if (packet == null || packet[0] != Long.parseLong(account.id)) throw new Backend.Refusal(404, "REDPACKET_INVALID");
        synchronized (packet) {
            if (pick && packet[2] == 0) {
                if (System.currentTimeMillis() / 1000 > packet[3]) throw new Backend.Refusal(400, "REDPACKET_EXPIRED");
                packet[2] = 1;
                backend.earnings.change(account.id, (int) packet[1], json("type", "redpacket", "text", "Red packet"));
            }
            return json("money", json("diamonds", packet[2] == 1 ? packet[1] : 0));
        }
    }

    /** A gift of BROADCAST_COIN or more given in a room: "sender gave receiver a gift", to every account online. */
    private void broadcast(LocalHttpServer.Request r) {
        if (!"room".equals(r.field("scene"))) return;
        JsonObject gift = null;
        for (JsonElement g : GiftEndpoints.catalogue(backend)) {
            if (g.getAsJsonObject().get("id").getAsString().equals(r.field("gift_id"))) gift = g.getAsJsonObject();
        }
        if (gift == null || gift.get("coin").getAsInt() * Integer.parseInt(r.field("amount")) < BROADCAST_COIN) return;
        JsonArray args = new JsonArray();
        args.add(backend.account(r.token).name);
        args.add(backend.accountsById.get(r.field("user_id")).name);
        JsonObject message = json("format", "$gave$a " + gift.get("name").getAsString(), "args", args,
                "roomid", Integer.parseInt(r.field("scene_id")), "gift", gift);
        for (String id : backend.accountsById.keySet()) backend.tcp.push(id, -317, message);
    }
}
