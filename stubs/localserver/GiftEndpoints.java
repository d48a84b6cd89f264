// Stand-in for the app's gift API and gift asset host: the gift catalogue and lucky bags that the static config lists
// (v1/redirect/scfg), v1/gift/donate, which takes a gift's price from the sender's coins, v1/gift/donateFudai, which
// takes a lucky bag's price and gives a gift drawn from the catalogue, and the gifts' animation
// files (v1/gift/svga/<id>), placeholders like the app's own: the stand-in SVGA player reads no frames.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;

import static localserver.Backend.json;

class GiftEndpoints {
    /** The catalogue: id, name, price in coins, charm it gives the receiver, whether it is marked hot. */
    private static final Object[][] GIFTS = {
            {1, "Rose", 10, 10, false},
            {2, "Heart", 52, 52, true},
            {3, "Crown", 520, 520, false},
            {4, "Sports car", 1314, 1314, false},
    };

    /** The lucky bags: id, name, price in coins; a bag gives one gift of the catalogue, drawn at random. */
    private static final Object[][] FUDAIS = {
            {101, "Lucky bag", 30},
    };

    private final Backend backend;
    private final Random random = new Random();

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

    /** The lucky bags as the static config lists them. */
    static JsonArray fudais(Backend backend) {
        JsonArray fudais = new JsonArray();
        for (Object[] f : FUDAIS) {
            fudais.add(json("id", f[0], "name", f[1], "coin", f[2], "status", 1, "video", json("id", f[0], "cover", backend.photo(0))));
        }
        return fudais;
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
        endpoints.put("/v1/gift/donateFudai", gifts::donateFudai);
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
        Object[] gift = gift(r.field("gift_id"));
        if (gift == null) throw new Backend.Refusal(400, "GIFT_INVALID");
        int amount = Integer.parseInt(r.field("amount"));
        return give(r, gift, amount, (Integer) gift[2] * amount);
    }

    /** Gives a lucky bag to user_id: the sender pays the bag's price, and the receiver gets the gift drawn from it. */
    private JsonObject donateFudai(LocalHttpServer.Request r) {
        Object[] fudai = null;
        for (Object[] f : FUDAIS) {
            if (f[0].toString().equals(r.field("fudai_id"))) fudai = f;
        }
        if (fudai == null) throw new Backend.Refusal(400, "GIFT_INVALID");
        return give(r, GIFTS[random.nextInt(GIFTS.length)], 1, (Integer) fudai[2]);
    }

    /** The sender pays price for amount of the gift to user_id, or is refused with COIN_LOW. */
    private JsonObject give(LocalHttpServer.Request r, Object[] gift, int amount, int price) {
        Backend.Account sender = backend.account(r.token);
        if (!backend.accountsById.containsKey(r.field("user_id"))) throw new Backend.Refusal(404, "USER_NOT_FOUND");
        synchronized (sender) {
            if (sender.coin < price) throw new Backend.Refusal(400, "COIN_LOW");
            Backend.Account receiver = backend.accountsById.get(r.field("user_id"));
            backend.changeCoin(sender.id, -price, json("type", "gift", "giftInfo", json("gift_id", gift[0], "name", gift[1],
                    "amount", amount, "from_user", Integer.parseInt(sender.id), "from_name", sender.name,
                    "to_user", Integer.parseInt(receiver.id), "to_name", receiver.name)));
            synchronized (receiver) {
                receiver.giftsAway++;
            }
            // A gift for a moment is told to its owner by the server's gift account.
            if ("moment".equals(r.field("scene"))) {
                backend.sendNotice(receiver.id, "GiftReceiptAttachment", json("from_id", sender.id, "gift_id", gift[0],
                        "moment_id", Long.parseLong(r.field("scene_id"))).toString());
            }
            return json("coin", sender.coin, "gift_id", gift[0]);
        }
    }
}
