/*
 * Part of the stand-in backend (StubServer), not the real one: the app's users and what belongs
 * to them. Registration, e-mail and Facebook login (MD5 credentials, a session token issued),
 * the club (In4You) login with its own tokens, linking a loyalty card, password recovery,
 * loyalty points (daily access, shares, achievements) and push device registration.
 */
package com.zentetix.stubserver;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.zentetix.stubserver.StubServer.Reply;
import com.zentetix.stubserver.StubServer.Request;

import static com.zentetix.stubserver.Backend.json;
import static com.zentetix.stubserver.Backend.map;
import static com.zentetix.stubserver.Backend.md5;

final class Accounts {

    /** A user of the app, or a club member (In4You): who books, comments, rates, collects points. */
    static final class Account {
        final String id;
        final boolean member;
        String emailKey; // md5 of the e-mail as typed at registration
        String email = "";
        String password = ""; // md5 for app users, plain for club members (as the club login sends it)
        String fbUserId = "";
        String card = "";
        long points;
        final Map<String, String> profile = new LinkedHashMap<>();
        final Set<String> awarded = new LinkedHashSet<>();

        Account(String id, boolean member) {
            this.id = id;
            this.member = member;
        }

        String name() {
            String n = (profile.getOrDefault("name", "") + " " + profile.getOrDefault("surname", "")).trim();
            return n.isEmpty() ? email : n;
        }
    }

    // form fields that are credentials or request plumbing, not profile data
    private static final Set<String> NOT_PROFILE = new HashSet<>(Arrays.asList("usr", "pwd", "email", "appid", "userid", "dtoken",
            "device_token", "token", "ccode", "lang", "fb_access_token", "last_access_lat", "last_access_lng", "location_id"));

    private final Map<String, Account> byEmail = new ConcurrentHashMap<>();
    private final Map<String, Account> members = new ConcurrentHashMap<>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();
    private final Map<String, Account> clubSessions = new ConcurrentHashMap<>();
    /** card number -> e-mail the club holds for it */
    private final Map<String, String> cards = new ConcurrentHashMap<>();
    private final Map<String, Object> loyaltyRules;
    private final Map<String, Set<String>> devices = new ConcurrentHashMap<>();
    final List<String> recoveries = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    @SuppressWarnings("unchecked")
    Accounts(Map<String, Object> data) {
        for (Map<String, Object> u : (List<Map<String, Object>>) data.get("users")) {
            Account a = create(String.valueOf(u.get("email")), md5(String.valueOf(u.get("password"))));
            a.points = ((Number) u.getOrDefault("points", 0L)).longValue();
            a.card = String.valueOf(u.getOrDefault("external_sw_id", ""));
            copyProfile(u, a);
        }
        for (Map<String, Object> m : (List<Map<String, Object>>) data.get("in4u_members")) {
            Account a = new Account(String.valueOf(m.get("uniqid")), true);
            a.email = String.valueOf(m.get("email"));
            a.password = String.valueOf(m.get("pwd"));
            copyProfile(m, a);
            members.put(String.valueOf(m.get("usr")), a);
        }
        for (Map<String, Object> c : (List<Map<String, Object>>) data.get("cards")) {
            cards.put(String.valueOf(c.get("external_sw_id")), String.valueOf(c.get("email")));
        }
        loyaltyRules = (Map<String, Object>) data.get("loyalty");
    }

