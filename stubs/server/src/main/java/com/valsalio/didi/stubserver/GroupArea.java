// Stands in for the app's group server (contracts/api/group/...): creating, finding and joining
// groups, members and their roles, the group's switches, announcements, leaving and dissolving.
package com.valsalio.didi.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.javalin.http.UploadedFile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A group has one owner (authStatus 1), managers (2) and members (3). The owner and managers
 * change its name, profile, avatar and switches; only the owner makes managers, makes it open (1)
 * or private (2) and dissolves it; the owner removes anyone, a manager removes plain members.
 * The switches (1 on, 0 off): forbiddenWordsStatus mutes every plain member, sendPicturesStatus
 * stops their pictures and videos, sendConnectionStatus their links (articles), copyMessagesStauts
 * their copying, memberSingleChatStatus their private chats with other members,
 * screenshotsReminderStatus tells the group about screenshots. A private group is not listed by the
 * search by name; anyone with its code may still join it. Each change is told to the group as a
 * notice message (fromType 3xx), and the app reloads on them.
 */
public class GroupArea implements Area {

    static final int OWNER = 1;
    static final int MANAGER = 2;
    static final int MEMBER = 3;
    /** Hours messages are kept until the group picks another time. */
    static final int DEFAULT_SAVE_HOURS = 168;

    private final Map<String, Group> groups = new LinkedHashMap<>();
    private State state;

    /** One group. */
    public static final class Group {
        String id;
        String code;
        String name;
        String profile = "";
        String avatar;
        int status;
        String ownerId;
        long createdAt;
        int saveTime = DEFAULT_SAVE_HOURS;
        int memberLevelStatus;
        int screenshotsReminderStatus;
        int forbiddenWordsStatus;
        int memberSingleChatStatus;
        int sendPicturesStatus;
        int sendConnectionStatus;
        int copyMessagesStauts;
        /** userId -> member, in the order they joined. */
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<Notice> notices = new ArrayList<>();
    }

    static final class Member {
        String id;
        String userId;
        long joinTime;
        String invitedBy;
        long beOwnerTime;
        int authStatus = MEMBER;
        int muted;
        int muteNotifications;
        int stickyStatus;
    }

    static final class Notice {
        String id;
        String userId;
        String nickName;
        String content;
        String imgUrl;
        long time;
        final Set<String> readBy = new LinkedHashSet<>();
    }

