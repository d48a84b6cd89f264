// Stand-in for the app's gift API and gift asset host: the gift catalogue that the static config lists
// (v1/redirect/scfg), v1/gift/donate, which takes a gift's price from the sender's coins, and the gifts' animation
// files (v1/gift/svga/<id>), placeholders like the app's own: the stand-in SVGA player reads no frames.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static localserver.Backend.json;

class GiftEndpoints {
    /** The catalogue: id, name, price in coins, charm it gives the receiver, whether it is marked hot. */
    private static final Object[][] GIFTS = {
            {1, "Rose", 10, 10, false},
            {2, "Heart", 52, 52, true},
            {3, "Crown", 520, 520, false},
            {4, "Sports car", 1314, 1314, false},
    };

    private final Backend backend;

    private GiftEndpoints(Backend backend) {
        this.backend = backend;
    }

    /** The gifts as the static config lists them; status 1 is a gift on offer. */
    static JsonArray catalogue(Backend backend) {
        JsonArray gifts = new JsonArray();
        for (Object[] g : GIFTS) {
            JsonObject cover = backend.photo(0);
            gifts.add(json("id", g[0], "name", g[1], "coin", g[2], "charm", g[3], "hot", g[4], "status", 1,
                    "video", json("id", g[0], "url", backend.baseUrl + "v1/gift/svga/" + g[0], "cover", cover)));
        }
        return gifts;
    }

    /** The catalogue's gift of this id, or null. */
    private static Object[] gift(String id) {
        for (Object[] g : GIFTS) {
            if (g[0].toString().equals(id)) return g;
        }
        return null;
    }

    static void add(Backend backend, Map<String, LocalHttpServer.Endpoint> endpoints, HttpServer server) {
        GiftEndpoints gifts = new GiftEndpoints(backend);
        endpoints.put("/v1/gift/donate", gifts::donate);
        server.createContext("/v1/gift/svga/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring("/v1/gift/svga/".length());
            Object[] gift = gift(id);
            byte[] body = gift == null ? new byte[0] : ("SVGA placeholder: " + gift[1] + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(gift == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** Gives amount of a gift to user_id: the sender pays its price, or is refused with COIN_LOW. */
    private JsonObject donate(LocalHttpServer.Request r) {
        Backend.Account sender = backend.account(r.token);
        if (!backend.accountsById.containsKey(r.field("user_id"))) throw new Backend.Refusal(404, "USER_NOT_FOUND");
        Object[] gift = gift(r.field("gift_id"));
        if (gift == null) throw new Backend.Refusal(400, "GIFT_INVALID");
        int amount = Integer.parseInt(r.field("amount"));
        int price = (Integer) gift[2] * amount;
        synchronized (sender) {
            if (sender.coin < price) throw new Backend.Refusal(400, "COIN_LOW");
            Backend.Account receiver = backend.accountsById.get(r.field("user_id"));
            backend.changeCoin(sender.id, -price, json("type", "gift", "giftInfo", json("gift_id", gift[0], "name", gift[1],
                    "amount", amount, "from_user", Integer.parseInt(sender.id), "from_name", sender.name,
                    "to_user", Integer.parseInt(receiver.id), "to_name", receiver.name)));
            synchronized (receiver) {
                receiver.giftsAway++;
                receiver.giftsReceived.merge((Integer) gift[0], amount, Integer::sum);
            }
            return json("coin", sender.coin, "gift_id", gift[0]);
        }
    }
}