    private static void copyProfile(Map<String, Object> from, Account a) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            if (!NOT_PROFILE.contains(e.getKey()) && !e.getKey().equals("password") && e.getValue() instanceof String) {
                a.profile.put(e.getKey(), (String) e.getValue());
            }
        }
    }

    private synchronized Account create(String email, String passwordMd5) {
        Account a = new Account("u" + (1000 + nextId++), false);
        a.email = email.contains("@") ? email : "";
        a.emailKey = emailKey(email);
        a.password = passwordMd5;
        byEmail.put(a.emailKey, a);
        return a;
    }

    /** The login sends md5(e-mail); registration sends it plain: both find the same user. */
    private static String emailKey(String usr) {
        return usr.matches("[0-9a-f]{32}") ? usr : md5(usr);
    }

    private String newToken() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    /** The app user registered with this e-mail, or null. */
    Account findByEmail(String email) {
        return byEmail.get(emailKey(email));
    }

    /** The app user holding this session token, or null. */
    Account bySession(String token) {
        return token == null || token.isEmpty() ? null : sessions.get(token);
    }

    /** Who makes the request: the session token, else the club token; null if neither is valid. */
    Account caller(Request r) {
        Account a = bySession(r.param("token"));
        if (a == null && r.has("in4u_token")) {
            a = clubSessions.get(r.param("in4u_token"));
        }
        return a;
    }

    Reply handle(Request r) {
        switch (r.path) {
            case "/auth/dologin.php":
                return login(r);
            case "/auth/userexists.php":
                return userExists(r);
            case "/auth/dofblogin.php":
                return facebookLogin(r);
            case "/auth/doregister.php":
                return register(r);
            case "/auth/doin4ulogin.php":
                return clubLogin(r);
            case "/auth/doin4ulogout.php":
                return clubLogout(r);
            case "/v2/authin4u.php":
                return clubSession(r);
            case "/auth/claimcard.php":
                return claimCard(r);
            case "/getfit/Account/RecuperaPassword":
                return recoverPassword(r);
            case "/v2/registerpoints.php":
                return registerPoints(r);
            case "/v2/loyalty/loyaltymanager.php":
                return loyaltyManager(r);
            case "/v2/registerdevice.php":
                return device(r, true);
            case "/v2/unregisterdevice.php":
                return device(r, false);
            default:
                return null;
        }
    }

    /** The user fields a successful login answers with: no "code" and no "message" key. */
    private Reply session(Account a) {
        String token = newToken();
        sessions.put(token, a);
        Map<String, Object> out = new LinkedHashMap<>(a.profile);
        out.put("uniqueid", a.id);
        out.put("email", a.email);
        out.put("external_sw_id", a.card);
        out.put("points", String.valueOf(a.points));
        out.put("token", token);
        return json(out);
    }

    private static Reply failure(String code, String message) {
        return json(map("code", code, "message", message));
    }

    private Reply login(Request r) {
        Account a = byEmail.get(emailKey(r.param("usr")));
        if (a == null) {
            return failure("404", "unknown user");
        }
        if (!a.password.equals(r.param("pwd"))) {
            return failure("401", "wrong password");
        }
        return session(a);
    }

    private Reply userExists(Request r) {
        Account a = byEmail.get(emailKey(r.param("email")));
        if (a == null) {
            return failure("406", "user does not exist");
        }
        return a.fbUserId.isEmpty() ? failure("404", "e-mail registered without Facebook") : failure("407", "Facebook user");
    }

    private Reply facebookLogin(Request r) {
        Account a = byEmail.get(emailKey(r.param("email")));
        if (a == null) {
            return failure("404", "unknown user");
        }
        if (a.fbUserId.isEmpty() || !a.fbUserId.equals(r.param("fb_user_id"))) {
            return failure("403", "not registered with this Facebook account");
        }
        return session(a);
    }

    private Reply register(Request r) {
        // the registration form screen posts its fields as JSON, grouped by form group, and takes
        // a failure as an "error" object
        boolean form = !r.has("usr") && r.bodyText().trim().startsWith("{");
        if (form) {
            Content.flattenJson(r.bodyText(), r.params);
        }
        String usr = r.param("usr");
        if (usr.isEmpty() || r.param("pwd").isEmpty()) {
            return form ? json(map("error", map("code", "400", "message", "e-mail and password are required")))
                    : failure("400", "e-mail and password are required");
        }
        synchronized (this) {
            if (byEmail.containsKey(emailKey(usr))) {
                return form ? json(map("error", map("code", "404", "message", "user already registered")))
                        : failure("404", "user already registered");
            }
            // the app hashes the password; a form screen sends it as typed
            String pwd = r.param("pwd").matches("[0-9a-f]{32}") ? r.param("pwd") : md5(r.param("pwd"));
            Account a = create(usr, pwd);
            a.fbUserId = r.param("fb_user_id");
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                if (!NOT_PROFILE.contains(e.getKey()) && !e.getKey().equals("fb_user_id")) {
                    a.profile.put(e.getKey(), e.getValue());
                }
            }
        }
        return failure("200", "registered");
    }

    private Reply clubLogin(Request r) {
        Account a = members.get(r.param("usr"));
        if (a == null || !a.password.equals(r.param("pwd"))) {
            return json(map("code", 401, "message", "wrong club user name or password"));
        }
        String token = newToken();
        clubSessions.put(token, a);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 200);
        out.put("token", token);
        out.put("uniqid", a.id);
        out.put("email", a.email);
        out.putAll(a.profile);
        return json(out);
    }

    private Reply clubLogout(Request r) {
        String token = r.has("in4u_token") ? r.param("in4u_token") : r.param("token");
        clubSessions.remove(token);
        return json(map("code", 200, "message", "logged out"));
    }

    private Reply clubSession(Request r) {
        String token = r.has("in4u_token") ? r.param("in4u_token") : r.param("token");
        if (!token.isEmpty() && clubSessions.containsKey(token)) {
            return json(map("code", 200, "token", token));
        }
        return json(map("code", 404, "message", "no club session"));
    }

    /** Codes as LinkACardActivity reads them: 200 linked; 404/510 already yours; 503 wrong card or e-mail; 506 e-mail has another card. */
    private synchronized Reply claimCard(Request r) {
        String card = r.param("external_sw_id");
        String email = r.param("usr");
        String owner = cards.get(card);
        if (owner == null || !owner.equalsIgnoreCase(email)) {
            return failure("503", "card number and e-mail do not match");
        }
        Account a = byEmail.get(emailKey(email));
        if (a != null && card.equals(a.card)) {
            return a.password.equals(r.param("pwd")) ? failure("404", "card already linked to this user")
                    : failure("510", "card already linked to this user");
        }
        if (a != null && !a.card.isEmpty()) {
            return failure("506", "e-mail already linked to another card");
        }
        if (a == null) {
            a = create(email, r.param("pwd"));
        }
        a.card = card;
        return json(map("code", "200", "external_sw_id", card));
    }

    private Reply recoverPassword(Request r) {
        Account a = byEmail.get(emailKey(r.param("email")));
        if (a == null) {
            return json(map("code", 404, "message", "no user with this e-mail"));
        }
        synchronized (recoveries) {
            recoveries.add(a.email);
        }
        return json(map("code", 200, "message", "a new password was sent to " + a.email));
    }

    /** Achievement points: each action counts once a user; "value" is a JSON number. */
    private Reply registerPoints(Request r) {
        Account a = bySession(r.param("token"));
        if (a == null) {
            return json(map("code", 401, "error", map("code", 401, "message", "login required")));
        }
        double value = Backend.number(r.param("value"), 0);
        synchronized (a) {
            if (!a.awarded.add("action:" + r.param("action"))) {
                return json(map("code", 409, "error", map("code", 409, "message", "points for this action already given")));
            }
            a.points += (long) value;
        }
        return json(map("code", "200", "message", r.param("message"), "value", value, "points", a.points));
    }

    /** trackshare: points by channel (data/accounts.json "loyalty"), daily access once a day, a share once per content. */
    private Reply loyaltyManager(Request r) {
        Account a = bySession(r.param("token"));
        if (a == null) {
            return json(map("code", 401, "message", "login required"));
        }
        if (!"trackshare".equals(r.param("task"))) {
            return json(map("code", 400, "message", "unknown task " + r.param("task")));
        }
        String channel = r.param("channel");
        Object rule = loyaltyRules.get(channel);
        long points = rule instanceof Number ? ((Number) rule).longValue() : 0;
        String once = channel.equals("daily_access") ? "daily:" + LocalDate.now()
                : "share:" + channel + ":" + r.param("content_type") + ":" + r.param("content_id");
        synchronized (a) {
            if (!a.awarded.add(once)) {
                points = 0;
            }
            a.points += points;
        }
        return json(map("code", 200, "channel", channel, "points_awarded", points, "points", a.points));
    }

    private Reply device(Request r, boolean register) {
        String token = r.has("dtoken") ? r.param("dtoken") : r.param("device_token");
        if (token.isEmpty()) {
            return json(map("code", 400, "message", "dtoken is required"));
        }
        Set<String> app = devices.computeIfAbsent(r.param("userid"), k -> ConcurrentHashMap.newKeySet());
        boolean changed = register ? app.add(token) : app.remove(token);
        return json(map("code", 200, "registered", register, "changed", changed, "devices", app.size()));
    }

    /** Points change through redeeming awards too (Content). */
    synchronized boolean spend(Account a, long points) {
        if (a.points < points) {
            return false;
        }
        a.points -= points;
        return true;
    }
}
