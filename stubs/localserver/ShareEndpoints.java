// Stand-in for the app's share API: the text that shares a link (v1/share/info) and the shares an account reported
// (v1/share/report).
package localserver;

import com.google.gson.JsonPrimitive;

import java.util.Map;

import static localserver.Backend.json;

class ShareEndpoints {
    private final Backend backend;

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
        endpoints.put("/v1/share/report", r -> {
            Backend.Account account = backend.account(r.token);
            synchronized (account) {
                return new JsonPrimitive(String.valueOf(++account.shares));
            }
        });
    }
}
