// The stub server's in-memory state (part of the backend stand-in, see StubServer): the records
// the app reads, their views for one signed-in user, notifications and the seed data. Record fields
// carry the JSON names of the app's entities; transient fields stay on the server.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

final class Db {

    static final long HOUR = 3_600_000L;
    static final long DAY = 24 * HOUR;

    private long lastId = 100;

    final Map<String, User> tokens = new HashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    /** Posts, battles and battle replies, in one id space with comments and songs ("shareables"). */
    final Map<Long, Post> posts = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    /** Shareable id to the ids of the users who like it. */
    final Map<Long, Set<Long>> likes = new HashMap<>();
    final List<Notification> notifications = new ArrayList<>();
    final List<String> reports = new ArrayList<>();
    final Map<String, AppSettings> settings = new HashMap<>();
    final Map<String, StubServer.Raw> files = new ConcurrentHashMap<>();
    final Map<Long, Event> events = new LinkedHashMap<>();
    final Map<Long, Song> songs = new LinkedHashMap<>();
    final Map<Long, Poll> polls = new LinkedHashMap<>();
    final List<Artist> artists = new ArrayList<>();
    final Map<Long, Gallery> galleries = new LinkedHashMap<>();
    final Map<Long, Category> categories = new LinkedHashMap<>();
    final Map<Long, AdItem> ads = new LinkedHashMap<>();
    final Map<String, Red61.Event> red61Events = new LinkedHashMap<>();
    final Map<String, Red61.Performance> performances = new LinkedHashMap<>();
    final Map<String, Red61.Basket> baskets = new HashMap<>();
    String siteMap;

    Db() {
        seed();
    }

    synchronized long next() {
        return ++lastId;
    }

    // ---- records ----

    static final class User {
        long id;
        String userName, firstName, lastName, email, photoImage, coverImage, bio, city, country, gender;
        Integer dayOfBirth, monthOfBirth, yearOfBirth;
        boolean verified, receiveClientEmails, receiveSecondScreenEmails;
        transient String password;
        transient boolean facebook;
        transient final Map<String, String> properties = new LinkedHashMap<>();
        transient final Set<Long> following = new LinkedHashSet<>();
        transient final Set<Long> blocked = new LinkedHashSet<>();
        transient final List<String> pushTokens = new ArrayList<>();

        String fullName() {
            return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        }
    }

    static final class Post {
        long id, userId, date, viewCount, numberOfShares;
        String text, title, photoFile, videoFile, thumbnail;
        boolean live;
        transient Long eventId;
        /** A battle holds the opponents; a reply holds its battle. */
        transient List<Long> opponents;
        transient Long parentId;
    }

    static final class Comment {
        long id, userId, date;
        String text;
        transient long shareableId;
    }

    static final class Notification {
        long id, date, shareableId;
        String userName, fullName, userPhoto, message, type, shareableType;
        transient long toUserId;
    }

    static final class Event {
        long id, startDate, endDate;
        String name, photoImage, venue, ticketLink;
        transient final Set<Long> followers = new LinkedHashSet<>();
    }

    static final class Song {
        long id, eventId;
        String title, subTitle, photoImage;
    }

    static final class Poll {
        long id;
        String name;
    }

    static final class Artist {
        long id, date, dayDate, startTime, finishTime;
        String name, stage, photoFile, bio, facebookURL, twitterURL, instagramURL, youtubeURL, spotifyURL;
        int stageOrderNumber;
    }

    static final class Gallery {
        long id;
        String name, thumbnail, photoFile, videoFile;
        transient Long parentId;
    }

    static final class Category {
        long id;
        String name, icon, url;
        transient String type;
        transient Long parentId;
    }

    static final class AdItem {
        long id;
        String user, image, video, thumbnail, content, link;
        transient Set<String> countries, genders;
        transient int minAge, maxAge = 200;
        transient final Map<String, Integer> actions = new HashMap<>();
    }

    static final class AppSettings {
        int lineupStartHour = 6;
        boolean adsActive = true;
        boolean readOnly;
        List<JsonObject> menuConfig = new ArrayList<>();
    }

    // ---- views for the signed-in user (me may be null) ----

