// Accounts, tokens, profiles, follows, blocks, reports, search and leaderboard of the backend stand-in.
package backend;

import static backend.StubServer.bad;
import static backend.StubServer.map;
import static backend.StubServer.message;
import static backend.StubServer.page;
import static backend.StubServer.route;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

final class Users {

    static void routes() {
        route("POST", "/api/users/login", true, r -> {
            String name = r.need("username");
            Db.User u = byNameOrEmail(r.db, name);
            if (u == null || u.password == null || !u.password.equals(r.s("password"))) {
                throw bad("Wrong username or password");
            }
            return login(r, u);
        });
        route("POST", "/api/users/loginFacebook", true, r -> {
            Db.User u = byNameOrEmail(r.db, r.need("username"));
            r.need("fb_token");
            if (u == null || !u.facebook) {
                throw StubServer.notFound("Account for this Facebook user");
            }
            return login(r, u);
        });
        route("POST", "/api/users/singUpRegister", true, r -> signUp(r, r.need("password"), false));
        route("POST", "/api/users/singUpFacebook", true, r -> {
            r.need("fb_token");
            return signUp(r, null, true);
        });
        route("GET", "/api/users/existEmail", true, r -> exist(byNameOrEmail(r.db, r.need("email")) != null));
        route("GET", "/api/users/existUsername", true, r -> exist(r.db.userByName(r.need("username")) != null));
        route("POST", "/api/users/forgotPassword", true, r -> {
            Db.User u = byNameOrEmail(r.db, r.need("email"));
            if (u == null || !r.s("email").equalsIgnoreCase(u.email)) {
                throw StubServer.notFound("Email");
            }
            return message("We sent a link to reset your password to " + u.email);
        });
        route("POST", "/api/users/logout", true, r -> {
            r.db.tokens.remove(r.header("X-AUTH-TOKEN"));
            return message("Signed out");
        });
        route("POST", "/api/users/changePassword", false, r -> {
            if (r.me.password == null || !r.me.password.equals(r.s("old_password"))) {
                throw bad("The old password is wrong");
            }
            r.me.password = r.need("new_password");
            return message("Password changed");
        });
        route("POST", "/api/users/profileByUsername", false, r -> r.db.user(named(r, r.need("username")), r.me));
        route("POST", "/api/users/saveProfile", false, r -> {
            apply(r, r.me);
            return r.db.user(r.me, r.me);
        });
        route("POST", "/api/users/uploadCoverPhoto", false, r -> {
            r.me.coverImage = r.need("photo");
            return r.db.user(r.me, r.me);
        });
        route("POST", "/api/users/properties", false, r -> named(r, r.need("username")).properties);
        route("POST", "/api/users/followers", false, r -> {
            long id = target(r);
            return users(r, r.db.users.values().stream().filter(u -> u.following.contains(id)).collect(Collectors.toList()));
        });
        route("POST", "/api/users/following", false, r -> {
            Db.User u = r.db.user(target(r));
            return users(r, u.following.stream().map(r.db.users::get).collect(Collectors.toList()));
        });
        route("POST", "/api/users/followUser", false, r -> {
            Db.User u = other(r);
            if (u.blocked.contains(r.me.id) || r.me.blocked.contains(u.id)) {
                throw bad("You can't follow " + u.userName);
            }
            if (r.me.following.add(u.id)) {
                r.db.notify(u.id, r.me, "FOLLOW_ME", r.me.fullName() + " started following you", r.me.id);
            }
            return message("You follow " + u.userName);
        });
        route("POST", "/api/users/unFollowUser", false, r -> {
            Db.User u = other(r);
            r.me.following.remove(u.id);
            return message("You no longer follow " + u.userName);
        });
        route("POST", "/api/users/block", false, r -> {
            Db.User u = other(r);
            r.me.blocked.add(u.id);
            r.me.following.remove(u.id);
            u.following.remove(r.me.id);
            return message("You blocked " + u.userName);
        });
        route("POST", "/api/users/unblock", false, r -> {
            Db.User u = other(r);
            r.me.blocked.remove(u.id);
            return message("You unblocked " + u.userName);
        });
        route("POST", "/api/users/report", false, r -> {
            Db.User u = other(r);
            r.db.reports.add("user " + u.id + " by " + r.me.id + ": " + r.s("reason"));
            return message("Thank you, we will look into it");
        });
        route("POST", "/api/users/save_push_token", false, r -> {
            String token = r.need("token");
            if (!r.me.pushTokens.contains(token)) {
                r.me.pushTokens.add(token);
            }
            return map("itemId", r.me.id * 1000 + r.me.pushTokens.indexOf(token));
        });
        route("POST", "/api/users/search", false, r -> {
            String q = r.s("search") == null ? "" : r.s("search").toLowerCase();
            boolean properties = r.b("properties");
            return users(r, r.db.users.values().stream()
                    .filter(u -> (u.userName + " " + u.fullName()).toLowerCase().contains(q)
                            || properties && u.properties.values().stream().anyMatch(v -> v.toLowerCase().contains(q)))
                    .sorted(Comparator.comparing(u -> u.userName.toLowerCase())).collect(Collectors.toList()));
        });
        route("POST", "/api/users/leaderboard", false, r -> users(r, r.db.users.values().stream()
                .sorted(Comparator.comparingLong(u -> -r.db.rating(u))).collect(Collectors.toList())));
        route("POST", "/api/users/listlikes", false, r -> {
            List<Db.User> list = new ArrayList<>();
            r.db.likes.getOrDefault(r.id("shareable_id"), java.util.Set.of()).forEach(id -> list.add(r.db.users.get(id)));
            return users(r, list);
        });
    }

