// Stand-in for the app's swipe-card meet API: v1/user/getMeetUsers deals the accounts the viewer has not yet liked or
// disliked, v1/user/like and dislike judge one, and v1/account/getLikeds and getRecentLikers tell an account who liked
// it. The likes and judgements are kept here in memory, in the order made.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static localserver.Backend.json;

class MeetEndpoints {
    private final Backend backend;
    /** {like id, liker id, liked id} of each like, oldest first; the like id is what the likers list pages by. */
    private final List<String[]> likes = new ArrayList<>();
    /** account id -> the accounts it liked or disliked, which its deck no longer deals. */
    private final Map<String, Set<String>> judged = new HashMap<>();
    /** account id -> likes it got since it last opened its likers list. */
    private final Map<String, Integer> unread = new HashMap<>();

    MeetEndpoints(Backend backend) {
        this.backend = backend;
    }

    /** The account's user as a card shows it: its album (its photo, if it uploaded one), whether it is online. */
    private JsonObject card(Backend.Account a) {
        JsonObject user = backend.user(a);
        JsonArray medias = new JsonArray();
        if (backend.photos.containsKey(a.photoId)) medias.add(json("id", a.photoId, "type", 1, "photo", backend.photo(a.photoId), "isPrivate", false, "locked", false));
        user.add("medias", medias);
        user.addProperty("online", backend.online(a.id));
        // No city is known of an account; the card reads one for its place line.
        user.addProperty("city", "");
        return user;
    }

    /** The account's likes got, newest first. */
    private synchronized List<String[]> likers(String id) {
        List<String[]> got = new ArrayList<>();
        for (int i = likes.size() - 1; i >= 0; i--) {
            if (likes.get(i)[2].equals(id)) got.add(likes.get(i));
        }
        return got;
    }

    /** Marks the peer judged by the viewer; true the first time. */
    private synchronized boolean judge(String me, String peer) {
        if (!backend.accountsById.containsKey(peer)) throw new Backend.Refusal(404, "USER_NOT_FOUND");
        return judged.computeIfAbsent(me, k -> new HashSet<>()).add(peer);
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        // Newest accounts first.
        endpoints.put("/v1/user/getMeetUsers", r -> {
            String me = backend.account(r.token).id;
            Set<String> seen;
            synchronized (this) {
                seen = new HashSet<>(judged.getOrDefault(me, new HashSet<>()));
            }
            JsonArray users = new JsonArray();
            backend.accountsById.values().stream().filter(a -> !a.id.equals(me) && !seen.contains(a.id))
                    .sorted(Comparator.comparingLong((Backend.Account a) -> Long.parseLong(a.id)).reversed())
                    .limit(Long.parseLong(r.field("limit"))).forEach(a -> users.add(card(a)));
            return users;
        });
        endpoints.put("/v1/user/like", r -> {
            String me = backend.account(r.token).id;
            String peer = r.field("id");
            if (judge(me, peer)) {
                synchronized (this) {
                    likes.add(new String[]{String.valueOf(backend.nextId()), me, peer});
                    unread.merge(peer, 1, Integer::sum);
                }
                Backend.Account liked = backend.accountsById.get(peer);
                synchronized (liked) {
                    liked.likesAway++;
                }
            }
            return true;
        });
        endpoints.put("/v1/user/dislike", r -> {
            judge(backend.account(r.token).id, r.field("id"));
            return true;
        });
        // A page of likers after offset_id (0: from the newest, which marks them read); asc pages oldest first.
        endpoints.put("/v1/account/getLikeds", r -> {
            String me = backend.account(r.token).id;
            long offset = Long.parseLong(r.field("offset_id"));
            boolean asc = Boolean.parseBoolean(r.field("asc"));
            List<String[]> got = likers(me);
            if (asc) Collections.reverse(got);
            if (offset == 0) {
                synchronized (this) {
                    unread.remove(me);
                }
            }
            JsonArray page = new JsonArray();
            got.stream().filter(l -> offset == 0 || (asc ? Long.parseLong(l[0]) > offset : Long.parseLong(l[0]) < offset))
                    .limit(Long.parseLong(r.field("limit")))
                    .forEach(l -> page.add(json("id", Long.parseLong(l[0]), "user", backend.user(backend.accountsById.get(l[1])))));
            return page;
        });
        endpoints.put("/v1/account/getRecentLikers", r -> {
            String me = backend.account(r.token).id;
            List<String[]> got = likers(me);
            JsonArray users = new JsonArray();
            got.stream().limit(3).forEach(l -> users.add(json("photo", backend.photo(backend.accountsById.get(l[1]).photoId))));
            synchronized (this) {
                return json("users", users, "total", got.size(), "unread", unread.getOrDefault(me, 0));
            }
        });
    }
}
