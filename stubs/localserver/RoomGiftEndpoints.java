// Stand-in for the app's room gift API: v1/room/donate gives a gift of the catalogue to some members of a room, to
// the members on the mic seats or to the whole room; the sender pays its price for each receiver (COIN_LOW when
// short), the gift counts in the leaderboards, and the room sees it as the server's gift event (1015) in its NIM
// chat room.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NimServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static localserver.Backend.json;

class RoomGiftEndpoints {
    static final int GIFT = 1015;

    private final Backend backend;
    private final RankEndpoints ranks;

    RoomGiftEndpoints(Backend backend, RankEndpoints ranks) {
        this.backend = backend;
        this.ranks = ranks;
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/room/donate", this::donate);
    }

    /** The catalogue's gift of this id, or GIFT_INVALID. */
    private JsonObject gift(String id) {
        for (JsonElement g : GiftEndpoints.catalogue(backend)) {
            if (g.getAsJsonObject().get("id").getAsString().equals(id)) return g.getAsJsonObject();
        }
        throw new Backend.Refusal(400, "GIFT_INVALID");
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

    /** amount of a gift to each receiver; the sender pays for all of them, or is refused with COIN_LOW. */
    private JsonObject donate(LocalHttpServer.Request r) {
        Backend.Account sender = backend.account(r.token);
        Backend.Room room = backend.room(r.field("roomid"));
        JsonObject gift = gift(r.field("gift_id"));
        int amount = Integer.parseInt(r.field("amount"));
        List<Backend.Account> to = receivers(room, sender, r.field("user_id"));
        int price = gift.get("coin").getAsInt() * amount;
        JsonArray users = new JsonArray();
        synchronized (sender) {
            if (sender.coin < price * to.size()) throw new Backend.Refusal(400, "COIN_LOW");
            for (Backend.Account receiver : to) {
                backend.changeCoin(sender.id, -price, json("type", "gift", "giftInfo", json("gift_id", gift.get("id"),
                        "name", gift.get("name"), "amount", amount, "from_user", Integer.parseInt(sender.id),
                        "from_name", sender.name, "to_user", Integer.parseInt(receiver.id), "to_name", receiver.name)));
                ranks.gift(sender.id, receiver.id, room.id, price, gift.get("charm").getAsInt() * amount);
                users.add(backend.user(receiver));
            }
        }
        NimServer.sendRoomMessage(String.valueOf(room.id), json("type", GIFT, "data", json("from", backend.user(sender),
                "to", users, "gift_id", gift.get("id"), "amount", amount, "hits", Integer.parseInt(r.field("hits")),
                "hit_id", r.field("hit_id"), "all", r.field("user_id") == null || r.field("user_id").isEmpty())).toString());
        return json("coin", sender.coin, "gift_id", gift.get("id"));
    }
}
