// Stand-in for the app's gift API and gift asset host: the gift catalogue and lucky bags that the static config lists
// (v1/redirect/scfg), v1/gift/donate, which takes a gift's price from the sender's coins and leaves the receiver a
// receipt, v1/gift/donateFudai, which takes a lucky bag's price and gives a gift drawn from the catalogue, the received
// gifts (v1/gift/getReceipts), picked up (v1/gift/pickup) into the receiver's gift bag (v1/gift/getBag), a gift's
// detail (v1/gift/getDetail), and the gifts' animation files (v1/gift/svga/<id>), placeholders like the app's own:
// the stand-in SVGA player reads no frames.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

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

    /** A gift received: amount of gift from an account, at time; picked_at 0 until the receiver picks it up. */
    private static class Receipt {
        int id;
        String from;
        String to;
        Object[] gift;
        int amount;
        long time;
        long pickedAt;
    }

    /** A gift bag: gift id -> how many, and its revision, which each change moves on. */
    private static class Bag {
        final Map<Integer, Integer> slots = new LinkedHashMap<>();
        int revision;
        int unread;
    }

    private final Backend backend;
    private final Random random = new Random();
    private final List<Receipt> receipts = new ArrayList<>();
    private final Map<String, Bag> bags = new ConcurrentHashMap<>();

    private GiftEndpoints(Backend backend) {
        this.backend = backend;
    }

    /** The gifts as the static config lists them; status 1 is a gift on offer. */
    static JsonArray catalogue(Backend backend) {
        JsonArray gifts = new JsonArray();
        for (Object[] g : GIFTS) {
            gifts.add(json("id", g[0], "name", g[1], "coin", g[2], "charm", g[3], "hot", g[4], "status", 1,
                    "video", video(backend, g)));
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

    private static JsonObject video(Backend backend, Object[] g) {
        return json("id", g[0], "url", backend.baseUrl + "v1/gift/svga/" + g[0], "cover", backend.photo(0));
    }

    /** The catalogue's gift of this id, or null. */
    private static Object[] gift(String id) {
        for (Object[] g : GIFTS) {
            if (g[0].toString().equals(id)) return g;
        }
        return null;
    }

    static GiftEndpoints add(Backend backend, Map<String, LocalHttpServer.Endpoint> endpoints, HttpServer server) {
        GiftEndpoints gifts = new GiftEndpoints(backend);
        endpoints.put("/v1/gift/donate", gifts::donate);
        endpoints.put("/v1/gift/donateFudai", gifts::donateFudai);
        endpoints.put("/v1/gift/getReceipts", gifts::receipts);
        endpoints.put("/v1/gift/pickup", gifts::pickup);
        endpoints.put("/v1/gift/getBag", gifts::bag);
        endpoints.put("/v1/gift/getDetail", r -> {
            Object[] g = gift(r.field("gift_id"));
            if (g == null) throw new Backend.Refusal(400, "GIFT_INVALID");
            return json("id", g[0], "name", g[1], "des", g[1], "video", video(backend, g), "coin", g[2], "diamond", g[3], "charm", g[3], "hot", g[4], "width", 0, "height", 0, "status", 1, "statxt", "");
        });
        placeholders(server, "/v1/gift/svga/", id -> {
            Object[] gift = gift(id);
            return gift == null ? null : gift[1];
        });
        return gifts;
    }

    /** Serves under prefix a placeholder animation file for each id that nameOf names, and 404 for the rest. */
    static void placeholders(HttpServer server, String prefix, Function<String, Object> nameOf) {
        server.createContext(prefix, exchange -> {
            Object name = nameOf.apply(exchange.getRequestURI().getPath().substring(prefix.length()));
            byte[] body = name == null ? new byte[0] : ("SVGA placeholder: " + name + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(name == null ? 404 : 200, body.length == 0 ? -1 : body.length);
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
            // A gift for a moment is told to its owner by the server's gift account.
            if ("moment".equals(r.field("scene"))) {
                backend.sendNotice(receiver.id, "GiftReceiptAttachment", json("from_id", sender.id, "gift_id", gift[0],
                        "moment_id", Long.parseLong(r.field("scene_id"))).toString());
            }
            received(sender, receiver, (Integer) gift[0], amount);
            return json("coin", sender.coin, "gift_id", gift[0]);
        }
    }

    /** amount of the gift of this id reached receiver from sender: it counts in the receiver's gifts and leaves a receipt. */
    void received(Backend.Account sender, Backend.Account receiver, int giftId, int amount) {
        synchronized (receiver) {
            receiver.giftsAway++;
            receiver.giftsReceived.merge(giftId, amount, Integer::sum);
        }
        synchronized (receipts) {
            Receipt receipt = new Receipt();
            receipt.id = receipts.size() + 1;
            receipt.from = sender.id;
            receipt.to = receiver.id;
            receipt.gift = gift(String.valueOf(giftId));
            receipt.amount = amount;
            receipt.time = System.currentTimeMillis() / 1000;
            receipts.add(receipt);
        }
    }

    /** Takes n of the gift of this id out of the account's gift bag, or refuses with SLOT_LOW. */
    void takeFromBag(String accountId, int giftId, int n) {
        synchronized (receipts) {
            Bag bag = bags.computeIfAbsent(accountId, k -> new Bag());
            int left = bag.slots.getOrDefault(giftId, 0) - n;
            if (left < 0) throw new Backend.Refusal(400, "SLOT_LOW");
            if (left == 0) bag.slots.remove(giftId);
            else bag.slots.put(giftId, left);
            bag.revision++;
        }
    }

    /**
     * The account's receipts, newest first, before offset_id (0: from the newest), received between min_date and
     * max_date, all (picked 0), picked up (1) or not (2); with the users and gifts they name.
     */
    private JsonObject receipts(LocalHttpServer.Request r) {
        String me = backend.account(r.token).id;
        int picked = Integer.parseInt(r.field("picked"));
        long min = Long.parseLong(r.field("min_date"));
        long max = Long.parseLong(r.field("max_date"));
        int offset = Integer.parseInt(r.field("offset_id"));
        int limit = Integer.parseInt(r.field("limit"));
        JsonArray page = new JsonArray();
        Map<String, JsonObject> users = new LinkedHashMap<>();
        Map<Object, JsonObject> gifts = new LinkedHashMap<>();
        synchronized (receipts) {
            for (int i = receipts.size() - 1; i >= 0 && page.size() < limit; i--) {
                Receipt t = receipts.get(i);
                if (!t.to.equals(me) || (offset != 0 && t.id >= offset) || t.time < min || t.time > max
                        || (picked == 1 && t.pickedAt == 0) || (picked == 2 && t.pickedAt != 0)) continue;
                page.add(json("id", t.id, "from_id", t.from, "gift_id", t.gift[0], "amount", t.amount, "time", t.time,
                        "picked_at", t.pickedAt));
                users.put(t.from, json("id", t.from, "name", backend.accountsById.get(t.from).name));
                gifts.put(t.gift[0], json("id", t.gift[0], "name", t.gift[1], "diamond", t.gift[3]));
            }
        }
        JsonArray userList = new JsonArray();
        users.values().forEach(userList::add);
        JsonArray giftList = new JsonArray();
        gifts.values().forEach(giftList::add);
        return json("receipts", page, "users", userList, "gifts", giftList);
    }

    /** Picks up the receipt of this id (0: every one not picked up yet): its gifts go into the gift bag. */
    private JsonElement pickup(LocalHttpServer.Request r) {
        String me = backend.account(r.token).id;
        int id = Integer.parseInt(r.field("receipt_id"));
        int count = 0;
        synchronized (receipts) {
            for (Receipt t : receipts) {
                if (!t.to.equals(me) || (id != 0 && t.id != id) || t.pickedAt != 0) continue;
                t.pickedAt = System.currentTimeMillis() / 1000;
                Bag bag = bags.computeIfAbsent(me, k -> new Bag());
                bag.slots.merge((Integer) t.gift[0], t.amount, Integer::sum);
                bag.revision++;
                bag.unread++;
                count++;
            }
        }
        if (count == 0) throw new Backend.Refusal(400, "RECEIPT_INVALID");
        return new JsonPrimitive(String.valueOf(count));
    }

    /** The gift bag; NOT_MODIFIED when the app has its revision already. The unread mark is cleared once read. */
    private JsonObject bag(LocalHttpServer.Request r) {
        String me = backend.account(r.token).id;
        synchronized (receipts) {
            Bag bag = bags.computeIfAbsent(me, k -> new Bag());
            if (bag.revision != 0 && Integer.parseInt(r.field("revision")) == bag.revision) {
                throw new Backend.Refusal(0, "NOT_MODIFIED");
            }
            JsonArray slots = new JsonArray();
            bag.slots.forEach((gift, n) -> slots.add(json("gift_id", gift, "n", n)));
            JsonObject answer = json("revision", bag.revision, "unread", bag.unread, "slots", slots);
            bag.unread = 0;
            return answer;
        }
    }
}
