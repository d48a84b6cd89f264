// Stand-in for the app's room music library: a song file uploaded (v1/upload/uploadMusic) is added to the library
// under its title and artist by its uploader (v1/room/uploadMusic), searched by title or artist, most picked first
// (v1/room/searchMusic, "*" for all), picked (v1/room/clickMusic), and its file downloaded (v1/music/<id>).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static localserver.Backend.json;

class MusicEndpoints {
    /** A song of the library; its id is the id of its file. */
    private static class Song {
        int id;
        String title;
        String artist;
        Backend.Account uploader;
        int clicks;
    }

    private final Backend backend;
    /** file id -> {uploader's account id, the file} */
    private final Map<Integer, Object[]> files = new ConcurrentHashMap<>();
    /** the library, oldest first */
    private final List<Song> songs = new ArrayList<>();

    MusicEndpoints(Backend backend) {
        this.backend = backend;
    }

    private JsonObject song(Song s) {
        return json("id", s.id, "title", s.title, "artist", s.artist, "url", backend.baseUrl + "v1/music/" + s.id,
                "uploader", backend.user(s.uploader));
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints, HttpServer server) {
        endpoints.put("/v1/upload/uploadMusic", r -> {
            Backend.Account account = backend.account(r.token);
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) throw new Backend.Refusal(400, "FILE_INVALID");
            int id = backend.nextId();
            files.put(id, new Object[]{account.id, file});
            return json("id", id, "url", backend.baseUrl + "v1/music/" + id);
        });
        endpoints.put("/v1/room/uploadMusic", r -> {
            Backend.Account account = backend.account(r.token);
            int id = Integer.parseInt(r.field("sound_id"));
            Object[] file = files.get(id);
            if (file == null || !file[0].equals(account.id)) throw new Backend.Refusal(404, "SOUND_NOT_FOUND");
            synchronized (this) {
                if (songs.stream().noneMatch(s -> s.id == id)) {
                    Song song = new Song();
                    song.id = id;
                    song.title = r.field("title");
                    song.artist = r.field("artist");
                    song.uploader = account;
                    songs.add(song);
                }
            }
            return true;
        });
        endpoints.put("/v1/room/searchMusic", r -> {
            backend.account(r.token);
            String keyword = r.field("keyword").toLowerCase(Locale.ROOT);
            JsonArray page = new JsonArray();
            synchronized (this) {
                List<Song> newestFirst = new ArrayList<>(songs);
                Collections.reverse(newestFirst);
                newestFirst.stream().filter(s -> keyword.equals("*") || s.title.toLowerCase(Locale.ROOT).contains(keyword)
                                || s.artist.toLowerCase(Locale.ROOT).contains(keyword))
                        .sorted(Comparator.comparingInt(s -> -s.clicks)).skip(Long.parseLong(r.field("offset")))
                        .limit(Long.parseLong(r.field("limit"))).forEach(s -> page.add(song(s)));
            }
            return page;
        });
        endpoints.put("/v1/room/clickMusic", r -> {
            backend.account(r.token);
            int id = Integer.parseInt(r.field("music_id"));
            synchronized (this) {
                Song song = songs.stream().filter(s -> s.id == id).findFirst()
                        .orElseThrow(() -> new Backend.Refusal(404, "MUSIC_NOT_FOUND"));
                song.clicks++;
            }
            return true;
        });
        server.createContext("/v1/music/", exchange -> {
            Object[] file = files.get(Integer.parseInt(exchange.getRequestURI().getPath().substring("/v1/music/".length())));
            byte[] body = file == null ? new byte[0] : (byte[]) file[1];
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(file == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
