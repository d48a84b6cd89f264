// Stand-in for the app's account settings API: the bound accounts (v1/account/getBinding) and binding a phone with
// an SMS code (bindPhone1, bindPhone2), the notification switches (setNotifySetting), the languages and their text
// packets (v1/user/langShows, langPacket, v1/help/setLanguage), feedback (v1/help/newIssue) with photos uploaded
// through v1/upload/uploadPhoto, deleting the account after an SMS check (deleteAccount), real-name certification
// (certification) and the reported position (updatePos). What is written is kept on the account, in memory.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import static localserver.Backend.json;

class SettingEndpoints {
    /** The languages the app can be shown in: code, English name, own name, and the texts its packet replaces. */
    private static final String[][] LANGUAGES = {
            {"en", "English", "English"},
            {"zh", "Chinese", "中文", "Teenager_Title", "青少年模式", "Common_Done", "完成"},
    };

    private final Backend backend;

    SettingEndpoints(Backend backend) {
        this.backend = backend;
    }

    /** The SMS code last texted to the phone, checked against the hash it was sent with and used up. */
    private void checkCode(String phone, String hash, String code) {
        String[] sent = phone == null ? null : backend.codes.get(phone);
        if (sent == null || !sent[1].equals(hash) || !sent[0].equals(code)) {
            throw new Backend.Refusal(400, "VERIFICATION_CODE_INVALID");
        }
        backend.codes.remove(phone);
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/account/getBinding", r -> json("phone", backend.account(r.token).phone));
        endpoints.put("/v1/account/bindPhone1", r -> {
            Backend.Account a = backend.account(r.token);
            String phone = r.field("phone_number");
            Backend.Account owner = backend.accountsByPhone.get(phone);
            if (owner != null && owner != a) throw new Backend.Refusal(400, "PHONE_REGISTERED");
            return backend.sendCode(phone);
        });
        endpoints.put("/v1/account/bindPhone2", r -> {
            Backend.Account a = backend.account(r.token);
            String phone = r.field("phone_number");
            checkCode(phone, r.field("phone_code_hash"), r.field("phone_code"));
            Backend.Account owner = backend.accountsByPhone.putIfAbsent(phone, a);
            if (owner != null && owner != a) throw new Backend.Refusal(400, "PHONE_REGISTERED");
            if (a.phone != null && !a.phone.equals(phone)) backend.accountsByPhone.remove(a.phone);
            a.phone = phone;
            return new JsonPrimitive(phone);
        });
        endpoints.put("/v1/account/setNotifySetting", r -> {
            Backend.Account a = backend.account(r.token);
            a.notify = new int[]{Integer.parseInt(r.field("msg")), Integer.parseInt(r.field("call")),
                    Integer.parseInt(r.field("sys"))};
            return true;
        });
        endpoints.put("/v1/user/langShows", r -> {
            JsonArray shows = new JsonArray();
            for (String[] l : LANGUAGES) shows.add(json("code", l[0], "base", l[1], "orig", l[2]));
            return shows;
        });
        endpoints.put("/v1/user/langPacket", r -> {
            JsonObject packet = new JsonObject();
            for (String[] l : LANGUAGES) {
                if (!l[0].equals(r.field("code"))) continue;
                for (int i = 3; i < l.length; i += 2) packet.addProperty(l[i], l[i + 1]);
                return packet;
            }
            throw new Backend.Refusal(404, "LANGUAGE_NOT_FOUND");
        });
        endpoints.put("/v1/help/setLanguage", r -> {
            backend.account(r.token);
            return true;
        });
        // Feedback is read by the app's staff, not by the app: it is only checked here.
        endpoints.put("/v1/help/newIssue", r -> {
            backend.account(r.token);
            String ids = r.field("photo_id");
            if (ids != null && !ids.isEmpty()) {
                for (String id : ids.split(",")) {
                    if (!backend.photos.containsKey(Long.parseLong(id))) throw new Backend.Refusal(400, "PHOTO_INVALID");
                }
            }
            return new JsonPrimitive(r.field("description"));
        });
        // The account is gone, with its sessions: its phone can sign up anew, its token is refused.
        endpoints.put("/v1/account/deleteAccount", r -> {
            Backend.Account a = backend.account(r.token);
            checkCode(a.phone, r.field("phone_code_hash"), r.field("phone_code"));
            backend.accountsById.remove(a.id);
            if (a.phone != null) {
                backend.accountsByPhone.remove(a.phone);
                backend.passwords.remove(a.phone);
            }
            backend.tokens.values().removeIf(a.id::equals);
            return new JsonPrimitive(a.id);
        });
        // An ID number certifies one account only.
        endpoints.put("/v1/account/certification", r -> {
            Backend.Account a = backend.account(r.token);
            String idcard = r.field("idcard");
            synchronized (backend) {
                if (backend.accountsById.values().stream().anyMatch(o -> o != a && idcard.equals(o.idcard))) {
                    throw new Backend.Refusal(400, "IDCARD_USED");
                }
                a.realName = r.field("name");
                a.idcard = idcard;
            }
            return true;
        });
        endpoints.put("/v1/account/updatePos", r -> {
            backend.account(r.token).city = r.field("city");
            return true;
        });
    }
}