    JsonObject user(User u, User me) {
        JsonObject o = StubServer.GSON.toJsonTree(u).getAsJsonObject();
        if (me == null || me.id != u.id) {
            o.remove("email");
        }
        o.addProperty("fullName", u.fullName());
        o.addProperty("numberOfFollowers", users.values().stream().filter(f -> f.following.contains(u.id)).count());
        o.addProperty("numberOfFollowing", u.following.size());
        o.addProperty("following", me != null && me.following.contains(u.id));
        o.addProperty("blocked", me != null && me.blocked.contains(u.id));
        o.addProperty("rating", rating(u));
        return o;
    }

    /** A user's rating: the votes their battle replies got. */
    long rating(User u) {
        return posts.values().stream().filter(p -> p.parentId != null && p.userId == u.id)
                .mapToLong(p -> likeCount(p.id)).sum();
    }

    JsonObject post(Post p, User me) {
        JsonObject o = StubServer.GSON.toJsonTree(p).getAsJsonObject();
        User a = users.get(p.userId);
        o.addProperty("userName", a.userName);
        o.addProperty("firstName", a.firstName);
        o.addProperty("lastName", a.lastName);
        o.addProperty("fullName", a.fullName());
        o.addProperty("userPhoto", a.photoImage);
        o.addProperty("verified", a.verified);
        o.addProperty("liked", liked(p.id, me));
        o.addProperty("numberOfLikes", likeCount(p.id));
        o.addProperty("numberOfComments", comments.values().stream().filter(c -> c.shareableId == p.id).count());
        JsonArray battleUsers = new JsonArray();
        JsonArray children = new JsonArray();
        if (p.opponents != null) {
            p.opponents.forEach(id -> battleUsers.add(user(users.get(id), me)));
            List<Post> replies = replies(p);
            replies.forEach(c -> children.add(post(c, me)));
            long now = System.currentTimeMillis();
            long last = replies.stream().mapToLong(c -> c.date).max().orElse(p.date);
            boolean answered = replies.size() > p.opponents.size();
            // A battle runs a day from its last video; unanswered for a day, the creator wins.
            boolean completed = now - last >= DAY;
            o.addProperty("completed", completed);
            if (completed && answered) {
                long best = replies.stream().mapToLong(c -> likeCount(c.id)).max().orElse(0);
                List<Post> top = replies.stream().filter(c -> likeCount(c.id) == best).collect(Collectors.toList());
                if (top.size() == 1) {
                    o.addProperty("winnerUserId", top.get(0).userId);
                }
            } else if (completed) {
                o.addProperty("winnerUserId", p.userId);
            }
        }
        o.add("battleUsers", battleUsers);
        o.add("children", children);
        return o;
    }

    List<Post> replies(Post battle) {
        return posts.values().stream().filter(c -> c.parentId != null && c.parentId == battle.id).collect(Collectors.toList());
    }

    JsonObject comment(Comment c, User me) {
        JsonObject o = StubServer.GSON.toJsonTree(c).getAsJsonObject();
        User a = users.get(c.userId);
        o.addProperty("userName", a.userName);
        o.addProperty("fullName", a.fullName());
        o.addProperty("userPhoto", a.photoImage);
        o.addProperty("liked", liked(c.id, me));
        o.addProperty("numberOfLikes", likeCount(c.id));
        return o;
    }

    JsonObject song(Song s, User me) {
        JsonObject o = StubServer.GSON.toJsonTree(s).getAsJsonObject();
        o.addProperty("liked", liked(s.id, me));
        o.addProperty("numberOfLikes", likeCount(s.id));
        return o;
    }

    JsonObject event(Event e, User me) {
        JsonObject o = StubServer.GSON.toJsonTree(e).getAsJsonObject();
        o.addProperty("numberOfTracking", e.followers.size());
        o.addProperty("following", me != null && e.followers.contains(me.id));
        JsonArray list = new JsonArray();
        songs.values().stream().filter(s -> s.eventId == e.id).forEach(s -> list.add(song(s, me)));
        o.add("songs", list);
        return o;
    }

    boolean liked(long id, User me) {
        return me != null && likes.getOrDefault(id, Set.of()).contains(me.id);
    }