    @Override
    public void register(Routes r, State s) {
        state = s;
        r.post("contracts/api/group/createGroup", this::create);
        r.post("contracts/api/group/queryGroupList", req -> {
            User me = req.user();
            JsonArray owner = new JsonArray();
            JsonArray manage = new JsonArray();
            JsonArray join = new JsonArray();
            for (Group g : groups.values()) {
                Member m = g.members.get(me.userId);
                if (m != null) {
                    (m.authStatus == OWNER ? owner : m.authStatus == MANAGER ? manage : join).add(listRow(g, me));
                }
            }
            JsonObject o = new JsonObject();
            o.add("ownerList", owner);
            o.add("manageList", manage);
            o.add("joinList", join);
            return o;
        });
        r.post("contracts/api/group/queryGroupByGroupId", req -> {
            req.user();
            return groupData(need(req.require("groupId", "gId", "id")));
        });
        // gId, queryUserId (default: the asker): his place in the group; no data when he is none of it
        r.post("contracts/api/group/queryPersonalOfGroup", req -> {
            User me = req.user();
            Group g = need(req.require("gId", "groupId"));
            String who = req.param("queryUserId");
            Member m = g.members.get(who == null ? me.userId : who);
            if (m == null || !g.members.containsKey(me.userId)) {
                return null;
            }
            return personal(g, m);
        });
        r.post("contracts/api/group/queryGroupMembers", req -> {
            User me = req.user();
            Group g = member(req.require("gId", "groupId"), me);
            List<JsonObject> out = new ArrayList<>();
            for (int role = OWNER; role <= MEMBER; role++) {
                for (Member m : g.members.values()) {
                    if (m.authStatus == role) {
                        out.add(memberRow(g, m));
                    }
                }
            }
            return out;
        });
        r.post("contracts/api/group/queryGroupByCode", req -> {
            User me = req.user();
            Group g = byCode(req.require("groupCode"));
            if (g == null) {
                return null;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("groupName", g.name);
            o.addProperty("groupAvatar", g.avatar);
            o.addProperty("groupProfile", g.profile);
            o.addProperty("groupCode", g.code);
            o.addProperty("groupStatus", g.status);
            o.addProperty("people", String.valueOf(g.members.size()));
            o.addProperty("inGroup", g.members.containsKey(me.userId) ? 1 : 0);
            o.entrySet().removeIf(e -> e.getValue().isJsonNull());
            return o;
        });
        // param: part of an open group's name, or any group's code
        r.post("contracts/api/group/queryGroupByPara", req -> {
            req.user();
            String p = req.require("param").toLowerCase(Locale.ROOT);
            List<JsonObject> out = new ArrayList<>();
            for (Group g : groups.values()) {
                if (g.code.equals(p) || (g.status == 1 && g.name.toLowerCase(Locale.ROOT).contains(p))) {
                    out.add(searchRow(g));
                }
            }
            return out;
        });
        // groupId (the id, or the code): joins the group the user was shown
        r.post("contracts/api/group/addGroupByQr", req -> {
            User me = req.user();
            String key = req.require("groupId");
            Group g = groups.containsKey(key) ? groups.get(key) : byCode(key);
            if (g == null) {
                throw new ApiError(ApiError.NOT_FOUND, "no such group");
            }
            if (g.members.containsKey(me.userId)) {
                throw new ApiError(ApiError.STATE, "already a member");
            }
            addMember(g, me.userId, null);
            event(g, me, 305, null, null);
            return g.id;
        });
        r.post("contracts/api/group/batchInviteAddGroup", this::invite);
        r.post("contracts/api/group/quitGroup", this::quit);
        r.post("contracts/api/group/releaseGroup", req -> {
            User me = req.user();
            Group g = need(req.require("gId", "groupId"));
            if (!me.userId.equals(g.ownerId)) {
                throw new ApiError(ApiError.STATE, "only the owner dissolves the group");
            }
            event(g, me, 313, null, null);
            groups.remove(g.id);
            state.log("group " + g.id + " dissolved by " + me.userId);
            return true;
        });
        r.post("contracts/api/group/setGroupBase", this::setBase);
        r.post("contracts/api/group/updateGroupPersonalInfo", this::updatePersonal);
        // groupId, content, nickName and a picture: a new announcement by the owner or a manager
        r.post("contracts/api/group/groupAnnouce", req -> {
            User me = req.user();
            Group g = manager(req.require("groupId", "gId"), me);
            Notice n = new Notice();
            n.id = String.valueOf(state.nextId());
            n.userId = me.userId;
            String nick = req.param("nickName");
            n.nickName = nick == null ? me.nickName : nick;
            n.content = req.require("content");
            n.time = System.currentTimeMillis();
            for (UploadedFile f : req.files()) {
                byte[] bytes;
                try (InputStream in = f.getContent()) {
                    bytes = in.readAllBytes();
                }
                if (bytes.length > 0 && n.imgUrl == null) {
                    n.imgUrl = state.storeFile(me.userId, f.getFilename(), f.getContentType(), bytes).url(req);
                }
            }
            g.notices.add(n);
            return noticeRow(g, n);
        });
        // gId: the announcements, newest first; reading them counts the reader once
        r.post("contracts/api/group/queryGroupAnnouce", req -> {
            User me = req.user();
            Group g = member(req.require("gId", "groupId"), me);
            List<JsonObject> out = new ArrayList<>();
            for (int i = g.notices.size() - 1; i >= 0; i--) {
                Notice n = g.notices.get(i);
                n.readBy.add(me.userId);
                out.add(noticeRow(g, n));
            }
            return out;
        });
        // the currencies a group's red packets can be in
        r.post("contracts/api/group/queryCurrencyList", req -> {
            req.user();
            List<JsonObject> out = new ArrayList<>();
            for (RedPacketArea.Currency c : RedPacketArea.CURRENCIES) {
                JsonObject o = new JsonObject();
                o.addProperty("currency", c.code);
                o.addProperty("isSelect", false);
                out.add(o);
            }
            return out;
        });
    }

    // ---- creating, inviting, leaving

    /** Fields: groupName, groupStatus (1 open, 2 private), groupOwnerUserId (the logged-in user). */
    private Object create(Req req) {
        User me = req.user();
        String owner = req.param("groupOwnerUserId");
        if (owner != null && !owner.equals(me.userId)) {
            throw new ApiError(ApiError.PARAM, "groupOwnerUserId is not the logged-in user");
        }
        String name = req.require("groupName");
        if (name.length() > 30) {
            throw new ApiError(ApiError.PARAM, "groupName is longer than 30");
        }
        state.area(TextArea.class).requireClean(name);
        int status = req.intParam("groupStatus", 1);
        if (status != 1 && status != 2) {
            throw new ApiError(ApiError.PARAM, "groupStatus must be 1 (open) or 2 (private)");
        }
        Group g = new Group();
        g.id = String.valueOf(state.nextId());
        g.code = newCode();
        g.name = name;
        g.status = status;
        g.ownerId = me.userId;
        g.createdAt = System.currentTimeMillis();
        groups.put(g.id, g);
        Member m = addMember(g, me.userId, null);
        m.authStatus = OWNER;
        m.beOwnerTime = g.createdAt;
        event(g, me, 301, null, null);
        state.log("group " + g.id + " (code " + g.code + ") created by " + me.userId);
        JsonObject o = new JsonObject();
        o.addProperty("groupId", g.id);
        return o;
    }

    /** Body: JSON [{"userId", "groupId"}, ...]: the inviter's friends brought into his groups. */
    private Object invite(Req req) {
        User me = req.user();
        JsonElement body = req.json();
        if (body == null || !body.isJsonArray()) {
            throw new ApiError(ApiError.PARAM, "the body must be a JSON list of {userId, groupId}");
        }
        Map<Group, List<String>> added = new LinkedHashMap<>();
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String userId = o.has("userId") ? o.get("userId").getAsString() : "";
            String groupId = o.has("groupId") ? o.get("groupId").getAsString() : "";
            Group g = member(groupId, me);
            if (state.userById(userId) == null) {
                throw new ApiError(ApiError.NOT_FOUND, "no such user: " + userId);
            }
            if (!g.members.containsKey(userId)) {
                addMember(g, userId, me.userId);
                added.computeIfAbsent(g, k -> new ArrayList<>()).add(userId);
            }
        }
        JsonArray out = new JsonArray();
        added.forEach((g, users) -> {
            event(g, me, 303, users, null);
            users.forEach(out::add);
        });
        return out;
    }

