// Settings and menu, site map, categories, events and songs, polls, lineup, galleries, the ad
// server's /api/ads, uploaded files and the bandwidth check of the backend stand-in.
package backend;

import static backend.StubServer.map;
import static backend.StubServer.message;
import static backend.StubServer.page;
import static backend.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

final class Content {

    static void routes() {
        route("GET", "/api/domains/settings", true, r -> r.db.settings(r.domain()));
        route("GET", "/api/domains/menu", true, r -> r.db.settings(r.domain()).menuConfig);
        route("GET", "/api/siteMap/getSiteMap", false, r -> {
            return map("url", r.db.siteMap);
        });
        route("POST", "/api/categories", false, r -> {
            String type = r.s("type");
            Long parentId = r.l("parentId");
            List<Db.Category> list = r.db.categories.values().stream()
                    .filter(c -> Objects.equals(c.type, type) && Objects.equals(c.parentId, parentId))
                    .collect(Collectors.toList());
            return page(list, r, 15, c -> {
                JsonObject o = StubServer.GSON.toJsonTree(c).getAsJsonObject();
                o.addProperty("numberOfChildren", r.db.categories.values().stream()
                        .filter(x -> Objects.equals(x.parentId, c.id)).count());
                return o;
            });
        });

        route("POST", "/api/events/events", false, r -> {
            Long userId = r.l("user_id");
            List<Db.Event> list = r.db.events.values().stream()
                    .filter(e -> userId == null || e.followers.contains(userId))
                    .sorted(Comparator.comparingLong(e -> e.startDate)).collect(Collectors.toList());
            return page(list, r, 10, e -> r.db.event(e, r.me));
        });
        route("POST", "/api/events/followEvent", false, r -> {
            Db.Event e = event(r);
            e.followers.add(r.me.id);
            return message("You track " + e.name);
        });
        route("POST", "/api/events/unFollowEvent", false, r -> {
            Db.Event e = event(r);
            e.followers.remove(r.me.id);
            return message("You no longer track " + e.name);
        });
        route("POST", "/api/events/songs", false, r -> {
            long id = event(r).id;
            List<Db.Song> list = r.db.songs.values().stream().filter(s -> s.eventId == id).collect(Collectors.toList());
            return page(list, r, 15, s -> r.db.song(s, r.me));
        });
        // Each poll's options are songs whose eventId is the poll's id, so their totals group by poll.
        route("POST", "/api/polls", false, r -> page(List.copyOf(r.db.polls.values()), r, 15, p -> {
            JsonObject o = StubServer.GSON.toJsonTree(p).getAsJsonObject();
            JsonArray votes = new JsonArray();
            r.db.songs.values().stream().filter(s -> s.eventId == p.id).forEach(s -> votes.add(r.db.song(s, r.me)));
            o.add("votes", votes);
            return o;
        }));
        route("POST", "/api/lineup/artists", false, r -> {
            Comparator<Db.Artist> order = Comparator.comparingLong((Db.Artist a) -> a.startTime).thenComparing(a -> a.name);
            return r.db.artists.stream().sorted("ASC".equalsIgnoreCase(r.s("sortOrder")) ? order : order.reversed())
                    .collect(Collectors.toList());
        });
        route("GET", "/api/galleries2", false, r -> galleries(r, null));
        route("GET", "/api/galleries2/items", false, r -> galleries(r, r.id("gallery_id")));

        // The ad server (IAdvertisingApi): campaigns for the user's country, age and gender.
        route("GET", "/api/ads", true, r -> {
            String country = r.s("country");
            String gender = r.s("gender");
            Long age = r.l("age");
            return r.db.ads.values().stream()
                    .filter(a -> a.countries == null || country != null && a.countries.contains(country))
                    .filter(a -> a.genders == null || gender != null && a.genders.contains(gender))
                    .filter(a -> age == null ? a.minAge == 0 : age >= a.minAge && age <= a.maxAge)
                    .limit(r.i("size", 15)).collect(Collectors.toList());
        });
        route("POST", "/api/ads", true, r -> {
            Db.AdItem ad = r.db.ads.get(r.id("campaign"));
            if (ad == null) {
                throw StubServer.notFound("Campaign");
            }
            String type = r.need("actionType");
            ad.actions.merge(type, 1, Integer::sum);
            return map("actionType", type, "id", r.db.next(), "campaign", ad.id);
        });

        route("GET", "/files/*", true, r -> {
            StubServer.Raw file = r.db.files.get(r.params.get(0));
            if (file == null) {
                throw StubServer.notFound("File");
            }
            return file;
        });
        // The streaming library's bandwidth check: GET sends ?bytes=N bytes; POST (in StubServer) reads and drops the body.
        route("GET", "/api/bandwidth", true, r -> new StubServer.Raw("application/octet-stream",
                new byte[Math.max(0, Math.min(r.i("bytes", 1 << 20), 64 << 20))]));
        // The terms and privacy pages that the settings screen opens (strings terms_and_conditions_url, privacy_policy_url).
        for (String[] page : new String[][]{{"/terms", "Terms and conditions"}, {"/privacy", "Privacy policy"}}) {
            route("GET", page[0], true, r -> new StubServer.Raw("text/html; charset=utf-8",
                    ("<html><body><h1>" + page[1] + "</h1></body></html>").getBytes(StandardCharsets.UTF_8)));
        }
    }

    static Map<String, Object> discard(InputStream in) throws IOException {
        long total = 0;
        byte[] buffer = new byte[1 << 16];
        for (int n; (n = in.read(buffer)) > 0; ) {
            total += n;
        }
        return map("bytes", total);
    }

    private static Db.Event event(StubServer.Req r) {
        Db.Event e = r.db.events.get(r.id("event_id"));
        if (e == null) {
            throw StubServer.notFound("Event");
        }
        return e;
    }

    /** Albums (no gallery id) with their photo count, or the items of one album. */
    private static Object galleries(StubServer.Req r, Long parentId) {
        if (parentId != null && !r.db.galleries.containsKey(parentId)) {
            throw StubServer.notFound("Gallery");
        }
        List<Db.Gallery> list = r.db.galleries.values().stream().filter(g -> Objects.equals(g.parentId, parentId))
                .collect(Collectors.toList());
        return page(list, r, 15, g -> {
            JsonObject o = StubServer.GSON.toJsonTree(g).getAsJsonObject();
            o.addProperty("numberOfPhotos", r.db.galleries.values().stream().filter(x -> Objects.equals(x.parentId, g.id)).count());
            return o;
        });
    }
}