    private static Object users(StubServer.Req r, List<Db.User> list) {
        return page(list, r, 15, u -> r.db.user(u, r.me));
    }

    private static Map<String, Object> login(StubServer.Req r, Db.User u) {
        String token = UUID.randomUUID().toString();
        r.db.tokens.put(token, u);
        return map("user", r.db.user(u, u), "token", token);
    }

    private static Map<String, Object> signUp(StubServer.Req r, String password, boolean facebook) {
        r.need("username");
        r.need("email");
        Db.User u = r.db.newUser(null, null, null, null, password);
        try {
            u.userName = "";
            apply(r, u);
        } catch (StubServer.Fail f) {
            r.db.users.remove(u.id);
            throw f;
        }
        u.facebook = facebook;
        return login(r, u);
    }

    private static Map<String, Object> exist(boolean exist) {
        return map("exist", exist);
    }

    /** Sets the profile fields the request holds; username and email stay unique. */
    private static void apply(StubServer.Req r, Db.User u) {
        String userName = r.s("username");
        if (userName != null) {
            Db.User other = r.db.userByName(userName);
            if (!userName.matches("\\w+")) {
                throw bad("A username has only letters, digits and _");
            } else if (other != null && other != u) {
                throw bad("The username " + userName + " is taken");
            }
            u.userName = userName;
        }
        String email = r.s("email");
        if (email != null) {
            Db.User other = byNameOrEmail(r.db, email);
            if (other != null && other != u) {
                throw bad("The email " + email + " is taken");
            }
            u.email = email;
        }
        text(r, "firstName", v -> u.firstName = v);
        text(r, "lastName", v -> u.lastName = v);
        text(r, "gender", v -> u.gender = v);
        text(r, "country", v -> u.country = v);
        text(r, "city", v -> u.city = v);
        text(r, "bio", v -> u.bio = v);
        text(r, "photo", v -> u.photoImage = v);
        text(r, "dayOfBirth", v -> u.dayOfBirth = v == null ? null : Integer.valueOf(v));
        text(r, "monthOfBirth", v -> u.monthOfBirth = v == null ? null : Integer.valueOf(v));
        text(r, "yearOfBirth", v -> u.yearOfBirth = v == null ? null : Integer.valueOf(v));
        text(r, "receiveClientEmails", v -> u.receiveClientEmails = Boolean.parseBoolean(v));
        text(r, "receiveSecondScreenEmails", v -> u.receiveSecondScreenEmails = Boolean.parseBoolean(v));
    }

    private static void text(StubServer.Req r, String key, Consumer<String> to) {
        if (r.fields.containsKey(key)) {
            try {
                to.accept(r.s(key));
            } catch (NumberFormatException e) {
                throw bad(key + " must be a number");
            }
        }
    }

    static Db.User byNameOrEmail(Db db, String name) {
        Db.User u = db.userByName(name);
        return u != null ? u : db.users.values().stream().filter(x -> name.equalsIgnoreCase(x.email)).findFirst().orElse(null);
    }

    private static Db.User named(StubServer.Req r, String userName) {
        Db.User u = r.db.userByName(userName);
        if (u == null) {
            throw StubServer.notFound("User " + userName);
        }
        return u;
    }

    /** user_id, or the signed-in user when it is left out. */
    private static long target(StubServer.Req r) {
        Long id = r.l("user_id");
        return id == null ? r.me.id : id;
    }

    private static Db.User other(StubServer.Req r) {
        Db.User u = r.db.user(r.id("user_id"));
        if (u.id == r.me.id) {
            throw bad("That is you");
        }
        return u;
    }
}