    /**
     * Fields: gId, and beQuitUserId to remove another member (owner: anyone; manager: plain
     * members). Without it the user leaves (the owner can't: he dissolves the group instead).
     */
    private Object quit(Req req) {
        User me = req.user();
        Group g = member(req.require("gId", "groupId"), me);
        String who = req.param("beQuitUserId");
        if (who == null || who.equals(me.userId)) {
            if (me.userId.equals(g.ownerId)) {
                throw new ApiError(ApiError.STATE, "the owner can't leave: dissolve the group");
            }
            event(g, me, 309, null, null);
            g.members.remove(me.userId);
            return true;
        }
        Member target = g.members.get(who);
        if (target == null) {
            throw new ApiError(ApiError.NOT_FOUND, "not a member");
        }
        int myRole = g.members.get(me.userId).authStatus;
        if (!(myRole == OWNER || (myRole == MANAGER && target.authStatus == MEMBER))) {
            throw new ApiError(ApiError.STATE, "you may not remove this member");
        }
        event(g, me, 312, List.of(who), null);
        g.members.remove(who);
        // the removed user's app drops the group: targetId is he, fromId the group
        state.area(ChatArea.class).notice(who, ChatArea.GROUP, who, g.id, 312, ChatArea.NOTICE, ChatArea.ref(me));
        return true;
    }

