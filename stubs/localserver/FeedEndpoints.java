// Stand-in for the app's feed API (v1/feed/setting, create, search, searchNear, searchFollow, getMaybeLike,
// getRecommend, like, unlike, rid, delete), its private media (v1/media/unlock), reports (v1/help/report) and
// short-video moments (v1/moment/*): posts kept in memory, newest first, with their photos or video and who liked
// each; a post that one account writes is what the feed lists then show. A post with a video is also a moment,
// under the same id and with the same likers.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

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
        /** its photos, in order, and those of them that are private; or its video (0: none) */
        final List<Long> photos = new ArrayList<>();
        final Set<Long> privatePhotos = ConcurrentHashMap.newKeySet();
        long videoId;
        /** how often it was played as a moment */
        int views;
        /** ids of the accounts that like it */
        final Set<String> likers = ConcurrentHashMap.newKeySet();
        /** ids of the accounts that said they don't care for it (v1/feed/rid): their lists leave it out */
        final Set<String> ridBy = ConcurrentHashMap.newKeySet();
        /** "account id:photo id" of each private photo an account unlocked */
        final Set<String> unlocks = ConcurrentHashMap.newKeySet();
        /** comments on the post itself, kept by CommentEndpoints */
        int comments;
    }

    private final Backend backend;
    private final FollowEndpoints follows;
    /** The posts by id, newest (highest id) first. */
    final Map<Long, Feed> feeds = new ConcurrentSkipListMap<>(Comparator.reverseOrder());
    /** {reporter id, user id, reason id, scene, scene id} of each report, oldest first */
    final List<String[]> reports = new ArrayList<>();

    FeedEndpoints(Backend backend, FollowEndpoints follows) {
        this.backend = backend;
        this.follows = follows;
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
            ids(r.field("photo_ids")).forEach(feed.photos::add);
            ids(r.field("private_photos")).forEach(feed.privatePhotos::add);
            String video = r.field("video_id");
            if (video != null && !video.isEmpty()) feed.videoId = Long.parseLong(video);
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
            return slice(viewer, r, f -> (userId == null || userId.isEmpty() || f.author.id.equals(userId))
                    && (type == 0 || f.type == type)
                    && (gender == 0 || f.author.gender == gender)
                    && (city == null || city.isEmpty() || f.place != null && city.equals(
                            JsonParser.parseString(f.place).getAsJsonObject().get("city").getAsString())));
        });
        // The discover lists: every post (nearby), the posts of whom one follows, and, for one who follows no one
        // with posts, those of the others, paged by offset.
        endpoints.put("/v1/feed/searchNear", r -> slice(backend.account(r.token), r, f -> true));
        endpoints.put("/v1/feed/searchFollow", r -> {
            Backend.Account viewer = backend.account(r.token);
            return slice(viewer, r, f -> {
                int state = follows.state(viewer.id, f.author.id);
                return state == 1 || state == 2;
            });
        });
        endpoints.put("/v1/feed/getMaybeLike", r -> {
            Backend.Account viewer = backend.account(r.token);
            return page(viewer, visible(viewer).filter(f -> f.author != viewer)
                    .skip(Long.parseLong(r.field("offset"))).limit(Long.parseLong(r.field("limit"))));
        });
        // The recommended posts are those with photos or a video, newest first, after the open rooms on the first
        // page.
        endpoints.put("/v1/feed/getRecommend", r -> {
            Backend.Account viewer = backend.account(r.token);
            long sinceId = Long.parseLong(r.field("since_id"));
            JsonArray items = new JsonArray();
            if (sinceId == 0) {
                backend.rooms.values().stream().filter(room -> !room.closed)
                        .forEach(room -> items.add(json("type", 3, "room", json("room", backend.roomInfo(room)))));
            }
            visible(viewer).filter(f -> (sinceId == 0 || f.id < sinceId) && (f.videoId != 0 || !f.photos.isEmpty()))
                    .limit(Long.parseLong(r.field("limit"))).forEach(f -> {
                        JsonObject feed = feed(f, viewer);
                        feed.add("user", author(f, viewer));
                        items.add(json("type", 1, "feed", json("feed", feed, "show_photo_idx", 0)));
                    });
            return json("items", items);
        });
        // Whether the like or unlike changed anything.
        LocalHttpServer.Endpoint like = r -> {
            Feed feed = post(r.field("id"));
            Backend.Account liker = backend.account(r.token);
            if (!feed.likers.add(liker.id)) return false;
            synchronized (feed.author) {
                feed.author.feedLikesAway++;
            }
            backend.notifications.add(feed.author, liker, NotificationEndpoints.LIKE, 3, feed, null, null);
            return true;
        };
        LocalHttpServer.Endpoint unlike = r -> post(r.field("id")).likers.remove(backend.account(r.token).id);
        endpoints.put("/v1/feed/like", like);
        endpoints.put("/v1/feed/unlike", unlike);
        endpoints.put("/v1/feed/rid", r -> post(r.field("id")).ridBy.add(backend.account(r.token).id));
        endpoints.put("/v1/feed/delete", r -> {
            Feed feed = post(r.field("id"));
            if (feed.author != backend.account(r.token)) throw new Backend.Refusal(403, "NOT_OWNER");
            return feeds.remove(feed.id) != null;
        });
        // A private photo of a post, unlocked for the viewer: paid (pay) with the config's media price, or else with
        // a VIP's daily chance, which no account here has.
        endpoints.put("/v1/media/unlock", r -> {
            Backend.Account viewer = backend.account(r.token);
            long photoId = Long.parseLong(r.field("id"));
            Feed feed = feeds.values().stream().filter(f -> f.privatePhotos.contains(photoId)).findFirst()
                    .orElseThrow(() -> new Backend.Refusal(404, "NOT_FOUND"));
            String unlock = viewer.id + ":" + photoId;
            if (feed.author == viewer || feed.unlocks.contains(unlock)) return true;
            if (!Boolean.parseBoolean(r.field("pay"))) throw new Backend.Refusal(400, "TIMES_LIMIT_VIP");
            int price = backend.config().getAsJsonObject("media").get("coin1").getAsInt();
            synchronized (viewer) {
                if (viewer.coin < price) throw new Backend.Refusal(400, "COIN_LOW");
                backend.changeCoin(viewer.id, -price, json("type", "unlock", "text", "Private photo unlocked"));
            }
            return feed.unlocks.add(unlock);
        });
        // A report of a user, or of one of their posts, moments, comments or rooms (scene, scene_id), kept for
        // review; its number in the list.
        endpoints.put("/v1/help/report", r -> {
            String reporter = backend.account(r.token).id;
            if (!backend.accountsById.containsKey(r.field("user_id"))) throw new Backend.Refusal(404, "USER_NOT_FOUND");
            synchronized (reports) {
                reports.add(new String[]{reporter, r.field("user_id"), r.field("reason_id"), r.field("scene"), r.field("scene_id")});
                return new JsonPrimitive(reports.size());
            }
        });
        // Moments: the video posts, the most liked first (getHotMoments, paged by offset), or one user's, newest
        // first and older than offset_id (getMoments), or one (getMoment); liked, unliked and played (addViews).
        endpoints.put("/v1/moment/getHotMoments", r -> {
            Backend.Account viewer = backend.account(r.token);
            JsonArray page = new JsonArray();
            moments().sorted(Comparator.comparingInt((Feed f) -> f.likers.size()).reversed())
                    .skip(Long.parseLong(r.field("offset"))).limit(Long.parseLong(r.field("limit")))
                    .forEach(f -> page.add(moment(f, viewer)));
            return page;
        });
        endpoints.put("/v1/moment/getMoments", r -> {
            Backend.Account viewer = backend.account(r.token);
            long offsetId = Long.parseLong(r.field("offset_id"));
            JsonArray page = new JsonArray();
            moments().filter(f -> f.author.id.equals(r.field("user_id")) && (offsetId == 0 || f.id < offsetId))
                    .limit(Long.parseLong(r.field("limit"))).forEach(f -> page.add(moment(f, viewer)));
            return page;
        });
        endpoints.put("/v1/moment/getMoment", r -> moment(post(r.field("moment_id")), backend.account(r.token)));
        endpoints.put("/v1/moment/like", like);
        endpoints.put("/v1/moment/unlike", unlike);
        endpoints.put("/v1/moment/addViews", r -> {
            backend.account(r.token);
            Feed feed = post(r.field("id"));
            synchronized (feed) {
                feed.views++;
            }
            return true;
        });
    }

    Feed post(String id) {
        Feed feed = feeds.get(Long.parseLong(id));
        if (feed == null) throw new Backend.Refusal(404, "FEED_NOT_FOUND");
        return feed;
    }

    /** The posts the viewer's lists show, newest first: all but those the viewer said they don't care for. */
    private Stream<Feed> visible(Backend.Account viewer) {
        return feeds.values().stream().filter(f -> !f.ridBy.contains(viewer.id));
    }

    private Stream<Feed> moments() {
        return feeds.values().stream().filter(f -> f.videoId != 0);
    }

    /** A page of the viewer's posts that pass the filter, older than since_id (0: from the newest). */
    private JsonObject slice(Backend.Account viewer, LocalHttpServer.Request r, Predicate<Feed> filter) {
        long sinceId = Long.parseLong(r.field("since_id"));
        return page(viewer, visible(viewer).filter(f -> (sinceId == 0 || f.id < sinceId) && filter.test(f))
                .limit(Long.parseLong(r.field("limit"))));
    }

    /** The posts with their authors, as the feed lists read them. */
    private JsonObject page(Backend.Account viewer, Stream<Feed> posts) {
        JsonArray page = new JsonArray();
        Map<String, JsonObject> users = new LinkedHashMap<>();
        posts.forEach(f -> {
            page.add(feed(f, viewer));
            users.computeIfAbsent(f.author.id, id -> author(f, viewer));
        });
        JsonArray authors = new JsonArray();
        users.values().forEach(authors::add);
        return json("feeds", page, "users", authors);
    }

    private JsonObject author(Feed f, Backend.Account viewer) {
        JsonObject user = backend.user(f.author);
        user.addProperty("follow_state", follows.state(viewer.id, f.author.id));
        return user;
    }

    JsonObject feed(Feed f, Backend.Account viewer) {
        JsonArray medias = new JsonArray();
        for (long photo : f.photos) {
            boolean hidden = f.privatePhotos.contains(photo);
            medias.add(json("id", photo, "type", 1, "photo", backend.photo(photo), "isPrivate", hidden, "locked",
                    hidden && f.author != viewer && !f.unlocks.contains(viewer.id + ":" + photo)));
        }
        return json("id", f.id, "type", f.type, "user_id", f.author.id, "text", f.text, "medias", medias,
                "video", f.videoId == 0 ? null : video(f.videoId),
                "place", f.place == null ? null : JsonParser.parseString(f.place), "likes", f.likers.size(),
                "liked", f.likers.contains(viewer.id), "comments", f.comments, "created_at", f.createdAt);
    }

    /** An uploaded video, served where the uploaded photos are; no cover is made of it. */
    JsonObject video(long id) {
        return json("id", id, "url", backend.photo(id).get("big_url").getAsString(), "cover", backend.photo(0),
                "duration", 0);
    }

    private JsonObject moment(Feed f, Backend.Account viewer) {
        Backend.Account a = f.author;
        JsonObject user = backend.user(a);
        user.addProperty("online", backend.online(a.id));
        return json("id", String.valueOf(f.id), "likes", String.valueOf(f.likers.size()), "isLiked",
                f.likers.contains(viewer.id), "views", f.views, "user", user, "video", video(f.videoId));
    }

    /** The ids of a JSON array the app sent, if any. */
    private static List<Long> ids(String array) {
        List<Long> ids = new ArrayList<>();
        if (array != null && !array.isEmpty()) {
            for (JsonElement id : JsonParser.parseString(array).getAsJsonArray()) ids.add(id.getAsLong());
        }
        return ids;
    }
}
