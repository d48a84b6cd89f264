// Stand-in for the voice-room lobby's part of the app's HTTP API: the hot tab (v1/room/hotsearch2), the rooms of a
// label (v1/room/search2), a room by its number (v1/room/find) or id (v1/room/get), read from the Backend's rooms.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static localserver.Backend.json;

class LobbyEndpoints {
    /** How many rooms each group of the hot tab shows. */
    static final int HOT_ROOMS_PER_LABEL = 4;

    private final Backend backend;

    LobbyEndpoints(Backend backend) {
        this.backend = backend;
    }

    /**
     * The hot tab groups the busiest open rooms under each label; its first group, label 0, takes rooms of every
     * label, so a room shows twice there. labelexs tells how many open rooms each label has now.
     */
    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/room/hotsearch2", r -> {
            JsonArray hots = new JsonArray();
            for (JsonElement label : Backend.ROOM_LABELS) {
                List<Backend.Room> rooms = openRooms(label.getAsJsonObject().get("id").getAsInt());
                if (rooms.isEmpty()) continue;
                JsonArray top = new JsonArray();
                rooms.stream().limit(HOT_ROOMS_PER_LABEL).forEach(room -> top.add(lobbyRoom(room)));
                hots.add(json("label", json("label", label, "room_num", rooms.size()), "rooms", top));
            }
            return json("hots", hots, "banners", new JsonArray(), "banner_pos", 0, "labelexs", labelexs());
        });
        endpoints.put("/v1/room/search2", r -> {
            JsonArray rooms = new JsonArray();
            openRooms(Integer.parseInt(r.field("label_id"))).stream().skip(Long.parseLong(r.field("offset")))
                    .limit(Long.parseLong(r.field("limit"))).forEach(room -> rooms.add(lobbyRoom(room)));
            return json("rooms", json("rooms", rooms, "banners", new JsonArray(), "banner_pos", 0),
                    "labelexs", labelexs());
        });
        endpoints.put("/v1/room/find", r -> lobbyRoom(anyRoom(r.field("no"))));
        endpoints.put("/v1/room/get", r -> lobbyRoom(anyRoom(r.field("roomid"))));
    }

    /** The open rooms of a label (label 0: of all labels), the fullest first, then the newest. */
    private List<Backend.Room> openRooms(int labelId) {
        return backend.rooms.values().stream().filter(room -> !room.closed && (labelId == 0 || room.labelId == labelId))
                .sorted(Comparator.comparingInt((Backend.Room room) -> room.members.size()).thenComparingInt(room -> room.id)
                        .reversed())
                .collect(Collectors.toList());
    }

    private JsonArray labelexs() {
        JsonArray labelexs = new JsonArray();
        for (JsonElement label : Backend.ROOM_LABELS) {
            int id = label.getAsJsonObject().get("id").getAsInt();
            labelexs.add(json("label", label, "room_num", openRooms(id).size()));
        }
        return labelexs;
    }

    /** The room of this number (a room's number is its id), open or closed; ROOM_INVALID if there is none. */
    private Backend.Room anyRoom(String no) {
        Backend.Room room;
        try {
            room = backend.rooms.get(Integer.parseInt(no));
        } catch (NumberFormatException e) {
            room = null;
        }
        if (room == null) throw new Backend.Refusal(400, "ROOM_INVALID");
        return room;
    }

    /** A room as the lobby shows it: its info, its label, whether it is locked, and status 0 open or 1 closed. */
    private JsonObject lobbyRoom(Backend.Room room) {
        JsonObject info = backend.roomInfo(room);
        for (JsonElement label : Backend.ROOM_LABELS) {
            if (label.getAsJsonObject().get("id").getAsInt() == room.labelId) info.add("label", label);
        }
        info.addProperty("password", room.password);
        info.addProperty("status", room.closed ? 1 : 0);
        return info;
    }
}
