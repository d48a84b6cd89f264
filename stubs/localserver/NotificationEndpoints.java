// Stand-in for the app's notification API (v1/notification/search, getDetail, unreadCount): what others did to an
// account's content, kept here in memory as the feed and comment endpoints report it. Type 1 is a like of one's post
// (scene 3), type 3 a comment on one's post (scene 3) or an answer to one's comment (scene 4). Listing a type from
// its first page reads all of that type.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static localserver.Backend.json;

class NotificationEndpoints {
    static final int LIKE = 1;
    static final int COMMENT = 3;

    private static final class Note {
        long id;
        int type;
        int scene;
        Backend.Account to;
        Backend.Account from;
        FeedEndpoints.Feed feed;
        /** the comment, or the comment whose thread the reply answers */
        CommentEndpoints.Comment comment;
        CommentEndpoints.Comment reply;
        boolean read;
    }

    private final Backend backend;
    private final FeedEndpoints feeds;
    /** oldest first */
    private final List<Note> notes = new ArrayList<>();

    NotificationEndpoints(Backend backend, FeedEndpoints feeds) {
        this.backend = backend;
        this.feeds = feeds;
        backend.notifications = this;
    }

    /** Tells [to] what [from] did; nobody is told of their own doing. */
    synchronized void add(Backend.Account to, Backend.Account from, int type, int scene, FeedEndpoints.Feed feed,
                          CommentEndpoints.Comment comment, CommentEndpoints.Comment reply) {
        if (to == from) return;
        Note note = new Note();
        note.id = backend.nextId();
        note.to = to;
        note.from = from;
        note.type = type;
        note.scene = scene;
        note.feed = feed;
        note.comment = comment;
        note.reply = reply;
        notes.add(note);
    }

    private JsonObject comment(CommentEndpoints.Comment c, Backend.Account viewer) {
        return c == null ? null : json("id", c.id, "user_id", c.author.id, "user", backend.user(c.author),
                "content", c.content, "liked", c.likers.contains(viewer.id));
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        // A page of the account's notes of one type, newest first, older than since_id, with who did them.
        endpoints.put("/v1/notification/search", r -> {
            Backend.Account me = backend.account(r.token);
            int type = Integer.parseInt(r.field("type"));
            long sinceId = Long.parseLong(r.field("since_id"));
            long limit = Long.parseLong(r.field("limit"));
            JsonArray page = new JsonArray();
            Map<String, JsonObject> users = new LinkedHashMap<>();
            synchronized (this) {
                for (int i = notes.size() - 1; i >= 0 && page.size() < limit; i--) {
                    Note n = notes.get(i);
                    if (n.to != me || n.type != type || sinceId != 0 && n.id >= sinceId) continue;
                    page.add(json("id", n.id, "scene", n.scene, "from_id", n.from.id));
                    users.computeIfAbsent(n.from.id, id -> backend.user(n.from));
                }
                if (sinceId == 0) notes.stream().filter(n -> n.to == me && n.type == type).forEach(n -> n.read = true);
            }
            JsonArray who = new JsonArray();
            users.values().forEach(who::add);
            return json("data", page, "users", who);
        });
        endpoints.put("/v1/notification/getDetail", r -> {
            Backend.Account me = backend.account(r.token);
            long id = Long.parseLong(r.field("id"));
            Note note;
            synchronized (this) {
                note = notes.stream().filter(n -> n.id == id && n.to == me).findFirst()
                        .orElseThrow(() -> new Backend.Refusal(404, "NOTIFICATION_NOT_FOUND"));
            }
            JsonObject feed = feeds.feed(feeds.post(String.valueOf(note.feed.id)), me);
            feed.add("user", backend.user(note.feed.author));
            return json("feed", feed, "comment", comment(note.comment, me), "reply", comment(note.reply, me));
        });
        // The unread counts of the types asked for ("[1,3]"), in that order.
        endpoints.put("/v1/notification/unreadCount", r -> {
            Backend.Account me = backend.account(r.token);
            JsonArray counts = new JsonArray();
            synchronized (this) {
                for (String t : r.field("types").replaceAll("[\\[\\] ]", "").split(",")) {
                    int type = Integer.parseInt(t);
                    counts.add(notes.stream().filter(n -> n.to == me && n.type == type && !n.read).count());
                }
            }
            return counts;
        });
    }
}
