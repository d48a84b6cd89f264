// Stand-in for the app's mall and item API: the goods the static config lists (items, item_types, and the effects
// that worn frames and entry effects show), buying one with coins (v1/item/buy), the account's item bag
// (v1/item/getBag, getByType), and using or taking off an item (v1/item/use, unuse): a worn frame or entry effect is
// the account's effect, pushed to it (-314) and shown on its profile; a lucky bag opens into its items, or is given to
// another account. The goods' animation files (v1/item/svga/<id>) are placeholders, as the gifts' are, and their covers
// photos of one colour each.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static localserver.Backend.json;

class ItemEndpoints {
    /** Goods of the mall: kind 1 prop, 2 dress-up, 3 lucky bag; type 1 ring, 2 head frame, 3 entry effect, 99 bag. */
    static class Item {
        final int id;
        final String name;
        final int kind;
        final int type;
        final int coin;
        /** how long a bought one lasts, 0 for ever */
        final int days;
        /** what a lucky bag holds: {item id, days} */
        final int[][] packs;

        Item(int id, String name, int kind, int type, int coin, int days, int[]... packs) {
            this.id = id;
            this.name = name;
            this.kind = kind;
            this.type = type;
            this.coin = coin;
            this.days = days;
            this.packs = packs;
        }
    }

    static final Item[] GOODS = {
            new Item(101, "Silver ring", 1, 1, 50, 0),
            new Item(102, "Gold ring", 1, 1, 520, 0),
            new Item(201, "Star frame", 2, 2, 30, 7),
            new Item(301, "Sports car entry", 2, 3, 60, 7),
            new Item(901, "Lucky bag", 3, 99, 80, 0, new int[]{201, 3}, new int[]{301, 3}),
    };
    /** The ring offered to one who has none. */
    static final int DEFAULT_RING = 101;
    private static final String[][] TYPES = {{"1", "Rings"}, {"2", "Frames"}, {"3", "Entry effects"}, {"99", "Lucky bags"}};

    /** One kind of item in a bag: cnt of them, got at ca, lasting until ea (0 for ever); us 1 while worn. */
    static class Owned {
        final Item item;
        int cnt;
        long ca;
        long ea;
        int us;

        Owned(Item item) {
            this.item = item;
        }
    }

    private final Backend backend;
    /** account id -> its bag */
    private final Map<String, List<Owned>> bags = new ConcurrentHashMap<>();
    /** item id -> the photo of its cover, a placeholder of one colour */
    private final Map<Integer, Long> covers = new ConcurrentHashMap<>();

    ItemEndpoints(Backend backend) {
        this.backend = backend;
        backend.items = this;
        for (Item i : GOODS) {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(Color.getHSBColor(i.id % 7 / 7f, 0.6f, 0.9f));
            g.fillRect(0, 0, 48, 48);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            covers.put(i.id, backend.addPhoto(png.toByteArray()));
        }
    }

