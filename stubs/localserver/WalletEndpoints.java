// Stand-in for the app's wallet and payment API: the coin balance (v1/account/getWallet, getCoin), the coin bills
// (v1/account/coinBills2, coinBills), one bill for each movement of an account's coins (Backend.changeCoin, and the
// register bonus), the coupons (v1/account/bonuses), and the orders for the packages the config sells: Google's
// pre-orders (v1/user/preOrderCreate, preOrderCancel) and the Alipay and WeChat Pay orders (v1/alipay/signOrder,
// v1/wxpay/signOrder, queryOrder). No payment provider reaches this machine, so an order stays unpaid unless a test
// reports it paid (Backend.paid), as the provider's notice would; only then does it deliver its coins or VIP days.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static localserver.Backend.json;

class WalletEndpoints {
    private static final int DAY = 24 * 60 * 60;
    /** A custom amount's product id is this and the amount of money; each unit of money buys 100 coins. */
    private static final String CUSTOM_PAY = "cn.winkchat.custompay";
    private static final int CUSTOM_PAY_MIN = 30;
    /** The packages on sale: id, type, coins or VIP days, price. */
    private static final Object[][] PRODUCTS = {
            {"cn.winkchat.pay6", "coin", 600, 6},
            {"cn.winkchat.pay30", "coin", 3000, 30},
            {"cn.winkchat.pay98", "coin", 9800, 98},
            {"cn.winkchat.vip30", "vip", 30, 30},
            {"cn.winkchat.vip90", "vip", 90, 78},
    };

    /** An order for a product: what the account pays for, how, for whom, and whether it was paid. */
    static class Order {
        String no;
        Backend.Account account;
        JsonObject product;
        /** 1 Google Play, 3 WeChat Pay, 4 Alipay: the pay_channel of the VIP purchase records */
        int channel;
        Backend.Account receiver;
        String message;
        Coupon coupon;
        String state = "created";
    }

    static class Coupon {
        int id;
        String accountId;
        int coin;
        long expiredAt;
    }

    private final Backend backend;
    /** {account id, bill} of each coin movement, oldest first; a bill is what coinBills2 lists of it. */
    private final List<Object[]> bills = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Coupon> coupons = new ArrayList<>();
    /** Delivers the VIP days of a paid order. */
    VipEndpoints vip;

    WalletEndpoints(Backend backend) {
        this.backend = backend;
        backend.wallet = this;
    }

    /** The packages as the config lists them (android_products). */
    static JsonArray products() {
        JsonArray products = new JsonArray();
        for (Object[] p : PRODUCTS) products.add(product(p));
        return products;
    }

    private static JsonObject product(Object[] p) {
        String amount = p[2].toString();
        if (p[1].equals("coin")) {
            return json("id", p[0], "type", p[1], "coin", amount, "old_coin", p[2], "price", p[3].toString(),
                    "old_price", "0", "name", amount + " coins");
        }
        return json("id", p[0], "type", p[1], "days", amount, "price", p[3].toString(), "old_price", "0",
                "day_coin", 10, "desc", amount + " days of VIP, 10 coins a day");
    }

    /** The product of this id, a custom amount included, or a refusal in the app's codes. */
    private static JsonObject product(String id) {
        for (Object[] p : PRODUCTS) {
            if (p[0].equals(id)) return product(p);
        }
        int money;
        try {
            money = id.startsWith(CUSTOM_PAY) ? Integer.parseInt(id.substring(CUSTOM_PAY.length())) : -1;
        } catch (NumberFormatException e) {
            money = -1;
        }
        if (money <= 0) throw new Backend.Refusal(400, "CUSTOMPAY_PROUDCT_ID_INVALID");
        if (money < CUSTOM_PAY_MIN) throw new Backend.Refusal(400, "CUSTOMPAY_PRICE_INVALID");
        return product(new Object[]{id, "coin", money * 100, money});
    }

    /** Writes down a movement of delta coins that left the account at its present balance; reason gives the
     * bill's type, text, its type code t and, for a gift, its giftInfo. */
    synchronized void bill(Backend.Account account, int delta, JsonObject reason) {
        JsonObject bill = reason.deepCopy();
        bill.addProperty("id", bills.size() + 1);
        bill.addProperty("time", System.currentTimeMillis() / 1000);
        bill.addProperty("income", delta);
        bill.addProperty("balance", account.coin);
        bills.add(new Object[]{account.id, bill});
    }

