/*
 * Stand-in for the app's real back end: people and conversations. Friends and requests, the
 * one-to-one chat, resort chats and groups (each group and each resort's "primary" group has a
 * chat room), members, invitations, blocking, pinned messages, moderators, and the unread
 * badges. Replies follow what the app's callers parse.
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

final class Social {

    private Social() {
    }

    static void register(Backend b) {
        // ---------------------------------------------------------------- friends

        // UserBioTabBar.AddFriend: user_id, friend_id -> saved (a repeated request stays saved)
        b.route(r -> {
            String me = r.s("user_id"), other = r.s("friend_id");
            JSONObject u = b.user(me), f = b.user(other);
            if (u == null || f == null || me.equals(other)) return obj("saved", false, "message", "This user could not be found.");
            JSONObject back = link(b, other, me);
            if (back != null) {
                put(back, "status", "accepted");
            } else if (link(b, me, other) == null) {
                b.add("friendships", obj("from", me, "to", other, "status", "pending", "created", System.currentTimeMillis()));
                b.notify(other, "Friend request", Backend.fullName(u) + " sent you a friend request.", u.optString("photo"));
            }
            return obj("saved", true, "message", "Your friend request has been sent.");
        }, "sendRequest");

        // ChatTabBar / UserBioTabBar SendFriendshipAnswer: user_id, friend_id, status accept|decline
        b.route(r -> {
            String me = r.s("user_id"), other = r.s("friend_id");
            JSONObject u = b.user(me);
            if (u == null || b.user(other) == null) return obj("saved", false, "message", "This user could not be found.");
            JSONObject req = link(b, other, me);
            if (req != null && req.optString("status").equals("pending")) {
                if (r.s("status").equals("accept")) {
                    put(req, "status", "accepted");
                    b.notify(other, "Friend request", Backend.fullName(u) + " accepted your friend request.", u.optString("photo"));
                } else {
                    b.remove("friendships", x -> x == req);
                }
            }
            return obj("saved", true, "message", r.s("status").equals("accept") ? "You are now friends." : "The request has been declined.");
        }, "acceptFriend");

        // ChatTabBar.GetFriends: friends ("friend") and requests to answer ("pending")
        b.route(r -> {
            String me = r.s("user_id");
            JSONArray out = new JSONArray();
            for (JSONObject f : b.all("friendships", f -> f.optString("from").equals(me) || f.optString("to").equals(me))) {
                boolean accepted = f.optString("status").equals("accepted");
                if (!accepted && !f.optString("to").equals(me)) continue;
                JSONObject o = b.user(f.optString("from").equals(me) ? f.optString("to") : f.optString("from"));
                if (o != null) out.put(friendRow(r, o, accepted ? "friend" : "pending"));
            }
            return out;
        }, "myFriends");

        // UserBioTabBar.GetBioFriends: the user's friends
        b.route(r -> {
            List<Object> rows = new ArrayList<>();
            for (String id : friends(b, r.s("user_id"))) rows.add(friendRow(r, b.user(id), "friend"));
            return Backend.toArray(Backend.page(r, rows));
        }, "getUserFriends");

        // ---------------------------------------------------------------- one-to-one chat

        // ChatTabBar.GetRecentMessages: the latest message of each conversation, newest first
        b.route(r -> {
            String me = r.s("user_id");
            List<String> partners = new ArrayList<>();
            List<JSONObject> latest = new ArrayList<>();
            List<JSONObject> mine = b.all("direct_messages", m -> m.optString("from").equals(me) || m.optString("to").equals(me));
            mine.sort(Comparator.comparingLong(Social::num).reversed());
            for (JSONObject m : mine) {
                String other = m.optString("from").equals(me) ? m.optString("to") : m.optString("from");
                if (!partners.contains(other)) {
                    partners.add(other);
                    latest.add(m);
                }
            }
            JSONArray out = new JSONArray();
            for (JSONObject m : Backend.page(r, latest)) {
                JSONObject from = b.user(m.optString("from")), to = b.user(m.optString("to"));
                String other = m.optString("from").equals(me) ? m.optString("to") : m.optString("from");
                boolean unread = b.first("direct_messages", x -> x.optString("from").equals(other) && x.optString("to").equals(me) && !x.optBoolean("read")) != null;
                out.put(obj("chat_id", m.optString("id"), "from_user", m.optString("from"), "from_name", Backend.fullName(from), "from_photo", Backend.photo(r, from),
                        "to_user", m.optString("to"), "to_name", Backend.fullName(to), "to_photo", Backend.photo(r, to),
                        "time_ago", Backend.ago(Backend.created(m)), "message", preview(m), "availability", Backend.availability(b.user(other)),
                        "is_unread", unread ? "1" : "0"));
            }
            return out;
        }, "getRecentMessages");

        // For the one-to-one chat screen (ChatViews.UserToOneChat, still to be written): user_id,
        // to_id, limit, page. Returns a JSON array of rows shaped like getGroupChat/'s (chatroom_id
        // "d<low>_<high>", chat_id ascending, message, thumb, type text|image|video|file, created,
        // time_ago, direction right|left, user_id, user_name, user_photo, is_owner 0,
        // broadcast "all"); page 1 holds the newest messages, oldest first. Marks what it shows read.
        b.route(r -> {
            String me = r.s("user_id"), other = r.s("to_id");
            if (b.user(me) == null || b.user(other) == null) return obj("error", true, "message", "This user could not be found.");
            List<JSONObject> list = b.all("direct_messages", m -> (m.optString("from").equals(me) && m.optString("to").equals(other))
                    || (m.optString("from").equals(other) && m.optString("to").equals(me)));
            for (JSONObject m : list) if (m.optString("to").equals(me)) put(m, "read", true);
            String room = "d" + Math.min(Integer.parseInt(me), Integer.parseInt(other)) + "_" + Math.max(Integer.parseInt(me), Integer.parseInt(other));
            return chatRows(b, r, list, null, room);
        }, "getChat");

        // upload controllers and the one-to-one chat: user_id, to_id, type, message or file -> saved
        b.route(r -> {
            JSONObject u = b.user(r.s("user_id")), to = b.user(r.s("to_id"));
            if (u == null || to == null) return obj("saved", false, "message", "This user could not be found.");
            JSONObject m = message(b, r);
            if (m == null) return obj("saved", false, "message", "The message is empty.");
            put(m, "from", u.optString("id"));
            put(m, "to", to.optString("id"));
            put(m, "read", false);
            b.add("direct_messages", m);
            return obj("saved", true, "message", "Message sent.", "chat_id", m.optString("id"));
        }, "sendChat");

        // CorePlaces.SendGroupMessage: user_id, message, to_id (place ids) -> one message to each place's vendor
        b.route(r -> {
            JSONObject u = b.user(r.s("user_id"));
            if (u == null) return obj("saved", false, "message", "Please sign in to send messages.");
            if (r.s("message").isEmpty()) return obj("saved", false, "message", "The message is empty.");
            int sent = 0;
            for (String pid : r.s("to_id").split(",")) {
                JSONObject p = b.byId("places", pid.trim());
                if (p == null || b.user(p.optString("vendor_id")) == null) continue;
                b.add("direct_messages", obj("id", b.newId(), "from", u.optString("id"), "to", p.optString("vendor_id"), "type", "text",
                        "message", p.optString("name") + ": " + r.s("message"), "thumb", "", "created", System.currentTimeMillis(), "read", false));
                sent++;
            }
            return sent > 0 ? obj("saved", true, "message", "Your message has been sent to " + sent + (sent == 1 ? " place." : " places."))
                    : obj("saved", false, "message", "None of these places can receive messages.");
        }, "sendGroupChat");

        // GroupChat.DeleteMessage: user_id, chat_id, chat_type -> deleted, message
        b.route(r -> {
            String me = r.s("user_id"), id = r.s("chat_id");
            JSONObject m = b.byId("messages", id);
            if (m != null) {
                JSONObject g = groupByRoom(b, m.optString("chatroom_id"));
                if (!m.optString("user_id").equals(me) && (g == null || !g.optString("owner_id").equals(me))) {
                    return obj("deleted", false, "message", "You can only delete your own messages.");
                }
                b.remove("messages", x -> x == m);
                if (g != null && id.equals(g.optString("pinned_chat_id"))) put(g, "pinned_chat_id", "");
                return obj("deleted", true, "message", "Message deleted.");
            }
            JSONObject d = b.byId("direct_messages", id);
            if (d == null) return obj("deleted", false, "message", "This message could not be found.");
            if (!d.optString("from").equals(me)) return obj("deleted", false, "message", "You can only delete your own messages.");
            b.remove("direct_messages", x -> x == d);
            return obj("deleted", true, "message", "Message deleted.");
        }, "deleteChat");

        // ---------------------------------------------------------------- groups and resort chats

        // UserTabBar.GetChat (resort_id: its groups, the resort chat first) and GroupsTabBar.GetGroups (find)
        b.route(r -> {
            String me = r.s("user_id"), q = r.s("query").toLowerCase(Locale.US), rid = r.s("resort_id");
            List<JSONObject> groups = b.all("groups", g -> g.optString("name").toLowerCase(Locale.US).contains(q)
                    && (rid.isEmpty() || g.optString("resort_id").equals(rid)) && !Backend.contains(g.optJSONArray("blocked"), me));
            groups.sort(Comparator.comparing((JSONObject g) -> !g.optBoolean("primary")).thenComparing(g -> g.optString("name")));
            JSONArray out = new JSONArray();
            for (JSONObject g : Backend.page(r, groups)) out.put(groupRow(b, r, g, me));
            return out;
        }, "getGroups");

        // GroupsTabBar.GetGroupMessages: the user's groups with their latest message
        b.route(r -> memberGroups(b, r, false), "getGroupsMessages");

        // ChatTabBar.GetResortChat: the resort chats (primary groups) the user is in
        b.route(r -> memberGroups(b, r, true), "getResortsMessages");

        // ChatTabBarResortChatFragment.LeaveChat: user_id, resort_id -> left, error
        b.route(r -> {
            JSONObject res = b.byId("resorts", r.s("resort_id"));
            JSONObject g = res == null ? null : b.byId("groups", res.optString("group_id"));
            if (g == null || !Backend.contains(Backend.list(g, "members"), r.s("user_id"))) {
                return obj("left", false, "error", "You are not in this resort chat.");
            }
            Backend.removeValue(Backend.list(g, "members"), r.s("user_id"));
            return obj("left", true, "error", "");
        }, "leaveResortChat");

        // GroupsTabBar / UserTabBar CreateGroup: user_id, privacy, group_name, resort_id, broadcast -> group_id (error text on failure)
        b.route(r -> {
            JSONObject u = b.user(r.s("user_id"));
            if (u == null) return obj("error", "Please sign in to create a group.");
            if (r.s("group_name").isEmpty()) return obj("error", "Please enter a name for the group.");
            JSONObject res = b.byId("resorts", r.s("resort_id"));
            String id = b.newId();
            JSONObject g = obj("id", id, "name", r.s("group_name"), "primary", false, "resort_id", res == null ? "" : res.optString("id"),
                    "owner_id", u.optString("id"), "chatroom_id", b.newId(), "privacy", r.s("privacy").equals("private") ? "private" : "public",
                    "broadcast", broadcast(b, r.s("broadcast"), "all"), "invite_code", code(b), "photo", "group.png",
                    "members", new JSONArray().put(u.optString("id")), "moderators", new JSONArray(), "blocked", new JSONArray(),
                    "pinned_chat_id", "", "created", System.currentTimeMillis());
            b.add("groups", g);
            return groupInfo(b, r, g);
        }, "createGroup");

        // GroupsTabBar / GroupChat ManageGroup: owner only -> updated, error
        b.route(r -> {
            JSONObject g = b.byId("groups", r.s("group_id"));
            if (g == null) return obj("updated", false, "error", "This group could not be found.");
            if (!g.optString("owner_id").equals(r.s("user_id"))) return obj("updated", false, "error", "Only the group owner can change the group.");
            if (r.s("group_name").isEmpty()) return obj("updated", false, "error", "Please enter a name for the group.");
            put(g, "name", r.s("group_name"));
            if (r.s("privacy").equals("public") || r.s("privacy").equals("private")) put(g, "privacy", r.s("privacy"));
            put(g, "broadcast", broadcast(b, r.s("broadcast"), g.optString("broadcast")));
            if (!g.optBoolean("primary") && r.p.containsKey("resort_id")) {
                put(g, "resort_id", b.byId("resorts", r.s("resort_id")) == null ? "" : r.s("resort_id"));
            }
            return obj("updated", true, "error", "");
        }, "changeGroup");

        // GroupsTabBar / GroupChat LeaveGroup: left, error
        b.route(r -> {
            JSONObject g = b.byId("groups", r.s("group_id"));
            if (g == null || !Backend.contains(Backend.list(g, "members"), r.s("user_id"))) return obj("left", false, "error", "You are not a member of this group.");
            if (g.optString("owner_id").equals(r.s("user_id"))) return obj("left", false, "error", "The owner cannot leave the group. Delete it instead.");
            Backend.removeValue(Backend.list(g, "members"), r.s("user_id"));
            Backend.removeValue(Backend.list(g, "moderators"), r.s("user_id"));
            return obj("left", true, "error", "");
        }, "leaveGroup");

        // GroupsTabBar / GroupChat DeleteGroup: owner only -> deleted, error
        b.route(r -> {
            JSONObject g = b.byId("groups", r.s("group_id"));
            if (g == null) return obj("deleted", false, "error", "This group could not be found.");
            if (!g.optString("owner_id").equals(r.s("user_id")) || g.optBoolean("primary")) {
                return obj("deleted", false, "error", "Only the group owner can delete the group.");
            }
            b.remove("groups", x -> x == g);
            b.remove("messages", m -> m.optString("chatroom_id").equals(g.optString("chatroom_id")));
            return obj("deleted", true, "error", "");
        }, "deleteGroup");

        // GroupsTabBar / UserTabBar JoinGroup: user_id, invite_code -> joined, error + the group
        b.route(r -> {
            JSONObject g = b.first("groups", x -> x.optString("invite_code").equalsIgnoreCase(r.s("invite_code")));
            if (b.user(r.s("user_id")) == null || g == null) return obj("joined", false, "error", "This invite code is not valid.");
            if (Backend.contains(g.optJSONArray("blocked"), r.s("user_id"))) return obj("joined", false, "error", "You cannot join this group.");
            if (!Backend.contains(Backend.list(g, "members"), r.s("user_id"))) Backend.list(g, "members").put(r.s("user_id"));
            JSONObject o = groupInfo(b, r, g);
            put(o, "joined", true);
            put(o, "error", "");
            return o;
        }, "joinWithCodeGroup");

        // JoinGroupPublic (to_id = self) and GroupsInviteFriends.InviteUsers (to_id comma list) -> invited, error
        b.route(r -> {
            String me = r.s("user_id");
            JSONObject g = b.byId("groups", r.s("group_id"));
            JSONObject u = b.user(me);
            if (g == null || u == null) return obj("invited", false, "error", "This group could not be found.");
            JSONArray members = Backend.list(g, "members");
            List<String> ids = new ArrayList<>();
            for (String id : r.s("to_id").split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
            if (ids.size() == 1 && ids.get(0).equals(me)) {
                if (Backend.contains(g.optJSONArray("blocked"), me)) return obj("invited", false, "error", "You cannot join this group.");
                if (!Backend.contains(members, me) && g.optString("privacy").equals("private")) {
                    return obj("invited", false, "error", "This group is private. Join it with its invite code.");
                }
                if (!Backend.contains(members, me)) members.put(me);
                return obj("invited", true, "error", "");
            }
            if (!Backend.contains(members, me)) return obj("invited", false, "error", "Only members can invite to this group.");
            int added = 0;
            for (String id : ids) {
                JSONObject f = b.user(id);
                if (f == null || Backend.contains(members, id) || Backend.contains(g.optJSONArray("blocked"), id)) continue;
                members.put(id);
                added++;
                b.notify(id, "Group", Backend.fullName(u) + " added you to the group " + g.optString("name") + ".", g.optString("photo"));
            }
            return added > 0 ? obj("invited", true, "error", "") : obj("invited", false, "error", "Nobody could be added.");
        }, "addUserGroup");

        // GroupsManageGroupUsers.BlockUsers: owner removes and blocks to_id (comma list) -> removed, error
        b.route(r -> {
            JSONObject g = b.byId("groups", r.s("group_id"));
            if (g == null) return obj("removed", false, "error", "This group could not be found.");
            if (!g.optString("owner_id").equals(r.s("user_id"))) return obj("removed", false, "error", "Only the group owner can remove members.");
            int removed = 0;
            for (String id : r.s("to_id").split(",")) {
                id = id.trim();
                if (id.isEmpty() || id.equals(g.optString("owner_id")) || !Backend.contains(Backend.list(g, "members"), id)) continue;
                Backend.removeValue(Backend.list(g, "members"), id);
                Backend.removeValue(Backend.list(g, "moderators"), id);
                if (!Backend.contains(Backend.list(g, "blocked"), id)) Backend.list(g, "blocked").put(id);
                removed++;
            }
            return removed > 0 ? obj("removed", true, "error", "") : obj("removed", false, "error", "Nobody was removed.");
        }, "blockUserGroup");

        // GroupsViewGroupMembers / GroupsManageGroupUsers / GroupChat mentions: group_id[, query, limit, page]
        b.route(r -> {
            JSONObject g = b.byId("groups", r.s("group_id"));
            if (g == null) return obj("error", true, "message", "This group could not be found.");
            return people(b, r, Backend.strings(Backend.list(g, "members")));
        }, "getGroupChatUsers");

        // GroupsViewGroupMembers (from a resort chat): resort_id, query, limit, page
        b.route(r -> {
            JSONObject res = b.byId("resorts", r.s("resort_id"));
            JSONObject g = res == null ? null : b.byId("groups", res.optString("group_id"));
            if (g == null) return obj("error", true, "message", "This resort chat could not be found.");
            return people(b, r, Backend.strings(Backend.list(g, "members")));
        }, "getResortChatUsersList");

        // ResortToOneChat.GetResortUsers (mentions): user_id, chatroom_id -> the room's member rows
        b.route(r -> {
            JSONObject g = groupByRoom(b, r.s("chatroom_id"));
            if (g == null) return obj("error", true, "message", "This chat could not be found.");
            return people(b, r, Backend.strings(Backend.list(g, "members")));
        }, "getResortChatUsers");

        // GroupsInviteFriends.GetGroupUsersToInvite: the user's friends who are not in the group
        b.route(r -> {
            JSONObject g = b.byId("groups", r.s("group_id"));
            if (g == null) return obj("error", true, "message", "This group could not be found.");
            List<String> ids = new ArrayList<>();
            for (String id : friends(b, r.s("user_id"))) {
                if (!Backend.contains(Backend.list(g, "members"), id) && !Backend.contains(g.optJSONArray("blocked"), id)) ids.add(id);
            }
            return people(b, r, ids);
        }, "getGroupUsersToInvite");

        // GroupChat GetChatMessages / GetMoreMessages / GetNewChatMessages: user_id, chatroom_id, limit, page.
        // Page 1 holds the newest messages; each page is in ascending chat_id order.
        Backend.Route roomChat = r -> {
            JSONObject g = groupByRoom(b, r.s("chatroom_id"));
            if (g == null) return obj("error", true, "message", "This chat could not be found.");
            if (Backend.contains(g.optJSONArray("blocked"), r.s("user_id"))) return obj("error", true, "message", "You have been removed from this group.");
            List<JSONObject> list = b.all("messages", m -> m.optString("chatroom_id").equals(g.optString("chatroom_id")));
            if (!list.isEmpty() && b.user(r.s("user_id")) != null) {
                long max = 0;
                for (JSONObject m : list) max = Math.max(max, num(m));
                lastRead(b, r.s("user_id")).put(g.optString("chatroom_id"), String.valueOf(max));
            }
            return chatRows(b, r, list, g, g.optString("chatroom_id"));
        };
        b.route(roomChat, "getGroupChat");
        // For the resort chat screen (ChatViews.ResortToOneChat, still to be written): user_id,
        // chatroom_id (the resort's), limit, page; the same rows as getGroupChat/ (JSON array,
        // page 1 newest, ascending chat_id; direction, is_owner 1 for the room's owner, broadcast).
        b.route(roomChat, "getResortChat");

        // GroupChat.SendMessage / SendDocument and the upload controllers: user_id, chatroom_id, type, message or file
        Backend.Route roomSend = r -> {
            JSONObject u = b.user(r.s("user_id"));
            JSONObject g = groupByRoom(b, r.s("chatroom_id"));
            if (u == null || g == null) return obj("saved", false, "message", "This chat could not be found.");
            String me = u.optString("id");
            JSONArray members = Backend.list(g, "members");
            if (Backend.contains(g.optJSONArray("blocked"), me)) return obj("saved", false, "message", "You have been removed from this group.");
            if (!Backend.contains(members, me)) {
                if (g.optString("privacy").equals("private")) return obj("saved", false, "message", "You are not a member of this group.");
                members.put(me);
            }
            if (g.optString("broadcast").equals("moderators") && !isAdmin(g, me)) return obj("saved", false, "message", "Only moderators can write in this chat.");
            JSONObject m = message(b, r);
            if (m == null) return obj("saved", false, "message", "The message is empty.");
            put(m, "chatroom_id", g.optString("chatroom_id"));
            put(m, "user_id", me);
            b.add("messages", m);
            lastRead(b, me).put(g.optString("chatroom_id"), m.optString("id"));
            return obj("saved", true, "message", "Message sent.", "chat_id", m.optString("id"));
        };
        b.route(roomSend, "sendGroupUserChat", "sendResortChat");

        // GroupChat.GetTopMessage "get": chat_id + message of the pin (absent when none), is_owner, primary, broadcast
        b.route(r -> {
            JSONObject g = b.byId("groups", r.s("group_id"));
            if (g == null) return obj("error", "This group could not be found.");
            JSONObject o = obj("is_owner", isAdmin(g, r.s("user_id")) ? 1 : 0, "primary", g.optBoolean("primary"), "broadcast", g.optString("broadcast"));
            JSONObject pin = b.byId("messages", g.optString("pinned_chat_id"));
            if (pin != null) {
                put(o, "chat_id", pin.optString("id"));
                put(o, "message", pin.optString("type").equals("text") ? pin.optString("message") : preview(pin));
            }
            return o;
        }, "getPinToTopChat");

        // "set": user_id, group_id, chat_id -> pinned
        b.route(r -> {
            JSONObject g = b.byId("groups", r.s("group_id"));
            JSONObject m = b.byId("messages", r.s("chat_id"));
            if (g == null || m == null || !m.optString("chatroom_id").equals(g.optString("chatroom_id"))) return obj("pinned", false, "error", "This message could not be found.");
            if (!isAdmin(g, r.s("user_id"))) return obj("pinned", false, "error", "Only the group owner can pin messages.");
            put(g, "pinned_chat_id", m.optString("id"));
            return obj("pinned", true, "chat_id", m.optString("id"));
        }, "setPinToTopChat");

        // "delete": user_id, group_id -> removed
        b.route(r -> {
            JSONObject g = b.byId("groups", r.s("group_id"));
            if (g == null || !isAdmin(g, r.s("user_id"))) return obj("removed", false, "error", "Only the group owner can unpin messages.");
            put(g, "pinned_chat_id", "");
            return obj("removed", true);
        }, "removePinToTopChat");

        // GroupChat.GetModerators: array of {user_id, user_name, user_photo, availability}, or error text
        b.route(r -> {
            JSONObject g = b.byId("groups", r.s("group_id"));
            if (g == null) return obj("error", "This group could not be found.");
            List<String> ids = new ArrayList<>();
            ids.add(g.optString("owner_id"));
            ids.addAll(Backend.strings(g.optJSONArray("moderators")));
            JSONObject res = g.optBoolean("primary") ? b.byId("resorts", g.optString("resort_id")) : null;
            if (res != null) ids.addAll(Backend.strings(res.optJSONArray("reps")));
            JSONArray out = new JSONArray();
            List<String> seen = new ArrayList<>();
            for (String id : ids) {
                JSONObject u = b.user(id);
                if (u == null || seen.contains(id)) continue;
                seen.add(id);
                out.put(obj("user_id", id, "user_name", Backend.fullName(u), "user_photo", Backend.photo(r, u), "availability", Backend.availability(u)));
            }
            return out;
        }, "getGroupModerators");

        // BadgeTask: total, chat{recent, friends, resort}, menu{...}: counts of what is unread
        b.route(r -> {
            String me = r.s("user_id");
            int recent = b.all("direct_messages", m -> m.optString("to").equals(me) && !m.optBoolean("read")).size();
            int requests = b.all("friendships", f -> f.optString("to").equals(me) && f.optString("status").equals("pending")).size();
            int resort = 0, groups = 0;
            for (JSONObject g : b.all("groups", g -> Backend.contains(Backend.list(g, "members"), me))) {
                int n = unread(b, g, me);
                if (g.optBoolean("primary")) resort += n;
                else groups += n;
            }
            int notes = b.all("notifications", n -> (n.optString("user_id").isEmpty() || n.optString("user_id").equals(me))
                    && !Backend.contains(n.optJSONArray("read_by"), me)).size();
            JSONObject menu = obj("my-account", "0", "notification-center", String.valueOf(notes), "my-holidays", "0",
                    "live-chat", String.valueOf(recent + resort), "my-photos", "0", "my-friends", String.valueOf(requests),
                    "groups", String.valueOf(groups), "resorts", "0", "offers-vouchers", "0");
            return obj("total", String.valueOf(recent + requests + resort + groups + notes),
                    "chat", obj("recent", String.valueOf(recent), "friends", String.valueOf(requests), "resort", String.valueOf(resort)), "menu", menu);
        }, "getUserBadges");
    }

    // -------------------------------------------------------------------- helpers

    /** "friends", "sent" (me asked), "pending" (they asked) or "unknown", as UserBioProfile reads it. */
    static String friendship(Backend b, String me, String other) {
        JSONObject mine = link(b, me, other), theirs = link(b, other, me);
        if ((mine != null && mine.optString("status").equals("accepted")) || (theirs != null && theirs.optString("status").equals("accepted"))) return "friends";
        if (mine != null) return "sent";
        if (theirs != null) return "pending";
        return "unknown";
    }

    private static JSONObject link(Backend b, String from, String to) {
        return b.first("friendships", f -> f.optString("from").equals(from) && f.optString("to").equals(to));
    }

    private static List<String> friends(Backend b, String me) {
        List<String> out = new ArrayList<>();
        for (JSONObject f : b.all("friendships", f -> f.optString("status").equals("accepted") && (f.optString("from").equals(me) || f.optString("to").equals(me)))) {
            String id = f.optString("from").equals(me) ? f.optString("to") : f.optString("from");
            if (b.user(id) != null && !out.contains(id)) out.add(id);
        }
        return out;
    }

    private static JSONObject friendRow(Backend.Req r, JSONObject u, String status) {
        return obj("user_id", u.optString("id"), "user_first_name", u.optString("first_name"), "user_last_name", u.optString("last_name"),
                "user_photo", Backend.photo(r, u), "status", status, "availability", Backend.availability(u));
    }

    /** Member rows of these users, narrowed by query and paged. */
    private static JSONArray people(Backend b, Backend.Req r, List<String> ids) {
        String q = r.s("query").toLowerCase(Locale.US);
        List<JSONObject> rows = new ArrayList<>();
        for (String id : ids) {
            JSONObject u = b.user(id);
            if (u != null && Backend.fullName(u).toLowerCase(Locale.US).contains(q)) rows.add(Backend.memberRow(r, u));
        }
        return Backend.toArray(Backend.page(r, rows));
    }

    private static long num(JSONObject m) {
        try {
            return Long.parseLong(m.optString("id"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject groupByRoom(Backend b, String room) {
        return room.isEmpty() ? null : b.first("groups", g -> g.optString("chatroom_id").equals(room));
    }

    private static boolean isAdmin(JSONObject g, String uid) {
        return g.optString("owner_id").equals(uid) || Backend.contains(g.optJSONArray("moderators"), uid);
    }

    private static String broadcast(Backend b, String key, String fallback) {
        return b.state().optJSONObject("broadcast").has(key) ? key : fallback;
    }

    private static String code(Backend b) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        Random rnd = new Random();
        while (true) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < 6; i++) s.append(chars.charAt(rnd.nextInt(chars.length())));
            if (b.first("groups", g -> g.optString("invite_code").equals(s.toString())) == null) return s.toString();
        }
    }

    private static JSONObject lastRead(Backend b, String uid) {
        JSONObject all = b.map("last_read");
        JSONObject mine = all.optJSONObject(uid);
        if (mine == null) {
            mine = new JSONObject();
            put(all, uid, mine);
        }
        return mine;
    }

    private static int unread(Backend b, JSONObject g, String me) {
        long seen = 0;
        try {
            seen = Long.parseLong(lastRead(b, me).optString(g.optString("chatroom_id"), "0"));
        } catch (NumberFormatException ignored) {
            // treated as nothing read
        }
        final long last = seen;
        return b.all("messages", m -> m.optString("chatroom_id").equals(g.optString("chatroom_id")) && num(m) > last && !m.optString("user_id").equals(me)).size();
    }

    /** A new message from the request: text in "message", or an uploaded image, video or file. */
    private static JSONObject message(Backend b, Backend.Req r) {
        String type = r.s("type");
        String text, thumb = "";
        if (r.file != null) {
            String ext = r.fileExt == null ? "" : r.fileExt;
            if (type.isEmpty() || type.equals("text")) type = ext.equals("mp4") ? "video" : ext.matches("png|jpg|jpeg|gif") ? "image" : "file";
            text = b.store(r, type);
            thumb = type.equals("image") ? text : type.equals("file") ? "file.png" : "";
        } else {
            text = r.s("message");
            type = "text";
            if (text.isEmpty()) return null;
        }
        return obj("id", b.newId(), "type", type, "message", text, "thumb", thumb, "created", System.currentTimeMillis());
    }

    private static String preview(JSONObject m) {
        switch (m.optString("type")) {
            case "image":
                return "Sent a photo";
            case "video":
                return "Sent a video";
            case "file":
                return "Sent a file";
            default:
                return m.optString("message");
        }
    }

    /** Chat rows as GroupChat parses them; page 1 is the newest page, each page oldest first. */
    private static JSONArray chatRows(Backend b, Backend.Req r, List<JSONObject> list, JSONObject g, String room) {
        String me = r.s("user_id");
        list.sort(Comparator.comparingLong(Social::num).reversed());
        List<JSONObject> page = new ArrayList<>(Backend.page(r, list));
        java.util.Collections.reverse(page);
        JSONArray out = new JSONArray();
        for (JSONObject m : page) {
            String author = m.has("from") ? m.optString("from") : m.optString("user_id");
            JSONObject u = b.user(author);
            boolean media = !m.optString("type").equals("text");
            out.put(obj("chatroom_id", room, "chat_id", m.optString("id"), "message", media ? url(r, m.optString("message")) : m.optString("message"),
                    "thumb", url(r, m.optString("thumb")), "type", m.optString("type"), "created", Backend.stamp(Backend.created(m)),
                    "time_ago", Backend.ago(Backend.created(m)), "direction", author.equals(me) ? "right" : "left",
                    "user_id", author, "user_name", Backend.fullName(u), "user_photo", Backend.photo(r, u),
                    "is_owner", g != null && isAdmin(g, author) ? 1 : 0, "broadcast", g == null ? "all" : g.optString("broadcast")));
        }
        return out;
    }

    /** The groups (resort chats when primary) the user is in, with their latest message, newest first. */
    private static JSONArray memberGroups(Backend b, Backend.Req r, boolean primary) {
        String me = r.s("user_id");
        List<JSONObject> groups = b.all("groups", g -> Backend.contains(Backend.list(g, "members"), me) && (!primary || g.optBoolean("primary")));
        groups.sort(Comparator.comparingLong((JSONObject g) -> {
            JSONObject last = lastMessage(b, g);
            return last != null ? Backend.created(last) : g.optLong("created", 0);
        }).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject g : Backend.page(r, groups)) out.put(groupRow(b, r, g, me));
        return out;
    }

    private static JSONObject lastMessage(Backend b, JSONObject g) {
        List<JSONObject> list = b.all("messages", m -> m.optString("chatroom_id").equals(g.optString("chatroom_id")));
        list.sort(Comparator.comparingLong(Social::num).reversed());
        return list.isEmpty() ? null : list.get(0);
    }

    /** The group's own fields, as createGroup/ and joinWithCodeGroup/ hand them back. */
    private static JSONObject groupInfo(Backend b, Backend.Req r, JSONObject g) {
        JSONObject res = b.byId("resorts", g.optString("resort_id"));
        return obj("group_id", g.optString("id"), "group_name", g.optString("name"), "group_photo", url(r, g.optString("photo")),
                "chatroom_id", g.optString("chatroom_id"), "chatroom_name", g.optString("name"), "privacy", g.optString("privacy"),
                "broadcast", g.optString("broadcast"), "invite_code", g.optString("invite_code"),
                "share_text", "Join my group \"" + g.optString("name") + "\" in the app with the invite code " + g.optString("invite_code") + ".",
                "resort_id", res == null ? "" : res.optString("id"), "resort_name", res == null ? "" : res.optString("name"),
                "resort_photo", res == null ? "" : url(r, res.optString("photo")), "count_users", String.valueOf(Backend.list(g, "members").length()),
                "primary", g.optBoolean("primary"));
    }

    /** A group row for the group lists: the group, the user's relation to it, and its latest message. */
    private static JSONObject groupRow(Backend b, Backend.Req r, JSONObject g, String me) {
        JSONObject o = groupInfo(b, r, g);
        put(o, "is_group_owner", g.optString("owner_id").equals(me) ? 1 : 0);
        put(o, "is_joined", Backend.contains(Backend.list(g, "members"), me));
        put(o, "is_unread", unread(b, g, me) > 0 ? "1" : "0");
        JSONObject m = lastMessage(b, g);
        JSONObject u = m == null ? null : b.user(m.optString("user_id"));
        put(o, "chat_id", m == null ? "" : m.optString("id"));
        put(o, "message", m == null ? "" : preview(m));
        put(o, "thumb", m == null ? "" : url(r, m.optString("thumb")));
        put(o, "type", m == null ? "" : m.optString("type"));
        put(o, "created", m == null ? "" : Backend.stamp(Backend.created(m)));
        put(o, "time_ago", m == null ? "" : Backend.ago(Backend.created(m)));
        put(o, "direction", m != null && m.optString("user_id").equals(me) ? "right" : "left");
        put(o, "user_id", m == null ? "" : m.optString("user_id"));
        put(o, "user_name", Backend.fullName(u));
        put(o, "user_photo", m == null ? "" : Backend.photo(r, u));
        return o;
    }
}
