// Stand-in for the app's room management API: the room password (v1/room/inputPassword), the room's settings
// (v1/room/edit, editAnnouncement; a cover goes through v1/upload/uploadPhoto),
// its background (v1/room/updateBG, an account's own pictures through v1/user/checkFile, v1/upload/uploadRoomBG and
// v1/user/getRoomBG), the admin menu (v1/room/setRole, toggleSilent, toggleMiccharm, updateMode, kick) and the rooms
// suggested when one ends (v1/room/suggest). Roles, silence, mic charm and the kicked are kept here in memory, per
// room; v1/room/enter hands them to the app. Each change reaches everyone in the room: roles as NIM's chat room
// notifications, the rest as the server's room events in its NIM chat room (NimServer).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static localserver.Backend.json;

class RoomAdminEndpoints {
    static final int HOST = 3;
    static final int MUTED = 4;
    static final int EDITED = 1008;
    static final int BG_UPDATED = 1009;
    static final int MODE_UPDATED = 1010;
    static final int TOGGLE_SILENT = 1011;
    static final int TOGGLE_MICCHARM = 1012;
    static final int KICK = 1007;

    private final Backend backend;
    /** room id -> user id -> role (HOST or MUTED) */
    private final Map<Integer, Map<String, Integer>> roles = new HashMap<>();
    private final Set<Integer> silent = new HashSet<>();
    private final Set<Integer> miccharm = new HashSet<>();
    /** room id -> ids of the accounts kicked out for good */
    private final Map<Integer, Set<String>> blocked = new HashMap<>();
    /** account id -> its own backgrounds, {md5 of the picture, photo id} */
    private final Map<String, List<String[]>> customBgs = new HashMap<>();

    RoomAdminEndpoints(Backend backend) {
        this.backend = backend;
    }

    private synchronized int role(Backend.Room room, String userId) {
        return roles.getOrDefault(room.id, Map.of()).getOrDefault(userId, 0);
    }

    /** The account, if it manages the room (its owner or a host), or NOT_MANAGER. */
    Backend.Account manager(Backend.Room room, LocalHttpServer.Request r) {
        Backend.Account account = backend.account(r.token);
        if (room.owner != account && role(room, account.id) != HOST) throw new Backend.Refusal(403, "NOT_MANAGER");
        return account;
    }

    private static void event(Backend.Room room, int type, JsonObject data) {
        NimServer.sendRoomMessage(String.valueOf(room.id), json("type", type, "data", data).toString());
    }

