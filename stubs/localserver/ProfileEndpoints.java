// Stand-in for the app's own-profile API: v1/account/updateName and updateSig, which the profile editor sends, and
// v1/user/getUserSelf, which it reads back. The name and signature are kept on the account, so that every user the
// server hands out (login, getUserFull, lists) carries what was written.
package localserver;

import com.google.gson.JsonPrimitive;

import java.util.Map;

class ProfileEndpoints {
    private final Backend backend;

    ProfileEndpoints(Backend backend) {
        this.backend = backend;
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
        endpoints.put("/v1/user/getUserSelf", r -> backend.self(backend.account(r.token)));
    }
}
