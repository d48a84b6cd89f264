// Stand-in for the app's earnings API: the diamonds an account earns from the gifts it receives (each gift's charm),
// their bills (v1/account/diamondBills2, diamondBillsCondis, diamondBillsStatis) and balance (on v1/account/getWallet),
// the wallet password (v1/bank/setPassword), bank cards (v1/bank/getCards, addCard, unbind), withdrawing diamonds to
// a card at the rates of v1/bank/getDrawInfo (v1/bank/withdraw) with its records (v1/account/withdrawBills), and
// converting diamonds into coins (v1/account/d2c). No bank is reached: a withdrawal stays under review.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static localserver.Backend.json;

class EarningsEndpoints {
    private static final int DAY = 24 * 60 * 60;
    private static final int MIN_DRAW = 100;
    private static final int MAX_DRAW = 100000;
    private static final String USD_RATE = "0.01";
    private static final String CNY_RATE = "0.07";
    /** The kinds of diamond bill, as the filter lists them. */
    private static final String[][] KINDS = {{"gift", "Gifts received"}, {"withdraw", "Withdrawals"}, {"d2c", "Exchanged for coins"}};

    static class Card {
        long id;
        String name;
        String bank;
        String cardNo;
    }

    private final Backend backend;
    private final Map<String, Integer> diamonds = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, List<Card>> cards = new ConcurrentHashMap<>();
    /** {account id, bill} of each diamond movement, oldest first. */
    private final List<Object[]> bills = new ArrayList<>();
    /** {account id, record} of each withdrawal, oldest first. */
    private final List<Object[]> withdrawals = new ArrayList<>();

