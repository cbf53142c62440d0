/*
 * Part of the stand-in backend (StubServer), not the real one: the app's content and what users do
 * with it. Lists and details of every content kind in data/content (filters, search, distance,
 * paging by "next"), the class planner and the booking provider (book, queue, cancel, check in
 * change availability), the caller's bookings and vouchers, loyalty awards, comments, ratings and
 * their web pages, forms and form sends, server actions, photo uploads, log batches, the listings
 * search and its locality suggestions, and the QuoCash payment QR codes.
 */
package com.zentetix.stubserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.zentetix.stubserver.Accounts.Account;
import com.zentetix.stubserver.StubServer.Reply;
import com.zentetix.stubserver.StubServer.Request;

import static com.zentetix.stubserver.Backend.GSON;
import static com.zentetix.stubserver.Backend.json;
import static com.zentetix.stubserver.Backend.map;
import static com.zentetix.stubserver.Backend.number;

final class Content {

    private static final int PAGE = 10;
    /** request parameters that never filter a list */
    private static final Set<String> NOT_FILTERS = new HashSet<>(Arrays.asList("userid", "platform", "ccode", "token",
            "in4u_token", "app_version", "currency", "offset", "limit", "lat", "lng", "q", "uniqid", "vcode", "density",
            "customerid", "anonymous", "usr", "pwd", "force_view_all", "instance", "section", "contentid", "filter_type"));
    /** list parameter -> item field, where they differ */
    private static final Map<String, String> FILTER_FIELDS = new LinkedHashMap<>();

    static {
        FILTER_FIELDS.put("childrens_of", "parent_id");
        FILTER_FIELDS.put("week_day", "weekday");
    }

    /** One class slot of the planner: who holds a place, who waits. */
    private static final class Slot {
        final Set<Account> booked = new LinkedHashSet<>();
        final List<Account> queue = new ArrayList<>();
        final Set<Account> checkedIn = new HashSet<>();
    }

    private final Backend backend;
    private final Accounts accounts;
    private final Map<String, Object> forms;
    private final Map<String, Slot> slots = new ConcurrentHashMap<>();
    private final Map<Account, List<Map<String, Object>>> vouchers = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> comments = new ConcurrentHashMap<>();
    /** content id -> (rater id -> stars) */
    private final Map<String, Map<String, Integer>> ratings = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> userImages = new ConcurrentHashMap<>();
    final List<Map<String, String>> submissions = new CopyOnWriteArrayList<>();
    final List<String> logLines = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, Object>> payments = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> localities;
    private final List<Map<String, Object>> socialFeed;
    private final AtomicInteger counter = new AtomicInteger(1);

    @SuppressWarnings("unchecked")
    Content(Backend backend, Accounts accounts, Map<String, Object> forms) throws java.io.IOException {
        this.backend = backend;
        this.accounts = accounts;
        this.forms = forms;
        for (Map<String, Object> c : (List<Map<String, Object>>) backend.read("comments.json")) {
            comments.computeIfAbsent(String.valueOf(c.get("contentid")), k -> new CopyOnWriteArrayList<>()).add(c);
        }
        localities = (List<Map<String, Object>>) backend.read("localities.json");
        socialFeed = (List<Map<String, Object>>) backend.read("socialfeed.json");
        List<Map<String, Object>> seeded = backend.content.get("uservouchers");
        if (seeded != null) {
            for (Map<String, Object> v : seeded) {
                Account owner = accounts.findByEmail(String.valueOf(v.get("owner")));
                if (owner != null) {
                    vouchersOf(owner).add(v);
                }
            }
        }
    }

