// Stand-in for the app's custom emoji (sticker) API: v1/upload/uploadEmotions stores a picture as an emoji anyone
// may collect; v1/user/addEmotions, getEmotions, delEmotions and moveEmotions keep each account's collection, in
// memory, in its order (collected ones last, moved ones first).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static localserver.Backend.json;

class EmotionEndpoints {
    private final Backend backend;
    /** ids of the uploaded emoji; an emoji's picture is the photo of its id */
    private final Set<String> emotions = ConcurrentHashMap.newKeySet();
    /** account id -> the emoji ids it collected, in order */
    private final Map<String, List<String>> collections = new HashMap<>();

    EmotionEndpoints(Backend backend) {
        this.backend = backend;
    }

    private JsonObject emoji(String id) {
        String url = backend.photo(Long.parseLong(id)).get("big_url").getAsString();
        return json("emid", id, "url", url, "tburl", url);
    }

    private static List<String> ids(String emids) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(emids).getAsJsonArray()) ids.add(e.getAsString());
        return ids;
    }

    private synchronized List<String> collection(Backend.Account account) {
        return collections.computeIfAbsent(account.id, k -> new ArrayList<>());
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/upload/uploadEmotions", r -> {
            backend.account(r.token);
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) throw new Backend.Refusal(400, "FILE_EMPTY");
            String id = String.valueOf(backend.addPhoto(file));
            emotions.add(id);
            JsonArray ids = new JsonArray();
            ids.add(id);
            return ids;
        });
        // Collects the emoji not yet collected, at the end; answers the ones added.
        endpoints.put("/v1/user/addEmotions", r -> {
            List<String> mine = collection(backend.account(r.token));
            List<String> ids = ids(r.field("emids"));
            if (!emotions.containsAll(ids)) throw new Backend.Refusal(404, "EMOTION_NOT_FOUND");
            JsonArray added = new JsonArray();
            synchronized (this) {
                for (String id : ids) {
                    if (mine.contains(id)) continue;
                    mine.add(id);
                    added.add(emoji(id));
                }
            }
            return added;
        });
        endpoints.put("/v1/user/getEmotions", r -> {
            List<String> mine = collection(backend.account(r.token));
            JsonArray list = new JsonArray();
            synchronized (this) {
                mine.forEach(id -> list.add(emoji(id)));
            }
            return list;
        });
        endpoints.put("/v1/user/delEmotions", r -> {
            List<String> mine = collection(backend.account(r.token));
            synchronized (this) {
                mine.removeAll(ids(r.field("emids")));
            }
            return true;
        });
        // The emoji given go first, in the order given.
        endpoints.put("/v1/user/moveEmotions", r -> {
            List<String> mine = collection(backend.account(r.token));
            List<String> ids = ids(r.field("emids"));
            synchronized (this) {
                if (!mine.containsAll(ids)) throw new Backend.Refusal(404, "EMOTION_NOT_FOUND");
                mine.removeAll(ids);
                mine.addAll(0, ids);
            }
            return true;
        });
    }
}
