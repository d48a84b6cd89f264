// Stand-in for the app's follow API: v1/user/follow and getFollowList, and the follow state and counts that
// v1/user/getUserFull tells of a profile. Who follows whom is kept here in memory, in the order followed.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static localserver.Backend.json;

class FollowEndpoints {
    private final Backend backend;
    /** {follower id, followed id} of each follow, oldest first. */
    private final List<String[]> follows = new ArrayList<>();

    FollowEndpoints(Backend backend) {
        this.backend = backend;
    }

    private synchronized boolean follows(String from, String to) {
        return follows.stream().anyMatch(f -> f[0].equals(from) && f[1].equals(to));
    }

    /** As the app reads it of a peer: 0 none, 1 I follow them, 2 each follows the other, 3 they follow me. */
    int state(String me, String peer) {
        boolean mine = follows(me, peer);
        boolean theirs = follows(peer, me);
        return mine && theirs ? 2 : mine ? 1 : theirs ? 3 : 0;
    }

    /** Ids at the other end of the account's follows (side 0) or fans (side 1), newest first. */
    private synchronized List<String> list(String id, int side) {
        List<String> ids = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            if (follows.get(i)[side].equals(id)) ids.add(follows.get(i)[1 - side]);
        }
        return ids;
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/user/getFollowPeerState", r -> {
            String me = backend.account(r.token).id;
            JsonArray states = new JsonArray();
            for (JsonElement peer : JsonParser.parseString(r.field("peer_userids")).getAsJsonArray()) {
                states.add(json("peer_userid", peer.getAsString(), "follow_state", state(me, peer.getAsString())));
            }
            return states;
        });
        LocalHttpServer.Endpoint userFull = endpoints.get("/v1/user/getUserFull");
        endpoints.put("/v1/user/getUserFull", r -> {
            JsonObject user = (JsonObject) userFull.answer(r);
            String id = r.field("id");
            user.addProperty("follow_state", state(backend.account(r.token).id, id));
            user.addProperty("follow_num", list(id, 0).size());
            user.addProperty("fans_num", list(id, 1).size());
            return user;
        });
        endpoints.put("/v1/user/follow", r -> {
            String me = backend.account(r.token).id;
            String peer = r.field("user_id");
            if (!backend.accountsById.containsKey(peer)) throw new Backend.Refusal(404, "USER_NOT_FOUND");
            synchronized (this) {
                boolean followed = follows(me, peer);
                if ("1".equals(r.field("cancel"))) {
                    follows.removeIf(f -> f[0].equals(me) && f[1].equals(peer));
                } else if (!followed) {
                    follows.add(new String[]{me, peer});
                    // The followed account hears of its new fan (-304) and its fan count (-305).
                    int fans = list(peer, 1).size();
                    backend.tcp.push(peer, -304, json("num", 1));
                    backend.tcp.push(peer, -305, json("fans_num", fans, "total_fans_cnt", fans));
                }
            }
            return json("follow_state", state(me, peer));
        });
        // type 0: the accounts I follow; type 1: my fans.
        endpoints.put("/v1/user/getFollowList", r -> {
            String me = backend.account(r.token).id;
            JsonArray users = new JsonArray();
            list(me, Integer.parseInt(r.field("type"))).stream().skip(Long.parseLong(r.field("offset")))
                    .limit(Long.parseLong(r.field("limit"))).forEach(id -> {
                        JsonObject user = backend.user(backend.accountsById.get(id));
                        user.addProperty("follow_state", state(me, id));
                        user.addProperty("online", backend.online(id));
                        users.add(user);
                    });
            return users;
        });
    }
}