    long likeCount(long id) {
        return likes.getOrDefault(id, Set.of()).size();
    }

    /** Toggles the user's like; answers LikeResponse {hasLike,count}. */
    Map<String, Object> toggleLike(long id, User me) {
        Set<Long> set = likes.computeIfAbsent(id, k -> new LinkedHashSet<>());
        boolean has = set.add(me.id) || !set.remove(me.id);
        return StubServer.map("hasLike", has, "count", set.size());
    }

    User userByName(String userName) {
        return users.values().stream().filter(u -> u.userName.equalsIgnoreCase(userName)).findFirst().orElse(null);
    }

    User user(long id) {
        User u = users.get(id);
        if (u == null) {
            throw StubServer.notFound("User");
        }
        return u;
    }

    Post post(long id) {
        Post p = posts.get(id);
        if (p == null) {
            throw StubServer.notFound("Post");
        }
        return p;
    }

    /** Notifies a user of another's action, unless it is their own or they blocked the other. */
    void notify(long toUserId, User from, String type, String message, long shareableId) {
        User to = users.get(toUserId);
        if (to == null || to.id == from.id || to.blocked.contains(from.id)) {
            return;
        }
        Notification n = new Notification();
        n.id = next();
        n.date = System.currentTimeMillis();
        n.toUserId = to.id;
        n.userName = from.userName;
        n.fullName = from.fullName();
        n.userPhoto = from.photoImage;
        n.message = message;
        n.type = type;
        // A follow is about the follower; the others about a post (a battle is one too).
        n.shareableType = type.equals("FOLLOW_ME") ? "user" : "post";
        n.shareableId = shareableId;
        notifications.add(n);
    }

    /** Notifies each @username in a text. */
    void mentions(String text, User from, long shareableId) {
        Matcher m = Pattern.compile("@(\\w+)").matcher(text == null ? "" : text);
        while (m.find()) {
            User u = userByName(m.group(1));
            if (u != null) {
                notify(u.id, from, "MENTION_ME", from.fullName() + " mentioned you", shareableId);
            }
        }
    }

    // ---- files ----