    EarningsEndpoints(Backend backend) {
        this.backend = backend;
        backend.earnings = this;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Moves the account's diamonds by delta and writes the bill: its type, text and giftInfo in reason. */
    synchronized void change(String accountId, int delta, JsonObject reason) {
        int balance = diamonds.merge(accountId, delta, Integer::sum);
        JsonObject bill = reason.deepCopy();
        bill.addProperty("id", bills.size() + 1);
        bill.addProperty("time", now());
        bill.addProperty("income", delta);
        bill.addProperty("balance", balance);
        bills.add(new Object[]{accountId, bill});
    }

    /** Takes diamonds out of the account, or refuses with DIAMOND_NOT_ENOUGH. */
    private synchronized void spend(String accountId, int amount, JsonObject reason) {
        if (amount <= 0 || diamonds.getOrDefault(accountId, 0) < amount) throw new Backend.Refusal(400, "DIAMOND_NOT_ENOUGH");
        change(accountId, -amount, reason);
    }

    private synchronized int earned(String accountId) {
        int sum = 0;
        for (Object[] b : bills) {
            int income = ((JsonObject) b[1]).get("income").getAsInt();
            if (b[0].equals(accountId) && income > 0) sum += income;
        }
        return sum;
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        LocalHttpServer.Endpoint donate = endpoints.get("/v1/gift/donate");
        endpoints.put("/v1/gift/donate", r -> {
            Object answer = donate.answer(r);
            Backend.Account sender = backend.account(r.token);
            Backend.Account receiver = backend.accountsById.get(r.field("user_id"));
            int amount = Integer.parseInt(r.field("amount"));
            for (JsonElement g : GiftEndpoints.catalogue(backend)) {
                JsonObject gift = g.getAsJsonObject();
                if (!gift.get("id").getAsString().equals(r.field("gift_id"))) continue;
                change(receiver.id, gift.get("charm").getAsInt() * amount, json("type", "gift", "giftInfo",
                        json("gift_id", gift.get("id"), "name", gift.get("name"), "amount", amount,
                                "from_user", Integer.parseInt(sender.id), "from_name", sender.name,
                                "to_user", Integer.parseInt(receiver.id), "to_name", receiver.name)));
            }
            return answer;
        });
        LocalHttpServer.Endpoint wallet = endpoints.get("/v1/account/getWallet");
        endpoints.put("/v1/account/getWallet", r -> {
            JsonObject answer = (JsonObject) wallet.answer(r);
            String id = backend.account(r.token).id;
            int diamond = diamonds.getOrDefault(id, 0);
            int earned = earned(id);
            JsonArray details = new JsonArray();
            if (earned > 0) details.add(json("name", KINDS[0][1], "icon", "", "color", "FF7086", "diamond", earned));
            answer.addProperty("diamond", diamond);
            answer.addProperty("diamond_in", earned);
            answer.add("diamond_in_details", details);
            answer.addProperty("money", cents(diamond, USD_RATE));
            answer.addProperty("min_drawmoney", cents(MIN_DRAW, USD_RATE));
            answer.addProperty("en_drawal", 1);
            answer.addProperty("encrypted", String.valueOf(passwords.containsKey(id)));
            return answer;
        });
        endpoints.put("/v1/account/diamondBills2", this::diamondBills);
        endpoints.put("/v1/account/diamondBillsCondis", r -> {
            backend.account(r.token);
            JsonArray kinds = new JsonArray();
            for (String[] k : KINDS) kinds.add(json("type", k[0], "name", k[1]));
            return kinds;
        });
        endpoints.put("/v1/account/diamondBillsStatis", r -> statistics(backend.account(r.token).id));
        endpoints.put("/v1/bank/setPassword", r -> {
            String password = r.field("password");
            if (password == null || !password.matches("\\d{6}")) throw new Backend.Refusal(400, "PASSWORD_FORMAT_INVALID");
            passwords.put(backend.account(r.token).id, password);
            return new JsonPrimitive("");
        });
        endpoints.put("/v1/bank/getDrawInfo", r -> json("max_draw", MAX_DRAW, "min_draw", MIN_DRAW, "cny_rate", CNY_RATE,
                "usd_rate", USD_RATE, "tax_text", "Withdrawals are paid within 3 working days", "note", "",
                "bind_text", "Bind a card in your own name"));
        endpoints.put("/v1/bank/getCards", r -> {
            JsonArray list = new JsonArray();
            for (Card c : cards(backend.account(r.token).id)) {
                list.add(json("id", c.id, "name", c.name, "bank", c.bank, "card_no", c.cardNo));
            }
            return list;
        });
        endpoints.put("/v1/bank/addCard", r -> {
            List<Card> list = cards(backend.account(r.token).id);
            Card card = new Card();
            card.cardNo = r.field("card_no");
            card.name = r.field("name");
            card.bank = r.field("bank");
            if (card.cardNo == null || !card.cardNo.matches("\\d{12,19}")) throw new Backend.Refusal(400, "CARD_NO_INVALID");
            if (card.name == null || card.name.isEmpty()) throw new Backend.Refusal(400, "NAME_INVALID");
            synchronized (list) {
                if (list.stream().anyMatch(c -> c.cardNo.equals(card.cardNo))) throw new Backend.Refusal(400, "CARD_EXISTS");
                card.id = backend.nextId();
                list.add(card);
            }
            return true;
        });
        endpoints.put("/v1/bank/unbind", r -> {
            List<Card> list = cards(backend.account(r.token).id);
            synchronized (list) {
                if (!list.removeIf(c -> c.cardNo.equals(r.field("card_no")))) throw new Backend.Refusal(404, "CARD_NOT_FOUND");
            }
            return true;
        });
        endpoints.put("/v1/bank/withdraw", this::withdraw);
        endpoints.put("/v1/account/withdrawBills", this::withdrawBills);
        endpoints.put("/v1/account/d2c", r -> {
            Backend.Account account = backend.account(r.token);
            int amount = Integer.parseInt(r.field("diamond"));
            spend(account.id, amount, json("type", "d2c", "text", "Exchanged for coins"));
            backend.changeCoin(account.id, amount, json("type", "d2c", "t", 19, "text", "Exchanged " + amount + " diamonds",
                    "arg1", String.valueOf(amount)));
            return true;
        });
    }

    private List<Card> cards(String accountId) {
        return cards.computeIfAbsent(accountId, k -> new ArrayList<>());
    }

    /** The money, in cents, that diamonds are worth at this rate, cut to whole cents. */
    private static int cents(int diamond, String rate) {
        return new BigDecimal(diamond).multiply(new BigDecimal(rate)).movePointRight(2).setScale(0, RoundingMode.DOWN).intValue();
    }

    /** Diamonds to the account's card: the money must be what they are worth in the currency; they leave the
     * account, and the withdrawal is recorded under review. */
    private JsonElement withdraw(LocalHttpServer.Request r) {
        Backend.Account account = backend.account(r.token);
        Card card = cards(account.id).stream().filter(c -> c.cardNo.equals(r.field("card_no"))).findFirst()
                .orElseThrow(() -> new Backend.Refusal(404, "CARD_NOT_FOUND"));
        int diamond = Integer.parseInt(r.field("diamond"));
        String currency = r.field("currency").toUpperCase();
        int money = cents(diamond, currency.equals("CNY") ? CNY_RATE : USD_RATE);
        if (diamond < MIN_DRAW || diamond > MAX_DRAW) throw new Backend.Refusal(400, "DIAMOND_INVALID");
        if (new BigDecimal(r.field("money")).movePointRight(2).intValue() != money) throw new Backend.Refusal(400, "MONEY_INVALID");
        synchronized (this) {
            spend(account.id, diamond, json("type", "withdraw", "text", "Withdrawal"));
            withdrawals.add(new Object[]{account.id, json("id", withdrawals.size() + 1, "channel", r.field("channel"),
                    "account", card.cardNo, "diamond", diamond, "money", money, "fee", 0, "currency", currency,
                    "trade_no", "W" + backend.nextId(), "status", 0, "transfer", 0, "reason", "", "time", now(),
                    "updated_at", now())});
        }
        return new JsonPrimitive(true);
    }

    /** The account's withdrawals, newest first, limit of them before offset_id (0: from the newest). */
    private synchronized JsonArray withdrawBills(LocalHttpServer.Request r) {
        String id = backend.account(r.token).id;
        long offset = Long.parseLong(r.field("offset_id"));
        int limit = Integer.parseInt(r.field("limit"));
        JsonArray page = new JsonArray();
        for (int i = withdrawals.size() - 1; i >= 0 && page.size() < limit; i--) {
            JsonObject w = (JsonObject) withdrawals.get(i)[1];
            if (withdrawals.get(i)[0].equals(id) && (offset == 0 || w.get("id").getAsLong() < offset)) page.add(w);
        }
        return page;
    }

    /**
     * The account's diamond bills of kind typ (empty: all) from the day of min_date to max_date (seconds; 0: no
     * end), newest first, limit of them older than offset_id (0: from the newest), with the diamonds got and spent.
     */
    private synchronized JsonObject diamondBills(LocalHttpServer.Request r) {
        String id = backend.account(r.token).id;
        String typ = r.field("typ");
        long from = Long.parseLong(r.field("min_date")) / DAY * DAY;
        long to = Long.parseLong(r.field("max_date"));
        int offsetId = Integer.parseInt(r.field("offset_id"));
        int limit = Integer.parseInt(r.field("limit"));
        int income = 0;
        int draw = 0;
        JsonArray items = new JsonArray();
        for (int i = bills.size() - 1; i >= 0; i--) {
            JsonObject bill = (JsonObject) bills.get(i)[1];
            long time = bill.get("time").getAsLong();
            if (!bills.get(i)[0].equals(id) || time < from || (to != 0 && time > to)) continue;
            if (typ != null && !typ.isEmpty() && !typ.equals(bill.get("type").getAsString())) continue;
            int delta = bill.get("income").getAsInt();
            if (delta > 0) income += delta;
            else draw -= delta;
            if ((offsetId == 0 || bill.get("id").getAsInt() < offsetId) && items.size() < limit) items.add(bill);
        }
        return json("income", income, "draw", draw, "items", items);
    }

    /** The diamonds earned today, this week, this month and last month. */
    private synchronized JsonObject statistics(String accountId) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        long day = today.atStartOfDay(zone).toEpochSecond();
        long week = today.with(DayOfWeek.MONDAY).atStartOfDay(zone).toEpochSecond();
        long month = today.withDayOfMonth(1).atStartOfDay(zone).toEpochSecond();
        long lastMonth = today.withDayOfMonth(1).minusMonths(1).atStartOfDay(zone).toEpochSecond();
        int[] sums = new int[4];
        for (Object[] b : bills) {
            JsonObject bill = (JsonObject) b[1];
            int income = bill.get("income").getAsInt();
            long time = bill.get("time").getAsLong();
            if (!b[0].equals(accountId) || income <= 0) continue;
            if (time >= day) sums[0] += income;
            if (time >= week) sums[1] += income;
            if (time >= month) sums[2] += income;
            else if (time >= lastMonth) sums[3] += income;
        }
        return json("today", sums[0], "week", sums[1], "month", sums[2], "last_month", sums[3]);
    }
}