    synchronized void giveCoupon(String accountId, int coin, int days) {
        Coupon coupon = new Coupon();
        coupon.id = coupons.size() + 1;
        coupon.accountId = accountId;
        coupon.coin = coin;
        coupon.expiredAt = System.currentTimeMillis() / 1000 + (long) days * DAY;
        coupons.add(coupon);
    }

    private static boolean usable(Coupon c) {
        return c.expiredAt > System.currentTimeMillis() / 1000;
    }

    private synchronized long usableCoupons(String accountId) {
        return coupons.stream().filter(c -> c.accountId.equals(accountId) && usable(c)).count();
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        LocalHttpServer.Endpoint register = endpoints.get("/v1/account/register");
        endpoints.put("/v1/account/register", r -> {
            JsonObject answer = (JsonObject) register.answer(r);
            Backend.Account account = backend.accountsById.get(answer.getAsJsonObject("reg_user").get("userid").getAsString());
            synchronized (account) {
                bill(account, Backend.REGISTER_COIN, json("type", "register", "text", "Register bonus"));
            }
            return answer;
        });
        endpoints.put("/v1/account/getWallet", r -> {
            Backend.Account account = backend.account(r.token);
            return json("coin", account.coin, "bonus_num", usableCoupons(account.id));
        });
        endpoints.put("/v1/account/getCoin", r -> new JsonPrimitive(String.valueOf(backend.account(r.token).coin)));
        endpoints.put("/v1/account/coinBills2", r -> coinBills(r, true));
        endpoints.put("/v1/account/coinBills", r -> coinBills(r, false).get("items"));
        endpoints.put("/v1/account/bonuses", this::bonuses);
        endpoints.put("/v1/user/preOrderCreate", r -> {
            Order order = order(r, r.field("product_id"), 1, null, null, null);
            String trade = json("out_trade_no", order.no, "access_token", UUID.randomUUID().toString()).toString();
            return json("pre_order_no", order.no, "ordeNo", order.no, "ext", json("maxRegistered", trade));
        });
        endpoints.put("/v1/user/preOrderCancel", r -> {
            Order order = order(r.token, r.field("pre_order_no"));
            synchronized (this) {
                if (!order.state.equals("created")) throw new Backend.Refusal(400, "ORDER_NOT_FOUND");
                order.state = "cancelled";
            }
            return true;
        });
        endpoints.put("/v1/alipay/signOrder", r -> {
            Order order = order(r, r.field("goodsId"), 4, r.field("bonus_id"), r.field("receiver_uid"), r.field("message"));
            JsonObject biz = json("out_trade_no", order.no, "total_amount", order.product.get("price").getAsString(),
                    "subject", order.product.get("id").getAsString(), "product_code", "QUICK_MSECURITY_PAY");
            // The order string carries no sign or sign_type field and a fixed app_id, unlike the
            // order string a real server hands to Alipay's SDK, which is signed with the
            // merchant's private key.
            return new JsonPrimitive("app_id=local&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                    + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8) + "&timestamp=" + System.currentTimeMillis() / 1000);
        });
        endpoints.put("/v1/wxpay/signOrder", r -> {
            Order order = order(r, r.field("goodsId"), 3, r.field("bonus_id"), r.field("receiver_uid"), r.field("message"));
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            // The appid and partnerid are fixed, and sign is a plain SHA-256 of the order number,
            // nonce and time with no merchant key, unlike WeChat Pay's app payment parameters,
            // which are signed with the merchant's key.
            return json("appid", "local", "partnerid", "local", "prepayid", order.no, "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", time, "sign", sha256(order.no + nonce + time));
        });
        endpoints.put("/v1/alipay/queryOrder", r -> tradeState(order(r.token, r.field("out_trade_no"))));
        endpoints.put("/v1/wxpay/queryOrder", r -> tradeState(order(r.token, r.field("prepay_id"))));
    }

    /** A new order of the account for product id by this channel, with the coupon bonus_id and a receiver. */
    private Order order(LocalHttpServer.Request r, String productId, int channel, String couponId, String receiverId,
                        String message) {
        Order order = new Order();
        order.account = backend.account(r.token);
        order.product = product(productId);
        order.channel = channel;
        order.message = message;
        if (receiverId != null && !receiverId.isEmpty()) {
            order.receiver = backend.accountsById.get(receiverId);
            if (order.receiver == null) throw new Backend.Refusal(404, "USER_NOT_FOUND");
        }
        synchronized (this) {
            if (couponId != null && !couponId.equals("0")) {
                order.coupon = coupons.stream().filter(c -> String.valueOf(c.id).equals(couponId)
                        && c.accountId.equals(order.account.id) && usable(c)).findFirst().orElse(null);
                if (order.coupon == null || !order.product.get("type").getAsString().equals("coin")) {
                    throw new Backend.Refusal(400, "BONUS_EXPIRED");
                }
            }
            order.no = "LO" + backend.nextId();
            orders.add(order);
        }
        return order;
    }

    /** The account's order of this number, or ORDER_NOT_FOUND. */
    private synchronized Order order(String token, String no) {
        Backend.Account account = backend.account(token);
        return orders.stream().filter(o -> o.no.equals(no) && o.account == account).findFirst()
                .orElseThrow(() -> new Backend.Refusal(404, "ORDER_NOT_FOUND"));
    }

    private static JsonPrimitive tradeState(Order order) {
        switch (order.state) {
            case "paid":
                return new JsonPrimitive("TRADE_SUCCESS");
            case "cancelled":
                return new JsonPrimitive("TRADE_CLOSED");
            default:
                return new JsonPrimitive("WAIT_BUYER_PAY");
        }
    }

    /** Whether the account has an order that was neither paid nor cancelled. */
    synchronized boolean hasOpenOrder(String accountId) {
        return orders.stream().anyMatch(o -> o.account.id.equals(accountId) && o.state.equals("created"));
    }

    /** The provider's notice that the account's latest open order was paid: its coins (and its coupon's) or VIP
     * days are delivered. */
    void paid(String accountId) {
        Order order;
        synchronized (this) {
            order = null;
            for (Order o : orders) {
                if (o.account.id.equals(accountId) && o.state.equals("created")) order = o;
            }
            if (order == null) throw new IllegalStateException("no open order of " + accountId);
            order.state = "paid";
            if (order.coupon != null) coupons.remove(order.coupon);
        }
        if (order.product.get("type").getAsString().equals("vip")) {
            vip.bought(order);
        } else {
            int coins = order.product.get("coin").getAsInt() + (order.coupon == null ? 0 : order.coupon.coin);
            backend.changeCoin(accountId, coins, json("type", "recharge", "text", "Recharge"));
        }
    }

    /** A page of the account's coupons: offset is the page's number, limit its size. */
    private synchronized JsonArray bonuses(LocalHttpServer.Request r) {
        String id = backend.account(r.token).id;
        int limit = Integer.parseInt(r.field("limit"));
        JsonArray page = new JsonArray();
        coupons.stream().filter(c -> c.accountId.equals(id)).skip((long) Integer.parseInt(r.field("offset")) * limit)
                .limit(limit).forEach(c -> page.add(json("id", c.id, "coin", c.coin, "status", usable(c) ? 0 : 2,
                        "expired_at", c.expiredAt)));
        return page;
    }

    /**
     * The account's bills from the day of min_date to max_date (seconds), newest first, limit of them older than
     * offset_id (0: from the newest), with the coins got and spent in that time; for coinBills, only the bills of
     * type code t (0: all).
     */
    private synchronized JsonObject coinBills(LocalHttpServer.Request r, boolean allTypes) {
        String id = backend.account(r.token).id;
        long from = Long.parseLong(r.field("min_date")) / DAY * DAY;
        long to = Long.parseLong(r.field("max_date"));
        int offsetId = Integer.parseInt(r.field("offset_id"));
        int limit = Integer.parseInt(r.field("limit"));
        int t = allTypes ? 0 : Integer.parseInt(r.field("t"));
        int income = 0;
        int draw = 0;
        JsonArray items = new JsonArray();
        for (int i = bills.size() - 1; i >= 0; i--) {
            JsonObject bill = (JsonObject) bills.get(i)[1];
            long time = bill.get("time").getAsLong();
            if (!bills.get(i)[0].equals(id) || time < from || time > to) continue;
            if (t != 0 && (!bill.has("t") || bill.get("t").getAsInt() != t)) continue;
            int delta = bill.get("income").getAsInt();
            if (delta > 0) income += delta;
            else draw -= delta;
            if ((offsetId == 0 || bill.get("id").getAsInt() < offsetId) && items.size() < limit) items.add(bill);
        }
        return json("income", income, "draw", draw, "items", items);
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
