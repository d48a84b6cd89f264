// Stand-in for the app's leaderboards: the wealth and charm ranks of the day and of the week (v1/user/searchRank), a
// room's coin rank (v1/room/searchCoinrank) and its contribution and charm ranks (v1/room/searchRank). All of them
// are counted from the gifts given, which are kept here: the 1:1 gifts of v1/gift/donate and the room's gifts.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static localserver.Backend.json;

class RankEndpoints {
    /** A gift given: coins the sender paid, charm the receiver got; room 0 outside a room. */
    private static class Given {
        String from;
        String to;
        int room;
        int coin;
        int charm;
        long time;
    }

    private final Backend backend;
    private final List<Given> given = new ArrayList<>();

    RankEndpoints(Backend backend) {
        this.backend = backend;
    }

    /** Counts a gift of coin coins and charm charm from one account to another, in a room or not (0). */
    synchronized void gift(String from, String to, int room, int coin, int charm) {
        Given g = new Given();
        g.from = from;
        g.to = to;
        g.room = room;
        g.coin = coin;
        g.charm = charm;
        g.time = System.currentTimeMillis() / 1000;
        given.add(g);
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        LocalHttpServer.Endpoint donate = endpoints.get("/v1/gift/donate");
        endpoints.put("/v1/gift/donate", r -> {
            Object answer = donate.answer(r);
            int amount = Integer.parseInt(r.field("amount"));
            for (JsonElement g : GiftEndpoints.catalogue(backend)) {
                JsonObject gift = g.getAsJsonObject();
                if (!gift.get("id").getAsString().equals(r.field("gift_id"))) continue;
                gift(backend.account(r.token).id, r.field("user_id"), 0, gift.get("coin").getAsInt() * amount,
                        gift.get("charm").getAsInt() * amount);
            }
            return answer;
        });
        // type 1: who gave the most coins, 2: who got the most charm; scope 1: today, 2: this week
        endpoints.put("/v1/user/searchRank", r -> {
            backend.account(r.token);
            boolean week = "2".equals(r.field("scope"));
            LocalDate today = LocalDate.now();
            LocalDate from = week ? today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)) : today;
            LocalDate end = week ? from.plusWeeks(1) : today.plusDays(1);
            long now = System.currentTimeMillis() / 1000;
            JsonArray items = rank("1".equals(r.field("type")), 0, seconds(from), 0, 50);
            return json("cd", seconds(end) - now, "items", items);
        });
        endpoints.put("/v1/room/searchCoinrank", r -> {
            backend.account(r.token);
            return rank(true, backend.room(r.field("roomid")).id, 0, Integer.parseInt(r.field("offset")),
                    Integer.parseInt(r.field("limit")));
        });
        // type 1: contribution (coins given in the room), 2: charm got there; scope 1: today, 2: this week
        endpoints.put("/v1/room/searchRank", r -> {
            backend.account(r.token);
            LocalDate today = LocalDate.now();
            LocalDate from = "2".equals(r.field("scope")) ? today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)) : today;
            return rank("1".equals(r.field("type")), backend.room(r.field("roomid")).id, seconds(from),
                    Integer.parseInt(r.field("offset")), Integer.parseInt(r.field("limit")));
        });
    }

    private static long seconds(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /**
     * The accounts by the coins they gave (wealth) or the charm they got, most first, counting the gifts since the
     * time given, in one room or in all (0): rows of no, score (also as coin) and user.
     */
    private synchronized JsonArray rank(boolean wealth, int room, long since, int offset, int limit) {
        Map<String, Integer> scores = new LinkedHashMap<>();
        for (Given g : given) {
            if (g.time < since || (room != 0 && g.room != room)) continue;
            scores.merge(wealth ? g.from : g.to, wealth ? g.coin : g.charm, Integer::sum);
        }
        JsonArray rows = new JsonArray();
        scores.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).skip(offset).limit(limit)
                .forEach(e -> rows.add(json("no", offset + rows.size() + 1, "score", e.getValue(), "coin", e.getValue(),
                        "user", backend.user(backend.accountsById.get(e.getKey())))));
        return rows;
    }
}