    private Member addMember(Group g, String userId, String invitedBy) {
        Member m = new Member();
        m.id = String.valueOf(state.nextId());
        m.userId = userId;
        m.joinTime = System.currentTimeMillis();
        m.invitedBy = invitedBy;
        g.members.put(userId, m);
        return m;
    }

    // ---- settings

    /**
     * Fields: id (the group), and any of groupName, groupProfile, groupStatus, saveTime (hours),
     * memberLevelStatus, the six switches, or the picture "avatorFile". Owner or manager; the
     * open/private choice is the owner's.
     */
    private Object setBase(Req req) throws Exception {
        User me = req.user();
        Group g = manager(req.require("id", "groupId"), me);
        boolean changed = false;
        String name = req.param("groupName");
        if (name != null) {
            if (name.length() > 30) {
                throw new ApiError(ApiError.PARAM, "groupName is longer than 30");
            }
            state.area(TextArea.class).requireClean(name);
            g.name = name;
            event(g, me, 316, null, null);
            changed = true;
        }
        String profile = req.param("groupProfile");
        if (profile != null) {
            state.area(TextArea.class).requireClean(profile);
            g.profile = profile;
            changed = true;
        }
        if (req.param("groupStatus") != null) {
            if (!me.userId.equals(g.ownerId)) {
                throw new ApiError(ApiError.STATE, "only the owner makes the group open or private");
            }
            int v = req.intParam("groupStatus", 0);
            if (v != 1 && v != 2) {
                throw new ApiError(ApiError.PARAM, "groupStatus must be 1 (open) or 2 (private)");
            }
            g.status = v;
            changed = true;
        }
        if (req.param("saveTime") != null) {
            int h = req.intParam("saveTime", 0);
            if (h <= 0) {
                throw new ApiError(ApiError.PARAM, "saveTime must be a number of hours");
            }
            g.saveTime = h;
            changed = true;
        }
        if (req.param("memberLevelStatus") != null) {
            g.memberLevelStatus = flag(req, "memberLevelStatus");
            changed = true;
        }
        if (req.param("forbiddenWordsStatus") != null) {
            g.forbiddenWordsStatus = flag(req, "forbiddenWordsStatus");
            event(g, me, 326, null, ref -> ref.addProperty("forbiddenWordsStatus", g.forbiddenWordsStatus));
            changed = true;
        }
        if (req.param("memberSingleChatStatus") != null) {
            g.memberSingleChatStatus = flag(req, "memberSingleChatStatus");
            event(g, me, g.memberSingleChatStatus == 1 ? 338 : 336, null, null);
            changed = true;
        }
        if (req.param("sendPicturesStatus") != null) {
            g.sendPicturesStatus = flag(req, "sendPicturesStatus");
            event(g, me, g.sendPicturesStatus == 1 ? 345 : 347, null,
                    ref -> ref.addProperty("sendPicturesStatus", g.sendPicturesStatus));
            changed = true;
        }
        if (req.param("sendConnectionStatus") != null) {
            g.sendConnectionStatus = flag(req, "sendConnectionStatus");
            event(g, me, g.sendConnectionStatus == 1 ? 349 : 351, null,
                    ref -> ref.addProperty("sendConnectionStatus", g.sendConnectionStatus));
            changed = true;
        }
        if (req.param("copyMessagesStauts") != null) {
            g.copyMessagesStauts = flag(req, "copyMessagesStauts");
            event(g, me, g.copyMessagesStauts == 1 ? 353 : 355, null,
                    ref -> ref.addProperty("copyMessagesStauts", g.copyMessagesStauts));
            changed = true;
        }
        if (req.param("screenshotsReminderStatus") != null) {
            g.screenshotsReminderStatus = flag(req, "screenshotsReminderStatus");
            event(g, me, g.screenshotsReminderStatus == 1 ? 320 : 322, null, null);
            changed = true;
        }
        for (UploadedFile f : req.files()) {
            byte[] bytes;
            try (InputStream in = f.getContent()) {
                bytes = in.readAllBytes();
            }
            if (bytes.length > 0) {
                g.avatar = state.storeFile(me.userId, f.getFilename(), f.getContentType(), bytes).url(req);
                changed = true;
                break;
            }
        }
        if (!changed) {
            throw new ApiError(ApiError.PARAM, "nothing to change");
        }
        return groupData(g);
    }

