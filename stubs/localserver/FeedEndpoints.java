// Stand-in for the app's feed API (v1/feed/setting, create, search, like, unlike): posts kept in memory, newest
// first, with who liked each; a post that one account writes is what the feed lists then show.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import static localserver.Backend.json;

class FeedEndpoints {
    /** How many photos of a post may be private. */
    static final int PRIVATE_LIMIT = 3;

    /** A post: type 1 a moment; place is the JSON the app sent, if any. */
    static class Feed {
        long id;
        int type;
        Backend.Account author;
        String text;
        String place;
        long createdAt;
        /** ids of the accounts that like it */
        final Set<String> likers = ConcurrentHashMap.newKeySet();
        /** comments on the post itself, kept by CommentEndpoints */
        int comments;
    }

    private final Backend backend;
    /** The posts by id, newest (highest id) first. */
    final Map<Long, Feed> feeds = new ConcurrentSkipListMap<>(Comparator.reverseOrder());

    FeedEndpoints(Backend backend) {
        this.backend = backend;
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/feed/setting", r -> {
            backend.account(r.token);
            return json("default_poi", "", "private_limit", PRIVATE_LIMIT, "rules", new JsonArray());
        });
        endpoints.put("/v1/feed/create", r -> {
            Feed feed = new Feed();
            feed.author = backend.account(r.token);
            feed.id = backend.nextId();
            feed.type = Integer.parseInt(r.field("type"));
            feed.text = r.field("text");
            feed.place = r.field("place");
            feed.createdAt = System.currentTimeMillis() / 1000;
            feeds.put(feed.id, feed);
            return json("diamond", 0);
        });
        // A page of posts older than since_id (0: from the newest), of one author when user_id is given, with the
        // authors of the page.
        endpoints.put("/v1/feed/search", r -> {
            Backend.Account viewer = backend.account(r.token);
            String userId = r.field("user_id");
            int type = Integer.parseInt(r.field("type"));
            int gender = Integer.parseInt(r.field("gender"));
            String city = r.field("city");
            long sinceId = Long.parseLong(r.field("since_id"));
            JsonArray page = new JsonArray();
            Map<String, JsonObject> users = new LinkedHashMap<>();
            feeds.values().stream()
                    .filter(f -> sinceId == 0 || f.id < sinceId)
                    .filter(f -> userId == null || userId.isEmpty() || f.author.id.equals(userId))
                    .filter(f -> type == 0 || f.type == type)
                    .filter(f -> gender == 0 || f.author.gender == gender)
                    .filter(f -> city == null || city.isEmpty() || f.place != null && city.equals(
                            JsonParser.parseString(f.place).getAsJsonObject().get("city").getAsString()))
                    .limit(Long.parseLong(r.field("limit")))
                    .forEach(f -> {
                        page.add(feed(f, viewer));
                        users.computeIfAbsent(f.author.id, id -> backend.user(f.author));
                    });
            JsonArray authors = new JsonArray();
            users.values().forEach(authors::add);
            return json("feeds", page, "users", authors);
        });
        // Whether the like or unlike changed anything.
        endpoints.put("/v1/feed/like", r -> {
            Feed feed = post(r.field("id"));
            Backend.Account liker = backend.account(r.token);
            if (!feed.likers.add(liker.id)) return false;
            synchronized (feed.author) {
                feed.author.feedLikesAway++;
            }
            backend.notifications.add(feed.author, liker, NotificationEndpoints.LIKE, 3, feed, null, null);
            return true;
        });
        endpoints.put("/v1/feed/unlike", r -> post(r.field("id")).likers.remove(backend.account(r.token).id));
    }

    Feed post(String id) {
        Feed feed = feeds.get(Long.parseLong(id));
        if (feed == null) throw new Backend.Refusal(404, "FEED_NOT_FOUND");
        return feed;
    }

    JsonObject feed(Feed f, Backend.Account viewer) {
        return json("id", f.id, "type", f.type, "user_id", f.author.id, "text", f.text, "medias", new JsonArray(),
                "place", f.place == null ? null : JsonParser.parseString(f.place), "likes", f.likers.size(),
                "liked", f.likers.contains(viewer.id), "comments", f.comments, "created_at", f.createdAt);
    }
}
