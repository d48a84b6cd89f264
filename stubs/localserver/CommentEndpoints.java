// Stand-in for the app's post detail API: comments on posts (v1/comment/create, search, like, unlike, delete) and a
// post with its author and likers (v1/feed/get, likers). Comments are kept here in memory; a reply belongs to the
// comment thread it answers, and each post counts its comments.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static localserver.Backend.json;

class CommentEndpoints {
    /** A comment on a post; parent is the id of the comment whose thread it answers, 0 for one on the post. */
    static class Comment {
        long id;
        long parent;
        FeedEndpoints.Feed feed;
        Backend.Account author;
        String content;
        /** ids of the accounts that like it */
        final Set<String> likers = ConcurrentHashMap.newKeySet();
    }

    private final Backend backend;
    private final FeedEndpoints feeds;
    /** The comments, oldest first. */
    private final List<Comment> comments = new ArrayList<>();

    CommentEndpoints(Backend backend, FeedEndpoints feeds) {
        this.backend = backend;
        this.feeds = feeds;
    }

    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/feed/get", r -> {
            FeedEndpoints.Feed feed = feeds.post(r.field("id"));
            JsonObject post = feeds.feed(feed, backend.account(r.token));
            post.add("user", backend.user(feed.author));
            return post;
        });
        // The likers of a post, the latest account first, older than since_id (0: from the first).
        endpoints.put("/v1/feed/likers", r -> {
            backend.account(r.token);
            long sinceId = Long.parseLong(r.field("since_id"));
            JsonArray page = new JsonArray();
            feeds.post(r.field("id")).likers.stream().map(Long::parseLong).sorted(Comparator.reverseOrder())
                    .filter(id -> sinceId == 0 || id < sinceId).limit(Long.parseLong(r.field("limit")))
                    .forEach(id -> page.add(json("id", id, "user", backend.user(backend.accountsById.get(String.valueOf(id))))));
            return page;
        });
        // A comment on the post, or (reply_id) an answer in the thread of that comment.
        endpoints.put("/v1/comment/create", r -> {
            Comment comment = new Comment();
            comment.author = backend.account(r.token);
            comment.feed = feeds.post(r.field("scene_id"));
            String replyId = r.field("reply_id");
            Comment answered = replyId != null && !replyId.equals("0") ? comment(replyId) : null;
            if (answered != null) comment.parent = answered.parent == 0 ? answered.id : answered.parent;
            comment.content = r.field("content");
            synchronized (this) {
                comment.id = backend.nextId();
                comments.add(comment);
                if (comment.parent == 0) comment.feed.comments++;
            }
            if (answered == null) {
                backend.notifications.add(comment.feed.author, comment.author, NotificationEndpoints.COMMENT, 3, comment.feed, comment, null);
            } else {
                backend.notifications.add(answered.author, comment.author, NotificationEndpoints.COMMENT, 4, comment.feed,
                        comment(String.valueOf(comment.parent)), comment);
            }
            return true;
        });
        // A page of a post's comments (or of one thread's answers, parent_id), newest first, older than since_id,
        // with their authors and the count of all of them.
        endpoints.put("/v1/comment/search", r -> {
            Backend.Account viewer = backend.account(r.token);
            FeedEndpoints.Feed feed = feeds.post(r.field("scene_id"));
            String parentId = r.field("parent_id");
            long parent = parentId == null ? 0 : Long.parseLong(parentId);
            String since = r.field("since_id");
            long sinceId = since == null ? 0 : Long.parseLong(since);
            List<Comment> thread = new ArrayList<>();
            synchronized (this) {
                for (int i = comments.size() - 1; i >= 0; i--) {
                    Comment c = comments.get(i);
                    if (c.feed == feed && c.parent == parent) thread.add(c);
                }
            }
            JsonArray page = new JsonArray();
            Map<String, JsonObject> users = new LinkedHashMap<>();
            thread.stream().filter(c -> sinceId == 0 || c.id < sinceId).limit(Long.parseLong(r.field("limit")))
                    .forEach(c -> {
                        page.add(json("id", c.id, "user_id", c.author.id, "content", c.content,
                                "liked", c.likers.contains(viewer.id), "child_count", answers(c)));
                        users.computeIfAbsent(c.author.id, id -> backend.user(c.author));
                    });
            JsonArray authors = new JsonArray();
            users.values().forEach(authors::add);
            return json("comments", page, "users", authors, "count", thread.size());
        });
        endpoints.put("/v1/comment/like", r -> comment(r.field("id")).likers.add(backend.account(r.token).id));
        endpoints.put("/v1/comment/unlike", r -> comment(r.field("id")).likers.remove(backend.account(r.token).id));
        // One's own comment goes, with the answers in its thread.
        endpoints.put("/v1/comment/delete", r -> {
            Comment comment = comment(r.field("id"));
            if (comment.author != backend.account(r.token)) throw new Backend.Refusal(403, "NOT_OWNER");
            synchronized (this) {
                comments.removeIf(c -> c == comment || c.parent == comment.id);
                if (comment.parent == 0) comment.feed.comments--;
            }
            return true;
        });
    }

    private synchronized Comment comment(String id) {
        long commentId = Long.parseLong(id);
        return comments.stream().filter(c -> c.id == commentId).findFirst()
                .orElseThrow(() -> new Backend.Refusal(404, "COMMENT_NOT_FOUND"));
    }

    private synchronized int answers(Comment comment) {
        return (int) comments.stream().filter(c -> c.parent == comment.id).count();
    }
}