    /**
     * Fields: groupId, and either the user's own muteNotifications / stickyStatus (with id, his
     * member record), or for the member userId: authStatus 2/3 (owner only) or
     * forbiddenWordsStatus 1/0 (owner, or a manager for a plain member).
     */
    private Object updatePersonal(Req req) {
        User me = req.user();
        Group g = member(req.require("groupId", "gId"), me);
        Member mine = g.members.get(me.userId);
        boolean own = req.param("muteNotifications") != null || req.param("stickyStatus") != null;
        if (own) {
            String id = req.param("id");
            if (id != null && !id.equals(mine.id)) {
                throw new ApiError(ApiError.PARAM, "id is not your member record");
            }
            if (req.param("muteNotifications") != null) {
                mine.muteNotifications = flag(req, "muteNotifications");
            }
            if (req.param("stickyStatus") != null) {
                mine.stickyStatus = flag(req, "stickyStatus");
            }
            return personal(g, mine);
        }
        Member target = g.members.get(req.require("userId"));
        if (target == null) {
            throw new ApiError(ApiError.NOT_FOUND, "not a member");
        }
        if (req.param("authStatus") != null) {
            if (mine.authStatus != OWNER) {
                throw new ApiError(ApiError.STATE, "only the owner makes managers");
            }
            int v = req.intParam("authStatus", 0);
            if ((v != MANAGER && v != MEMBER) || target.authStatus == OWNER) {
                throw new ApiError(ApiError.PARAM, "authStatus must be 2 (manager) or 3 (member), not for the owner");
            }
            if (target.authStatus != v) {
                target.authStatus = v;
                event(g, me, v == MANAGER ? 361 : 363, List.of(target.userId), null);
            }
            return personal(g, target);
        }
        if (req.param("forbiddenWordsStatus") != null) {
            if (!(mine.authStatus == OWNER || (mine.authStatus == MANAGER && target.authStatus == MEMBER))) {
                throw new ApiError(ApiError.STATE, "you may not mute this member");
            }
            int v = flag(req, "forbiddenWordsStatus");
            if (target.muted != v) {
                target.muted = v;
                event(g, me, v == 1 ? 330 : 333, List.of(target.userId), ref -> ref.addProperty("authStatus", mine.authStatus));
            }
            return personal(g, target);
        }
        throw new ApiError(ApiError.PARAM, "nothing to change");
    }

    // ---- for the other areas

    public Group group(String id) {
        return id == null ? null : groups.get(id);
    }

    public Group byCode(String code) {
        for (Group g : groups.values()) {
            if (g.code.equals(code)) {
                return g;
            }
        }
        return null;
    }

    public boolean isMember(String groupId, String userId) {
        Group g = group(groupId);
        return g != null && g.members.containsKey(userId);
    }

    /** The members' ids; refused unless the user is one of them. */
    public Set<String> members(String groupId, String userId) {
        Group g = group(groupId);
        if (g == null) {
            throw new ApiError(ApiError.NOT_FOUND, "no such group");
        }
        if (!g.members.containsKey(userId)) {
            throw new ApiError(ApiError.STATE, "not a member of this group");
        }
        return new LinkedHashSet<>(g.members.keySet());
    }

