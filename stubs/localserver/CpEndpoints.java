// Stand-in for the app's CP (couple) API: a proposal with a ring from the proposer's bag and a message
// (v1/cp/propose), which reaches the peer as a CP invitation card in their chat, its state (v1/cp/checkProposal),
// the peer's answer (v1/cp/accept, reject: a rejected ring goes back), the couple's love space (v1/cp/getNest), the
// ring it wears (v1/cp/wearRing), and breaking up (v1/cp/divorce): at once, or asked of the partner by a break-up card
// that they answer (v1/cp/consent, refuse). Breaking up costs the one who asks the config's divorce fee.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static localserver.Backend.json;

class CpEndpoints {
    static final int DIVORCE_COIN = 20;
    static final int DIVORCE_DAYS = 7;

    /** Two accounts together: from proposed, with the ring worn and the rings the couple has. */
    private static class Couple {
        Backend.Account from;
        Backend.Account to;
        int ringId;
        final List<Integer> rings = new ArrayList<>();
        long createdAt;
        String vow;
    }

    /** A proposal or a request to break up; state 0 waiting, 1 accepted, 2 refused. */
    private static class Request {
        int id;
        Backend.Account from;
        Backend.Account to;
        int ringId;
        Couple couple;
        int state;
    }

    private final Backend backend;
    private final ItemEndpoints items;
    /** account id -> its couple */
    private final Map<String, Couple> couples = new ConcurrentHashMap<>();
    private final List<Request> proposals = new ArrayList<>();
    private final List<Request> divorces = new ArrayList<>();

    CpEndpoints(Backend backend, ItemEndpoints items) {
        this.backend = backend;
        this.items = items;
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/cp/propose", this::propose);
        endpoints.put("/v1/cp/checkProposal", r -> new JsonPrimitive(request(proposals, r.field("proposal_id"),
                r.field("from_id"), null).state));
        endpoints.put("/v1/cp/accept", r -> answer(r, true));
        endpoints.put("/v1/cp/reject", r -> answer(r, false));
        endpoints.put("/v1/cp/getNest", r -> {
            backend.account(r.token);
            return nest(r.field("user_id"));
        });
        endpoints.put("/v1/cp/wearRing", r -> {
            Backend.Account me = backend.account(r.token);
            synchronized (this) {
                Couple c = couple(me);
                int ring = Integer.parseInt(r.field("ring_id"));
                if (Boolean.parseBoolean(r.field("new"))) {
                    items.take(me.id, ring, 1);
                    if (!c.rings.contains(ring)) c.rings.add(ring);
                } else if (!c.rings.contains(ring)) {
                    throw new Backend.Refusal(404, "ITEM_NOT_FOUND");
                }
                c.ringId = ring;
            }
            return true;
        });
        endpoints.put("/v1/cp/divorce", this::divorce);
        endpoints.put("/v1/cp/consent", r -> breakUp(r, true));
        endpoints.put("/v1/cp/refuse", r -> breakUp(r, false));
    }

    private Couple couple(Backend.Account a) {
        Couple c = couples.get(a.id);
        if (c == null) throw new Backend.Refusal(400, "CP_NOT_EXIST");
        return c;
    }

    /** The waiting or answered request of this id, from from_id; to the caller, when one is given. */
    private synchronized Request request(List<Request> list, String id, String fromId, Backend.Account to) {
        for (Request q : list) {
            if (String.valueOf(q.id).equals(id) && q.from.id.equals(fromId) && (to == null || q.to == to)) return q;
        }
        throw new Backend.Refusal(404, "REQUEST_NOT_FOUND");
    }

    /** A card in the peer's chat, from the account: the app's attachment of this type, with its data. */
    private static void card(Backend.Account from, Backend.Account to, String type, JsonObject data) {
        String attachment = json("type", type, "data", json("data", data)).toString();
        NimServer.sendMessage(from.id, MessageBuilder.createCustomMessage(to.id, SessionTypeEnum.P2P, null,
                NimServer.parser.parse(attachment)));
    }

