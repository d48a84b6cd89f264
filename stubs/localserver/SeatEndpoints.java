// Stand-in for the app's mic seat API: v1/room/sit and kickMic (leaving a seat, or the owner taking someone off it),
// lockMic and unlockMic, muteMic and unmuteMic, tagMic and clearMiccharm, the waiting list (waitMic, cancelWait,
// acceptWait), seat invites (asksit, pushed to the invited account on its socket as -318, and agreesit), getSeats,
// and the seats and waiters that v1/room/enter hands the app. Who sits where, locks, mutes, tags and who waits are
// kept here in memory, per room; a seat change reaches everyone in the room as the server's room event (sit 1003,
// stand 1004, lockMic 1005, muteMic 1006, miccharmUpdated 1013, tagMic 1014) in its NIM chat room.
// v1/room/getAgoraToken answers a token for the Agora path, whose engine can't start here.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.netease.nimlib.sdk.NimServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static localserver.Backend.json;

class SeatEndpoints {
    /** The mic seats after the owner's seat 0, numbered from 1. */
    static final int SEATS = 8;
    static final int SIT = 1003;
    static final int STAND = 1004;
    static final int LOCK = 1005;
    static final int MUTE = 1006;
    static final int CHARM = 1013;
    static final int TAG = 1014;
    static final int INVITE_TIMEOUT = 10;

    private final Backend backend;
    /** room id -> seat number -> id of the account on it */
    private final Map<Integer, Map<Integer, String>> seats = new HashMap<>();
    /** room id -> seat number (0 the owner's) -> {locked, muted, tag id, mic charm} where set */
    private final Map<Integer, Map<Integer, int[]>> states = new HashMap<>();
    /** room id -> ids of the accounts waiting for a seat, in the order they asked */
    private final Map<Integer, List<String>> waiters = new HashMap<>();
    /** invite hash -> {room id, invited account id} */
    private final Map<String, String[]> invites = new HashMap<>();

    private final RoomAdminEndpoints roomAdmin;

    SeatEndpoints(Backend backend, RoomAdminEndpoints roomAdmin) {
        this.backend = backend;
        this.roomAdmin = roomAdmin;
    }

    /** The room's seats as the app reads them: the owner on seat 0, then the mic seats. */
    private synchronized JsonArray seats(Backend.Room room) {
        Map<Integer, String> taken = seats.getOrDefault(room.id, Map.of());
        JsonArray list = new JsonArray();
        for (int no = 0; no <= SEATS; no++) {
            String id = no == 0 ? room.owner.id : taken.get(no);
            int[] state = state(room, no);
            list.add(json("user", id == null ? null : backend.user(backend.accountsById.get(id)), "locked", state[0] == 1,
                    "muted", state[1], "tag_id", state[2], "charm", state[3]));
        }
        return list;
    }

    private synchronized int[] state(Backend.Room room, int no) {
        return states.computeIfAbsent(room.id, k -> new HashMap<>()).computeIfAbsent(no, k -> new int[4]);
    }

    /** A gift's charm to the seat of the account, where the room shows mic charm: the seat's new charm to the room. */
    void charmed(Backend.Room room, String accountId, int charm) {
        if (!roomAdmin.miccharmOpen(room)) return;
        int no = -1;
        int total;
        synchronized (this) {
            if (room.owner.id.equals(accountId)) no = 0;
            for (Map.Entry<Integer, String> seat : seats.getOrDefault(room.id, Map.of()).entrySet()) {
                if (seat.getValue().equals(accountId)) no = seat.getKey();
            }
            if (no < 0) return;
            total = state(room, no)[3] += charm;
        }
        event(room, CHARM, json("no", no, "charm", total));
    }

    private static int seatNo(LocalHttpServer.Request r) {
        int no = Integer.parseInt(r.field("no"));
        if (no < 0 || no > SEATS) throw new Backend.Refusal(400, "SEAT_INVALID");
        return no;
    }

    private Backend.Account manager(Backend.Room room, LocalHttpServer.Request r) {
        return roomAdmin.manager(room, r);
    }

