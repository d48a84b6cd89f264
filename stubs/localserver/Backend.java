// Stand-in for the app's backend: the state the HTTP API and socket servers share, kept in memory. Accounts,
// passwords, SMS codes, tokens, photos and rooms that one call writes are what later calls read.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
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
        int height;
        int weight;
        int relationship;
        String career;
        String cc;
        /** ids of the visibility switches turned on */
        final Set<Integer> switches = ConcurrentHashMap.newKeySet();
        /** {id, word} of the tags the profile shows, system tags and the account's own */
        final JsonArray tags = new JsonArray();
        /** gift id -> how many of it the account received */
        final Map<Integer, Integer> giftsReceived = new ConcurrentHashMap<>();
        int gender;
        long photoId;
        int coin;
        /** gifts received, and feed and meet likes got, since the account last asked what came in while it was away */
        int giftsAway;
        int feedLikesAway;
        int likesAway;
        String nimToken;
        long createdAt;
        /** the account whose invite code it signed up with, and the device id the app reported */
        String inviter;
        String androidId;
        /** the partner of its couple, null without one */
        String mateId;
        /** real name and ID number of a certified account, else null */
        String realName;
        String idcard;
        /** the notification switches msg, call and sys, 1 on */
        int[] notify = {1, 1, 1};
        /** the city code of the last position the app reported */
        String city;
        /** the level and the experience gathered toward the next, LEVEL_EXP a level */
        int lvl;
        int exp;
        /** the shares the app reported (v1/share/report) */
        int shares;
    }

    /** A voice room; its id is also the id of its NIM chat room. */
    static class Room {
        int id;
        Account owner;
        String name;
        String announcement;
        String password;
        long coverId;
        long bgId;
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
    static final int LEVEL_EXP = 100;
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
    /** session tokens that a later sign-in of their account ended, elsewhere: OTHER_DEVICE_ONLINE. */
    final Set<String> replaced = ConcurrentHashMap.newKeySet();
    final Map<Long, byte[]> photos = new ConcurrentHashMap<>();
    final Map<Integer, Room> rooms = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(10000);
    private final SecureRandom random = new SecureRandom();
    /** The preset room backgrounds that the config offers, plain one-colour pictures; a new room has the first. */
    static final String[] BG_TITLES = {"Night", "Dusk"};
    final long[] bgs = {addPhoto(png(0x1B1F3A)), addPhoto(png(0x4A1C3F))};
    /** The room's animated expressions, one plain picture each; type 1 is for those on a seat only. */
    static final String[] EMOTION_NAMES = {"Wink", "Cheers"};
    final long[] emotionPics = {addPhoto(png(0xF2C230)), addPhoto(png(0x3AA655))};
    /** When the config was last changed, in seconds; getConfig answers NOT_MODIFIED to a client that has it since. */
    final long configModified = System.currentTimeMillis() / 1000;
    String baseUrl;
    LocalTcpServer tcp;
    /** Keeps the coin bills. */
    WalletEndpoints wallet;
    /** Releases, notices and red packets. */
    public HomeEndpoints home;
    /** Keeps the diamonds and their bills. */
    EarningsEndpoints earnings;
    /** Keeps what others did to an account's content. */
    NotificationEndpoints notifications;
    /** Writes the server's notices and red packet cards. */
    ChatEndpoints chat;
    /** Keeps the goods and the item bags. */
    ItemEndpoints items;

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

    /** Whether the account has an order left to pay. */
    public boolean hasOpenOrder(String userId) {
        return wallet.hasOpenOrder(userId);
    }

    /** A coupon of coin extra coins on a purchase, valid for days, as the operators hand them out. */
    public void giveCoupon(String userId, int coin, int days) {
        wallet.giveCoupon(userId, coin, days);
    }

    /** The server's red packet of the given diamonds to the account, in its chat with [from] (an account, or the
     * server's own "no-reply"), to be picked within ttl seconds; returns its pick id. */
    public long sendRedpacket(String from, String to, int diamonds, String txt, long ttl) {
        return chat.sendRedpacket(from, to, diamonds, txt, ttl);
    }

    /** A notice of the server to the account: one of the app's IM attachments, by its type and data (JSON), from
     * the server's gift account for a gift, else from its system account. */
    public void sendNotice(String to, String type, String data) {
        NimServer.sendCustomMessage(type.startsWith("Gift") ? ChatEndpoints.GIFTS : ChatEndpoints.SYSTEM, to,
                json("type", type, "data", JsonParser.parseString(data)).toString());
    }

    /** The users the server suggests the account greets, told to its socket (-322). */
    public void suggestGreeting(String to, String... userIds) {
        JsonArray users = new JsonArray();
        for (String id : userIds) users.add(user(accountsById.get(id)));
        tcp.push(to, -322, json("users", users));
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

    /** A new session of the account, which ends its earlier ones: one device at a time. */
    String newSession(Account account) {
        tokens.entrySet().removeIf(e -> e.getValue().equals(account.id) && replaced.add(e.getKey()));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.id);
        return token;
    }

    Account account(String token) {
        String id = token == null ? null : tokens.get(token);
        if (id == null) throw new Refusal(401, replaced.contains(token) ? "OTHER_DEVICE_ONLINE" : "TOKEN_INVALID");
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
        NimServer.updateUserInfo(new NimUserInfo(account.id, name, photo(photoId).get("small_url").getAsString(), birthday,
                GenderEnum.values()[gender], "{}"));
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
                "created_at", a.createdAt, "tags", a.tags.deepCopy(), "sig", a.sig, "invite_code", inviteCode(a),
                "effect", items.worn(a.id), "mate_id", a.mateId, "certified", a.idcard != null,
                "city", a.city, "coinlv", a.lvl, "height", a.height, "weight", a.weight, "relationship", a.relationship,
                "career", a.career, "cc", a.cc, "vip", wallet.vip.isVip(a.id), "chance1", wallet.vip.chances(a.id), "switch_id", new com.google.gson.Gson().toJsonTree(a.switches),
                "gift_history", giftHistory(a), "roomid", rooms.values().stream()
                        .filter(r -> !r.closed && r.members.contains(a.id)).mapToInt(r -> r.id).findFirst().orElse(0));
    }

    /** The account's invite code: six letters and digits. */
    static String inviteCode(Account a) {
        return String.format("%6s", Integer.toString(Integer.parseInt(a.id), 36)).replace(' ', '0').toUpperCase();
    }

    /** The account's own user, as only it is told: with its real name, ID number, notification switches and
     * experience. */
    JsonObject self(Account a) {
        JsonObject user = user(a);
        json("real_name", a.realName, "idcard", a.idcard, "curr_lvl_exp", a.exp, "lvl_up_need_exp", LEVEL_EXP,
                "notify_setting", json("msg", a.notify[0], "call", a.notify[1], "sys", a.notify[2]))
                .entrySet().forEach(e -> user.add(e.getKey(), e.getValue()));
        return user;
    }

    private static JsonArray giftHistory(Account a) {
        JsonArray gifts = new JsonArray();
        a.giftsReceived.forEach((id, n) -> gifts.add(json("id", id, "n", n)));
        return gifts;
    }

    /** What login and register hand the app: the user, its IM login and the config. */
    JsonObject loginData(Account a) {
        return json("userid", a.id, "nim_token", a.nimToken, "user", self(a), "config", config(), "unread_likers", 0);
    }

    JsonObject config() {
        return json("register_coin", REGISTER_COIN, "daily_sign_coin", 10, "meet_price", 20, "match_cost", 20,
                "media", json("coin1", 10, "coin2", 20, "coin3", 30), "last_modified", configModified,
                "enable_custom_pay", true, "android_products", WalletEndpoints.products(),
                "default_ring", ItemEndpoints.DEFAULT_RING, "cp", json("divorce_coin", CpEndpoints.DIVORCE_COIN,
                        "divorce_days", CpEndpoints.DIVORCE_DAYS));
    }

    JsonArray presetBgs() {
        JsonArray list = new JsonArray();
        for (int i = 0; i < bgs.length; i++) list.add(json("title", BG_TITLES[i], "photo", photo(bgs[i])));
        return list;
    }

    JsonArray emotions() {
        JsonArray list = new JsonArray();
        for (int i = 0; i < EMOTION_NAMES.length; i++) {
            JsonObject pic = photo(emotionPics[i]);
            JsonArray frames = new JsonArray();
            frames.add(pic);
            list.add(json("id", i + 1, "type", 2 - i, "name", EMOTION_NAMES[i], "icon", pic, "frames", frames,
                    "gif", json("url", pic.get("big_url"))));
        }
        return list;
    }

    /** A picture of one colour, as PNG. */
    static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(36, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 36; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The static config: the lists the app looks gifts, effects, tags and room labels up in. */
    JsonObject staticConfig() {
        return json("gifts", GiftEndpoints.catalogue(this), "effects", items.effects(), "tags", ProfileEndpoints.SYSTEM_TAGS,
                "sponsors", new JsonArray(), "fudais", GiftEndpoints.fudais(this), "items", items.catalogue(),
                "item_types", ItemEndpoints.types(), "room", json("minfans", 0, "labels", ROOM_LABELS, "bgs", presetBgs(),
                        "emotions", emotions(), "wheel", WheelEndpoints.wheel()),
                "report_reason", ReportEndpoints.REASONS);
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
                    "mask", r.mask, "agora", r.agora, "bg", photo(r.bgId), "password", r.password);
        }
    }

    /** What entering hands the app: the room's state, with the owner on seat 0 and 8 empty mic seats. */
    JsonObject roomData(Room r) {
        JsonArray seats = new JsonArray();
        seats.add(json("user", user(r.owner)));
        for (int i = 0; i < 8; i++) seats.add(json("locked", false, "muted", 0, "charm", 0));
        synchronized (r) {
            return json("master_id", r.owner.id, "mode", r.mode, "onlines", r.members.size(), "seats", seats,
                    "waiters", new JsonArray(), "roles", new JsonArray(), "bg", photo(r.bgId));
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
