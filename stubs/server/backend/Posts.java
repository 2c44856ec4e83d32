// Feeds, posts, comments, likes, battles and notifications of the backend stand-in.
package backend;

import static backend.StubServer.bad;
import static backend.StubServer.message;
import static backend.StubServer.page;
import static backend.StubServer.route;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Posts {

    private static final Comparator<Db.Post> NEWEST = Comparator.comparingLong((Db.Post p) -> -p.date).thenComparingLong(p -> -p.id);

    static void routes() {
        route("POST", "/api/posts/posts", false, r -> {
            Long userId = r.l("user_id");
            Long eventId = r.l("event_id");
            String search = r.s("search");
            Predicate<Db.Post> filter = userId == null && eventId == null && search == null
                    ? p -> p.userId == r.me.id || r.me.following.contains(p.userId)
                    : p -> (userId == null || p.userId == userId) && (eventId == null || eventId.equals(p.eventId))
                    && (search == null || p.text != null && p.text.toLowerCase().contains(search.toLowerCase()));
            return feed(r, filter, NEWEST);
        });
        route("POST", "/api/posts/livestreams", false, r -> feed(r, p -> p.live, NEWEST));
        route("POST", "/api/posts/discover/everything", false, r -> feed(r, p -> true, NEWEST));
        // Trending: most liked, commented, shared and watched first; open to the signed-out preview.
        route("POST", "/api/posts/discover/trending", true, r -> {
            Long eventId = r.l("event_id");
            Map<Long, Long> score = new HashMap<>();
            r.db.posts.values().forEach(p -> score.put(p.id, r.db.likeCount(p.id) + p.numberOfShares + p.viewCount
                    + r.db.comments.values().stream().filter(c -> c.shareableId == p.id).count()));
            return feed(r, p -> eventId == null || eventId.equals(p.eventId),
                    Comparator.comparingLong((Db.Post p) -> -score.get(p.id)).thenComparing(NEWEST));
        });
        route("POST", "/api/posts/post", false, r -> r.db.post(r.db.post(r.id("post_id")), r.me));
        route("POST", "/api/posts/create", false, r -> {
            String photo = r.s("photo_file") != null ? r.s("photo_file") : r.s("photo_url");
            String video = r.s("video_file") != null ? r.s("video_file") : r.s("video_url");
            if (r.s("text") == null && photo == null && video == null) {
                throw bad("A post needs a text, a photo or a video");
            }
            Db.Post p = r.db.newPost(r.me, r.s("text"), System.currentTimeMillis());
            p.photoFile = photo;
            p.videoFile = video;
            p.thumbnail = r.s("thumbnail") != null ? r.s("thumbnail") : r.s("thumbnail_url");
            p.eventId = r.l("event_id");
            r.db.mentions(p.text, r.me, p.id);
            return r.db.post(p, r.me);
        });
        route("POST", "/api/posts/inc_view_count", false, r -> count(++r.db.post(r.id("post_id")).viewCount));
        route("POST", "/api/posts/share", true, r -> share(r, r.db.post(r.id("post_id"))));
        route("POST", "/api/posts/delete", false, r -> delete(r, r.db.post(r.id("post_id"))));
        route("POST", "/api/posts/report", false, r -> {
            Db.Post p = r.db.post(r.id("post_id"));
            r.db.reports.add("post " + p.id + " by " + r.me.id + ": " + r.s("issues"));
            return message("Thank you, we will look into it");
        });

        route("POST", "/api/comments/comments2", false, r -> {
            long id = r.id("shareable_id");
            List<Db.Comment> list = r.db.comments.values().stream().filter(c -> c.shareableId == id)
                    .sorted(Comparator.comparingLong(c -> -c.id)).collect(Collectors.toList());
            return page(list, r, 10, c -> r.db.comment(c, r.me));
        });
        route("POST", "/api/comments/createPostComment", false, r -> {
            Db.Post p = r.db.post(r.id("post_id"));
            Db.Comment c = new Db.Comment();
            c.id = r.db.next();
            c.userId = r.me.id;
            c.shareableId = p.id;
            c.text = r.need("comment");
            c.date = System.currentTimeMillis();
            r.db.comments.put(c.id, c);
            r.db.notify(p.userId, r.me, "COMMENT_MY_POST", r.me.fullName() + " commented on your post", p.id);
            r.db.mentions(c.text, r.me, p.id);
            return r.db.comment(c, r.me);
        });
        route("POST", "/api/comments/delete", false, r -> {
            Db.Comment c = r.db.comments.get(r.id("comment_id"));
            if (c == null) {
                throw StubServer.notFound("Comment");
            }
            if (c.userId != r.me.id && r.db.post(c.shareableId).userId != r.me.id) {
                throw bad("Only its author can delete this comment");
            }
            r.db.comments.remove(c.id);
            return message("Comment deleted");
        });
        route("POST", "/api/likes/like", false, r -> {
            long id = r.id("shareable_id");
            Db.Post p = r.db.posts.get(id);
            if (p == null && !r.db.comments.containsKey(id) && !r.db.songs.containsKey(id)) {
                throw StubServer.notFound("Item");
            }
            Map<String, Object> like = r.db.toggleLike(id, r.me);
            if (p != null && (Boolean) like.get("hasLike")) {
                r.db.notify(p.userId, r.me, "LIKE_MY_POST", r.me.fullName() + " likes your post", p.id);
            }
            return like;
        });

        route("GET", "/api/battles", false, r -> {
            Long userId = r.l("user_id");
            // user_id 0 names no user: all battles.
            List<Db.Post> list = r.db.posts.values().stream().filter(p -> p.opponents != null && visible(r, p)
                            && (userId == null || userId == 0 || p.userId == userId || p.opponents.contains(userId)))
                    .sorted(NEWEST).collect(Collectors.toList());
            return page(list, r, 15, p -> r.db.post(p, r.me));
        });
        route("GET", "/api/battles/*", false, r -> r.db.post(battle(r, Long.parseLong(r.params.get(0))), r.me));
        route("POST", "/api/battles", false, r -> {
            Db.User opponent = r.db.user(r.id("user_id"));
            if (opponent.id == r.me.id || opponent.blocked.contains(r.me.id)) {
                throw bad("You can't battle " + opponent.userName);
            }
            long now = System.currentTimeMillis();
            Db.Post b = r.db.newPost(r.me, r.s("title"), now);
            b.title = b.text;
            b.opponents = new ArrayList<>(List.of(opponent.id));
            reply(r, b, now);
            r.db.notify(opponent.id, r.me, "CREATE_BATTLE", r.me.fullName() + " challenged you to a battle", b.id);
            return r.db.post(b, r.me);
        });
        route("POST", "/api/battles/reply", false, r -> {
            Db.Post b = battle(r, r.id("parent_id"));
            if (!b.opponents.contains(r.me.id) || r.db.replies(b).stream().anyMatch(c -> c.userId == r.me.id)) {
                throw bad("You can't reply to this battle");
            }
            reply(r, b, System.currentTimeMillis());
            r.db.notify(b.userId, r.me, "REPLY_BATTLE", r.me.fullName() + " replied to your battle", b.id);
            return r.db.post(b, r.me);
        });
        // A vote: liking one video of a battle takes the user's like off the others.
        route("POST", "/api/battles/like", false, r -> {
            Db.Post reply = r.db.post(r.id("battle_id"));
            Db.Post b = reply.parentId == null ? null : r.db.posts.get(reply.parentId);
            if (b == null) {
                throw StubServer.notFound("Battle video");
            }
            if (r.db.post(b, r.me).get("completed").getAsBoolean()) {
                throw bad("This battle is over");
            }
            Map<String, Object> like = r.db.toggleLike(reply.id, r.me);
            if ((Boolean) like.get("hasLike")) {
                r.db.replies(b).stream().filter(c -> c.id != reply.id)
                        .forEach(c -> r.db.likes.getOrDefault(c.id, new HashSet<>()).remove(r.me.id));
            }
            return like;
        });
        route("POST", "/api/battles/inc_view_count", false, r -> count(++r.db.post(r.id("battle_id")).viewCount));
        route("POST", "/api/battles/share", false, r -> share(r, r.db.post(r.id("battle_id"))));
        route("POST", "/api/battles/delete", false, r -> delete(r, battle(r, r.id("battle_id"))));

        route("POST", "/api/notifications/notifications", false, r -> {
            List<Db.Notification> list = r.db.notifications.stream().filter(n -> n.toUserId == r.me.id)
                    .sorted(Comparator.comparingLong(n -> -n.id)).collect(Collectors.toList());
            return page(list, r, 15, n -> n);
        });
    }

    /** A page of plain posts (no battles) that the user may see. */
    private static Object feed(StubServer.Req r, Predicate<Db.Post> filter, Comparator<Db.Post> order) {
        List<Db.Post> list = r.db.posts.values().stream()
                .filter(p -> p.opponents == null && p.parentId == null && visible(r, p) && filter.test(p))
                .sorted(order).collect(Collectors.toList());
        return page(list, r, 15, p -> r.db.post(p, r.me));
    }

    private static boolean visible(StubServer.Req r, Db.Post p) {
        return r.me == null || !r.me.blocked.contains(p.userId) && !r.db.users.get(p.userId).blocked.contains(r.me.id);
    }

    private static Db.Post battle(StubServer.Req r, long id) {
        Db.Post b = r.db.posts.get(id);
        if (b == null || b.opponents == null) {
            throw StubServer.notFound("Battle");
        }
        return b;
    }

    /** The user's video in a battle, from the multipart fields video_file and thumbnail. */
    private static void reply(StubServer.Req r, Db.Post battle, long date) {
        Db.Post c = r.db.newPost(r.me, null, date);
        c.videoFile = r.need("video_file");
        c.thumbnail = r.s("thumbnail");
        c.parentId = battle.id;
    }

    private static Map<String, Object> count(long count) {
        return StubServer.map("count", count);
    }

    private static Object share(StubServer.Req r, Db.Post p) {
        p.numberOfShares++;
        if (r.me != null) {
            r.db.notify(p.userId, r.me, "SHARED_MY_POST", r.me.fullName() + " shared your post", p.id);
        }
        return count(p.numberOfShares);
    }

    /** Deletes the user's own post or battle with its videos, comments and likes. */
    private static Object delete(StubServer.Req r, Db.Post p) {
        if (p.userId != r.me.id) {
            throw bad("Only its author can delete this");
        }
        List<Db.Post> gone = new ArrayList<>(r.db.replies(p));
        gone.add(p);
        for (Db.Post g : gone) {
            r.db.posts.remove(g.id);
            r.db.likes.remove(g.id);
            r.db.comments.values().removeIf(c -> c.shareableId == g.id);
        }
        return message("Deleted");
    }
}
