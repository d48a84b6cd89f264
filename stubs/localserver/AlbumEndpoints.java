// Stand-in for the app's album API: a user's photos and videos in their order (v1/album/search, add, delete, move,
// replace), the private ones (v1/media/privatize) and their unlocking by other users for coins (v1/media/unlock).
// The uploaded files themselves are kept by the Backend (v1/upload/uploadPhoto, uploadVideo).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static localserver.Backend.json;

class AlbumEndpoints {
    /** One album item: type 1 a photo, 2 a video, of the uploaded file [file]. */
    static class Media {
        long id;
        int type;
        long file;
        boolean isPrivate;
        /** ids of the accounts that unlocked it */
        final Set<String> unlockedBy = ConcurrentHashMap.newKeySet();
    }

    private final Backend backend;
    /** account id -> its album, in the order shown. */
    private final Map<String, List<Media>> albums = new ConcurrentHashMap<>();

    AlbumEndpoints(Backend backend) {
        this.backend = backend;
    }

    List<Media> medias(String accountId) {
        return albums.computeIfAbsent(accountId, k -> new CopyOnWriteArrayList<>());
    }

    /** The item as [viewer] sees it: a private one of someone else's stays locked until the viewer unlocks it. */
    private JsonObject describe(Media m, String owner, String viewer) {
        JsonObject file = backend.photo(m.file);
        JsonObject video = m.type != 2 ? null : json("id", m.file, "url", file.get("big_url"), "cover", backend.photo(0));
        return json("id", m.id, "type", m.type, "photo", m.type == 1 ? file : backend.photo(0), "video", video,
                "isPrivate", m.isPrivate, "locked", m.isPrivate && !owner.equals(viewer) && !m.unlockedBy.contains(viewer));
    }

    private Media find(List<Media> album, String id) {
        for (Media m : album) {
            if (String.valueOf(m.id).equals(id)) return m;
        }
        throw new Backend.Refusal(404, "MEDIA_NOT_FOUND");
    }

    private Media upload(LocalHttpServer.Request r) {
        Media m = new Media();
        m.id = backend.nextId();
        m.type = Integer.parseInt(r.field("type"));
        m.file = Long.parseLong(r.field("object_id"));
        if (!backend.photos.containsKey(m.file)) throw new Backend.Refusal(404, "FILE_NOT_FOUND");
        return m;
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/album/search", r -> {
            String viewer = backend.account(r.token).id;
            String owner = r.field("user_id");
            JsonArray medias = new JsonArray();
            medias(owner).forEach(m -> medias.add(describe(m, owner, viewer)));
            return json("medias", medias, "count", medias.size());
        });
        endpoints.put("/v1/album/add", r -> {
            Backend.Account a = backend.account(r.token);
            Media m = upload(r);
            medias(a.id).add(m);
            return describe(m, a.id, a.id);
        });
        // The item at slot [to] gives way to a new one of the uploaded file.
        endpoints.put("/v1/album/replace", r -> {
            Backend.Account a = backend.account(r.token);
            Media m = upload(r);
            List<Media> album = medias(a.id);
            synchronized (album) {
                int to = Integer.parseInt(r.field("to"));
                if (to < 0 || to >= album.size()) throw new Backend.Refusal(404, "MEDIA_NOT_FOUND");
                album.set(to, m);
            }
            return describe(m, a.id, a.id);
        });
        endpoints.put("/v1/album/delete", r -> {
            List<Media> album = medias(backend.account(r.token).id);
            album.remove(find(album, r.field("media_id")));
            return true;
        });
        // src_id goes just before to_id, or last when to_id is 0.
        endpoints.put("/v1/album/move", r -> {
            List<Media> album = medias(backend.account(r.token).id);
            synchronized (album) {
                Media moved = find(album, r.field("src_id"));
                String to = r.field("to_id");
                Media before = "0".equals(to) ? null : find(album, to);
                album.remove(moved);
                album.add(before == null ? album.size() : album.indexOf(before), moved);
            }
            return true;
        });
        // The album's items of media_ids are private now, the others public.
        endpoints.put("/v1/media/privatize", r -> {
            List<Media> album = medias(backend.account(r.token).id);
            Set<String> ids = ConcurrentHashMap.newKeySet();
            JsonParser.parseString(r.field("media_ids")).getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
            album.forEach(m -> m.isPrivate = ids.contains(String.valueOf(m.id)));
            return true;
        });
        // A paid unlock costs the config's media price (coin1, or coin3 for scene 2), or COIN_LOW; this server
        // makes no account VIP, so an unlock without pay is refused.
        endpoints.put("/v1/media/unlock", r -> {
            Backend.Account viewer = backend.account(r.token);
            Media m = null;
            for (List<Media> album : albums.values()) {
                for (Media each : album) if (String.valueOf(each.id).equals(r.field("id"))) m = each;
            }
            if (m == null) throw new Backend.Refusal(404, "MEDIA_NOT_FOUND");
            if (!Boolean.parseBoolean(r.field("pay"))) throw new Backend.Refusal(403, "VIP_REQUIRED");
            int price = backend.config().getAsJsonObject("media").get("2".equals(r.field("scene")) ? "coin3" : "coin1").getAsInt();
            synchronized (viewer) {
                if (m.unlockedBy.contains(viewer.id)) return true;
                if (viewer.coin < price) throw new Backend.Refusal(400, "COIN_LOW");
                backend.changeCoin(viewer.id, -price, json("type", "unlock", "text", "Private album item unlocked"));
                m.unlockedBy.add(viewer.id);
            }
            return true;
        });
    }
}
