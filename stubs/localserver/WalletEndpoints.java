// Stand-in for the app's wallet API: the coin balance (v1/account/getWallet) and the coin bills (v1/account/coinBills2),
// one bill for each movement of an account's coins (Backend.changeCoin, and the register bonus), kept here in memory.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static localserver.Backend.json;

class WalletEndpoints {
    private static final int DAY = 24 * 60 * 60;

    private final Backend backend;
    /** {account id, bill} of each coin movement, oldest first; a bill is what coinBills2 lists of it. */
    private final List<Object[]> bills = new ArrayList<>();

    WalletEndpoints(Backend backend) {
        this.backend = backend;
        backend.wallet = this;
    }

    /** Writes down a movement of delta coins that left the account at its present balance; reason gives the
     * bill's type, text and, for a gift, its giftInfo. */
    synchronized void bill(Backend.Account account, int delta, JsonObject reason) {
        JsonObject bill = reason.deepCopy();
        bill.addProperty("id", bills.size() + 1);
        bill.addProperty("time", System.currentTimeMillis() / 1000);
        bill.addProperty("income", delta);
        bill.addProperty("balance", account.coin);
        bills.add(new Object[]{account.id, bill});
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
        endpoints.put("/v1/account/getWallet", r -> json("coin", backend.account(r.token).coin,
                "diamond", backend.account(r.token).diamonds, "bonus_num", 0));
        endpoints.put("/v1/account/coinBills2", this::coinBills);
    }

    /**
     * The account's bills from the day of min_date to max_date (seconds), newest first, limit of them older than
     * offset_id (0: from the newest), with the coins got and spent in that time.
     */
    private synchronized JsonObject coinBills(LocalHttpServer.Request r) {
        String id = backend.account(r.token).id;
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
            if (!bills.get(i)[0].equals(id) || time < from || time > to) continue;
            int delta = bill.get("income").getAsInt();
            if (delta > 0) income += delta;
            else draw -= delta;
            if ((offsetId == 0 || bill.get("id").getAsInt() < offsetId) && items.size() < limit) items.add(bill);
        }
        return json("income", income, "draw", draw, "items", items);
    }
}
