/*
 * Stand-in for the app's real back end: resorts and what is in them. Resorts, weather, the
 * resort map, holidays, who is going, the activity feed, places and their categories, reviews
 * and check-ins, events, their categories and calendar, trips, offers and redemptions, the
 * transfer look-up, and travellers' photos (upload, like, report). Replies follow what the
 * app's callers parse.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static backend.Backend.obj;
import static backend.Backend.put;
import static backend.Backend.url;

final class Places {

    private Places() {
    }

    static void register(Backend b) {
        // GuestResorts / UserResorts: every resort; HomeView: the most booked first, paged
        b.route(r -> resortRows(b, r, false), "getAllResorts");
        b.route(r -> resortRows(b, r, true), "getTopResorts");

        // GuestTabBar / UserTabBar GetResort: no "error" key on success (its presence means failure)
        b.route(r -> {
            JSONObject res = b.byId("resorts", r.s("resort_id"));
            if (res == null) return obj("error", true, "message", "This resort could not be found.");
            List<JSONObject> reps = users(b, res.optJSONArray("reps"));
            JSONArray repRows = new JSONArray();
            for (JSONObject u : reps) repRows.put(person(b, r, u, "agent_"));
            JSONObject today = res.getJSONArray("weather").getJSONObject(0);
            JSONObject o = obj("resort_id", res.optString("id"), "resort_name", res.optString("name"), "country_name", res.optString("country"),
                    "resort_description", res.optString("description"), "resort_photo", url(r, res.optString("photo")),
                    "chatroom_id", res.optString("chatroom_id"), "gallery", gallery(r, res), "reps", repRows,
                    "resort_weather", today.optString("weather"), "resort_weather_degrees", today.optString("degrees"),
                    "resort_weather_icon", url(r, today.optString("icon")), "resort_map", url(r, res.optString("map")),
                    "show_agents", res.optBoolean("show_agents") && !reps.isEmpty());
            for (String k : new String[]{"information_book_link", "information_book_button", "transfer_section_link",
                    "transfer_section_name", "emergency_section_link", "emergency_section_name"}) {
                put(o, k, res.optString(k));
            }
            JSONObject first = reps.isEmpty() ? null : person(b, r, reps.get(0), "agent_");
            for (String k : new String[]{"id", "name", "photo", "email", "phone", "facebook", "twitter", "instagram", "website", "availability"}) {
                put(o, "agent_" + k, first == null ? "" : first.optString("agent_" + k));
            }
            return o;
        }, "getResort");

        // GetWeather: array of the next days
        b.route(r -> {
            JSONObject res = b.byId("resorts", r.s("resort_id"));
            if (res == null) return obj("error", true, "message", "This resort could not be found.");
            JSONArray out = new JSONArray();
            JSONArray w = res.getJSONArray("weather");
            for (int i = 0; i < w.length(); i++) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, i);
                JSONObject d = w.getJSONObject(i);
                out.put(obj("resort_weather_day", new SimpleDateFormat("EEE", Locale.US).format(c.getTime()),
                        "resort_weather_degrees", d.optString("degrees"), "resort_weather_icon", url(r, d.optString("icon")),
                        "resort_weather", d.optString("weather")));
            }
            return out;
        }, "getResortWeather");

        // ResortMap.GetResortMap: status, success, data[] {Business, Rating, GeoObject}
        b.route(r -> {
            String rid = r.s("resort_id");
            if (b.byId("resorts", rid) == null) return obj("error", "This resort could not be found.", "message", "This resort could not be found.");
            JSONArray data = new JSONArray();
            String[][] kinds = {{"places", "Place"}, {"events", "Event"}, {"trips", "Trip"}};
            for (String[] k : kinds) {
                for (JSONObject x : b.all(k[0], x -> x.optString("resort_id").equals(rid))) {
                    data.put(obj("Business", obj("id", x.optString("id"), "name", x.optString("name"), "description", x.optString("description"),
                                    "hooh_model_name", k[1], "has_video", hasVideo(x), "business_thumb", url(r, x.optString("thumb"))),
                            "Rating", obj("rating", k[1].equals("Place") ? rating(b, x.optString("id")) : "0"),
                            "GeoObject", obj("lat", x.optString("lat"), "lng", x.optString("lng"), "pin", url(r, "pin.png"))));
                }
            }
            return obj("status", 200, "success", true, "data", data);
        }, "getResortMap.json");

        // CheckInView.CreateHoliday: resort_id, user_id, from, to (yyyy-MM-dd) -> holiday_id ("" + message on failure)
        b.route(r -> {
            JSONObject u = b.user(r.s("user_id"));
            JSONObject res = b.byId("resorts", r.s("resort_id"));
            if (u == null) return obj("holiday_id", "", "message", "Please sign in first.");
            if (res == null) return obj("holiday_id", "", "message", "Please choose a resort.");
            if (!r.s("from").matches("\\d{4}-\\d{2}-\\d{2}") || !r.s("to").matches("\\d{4}-\\d{2}-\\d{2}")) {
                return obj("holiday_id", "", "message", "Please choose your arrival and departure dates.");
            }
            if (r.s("to").compareTo(r.s("from")) < 0) return obj("holiday_id", "", "message", "The departure date is before the arrival date.");
            String id = b.newId();
            b.add("holidays", obj("id", id, "user_id", u.optString("id"), "resort_id", res.optString("id"), "from", r.s("from"), "to", r.s("to")));
            JSONObject group = b.byId("groups", res.optString("group_id"));
            if (group != null && !Backend.contains(Backend.list(group, "members"), u.optString("id"))
                    && !Backend.contains(group.optJSONArray("blocked"), u.optString("id"))) {
                Backend.list(group, "members").put(u.optString("id"));
            }
            b.activity(u.optString("id"), res.optString("id"), "holiday", u.optString("first_name") + " is going to " + res.optString("name"), res.optString("photo"));
            return obj("holiday_id", id, "message", "Your holiday has been created.");
        }, "createHoliday");

        // MibeniaCustomCounter.ShareAndGloat: share_link, share_title
        b.route(r -> {
            JSONObject h = b.byId("holidays", r.s("holiday_id"));
            if (h == null || !h.optString("user_id").equals(r.s("user_id"))) return obj("error", true, "message", "Holiday not found");
            JSONObject res = b.byId("resorts", h.optString("resort_id"));
            long days = Backend.daysUntil(h.optString("from"));
            return obj("share_link", r.base + "/share/holiday/" + h.optString("id"),
                    "share_title", days > 0 ? "Only " + days + " days until my holiday in " + res.optString("name") + "!" : "I am on holiday in " + res.optString("name") + "!");
        }, "shareHoliday");

        // MyHolidays.GetMyHolidays and UserBioTabBar.GetBioHolidays: arrays of holiday rows
        b.route(r -> holidays(b, r), "myHolidays", "getUserHolidays");

        // MyHolidays.DeleteHoliday: deleted, error
        b.route(r -> {
            JSONObject h = b.byId("holidays", r.s("holiday_id"));
            if (h == null || !h.optString("user_id").equals(r.s("user_id"))) return obj("deleted", false, "error", "This holiday could not be found.");
            b.remove("holidays", x -> x == h);
            return obj("deleted", true);
        }, "deleteHoliday");

        // UserTabBar.GetWho: {users: [...]}, or {} when the page is empty
        b.route(r -> {
            String rid = r.s("resort_id");
            List<JSONObject> going = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (JSONObject h : b.all("holidays", h -> h.optString("resort_id").equals(rid) && Backend.daysUntil(h.optString("to")) >= 0)) {
                JSONObject u = b.user(h.optString("user_id"));
                if (u != null && !seen.contains(u.optString("id"))) {
                    seen.add(u.optString("id"));
                    going.add(obj("user_id", u.optString("id"), "first_name", u.optString("first_name"), "last_name", u.optString("last_name"),
                            "photo", Backend.photo(r, u), "availability", Backend.availability(u), "holiday_from", h.optString("from")));
                }
            }
            List<JSONObject> page = Backend.page(r, going);
            return page.isEmpty() ? new JSONObject() : obj("users", Backend.toArray(page));
        }, "whoIsGoing");

        // GuestHome / GuestTabBar / UserTabBar GetActivity: the activity feed, newest first
        b.route(r -> {
            String rid = r.s("resort_id");
            List<JSONObject> acts = b.all("activities", a -> rid.isEmpty() || a.optString("resort_id").equals(rid));
            acts.sort(Comparator.comparingLong(Backend::created).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject a : Backend.page(r, acts)) {
                JSONObject u = b.user(a.optString("user_id"));
                JSONObject res = b.byId("resorts", a.optString("resort_id"));
                out.put(obj("user_id", a.optString("user_id"), "user_photo", Backend.photo(r, u), "user_first_name", u == null ? "" : u.optString("first_name"),
                        "user_last_name", u == null ? "" : u.optString("last_name"),
                        "location", res == null ? "" : res.optString("name") + ", " + res.optString("country"),
                        "time_ago", Backend.ago(Backend.created(a)), "message", a.optString("message"), "photo", url(r, a.optString("photo")),
                        "type", a.optString("type")));
            }
            return out;
        }, "getHangouts");

        // UserBioTabBar.GetBioActivity: {message, time_ago} rows of one user
        b.route(r -> {
            List<JSONObject> acts = b.all("activities", a -> a.optString("user_id").equals(r.s("user_id")));
            acts.sort(Comparator.comparingLong(Backend::created).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject a : Backend.page(r, acts)) {
                out.put(obj("message", a.optString("message"), "time_ago", Backend.ago(Backend.created(a)), "type", a.optString("type"), "photo", url(r, a.optString("photo"))));
            }
            return out;
        }, "getUserActivity");

        // ---------------------------------------------------------------- places

        // UserCorePlacesCategories: status, data[].Category{id,name,image}, pagination.next_url (q, limit, resort_id, page)
        b.route(r -> {
            String rid = r.s("resort_id");
            String q = r.s("q").toLowerCase(Locale.US);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : b.all("place_categories", c -> c.optString("name").toLowerCase(Locale.US).contains(q))) {
                String cid = c.optString("id");
                boolean used = !b.all("places", p -> (rid.isEmpty() || p.optString("resort_id").equals(rid)) && Backend.contains(p.optJSONArray("categories"), cid)).isEmpty();
                if (used) rows.add(obj("Category", obj("id", cid, "name", c.optString("name"), "image", url(r, c.optString("image")))));
            }
            return obj("status", 200, "data", Backend.toArray(Backend.page(r, rows)), "pagination", obj("next_url", Backend.nextUrl(r, rows.size())));
        }, "getCategories/2.json");

        // CorePlaces.GetLocations: status, data[] {Place, Rating, Category[]}, pagination.next_url
        b.route(r -> {
            String rid = r.s("resort_id");
            String cid = r.s("category_id");
            String q = r.s("q").toLowerCase(Locale.US);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : b.all("places", p -> p.optString("resort_id").equals(rid)
                    && (cid.isEmpty() || Backend.contains(p.optJSONArray("categories"), cid))
                    && (p.optString("name") + " " + p.optString("description")).toLowerCase(Locale.US).contains(q))) {
                JSONObject vendor = b.user(p.optString("vendor_id"));
                rows.add(obj("Place", obj("id", p.optString("id"), "name", p.optString("name"), "description", p.optString("description"),
                                "thumb", url(r, p.optString("thumb")), "has_video", hasVideo(p), "vendor_availability", vendor == null ? "offline" : Backend.availability(vendor)),
                        "Rating", obj("rating", rating(b, p.optString("id"))), "Category", categories(b, "place_categories", p)));
            }
            return obj("status", 200, "data", Backend.toArray(Backend.page(r, rows)), "pagination", obj("next_url", Backend.nextUrl(r, rows.size())));
        }, "getLocations.json");

        // PlaceDetails.GetPlace
        b.route(r -> {
            JSONObject p = b.byId("places", r.s("place_id"));
            if (p == null) return obj("error", true, "message", "This place could not be found.");
            return withVendors(b, r, p, obj("place_id", p.optString("id"), "place_name", p.optString("name"), "place_description", p.optString("description"),
                    "place_time", p.optString("time"), "place_location", p.optString("location"), "place_lat", p.optString("lat"), "place_lng", p.optString("lng"),
                    "place_thumb", url(r, p.optString("thumb")), "place_rating", rating(b, p.optString("id")), "place_pin", url(r, "pin.png"),
                    "gallery", gallery(r, p), "checked_in", !b.all("checkins", c -> c.optString("place_id").equals(p.optString("id")) && c.optString("user_id").equals(r.s("user_id"))).isEmpty()));
        }, "getPlace");

        // PlaceDetails.CheckInPlace: saved
        b.route(r -> {
            JSONObject u = b.user(r.s("user_id"));
            JSONObject p = b.byId("places", r.s("place_id"));
            if (u == null || p == null) return obj("saved", false, "message", "Please sign in to check in.");
            if (b.first("checkins", c -> c.optString("place_id").equals(p.optString("id")) && c.optString("user_id").equals(u.optString("id"))) == null) {
                b.add("checkins", obj("user_id", u.optString("id"), "place_id", p.optString("id"), "created", System.currentTimeMillis()));
                b.activity(u.optString("id"), p.optString("resort_id"), "checkin", u.optString("first_name") + " checked in at " + p.optString("name"), p.optString("thumb"));
            }
            return obj("saved", true, "message", "You checked in at " + p.optString("name") + ".");
        }, "checkInPlace");

        // PlaceDetails.GetReviews (and the all-reviews screen): count + reviews, or error text when none
        b.route(r -> {
            JSONObject p = b.byId("places", r.s("place_id"));
            List<JSONObject> list = p == null ? new ArrayList<>() : b.all("reviews", v -> v.optString("place_id").equals(p.optString("id")));
            if (list.isEmpty()) return obj("error", "There are no reviews yet. Be the first!");
            list.sort(Comparator.comparingLong(Backend::created).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject v : Backend.page(r, list)) {
                JSONObject u = b.user(v.optString("user_id"));
                out.put(obj("review_id", v.optString("id"), "place_id", p.optString("id"), "place_name", p.optString("name"),
                        "place_thumb", url(r, p.optString("thumb")), "place_photo", url(r, p.optString("thumb")),
                        "rating_value", String.valueOf(v.optInt("rating")), "rating_text", v.optString("text"),
                        "rating_date", Backend.pretty(Backend.stamp(Backend.created(v)).substring(0, 10)),
                        "user_id", v.optString("user_id"), "user_name", Backend.fullName(u), "user_photo", Backend.photo(r, u)));
            }
            return obj("count", String.valueOf(list.size()), "rating", rating(b, p.optString("id")), "reviews", out);
        }, "getPlaceReviews");

        // AddReview.SendReview: user_id, place_id, rating_value, rating_text -> saved, message
        b.route(r -> {
            JSONObject u = b.user(r.s("user_id"));
            JSONObject p = b.byId("places", r.s("place_id"));
            int stars = r.i("rating_value", 0);
            if (u == null || p == null) return obj("saved", false, "message", "Please sign in to write a review.");
            if (stars < 1 || stars > 5) return obj("saved", false, "message", "Please choose from 1 to 5 stars.");
            if (r.s("rating_text").isEmpty()) return obj("saved", false, "message", "Please write a few words about this place.");
            b.remove("reviews", v -> v.optString("place_id").equals(p.optString("id")) && v.optString("user_id").equals(u.optString("id")));
            b.add("reviews", obj("id", b.newId(), "place_id", p.optString("id"), "user_id", u.optString("id"), "rating", stars,
                    "text", r.s("rating_text"), "created", System.currentTimeMillis()));
            b.activity(u.optString("id"), p.optString("resort_id"), "review", u.optString("first_name") + " reviewed " + p.optString("name"), p.optString("thumb"));
            return obj("saved", true, "message", "Thank you for your review!");
        }, "reviewPlace");

        // ---------------------------------------------------------------- events

        // UserTabBar.GetCalendarDates: status, data{translations, options[]} (the last option is the custom range)
        b.route(r -> {
            JSONArray options = new JSONArray();
            Object[][] o = {{1, "Today", 0, 0}, {2, "Tomorrow", 1, 1}, {3, "Next 7 days", 0, 7}, {4, "Next 30 days", 0, 30}};
            for (Object[] x : o) {
                options.put(obj("id", x[0], "title", x[1], "default", (int) x[0] == 4,
                        "date_start", Backend.day((int) x[2]), "date_end", Backend.day((int) x[3])));
            }
            options.put(obj("id", 5, "title", "Custom dates", "default", false, "date_start", "", "date_end", ""));
            return obj("status", 200, "data", obj("translations", obj("title", "When", "from", "From", "to", "To",
                    "reset_filters", "Reset filters", "apply", "Apply"), "options", options));
        }, "getCalendarDates.json");

        // UserTabBar.GetEventCategories: status, data[].Category{id,name}
        b.route(r -> {
            JSONArray data = new JSONArray();
            for (JSONObject c : b.all("event_categories", c -> true)) data.put(obj("Category", obj("id", c.optString("id"), "name", c.optString("name"))));
            return obj("status", 200, "data", data);
        }, "getCategories/5.json");

        // UserTabBar.GetEvents: resort_id, limit, category_id (comma list), date_start, date_end, page
        b.route(r -> {
            String rid = r.s("resort_id");
            List<String> cats = new ArrayList<>();
            for (String c : r.s("category_id").split(",")) if (!c.trim().isEmpty()) cats.add(c.trim());
            String from = r.s("date_start").matches("\\d{4}-\\d{2}-\\d{2}") ? r.s("date_start") : Backend.today();
            String to = r.s("date_end").matches("\\d{4}-\\d{2}-\\d{2}") ? r.s("date_end") : "9999-12-31";
            List<JSONObject> events = b.all("events", e -> e.optString("resort_id").equals(rid)
                    && e.optString("date").compareTo(from) >= 0 && e.optString("date").compareTo(to) <= 0
                    && (cats.isEmpty() || !java.util.Collections.disjoint(cats, Backend.strings(e.optJSONArray("categories")))));
            events.sort(Comparator.comparing(e -> e.optString("date") + e.optString("time")));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject e : events) {
                rows.add(obj("Event", obj("id", e.optString("id"), "name", e.optString("name"), "thumb", url(r, e.optString("thumb")),
                                "when_description", when(e), "has_video", hasVideo(e)),
                        "GeoObject", obj("route", e.optString("location"), "lat", e.optString("lat"), "lng", e.optString("lng")),
                        "Category", categories(b, "event_categories", e)));
            }
            return obj("status", 200, "data", Backend.toArray(Backend.page(r, rows)), "pagination", obj("next_url", Backend.nextUrl(r, rows.size())));
        }, "getEvents.json");

        // EventsDetails.GetEvent
        b.route(r -> {
            JSONObject e = b.byId("events", r.s("event_id"));
            if (e == null) return obj("error", true, "message", "This event could not be found.");
            JSONObject place = b.byId("places", e.optString("place_id"));
            JSONObject res = b.byId("resorts", e.optString("resort_id"));
            return withVendors(b, r, e, obj("event_id", e.optString("id"), "event_name", e.optString("name"), "event_location", e.optString("location"),
                    "event_description", e.optString("description"), "event_buy", e.optString("buy_url"), "event_price", e.optString("price"),
                    "place_id", place == null ? "" : place.optString("id"), "place_name", place == null ? "" : place.optString("name"),
                    "place_photo", place == null ? "" : url(r, place.optString("thumb")), "resort_name", res == null ? "" : res.optString("name"),
                    "event_pin", url(r, "pin.png"), "event_thumb", url(r, e.optString("thumb")), "event_when_title", "When",
                    "event_when_description", when(e), "event_type", e.optString("type"), "event_lat", e.optString("lat"), "event_lng", e.optString("lng"),
                    "gallery", gallery(r, e), "attending", attends(b, r.s("user_id"), e.optString("id"))));
        }, "getEvent");

        // EventsDetails.AttendEvent: saved
        b.route(r -> {
            JSONObject u = b.user(r.s("user_id"));
            JSONObject e = b.byId("events", r.s("event_id"));
            if (u == null || e == null) return obj("saved", false, "message", "Please sign in to attend.");
            if (!attends(b, u.optString("id"), e.optString("id"))) {
                b.add("attendances", obj("user_id", u.optString("id"), "event_id", e.optString("id"), "created", System.currentTimeMillis()));
                b.activity(u.optString("id"), e.optString("resort_id"), "event", u.optString("first_name") + " is going to " + e.optString("name"), e.optString("thumb"));
            }
            return obj("saved", true, "message", "See you at " + e.optString("name") + "!");
        }, "attendEvent");

        // ---------------------------------------------------------------- trips

        // UserTabBar.GetTrips: array
        b.route(r -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : b.all("trips", t -> t.optString("resort_id").equals(r.s("resort_id")))) {
                out.put(obj("trip_id", t.optString("id"), "trip_name", t.optString("name"), "trip_location", t.optString("location"),
                        "trip_description", t.optString("description"), "trip_thumb", url(r, t.optString("thumb")), "has_video", hasVideo(t)));
            }
            return out;
        }, "getTrips");

        // TripsDetails.GetTrip
        b.route(r -> {
            JSONObject t = b.byId("trips", r.s("trip_id"));
            if (t == null) return obj("error", true, "message", "This trip could not be found.");
            JSONArray checkpoints = new JSONArray();
            for (String id : Backend.strings(t.optJSONArray("checkpoints"))) {
                JSONObject res = b.byId("resorts", id);
                if (res != null) checkpoints.put(obj("resort_id", id, "resort_name", res.optString("name"), "resort_image", url(r, res.optString("photo"))));
            }
            return withVendors(b, r, t, obj("trip_id", t.optString("id"), "trip_name", t.optString("name"), "trip_description", t.optString("description"),
                    "trip_buy_url", t.optString("buy_url"), "trip_price", t.optString("price"), "trip_checkpoints", checkpoints,
                    "trip_time", t.optString("time"), "trip_location", t.optString("location"), "trip_lat", t.optString("lat"), "trip_lng", t.optString("lng"),
                    "trip_thumb", url(r, t.optString("thumb")), "trip_pin", url(r, "pin.png"), "gallery", gallery(r, t)));
        }, "getTrip");

        // ---------------------------------------------------------------- offers

        // UserTabBar.GetOffers (resort_id) and MyOffers.GetMyOffers (the user's holiday resorts)
        b.route(r -> {
            String uid = r.s("user_id");
            String rid = r.s("resort_id");
            List<String> mine = new ArrayList<>();
            for (JSONObject h : b.all("holidays", h -> h.optString("user_id").equals(uid))) mine.add(h.optString("resort_id"));
            JSONArray out = new JSONArray();
            List<JSONObject> offers = b.all("offers", o -> rid.isEmpty() ? mine.contains(o.optString("resort_id")) || redeemed(b, uid, o.optString("id")) : o.optString("resort_id").equals(rid));
            for (JSONObject o : Backend.page(r, offers)) out.put(offerRow(b, r, o, uid));
            return out;
        }, "getOffers");

        // OfferDetails.GetOffer
        b.route(r -> {
            JSONObject o = b.byId("offers", r.s("offer_id"));
            if (o == null) return obj("error", true, "message", "This offer could not be found.");
            JSONObject row = offerRow(b, r, o, r.s("user_id"));
            put(row, "gallery", gallery(r, o));
            return row;
        }, "getOffer");

        // OfferDetails.RedeemOffer: saved, message
        b.route(r -> {
            JSONObject u = b.user(r.s("user_id"));
            JSONObject o = b.byId("offers", r.s("offer_id"));
            if (u == null || o == null) return obj("saved", false, "message", "Please sign in to redeem offers.");
            if (redeemed(b, u.optString("id"), o.optString("id"))) return obj("saved", false, "message", "You have already redeemed this offer.");
            if (Backend.daysUntil(o.optString("valid_to")) < 0) return obj("saved", false, "message", "This offer has expired.");
            b.add("redemptions", obj("offer_id", o.optString("id"), "user_id", u.optString("id"), "created", System.currentTimeMillis()));
            return obj("saved", true, "message", "Offer redeemed. Show this screen at " + placeName(b, o) + ".");
        }, "redeemOffer");

        // UserTabBar.FindTransfers: data[0] is the booking with its pick-up stops (data empty when not found)
        b.route(r -> {
            JSONObject t = b.first("transfers", x -> x.optString("booking_id").equalsIgnoreCase(r.s("booking_id"))
                    && x.optString("lead_pax_name").trim().equalsIgnoreCase(r.s("lead_pax_name"))
                    && x.optString("transfer_date").equals(r.s("transfer_date")));
            JSONArray data = new JSONArray();
            if (t != null) {
                JSONArray stops = new JSONArray();
                for (JSONObject s : Backend.objects(t.optJSONArray("pickups"))) {
                    stops.put(obj("pickup_order", s.optInt("pickup_order"), "pickup_description", s.optString("pickup_description"),
                            "pickup_time", s.optString("pickup_time"), "is_pickup_stop", s.optBoolean("is_pickup_stop"),
                            "lat", s.optDouble("lat"), "lng", s.optDouble("lng"), "icon", url(r, s.optString("icon"))));
                }
                JSONObject res = b.byId("resorts", t.optString("resort_id"));
                data.put(obj("booking_id", t.optString("booking_id"), "lead_pax_name", t.optString("lead_pax_name"),
                        "transfer_date", t.optString("transfer_date"), "flight", t.optString("flight"),
                        "resort_name", res == null ? "" : res.optString("name"), "pickups", stops));
            }
            return obj("status", 200, "success", true, "data", data);
        }, "tuiTransferInfo.json");

        // ---------------------------------------------------------------- travellers' photos

        // every GetTravelersPhotos: user_id, limit, page, object_id, object_type -> count + photos, or error text when none
        b.route(r -> {
            List<JSONObject> list = b.all("photos", p -> p.optString("object_type").equals(r.s("object_type")) && p.optString("object_id").equals(r.s("object_id")));
            if (list.isEmpty()) return obj("error", "No photos yet. Be the first to add one!");
            list.sort(Comparator.comparingLong(Backend::created).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject p : Backend.page(r, list)) out.put(photoRow(b, r, p));
            return obj("count", String.valueOf(list.size()), "photos", out);
        }, "getTravelersPhotos");

        // UserBioTabBar.GetBioPhotos: {photos: [...]} of one user (object_type narrows, for My Photos)
        b.route(r -> {
            String type = r.s("object_type");
            List<JSONObject> list = b.all("photos", p -> p.optString("user_id").equals(r.s("user_id")) && (type.isEmpty() || p.optString("object_type").equals(type)));
            list.sort(Comparator.comparingLong(Backend::created).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject p : Backend.page(r, list)) out.put(photoRow(b, r, p));
            return obj("count", String.valueOf(list.size()), "photos", out);
        }, "getUserGallery");

        // MyPhotosTabBar.GetMyPhotos: user_id, limit, page[, object_type] -> array of the user's photo rows
        b.route(r -> {
            String type = r.s("object_type");
            List<JSONObject> list = b.all("photos", p -> p.optString("user_id").equals(r.s("user_id")) && (type.isEmpty() || p.optString("object_type").equals(type)));
            list.sort(Comparator.comparingLong(Backend::created).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject p : Backend.page(r, list)) out.put(photoRow(b, r, p));
            return out;
        }, "getMyPhotos");

        // MyPhotosTabBar.DeletePhoto: user_id, photo_id -> deleted, message (own photos only)
        b.route(r -> {
            JSONObject p = b.byId("photos", r.s("photo_id"));
            if (p == null) return obj("deleted", false, "message", "This photo could not be found.");
            if (!p.optString("user_id").equals(r.s("user_id"))) return obj("deleted", false, "message", "You can only delete your own photos.");
            b.remove("photos", x -> x == p);
            return obj("deleted", true, "message", "The photo has been deleted.");
        }, "deletePhoto");

        // TravelersPhotosGallery.LikeImage / FlagImage: toggles; success, message, count
        b.route(r -> toggle(b, r, "likes", "You like this photo.", "You no longer like this photo."), "likeTravelerPhoto");
        b.route(r -> toggle(b, r, "reports", "Thank you, the photo has been reported.", "Your report has been withdrawn."), "reportTravelerPhoto");

        // upload controllers, UploadView, GroupsTabBar/UserTabBar/GroupChat group photo:
        // query user_id[, object_type, object_id], body {"": "data:image/...;base64,..."} -> saved
        b.route(r -> {
            JSONObject u = b.user(r.s("user_id"));
            if (u == null) return obj("saved", false, "message", "Please sign in to upload photos.");
            if (r.file == null) return obj("saved", false, "message", "No image received.");
            String type = r.s("object_type").isEmpty() ? "user" : r.s("object_type");
            String oid = r.s("object_id").isEmpty() ? u.optString("id") : r.s("object_id");
            if (type.equals("group")) {
                JSONObject g = b.byId("groups", oid);
                if (g == null) return obj("saved", false, "message", "Group not found");
                put(g, "photo", b.store(r, "group" + oid));
                return obj("saved", true, "message", "The group photo has been saved.", "photo_url", url(r, g.optString("photo")));
            }
            String file = b.store(r, "photo");
            String id = b.newId();
            b.add("photos", obj("id", id, "user_id", u.optString("id"), "object_type", type, "object_id", oid, "file", file,
                    "likes", new JSONArray(), "reports", new JSONArray(), "created", System.currentTimeMillis()));
            JSONObject target = type.equals("user") ? null : b.byId(type + "s", oid);
            if (target != null) {
                String rid = type.equals("resort") ? oid : target.optString("resort_id");
                b.activity(u.optString("id"), rid, "photo", u.optString("first_name") + " added a photo of " + target.optString("name"), file);
            }
            return obj("saved", true, "message", "Your photo has been uploaded.", "photo_id", id, "photo_url", url(r, file));
        }, "uploadPhotos");
    }

    // -------------------------------------------------------------------- helpers

    private static JSONArray resortRows(Backend b, Backend.Req r, boolean top) {
        List<JSONObject> resorts = b.all("resorts", x -> true);
        if (top) {
            resorts.sort(Comparator.comparingInt((JSONObject x) -> -b.all("holidays", h -> h.optString("resort_id").equals(x.optString("id"))).size()));
        } else {
            resorts.sort(Comparator.comparing(x -> x.optString("name")));
        }
        JSONArray out = new JSONArray();
        for (JSONObject x : top ? Backend.page(r, resorts) : resorts) {
            out.put(obj("resort_id", x.optString("id"), "resort_name", x.optString("name"), "country_name", x.optString("country"),
                    "resort_photo", url(r, x.optString("photo")), "chatroom_id", x.optString("chatroom_id")));
        }
        return out;
    }

    private static JSONArray holidays(Backend b, Backend.Req r) {
        List<JSONObject> list = b.all("holidays", h -> h.optString("user_id").equals(r.s("user_id")));
        list.sort(Comparator.comparing((JSONObject h) -> Backend.daysUntil(h.optString("to")) < 0)
                .thenComparing(h -> Backend.daysUntil(h.optString("to")) < 0 ? -Backend.daysUntil(h.optString("from")) : Backend.daysUntil(h.optString("from"))));
        JSONArray out = new JSONArray();
        for (JSONObject h : Backend.page(r, list)) {
            JSONObject res = b.byId("resorts", h.optString("resort_id"));
            if (res == null) continue;
            long toStart = Backend.daysUntil(h.optString("from"));
            boolean finished = Backend.daysUntil(h.optString("to")) < 0;
            boolean ongoing = !finished && toStart <= 0;
            String message = finished ? "Finished" : ongoing ? "Enjoy your holiday!" : toStart == 1 ? "1 day to go" : toStart + " days to go";
            out.put(obj("holiday_id", h.optString("id"), "resort_id", res.optString("id"), "resort_name", res.optString("name"),
                    "resort_thumb", url(r, res.optString("photo")), "chatroom_id", res.optString("chatroom_id"),
                    "resort_location", res.optString("name") + ", " + res.optString("country"), "message", message,
                    "holiday_from", h.optString("from"), "holiday_to", h.optString("to"),
                    "holiday_from_formatted", Backend.pretty(h.optString("from")), "holiday_to_formatted", Backend.pretty(h.optString("to")),
                    "resort_description", res.optString("description"), "is_finished", finished, "ongoing", ongoing));
        }
        return out;
    }

    private static List<JSONObject> users(Backend b, JSONArray ids) {
        List<JSONObject> out = new ArrayList<>();
        for (String id : Backend.strings(ids)) {
            JSONObject u = b.user(id);
            if (u != null) out.add(u);
        }
        return out;
    }

    /** A rep ("agent_") or vendor ("vendor_") card from a user: contact, schedule, languages. */
    private static JSONObject person(Backend b, Backend.Req r, JSONObject u, String prefix) {
        JSONArray langs = new JSONArray();
        for (String lid : Backend.strings(u.optJSONArray("languages"))) {
            JSONObject l = b.byId("spoken_languages", lid);
            if (l != null) langs.put(obj("id", lid, "name", l.optString("name"), "flag_url", url(r, l.optString("flag"))));
        }
        return obj(prefix + "id", u.optString("id"), prefix + "name", Backend.fullName(u), prefix + "photo", Backend.photo(r, u),
                prefix + "email", u.optString("email"), prefix + "phone", u.optString("phone"), prefix + "facebook", u.optString("facebook"),
                prefix + "twitter", u.optString("twitter"), prefix + "instagram", u.optString("instagram"), prefix + "website", u.optString("website"),
                prefix + "availability", Backend.availability(u), "agent_has_schedule", Accounts.hasSchedule(u),
                "agent_schedule", Accounts.scheduleRows(u), "agent_has_spoken_languages", langs.length() > 0, "agent_spoken_languages", langs);
    }

    /** Adds vendors[] and the first vendor's vendor_* fields (empty when there is none). */
    private static JSONObject withVendors(Backend b, Backend.Req r, JSONObject item, JSONObject o) {
        JSONObject v = b.user(item.optString("vendor_id"));
        JSONArray vendors = new JSONArray();
        JSONObject card = v == null ? null : person(b, r, v, "vendor_");
        if (card != null) vendors.put(card);
        for (String k : new String[]{"id", "name", "photo", "email", "phone", "facebook", "twitter", "instagram", "website", "availability"}) {
            put(o, "vendor_" + k, card == null ? "" : card.optString("vendor_" + k));
        }
        put(o, "vendors", vendors);
        put(o, "show_agents", card != null);
        return o;
    }

    private static JSONArray gallery(Backend.Req r, JSONObject item) {
        JSONArray out = new JSONArray();
        JSONArray g = item.optJSONArray("gallery");
        for (int i = 0; g != null && i < g.length(); i++) {
            JSONObject x = g.optJSONObject(i);
            out.put(obj("type", x.optString("type"), "photo_link", url(r, x.optString("photo")), "video_link", url(r, x.optString("video")), "title", x.optString("title")));
        }
        return out;
    }

    private static boolean hasVideo(JSONObject item) {
        JSONArray g = item.optJSONArray("gallery");
        for (int i = 0; g != null && i < g.length(); i++) if ("video".equals(g.optJSONObject(i).optString("type"))) return true;
        return false;
    }

    private static JSONArray categories(Backend b, String collection, JSONObject item) {
        JSONArray out = new JSONArray();
        for (String id : Backend.strings(item.optJSONArray("categories"))) {
            JSONObject c = b.byId(collection, id);
            if (c != null) out.put(obj("id", id, "name", c.optString("name")));
        }
        return out;
    }

    /** Average review rating of a place, "0" when it has none. */
    static String rating(Backend b, String placeId) {
        List<JSONObject> list = b.all("reviews", v -> v.optString("place_id").equals(placeId));
        if (list.isEmpty()) return "0";
        double sum = 0;
        for (JSONObject v : list) sum += v.optInt("rating");
        return String.format(Locale.US, "%.1f", sum / list.size());
    }

    private static String when(JSONObject e) {
        long d = Backend.daysUntil(e.optString("date"));
        String day = d == 0 ? "Today" : d == 1 ? "Tomorrow" : Backend.pretty(e.optString("date"));
        return e.optString("time").isEmpty() ? day : day + " at " + e.optString("time");
    }

    private static boolean attends(Backend b, String uid, String eventId) {
        return b.first("attendances", a -> a.optString("user_id").equals(uid) && a.optString("event_id").equals(eventId)) != null;
    }

    private static boolean redeemed(Backend b, String uid, String offerId) {
        return b.first("redemptions", x -> x.optString("user_id").equals(uid) && x.optString("offer_id").equals(offerId)) != null;
    }

    private static String placeName(Backend b, JSONObject offer) {
        JSONObject p = b.byId("places", offer.optString("place_id"));
        return p == null ? "" : p.optString("name");
    }

    private static JSONObject offerRow(Backend b, Backend.Req r, JSONObject o, String uid) {
        JSONObject p = b.byId("places", o.optString("place_id"));
        JSONObject res = b.byId("resorts", o.optString("resort_id"));
        return obj("offer_id", o.optString("id"), "resort_id", o.optString("resort_id"), "offer_title", o.optString("title"),
                "offer_name", o.optString("name"), "offer_description", o.optString("description"),
                "resort_name", res == null ? "" : res.optString("name"), "place_id", o.optString("place_id"), "place_name", placeName(b, o),
                "place_photo", p == null ? "" : url(r, p.optString("thumb")), "valid_to", o.optString("valid_to"),
                "is_expired", Backend.daysUntil(o.optString("valid_to")) < 0, "is_redeemed", redeemed(b, uid, o.optString("id")));
    }

    private static JSONObject photoRow(Backend b, Backend.Req r, JSONObject p) {
        JSONObject u = b.user(p.optString("user_id"));
        String me = r.s("user_id");
        return obj("photo_id", p.optString("id"), "album_id", p.optString("object_type") + "-" + p.optString("object_id"),
                "user_id", p.optString("user_id"), "user_name", Backend.fullName(u), "user_photo", Backend.photo(r, u),
                "photo_url", url(r, p.optString("file")), "thumb_url", url(r, p.optString("file")),
                "likes", String.valueOf(p.optJSONArray("likes").length()), "user_liked", Backend.contains(p.optJSONArray("likes"), me) ? 1 : 0,
                "user_reported", Backend.contains(p.optJSONArray("reports"), me) ? 1 : 0,
                "object_type", p.optString("object_type"), "object_id", p.optString("object_id"));
    }

    private static JSONObject toggle(Backend b, Backend.Req r, String list, String on, String off) {
        JSONObject p = b.byId("photos", r.s("photo_id"));
        if (p == null || b.user(r.s("user_id")) == null) return obj("success", false, "message", "This photo could not be found.");
        JSONArray a = p.optJSONArray(list);
        boolean was = Backend.contains(a, r.s("user_id"));
        if (was) Backend.removeValue(a, r.s("user_id"));
        else a.put(r.s("user_id"));
        return obj("success", true, "message", was ? off : on, "count", String.valueOf(a.length()), "state", was ? 0 : 1);
    }
}
