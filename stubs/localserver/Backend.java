// Stand-in for the app's backend: the state the HTTP API and socket servers share, kept in memory. Accounts,
// passwords, SMS codes, tokens, photos and rooms that one call writes are what later calls read.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Backend {
    static class Account {
        String id;
        String phone;
        String name;
        String sig;
        String birthday;
        int gender;
        long photoId;
        int coin;
        /** gifts received, and feed and meet likes got, since the account last asked what came in while it was away */
        int giftsAway;
        int feedLikesAway;
        int likesAway;
        String nimToken;
        long createdAt;
    }

    /** A voice room; its id is also the id of its NIM chat room. */
    static class Room {
        int id;
        Account owner;
        String name;
        String announcement;
        String password;
        long coverId;
        int labelId;
        int mask;
        boolean agora;
        int mode;
        boolean closed;
        /** how many accounts entered it since it was made */
        int visitors;
        /** ids of the accounts in the room, in the order they entered */
        final Set<String> members = new LinkedHashSet<>();
    }

    /** Thrown by an endpoint to answer {ok: false, error_code, description}. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    static final int CODE_TIMEOUT = 60;
    static final int REGISTER_COIN = 100;
    /** The lobby's room labels; the first, id 0, is its hot tab, and a room is made under one of the others. */
    static final JsonArray ROOM_LABELS = new JsonArray();

    static {
        String[] names = {"Hot", "Chat", "Music", "Games"};
        for (int i = 0; i < names.length; i++) ROOM_LABELS.add(json("id", i, "name", names[i]));
    }

    final Map<String, Account> accountsById = new ConcurrentHashMap<>();
    final Map<String, Account> accountsByPhone = new ConcurrentHashMap<>();
    final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** phone -> {code, phone_code_hash} of the last SMS sent. */
    final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** registration token -> phone it was given for. */
    final Map<String, String> regTokens = new ConcurrentHashMap<>();
    /** session token -> account id. */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    final Map<Long, byte[]> photos = new ConcurrentHashMap<>();
    final Map<Integer, Room> rooms = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(10000);
    private final SecureRandom random = new SecureRandom();
    /** When the config was last changed, in seconds; getConfig answers NOT_MODIFIED to a client that has it since. */
    final long configModified = System.currentTimeMillis() / 1000;
    String baseUrl;
    LocalTcpServer tcp;
    /** Keeps the coin bills. */
    WalletEndpoints wallet;

    /** The last code texted to this phone, as its owner would read it. */
    public String smsCode(String phone) {
        String[] code = codes.get(phone);
        return code == null ? null : code[0];
    }

    /** Whether a socket is logged in as the account. */
    public boolean online(String userId) {
        return tcp.online(userId);
    }

    /** Moves the account's coin balance; a socket logged in as it hears the new balance (-301). */
    public void changeCoin(String userId, int delta) {
        changeCoin(userId, delta, json("type", "other"));
    }

    /** As above, and the wallet writes the movement in the account's coin bills with the reason given (type, text,
     * giftInfo). */
    void changeCoin(String userId, int delta, JsonObject reason) {
        Account account = accountsById.get(userId);
        synchronized (account) {
            account.coin += delta;
            wallet.bill(account, delta, reason);
            tcp.push(userId, -301, account.coin);
        }
    }

    /** As the payment provider's notice that the account's latest open order was paid; only a test gives it. */
    public void paid(String userId) {
        wallet.paid(userId);
    }

    /** A coupon of coin extra coins on a purchase, valid for days, as the operators hand them out. */
    public void giveCoupon(String userId, int coin, int days) {
        wallet.giveCoupon(userId, coin, days);
    }

    JsonObject sendCode(String phone) {
        String code = String.format("%05d", random.nextInt(100000));
        String hash = UUID.randomUUID().toString();
        codes.put(phone, new String[]{code, hash});
        System.out.println("localserver: SMS to " + phone + ": " + code);
        return json("phone_code_hash", hash, "timeout", CODE_TIMEOUT);
    }

    String newRegToken(String phone) {
        String token = UUID.randomUUID().toString();
        regTokens.put(token, phone);
        return token;
    }

    void checkRegToken(String regToken, String phone) {
        String owner = regToken == null ? null : regTokens.get(regToken);
        if (owner == null || !owner.equals(phone)) {
            throw new Refusal(401, "REG_TOKEN_INVALID");
        }
    }

    String newSession(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.id);
        return token;
    }

    Account account(String token) {
        String id = token == null ? null : tokens.get(token);
        if (id == null) throw new Refusal(401, "TOKEN_INVALID");
        return accountsById.get(id);
    }

    Account register(String phone, String name, int gender, String birthday, long photoId) {
        Account account = new Account();
        account.id = String.valueOf(nextId.getAndIncrement());
        account.phone = phone;
        account.name = name;
        account.gender = gender;
        account.birthday = birthday;
        account.photoId = photoId;
        account.coin = REGISTER_COIN;
        account.nimToken = UUID.randomUUID().toString().replace("-", "");
        account.createdAt = System.currentTimeMillis() / 1000;
        if (accountsByPhone.putIfAbsent(phone, account) != null) throw new Refusal(400, "PHONE_REGISTERED");
        accountsById.put(account.id, account);
        return account;
    }

    int nextId() {
        return nextId.getAndIncrement();
    }

    long addPhoto(byte[] bytes) {
        long id = nextId.getAndIncrement();
        photos.put(id, bytes);
        return id;
    }

    JsonObject photo(long id) {
        String url = photos.containsKey(id) ? baseUrl + "v1/photo/" + id : "";
        return json("id", id, "small_url", url, "big_url", url);
    }

    JsonObject user(Account a) {
        JsonArray photos = new JsonArray();
        photos.add(photo(a.photoId));
        return json("id", a.id, "no", a.id, "name", a.name, "gender", a.gender, "birthday", a.birthday, "age", age(a.birthday),
                "photo", photo(a.photoId), "photos", photos, "coin", String.valueOf(a.coin), "signup_success", true,
                "created_at", a.createdAt, "tags", new JsonArray(), "sig", a.sig);
    }

    /** What login and register hand the app: the user, its IM login and the config. */
    JsonObject loginData(Account a) {
        return json("userid", a.id, "nim_token", a.nimToken, "user", user(a), "config", config(), "unread_likers", 0);
    }

    JsonObject config() {
        return json("register_coin", REGISTER_COIN, "daily_sign_coin", 10, "meet_price", 20, "match_cost", 20,
                "media", json("coin1", 10, "coin2", 20, "coin3", 30), "last_modified", configModified,
                "enable_custom_pay", true, "android_products", WalletEndpoints.products());
    }

    /** The static config: the lists the app looks gifts, effects, tags and room labels up in. */
    JsonObject staticConfig() {
        return json("gifts", GiftEndpoints.catalogue(this), "effects", new JsonArray(), "tags", new JsonArray(),
                "sponsors", new JsonArray(), "fudais", new JsonArray(), "items", new JsonArray(),
                "item_types", new JsonArray(),
                "room", json("minfans", 0, "labels", ROOM_LABELS, "wheel", WheelEndpoints.wheel()));
    }

    private static int age(String birthday) {
        try {
            return java.time.Period.between(java.time.LocalDate.parse(birthday), java.time.LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The open room of this id, or ROOM_INVALID. */
    Room room(String roomId) {
        Room room = roomId == null ? null : rooms.get(Integer.parseInt(roomId));
        if (room == null || room.closed) throw new Refusal(400, "ROOM_INVALID");
        return room;
    }

    JsonObject roomInfo(Room r) {
        synchronized (r) {
            return json("roomid", r.id, "no", r.id, "user", user(r.owner), "name", r.name, "announcement",
                    r.announcement, "onlines", r.members.size(), "cover", photo(r.coverId), "mode", r.mode,
                    "mask", r.mask, "agora", r.agora);
        }
    }

    /** What entering hands the app: the room's state, with the owner on seat 0 and 8 empty mic seats. */
    JsonObject roomData(Room r) {
        JsonArray seats = new JsonArray();
        seats.add(json("user", user(r.owner)));
        for (int i = 0; i < 8; i++) seats.add(json("locked", false, "muted", 0, "charm", 0));
        synchronized (r) {
            return json("master_id", r.owner.id, "mode", r.mode, "onlines", r.members.size(), "seats", seats,
                    "waiters", new JsonArray(), "roles", new JsonArray());
        }
    }

    /** A JSON object of the given name/value pairs. */
    static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            String k = (String) pairs[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }
}