    synchronized String saveFile(String filename, String type, byte[] data) {
        String key = next() + "-" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, new StubServer.Raw(type, data));
        return StubServer.BASE + "files/" + key;
    }

    /** A plain placeholder picture: one solid colour. */
    String image(String name, int rgb) {
        BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 120, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return saveFile(name + ".png", "image/png", out.toByteArray());
    }

    // ---- seed ----

    User newUser(String userName, String first, String last, String email, String password) {
        User u = new User();
        u.id = next();
        u.userName = userName;
        u.firstName = first;
        u.lastName = last;
        u.email = email;
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    Post newPost(User u, String text, long date) {
        Post p = new Post();
        p.id = next();
        p.userId = u.id;
        p.text = text;
        p.date = date;
        posts.put(p.id, p);
        return p;
    }

    private void seed() {
        long now = System.currentTimeMillis();
        long today = now - now % DAY;

        User sponsor = newUser("sponsor", "Festival", "Sponsor", "sponsor@secondscreen.test", "password");
        sponsor.verified = true;
        sponsor.photoImage = image("sponsor", 0xF2A900);
        User alice = newUser("alice", "Alice", "Adams", "alice@secondscreen.test", "password");
        alice.verified = true;
        alice.country = "GB";
        alice.city = "London";
        alice.gender = "GENRE_FEMALE";
        alice.yearOfBirth = 1990;
        alice.photoImage = image("alice", 0xC2185B);
        alice.properties.put("profession", "Singer");
        alice.properties.put("genre", "Jazz");
        User bob = newUser("bob", "Bob", "Brown", "bob@secondscreen.test", "password");
        bob.country = "GB";
        bob.gender = "GENRE_MALE";
        bob.photoImage = image("bob", 0x1976D2);
        bob.properties.put("profession", "Actor");
        bob.properties.put("genre", "Drama");
        bob.following.add(alice.id);

        Post welcome = newPost(alice, "Welcome to the festival! #opening", now - 3 * HOUR);
        welcome.photoFile = image("welcome", 0x388E3C);
        newPost(bob, "Who is going to the main stage tonight? @alice", now - 2 * HOUR);
        newPost(alice, "Live now from the soundcheck", now - HOUR).live = true;
        Comment c = new Comment();
        c.id = next();
        c.userId = bob.id;
        c.shareableId = welcome.id;
        c.text = "See you there!";
        c.date = now - 2 * HOUR;
        comments.put(c.id, c);
        likes.put(welcome.id, new LinkedHashSet<>(List.of(bob.id)));

        Event opening = event("Opening Night", "Main Stage, London", now - HOUR, now + 5 * HOUR, 0x7B1FA2);
        opening.ticketLink = "https://secondscreen.example/tickets/opening-night";
        event("Closing Party", "Riverside Tent, London", today + 2 * DAY + 20 * HOUR, today + 3 * DAY + 2 * HOUR, 0x00796B);
        song(opening.id, "Midnight Drive", "The Night Owls");
        song(opening.id, "Summer Lights", "Coral Bay");
        song(opening.id, "Northern Sky", "Aurora Lane");
        newPost(bob, "Front row at the Opening Night", now - 30 * 60_000L).eventId = opening.id;

        String[][] lineup = {
                {"0", "Main Stage", "0", "The Night Owls", "18", "19"},
                {"0", "Main Stage", "0", "Coral Bay", "20", "22"},
                {"0", "Riverside Tent", "1", "Aurora Lane", "19", "20"},
                {"1", "Main Stage", "0", "Velvet Engines", "18", "20"},
                {"1", "Riverside Tent", "1", "Paper Kites Club", "21", "23"},
        };
        for (String[] row : lineup) {
            Artist a = new Artist();
            a.id = next();
            a.date = now;
            a.dayDate = today + Long.parseLong(row[0]) * DAY;
            a.stage = row[1];
            a.stageOrderNumber = Integer.parseInt(row[2]);
            a.name = row[3];
            a.startTime = a.dayDate + Long.parseLong(row[4]) * HOUR;
            a.finishTime = a.dayDate + Long.parseLong(row[5]) * HOUR;
            a.photoFile = image("artist", 0x5D4037);
            a.bio = a.name + " play the " + a.stage + ".";
            a.facebookURL = "https://facebook.example/" + a.id;
            a.spotifyURL = "https://spotify.example/" + a.id;
            artists.add(a);
        }

        Gallery night = gallery(null, "Opening Night", 0x303F9F);
        gallery(night.id, "Crowd", 0x512DA8);
        gallery(night.id, "Stage", 0x0288D1);
        gallery(night.id, "Fireworks", 0xE64A19);
        Gallery backstage = gallery(null, "Backstage", 0x455A64);
        gallery(backstage.id, "Sound desk", 0x616161);

        Poll best = poll("Best act of the weekend?");
        song(best.id, "The Night Owls", "Main Stage");
        song(best.id, "Coral Bay", "Main Stage");
        song(best.id, "Aurora Lane", "Riverside Tent");
        Poll next = poll("Which stage next year?");
        song(next.id, "A bigger Riverside Tent", null);
        song(next.id, "A second Main Stage", null);

        category("info", null, "Venue map", image("venue-map", 0x689F38), null);
        category("info", null, "Website", null, "https://secondscreen.example");
        category("info", null, "Write to us", null, "mailto:info@secondscreen.test");
        Category food = category("info", null, "Food and drink", image("food", 0xFBC02D), null);
        category("info", food.id, "Street food", image("street-food", 0xF57C00), null);
        category("info", food.id, "Bars", image("bars", 0xAFB42B), null);
        siteMap = image("sitemap", 0x8D6E63);

        ad(sponsor, "Ten percent off drinks at the Riverside bar", 0x00897B, null, 18, null);
        ad(sponsor, "Festival t-shirts for London fans", 0x6D4C41, Set.of("GB"), 0, null);

        Red61.seed(this, today);
    }

    Event event(String name, String venue, long start, long end, int rgb) {
        Event e = new Event();
        e.id = next();
        e.name = name;
        e.venue = venue;
        e.startDate = start;
        e.endDate = end;
        e.photoImage = image("event", rgb);
        events.put(e.id, e);
        return e;
    }

    Song song(long eventId, String title, String subTitle) {
        Song s = new Song();
        s.id = next();
        s.eventId = eventId;
        s.title = title;
        s.subTitle = subTitle;
        s.photoImage = image("song", 0x90A4AE);
        songs.put(s.id, s);
        return s;
    }

    Poll poll(String name) {
        Poll p = new Poll();
        p.id = next();
        p.name = name;
        polls.put(p.id, p);
        return p;
    }

    Gallery gallery(Long parentId, String name, int rgb) {
        Gallery g = new Gallery();
        g.id = next();
        g.parentId = parentId;
        g.name = name;
        g.photoFile = image("photo", rgb);
        g.thumbnail = g.photoFile;
        galleries.put(g.id, g);
        return g;
    }

    Category category(String type, Long parentId, String name, String icon, String url) {
        Category c = new Category();
        c.id = next();
        c.type = type;
        c.parentId = parentId;
        c.name = name;
        c.icon = icon;
        c.url = url;
        categories.put(c.id, c);
        return c;
    }

    void ad(User owner, String content, int rgb, Set<String> countries, int minAge, Set<String> genders) {
        AdItem a = new AdItem();
        a.id = next();
        a.user = owner.userName;
        a.content = content;
        a.image = image("ad", rgb);
        a.link = "https://secondscreen.example/offers/" + a.id;
        a.countries = countries;
        a.minAge = minAge;
        a.genders = genders;
        ads.put(a.id, a);
    }

    /**
     * Each domain starts from this menu: one entry for every kind of screen the app opens. The app
     * leaves out the first news feed entry; the second, the followed users' posts, stays.
     */
    AppSettings settings(String domain) {
        return settings.computeIfAbsent(domain, d -> {
            AppSettings s = new AppSettings();
            String[][] menu = {
                    {"Home", "newsfeed://", null},
                    {"Discover", "discover://", "ic_trending"},
                    {"News feed", "newsfeed://", null},
                    {"Live streams", "livestreams://", null},
                    {"Events", "events://", null},
                    {"Lineup", "lineup://", null},
                    {"Gallery", "gallery://", null},
                    {"Votes", "votes://", null},
                    {"Battles", "battles://", null},
                    {"Leaderboard", "leaderboard://", null},
                    {"Tickets", "tickets://", null},
                    {"Info", "category://info", null},
                    {"Site map", "sitemap://", null},
                    {"Contacts", "contacts://", null},
                    {"Notifications", "notifications://", "ic_notifications"},
                    {"Website", "https://secondscreen.example", null},
                    {"Shop", "secondscreen://redirect?url=https://secondscreen.example/shop", null},
                    {"Settings", "settings://", "ic_settings_menu"},
            };
            for (String[] m : menu) {
                JsonObject o = new JsonObject();
                o.addProperty("title", m[0]);
                o.addProperty("content", m[1]);
                o.addProperty("icon", m[2]);
                s.menuConfig.add(o);
            }
            android(s.menuConfig.get(8), "fragment", "london.secondscreen.battle.BattlesFragment");
            android(s.menuConfig.get(9), "fragment", "london.secondscreen.battle.LeaderboardFragment");
            android(s.menuConfig.get(10), "activity", "london.secondscreen.red61.PerformancesActivity");
            JsonObject layout = new JsonObject();
            layout.addProperty("columns", 2);
            layout.addProperty("sizeRatio", 1.0f);
            s.menuConfig.get(11).add("layout", layout);
            JsonArray contacts = new JsonArray();
            for (String[] c : Arrays.asList(
                    new String[]{"Box office", "+44 20 7946 0000", "tel:+442079460000"},
                    new String[]{"Email", "info@secondscreen.test", "mailto:info@secondscreen.test"},
                    new String[]{"Website", "secondscreen.example", "https://secondscreen.example"})) {
                JsonObject o = new JsonObject();
                o.addProperty("title", c[0]);
                o.addProperty("subTitle", c[1]);
                o.addProperty("link", c[2]);
                contacts.add(o);
            }
            s.menuConfig.get(13).add("contacts", contacts);
            return s;
        });
    }

    private static void android(JsonObject menu, String kind, String className) {
        JsonObject o = new JsonObject();
        o.addProperty(kind, className);
        menu.add("android", o);
    }
}
