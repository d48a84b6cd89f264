// Stand-in for the app's share API: the text that shares a link (v1/share/info) and the shares an account reported
// (v1/share/report).
package localserver;

import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static localserver.Backend.json;

class ShareEndpoints {
    private final Backend backend;
    /** account id -> how many shares it reported */
    private final Map<String, Integer> shares = new ConcurrentHashMap<>();

    ShareEndpoints(Backend backend) {
        this.backend = backend;
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/share/info", r -> {
            Backend.Account account = backend.account(r.token);
            String url = r.field("url");
            if (url == null || url.isEmpty()) throw new Backend.Refusal(400, "URL_INVALID");
            return json("richUrl", account.name + " invites you to chat: " + url);
        });
        endpoints.put("/v1/share/report",
                r -> new JsonPrimitive(String.valueOf(shares.merge(backend.account(r.token).id, 1, Integer::sum))));
    }
}