    /**
     * Who gets a message of this type from this member; refused when he is muted, or the group's
     * switches hold plain members back (all muted; pictures and videos; links).
     */
    Set<String> sendGate(String groupId, String userId, int msgType) {
        Set<String> ids = members(groupId, userId);
        Group g = group(groupId);
        Member m = g.members.get(userId);
        if (m.muted == 1) {
            throw new ApiError(ApiError.STATE, "you are muted in this group");
        }
        if (m.authStatus == MEMBER) {
            if (g.forbiddenWordsStatus == 1) {
                throw new ApiError(ApiError.STATE, "the group is muted");
            }
            if (g.sendPicturesStatus == 1 && (msgType == 2 || msgType == 10)) {
                throw new ApiError(ApiError.STATE, "pictures are not allowed in this group");
            }
            if (g.sendConnectionStatus == 1 && msgType == 14) {
                throw new ApiError(ApiError.STATE, "links are not allowed in this group");
            }
        }
        return ids;
    }

    /** A group as search results show it (SearchFriendBean). */
    JsonObject searchRow(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("groupName", g.name);
        o.addProperty("groupAvatar", g.avatar);
        o.addProperty("groupCode", g.code);
        o.addProperty("people", String.valueOf(g.members.size()));
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }

    // ---- events

    interface RefFiller {
        void fill(JsonObject ref);
    }

    /** A notice message (fromType 3xx) in the group, for and to every member at that moment. */
    private void event(Group g, User by, int fromType, Collection<String> users, RefFiller more) {
        JsonObject ref = ChatArea.ref(by);
        if (users != null) {
            ref.add("users", ChatArea.users(state, users));
        }
        if (more != null) {
            more.fill(ref);
        }
        Set<String> all = new LinkedHashSet<>(g.members.keySet());
        state.area(ChatArea.class).post(ChatArea.GROUP, g.id, by.userId, fromType, ChatArea.NOTICE, null, ref, all, all);
    }

    // ---- rows

    private JsonObject groupData(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("groupId", g.id);
        o.addProperty("groupName", g.name);
        o.addProperty("groupStatus", g.status);
        o.addProperty("groupProfile", g.profile);
        o.addProperty("groupCode", g.code);
        o.addProperty("groupAvatar", g.avatar);
        o.addProperty("people", String.valueOf(g.members.size()));
        o.addProperty("saveTime", g.saveTime);
        o.addProperty("memberLevelStatus", g.memberLevelStatus);
        o.addProperty("screenshotsReminderStatus", g.screenshotsReminderStatus);
        o.addProperty("forbiddenWordsStatus", g.forbiddenWordsStatus);
        o.addProperty("memberSingleChatStatus", g.memberSingleChatStatus);
        o.addProperty("sendPicturesStatus", g.sendPicturesStatus);
        o.addProperty("sendConnectionStatus", g.sendConnectionStatus);
        o.addProperty("copyMessagesStauts", g.copyMessagesStauts);
        o.addProperty("userId", g.ownerId);
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }

