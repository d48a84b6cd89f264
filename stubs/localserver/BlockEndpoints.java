// Stand-in for the app's blacklist API: v1/user/block, unblock and getBlocked. Who blocked whom is kept here in
// memory, in the order blocked; as the app's server does through NetEase's server API, a block also puts the
// blocked account on the blocker's IM black list (so its messages are refused) with its IM profile, which the
// blacklist screen reads first.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static localserver.Backend.json;

class BlockEndpoints {
    private final Backend backend;
    /** {blocker id, blocked id} of each block, oldest first. */
    private final List<String[]> blocks = new ArrayList<>();

    BlockEndpoints(Backend backend) {
        this.backend = backend;
    }

    /** Ids the account blocked, newest first. */
    private synchronized List<String> blocked(String id) {
        List<String> ids = new ArrayList<>();
        for (int i = blocks.size() - 1; i >= 0; i--) {
            if (blocks.get(i)[0].equals(id)) ids.add(blocks.get(i)[1]);
        }
        return ids;
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/user/block", r -> {
            String me = backend.account(r.token).id;
            Backend.Account peer = backend.accountsById.get(r.field("user_id"));
            if (peer == null) throw new Backend.Refusal(404, "USER_NOT_FOUND");
            synchronized (this) {
                if (!blocked(me).contains(peer.id)) blocks.add(new String[]{me, peer.id});
            }
            NimServer.updateUserInfo(new NimUserInfo(peer.id, peer.name, backend.photo(peer.photoId).get("small_url")
                    .getAsString(), peer.birthday, GenderEnum.values()[peer.gender], "{}"));
            NimServer.setBlocked(me, peer.id, true);
            return true;
        });
        endpoints.put("/v1/user/unblock", r -> {
            String me = backend.account(r.token).id;
            String peer = r.field("user_id");
            synchronized (this) {
                blocks.removeIf(b -> b[0].equals(me) && b[1].equals(peer));
            }
            NimServer.setBlocked(me, peer, false);
            return new JsonPrimitive("");
        });
        // A page of the account's blocks, after the entry of offset_id ("0": from the newest).
        endpoints.put("/v1/user/getBlocked", r -> {
            List<String> ids = blocked(backend.account(r.token).id);
            JsonArray page = new JsonArray();
            ids.stream().skip(ids.indexOf(r.field("offset_id")) + 1).limit(Long.parseLong(r.field("limit")))
                    .forEach(id -> page.add(json("id", id, "user", backend.user(backend.accountsById.get(id)))));
            return page;
        });
    }
}