    Reply handle(Request r) {
        String p = r.path;
        if (p.matches("/v2/get[a-z]+\\.php")) {
            return content(r, p.substring(7, p.length() - 4));
        }
        switch (p) {
            case "/v2/bookingprovider.php":
                return book(r);
            case "/v2/comments/getcomments.php":
                return getComments(r);
            case "/v2/comments/postcomment.php":
                return postComment(r);
            case "/getform.php":
                return getForm(r);
            case "/v2/sendform.php":
                return sendForm(r);
            case "/v2/serveraction.php":
                return serverAction(r);
            case "/v2/storeimage.php":
                return storeImage(r);
            case "/v2/storelog.php":
                return storeLog(r);
            case "/html/ratings/form.php":
                return ratingForm(r);
            case "/html/ratings/list.php":
                return ratingList(r);
            case "/html/socialfeed/list.php":
                return socialFeedPage(r);
            case "/html/relatedproducts/list.php":
                return relatedProducts(r);
            case "/quocash/request.php":
                return payment(r);
            case "/quocash/qrcode.php":
                return paymentQr(r);
            default:
                if (p.equals("/sepes") || p.startsWith("/sepes/")) {
                    return website(r);
                }
                if (p.startsWith("/services/smart-suggest/")) {
                    return suggest(p.substring("/services/smart-suggest/".length()));
                }
                if (p.equals("/services/search/listings")) {
                    return listings(r);
                }
                return null;
        }
    }

    /** The R4 error envelope most readers check; "code" and "message" at the top too, for readers of that shape. */
    static Reply error(int code, String message) {
        return json(map("code", code, "message", message, "error", map("code", code, "message", message)));
    }

    // ---- lists and details ----

