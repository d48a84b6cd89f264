// Stand-in for the app's task center API: the task lists (v1/user/getTaskList) and claiming a finished task's reward
// (v1/user/getTaskReward), which moves the account's coins and experience. The catalogue is constant; what each
// account claimed is kept here in memory. A task is finished by what the backend sees of the account. A claim is told
// to the account's socket: its experience and level (-309), which groups still have a reward waiting (-310), and,
// once the newbie tasks are all claimed, that the daily ones are open (-311).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;

import static localserver.Backend.json;

class TaskEndpoints {
    /** A task of the catalogue; done tells whether the account has finished it. */
    static class Task {
        final long dbid;
        final String group;
        final String name;
        final String desc;
        final String target;
        final int coin;
        final int exp;
        final BiPredicate<Backend, Backend.Account> done;

        Task(long dbid, String group, String name, String desc, String target, int coin, int exp,
             BiPredicate<Backend, Backend.Account> done) {
            this.dbid = dbid;
            this.group = group;
            this.name = name;
            this.desc = desc;
            this.target = target;
            this.coin = coin;
            this.exp = exp;
            this.done = done;
        }
    }

    /** The newbie tasks, shown until all of them are claimed; then the daily ones, claimable once a day. */
    static final Task[] CATALOGUE = {
            new Task(1, "newbies", "Upload an avatar", "Give your profile a photo", "UploadAvatar", 20, 60,
                    (b, a) -> b.photos.containsKey(a.photoId)),
            new Task(2, "newbies", "Write a signature", "Tell others about yourself", "UploadAvatar", 20, 60,
                    (b, a) -> a.sig != null && !a.sig.isEmpty()),
            // Signing in is what the account did to ask for its tasks.
            new Task(3, "dailys", "Daily sign-in", "Sign in today", "", 10, 10, (b, a) -> true),
            new Task(4, "advances", "Create a room", "Open your own voice room", "CreateRoom", 50, 100,
                    (b, a) -> b.rooms.values().stream().anyMatch(r -> r.owner == a)),
            new Task(5, "advances", "Share the app", "Invite your friends", "Share", 20, 20, (b, a) -> a.shares > 0),
    };

    private final Backend backend;
    /** account id -> dbid -> the day its reward was claimed. */
    private final Map<String, Map<Long, LocalDate>> claimed = new ConcurrentHashMap<>();

    TaskEndpoints(Backend backend) {
        this.backend = backend;
    }

    private boolean claimed(Backend.Account a, Task t) {
        LocalDate day = claimed.computeIfAbsent(a.id, k -> new ConcurrentHashMap<>()).get(t.dbid);
        return day != null && (!t.group.equals("dailys") || day.equals(LocalDate.now()));
    }

    /** 0 unfinished, 1 finished and its reward waiting, 2 claimed. */
    private int state(Backend.Account a, Task t) {
        return claimed(a, t) ? 2 : t.done.test(backend, a) ? 1 : 0;
    }

    private boolean newbieFinish(Backend.Account a) {
        for (Task t : CATALOGUE) if (t.group.equals("newbies") && !claimed(a, t)) return false;
        return true;
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/user/getTaskList", r -> {
            Backend.Account a = backend.account(r.token);
            JsonObject lists = json("newbie_finish", newbieFinish(a), "newbies", new JsonArray(),
                    "dailys", new JsonArray(), "advances", new JsonArray());
            for (Task t : CATALOGUE) {
                int state = state(a, t);
                JsonArray progress = new JsonArray();
                progress.add(state == 0 ? 0 : 1);
                progress.add(1);
                lists.getAsJsonArray(t.group).add(json("dbid", t.dbid, "name", t.name, "desc", t.desc, "state", state,
                        "progress", progress, "target_type", 0, "target", t.target,
                        "prize", json("coin", t.coin, "gifts", new JsonArray())));
            }
            return lists;
        });
        // A reward is given once (a daily one once a day), and only for a finished task.
        endpoints.put("/v1/user/getTaskReward", r -> {
            Backend.Account a = backend.account(r.token);
            long dbid = Long.parseLong(r.field("dbid"));
            Task task = null;
            for (Task t : CATALOGUE) if (t.dbid == dbid) task = t;
            if (task == null) throw new Backend.Refusal(404, "TASK_NOT_FOUND");
            boolean wasNewbie = !newbieFinish(a);
            synchronized (a) {
                int state = state(a, task);
                if (state == 2) throw new Backend.Refusal(400, "TASK_REWARD_TAKEN");
                if (state == 0) throw new Backend.Refusal(400, "TASK_UNFINISHED");
                claimed.get(a.id).put(dbid, LocalDate.now());
            }
            backend.changeCoin(a.id, task.coin, json("type", "task", "text", "Task reward " + task.name));
            JsonObject level;
            synchronized (a) {
                int old = a.lvl;
                a.exp += task.exp;
                a.lvl += a.exp / Backend.LEVEL_EXP;
                a.exp %= Backend.LEVEL_EXP;
                level = json("type", 1, "lv", a.lvl, "old_lvl", old, "new_lvl", a.lvl, "add_exp", task.exp,
                        "curr_lvl_exp", a.exp, "lvl_up_need_exp", Backend.LEVEL_EXP);
            }
            backend.tcp.push(a.id, -309, level);
            JsonObject reds = new JsonObject();
            int waiting = 0;
            for (Task t : CATALOGUE) {
                if (state(a, t) != 1) continue;
                reds.addProperty(t.group.substring(0, t.group.length() - 1), true); // "newbies": "newbie"
                waiting++;
            }
            reds.addProperty("num", waiting);
            backend.tcp.push(a.id, -310, reds);
            // When the last newbie reward is taken the app reloads its lists, to show the daily tasks instead.
            boolean unlocked = wasNewbie && newbieFinish(a);
            if (unlocked) backend.tcp.push(a.id, -311, new JsonObject());
            return json("dbid", dbid, "coin", task.coin, "exp", task.exp, "state", 2, "force_flush", unlocked);
        });
    }
}