    private Object propose(LocalHttpServer.Request r) {
        Backend.Account me = backend.account(r.token);
        Backend.Account peer = backend.accountsById.get(r.field("peer_id"));
        if (peer == null || peer == me) throw new Backend.Refusal(404, "USER_NOT_FOUND");
        Request q = new Request();
        synchronized (this) {
            if (couples.containsKey(me.id) || couples.containsKey(peer.id)) throw new Backend.Refusal(400, "CP_EXIST");
            q.ringId = items.take(me.id, Integer.parseInt(r.field("ring_id")), 1).id;
            q.id = proposals.size() + 1;
            q.from = me;
            q.to = peer;
            q.couple = new Couple();
            q.couple.vow = r.field("message");
            proposals.add(q);
        }
        card(me, peer, "CPInviteAttachment", json("from_id", me.id, "proposal_id", q.id, "txt", q.couple.vow,
                "subtitle", me.name + " gives you " + ItemEndpoints.item(q.ringId).name));
        return true;
    }

    /** The peer accepts (the two become a couple wearing the ring) or rejects (the ring goes back). */
    private synchronized Object answer(LocalHttpServer.Request r, boolean accept) {
        Backend.Account me = backend.account(r.token);
        Request q = request(proposals, r.field("proposal_id"), r.field("from_id"), me);
        if (q.state != 0) throw new Backend.Refusal(400, "REQUEST_ANSWERED");
        if (!accept) {
            q.state = 2;
            items.add(q.from.id, ItemEndpoints.item(q.ringId), 0);
            return true;
        }
        if (couples.containsKey(q.from.id) || couples.containsKey(me.id)) throw new Backend.Refusal(400, "CP_EXIST");
        q.state = 1;
        Couple c = q.couple;
        c.from = q.from;
        c.to = me;
        c.ringId = q.ringId;
        c.rings.add(q.ringId);
        c.createdAt = System.currentTimeMillis() / 1000;
        couples.put(c.from.id, c);
        couples.put(c.to.id, c);
        c.from.mateId = me.id;
        me.mateId = c.from.id;
        return true;
    }

    /** The couple of user_id, seen from that account; null when it has none. */
    private synchronized JsonElement nest(String userId) {
        Couple c = userId == null ? null : couples.get(userId);
        if (c == null) return JsonNull.INSTANCE;
        Backend.Account user = backend.accountsById.get(userId);
        JsonArray rings = new JsonArray();
        c.rings.forEach(rings::add);
        long now = System.currentTimeMillis() / 1000;
        return json("user", backend.user(user), "peer", backend.user(user == c.from ? c.to : c.from), "from_id", c.from.id,
                "ring_id", c.ringId, "rings", rings, "intimacy", 0, "days", (now - c.createdAt) / 86400,
                "created_at", c.createdAt, "vow", c.vow, "vow2", "");
    }

    /** Pays the divorce fee, then breaks up at once (force) or asks the partner with a break-up card. */
    private Object divorce(LocalHttpServer.Request r) {
        Backend.Account me = backend.account(r.token);
        Request q = new Request();
        synchronized (this) {
            Couple c = couple(me);
            synchronized (me) {
                if (me.coin < DIVORCE_COIN) throw new Backend.Refusal(400, "COIN_LOW");
                backend.changeCoin(me.id, -DIVORCE_COIN, json("type", "divorce", "text", "Break-up fee"));
            }
            if (Boolean.parseBoolean(r.field("force"))) {
                dissolve(c);
                return true;
            }
            q.id = divorces.size() + 1;
            q.from = me;
            q.to = c.from == me ? c.to : c.from;
            q.couple = c;
            divorces.add(q);
        }
        card(me, q.to, "CPBreakUpAttachment", json("from_id", me.id, "divorce_id", q.id,
                "txt", me.name + " asks to break up", "subtitle", ""));
        return true;
    }

    /** The partner consents (the couple ends) or refuses a break-up request. */
    private synchronized Object breakUp(LocalHttpServer.Request r, boolean consent) {
        Backend.Account me = backend.account(r.token);
        Request q = request(divorces, r.field("divorce_id"), r.field("from_id"), me);
        if (q.state != 0 || couples.get(me.id) != q.couple) throw new Backend.Refusal(400, "REQUEST_ANSWERED");
        q.state = consent ? 1 : 2;
        if (consent) dissolve(q.couple);
        return true;
    }

    private void dissolve(Couple c) {
        couples.remove(c.from.id);
        couples.remove(c.to.id);
        c.from.mateId = null;
        c.to.mateId = null;
    }
}
