// Stand-in for the app's room PK API: the room's owner starts a PK among members of the room (v1/room/pkstart: type
// 1 a gift PK, each player scored by the charm of the gifts given to them in the room, 2 a team gift PK among the
// seated users, seats 1, 2, 5 and 6 the red team 1, 3, 4, 7 and 8 the blue team 2, 3 a vote PK, each member
// voting once, v1/room/pkvote), and closes it (v1/room/pkclose), or it closes itself when its time is up; entering
// the room hands out the running PK (v1/room/enter), with the caller's vote. Each step reaches the room as the
// server's room event (pkstart 1017, pkvote 1018, pkclose 1019) in its NIM chat room.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NimServer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static localserver.Backend.json;

class PkEndpoints {
    static final int START = 1017;
    static final int VOTE = 1018;
    static final int CLOSE = 1019;

    /** A running PK: its players' scores in their order, and who voted for whom. */
    private static class Pk {
        int id;
        int type;
        int timeout;
        final Map<String, Integer> scores = new LinkedHashMap<>();
        final Map<String, Integer> teams = new ConcurrentHashMap<>();
        final Map<String, String> votes = new ConcurrentHashMap<>();
    }

    private final Backend backend;
    /** room id -> its running PK */
    private final Map<Integer, Pk> pks = new ConcurrentHashMap<>();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pk-clock");
        t.setDaemon(true);
        return t;
    });

    PkEndpoints(Backend backend) {
        this.backend = backend;
    }

    /** The PK as the app reads it; voted_id is the player that viewer voted for. */
    private JsonObject pk(Pk pk, String viewer) {
        JsonArray players = new JsonArray();
        synchronized (pk) {
            pk.scores.forEach((id, score) -> players.add(json("user", backend.user(backend.accountsById.get(id)),
                    "score", score, "team", pk.teams.getOrDefault(id, 0))));
        }
        return json("id", String.valueOf(pk.id), "type", pk.type, "timeout", pk.timeout, "voted_id",
                viewer == null ? null : pk.votes.get(viewer), "players", players);
    }

    private static void event(Backend.Room room, int type, JsonObject data) {
        NimServer.sendRoomMessage(String.valueOf(room.id), json("type", type, "data", data).toString());
    }

    /** The running PK of the room, or PK_NOT_FOUND. */
    private Pk running(Backend.Room room) {
        Pk pk = pks.get(room.id);
        if (pk == null) throw new Backend.Refusal(400, "PK_NOT_FOUND");
        return pk;
    }

    /** The charm of a gift given in the room to a player of its running gift PK counts in the player's score. */
    void gift(Backend.Room room, String to, int charm) {
        Pk pk = pks.get(room.id);
        if (pk == null || pk.type == 3) return;
        score(room, pk, to, charm);
    }

    private void score(Backend.Room room, Pk pk, String player, int delta) {
        int score;
        synchronized (pk) {
            if (!pk.scores.containsKey(player)) return;
            score = pk.scores.merge(player, delta, Integer::sum);
        }
        event(room, VOTE, json("player_id", player, "d", delta, "score", score));
    }

    private void close(Backend.Room room, Pk pk) {
        if (!pks.remove(room.id, pk)) return;
        event(room, CLOSE, json("pk", pk(pk, null)));
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        LocalHttpServer.Endpoint enter = endpoints.get("/v1/room/enter");
        LocalHttpServer.Endpoint getSeats = endpoints.get("/v1/room/getSeats");
        endpoints.put("/v1/room/enter", r -> {
            JsonObject data = (JsonObject) enter.answer(r);
            Pk pk = pks.get(Integer.parseInt(r.field("roomid")));
            if (pk != null) data.add("pk", pk(pk, backend.account(r.token).id));
            return data;
        });
        endpoints.put("/v1/room/pkstart", r -> {
            Backend.Account me = backend.account(r.token);
            Backend.Room room = backend.room(r.field("roomid"));
            if (room.owner != me) throw new Backend.Refusal(403, "NOT_OWNER");
            Pk pk = new Pk();
            pk.id = backend.nextId();
            pk.type = Integer.parseInt(r.field("type"));
            pk.timeout = Integer.parseInt(r.field("timeout"));
            String ids = r.field("player_id");
            synchronized (room) {
                for (JsonElement id : ids == null || ids.isEmpty() ? new JsonArray() : JsonParser.parseString(ids).getAsJsonArray()) {
                    if (!room.members.contains(id.getAsString())) throw new Backend.Refusal(400, "USER_NOT_IN_ROOM");
                    pk.scores.put(id.getAsString(), 0);
                }
            }
            if (pk.type == 2) {
                JsonArray seats = (JsonArray) getSeats.answer(r);
                for (int no = 1; no < seats.size(); no++) {
                    JsonElement user = seats.get(no).getAsJsonObject().get("user");
                    if (user == null || user.isJsonNull()) continue;
                    String id = user.getAsJsonObject().get("id").getAsString();
                    pk.scores.put(id, 0);
                    pk.teams.put(id, (no - 1) % 4 < 2 ? 1 : 2);
                }
                if (!pk.teams.containsValue(1) || !pk.teams.containsValue(2)) throw new Backend.Refusal(400, "PLAYER_INVALID");
            }
            if (pk.scores.size() < 2) throw new Backend.Refusal(400, "PLAYER_INVALID");
            if (pks.putIfAbsent(room.id, pk) != null) throw new Backend.Refusal(400, "PK_EXISTS");
            if (pk.timeout > 0) clock.schedule(() -> close(room, pk), pk.timeout, TimeUnit.SECONDS);
            event(room, START, json("pk", pk(pk, null)));
            return true;
        });
        endpoints.put("/v1/room/pkvote", r -> {
            Backend.Account me = backend.account(r.token);
            Backend.Room room = backend.room(r.field("roomid"));
            Pk pk = running(room);
            String player = r.field("player_id");
            synchronized (room) {
                if (!room.members.contains(me.id)) throw new Backend.Refusal(403, "NOT_IN_ROOM");
            }
            if (pk.type != 3 || !pk.scores.containsKey(player)) throw new Backend.Refusal(400, "PLAYER_INVALID");
            if (pk.votes.putIfAbsent(me.id, player) != null) throw new Backend.Refusal(400, "VOTED");
            score(room, pk, player, 1);
            return true;
        });
        endpoints.put("/v1/room/pkclose", r -> {
            Backend.Account me = backend.account(r.token);
            Backend.Room room = backend.room(r.field("roomid"));
            if (room.owner != me) throw new Backend.Refusal(403, "NOT_OWNER");
            close(room, running(room));
            return true;
        });
    }
}
