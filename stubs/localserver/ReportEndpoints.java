// Stand-in for the app's report API: a report of a user or a room for a reason (those of the static config, or of
// the app's own list where a screen has one) (v1/help/report, answered with the report's id), and an uploaded screenshot attached to an own report as its
// evidence (v1/help/reportScreenshot). Reports are kept here in memory, for the app's staff.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static localserver.Backend.json;

class ReportEndpoints {
    /** The reasons: id, title, and flag 1 for users, 2 for rooms, 3 for both. */
    static final JsonArray REASONS = new JsonArray();

    static {
        String[] titles = {"Fake profile", "Porn", "Harassment", "Fraud", "Room content"};
        int[] flags = {1, 3, 3, 3, 2};
        for (int i = 0; i < titles.length; i++) {
            REASONS.add(json("id", i + 1, "title", titles[i], "description", titles[i], "flag", flags[i]));
        }
    }

    /** A report: who made it, and the screenshot's photo id once one is attached (0 before). */
    private static class Report {
        final String reporter;
        long photoId;

        Report(String reporter) {
            this.reporter = reporter;
        }
    }

    private final Backend backend;
    private final Map<Integer, Report> reports = new ConcurrentHashMap<>();

    ReportEndpoints(Backend backend) {
        this.backend = backend;
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        // A room report names its room in scene_id; any other names the reported user.
        endpoints.put("/v1/help/report", r -> {
            Backend.Account a = backend.account(r.token);
            if ("room".equals(r.field("scene"))) backend.room(r.field("scene_id"));
            else if (!backend.accountsById.containsKey(r.field("user_id"))) throw new Backend.Refusal(404, "USER_NOT_FOUND");
            int id = backend.nextId();
            reports.put(id, new Report(a.id));
            return new JsonPrimitive(id);
        });
        endpoints.put("/v1/help/reportScreenshot", r -> {
            Backend.Account a = backend.account(r.token);
            Report report = reports.get(Integer.parseInt(r.field("report_id")));
            if (report == null || !report.reporter.equals(a.id)) throw new Backend.Refusal(404, "REPORT_NOT_FOUND");
            long photo = Long.parseLong(r.field("photo_id"));
            if (!backend.photos.containsKey(photo)) throw new Backend.Refusal(400, "PHOTO_INVALID");
            report.photoId = photo;
            return true;
        });
    }
}