    /** A member's place (GroupDataBean): id is his member record; forbiddenWordsStatus his own muting. */
    private JsonObject personal(Group g, Member m) {
        User u = state.userById(m.userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("groupId", g.id);
        o.addProperty("userId", m.userId);
        o.addProperty("groupName", g.name);
        o.addProperty("groupStatus", g.status);
        o.addProperty("groupCode", g.code);
        o.addProperty("groupAvatar", g.avatar);
        o.addProperty("people", String.valueOf(g.members.size()));
        o.addProperty("saveTime", g.saveTime);
        o.addProperty("joinTime", ChatArea.time(m.joinTime));
        o.addProperty("beInviteUserId", m.invitedBy);
        o.addProperty("beOwnerTime", m.beOwnerTime == 0 ? null : ChatArea.time(m.beOwnerTime));
        o.addProperty("authStatus", m.authStatus);
        o.addProperty("mutedStatus", m.muted);
        o.addProperty("forbiddenWordsStatus", m.muted);
        o.addProperty("muteNotifications", m.muteNotifications);
        o.addProperty("stickyStatus", m.stickyStatus);
        o.addProperty("nickName", u == null ? null : u.nickName);
        o.addProperty("userHeadImg", u == null ? null : u.headImg);
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }

    /** GroupMembersBean: the flags are text there. */
    private JsonObject memberRow(Group g, Member m) {
        JsonObject o = personal(g, m);
        for (String k : new String[]{"forbiddenWordsStatus", "stickyStatus"}) {
            o.addProperty(k, o.get(k).getAsString());
        }
        o.addProperty("screenshotsReminderStatus", String.valueOf(g.screenshotsReminderStatus));
        o.addProperty("memberSingleChatStatus", String.valueOf(g.memberSingleChatStatus));
        o.addProperty("sendPicturesStatus", String.valueOf(g.sendPicturesStatus));
        o.addProperty("sendConnectionStatus", String.valueOf(g.sendConnectionStatus));
        o.addProperty("copyMessagesStauts", String.valueOf(g.copyMessagesStauts));
        return o;
    }

    /** GroupChatListBean.ChatListBean. */
    private JsonObject listRow(Group g, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("groupName", g.name);
        o.addProperty("groupStatus", g.status);
        o.addProperty("groupOwnerUserId", g.ownerId);
        o.addProperty("createUserUid", g.ownerId);
        o.addProperty("groupProfile", g.profile);
        o.addProperty("memberLevalStatus", g.memberLevelStatus);
        o.addProperty("groupAvatar", g.avatar);
        o.addProperty("screenshotsReminderStatus", g.screenshotsReminderStatus);
        o.addProperty("forbiddenWordsStatus", g.forbiddenWordsStatus);
        o.addProperty("memberSingleChatStatus", g.memberSingleChatStatus);
        o.addProperty("sendPicturesStatus", g.sendPicturesStatus);
        o.addProperty("sendConnectionStatus", g.sendConnectionStatus);
        o.addProperty("copyMessagesStauts", g.copyMessagesStauts);
        o.addProperty("createTime", ChatArea.time(g.createdAt));
        o.addProperty("people", String.valueOf(g.members.size()));
        o.addProperty("saveTime", g.saveTime);
        o.addProperty("nickName", me.nickName);
        o.addProperty("groupCode", g.code);
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }

    private JsonObject noticeRow(Group g, Notice n) {
        User u = state.userById(n.userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("groupId", g.id);
        o.addProperty("userId", n.userId);
        o.addProperty("nickName", n.nickName);
        o.addProperty("userHeadImg", u == null ? null : u.headImg);
        o.addProperty("content", n.content);
        o.addProperty("imgUrl", n.imgUrl);
        o.addProperty("countRead", String.valueOf(n.readBy.size()));
        o.addProperty("updatedOn", ChatArea.time(n.time));
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }

    // ---- helpers

    private Group need(String id) {
        Group g = group(id);
        if (g == null) {
            throw new ApiError(ApiError.NOT_FOUND, "no such group");
        }
        return g;
    }

    private Group member(String id, User me) {
        Group g = need(id);
        if (!g.members.containsKey(me.userId)) {
            throw new ApiError(ApiError.STATE, "not a member of this group");
        }
        return g;
    }

    private Group manager(String id, User me) {
        Group g = member(id, me);
        if (g.members.get(me.userId).authStatus == MEMBER) {
            throw new ApiError(ApiError.STATE, "only the owner or a manager may do this");
        }
        return g;
    }

    /** A free 7-digit code (users' codes have 6 or 8 digits, so a search by code can't mix them up). */
    private String newCode() {
        while (true) {
            String c = String.valueOf(1_000_000 + state.random.nextInt(9_000_000));
            if (byCode(c) == null) {
                return c;
            }
        }
    }

    private static int flag(Req req, String name) {
        int v = req.intParam(name, -1);
        if (v != 0 && v != 1) {
            throw new ApiError(ApiError.PARAM, name + " must be 0 or 1");
        }
        return v;
    }
}
