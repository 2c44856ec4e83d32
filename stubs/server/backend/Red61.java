// The ticketing API proxied by the backend stand-in (/api/red61/*): events, performances, price
// bands with concessions, baskets that last 30 minutes, checkout, and a payment page whose link
// leads to the app's confirmation URL.
package backend;

import static backend.StubServer.bad;
import static backend.StubServer.map;
import static backend.StubServer.route;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.stream.Collectors;

final class Red61 {

    static final long BASKET_LIFETIME = 30 * 60_000L;
    /** The URL PaymentActivity waits for. */
    static final String CONFIRMATION = "lovesupreme://tickets//confirmation";

    static final class Event {
        String id, title;
        List<Map<String, String>> images = new ArrayList<>();
        List<Map<String, String>> relatedEvents = new ArrayList<>();
    }

    static final class Performance {
        String id, eventid, title, datetime;
        transient List<Price> prices = new ArrayList<>();
    }

    static final class Price {
        int pricebandid;
        String price, pricetype = "A", description;
        List<Concession> concessions = new ArrayList<>();
    }

    static final class Concession {
        String code, title, concPrice, description;
        int concessionid, concessionRequiredQty = 1;
    }

    /** A basket line, as ViaApiProductDetails; the payment page shows its label. */
    static final class Line {
        String performanceid, ticketstotal;
        int pricebandid, concessionid, quantity;
        transient String summaryLabel;
    }

    static final class Basket {
        long touched = System.currentTimeMillis();
        final List<Line> lines = new ArrayList<>();
    }

