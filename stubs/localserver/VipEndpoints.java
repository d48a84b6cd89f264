// Stand-in for the app's VIP API: an account's membership and level (v1/account/getVipData, getVip), the rights
// (v1/help/vip_rights), the purchase records (v1/vip/getBuyRecord) and VIP given to a friend: the present reaches the
// friend as a chat message (GiveVipAttachment) from the buyer, who may send it again (v1/vip/resend) until the
// friend claims it (v1/vip/queryPickState, receivePick). Days come only from orders the payment provider reports
// paid (WalletEndpoints.paid); all is kept here in memory.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static localserver.Backend.json;

class VipEndpoints {
    private static final int DAY = 24 * 60 * 60;
    /** How long a friend has to claim a present. */
    private static final int PICK_DAYS = 3;
    /** The VIP days an account must have been given in all to reach levels 1 to 5 (level 1: any). */
    private static final int[] LEVEL_DAYS = {0, 60, 120, 240, 365};

    /** An account's membership: from when to when, and the days it was given in all. */
    static class Membership {
        long startedAt;
        long expiredAt;
        int days;
    }

    /** A paid VIP order: for the buyer, or a present for receiver. */
    static class Record {
        long id;
        WalletEndpoints.Order order;
        int days;
        long payTime;
        /** 1 not claimed, 2 claimed: only for a present */
        int state;
        long pickExpiredAt;
        long pickedAt;
        long enableTime;
        long disableTime;
    }

    private final Backend backend;
    private final Map<String, Membership> members = new ConcurrentHashMap<>();
    private final List<Record> records = new ArrayList<>();

