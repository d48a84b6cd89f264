// Stand-in for the app's sign-up API beside the phone one: third-party sign-in (v1/auth/thirdSignIn), invite codes
// (v1/share/useInviteCode) and the accounts suggested to a new user (v1/account/getSuggestFriends,
// selectSuggestFriends). A provider's account is known by its platform and open id, and signs up as a phone number
// does, under that key; the provider's token can't be checked here, as no provider can be reached.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Comparator;
import java.util.Map;

import static localserver.Backend.json;

class SignUpEndpoints {
    private static final int SUGGESTED = 9;

    private final Backend backend;
    /** The inviter's id of an invite code sent before sign-up, for the next account registered here. */
    private String pendingInviter;

    SignUpEndpoints(Backend backend) {
        this.backend = backend;
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/auth/thirdSignIn", r -> {
            String key = "third:" + r.field("plat") + ":" + r.field("openId");
            Backend.Account account = backend.accountsByPhone.get(key);
            if (account != null) return json("register", false, "auth", json("token", backend.newSession(account)));
            return json("register", true, "third_user", json("reg_token", backend.newRegToken(key), "phone_no", key,
                    "default_photo", backend.photo(0)));
        });
        endpoints.put("/v1/share/useInviteCode", r -> {
            Backend.Account inviter = backend.accountsById.values().stream()
                    .filter(a -> Backend.inviteCode(a).equalsIgnoreCase(r.field("code"))).findFirst()
                    .orElseThrow(() -> new Backend.Refusal(404, "INVITE_CODE_INVALID"));
            if (r.token == null) {
                synchronized (this) {
                    pendingInviter = inviter.id;
                }
            } else {
                backend.account(r.token).inviter = inviter.id;
            }
            return true;
        });
        LocalHttpServer.Endpoint register = endpoints.get("/v1/account/register");
        endpoints.put("/v1/account/register", r -> {
            JsonElement answer = (JsonElement) register.answer(r);
            synchronized (this) {
                backend.accountsByPhone.get(r.field("phone_no")).inviter = pendingInviter;
                pendingInviter = null;
            }
            return answer;
        });
        endpoints.put("/v1/account/getSuggestFriends", r -> {
            Backend.Account me = backend.account(r.token);
            JsonArray users = new JsonArray();
            backend.accountsById.values().stream().filter(a -> a != me)
                    .sorted(Comparator.comparingInt((Backend.Account a) -> Integer.parseInt(a.id)).reversed())
                    .limit(SUGGESTED).forEach(a -> users.add(backend.user(a)));
            return users;
        });
        // The picks are followed by the app itself, one follow each; the server checks them.
        endpoints.put("/v1/account/selectSuggestFriends", r -> {
            backend.account(r.token);
            for (JsonElement id : JsonParser.parseString(r.field("user_id")).getAsJsonArray()) {
                if (!backend.accountsById.containsKey(id.getAsString())) throw new Backend.Refusal(404, "USER_NOT_FOUND");
            }
            return true;
        });
    }
}
