// Stand-in for the app's own-profile API: the profile editor's v1/account/update* calls (name, signature, photo,
// career, height, weight, relationship, country) and turnSwitch, the tags (getTags, createTag, deleteTag, enableTag,
// disableTag), v1/user/getUserSelf, the Me tab's v1/web/getProfile, the customer service account (v1/help/getCS)
// and the CP nest of a profile (v1/cp/getNest). What is written is kept on the account, so that every user the
// server hands out (login, getUserFull, lists) carries it.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static localserver.Backend.json;

class ProfileEndpoints {
    /** The tags everyone may pick, handed out in the static config. */
    static final JsonArray SYSTEM_TAGS = new JsonArray();
    /** How many tags a profile shows at most, and how long a tag of one's own may be. */
    static final int TAG_LIMIT = 5;
    static final int WORD_LIMIT = 16;

    static {
        String[] words = {"Music", "Travel", "Games", "Movies", "Sports", "Food"};
        for (int i = 0; i < words.length; i++) SYSTEM_TAGS.add(json("id", i + 1, "word", words[i]));
    }

    private final Backend backend;
    private final FeedEndpoints feeds;
    private final AlbumEndpoints album;
    /** account id -> the tags the account made itself, {id, word}. */
    private final Map<String, List<JsonObject>> ownTags = new ConcurrentHashMap<>();
    private Backend.Account cs;

    ProfileEndpoints(Backend backend, FeedEndpoints feeds, AlbumEndpoints album) {
        this.backend = backend;
        this.feeds = feeds;
        this.album = album;
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/account/updateName", r -> {
            Backend.Account account = backend.account(r.token);
            account.name = r.field("name");
            return new JsonPrimitive(account.name);
        });
        endpoints.put("/v1/account/updateSig", r -> {
            backend.account(r.token).sig = r.field("sig");
            return true;
        });
        endpoints.put("/v1/account/updatePhoto", r -> {
            Backend.Account account = backend.account(r.token);
            long photo = Long.parseLong(r.field("photo_id"));
            if (!backend.photos.containsKey(photo)) throw new Backend.Refusal(404, "PHOTO_NOT_FOUND");
            account.photoId = photo;
            return true;
        });
        endpoints.put("/v1/account/updateCareer", r -> {
            backend.account(r.token).career = r.field("career");
            return true;
        });
        endpoints.put("/v1/account/updateHeight", r -> {
            backend.account(r.token).height = Integer.parseInt(r.field("height"));
            return new JsonPrimitive(r.field("height"));
        });
        endpoints.put("/v1/account/updateWeight", r -> {
            backend.account(r.token).weight = Integer.parseInt(r.field("weight"));
            return new JsonPrimitive(r.field("weight"));
        });
        endpoints.put("/v1/account/updateRelationship", r -> {
            backend.account(r.token).relationship = Integer.parseInt(r.field("relationship"));
            return true;
        });
        endpoints.put("/v1/account/updateCountryCode", r -> {
            backend.account(r.token).cc = r.field("cc");
            return new JsonPrimitive(r.field("cc"));
        });
        endpoints.put("/v1/account/turnSwitch", r -> {
            Backend.Account account = backend.account(r.token);
            Integer id = Integer.valueOf(r.field("id"));
            if (Boolean.parseBoolean(r.field("on"))) account.switches.add(id);
            else account.switches.remove(id);
            return true;
        });
        endpoints.put("/v1/user/getUserSelf", r -> backend.self(backend.account(r.token)));
        addTagEndpoints(endpoints);
        // The Me tab's card: the counts are those the profile (getUserFull), the feed and the album tell of it.
        endpoints.put("/v1/web/getProfile", r -> {
            Backend.Account a = backend.account(r.token);
            LocalHttpServer.Request self = new LocalHttpServer.Request();
            self.token = r.token;
            self.fields.put("id", a.id);
            JsonObject user = (JsonObject) endpoints.get("/v1/user/getUserFull").answer(self);
            return json("id", a.id, "no", a.id, "name", a.name, "photo", backend.photo(a.photoId), "coin", a.coin,
                    "follow_num", user.get("follow_num"), "fans_num", user.get("fans_num"),
                    "tweet_num", feeds.feeds.values().stream().filter(f -> f.author == a).count(),
                    "album_num", album.medias(a.id).size());
        });
        endpoints.put("/v1/help/getCS", r -> {
            backend.account(r.token);
            synchronized (this) {
                if (cs == null) cs = backend.register("10000", "Customer Service", 0, null, 0);
            }
            return backend.user(cs);
        });
    }

    /**
     * A profile shows at most TAG_LIMIT tags, of the system's and its own; a tag of its own is shown once made, and
     * deleting it takes it off.
     */
    private void addTagEndpoints(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/account/getTags", r -> {
            JsonArray tags = new JsonArray();
            own(backend.account(r.token)).forEach(tags::add);
            return tags;
        });
        endpoints.put("/v1/account/createTag", r -> {
            Backend.Account account = backend.account(r.token);
            String word = r.field("word") == null ? "" : r.field("word").trim();
            if (word.isEmpty()) throw new Backend.Refusal(400, "WORD_INVALID");
            if (word.length() > WORD_LIMIT) throw new Backend.Refusal(400, "WORD_TOO_LONG");
            JsonObject tag = json("id", backend.nextId(), "word", word);
            synchronized (account) {
                if (account.tags.size() >= TAG_LIMIT) throw new Backend.Refusal(400, "TAG_LIMIT");
                own(account).add(tag);
                account.tags.add(tag);
            }
            return tag;
        });
        endpoints.put("/v1/account/deleteTag", r -> {
            Backend.Account account = backend.account(r.token);
            JsonObject tag = tag(account, r.field("tag_id"), false);
            synchronized (account) {
                own(account).remove(tag);
                account.tags.remove(tag);
            }
            return true;
        });
        endpoints.put("/v1/account/enableTag", r -> {
            Backend.Account account = backend.account(r.token);
            JsonObject tag = tag(account, r.field("tag_id"), true);
            synchronized (account) {
                if (!account.tags.contains(tag)) {
                    if (account.tags.size() >= TAG_LIMIT) throw new Backend.Refusal(400, "TAG_LIMIT");
                    account.tags.add(tag);
                }
            }
            return new JsonPrimitive(r.field("tag_id"));
        });
        endpoints.put("/v1/account/disableTag", r -> {
            Backend.Account account = backend.account(r.token);
            JsonObject tag = tag(account, r.field("tag_id"), true);
            synchronized (account) {
                account.tags.remove(tag);
            }
            return new JsonPrimitive(r.field("tag_id"));
        });
    }

    private List<JsonObject> own(Backend.Account account) {
        return ownTags.computeIfAbsent(account.id, k -> new CopyOnWriteArrayList<>());
    }

    /** The account's own tag of this id, or a system tag of it when [system]; else TAG_INVALID. */
    private JsonObject tag(Backend.Account account, String id, boolean system) {
        List<JsonElement> tags = new ArrayList<>(own(account));
        if (system) SYSTEM_TAGS.forEach(tags::add);
        for (JsonElement tag : tags) {
            if (tag.getAsJsonObject().get("id").getAsString().equals(id)) return tag.getAsJsonObject();
        }
        throw new Backend.Refusal(404, "TAG_INVALID");
    }
}