    private void edited(Backend.Room room) {
        event(room, EDITED, json("room", backend.roomInfo(room).toString()));
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject customBg(long photoId) {
        return json("title", "", "photo", backend.photo(photoId));
    }

    /** What NIM's role notifications carry of the user: the fields the room's lists show. */
    private Map<String, Object> extension(Backend.Account a) {
        Map<String, Object> photo = new HashMap<>();
        photo.put("small_url", backend.photo(a.photoId).get("small_url").getAsString());
        Map<String, Object> map = new HashMap<>();
        map.put("photo", photo);
        map.put("gender", a.gender);
        map.put("age", backend.user(a).get("age").getAsInt());
        map.put("viplvl", 0);
        map.put("vip", false);
        return map;
    }

    synchronized boolean miccharmOpen(Backend.Room room) {
        return miccharm.contains(room.id);
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        LocalHttpServer.Endpoint enter = endpoints.get("/v1/room/enter");
        endpoints.put("/v1/room/enter", r -> {
            Backend.Room room = backend.room(r.field("roomid"));
            String me = backend.account(r.token).id;
            JsonArray list = new JsonArray();
            synchronized (this) {
                if (blocked.getOrDefault(room.id, Set.of()).contains(me)) throw new Backend.Refusal(400, "BLOCKED");
                roles.getOrDefault(room.id, Map.of()).forEach((id, role) ->
                        list.add(json("role", role, "user", backend.user(backend.accountsById.get(id)))));
            }
            JsonObject data = (JsonObject) enter.answer(r);
            data.add("roles", list);
            data.addProperty("silent", silent.contains(room.id));
            data.addProperty("miccharm", miccharm.contains(room.id));
            return data;
        });
        endpoints.put("/v1/room/inputPassword", r -> {
            backend.account(r.token);
            Backend.Room room = backend.room(r.field("roomid"));
            return room.password == null || room.password.equals(r.field("password"));
        });
        endpoints.put("/v1/room/edit", r -> {
            Backend.Room room = backend.room(r.field("roomid"));
            manager(room, r);
            synchronized (room) {
                room.name = r.field("name");
                room.announcement = r.field("announcement");
                room.coverId = Long.parseLong(r.field("cover_id"));
                String password = r.field("password");
                room.password = password == null || password.isEmpty() ? null : password;
                room.mask = Integer.parseInt(r.field("mask"));
            }
            edited(room);
            return true;
        });
        endpoints.put("/v1/room/editAnnouncement", r -> {
            Backend.Room room = backend.room(r.field("roomid"));
            manager(room, r);
            synchronized (room) {
                room.announcement = r.field("announcement");
            }
            edited(room);
            return true;
        });
        endpoints.put("/v1/room/updateBG", r -> {
            Backend.Room room = backend.room(r.field("roomid"));
            manager(room, r);
            long photoId = Long.parseLong(r.field("photo_id"));
            if (!backend.photos.containsKey(photoId)) throw new Backend.Refusal(400, "PHOTO_INVALID");
            synchronized (room) {
                room.bgId = photoId;
            }
            event(room, BG_UPDATED, json("photo", backend.photo(photoId)));
            return true;
        });
        endpoints.put("/v1/user/checkFile", r -> {
            String me = backend.account(r.token).id;
            synchronized (this) {
                for (String[] bg : customBgs.getOrDefault(me, List.of())) {
                    if (bg[0].equals(r.field("md5"))) return json("exist", true, "data", customBg(Long.parseLong(bg[1])));
                }
            }
            return json("exist", false);
        });
        endpoints.put("/v1/upload/uploadRoomBG", r -> {
            String me = backend.account(r.token).id;
            byte[] picture = r.files.get("photo");
            long id = backend.addPhoto(picture);
            synchronized (this) {
                customBgs.computeIfAbsent(me, k -> new ArrayList<>()).add(0, new String[]{md5(picture), String.valueOf(id)});
            }
            return customBg(id);
        });
        endpoints.put("/v1/user/getRoomBG", r -> {
            String me = backend.account(r.token).id;
            JsonArray list = new JsonArray();
            synchronized (this) {
                customBgs.getOrDefault(me, List.of()).forEach(bg -> list.add(customBg(Long.parseLong(bg[1]))));
            }
            return list;
        });
        endpoints.put("/v1/room/setRole", r -> {
            Backend.Room room = backend.room(r.field("roomid"));
            Backend.Account account = manager(room, r);
            Backend.Account user = backend.accountsById.get(r.field("user_id"));
            int role = Integer.parseInt(r.field("role"));
            if (user == null || user == room.owner) throw new Backend.Refusal(400, "USER_INVALID");
            if (role == HOST && room.owner != account) throw new Backend.Refusal(403, "NOT_OWNER");
            int old;
            synchronized (this) {
                Map<String, Integer> inRoom = roles.computeIfAbsent(room.id, k -> new HashMap<>());
                old = inRoom.getOrDefault(user.id, 0);
                if (role == HOST || role == MUTED) inRoom.put(user.id, role);
                else inRoom.remove(user.id);
            }
            String roomId = String.valueOf(room.id);
            List<String> target = List.of(user.id);
            List<String> nick = List.of(user.name);
            if (old != role && old == HOST) NimServer.notifyRoom(roomId, NotificationType.ChatRoomManagerRemove, target, nick, Map.of());
            if (old != role && old == MUTED) NimServer.notifyRoom(roomId, NotificationType.ChatRoomMemberMuteRemove, target, nick, Map.of());
            if (old != role && role == HOST) NimServer.notifyRoom(roomId, NotificationType.ChatRoomManagerAdd, target, nick, extension(user));
            if (old != role && role == MUTED) NimServer.notifyRoom(roomId, NotificationType.ChatRoomMemberMuteAdd, target, nick, extension(user));
            return true;
        });
        endpoints.put("/v1/room/toggleSilent", r -> {
            Backend.Room room = backend.room(r.field("roomid"));
            manager(room, r);
            boolean on = Boolean.parseBoolean(r.field("silent"));
            synchronized (this) {
                if (on) silent.add(room.id);
                else silent.remove(room.id);
            }
            event(room, TOGGLE_SILENT, json("silent", on));
            return true;
        });
        endpoints.put("/v1/room/toggleMiccharm", r -> {
            Backend.Room room = backend.room(r.field("roomid"));
            manager(room, r);
            boolean open = Boolean.parseBoolean(r.field("open"));
            synchronized (this) {
                if (open) miccharm.add(room.id);
                else miccharm.remove(room.id);
            }
            event(room, TOGGLE_MICCHARM, json("open", open));
            return true;
        });
        endpoints.put("/v1/room/updateMode", r -> {
            Backend.Room room = backend.room(r.field("roomid"));
            if (room.owner != backend.account(r.token)) throw new Backend.Refusal(403, "NOT_OWNER");
            int mode = Integer.parseInt(r.field("mode"));
            synchronized (room) {
                room.mode = mode;
            }
            event(room, MODE_UPDATED, json("mode", mode));
            return true;
        });
        endpoints.put("/v1/room/kick", r -> {
            Backend.Room room = backend.room(r.field("roomid"));
            manager(room, r);
            Backend.Account user = backend.accountsById.get(r.field("user_id"));
            if (user == null || user == room.owner || role(room, user.id) == HOST) throw new Backend.Refusal(403, "CANNOT_KICK");
            synchronized (room) {
                room.members.remove(user.id);
            }
            if (Boolean.parseBoolean(r.field("block"))) {
                synchronized (this) {
                    blocked.computeIfAbsent(room.id, k -> new HashSet<>()).add(user.id);
                }
            }
            event(room, KICK, json("user", backend.user(user)));
            return true;
        });
        endpoints.put("/v1/room/suggest", r -> {
            backend.account(r.token);
            JsonArray list = new JsonArray();
            backend.rooms.values().stream().filter(room -> !room.closed && !String.valueOf(room.id).equals(r.field("roomid")))
                    .sorted((a, b) -> b.members.size() - a.members.size()).limit(6).forEach(room -> list.add(backend.roomInfo(room)));
            return list;
        });
    }
}
