// Stand-in for the app's mic seat API: v1/room/sit and kickMic (leaving a seat, or the owner taking someone off it),
// and the seats that v1/room/enter hands the app. Who sits where is kept here in memory, per room; a
// change reaches everyone in the room as the server's room event (sit 1003, stand 1004) in its NIM chat room.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NimServer;

import java.util.HashMap;
import java.util.Map;

import static localserver.Backend.json;

class SeatEndpoints {
    /** The mic seats after the owner's seat 0, numbered from 1. */
    static final int SEATS = 8;
    static final int SIT = 1003;
    static final int STAND = 1004;

    private final Backend backend;
    /** room id -> seat number -> id of the account on it */
    private final Map<Integer, Map<Integer, String>> seats = new HashMap<>();

    SeatEndpoints(Backend backend) {
        this.backend = backend;
    }

    /** The room's seats as the app reads them: the owner on seat 0, then the mic seats. */
    private synchronized JsonArray seats(Backend.Room room) {
        Map<Integer, String> taken = seats.getOrDefault(room.id, Map.of());
        JsonArray list = new JsonArray();
        list.add(json("user", backend.user(room.owner)));
        for (int no = 1; no <= SEATS; no++) {
            String id = taken.get(no);
            list.add(json("user", id == null ? null : backend.user(backend.accountsById.get(id)), "locked", false,
                    "muted", 0, "charm", 0));
        }
        return list;
    }

    /** Takes the account off its seat in the room, if it has one, and tells the room. */
    private void stand(Backend.Room room, String userId, String fromId) {
        synchronized (this) {
            Map<Integer, String> taken = seats.get(room.id);
            if (taken == null || !taken.values().remove(userId)) return;
        }
        event(room, STAND, json("user_id", userId, "from_id", fromId));
    }

    private static void event(Backend.Room room, int type, JsonObject data) {
        NimServer.sendRoomMessage(String.valueOf(room.id), json("type", type, "data", data).toString());
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        LocalHttpServer.Endpoint enter = endpoints.get("/v1/room/enter");
        endpoints.put("/v1/room/enter", r -> {
            JsonObject data = (JsonObject) enter.answer(r);
            data.add("seats", seats(backend.room(r.field("roomid"))));
            return data;
        });
        LocalHttpServer.Endpoint leave = endpoints.get("/v1/room/leave");
        endpoints.put("/v1/room/leave", r -> {
            Object left = leave.answer(r);
            String me = backend.account(r.token).id;
            stand(backend.room(r.field("roomid")), me, me);
            return left;
        });
        endpoints.put("/v1/room/sit", r -> {
            Backend.Account account = backend.account(r.token);
            Backend.Room room = backend.room(r.field("roomid"));
            int no = Integer.parseInt(r.field("no"));
            synchronized (room) {
                if (!room.members.contains(account.id)) throw new Backend.Refusal(403, "NOT_IN_ROOM");
            }
            if (no < 1 || no > SEATS) throw new Backend.Refusal(400, "SEAT_INVALID");
            boolean moved;
            synchronized (this) {
                Map<Integer, String> taken = seats.computeIfAbsent(room.id, k -> new HashMap<>());
                String on = taken.get(no);
                if (account.id.equals(on)) return true;
                if (on != null) throw new Backend.Refusal(400, "SEAT_TAKEN");
                moved = taken.values().remove(account.id);
                taken.put(no, account.id);
            }
            if (moved) event(room, STAND, json("user_id", account.id, "from_id", account.id));
            event(room, SIT, json("user", backend.user(account), "no", no, "charm", 0));
            return true;
        });
        endpoints.put("/v1/room/kickMic", r -> {
            Backend.Account account = backend.account(r.token);
            Backend.Room room = backend.room(r.field("roomid"));
            String userId = r.field("user_id");
            if (!userId.equals(account.id) && room.owner != account) throw new Backend.Refusal(403, "NOT_OWNER");
            stand(room, userId, account.id);
            return true;
        });
    }
}