    /** Seats the account on the first free, unlocked seat, or refuses with NO_SEAT. */
    private int seatFree(Backend.Room room, Backend.Account account) {
        int no;
        synchronized (this) {
            Map<Integer, String> taken = seats.computeIfAbsent(room.id, k -> new HashMap<>());
            if (taken.containsValue(account.id)) return taken.entrySet().stream().filter(e -> e.getValue().equals(account.id)).findFirst().get().getKey();
            no = 1;
            while (no <= SEATS && (taken.containsKey(no) || state(room, no)[0] == 1)) no++;
            if (no > SEATS) throw new Backend.Refusal(400, "NO_SEAT");
            taken.put(no, account.id);
            List<String> waiting = waiters.get(room.id);
            if (waiting != null) waiting.remove(account.id);
            state(room, no)[1] = 0;
        }
        event(room, SIT, json("user", backend.user(account), "no", no, "charm", 0));
        return no;
    }

    /** Locks or mutes seat no (state field 0 or 1) and tells the room; a locked seat's user stands up. */
    private Object setState(LocalHttpServer.Request r, int field, int value) {
        Backend.Room room = backend.room(r.field("roomid"));
        int no = seatNo(r);
        Backend.Account account = backend.account(r.token);
        String on;
        synchronized (this) {
            on = no == 0 ? room.owner.id : seats.getOrDefault(room.id, Map.of()).get(no);
        }
        // One's own seat may be muted and unmuted, unless a manager muted it (2); a manager locks seats and mutes others.
        boolean self = field == 1 && account.id.equals(on) && value != 2 && state(room, no)[1] != 2;
        if (!self) manager(room, r);
        if (field == 0 && no == 0) throw new Backend.Refusal(400, "SEAT_INVALID");
        synchronized (this) {
            state(room, no)[field] = value;
        }
        if (field == 0 && value == 1 && on != null) stand(room, on, account.id);
        if (field == 0) event(room, LOCK, json("no", no, "locked", value == 1));
        else event(room, MUTE, json("no", no, "muted", value));
        return true;
    }