    VipEndpoints(Backend backend) {
        this.backend = backend;
        backend.wallet.vip = this;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private Membership membership(String accountId) {
        return members.computeIfAbsent(accountId, k -> new Membership());
    }

    private static boolean isVip(Membership m) {
        return m.expiredAt > now();
    }

    /** Adds days to the account's membership, from now or from its end if it still runs; fills in the record. */
    private synchronized void extend(String accountId, int days, Record record) {
        Membership m = membership(accountId);
        if (!isVip(m)) m.startedAt = now();
        record.enableTime = Math.max(now(), m.expiredAt);
        m.expiredAt = record.enableTime + (long) days * DAY;
        m.days += days;
        record.disableTime = m.expiredAt;
    }

    /** A paid VIP order: the buyer's membership grows, or the receiver is sent the present to claim. */
    void bought(WalletEndpoints.Order order) {
        Record record = new Record();
        record.order = order;
        record.days = order.product.get("days").getAsInt();
        record.payTime = now();
        synchronized (this) {
            record.id = records.size() + 1;
            records.add(record);
        }
        if (order.receiver == null) {
            extend(order.account.id, record.days, record);
        } else {
            record.state = 1;
            record.pickExpiredAt = now() + (long) PICK_DAYS * DAY;
            sendPresent(record);
        }
    }

    /** The present as a chat message from the buyer to the receiver, read by the app's attachment parser. */
    private void sendPresent(Record r) {
        JsonObject present = json("record_id", r.id, "days", r.days, "message", r.order.message,
                "pick_expired_time", r.pickExpiredAt, "title", "VIP present");
        String attachment = json("type", "GiveVipAttachment", "data", json("data", present)).toString();
        NimServer.sendMessage(r.order.account.id, MessageBuilder.createCustomMessage(r.order.receiver.id,
                SessionTypeEnum.P2P, null, NimServer.parser.parse(attachment)));
    }

    /** The record of this id that the account bought or was given, or RECORD_NOT_FOUND. */
    private synchronized Record record(Backend.Account account, String id) {
        return records.stream().filter(r -> String.valueOf(r.id).equals(id)
                        && (r.order.account == account || r.order.receiver == account)).findFirst()
                .orElseThrow(() -> new Backend.Refusal(404, "RECORD_NOT_FOUND"));
    }

    /** 1 not claimed, 2 claimed, 3 the time to claim ran out. */
    private static int state(Record r) {
        return r.state == 1 && r.pickExpiredAt <= now() ? 3 : r.state;
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/account/getVipData", r -> vipData(membership(backend.account(r.token).id)));
        endpoints.put("/v1/account/getVip", r -> {
            Membership m = membership(backend.account(r.token).id);
            return json("vip", isVip(m), "expired_at", String.valueOf(m.expiredAt));
        });
        endpoints.put("/v1/help/vip_rights", r -> {
            JsonArray rights = new JsonArray();
            for (Right right : RIGHTS) {
                rights.add(json("icon", backend.photo(0), "title", right.title, "des", right.desc));
            }
            return rights;
        });
        endpoints.put("/v1/vip/getBuyRecord", this::buyRecords);
        endpoints.put("/v1/vip/resend", r -> {
            Backend.Account account = backend.account(r.token);
            Record record = record(account, r.field("record_id"));
            if (record.order.account != account || state(record) != 1) throw new Backend.Refusal(400, "RECORD_INVALID");
            sendPresent(record);
            return true;
        });
        endpoints.put("/v1/vip/queryPickState", r -> {
            Record record = record(backend.account(r.token), r.field("record_id"));
            synchronized (this) {
                return json("state", state(record), "started_at", record.enableTime, "expired_at", record.disableTime,
                        "picked_at", record.pickedAt);
            }
        });
        endpoints.put("/v1/vip/receivePick", r -> {
            Backend.Account account = backend.account(r.token);
            Record record = record(account, r.field("record_id"));
            synchronized (this) {
                if (record.order.receiver != account || state(record) != 1) throw new Backend.Refusal(400, "RECORD_INVALID");
                record.state = 2;
                record.pickedAt = now();
                extend(account.id, record.days, record);
            }
            return new JsonObject();
        });
    }

    /** A right of the membership: type 0 has no list, type 1 lists the badge of each level. */
    private static final class Right {
        final int type;
        final String title;
        final String desc;

        Right(int type, String title, String desc) {
            this.type = type;
            this.title = title;
            this.desc = desc;
        }
    }

    private static final Right[] RIGHTS = {
            new Right(0, "Daily coins", "Collect coins every day you are a VIP"),
            new Right(1, "VIP badge", "A badge of your level beside your name"),
    };

    private synchronized JsonObject vipData(Membership m) {
        int level = 0;
        while (m.days > 0 && level < LEVEL_DAYS.length && m.days >= LEVEL_DAYS[level]) level++;
        boolean max = level == LEVEL_DAYS.length;
        JsonArray rights = new JsonArray();
        for (Right right : RIGHTS) {
            JsonArray items = new JsonArray();
            for (int l = 1; right.type == 1 && l <= LEVEL_DAYS.length; l++) items.add(json("vip_lvl", l, "icon", ""));
            rights.add(json("type", right.type, "title", right.title, "desc", right.desc, "icon", "", "items", items));
        }
        return json("is_vip", isVip(m), "vip_lvl", level, "started_at", m.startedAt, "expired_at", m.expiredAt,
                "curr_lvl_exp", level == 0 ? 0 : m.days - LEVEL_DAYS[level - 1],
                "lvl_up_need_exp", max || level == 0 ? 0 : LEVEL_DAYS[level] - LEVEL_DAYS[level - 1],
                "font_color", 0x333333, "progress_color", 0xF3BD72, "bg_img_url", "", "rights", rights);
    }

    /** The account's purchases, newest first, limit of them before offset_record_id (0: from the newest). */
    private synchronized JsonObject buyRecords(LocalHttpServer.Request r) {
        Backend.Account account = backend.account(r.token);
        long offset = Long.parseLong(r.field("offset_record_id"));
        int limit = Integer.parseInt(r.field("limit"));
        JsonArray page = new JsonArray();
        for (int i = records.size() - 1; i >= 0 && page.size() < limit; i--) {
            Record rec = records.get(i);
            if (rec.order.account != account || (offset != 0 && rec.id >= offset)) continue;
            Backend.Account receiver = rec.order.receiver;
            String price = rec.order.product.get("price").getAsString();
            page.add(json("record_id", rec.id, "days", rec.days, "price", Integer.parseInt(price) * 100, "price_str", price,
                    "pay_channel", rec.order.channel, "pay_time", rec.payTime,
                    "receiver_uid", receiver == null ? "" : receiver.id, "receiver_username", receiver == null ? null : receiver.name,
                    "receive_state", state(rec), "receive_time", rec.pickedAt, "receive_expired_at", rec.pickExpiredAt,
                    "vip_enable_time", rec.enableTime, "vip_disable_time", rec.disableTime));
        }
        return json("records", page);
    }
}
