// Stand-in for the app's lucky wheel API: the wheel's table (the config's room.wheel), a turn of it
// (v1/room/turnWheel: the coins out, a prize drawn from the table for each spin), the caller's draws
// (v1/room/searchWheelBills) and the recent winners (v1/room/getWheelState). A turn tells the room its winner as the
// server's room event (1021) in the room's NIM chat room.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NimServer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static localserver.Backend.json;

class WheelEndpoints {
    /** The coins of one spin; the three buttons spin 1, 10 and 100 times. */
    static final int PRICE = 20;
    private static final int[] SPINS = {1, 10, 100};
    static final int WINNER = 1021;
    /** The 12 prizes on the wheel: {gift id, how many}. */
    private static final int[][] GRIDS = {{1, 1}, {2, 1}, {1, 2}, {3, 1}, {1, 3}, {2, 2}, {1, 5}, {4, 1}, {1, 1},
            {2, 1}, {1, 2}, {3, 1}};
    private static final int RECENT_WINNERS = 20;

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    /** {account id, bill} of each prize drawn, oldest first; a turn's prizes share its bid. */
    private final List<Object[]> bills = new ArrayList<>();
    /** The accounts that won lately, the latest last. */
    private final List<String> winners = new ArrayList<>();

    WheelEndpoints(Backend backend) {
        this.backend = backend;
    }

    /** The table as the config hands it to the app. */
    static JsonObject wheel() {
        JsonArray grids = new JsonArray();
        for (int[] g : GRIDS) grids.add(json("type", 1, "gift_id", g[0], "n", g[1]));
        JsonArray buttons = new JsonArray();
        buttons.add(String.valueOf(PRICE));
        return json("grids", grids, "button_coins", buttons,
                "rule", "A spin costs " + PRICE + " coins; each spin wins the gifts it stops on.");
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/room/turnWheel", this::turn);
        endpoints.put("/v1/room/searchWheelBills", this::bills);
        endpoints.put("/v1/room/getWheelState", r -> {
            backend.account(r.token);
            JsonArray users = new JsonArray();
            synchronized (this) {
                winners.forEach(id -> users.add(backend.user(backend.accountsById.get(id))));
            }
            return json("users", users);
        });
    }

    /** Spins as often as the button says, for PRICE coins a spin (COIN_LOW when short): the prizes, one grid a gift. */
    private JsonArray turn(LocalHttpServer.Request r) {
        Backend.Account account = backend.account(r.token);
        Backend.Room room = backend.room(r.field("roomid"));
        int button = Integer.parseInt(r.field("button"));
        if (button < 1 || button > SPINS.length) throw new Backend.Refusal(400, "BUTTON_INVALID");
        int spins = SPINS[button - 1];
        synchronized (account) {
            if (account.coin < PRICE * spins) throw new Backend.Refusal(400, "COIN_LOW");
            backend.changeCoin(account.id, -PRICE * spins, json("type", "wheel", "text", "Lucky wheel"));
        }
        Map<Integer, Integer> prizes = new LinkedHashMap<>();
        for (int i = 0; i < spins; i++) {
            int[] grid = GRIDS[random.nextInt(GRIDS.length)];
            // the gift of the last spin comes last: the wheel stops on it
            Integer before = prizes.remove(grid[0]);
            prizes.put(grid[0], grid[1] + (before == null ? 0 : before));
        }
        JsonArray grids = new JsonArray();
        int bid = backend.nextId();
        JsonObject best = null;
        synchronized (this) {
            for (Map.Entry<Integer, Integer> p : prizes.entrySet()) {
                JsonObject grid = json("type", 1, "gift_id", p.getKey(), "n", p.getValue());
                grids.add(grid);
                bills.add(new Object[]{account.id, json("bid", bid, "gift_id", p.getKey(), "amount", p.getValue(),
                        "coin", price(p.getKey()) * p.getValue(), "created_at", System.currentTimeMillis() / 1000)});
                if (best == null || price(p.getKey()) > price(best.get("gift_id").getAsInt())) best = grid;
            }
            winners.remove(account.id);
            winners.add(account.id);
            if (winners.size() > RECENT_WINNERS) winners.remove(0);
        }
        NimServer.sendRoomMessage(String.valueOf(room.id),
                json("type", WINNER, "data", json("user", backend.user(account), "grid", best)).toString());
        return grids;
    }

    /** The caller's prizes, newest turn first, from the turn before offset_id (0: the newest), whole turns up to limit. */
    private synchronized JsonArray bills(LocalHttpServer.Request r) {
        String me = backend.account(r.token).id;
        long offset = Long.parseLong(r.field("offset_id"));
        int limit = Integer.parseInt(r.field("limit"));
        JsonArray page = new JsonArray();
        int lastBid = -1;
        for (int i = bills.size() - 1; i >= 0; i--) {
            JsonObject bill = (JsonObject) bills.get(i)[1];
            int bid = bill.get("bid").getAsInt();
            if (!bills.get(i)[0].equals(me) || (offset != 0 && bid >= offset)) continue;
            if (page.size() >= limit && bid != lastBid) break;
            page.add(bill);
            lastBid = bid;
        }
        return page;
    }

    /** The coins the catalogue's gift of this id is worth. */
    private int price(int giftId) {
        for (JsonElement g : GiftEndpoints.catalogue(backend)) {
            if (g.getAsJsonObject().get("id").getAsInt() == giftId) return g.getAsJsonObject().get("coin").getAsInt();
        }
        return 0;
    }
}