    private Reply content(Request r, String kind) {
        List<Map<String, Object>> items = source(r, kind);
        if (items == null) {
            return r.has("token") || kind.startsWith("user") ? error(401, "login required") : null;
        }
        Account caller = accounts.caller(r);
        String id = r.has("uniqid") ? r.param("uniqid") : r.param("vcode");
        if (!id.isEmpty() && !kind.equals("usersbyinstance")) {
            for (Map<String, Object> item : items) {
                if (id.equals(item.get("uniqueid")) || id.equals(item.get("vcode"))) {
                    // an award is read by the award screen's data source, as a list of one
                    return kind.equals("awards") ? json(map("data", Collections.singletonList(detail(r, kind, item, caller)), "next", "EOF"))
                            : json(detail(r, kind, item, caller));
                }
            }
            return error(404, kind + " " + id + " not found");
        }
        List<Map<String, Object>> found = filter(r, items);
        int offset = (int) number(r.param("offset"), 0);
        int limit = (int) number(r.param("limit"), PAGE);
        List<Object> page = new ArrayList<>();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            page.add(row(r, found.get(i)));
        }
        String next = "EOF";
        if (offset + limit < found.size()) {
            Map<String, String> query = new LinkedHashMap<>(r.params);
            query.put("offset", String.valueOf(offset + limit));
            StringBuilder url = new StringBuilder(r.base() + r.path);
            for (Map.Entry<String, String> e : query.entrySet()) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(encode(e.getValue()));
            }
            next = url.toString();
        }
        Map<String, Object> out = map("data", page, "next", next, "self", r.base() + r.path, "deleted", new ArrayList<>(),
                "adv_settings", map("adv_srv_url", adSetting("adv_srv_url"), "banner_pub_id", adSetting("banner_pub_id"),
                        "interstitial_pub_id", adSetting("interstitial_pub_id")));
        if (caller != null && kind.equals("awards")) {
            out.put("loyalty_center", map("points", caller.points));
        }
        return json(out);
    }

    /** An ad setting of the lists' adv_settings: as set by StubServer.setSetting, else "" (no ads). */
    private static String adSetting(String key) {
        return System.getProperty(StubServer.SETTING + key, "");
    }

    /** The items a kind lists: the data, or for the caller-dependent kinds the state. null: needs a login. */
    private List<Map<String, Object>> source(Request r, String kind) {
        Account caller = accounts.caller(r);
        switch (kind) {
            case "planner":
                return plannerRows(caller);
            case "userbookings": {
                if (caller == null) {
                    return null;
                }
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> slot : plannerRows(caller)) {
                    if (!"available".equals(((Map<?, ?>) slot.get("booking_options")).get("user_status"))) {
                        mine.add(slot);
                    }
                }
                return mine;
            }
            case "usersbyinstance":
                return bookedUsers(r);
            case "uservouchers":
                return caller == null ? null : vouchersOf(caller);
            default:
                return backend.content.get(kind);
        }
    }

    private List<Map<String, Object>> filter(Request r, List<Map<String, Object>> items) {
        List<Map<String, Object>> found = new ArrayList<>();
        String q = r.param("q").toLowerCase(Locale.ROOT);
        next:
        for (Map<String, Object> item : items) {
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                String field = FILTER_FIELDS.getOrDefault(e.getKey(), e.getKey());
                if (NOT_FILTERS.contains(e.getKey()) || e.getValue().isEmpty() || !anyHas(items, field)) {
                    continue;
                }
                Object v = item.get(field);
                boolean match = v != null && String.valueOf(v).equalsIgnoreCase(e.getValue());
                if (field.equals("category")) {
                    match |= e.getValue().equals(item.get("category_id"));
                }
                if (!match) {
                    continue next;
                }
            }
            if (!q.isEmpty()) {
                String text = (item.get("title") + " " + item.get("name") + " " + item.get("subtitle") + " " + item.get("text"))
                        .toLowerCase(Locale.ROOT);
                if (!text.contains(q)) {
                    continue;
                }
            }
            found.add(item);
        }
        if (r.has("lat") && r.has("lng")) {
            final double lat = Double.parseDouble(r.param("lat"));
            final double lng = Double.parseDouble(r.param("lng"));
            found.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        }
        return found;
    }

    private static boolean anyHas(List<Map<String, Object>> items, String field) {
        for (Map<String, Object> item : items) {
            if (item.containsKey(field)) {
                return true;
            }
        }
        return false;
    }

    /** Kilometres from the caller's position; items without a position sort last. */
    private static double distance(Map<String, Object> item, double lat, double lng) {
        try {
            double a = Math.toRadians(Double.parseDouble(String.valueOf(item.get("lat"))));
            double b = Math.toRadians(Double.parseDouble(String.valueOf(item.get("lng"))));
            double la = Math.toRadians(lat);
            double lo = Math.toRadians(lng);
            double h = Math.pow(Math.sin((a - la) / 2), 2) + Math.cos(a) * Math.cos(la) * Math.pow(Math.sin((b - lo) / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        } catch (RuntimeException e) {
            return Double.MAX_VALUE;
        }
    }

    private Map<String, Object> row(Request r, Map<String, Object> item) {
        Map<String, Object> row = new LinkedHashMap<>(item);
        row.remove("owner");
        if (r.has("lat") && r.has("lng") && item.containsKey("lat")) {
            double d = distance(item, Double.parseDouble(r.param("lat")), Double.parseDouble(r.param("lng")));
            if (d != Double.MAX_VALUE) {
                row.put("distance", String.format(Locale.ROOT, "%.1f", d));
            }
        }
        if (item.containsKey("price")) {
            row.put("currency", r.has("currency") ? r.param("currency") : "EUR");
        }
        return row;
    }

    /** The flat detail object: the item, its comments, its rating, the photos users uploaded to it. */
    private Map<String, Object> detail(Request r, String kind, Map<String, Object> item, Account caller) {
        Map<String, Object> d = row(r, item);
        String id = String.valueOf(item.get("uniqueid"));
        List<Map<String, Object>> list = comments.getOrDefault(id, Collections.emptyList());
        d.put("comments", map("count", list.size(), "comments", newestFirst(list, 3)));
        d.put("rating", rating(kind, id, caller));
        d.put("ugc_images", userImages.getOrDefault(id, Collections.emptyList()));
        if (caller != null && kind.equals("awards")) {
            d.put("loyalty_center", map("points", caller.points));
        }
        return d;
    }

    private Map<String, Object> rating(String section, String id, Account caller) {
        Map<String, Integer> given = ratings.getOrDefault(id, Collections.emptyMap());
        double sum = 0;
        for (int stars : given.values()) {
            sum += stars;
        }
        return map("section", section, "content_id", id, "content_type", section, "count", given.size(),
                "average", given.isEmpty() ? 0 : Math.round(sum / given.size() * 10) / 10.0,
                "user_has_rated", caller != null && given.containsKey(caller.id) ? 1 : 0);
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list, int limit) {
        List<Map<String, Object>> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out.subList(0, Math.min(limit, out.size()));
    }

    private List<Map<String, Object>> vouchersOf(Account a) {
        return vouchers.computeIfAbsent(a, k -> new CopyOnWriteArrayList<>());
    }

    // ---- planner and booking ----

    private Slot slot(String id) {
        return slots.computeIfAbsent(id, k -> new Slot());
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> plannerRows(Account caller) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> item : backend.content.get("planner")) {
            String id = String.valueOf(item.get("uniqueid"));
            Map<String, Object> options = availability(item, slot(id), caller);
            Map<String, Object> row = new LinkedHashMap<>(item);
            row.remove("capacity");
            row.put("booking_options", options);
            row.put("is_bookable", item.get("booking_active"));
            rows.add(row);
        }
        return rows;
    }

    private Map<String, Object> availability(Map<String, Object> item, Slot s, Account caller) {
        synchronized (s) {
            long capacity = number(String.valueOf(item.get("capacity")), 0);
            String status = caller == null ? "available" : s.booked.contains(caller) ? "booked"
                    : s.queue.contains(caller) ? "enqueued" : "available";
            return map("available", String.valueOf(Math.max(0, capacity - s.booked.size())),
                    "booked", String.valueOf(s.booked.size()),
                    "queue", String.valueOf(s.queue.size()),
                    "closed", String.valueOf(item.get("closed")),
                    "is_bookable", "1".equals(item.get("booking_active")) ? "1" : "0",
                    "user_status", status,
                    "booking_id", item.get("uniqueid"),
                    "checked_in", caller != null && s.checkedIn.contains(caller) ? "1" : "0",
                    "user_can_checkin", "booked".equals(status) && !s.checkedIn.contains(caller) ? "1" : "0");
        }
    }

    private Map<String, Object> plannerItem(String id) {
        for (Map<String, Object> item : backend.content.get("planner")) {
            if (id.equals(item.get("uniqueid"))) {
                return item;
            }
        }
        return null;
    }

    /**
     * bookingprovider.php: task bookitem, enqueueitem, cancelbooking (or any cancel*), checkinitem.
     * Codes the booking screen knows: 108 no valid login, 110 already booked or queued, 120 full.
     * A refusal comes only in the error envelope: BookNowActivityNew takes the codes from there
     * (parseResponseJSON), while a top-level "code" makes it raise its own alert.
     */
    private Reply book(Request r) {
        Account caller = accounts.caller(r);
        if (caller == null) {
            return bookingError("108", "please log in to book");
        }
        String id = r.param("booking_id");
        Map<String, Object> item = plannerItem(id);
        if (item == null) {
            return bookingError("404", "no class " + id);
        }
        if (!"1".equals(item.get("booking_active")) || "1".equals(item.get("closed"))) {
            return bookingError("130", "this class takes no bookings");
        }
        Slot s = slot(id);
        long capacity = number(String.valueOf(item.get("capacity")), 0);
        String task = r.param("task");
        synchronized (s) {
            boolean mine = s.booked.contains(caller) || s.queue.contains(caller);
            if (task.equals("bookitem") || task.equals("enqueueitem")) {
                if (mine) {
                    return bookingError("110", "you already hold a place or wait for one");
                }
                if (s.booked.size() < capacity) {
                    s.booked.add(caller);
                } else if (task.equals("enqueueitem")) {
                    s.queue.add(caller);
                } else {
                    return bookingError("120", "the class is full: join the queue");
                }
            } else if (task.startsWith("cancel")) {
                if (!mine) {
                    return bookingError("404", "nothing to cancel");
                }
                if (s.booked.remove(caller) && !s.queue.isEmpty()) {
                    s.booked.add(s.queue.remove(0)); // the first in the queue moves up
                }
                s.queue.remove(caller);
                s.checkedIn.remove(caller);
            } else if (task.startsWith("checkin")) {
                if (!s.booked.contains(caller)) {
                    return bookingError("404", "no booking to check in");
                }
                s.checkedIn.add(caller);
            } else {
                return bookingError("400", "unknown task " + task);
            }
            String status = s.booked.contains(caller) ? "booked" : s.queue.contains(caller) ? "enqueued" : "available";
            return json(map("status", "success", "data", map(
                    "available_units", Math.max(0, capacity - s.booked.size()),
                    "queue_count", s.queue.size(),
                    "reservation_count", s.booked.size(),
                    "is_bookable", "1",
                    "published", "1",
                    "user_status", status)));
        }
    }

    private static Reply bookingError(String code, String message) {
        return json(map("error", map("code", code, "message", message)));
    }

    private List<Map<String, Object>> bookedUsers(Request r) {
        String id = r.has("uniqid") ? r.param("uniqid") : r.has("booking_id") ? r.param("booking_id") : r.param("instance");
        List<Map<String, Object>> users = new ArrayList<>();
        if (plannerItem(id) == null) {
            return users;
        }
        Slot s = slot(id);
        synchronized (s) {
            for (Account a : s.booked) {
                users.add(person(a, "booked"));
            }
            for (Account a : s.queue) {
                users.add(person(a, "enqueued"));
            }
        }
        return users;
    }

    private static Map<String, Object> person(Account a, String status) {
        return map("uniqueid", a.id, "name", a.name(), "gender", a.profile.getOrDefault("gender", ""),
                "image", a.profile.getOrDefault("image", ""), "status", status);
    }

    // ---- comments and ratings ----

    private Reply getComments(Request r) {
        List<Map<String, Object>> list = comments.getOrDefault(r.param("contentid"), Collections.emptyList());
        int limit = r.has("limit") ? (int) number(r.param("limit"), list.size()) : list.size();
        return json(map("count", list.size(), "comments", newestFirst(list, limit)));
    }

    private Reply postComment(Request r) {
        String task = r.param("task");
        if (task.equals("report_abuse")) {
            for (List<Map<String, Object>> list : comments.values()) {
                for (Map<String, Object> c : list) {
                    if (r.param("uniqid").equals(c.get("uniqueid"))) {
                        synchronized (c) {
                            c.put("reports", number(String.valueOf(c.getOrDefault("reports", "0")), 0) + 1);
                        }
                        return json(map("code", 200, "message", "thank you, the comment was reported"));
                    }
                }
            }
            return error(404, "no comment " + r.param("uniqid"));
        }
        if (task.equals("get_recipient")) {
            Map<String, Object> item = anyItem(r.param("contentid"));
            if (item == null) {
                return error(404, "no content " + r.param("contentid"));
            }
            Object email = item.containsKey("email") ? item.get("email") : item.get("email1");
            return json(map("code", 200, "recipient", map("name", item.containsKey("name") ? item.get("name") : item.get("title"),
                    "email", email == null ? "" : email)));
        }
        Account caller = accounts.caller(r);
        if (caller == null) {
            return error(401, "login required");
        }
        String text = r.has("text") ? r.param("text") : r.has("comment") ? r.param("comment") : r.param("message");
        if (text.trim().isEmpty()) {
            return error(400, "the comment is empty");
        }
        Map<String, Object> c = map("uniqueid", "cm" + counter.getAndIncrement(), "contentid", r.param("contentid"),
                "section", r.param("section"), "user_name", caller.name(), "user_image", caller.profile.getOrDefault("image", ""),
                "text", text, "date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
                "rating", r.param("rating"));
        List<Map<String, Object>> list = comments.computeIfAbsent(r.param("contentid"), k -> new CopyOnWriteArrayList<>());
        list.add(c);
        return json(map("code", 200, "message", "comment published", "comment", c, "count", list.size()));
    }

    private Map<String, Object> anyItem(String id) {
        for (List<Map<String, Object>> items : backend.content.values()) {
            for (Map<String, Object> item : items) {
                if (id.equals(item.get("uniqueid"))) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The rating page; a star link comes back with &rate=N and is stored for the token's user. */
    private Reply ratingForm(Request r) {
        String id = r.param("contentid");
        StringBuilder html = page("Rate");
        if (r.has("rate")) {
            Account caller = accounts.caller(r);
            if (caller == null) {
                html.append("<p>Please log in to rate.</p>");
            } else {
                int stars = (int) Math.max(1, Math.min(5, number(r.param("rate"), 1)));
                ratings.computeIfAbsent(id, k -> new ConcurrentHashMap<>()).put(caller.id, stars);
                html.append("<p>Thank you: ").append(stars).append(" stars.</p>");
            }
        } else {
            StringBuilder query = new StringBuilder(r.path + "?");
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                query.append(encode(e.getKey())).append('=').append(encode(e.getValue())).append("&amp;");
            }
            for (int stars = 1; stars <= 5; stars++) {
                html.append("<a href=\"").append(query).append("rate=").append(stars).append("\">").append(stars).append(" &#9733;</a> ");
            }
        }
        return Reply.html(html.append(ratingSummary(id)).append("</body></html>").toString());
    }

    private Reply ratingList(Request r) {
        return Reply.html(page("Ratings").append(ratingSummary(r.param("contentid"))).append("</body></html>").toString());
    }

    private String ratingSummary(String id) {
        Map<String, Object> rating = rating("", id, null);
        return "<p class=\"summary\">" + rating.get("count") + " ratings, average " + rating.get("average") + "</p>";
    }

    private Reply socialFeedPage(Request r) {
        StringBuilder html = page("Social feed");
        for (Map<String, Object> post : socialFeed) {
            if (r.param("contentid").isEmpty() || r.param("contentid").equals(post.get("contentid"))) {
                html.append("<div class=\"post\"><b>").append(escape(post.get("author"))).append("</b> ")
                        .append(escape(post.get("text"))).append(" <i>").append(escape(post.get("date"))).append("</i></div>");
            }
        }
        return Reply.html(html.append("</body></html>").toString());
    }

    private Reply relatedProducts(Request r) {
        StringBuilder html = page("Related products");
        for (Map<String, Object> p : backend.content.get("products")) {
            if (r.param("contentid").equals(p.get("location_id")) || r.param("contentid").equals(p.get("poi_id"))) {
                html.append("<div class=\"product\">").append(escape(p.get("title"))).append(" ")
                        .append(escape(p.get("price"))).append("</div>");
            }
        }
        return Reply.html(html.append("</body></html>").toString());
    }

    private static StringBuilder page(String title) {
        return new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><h1>").append(title).append("</h1>");
    }

    private static String escape(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    // ---- forms ----

    @SuppressWarnings("unchecked")
    private Reply getForm(Request r) {
        String type = r.has("request_type") ? r.param("request_type") : "booking_basic";
        Object form = forms.get(type);
        if (!(form instanceof Map)) {
            return error(404, "no form " + type);
        }
        Map<String, Object> out = GSON.fromJson(GSON.toJson(form), Map.class);
        List<Object> hidden = new ArrayList<>((List<Object>) out.getOrDefault("hidden_fields", new ArrayList<>()));
        hidden.add(map("name", "request_type", "value", type));
        hidden.add(map("name", "request_section", "value", r.param("request_section")));
        hidden.add(map("name", "request_item_id", "value", r.param("request_item_id")));
        out.put("hidden_fields", hidden);
        out.put("end_point", r.base() + "/v2/sendform.php");
        return Reply.json(GSON.toJson(out));
    }

    /**
     * A form send: form fields, a JSON body (one level of groups is flattened) or a string body.
     * Required fields of the named form (request_type) must be there.
     */
    @SuppressWarnings("unchecked")
    private Reply sendForm(Request r) {
        Map<String, String> fields = new LinkedHashMap<>(r.params);
        String body = r.bodyText().trim();
        if (body.startsWith("{")) {
            if (!flattenJson(body, fields)) {
                return error(400, "the body is not JSON");
            }
        } else if (body.contains("=") && r.params.isEmpty()) {
            StubServer.parseForm(body, fields);
        }
        String type = fields.getOrDefault("request_type", "");
        Object form = forms.get(type);
        if (form instanceof Map) {
            for (Map<String, Object> field : (List<Map<String, Object>>) ((Map<String, Object>) form).get("fields")) {
                Object args = field.get("args");
                boolean required = args instanceof Map && "1".equals(String.valueOf(((Map<String, Object>) args).get("required")));
                String name = String.valueOf(field.get("name"));
                if (required && fields.getOrDefault(name, "").trim().isEmpty()) {
                    return error(400, "please fill in " + field.get("label"));
                }
            }
        }
        fields.remove("token");
        submissions.add(fields);
        String message = "Thank you, your request was sent (n. " + submissions.size() + ")";
        return json(map("code", 200, "message", message, "channel", type, "submission_id", submissions.size(),
                "class", "ShowAlert", "args", map("title", "Sent", "message", message)));
    }

    /** {"group":{"field":value}} or {"field":value} into field -> text; false if it is no JSON object. */
    @SuppressWarnings("unchecked")
    static boolean flattenJson(String body, Map<String, String> into) {
        try {
            Map<String, Object> json = GSON.fromJson(body, Map.class);
            for (Map.Entry<String, Object> e : json.entrySet()) {
                if (e.getValue() instanceof Map) {
                    for (Map.Entry<String, Object> f : ((Map<String, Object>) e.getValue()).entrySet()) {
                        into.put(f.getKey(), String.valueOf(f.getValue()));
                    }
                } else {
                    into.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The club's web site pages (web views open them); links call back into the app with js-call:. */
    private Reply website(Request r) {
        String section = r.path.replaceAll("^/sepes/?", "");
        StringBuilder html = page(section.isEmpty() ? "Sepes" : "Sepes: " + escape(section));
        html.append("<p>Three clubs in Lombardy: gym, pool and classes every day.</p>")
                .append("<p><a href='js-call:{\"class\":\"ShowController\",\"args\":{\"controller_instance_id\":\"1100\"}}'>Book a class</a></p>")
                .append("<p><a href=\"/sepes/about\">About us</a></p></body></html>");
        return Reply.html(html.toString());
    }

    // ---- server actions (buttons), uploads, logs ----

    private Reply serverAction(Request r) {
        Account caller = accounts.caller(r);
        if (caller == null) {
            return error(401, "login required");
        }
        String action = r.param("action");
        if (action.equals("redeem_award")) {
            Map<String, Object> award = null;
            for (Map<String, Object> a : backend.content.get("awards")) {
                if (r.param("uniqid").equals(a.get("uniqueid"))) {
                    award = a;
                }
            }
            if (award == null) {
                return error(404, "no award " + r.param("uniqid"));
            }
            long cost = ((Number) award.get("award_points")).longValue();
            if (!accounts.spend(caller, cost)) {
                return error(402, "not enough points: " + caller.points + " of " + cost);
            }
            String vcode = String.format("%08d", Math.abs((caller.id + award.get("uniqueid") + counter.getAndIncrement()).hashCode()) % 100000000);
            Map<String, Object> voucher = map("uniqueid", "v" + counter.getAndIncrement(), "vcode", vcode, "segue_route", "award",
                    "title", award.get("award_name"), "image", award.get("award_image"), "value", String.valueOf(cost),
                    "qty", "1", "status", "1", "currency", "PTS", "text", award.get("other_infos"),
                    "date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            vouchersOf(caller).add(voucher);
            return json(map("class", "ShowAlert", "args", map("title", String.valueOf(award.get("award_name")),
                    "message", "Your code: " + vcode), "vcode", vcode, "loyalty_center", map("points", caller.points)));
        }
        if (action.equals("checkin")) {
            r.params.put("task", "checkinitem");
            Map<String, Object> answer = GSON.fromJson(new String(book(r).bytes, StandardCharsets.UTF_8), Map.class);
            if (!answer.containsKey("error")) {
                // the button's follow-up: the member's bookings, now with the check-in
                answer.put("class", "FormShowController");
                answer.put("args", map("instance_id", "1101"));
            }
            return json(answer);
        }
        return error(400, "unknown action " + action);
    }

    byte[] upload(String name) {
        return uploads.get(name);
    }

    private Reply storeImage(Request r) {
        Account caller = accounts.caller(r);
        if (caller == null) {
            return error(401, "login required");
        }
        if (r.files.isEmpty()) {
            return error(400, "no image in the request");
        }
        String part = r.files.keySet().iterator().next();
        String original = r.fileNames.getOrDefault(part, "photo.jpg");
        String name = "ugc_" + counter.getAndIncrement() + original.substring(Math.max(0, original.lastIndexOf('.')));
        uploads.put(name, r.files.get(part));
        userImages.computeIfAbsent(r.param("content_id"), k -> new CopyOnWriteArrayList<>())
                .add(map("image", name, "user_name", caller.name(), "section", r.param("section")));
        return json(map("code", 200, "image", name, "url", r.base() + "/cdn/" + r.param("userid") + "/0x0/" + name));
    }

    private Reply storeLog(Request r) {
        byte[] data = r.files.get("data");
        String text = data != null ? new String(data, java.nio.charset.StandardCharsets.UTF_8) : r.param("data");
        int n = 0;
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                logLines.add(r.param("scope") + " " + r.param("userid") + " " + line);
                n++;
            }
        }
        return json(map("code", 200, "stored", n, "total", logLines.size()));
    }

    // ---- listings search (casa.it shape), listing suggestions, QuoCash ----

    /**
     * The listings search: {"status":"success","data":{"listings":[...],"next":url}} as the app's
     * dslp_casait_lists policy reads it. Filters channel, localities and propertyTypes (comma
     * lists, any case); sortType price, price_desc, surface (largest first) or date (newest first);
     * paging by page (from 1) and pageSize, the next page's URL repeating the query, none on the
     * last page.
     */
    @SuppressWarnings("unchecked")
    private Reply listings(Request r) {
        int page = (int) number(r.param("page"), 1);
        int size = (int) number(r.param("pageSize"), PAGE);
        if (page < 1 || size < 1) {
            return json(map("status", "error", "message", "page and pageSize must be positive"));
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> l : backend.content.get("listings")) {
            Map<String, Object> address = (Map<String, Object>) l.get("address");
            if (listed(r, "channel", l.get("channel")) && listed(r, "propertyTypes", l.get("propertyType"))
                    && (listed(r, "localities", address.get("locality")) || listed(r, "localities", address.get("city")))) {
                found.add(l);
            }
        }
        String sort = r.param("sortType").toLowerCase(Locale.ROOT);
        java.util.Comparator<Map<String, Object>> order = null;
        if (sort.equals("price") || sort.equals("price_desc")) {
            order = java.util.Comparator.comparingDouble(l -> ((Number) ((Map<String, Object>) l.get("price")).get("value")).doubleValue());
        } else if (sort.equals("surface")) {
            order = java.util.Comparator.comparingDouble(l -> -((Number) ((Map<String, Object>) l.get("landSize")).get("value")).doubleValue());
        } else if (sort.equals("date")) {
            order = java.util.Comparator.comparing(l -> String.valueOf(l.get("dateUpdated")), java.util.Comparator.reverseOrder());
        } else if (!sort.isEmpty()) {
            return json(map("status", "error", "message", "unknown sortType " + sort));
        }
        if (order != null) {
            found.sort(sort.equals("price_desc") ? order.reversed() : order);
        }
        int from = Math.min(found.size(), (page - 1) * size);
        Map<String, Object> data = map("listings", found.subList(from, Math.min(found.size(), from + size)), "total", found.size());
        if (from + size < found.size()) {
            Map<String, String> query = new LinkedHashMap<>(r.params);
            query.put("page", String.valueOf(page + 1));
            StringBuilder url = new StringBuilder(r.base() + r.path);
            for (Map.Entry<String, String> e : query.entrySet()) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(encode(e.getValue()));
            }
            data.put("next", url.toString());
        }
        return json(map("status", "success", "data", data));
    }

    /** True when the request does not filter on param, or value is one of its comma-separated values. */
    private static boolean listed(Request r, String param, Object value) {
        if (!r.has(param)) {
            return true;
        }
        for (String wanted : r.param(param).split(",")) {
            if (wanted.trim().equalsIgnoreCase(String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }

    private Reply suggest(String key) {
        String k = StubServer.decode(key).toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> l : localities) {
            if (!k.isEmpty() && String.valueOf(l.get("value")).toLowerCase(Locale.ROOT).contains(k) && out.size() < 10) {
                out.add(map("key", l.get("key"), "value", l.get("value"), "selected", false));
            }
        }
        return json(out);
    }

    /** A payment request: the answer names the QR code to fetch next. */
    private Reply payment(Request r) {
        double amount;
        try {
            amount = Double.parseDouble(r.param("amount").replace(',', '.'));
        } catch (NumberFormatException e) {
            return error(400, "the amount is not a number");
        }
        if (amount <= 0) {
            return error(400, "the amount must be positive");
        }
        String id = "q" + counter.getAndIncrement();
        String summary = r.has("description") ? r.param("description") : "payment " + id;
        Map<String, Object> p = map("summary", summary, "amount", String.format(Locale.ROOT, "%.2f", amount),
                "currency", r.has("currency") ? r.param("currency") : "EUR",
                "creation_date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
                "qrcode_url", r.base() + "/quocash/qrcode.php?id=" + id);
        payments.put(id, p);
        return json(p);
    }

    private Reply paymentQr(Request r) {
        Map<String, Object> p = payments.get(r.param("id"));
        if (p == null) {
            return Reply.notFound(r.path);
        }
        return Reply.bytes("image/png", Png.qr("quocash:" + r.param("id") + ":" + p.get("amount") + ":" + p.get("currency")));
    }
}
