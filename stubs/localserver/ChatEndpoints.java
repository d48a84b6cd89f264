// Stand-in for the app's API around its 1:1 chat: the chat partners (v1/user/talked, deleteTalked), read from the
// accounts' IM history; finding a user (v1/user/find), who is online (v1/user/getStatus) and in which voice room
// (v1/room/getUsersRoomid); room invitations (v1/room/invite) as cards in the chat, greeting (v1/user/onekeyGreet),
// red packets as cards in the chat (kept and picked in HomeEndpoints) and translation (v1/help/translate), refused: no
// translation service can be had here. The server's own accounts (SYSTEM for its notices, GIFTS for gift notices)
// write to the accounts through the IM stand-in, such as the card telling an account's IM friends that it opened a
// room (v1/room/create).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static localserver.Backend.json;

class ChatEndpoints {
    static final String SYSTEM = "no-reply";
    static final String GIFTS = "bot-1";
    /** What a greeting says. */
    static final String GREETING = "Hi!";

    private final Backend backend;
    /** "me|peer" -> the id of that chat partner record */
    private final Map<String, Long> talks = new HashMap<>();
    /** "me|peer" -> the time of the last message when the record was deleted; it comes back with a later one */
    private final Map<String, Long> deleted = new HashMap<>();

    ChatEndpoints(Backend backend) {
        this.backend = backend;
        backend.chat = this;
        for (String account : new String[]{SYSTEM, GIFTS}) {
            NimServer.updateUserInfo(new NimUserInfo(account, "WinkChat", "", "", GenderEnum.UNKNOWN, "{}"));
        }
    }

    /** The account's chat partners, each with the time of their last message in ms, the latest first. */
    private Map<String, Long> partners(Backend.Account me) {
        Map<String, Long> last = new HashMap<>();
        for (IMMessage m : NimServer.history(me.id)) {
            if (m.getSessionType() == SessionTypeEnum.P2P && backend.accountsById.containsKey(m.getSessionId())) {
                last.merge(m.getSessionId(), m.getTime(), Math::max);
            }
        }
        Map<String, Long> sorted = new LinkedHashMap<>();
        last.entrySet().stream().filter(e -> e.getValue() > deleted.getOrDefault(me.id + "|" + e.getKey(), -1L))
                .sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).forEach(e -> sorted.put(e.getKey(), e.getValue()));
        return sorted;
    }

    /** Sends a red packet of the given diamonds from [from] to [to], to be picked within ttl seconds. */
    long sendRedpacket(String from, String to, int diamonds, String txt, long ttl) {
        long id = backend.home.giveRedpacket(to, diamonds, ttl);
        NimServer.sendCustomMessage(from, to, json("type", "RedpacketAttachment", "data",
                json("pick_id", id, "txt", txt)).toString());
        return id;
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        // Opening a room tells the owner's IM friends, from the server's system account.
        LocalHttpServer.Endpoint create = endpoints.get("/v1/room/create");
        endpoints.put("/v1/room/create", r -> {
            Object room = create.answer(r);
            Backend.Account owner = backend.account(r.token);
            List<String> friends;
            synchronized (NIMClient.getService(FriendService.class)) {
                friends = new ArrayList<>(NimServer.box(owner.id).friends);
            }
            String data = json("user", backend.user(owner)).toString();
            for (String friend : friends) backend.sendNotice(friend, "SysNotifyRoomAttachment", data);
            return room;
        });
        // A page of the chat partners after the record offset_id (none: from the latest).
        endpoints.put("/v1/user/talked", r -> {
            Backend.Account me = backend.account(r.token);
            JsonArray page = new JsonArray();
            synchronized (this) {
                boolean past = r.field("offset_id") == null;
                for (Map.Entry<String, Long> e : partners(me).entrySet()) {
                    long id = talks.computeIfAbsent(me.id + "|" + e.getKey(), k -> (long) backend.nextId());
                    if (past && page.size() < Integer.parseInt(r.field("limit"))) {
                        page.add(json("id", String.valueOf(id), "user", backend.user(backend.accountsById.get(e.getKey())),
                                "time", String.valueOf(e.getValue() / 1000)));
                    }
                    past |= String.valueOf(id).equals(r.field("offset_id"));
                }
            }
            return page;
        });
        endpoints.put("/v1/user/deleteTalked", r -> {
            Backend.Account me = backend.account(r.token);
            long id = Long.parseLong(r.field("id"));
            synchronized (this) {
                Map<String, Long> partners = partners(me);
                String key = talks.entrySet().stream().filter(e -> e.getValue() == id && e.getKey().startsWith(me.id + "|"))
                        .map(Map.Entry::getKey).findFirst().orElseThrow(() -> new Backend.Refusal(404, "TALKED_NOT_FOUND"));
                deleted.put(key, partners.getOrDefault(key.substring(me.id.length() + 1), Long.MAX_VALUE));
            }
            return true;
        });
        // A user by number or by name.
        endpoints.put("/v1/user/find", r -> {
            backend.account(r.token);
            String q = r.field("q").trim();
            return backend.user(backend.accountsById.values().stream().filter(a -> a.id.equals(q) || a.name.equals(q))
                    .findFirst().orElseThrow(() -> new Backend.Refusal(404, "USER_NOT_FOUND")));
        });
        endpoints.put("/v1/user/getStatus", r -> {
            backend.account(r.token);
            JsonArray states = new JsonArray();
            for (JsonElement id : JsonParser.parseString(r.field("id")).getAsJsonArray()) {
                states.add(json("user_id", id.getAsString(), "isOnline", backend.online(id.getAsString())));
            }
            return states;
        });
        // user id -> the open room the user is in, for those in one.
        endpoints.put("/v1/room/getUsersRoomid", r -> {
            backend.account(r.token);
            JsonObject rooms = new JsonObject();
            for (JsonElement id : JsonParser.parseString(r.field("user_ids")).getAsJsonArray()) {
                for (Backend.Room room : backend.rooms.values()) {
                    synchronized (room) {
                        if (!room.closed && room.members.contains(id.getAsString())) rooms.addProperty(id.getAsString(), room.id);
                    }
                }
            }
            return rooms;
        });
        // The invited user gets the room's card in their chat with the inviter.
        endpoints.put("/v1/room/invite", r -> {
            Backend.Account me = backend.account(r.token);
            Backend.Room room = backend.room(r.field("roomid"));
            if (!backend.accountsById.containsKey(r.field("user_id"))) throw new Backend.Refusal(404, "USER_NOT_FOUND");
            NimServer.sendCustomMessage(me.id, r.field("user_id"),
                    json("type", "RoomInviteAttachment", "data", json("data", backend.roomInfo(room))).toString());
            return true;
        });
        // Each peer gets the greeting from the account, in their chat with it.
        endpoints.put("/v1/user/onekeyGreet", r -> {
            Backend.Account me = backend.account(r.token);
            for (JsonElement id : JsonParser.parseString(r.field("peer_userids")).getAsJsonArray()) {
                if (id.isJsonNull() || !backend.accountsById.containsKey(id.getAsString()) || id.getAsString().equals(me.id)) continue;
                NimServer.sendMessage(me.id, MessageBuilder.createTextMessage(id.getAsString(), SessionTypeEnum.P2P, GREETING));
            }
            return true;
        });
        endpoints.put("/v1/help/translate", r -> {
            backend.account(r.token);
            throw new Backend.Refusal(503, "TRANSLATE_UNAVAILABLE");
        });
    }
}
