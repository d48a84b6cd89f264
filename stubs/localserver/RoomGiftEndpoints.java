// Stand-in for the app's room gift API: v1/room/donate gives a gift of the catalogue to some members of a room, to
// the members on the mic seats or to the whole room; the sender pays its price for each receiver (COIN_LOW when
// short), or takes it from the gift bag (SLOT_LOW when short); each receiver gets a receipt and the gift's charm as
// diamonds, the gift counts in the leaderboards, in a running gift PK and, where the room shows it, in the receiver's
// mic charm, and the room sees it as the server's gift event (1015) in its NIM chat room. v1/room/donateFudai gives
// each receiver a lucky bag, which the room sees as its event (1016).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NimServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static localserver.Backend.json;

class RoomGiftEndpoints {
    static final int GIFT = 1015;
    static final int FUDAI = 1016;

    private final Backend backend;
    private final RankEndpoints ranks;
    private final GiftEndpoints gifts;
    private final PkEndpoints pks;
    private final SeatEndpoints seats;
    private final Random random = new Random();

    RoomGiftEndpoints(Backend backend, RankEndpoints ranks, GiftEndpoints gifts, PkEndpoints pks, SeatEndpoints seats) {
        this.backend = backend;
        this.ranks = ranks;
        this.gifts = gifts;
        this.pks = pks;
        this.seats = seats;
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/room/donate", this::donate);
        endpoints.put("/v1/room/donateFudai", this::donateFudai);
    }

    /** The entry of this id in a list of the static config, or GIFT_INVALID. */
    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement g : list) {
            if (g.getAsJsonObject().get("id").getAsString().equals(id)) return g.getAsJsonObject();
        }
        throw new Backend.Refusal(400, "GIFT_INVALID");
    }

    /** receiver got amount of the gift from sender in the room: a receipt, its charm as diamonds, the ranks. */
    private void given(Backend.Account sender, Backend.Account receiver, Backend.Room room, JsonObject gift, int amount, int coin) {
        int charm = gift.get("charm").getAsInt() * amount;
        gifts.received(sender, receiver, gift.get("id").getAsInt(), amount);
        backend.earnings.change(receiver.id, charm, json("type", "gift", "giftInfo", json("gift_id", gift.get("id"),
                "name", gift.get("name"), "amount", amount, "from_user", Integer.parseInt(sender.id), "from_name", sender.name,
                "to_user", Integer.parseInt(receiver.id), "to_name", receiver.name)));
        ranks.gift(sender.id, receiver.id, room.id, coin, charm);
        pks.gift(room, receiver.id, charm);
        seats.charmed(room, receiver.id, charm);
    }

    /** The receivers: the ids of user_id (a JSON list), or with none the room's other members. */
    private List<Backend.Account> receivers(Backend.Room room, Backend.Account sender, String userIds) {
        List<Backend.Account> to = new ArrayList<>();
        synchronized (room) {
            if (!room.members.contains(sender.id)) throw new Backend.Refusal(403, "NOT_IN_ROOM");
            if (userIds == null || userIds.isEmpty()) {
                room.members.stream().filter(id -> !id.equals(sender.id)).forEach(id -> to.add(backend.accountsById.get(id)));
            } else {
                for (JsonElement id : JsonParser.parseString(userIds).getAsJsonArray()) {
                    if (!room.members.contains(id.getAsString())) throw new Backend.Refusal(400, "USER_NOT_IN_ROOM");
                    to.add(backend.accountsById.get(id.getAsString()));
                }
            }
        }
        if (to.isEmpty()) throw new Backend.Refusal(400, "USER_NOT_IN_ROOM");
        return to;
    }

    /**
     * amount of a gift to each receiver; the sender pays for all of them (COIN_LOW when short), or with bag takes them
     * from the gift bag (SLOT_LOW).
     */
    private JsonObject donate(LocalHttpServer.Request r) {
        Backend.Account sender = backend.account(r.token);
        Backend.Room room = backend.room(r.field("roomid"));
        JsonObject gift = find(GiftEndpoints.catalogue(backend), r.field("gift_id"));
        int amount = Integer.parseInt(r.field("amount"));
        boolean bag = Boolean.parseBoolean(r.field("bag"));
        List<Backend.Account> to = receivers(room, sender, r.field("user_id"));
        int price = gift.get("coin").getAsInt() * amount;
        JsonArray users = new JsonArray();
        synchronized (sender) {
            if (bag) gifts.takeFromBag(sender.id, gift.get("id").getAsInt(), amount * to.size());
            else if (sender.coin < price * to.size()) throw new Backend.Refusal(400, "COIN_LOW");
            for (Backend.Account receiver : to) {
                if (!bag) backend.changeCoin(sender.id, -price, json("type", "gift", "giftInfo", json("gift_id", gift.get("id"),
                        "name", gift.get("name"), "amount", amount, "from_user", Integer.parseInt(sender.id),
                        "from_name", sender.name, "to_user", Integer.parseInt(receiver.id), "to_name", receiver.name)));
                given(sender, receiver, room, gift, amount, price);
                users.add(backend.user(receiver));
            }
        }
        NimServer.sendRoomMessage(String.valueOf(room.id), json("type", GIFT, "data", json("from", backend.user(sender),
                "to", users, "gift_id", gift.get("id"), "amount", amount, "hits", Integer.parseInt(r.field("hits")),
                "hit_id", r.field("hit_id"), "all", r.field("user_id") == null || r.field("user_id").isEmpty())).toString());
        return json("coin", sender.coin, "gift_id", gift.get("id"));
    }

    /** A lucky bag to each receiver, its price each (COIN_LOW when short): each gets a gift drawn from the catalogue. */
    private JsonObject donateFudai(LocalHttpServer.Request r) {
        Backend.Account sender = backend.account(r.token);
        Backend.Room room = backend.room(r.field("roomid"));
        JsonObject fudai = find(GiftEndpoints.fudais(backend), r.field("fudai_id"));
        List<Backend.Account> to = receivers(room, sender, r.field("user_id"));
        int price = fudai.get("coin").getAsInt();
        JsonArray catalogue = GiftEndpoints.catalogue(backend);
        JsonArray drawn = new JsonArray();
        synchronized (sender) {
            if (sender.coin < price * to.size()) throw new Backend.Refusal(400, "COIN_LOW");
            for (Backend.Account receiver : to) {
                JsonObject gift = catalogue.get(random.nextInt(catalogue.size())).getAsJsonObject();
                backend.changeCoin(sender.id, -price, json("type", "gift", "text", fudai.get("name").getAsString()));
                given(sender, receiver, room, gift, 1, price);
                drawn.add(json("id", receiver.id, "name", receiver.name, "gift_id", gift.get("id")));
            }
        }
        NimServer.sendRoomMessage(String.valueOf(room.id), json("type", FUDAI, "data", json("from", backend.user(sender),
                "fudai_id", fudai.get("id"), "to", drawn, "hits", Integer.parseInt(r.field("hits")), "hit_id",
                r.field("hit_id"))).toString());
        return json("coin", sender.coin, "gift_id", fudai.get("id"));
    }
}
