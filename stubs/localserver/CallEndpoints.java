// Stand-in for the app's 1:1 call API: v1/call/request opens a call to a peer and hands the caller its call_hash,
// v1/call/create tells the server the call connected on a NIM channel, v1/call/hangup ends it and the server (as
// its "no-reply" account) tells the other side "call.discard". The calls are kept here in memory.
package localserver;

import com.netease.nimlib.sdk.NimServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static localserver.Backend.json;

class CallEndpoints {
    private final Backend backend;
    /** call_hash -> the call */
    private final Map<String, Call> calls = new HashMap<>();

    private static final class Call {
        final String hash = UUID.randomUUID().toString();
        final String caller, callee;
        /** the NIM channel it connected on; null until then */
        String channel;
        boolean ended;

        Call(String caller, String callee) {
            this.caller = caller;
            this.callee = callee;
        }
    }

    CallEndpoints(Backend backend) {
        this.backend = backend;
    }

    /** The call the account takes part in, by its hash or, once connected, by its channel. */
    private Call call(String me, String hash, String channel) {
        for (Call c : calls.values()) {
            if ((c.hash.equals(hash) || channel != null && channel.equals(c.channel))
                    && (c.caller.equals(me) || c.callee.equals(me))) return c;
        }
        throw new Backend.Refusal(404, "CALL_NOT_FOUND");
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/call/request", r -> {
            String me = backend.account(r.token).id;
            String peer = r.field("peer_id");
            if (!backend.accountsById.containsKey(peer)) throw new Backend.Refusal(404, "USER_NOT_FOUND");
            // A peer in an open voice room can't take the call; the caller is offered that room instead.
            for (Backend.Room room : backend.rooms.values()) {
                if (!room.closed && room.members.contains(peer)) throw new Backend.Refusal(400, "INROOM_" + room.id);
            }
            Call call = new Call(me, peer);
            synchronized (this) {
                calls.put(call.hash, call);
            }
            return json("call_hash", call.hash);
        });
        endpoints.put("/v1/call/create", r -> {
            String me = backend.account(r.token).id;
            synchronized (this) {
                call(me, r.field("call_hash"), null).channel = r.field("channel_id");
            }
            return true;
        });
        endpoints.put("/v1/call/hangup", r -> {
            String me = backend.account(r.token).id;
            Call call;
            synchronized (this) {
                call = call(me, null, r.field("channel_id"));
                if (call.ended) return true;
                call.ended = true;
            }
            String peer = me.equals(call.caller) ? call.callee : call.caller;
            NimServer.sendCustomNotification("no-reply", peer,
                    json("type", "call.discard", "channel_id", call.channel, "reason", r.field("reason")).toString());
            return true;
        });
    }
}