    static void routes() {
        route("POST", "/api/red61/events", false, r -> List.copyOf(r.db.red61Events.values()));
        route("POST", "/api/red61/events/*", false, r -> {
            Event e = r.db.red61Events.get(r.params.get(0));
            if (e == null) {
                throw StubServer.notFound("Event");
            }
            return e;
        });
        route("POST", "/api/red61/performances", false, r -> {
            String eventId = r.s("eventId");
            return r.db.performances.values().stream().filter(p -> eventId == null || eventId.equals(p.eventid))
                    .sorted((a, b) -> a.datetime.compareTo(b.datetime)).collect(Collectors.toList());
        });
        route("POST", "/api/red61/performances/*", false, r -> performance(r, r.params.get(0)));
        route("POST", "/api/red61/performances/*/prices", false, r -> {
            Performance p = performance(r, r.params.get(0));
            return map("performanceid", p.id, "prices", p.prices);
        });
        route("POST", "/api/red61/basket", false, r -> {
            String id = UUID.randomUUID().toString();
            r.db.baskets.put(id, new Basket());
            return map("sessionId", id);
        });
        route("POST", "/api/red61/basket/*", false, r -> basket(r, r.params.get(0)).lines);
        // Sets the quantity of one price band and concession of a performance; 0 takes the line out.
        route("POST", "/api/red61/basket/*/tickets", false, r -> {
            Basket basket = basket(r, r.params.get(0));
            Performance p = performance(r, r.need("performanceId"));
            int band = (int) r.id("priceBandId");
            int conc = (int) r.id("concessionId");
            int quantity = (int) r.id("quantity");
            Price price = p.prices.stream().filter(x -> x.pricebandid == band).findFirst().orElseThrow(() -> bad("No such price band"));
            Concession c = price.concessions.stream().filter(x -> x.concessionid == conc).findFirst().orElseThrow(() -> bad("No such concession"));
            basket.lines.removeIf(l -> l.performanceid.equals(p.id) && l.pricebandid == band && l.concessionid == conc);
            if (quantity < 0) {
                throw bad("quantity must not be negative");
            }
            if (quantity > 0) {
                Line l = new Line();
                l.performanceid = p.id;
                l.pricebandid = band;
                l.concessionid = conc;
                l.quantity = quantity;
                l.ticketstotal = new BigDecimal(c.concPrice).multiply(BigDecimal.valueOf(quantity)).toPlainString();
                l.summaryLabel = quantity + " x " + price.description + ", " + c.title;
                basket.lines.add(l);
            }
            return basket.lines;
        });
        route("POST", "/api/red61/checkout", false, r -> {
            String id = r.need("sessionId");
            if (basket(r, id).lines.isEmpty()) {
                throw bad("The basket is empty");
            }
            return map("paymentUrl", StubServer.BASE + "api/red61/payment/" + id);
        });
        // The payment page the app shows in its WebView: plain links, no script.
        route("GET", "/api/red61/payment/*", true, r -> {
            String id = r.params.get(0);
            Basket basket = basket(r, id);
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Payment</title></head><body><h1>Payment</h1><ul>");
            BigDecimal total = BigDecimal.ZERO;
            for (Line l : basket.lines) {
                Performance p = r.db.performances.get(l.performanceid);
                html.append("<li>").append(r.db.red61Events.get(p.eventid).title).append(", ").append(p.datetime)
                        .append(": ").append(l.summaryLabel).append(" = &pound;").append(l.ticketstotal).append("</li>");
                total = total.add(new BigDecimal(l.ticketstotal));
            }
            html.append("</ul><p><a id=\"pay\" href=\"").append(CONFIRMATION).append("?sessionId=").append(id)
                    .append("\">Pay &pound;").append(total.toPlainString()).append("</a></p><p><a id=\"cancel\" href=\"")
                    .append("lovesupreme://tickets//cancel\">Cancel</a></p></body></html>");
            return new StubServer.Raw("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    private static Performance performance(StubServer.Req r, String id) {
        Performance p = r.db.performances.get(id);
        if (p == null) {
            throw StubServer.notFound("Performance");
        }
        return p;
    }

    /** A live basket; one left for 30 minutes has expired. */
    private static Basket basket(StubServer.Req r, String id) {
        long now = System.currentTimeMillis();
        r.db.baskets.values().removeIf(b -> now - b.touched > BASKET_LIFETIME);
        Basket b = r.db.baskets.get(id);
        if (b == null) {
            throw new StubServer.Fail(410, "Gone", "Basket Expired");
        }
        b.touched = now;
        return b;
    }

    static void seed(Db db, long today) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Event jazz = event(db, "Jazz Night");
        Event comedy = event(db, "Comedy Club");
        jazz.relatedEvents.add(Map.of("id", comedy.id));
        String[][] shows = {{jazz.id, "3"}, {jazz.id, "4"}, {comedy.id, "5"}};
        for (String[] show : shows) {
            Performance p = new Performance();
            p.id = String.valueOf(db.next());
            p.eventid = show[0];
            p.title = "Evening show";
            p.datetime = format.format(new Date(today + Long.parseLong(show[1]) * Db.DAY + 19 * Db.HOUR + 30 * 60_000L));
            p.prices.add(price(1, "Standard", "20.00", "15.00"));
            p.prices.add(price(2, "VIP", "45.00", null));
            db.performances.put(p.id, p);
        }
    }

    private static Event event(Db db, String title) {
        Event e = new Event();
        e.id = String.valueOf(db.next());
        e.title = title;
        e.images.add(Map.of("url", db.image("red61", 0x283593)));
        db.red61Events.put(e.id, e);
        return e;
    }

    private static Price price(int band, String name, String full, String student) {
        Price p = new Price();
        p.pricebandid = band;
        p.description = name;
        p.price = full;
        p.concessions.add(concession(band * 10 + 1, "FULL", "Full price", full));
        if (student != null) {
            p.concessions.add(concession(band * 10 + 2, "STU", "Student", student));
        }
        return p;
    }

    private static Concession concession(int id, String code, String title, String price) {
        Concession c = new Concession();
        c.concessionid = id;
        c.code = code;
        c.title = title;
        c.description = title;
        c.concPrice = price;
        return c;
    }
}
