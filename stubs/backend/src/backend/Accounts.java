/*
 * Stand-in for the app's real back end: accounts and settings. Defaults and operators, sign-in
 * (e-mail, Facebook, Google), registration, password reset, logout, profile and privacy, the
 * profile photo, spoken languages, the weekly schedule, notifications and their settings, the
 * member card. Replies follow what the app's callers parse.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import static backend.Backend.obj;
import static backend.Backend.put;
import static backend.Backend.url;

final class Accounts {

    private static final String[] WEEK_DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    private Accounts() {
    }

    static void register(Backend b) {
        // LoginScreen.GetDefaults: error, success, operator{logo,banner,total,colors}, general, broadcast, languages{code:{name,flag_img,order}}
        b.route(r -> {
            JSONObject op = operator(b, r.s("operator_id"));
            JSONObject langs = new JSONObject();
            JSONObject seedLangs = b.state().optJSONObject("languages");
            for (String code : keys(seedLangs)) {
                JSONObject l = seedLangs.getJSONObject(code);
                put(langs, code, obj("name", l.optString("name"), "flag_img", url(r, l.optString("flag_img")), "order", l.optInt("order")));
            }
            JSONObject opOut = operatorObject(r, op);
            put(opOut, "total", b.arr("operators").length());
            return obj("error", false, "success", true, "operator", opOut,
                    "general", b.state().optJSONObject("general"), "broadcast", b.state().optJSONObject("broadcast"), "languages", langs);
        }, "getDefault.json");

        // Operators.GetOperators: status 200, data[].Operator{...}; query filters by name
        b.route(r -> {
            String q = r.s("query").toLowerCase(Locale.US);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : b.all("operators", o -> o.optString("name").toLowerCase(Locale.US).contains(q))) {
                rows.add(obj("Operator", obj("id", o.optString("id"), "name", o.optString("name"),
                        "description_stripped", o.optString("description"), "logo_image_full", url(r, o.optString("logo")),
                        "banner_image_full", url(r, o.optString("banner")), "thumbnail_image_full", url(r, o.optString("thumb")),
                        "primary_color_rgb", o.optJSONObject("primary"), "secondary_color_rgb", o.optJSONObject("secondary"))));
            }
            return obj("status", 200, "data", Backend.toArray(Backend.page(r, rows)));
        }, "getOperators.json");

        // Operators.SaveOperator / RemoveOperator: user_id, operator_id, remove
        b.route(r -> {
            JSONObject u = b.user(r.s("user_id"));
            if (u == null) return obj("saved", false, "message", "User not found");
            put(u, "operator_id", r.flag("remove") ? "" : r.s("operator_id"));
            return obj("saved", true, "message", "Operator saved");
        }, "saveOperator");

        // LoginScreen.LoginAction: the user object, or error + message
        b.route(r -> {
            JSONObject u = b.userByEmail(r.s("email"));
            if (u == null || r.s("password").isEmpty() || !u.optString("password").equals(r.s("password"))) {
                return obj("error", true, "message", "Wrong e-mail or password.");
            }
            return signIn(b, r, u);
        }, "login");

        // LoginScreen / RegisterScreen: token issued by the sign-in stand-ins, "token:" + e-mail
        Backend.Route social = r -> {
            String token = r.s("token");
            JSONObject u = token.startsWith("token:") ? b.userByEmail(token.substring(6)) : null;
            if (u == null) return obj("error", true, "message", "This account is not known. Please register first.");
            return signIn(b, r, u);
        };
        b.route(social, "fblogin", "googlelogin");

        // RegisterScreen.RegisterAction: creates the user and signs in
        b.route(r -> {
            String email = r.s("email").toLowerCase(Locale.US);
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return obj("error", true, "message", "Please enter a valid e-mail address.");
            if (r.s("password").length() < 6) return obj("error", true, "message", "The password needs at least 6 characters.");
            if (r.s("first_name").isEmpty() || r.s("last_name").isEmpty()) return obj("error", true, "message", "Please enter your first and last name.");
            if (b.userByEmail(email) != null) return obj("error", true, "message", "An account with this e-mail already exists.");
            JSONObject u = obj("id", b.newId(), "email", email, "password", r.s("password"), "first_name", r.s("first_name"),
                    "last_name", r.s("last_name"), "gender", r.s("gender"), "phone", "", "bio", "", "photo", "",
                    "email_public", false, "phone_public", false, "is_public", true, "is_vendor", 0, "operator_id", "",
                    "languages", new JSONArray(), "online", false, "schedule", new JSONArray());
            b.add("users", u);
            return signIn(b, r, u);
        }, "register");

        // ForgotPassword.SendEmail: issues a code (exposed through Backend.resetCode for tests)
        b.route(r -> {
            JSONObject u = b.userByEmail(r.s("user_email"));
            if (u == null) return obj("saved", false, "message", "There is no account with this e-mail.");
            String code = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
            put(b.map("reset_codes"), u.optString("email").toLowerCase(Locale.US), code);
            return obj("saved", true, "message", "We have sent a code to " + u.optString("email") + ".");
        }, "forgotPassword");

        // ForgotPassword.ChangePassword: user_email, password, code
        b.route(r -> {
            JSONObject u = b.userByEmail(r.s("user_email"));
            String code = u == null ? null : b.resetCode(u.optString("email"));
            if (code == null || !code.equals(r.s("code"))) return obj("saved", false, "message", "The code is not valid.");
            if (r.s("password").length() < 6) return obj("saved", false, "message", "The password needs at least 6 characters.");
            put(u, "password", r.s("password"));
            b.map("reset_codes").remove(u.optString("email").toLowerCase(Locale.US));
            return obj("saved", true, "message", "Your password has been changed.");
        }, "changePasswordCode");

        // every Logout task: user_id, udid (the reply is not read)
        b.route(r -> {
            JSONObject u = b.user(r.s("user_id"));
            if (u != null) {
                put(u, "online", false);
                put(u, "device_token", "");
            }
            return obj("success", u != null, "logged_out", u != null);
        }, "logout");

        // MyAccount.GetUserProfile (own) and UserBioTabBar.GetBioProfile (other user)
        b.route(r -> profile(b, r), "getUserProfile");

        // MyAccount.ChangeProfile: user_id, first_name, last_name, phone, bio
        b.route(r -> {
            JSONObject u = b.user(r.s("user_id"));
            if (u == null) return obj("saved", false, "message", "User not found");
            if (r.s("first_name").isEmpty() || r.s("last_name").isEmpty()) return obj("saved", false, "message", "Please enter your first and last name.");
            put(u, "first_name", r.s("first_name"));
            put(u, "last_name", r.s("last_name"));
            put(u, "phone", r.s("phone"));
            put(u, "bio", r.s("bio"));
            return obj("saved", true, "message", "Your profile has been saved.");
        }, "updateUser");

        // MyAccount.ChangePassword: user_id, password, confirm_password
        b.route(r -> {
            JSONObject u = b.user(r.s("user_id"));
            if (u == null) return obj("saved", false, "message", "User not found");
            if (!r.s("password").equals(r.s("confirm_password"))) return obj("saved", false, "message", "The passwords do not match.");
            if (r.s("password").length() < 6) return obj("saved", false, "message", "The password needs at least 6 characters.");
            put(u, "password", r.s("password"));
            return obj("saved", true, "message", "Your password has been changed.");
        }, "changePassword");

        // MyAccount.SetPhonePublic / SetEmailPublic / SetPrivacyPublic: user_id, public ("true"/"false")
        publicFlag(b, "updateUserPublicPhone", "phone_public", "phone number");
        publicFlag(b, "updateUserPublicEmail", "email_public", "e-mail");
        publicFlag(b, "updateUserPublicProfile", "is_public", "profile");

        // MyAccount.ChangeProfileImage: query user_id, body {"": "data:image/...;base64,..."}
        b.route(r -> {
            JSONObject u = b.user(r.s("user_id"));
            if (u == null) return obj("saved", false, "message", "User not found");
            if (r.file == null) return obj("saved", false, "message", "No image received.");
            put(u, "photo", b.store(r, "user" + u.optString("id")));
            return obj("saved", true, "message", "Your photo has been saved.", "photo", url(r, u.optString("photo")));
        }, "updateUserPhoto");

        // MyAccountSelectLangs.GetLangs: status 200, data[].Language{id,name,flag_url}
        b.route(r -> {
            JSONArray data = new JSONArray();
            for (JSONObject l : b.all("spoken_languages", l -> true)) {
                data.put(obj("Language", obj("id", l.optString("id"), "name", l.optString("name"), "flag_url", url(r, l.optString("flag")))));
            }
            return obj("status", 200, "success", true, "data", data);
        }, "getLanguages.json");

        // MyAccountSelectLangs.SetLanguages: user_id, languages (comma list of ids)
        b.route(r -> {
            JSONObject u = b.user(r.s("user_id"));
            if (u == null) return obj("success", false, "status", 404, "error", "User not found");
            JSONArray ids = new JSONArray();
            for (String id : r.s("languages").split(",")) {
                if (b.byId("spoken_languages", id.trim()) != null && !Backend.contains(ids, id.trim())) ids.put(id.trim());
            }
            put(u, "languages", ids);
            return obj("success", true, "status", 200);
        }, "saveUserLanguages.json");

        // MyAccountSchedule.GetUserSchedule: id, switch_times
        b.route(r -> {
            JSONObject u = b.user(r.s("id"));
            if (u == null) return obj("success", false, "status", 404, "error", "User not found");
            JSONArray raw = new JSONArray();
            JSONArray parsed = new JSONArray();
            for (JSONObject d : days(u)) {
                raw.put(obj("id", d.optString("id"), "week_day", d.optString("week_day"), "opened", d.optBoolean("opened") ? "1" : "0",
                        "open", d.optString("open"), "close", d.optString("close"), "has_break", d.optBoolean("has_break") ? "1" : "0",
                        "break_start", d.optString("break_start"), "break_end", d.optString("break_end")));
                parsed.put(obj("week_day", d.optString("week_day"), "opened", d.optBoolean("opened"), "open", d.optString("open"),
                        "close", d.optString("close"), "has_break", d.optBoolean("has_break"),
                        "break_start", d.optString("break_start"), "break_end", d.optString("break_end")));
            }
            return obj("success", true, "status", 200, "data", obj("User", obj("id", u.optString("id"), "user_has_schedule", hasSchedule(u)),
                    "Schedule", raw, "ParsedSchedule", parsed));
        }, "getUserSchedule.json");

        // MyAccountSchedule.SetUserSchedule: JSON body {User:{id,non_stop}, Schedule:[7 days]}
        b.route(r -> {
            JSONObject body = r.json == null ? new JSONObject() : r.json;
            JSONObject user = body.optJSONObject("User");
            JSONObject u = b.user(user == null ? "" : user.optString("id"));
            JSONArray week = body.optJSONArray("Schedule");
            if (u == null || week == null) return obj("success", false, "status", 400, "error", "Schedule or user missing");
            JSONArray out = new JSONArray();
            for (int i = 0; i < week.length(); i++) {
                JSONObject d = week.getJSONObject(i);
                boolean open = "1".equals(d.optString("opened"));
                boolean pause = open && "1".equals(d.optString("has_break"));
                String id = d.optString("id");
                out.put(obj("id", id.isEmpty() ? b.newId() : id, "week_day", d.optString("week_day"), "opened", open,
                        "open", open ? time(d.optJSONObject("open")) : "", "close", open ? time(d.optJSONObject("close")) : "",
                        "has_break", pause, "break_start", pause ? time(d.optJSONObject("break_start")) : "",
                        "break_end", pause ? time(d.optJSONObject("break_end")) : ""));
            }
            put(u, "schedule", out);
            return obj("success", true, "status", 200);
        }, "saveUserSchedule.json");

        // NotificationCenter.GetNotifications: array of notification rows; listing marks them read
        b.route(r -> {
            String uid = r.s("user_id");
            if (b.user(uid) == null) return obj("error", true, "message", "Please sign in to see your notifications.");
            List<JSONObject> list = b.all("notifications", n -> n.optString("user_id").isEmpty() || n.optString("user_id").equals(uid));
            list.sort(Comparator.comparingLong(Backend::created).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject n : Backend.page(r, list)) {
                out.put(obj("notification_title", n.optString("title"), "notification_message", n.optString("message"),
                        "notification_photo", url(r, n.optString("photo")), "time_ago", Backend.ago(Backend.created(n)),
                        "notification_public", n.optString("user_id").isEmpty() ? "1" : "0"));
                if (!Backend.contains(n.optJSONArray("read_by"), uid)) Backend.list(n, "read_by").put(uid);
            }
            return out;
        }, "myNotifications");

        // NotificationCenterDetails.GetSettings: array of {label, slug, description, value}
        b.route(r -> {
            JSONObject mine = b.map("user_settings").optJSONObject(r.s("user_id"));
            JSONArray out = new JSONArray();
            for (JSONObject s : b.all("notification_settings", s -> true)) {
                int v = mine != null && mine.has(s.optString("slug")) ? mine.optInt(s.optString("slug")) : s.optInt("default");
                out.put(obj("label", s.optString("label"), "slug", s.optString("slug"), "description", s.optString("description"), "value", v));
            }
            return out;
        }, "getNotificationSettings");

        // NotificationCenterDetails.SetNotificationSetting: user_id, slug, value
        b.route(r -> {
            if (b.user(r.s("user_id")) == null || b.first("notification_settings", s -> s.optString("slug").equals(r.s("slug"))) == null) {
                return obj("saved", false, "message", "Unknown setting");
            }
            JSONObject all = b.map("user_settings");
            JSONObject mine = all.optJSONObject(r.s("user_id"));
            if (mine == null) {
                mine = new JSONObject();
                put(all, r.s("user_id"), mine);
            }
            put(mine, r.s("slug"), r.flag("value") ? 1 : 0);
            return obj("saved", true, "message", "Your settings have been saved.");
        }, "setNotificationSettings");

        // MemberCardViewer.GetMemberCard: error false + card (image URL)
        b.route(r -> {
            JSONObject u = b.user(r.s("user_id"));
            if (u == null) return obj("error", true, "message", "Please sign in to see your member card.");
            return obj("error", false, "card", url(r, "card.png"), "name", Backend.fullName(u), "member_id", "M" + u.optString("id"));
        }, "getCard");
    }

    private static void publicFlag(Backend b, String endpoint, String field, String what) {
        b.route(r -> {
            JSONObject u = b.user(r.s("user_id"));
            if (u == null) return obj("saved", false, "message", "User not found");
            put(u, field, r.flag("public"));
            return obj("saved", true, "message", "Your " + what + " is now " + (r.flag("public") ? "public." : "private."));
        }, endpoint);
    }

    /** Marks the user signed in (device, online) and answers with the user object. */
    private static JSONObject signIn(Backend b, Backend.Req r, JSONObject u) {
        put(u, "online", true);
        put(u, "device_token", r.s("device_token"));
        put(u, "device", r.s("device"));
        String uid = u.optString("id");
        boolean hasHoliday = !b.all("holidays", h -> h.optString("user_id").equals(uid) && Backend.daysUntil(h.optString("to")) >= 0).isEmpty();
        JSONObject o = obj("error", false, "user_id", uid, "first_name", u.optString("first_name"), "last_name", u.optString("last_name"),
                "email", u.optString("email"), "has_holiday", hasHoliday, "email_public", u.optBoolean("email_public"),
                "phone_public", u.optBoolean("phone_public"), "is_public", u.optBoolean("is_public"), "phone", u.optString("phone"),
                "user_bio", u.optString("bio"), "photo", Backend.photo(r, u) + "?fit=crop", "is_vendor", u.optInt("is_vendor"),
                "bookings_url", "https://app.example/bookings/" + uid);
        if (u.optInt("is_vendor") == 1) put(o, "vendor_link", u.optString("vendor_link"));
        JSONObject op = b.byId("operators", u.optString("operator_id"));
        if (op != null) {
            JSONObject opOut = operatorObject(r, op);
            put(opOut, "id", op.optString("id"));
            put(o, "operator", opOut);
        }
        return o;
    }

    private static JSONObject operator(Backend b, String id) {
        JSONObject op = b.byId("operators", id);
        return op != null ? op : b.arr("operators").optJSONObject(0);
    }

    private static JSONObject operatorObject(Backend.Req r, JSONObject op) {
        return obj("logo", url(r, op.optString("logo")), "banner", url(r, op.optString("banner")),
                "colors", obj("primary", op.optJSONObject("primary"), "secondary", op.optJSONObject("secondary")));
    }

    /** getUserProfile/: user_id (who asks), user_profile_id (whose profile). */
    private static Object profile(Backend b, Backend.Req r) throws Exception {
        String me = r.s("user_id");
        String id = r.s("user_profile_id").isEmpty() ? me : r.s("user_profile_id");
        JSONObject u = b.user(id);
        if (u == null) return obj("error", true, "message", "User not found");
        boolean self = id.equals(me);
        String friendship = self ? "self" : Social.friendship(b, me, id);
        JSONArray langs = new JSONArray();
        for (String lid : Backend.strings(u.optJSONArray("languages"))) {
            JSONObject l = b.byId("spoken_languages", lid);
            if (l != null) langs.put(obj("id", lid, "name", l.optString("name"), "flag_url", url(r, l.optString("flag"))));
        }
        List<JSONObject> acts = b.all("activities", a -> a.optString("user_id").equals(id));
        acts.sort(Comparator.comparingLong(Backend::created).reversed());
        JSONArray activities = new JSONArray();
        for (JSONObject a : acts.subList(0, Math.min(5, acts.size()))) {
            activities.put(obj("message", a.optString("message"), "time_ago", Backend.ago(Backend.created(a))));
        }
        return obj("user_id", id, "user_first_name", u.optString("first_name"), "user_last_name", u.optString("last_name"),
                "user_photo", Backend.photo(r, u), "availability", Backend.availability(u), "friendship", friendship,
                "user_phone", self || u.optBoolean("phone_public") ? u.optString("phone") : "",
                "user_email", self || u.optBoolean("email_public") ? u.optString("email") : "",
                "user_bio", u.optString("bio"), "is_public", u.optBoolean("is_public"),
                "user_has_schedule", hasSchedule(u), "user_schedule", scheduleRows(u),
                "user_has_spoken_languages", langs.length() > 0, "user_spoken_languages", langs, "activities", activities);
    }

    /** The seven days of a user's schedule (missing days closed). */
    static List<JSONObject> days(JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray s = u.optJSONArray("schedule");
        for (int d = 0; d < 7; d++) {
            JSONObject found = null;
            for (int i = 0; s != null && i < s.length(); i++) {
                if (String.valueOf(d).equals(s.optJSONObject(i).optString("week_day"))) found = s.optJSONObject(i);
            }
            out.add(found != null ? found : obj("id", "", "week_day", String.valueOf(d), "opened", false, "open", "", "close", "",
                    "has_break", false, "break_start", "", "break_end", ""));
        }
        return out;
    }

    static boolean hasSchedule(JSONObject u) {
        for (JSONObject d : days(u)) if (d.optBoolean("opened")) return true;
        return false;
    }

    /** Schedule rows as the profiles and agent cards show them: week_day_string + day_arr. */
    static JSONArray scheduleRows(JSONObject u) {
        JSONArray out = new JSONArray();
        for (JSONObject d : days(u)) {
            JSONArray times = new JSONArray();
            if (d.optBoolean("opened")) {
                if (d.optBoolean("has_break")) {
                    times.put(d.optString("open") + " - " + d.optString("break_start"));
                    times.put(d.optString("break_end") + " - " + d.optString("close"));
                } else {
                    times.put(d.optString("open") + " - " + d.optString("close"));
                }
            }
            out.put(obj("week_day_string", WEEK_DAYS[Integer.parseInt(d.optString("week_day"))], "day_arr", times));
        }
        return out;
    }

    private static String time(JSONObject t) {
        try {
            return String.format(Locale.US, "%02d:%02d", Integer.parseInt(t.optString("hour").trim()), Integer.parseInt(t.optString("min", "0").trim()));
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        if (o != null) for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }
}