    /** Takes the account off its seat in the room, if it has one, and tells the room. */
    private void stand(Backend.Room room, String userId, String fromId) {
        synchronized (this) {
            Map<Integer, String> taken = seats.get(room.id);
            Integer no = taken == null ? null : taken.entrySet().stream().filter(e -> e.getValue().equals(userId))
                    .map(Map.Entry::getKey).findFirst().orElse(null);
            if (no == null) return;
            taken.remove(no);
            state(room, no)[1] = 0;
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
            Backend.Room room = backend.room(r.field("roomid"));
            data.add("seats", seats(room));
            JsonArray waiting = new JsonArray();
            synchronized (this) {
                waiters.getOrDefault(room.id, List.of()).forEach(id -> waiting.add(backend.user(backend.accountsById.get(id))));
            }
            data.add("waiters", waiting);
            return data;
        });
        endpoints.put("/v1/room/getSeats", r -> {
            backend.account(r.token);
            return seats(backend.room(r.field("roomid")));
        });
        endpoints.put("/v1/room/lockMic", r -> setState(r, 0, 1));
        endpoints.put("/v1/room/unlockMic", r -> setState(r, 0, 0));
        endpoints.put("/v1/room/muteMic", r -> {
            Backend.Room room = backend.room(r.field("roomid"));
            int no = seatNo(r);
            String me = backend.account(r.token).id;
            boolean own = no == 0 ? room.owner.id.equals(me) : me.equals(seats.getOrDefault(room.id, Map.of()).get(no));
            return setState(r, 1, own ? 1 : 2);
        });
        endpoints.put("/v1/room/unmuteMic", r -> setState(r, 1, 0));
        endpoints.put("/v1/room/tagMic", r -> {
            Backend.Room room = backend.room(r.field("roomid"));
            manager(room, r);
            int no = seatNo(r);
            int tag = Integer.parseInt(r.field("tag_id"));
            synchronized (this) {
                state(room, no)[2] = tag;
            }
            event(room, TAG, json("no", no, "tag_id", tag));
            return true;
        });
        endpoints.put("/v1/room/clearMiccharm", r -> {
            Backend.Room room = backend.room(r.field("roomid"));
            manager(room, r);
            int no = seatNo(r);
            synchronized (this) {
                state(room, no)[3] = 0;
            }
            event(room, CHARM, json("no", no, "charm", 0));
            return true;
        });
        endpoints.put("/v1/room/waitMic", r -> {
            Backend.Account account = backend.account(r.token);
            Backend.Room room = backend.room(r.field("roomid"));
            synchronized (room) {
                if (!room.members.contains(account.id)) throw new Backend.Refusal(403, "NOT_IN_ROOM");
            }
            synchronized (this) {
                List<String> waiting = waiters.computeIfAbsent(room.id, k -> new ArrayList<>());
                if (!waiting.contains(account.id)) waiting.add(account.id);
            }
            return true;
        });
        endpoints.put("/v1/room/cancelWait", r -> {
            Backend.Account account = backend.account(r.token);
            Backend.Room room = backend.room(r.field("roomid"));
            synchronized (this) {
                return waiters.getOrDefault(room.id, new ArrayList<>()).remove(account.id);
            }
        });
        endpoints.put("/v1/room/acceptWait", r -> {
            Backend.Room room = backend.room(r.field("roomid"));
            manager(room, r);
            Backend.Account user = backend.accountsById.get(r.field("user_id"));
            synchronized (this) {
                if (user == null || !waiters.getOrDefault(room.id, List.of()).contains(user.id)) throw new Backend.Refusal(400, "NOT_WAITING");
            }
            return new JsonPrimitive(seatFree(room, user));
        });
        endpoints.put("/v1/room/asksit", r -> {
            Backend.Room room = backend.room(r.field("roomid"));
            manager(room, r);
            String userId = r.field("user_id");
            synchronized (room) {
                if (!room.members.contains(userId)) throw new Backend.Refusal(400, "NOT_IN_ROOM");
            }
            String hash = UUID.randomUUID().toString();
            synchronized (this) {
                invites.put(hash, new String[]{String.valueOf(room.id), userId});
            }
            backend.tcp.push(userId, -318, json("hash", hash, "roomid", room.id, "timeout", INVITE_TIMEOUT));
            return true;
        });
        endpoints.put("/v1/room/agreesit", r -> {
            Backend.Account account = backend.account(r.token);
            Backend.Room room = backend.room(r.field("roomid"));
            String[] invite;
            synchronized (this) {
                invite = invites.remove(r.field("hash"));
            }
            if (invite == null || !invite[0].equals(String.valueOf(room.id)) || !invite[1].equals(account.id)) {
                throw new Backend.Refusal(400, "INVITE_INVALID");
            }
            return new JsonPrimitive(seatFree(room, account));
        });
        endpoints.put("/v1/room/getAgoraToken", r -> {
            backend.account(r.token);
            backend.room(r.field("roomid"));
            return new JsonPrimitive(UUID.randomUUID().toString());
        });
        LocalHttpServer.Endpoint kick = endpoints.get("/v1/room/kick");
        endpoints.put("/v1/room/kick", r -> {
            Object kicked = kick.answer(r);
            String userId = r.field("user_id");
            stand(backend.room(r.field("roomid")), userId, backend.account(r.token).id);
            synchronized (this) {
                waiters.getOrDefault(backend.room(r.field("roomid")).id, new ArrayList<>()).remove(userId);
            }
            return kicked;
        });
        LocalHttpServer.Endpoint leave = endpoints.get("/v1/room/leave");
        endpoints.put("/v1/room/leave", r -> {
            Object left = leave.answer(r);
            String me = backend.account(r.token).id;
            stand(backend.room(r.field("roomid")), me, me);
            synchronized (this) {
                waiters.getOrDefault(backend.room(r.field("roomid")).id, new ArrayList<>()).remove(me);
            }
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
                if (state(room, no)[0] == 1) throw new Backend.Refusal(400, "SEAT_LOCKED");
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