    static Item item(int id) {
        for (Item i : GOODS) if (i.id == id) return i;
        return null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private JsonObject video(Item i) {
        return json("id", i.id, "url", backend.baseUrl + "v1/item/svga/" + i.id, "cover", backend.photo(covers.get(i.id)));
    }

    /** The item as the static config lists it. */
    private JsonObject goods(Item i) {
        JsonArray packs = new JsonArray();
        for (int[] p : i.packs) {
            packs.add(json("id", p[0], "name", item(p[0]).name, "video", video(item(p[0])), "effective_days", p[1]));
        }
        return json("id", i.id, "name", i.name, "desc", i.name, "kind", i.kind, "type", i.type, "coin", i.coin,
                "effective_days", i.days, "can_buy", true, "video", video(i), "gift_packs", packs);
    }

    JsonArray catalogue() {
        JsonArray goods = new JsonArray();
        for (Item i : GOODS) goods.add(goods(i));
        return goods;
    }

    static JsonArray types() {
        JsonArray types = new JsonArray();
        for (String[] t : TYPES) types.add(json("type", Integer.parseInt(t[0]), "title", t[1], "icon", "", "isShowMore", true));
        return types;
    }

    /** The animations that worn goods show: a frame around the avatar (type 1), an entry effect (type 2). */
    JsonArray effects() {
        JsonArray effects = new JsonArray();
        for (Item i : GOODS) {
            if (i.type == 2 || i.type == 3) effects.add(json("id", i.id, "type", i.type - 1, "name", i.name, "video", video(i)));
        }
        return effects;
    }

    /** The account's bag, less what ran out. */
    private List<Owned> bag(String accountId) {
        List<Owned> bag = bags.computeIfAbsent(accountId, k -> new ArrayList<>());
        bag.removeIf(o -> o.ea > 0 && o.ea < now());
        return bag;
    }

    private Owned owned(String accountId, int itemId) {
        for (Owned o : bag(accountId)) if (o.item.id == itemId) return o;
        return null;
    }

    /** Puts one of the item in the account's bag; one that lasts days adds them to what is left of it. */
    synchronized void add(String accountId, Item item, int days) {
        Owned o = owned(accountId, item.id);
        if (o == null) {
            bag(accountId).add(o = new Owned(item));
            o.ca = now();
        }
        o.cnt++;
        if (days > 0) o.ea = Math.max(o.ea, now()) + days * 86400L;
    }

    /** Takes one of the item of this type out of the account's bag, or refuses with ITEM_NOT_FOUND. */
    synchronized Item take(String accountId, int itemId, int type) {
        Owned o = owned(accountId, itemId);
        if (o == null || o.item.type != type) throw new Backend.Refusal(404, "ITEM_NOT_FOUND");
        if (--o.cnt == 0) bag(accountId).remove(o);
        return o.item;
    }

    /** The ids of the goods the account wears. */
    synchronized JsonArray worn(String accountId) {
        JsonArray ids = new JsonArray();
        for (Owned o : bag(accountId)) if (o.us == 1) ids.add(o.item.id);
        return ids;
    }

    private JsonObject data(Owned o) {
        return json("item_id", o.item.id, "cnt", o.cnt, "ca", o.ca, "ea", o.ea, "us", o.us,
                "cg", o.item.type == 1 || o.item.type == 99);
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints, HttpServer server) {
        GiftEndpoints.placeholders(server, "/v1/item/svga/", id -> {
            Item i = item(Integer.parseInt(id));
            return i == null ? null : i.name;
        });
        endpoints.put("/v1/item/buy", r -> {
            Backend.Account a = backend.account(r.token);
            Item item = item(Integer.parseInt(r.field("item_id")));
            if (item == null) throw new Backend.Refusal(404, "ITEM_NOT_FOUND");
            synchronized (a) {
                if (a.coin < item.coin) throw new Backend.Refusal(400, "COIN_LOW");
                backend.changeCoin(a.id, -item.coin, json("type", "buy", "text", "Bought " + item.name));
            }
            add(a.id, item, item.days);
            return new LocalHttpServer.Described(json("item_id", item.id), "Bought " + item.name);
        });
        endpoints.put("/v1/item/getBag", r -> {
            String id = backend.account(r.token).id;
            int kind = Integer.parseInt(r.field("kind"));
            JsonArray items = new JsonArray();
            synchronized (this) {
                for (Owned o : bag(id)) if (kind == 0 || o.item.kind == kind) items.add(data(o));
            }
            return json("kind", kind, "items", items);
        });
        endpoints.put("/v1/item/getByType", r -> {
            String id = backend.account(r.token).id;
            int type = Integer.parseInt(r.field("type"));
            JsonArray props = new JsonArray();
            synchronized (this) {
                for (Owned o : bag(id)) if (o.item.type == type) props.add(json("item_data", data(o), "item_type", goods(o.item)));
            }
            return props;
        });
        endpoints.put("/v1/item/use", this::use);
        endpoints.put("/v1/item/unuse", r -> {
            Backend.Account a = backend.account(r.token);
            synchronized (this) {
                Owned o = owned(a.id, Integer.parseInt(r.field("item_id")));
                if (o == null) throw new Backend.Refusal(404, "ITEM_NOT_FOUND");
                o.us = 0;
            }
            backend.tcp.push(a.id, -314, json("effect_ids", worn(a.id)));
            return json("item_id", r.field("item_id"));
        });
    }

    /**
     * A frame or entry effect is worn, in place of another of its type; a lucky bag is opened into its goods, or
     * given to target_user when that is another account.
     */
    private JsonObject use(LocalHttpServer.Request r) {
        Backend.Account a = backend.account(r.token);
        int itemId = Integer.parseInt(r.field("item_id"));
        String target = r.field("target_user");
        synchronized (this) {
            Owned o = owned(a.id, itemId);
            if (o == null) throw new Backend.Refusal(404, "ITEM_NOT_FOUND");
            if (o.item.type == 99) {
                if (target != null && !target.equals(a.id) && !backend.accountsById.containsKey(target)) {
                    throw new Backend.Refusal(404, "USER_NOT_FOUND");
                }
                take(a.id, itemId, 99);
                if (target != null && !target.equals(a.id)) {
                    add(target, o.item, 0);
                } else {
                    for (int[] p : o.item.packs) add(a.id, item(p[0]), p[1]);
                }
                return json("item_id", itemId);
            }
            if (o.item.type != 2 && o.item.type != 3) throw new Backend.Refusal(400, "ITEM_CANNOT_USE");
            for (Owned other : bag(a.id)) if (other.item.type == o.item.type) other.us = 0;
            o.us = 1;
        }
        backend.tcp.push(a.id, -314, json("effect_ids", worn(a.id)));
        return json("item_id", itemId);
    }
}
