// Stand-in for the app's share and invite API: the text that shares a link (v1/share/info), the shares an account
// reported (v1/share/report), and inviting an account into a voice room (v1/room/invite), which reaches the invitee
// as a room invite card in the 1:1 chat, from the inviter.
package localserver;

import com.google.gson.JsonPrimitive;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static localserver.Backend.json;

class ShareEndpoints {
    private final Backend backend;
    /** account id -> how many shares it reported */
    private final Map<String, Integer> shares = new ConcurrentHashMap<>();

    ShareEndpoints(Backend backend) {
        this.backend = backend;
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/share/info", r -> {
            Backend.Account account = backend.account(r.token);
            String url = r.field("url");
            if (url == null || url.isEmpty()) throw new Backend.Refusal(400, "URL_INVALID");
            return json("richUrl", account.name + " invites you to chat: " + url);
        });
        endpoints.put("/v1/share/report",
                r -> new JsonPrimitive(String.valueOf(shares.merge(backend.account(r.token).id, 1, Integer::sum))));
        endpoints.put("/v1/room/invite", r -> {
            Backend.Account account = backend.account(r.token);
            Backend.Room room = backend.room(r.field("roomid"));
            Backend.Account invitee = backend.accountsById.get(r.field("user_id"));
            if (invitee == null) throw new Backend.Refusal(404, "USER_NOT_FOUND");
            synchronized (room) {
                if (!room.members.contains(account.id)) throw new Backend.Refusal(403, "NOT_IN_ROOM");
            }
            String card = json("type", "RoomInviteAttachment", "data", json("data", backend.roomInfo(room))).toString();
            NimServer.sendMessage(account.id, MessageBuilder.createCustomMessage(invitee.id, SessionTypeEnum.P2P, null,
                    NimServer.parser.parse(card)));
            return true;
        });
    }
}
