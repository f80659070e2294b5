// Stands in for the app's contacts server (contracts/api/...): friends, friend requests, a user's
// card, search by code, the address book match, the settings of a single chat, and reports.
package com.valsalio.didi.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.javalin.http.UploadedFile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A friend request (friendsapply/add) waits with applyStatus -1 until the other user accepts (1)
 * or rejects (0) it with friendsapply/updateSimple; only an accepted one makes the two friends, in
 * both lists at once. Each side of a friendship has its own record id and its own chat settings
 * (usersession: pinned, muted, how many hours messages are kept).
 */
public class ContactArea implements Area {

    static final int PENDING = -1;
    static final int ACCEPTED = 1;
    static final int REJECTED = 0;
    /** Hours a single chat's messages are kept until the user picks another time. */
    static final String DEFAULT_EXPIRE_HOURS = "168";

    /** Report reasons: id, English, Chinese. */
    private static final String[][] REPORT_TYPES = {
            {"1", "Spam or advertising", "垃圾广告"},
            {"2", "Fraud", "诈骗"},
            {"3", "Pornography", "色情"},
            {"4", "Violence or threats", "暴力威胁"},
            {"5", "Harassment", "骚扰"},
            {"6", "Illegal content", "违法内容"},
            {"7", "Other", "其他"},
    };

    private final Map<String, Request> requests = new LinkedHashMap<>();
    /** userId -> friendId -> his side of the friendship. */
    private final Map<String, Map<String, Friend>> friends = new LinkedHashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private State state;

    static final class Request {
        String id;
        /** Who asked. */
        String userId;
        /** Whom he asked. */
        String friendId;
        String content;
        long applyTime;
        int applyStatus = PENDING;
        long noticeId;
    }

    static final class Friend {
        String id;
        String userId;
        String friendId;
        long since;
        int topFlag;
        int noNoticeFlag;
        String msgExpireTime = DEFAULT_EXPIRE_HOURS;
    }

    @Override
    public void register(Routes r, State s) {
        state = s;
        // a friend's new public key: each friend's app reloads the friend list (msgType 13)
        s.on("rsaPub", (u, pub) -> {
            for (String f : friends.getOrDefault(u.userId, Map.of()).keySet()) {
                chat().push(f, ChatArea.SINGLE, f, u.userId, 997, 13);
            }
        });

        r.post("contracts/api/friends/list", req -> {
            User me = req.user();
            List<JsonObject> rows = new ArrayList<>();
            for (Friend f : friends.getOrDefault(me.userId, Map.of()).values()) {
                rows.add(friendRow(f));
            }
            return pageOf(rows);
        });
        r.post("contracts/api/friends/delete", this::deleteFriend);

        r.post("contracts/api/friendsapply/add", this::addRequest);
        // friendId: the user; the requests made to him, newest first, with their state
        r.post("contracts/api/friendsapply/list", req -> {
            User me = req.user();
            List<JsonObject> rows = new ArrayList<>();
            List<Request> list = new ArrayList<>(requests.values());
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).friendId.equals(me.userId)) {
                    rows.add(requestRow(list.get(i)));
                }
            }
            return pageOf(rows);
        });
        r.post("contracts/api/friendsapply/updateSimple", this::answerRequest);

        // id: a user's card as the asking user sees it
        r.post("contracts/api/user/info", req -> {
            User me = req.user();
            User u = state.userById(req.require("id"));
            if (u == null) {
                throw new ApiError(ApiError.NOT_FOUND, "no such user");
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", u.userId);
            o.addProperty("userNickName", u.nickName);
            o.addProperty("userHeadImg", u.headImg);
            o.addProperty("inviteCode", u.inviteCode);
            o.addProperty("personalSign", u.personalSign);
            o.addProperty("invitationCount", String.valueOf(invited(u)));
            o.addProperty("level", u.level);
            boolean friend = areFriends(me.userId, u.userId);
            o.addProperty("friendType", friend ? 1 : 0);
            o.addProperty("isFriend", friend);
            o.entrySet().removeIf(e -> e.getValue().isJsonNull());
            return o;
        });
        // code: the user with this invite code (or login name or id), and the group with this code
        r.post("contracts/api/user/queryByCode", req -> {
            User me = req.user();
            String code = req.require("code");
            List<JsonObject> out = new ArrayList<>();
            User u = state.findUser(code);
            if (u != null) {
                out.add(userCard(me, u));
            }
            GroupArea.Group g = groups().byCode(code);
            if (g != null) {
                out.add(groups().searchRow(g));
            }
            return out;
        });
        // mobiles: the phone book's numbers, comma-separated (spaces, dashes, "+" inside are dropped); the users registered with them
        r.post("contracts/api/user/queryAddressBook", req -> {
            User me = req.user();
            Set<String> numbers = new LinkedHashSet<>();
            for (String n : req.require("mobiles").split("[,;]+")) {
                String digits = n.replaceAll("\\D", "");
                if (digits.length() >= 5) {
                    numbers.add(digits);
                }
            }
            List<JsonObject> out = new ArrayList<>();
            for (User u : state.users()) {
                if (u.mobile == null || u.userId.equals(me.userId)) {
                    continue;
                }
                for (String n : numbers) {
                    // a number may carry a country code (up to 4 digits) or a trunk 0 in front
                    if (n.endsWith(u.mobile) && n.length() - u.mobile.length() <= 4) {
                        JsonObject o = userCard(me, u);
                        o.addProperty("mobile", u.mobile);
                        o.addProperty("personalSign", u.personalSign);
                        o.addProperty("invitationCount", String.valueOf(invited(u)));
                        o.addProperty("level", u.level);
                        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
                        out.add(o);
                        break;
                    }
                }
            }
            return out;
        });

        // userId, friendId: the user's settings of this chat (one row while they are friends)
        r.post("contracts/api/usersession/list", req -> {
            User me = req.user();
            Friend f = friends.getOrDefault(me.userId, Map.of()).get(req.require("friendId"));
            JsonObject o = new JsonObject();
            JsonArray rows = new JsonArray();
            if (f != null) {
                rows.add(sessionRow(f));
            }
            o.add("rows", rows);
            return o;
        });
        // id, userId, friendId and one of topFlag, noNoticeFlag (0/1), msgExpireTime (hours)
        r.post("contracts/api/usersession/update", req -> {
            User me = req.user();
            Friend f = friends.getOrDefault(me.userId, Map.of()).get(req.require("friendId"));
            if (f == null) {
                throw new ApiError(ApiError.STATE, "not friends");
            }
            String id = req.param("id");
            if (id != null && !id.equals(f.id)) {
                throw new ApiError(ApiError.PARAM, "id is not this chat's settings");
            }
            boolean changed = false;
            if (req.param("topFlag") != null) {
                f.topFlag = flag(req, "topFlag");
                changed = true;
            }
            if (req.param("noNoticeFlag") != null) {
                f.noNoticeFlag = flag(req, "noNoticeFlag");
                changed = true;
            }
            if (req.param("msgExpireTime") != null) {
                int hours = req.intParam("msgExpireTime", 0);
                if (hours <= 0) {
                    throw new ApiError(ApiError.PARAM, "msgExpireTime must be a number of hours");
                }
                f.msgExpireTime = String.valueOf(hours);
                changed = true;
            }
            if (!changed) {
                throw new ApiError(ApiError.PARAM, "nothing to change");
            }
            return sessionRow(f);
        });

        r.post("contracts/api/imimpeachtype/list", req -> {
            req.user();
            String lang = req.header("Content-Language");
            boolean zh = lang != null && lang.toLowerCase().startsWith("zh");
            JsonArray rows = new JsonArray();
            for (String[] t : REPORT_TYPES) {
                rows.add(reportType(t, zh));
            }
            JsonObject o = new JsonObject();
            o.add("rows", rows);
            return o;
        });
        r.post("contracts/api/impeach/add", this::addReport);
    }

    // ---- friend requests

    /** Fields: userId (the asker), friendId (whom he asks: id, invite code or login), content. */
    private Object addRequest(Req req) {
        User me = req.user();
        String userId = req.param("userId");
        if (userId != null && !userId.equals(me.userId)) {
            throw new ApiError(ApiError.PARAM, "userId is not the logged-in user");
        }
        User to = state.findUser(req.require("friendId"));
        if (to == null) {
            throw new ApiError(ApiError.NOT_FOUND, "no such user");
        }
        if (to.userId.equals(me.userId)) {
            throw new ApiError(ApiError.PARAM, "you can't add yourself");
        }
        if (areFriends(me.userId, to.userId)) {
            throw new ApiError(ApiError.EXISTS, "already friends");
        }
        String content = req.param("content");
        // asking again replaces the waiting request
        Request q = null;
        for (Request x : requests.values()) {
            if (x.applyStatus == PENDING && x.userId.equals(me.userId) && x.friendId.equals(to.userId)) {
                q = x;
            }
        }
        if (q == null) {
            q = new Request();
            q.id = String.valueOf(state.nextId());
            q.userId = me.userId;
            q.friendId = to.userId;
        } else {
            requests.remove(q.id);
            chat().dropNotice(to.userId, q.noticeId);
        }
        q.content = content == null ? "" : content;
        q.applyTime = System.currentTimeMillis();
        requests.put(q.id, q);
        JsonObject ref = ChatArea.ref(me);
        ref.add("users", ChatArea.users(state, List.of(to.userId)));
        q.noticeId = chat().notice(to.userId, ChatArea.SINGLE, to.userId, me.userId, 212, ChatArea.NOTICE, ref).msgId;
        state.log("friend request " + q.id + ": " + me.userId + " -> " + to.userId);
        return requestRow(q);
    }

    /**
     * Fields: id (the request), userId (who asked), friendId (who answers: the logged-in user),
     * applyStatus 1 accept, 0 reject. Accepting makes both friends and tells both (fromType 222);
     * rejecting tells the asker (fromType 215).
     */
    private Object answerRequest(Req req) {
        User me = req.user();
        Request q = requests.get(req.require("id"));
        if (q == null) {
            throw new ApiError(ApiError.NOT_FOUND, "no such friend request");
        }
        if (!q.friendId.equals(me.userId)) {
            throw new ApiError(ApiError.STATE, "this request was not made to you");
        }
        String asker = req.param("userId");
        if (asker != null && !asker.equals(q.userId)) {
            throw new ApiError(ApiError.PARAM, "userId is not the one who asked");
        }
        if (q.applyStatus != PENDING) {
            throw new ApiError(ApiError.STATE, "this request is answered already");
        }
        int status = req.intParam("applyStatus", -2);
        if (status != ACCEPTED && status != REJECTED) {
            throw new ApiError(ApiError.PARAM, "applyStatus must be 1 or 0");
        }
        q.applyStatus = status;
        chat().dropNotice(me.userId, q.noticeId);
        User other = state.userById(q.userId);
        if (status == ACCEPTED) {
            befriend(q.userId, q.friendId);
            // every other waiting request between the two is settled by this one
            for (Request x : requests.values()) {
                if (x.applyStatus == PENDING && x.userId.equals(me.userId) && x.friendId.equals(q.userId)) {
                    x.applyStatus = ACCEPTED;
                    chat().dropNotice(q.userId, x.noticeId);
                }
            }
            JsonObject ref = ChatArea.ref(me);
            ref.add("users", ChatArea.users(state, List.of(q.userId)));
            chat().post(ChatArea.SINGLE, q.userId, me.userId, 222, ChatArea.NOTICE, null, ref,
                    List.of(me.userId, q.userId), List.of(me.userId, q.userId));
            state.log("friends now: " + q.userId + " and " + me.userId);
        } else if (other != null) {
            chat().notice(q.userId, ChatArea.SINGLE, q.userId, me.userId, 215, ChatArea.NOTICE, ChatArea.ref(me));
        }
        return requestRow(q);
    }

    private void befriend(String a, String b) {
        long now = System.currentTimeMillis();
        for (String[] p : new String[][]{{a, b}, {b, a}}) {
            Map<String, Friend> mine = friends.computeIfAbsent(p[0], k -> new LinkedHashMap<>());
            if (!mine.containsKey(p[1])) {
                Friend f = new Friend();
                f.id = String.valueOf(state.nextId());
                f.userId = p[0];
                f.friendId = p[1];
                f.since = now;
                mine.put(p[1], f);
            }
        }
    }

    /** Fields: friendId, userId (the logged-in user). Both lose each other; the other is told (fromType 211). */
    private Object deleteFriend(Req req) {
        User me = req.user();
        String other = req.require("friendId");
        String userId = req.param("userId");
        if (userId != null && !userId.equals(me.userId)) {
            throw new ApiError(ApiError.PARAM, "userId is not the logged-in user");
        }
        if (!areFriends(me.userId, other)) {
            throw new ApiError(ApiError.STATE, "not friends");
        }
        friends.get(me.userId).remove(other);
        friends.get(other).remove(me.userId);
        chat().post(ChatArea.SINGLE, other, me.userId, 211, ChatArea.NOTICE, null, ChatArea.ref(me),
                List.of(other), List.of(other));
        state.log("friendship ended: " + me.userId + " and " + other);
        return true;
    }

    // ---- for the other areas

    public boolean areFriends(String a, String b) {
        return friends.getOrDefault(a, Map.of()).containsKey(b);
    }

    /** Hours the chat between the two keeps its messages: the shorter of their settings, 0 for no end. */
    int retentionHours(String a, String b) {
        int h = 0;
        for (Friend f : new Friend[]{friends.getOrDefault(a, Map.of()).get(b), friends.getOrDefault(b, Map.of()).get(a)}) {
            if (f != null) {
                int x = Integer.parseInt(f.msgExpireTime);
                h = h == 0 ? x : Math.min(h, x);
            }
        }
        return h;
    }

    // ---- rows

    private JsonObject friendRow(Friend f) {
        User me = state.userById(f.userId);
        User u = state.userById(f.friendId);
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("userId", f.userId);
        o.addProperty("friendId", f.friendId);
        o.addProperty("friendNickName", u.nickName);
        o.addProperty("friendHeadImg", u.headImg);
        o.addProperty("userType", u.userType);
        o.addProperty("friendType", 1);
        o.addProperty("userNickName", me.nickName);
        o.addProperty("userHeadImgPath", me.headImg);
        o.addProperty("pubKey", u.rsaPub);
        o.addProperty("applyTime", ChatArea.time(f.since));
        o.addProperty("applyStatus", ACCEPTED);
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }

    /** userId and userNickName/userHeadImgPath: who asked; friendId and friendNickName/friendHeadImg: whom. */
    private JsonObject requestRow(Request q) {
        User from = state.userById(q.userId);
        User to = state.userById(q.friendId);
        JsonObject o = new JsonObject();
        o.addProperty("id", q.id);
        o.addProperty("userId", q.userId);
        o.addProperty("friendId", q.friendId);
        o.addProperty("userNickName", from.nickName);
        o.addProperty("userHeadImgPath", from.headImg);
        o.addProperty("userType", from.userType);
        o.addProperty("friendNickName", to.nickName);
        o.addProperty("friendHeadImg", to.headImg);
        o.addProperty("pubKey", from.rsaPub);
        o.addProperty("content", q.content);
        o.addProperty("applyTime", ChatArea.time(q.applyTime));
        o.addProperty("applyStatus", q.applyStatus);
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }

    private JsonObject sessionRow(Friend f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("userId", f.userId);
        o.addProperty("friendId", f.friendId);
        o.addProperty("topFlag", f.topFlag);
        o.addProperty("noNoticeFlag", f.noNoticeFlag);
        o.addProperty("msgExpireTime", f.msgExpireTime);
        return o;
    }

    /** A user as search results show him (SearchFriendBean / MoblieMatchBean). */
    private JsonObject userCard(User me, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.userId);
        o.addProperty("userNickName", u.nickName);
        o.addProperty("userHeadImg", u.headImg);
        o.addProperty("inviteCode", u.inviteCode);
        o.addProperty("isFriend", areFriends(me.userId, u.userId));
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }

    /** One page holding every row (the app asks for no other page). */
    private static JsonObject pageOf(List<JsonObject> rows) {
        JsonObject o = new JsonObject();
        o.addProperty("pageNo", 1);
        o.addProperty("pageSize", rows.size());
        o.addProperty("totalPage", 1);
        o.addProperty("totalRow", rows.size());
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        o.add("rows", a);
        return o;
    }

    private int invited(User u) {
        int n = 0;
        for (User x : state.users()) {
            if (u.userId.equals(x.inviterId)) {
                n++;
            }
        }
        return n;
    }

    private static int flag(Req req, String name) {
        int v = req.intParam(name, -1);
        if (v != 0 && v != 1) {
            throw new ApiError(ApiError.PARAM, name + " must be 0 or 1");
        }
        return v;
    }

    // ---- reports

    private static JsonObject reportType(String[] t, boolean zh) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t[0]);
        o.addProperty("typeName", zh ? t[2] : t[1]);
        o.addProperty("sort", Integer.parseInt(t[0]));
        return o;
    }

    /**
     * Fields: othersId (a user for impeachType 1, a group for 2), impeachOpinionId (a reason of
     * imimpeachtype/list), content, and the pictures as "files" parts. The report is kept and
     * printed on the console; the answer names the reason taken.
     */
    private Object addReport(Req req) throws Exception {
        User me = req.user();
        String others = req.require("othersId");
        String type = req.require("impeachType");
        if (type.equals("1")) {
            if (state.userById(others) == null) {
                throw new ApiError(ApiError.NOT_FOUND, "no such user");
            }
        } else if (type.equals("2")) {
            if (groups().group(others) == null) {
                throw new ApiError(ApiError.NOT_FOUND, "no such group");
            }
        } else {
            throw new ApiError(ApiError.PARAM, "impeachType must be 1 (user) or 2 (group)");
        }
        String reason = req.require("impeachOpinionId");
        String[] t = null;
        for (String[] x : REPORT_TYPES) {
            if (x[0].equals(reason)) {
                t = x;
            }
        }
        if (t == null) {
            throw new ApiError(ApiError.PARAM, "no such report reason");
        }
        String content = req.require("content");
        JsonArray pictures = new JsonArray();
        for (UploadedFile f : req.files()) {
            byte[] bytes;
            try (InputStream in = f.getContent()) {
                bytes = in.readAllBytes();
            }
            if (bytes.length > 0) {
                pictures.add(state.storeFile(me.userId, f.getFilename(), f.getContentType(), bytes).url(req));
            }
        }
        JsonObject report = new JsonObject();
        report.addProperty("id", String.valueOf(state.nextId()));
        report.addProperty("reporterId", me.userId);
        report.addProperty("othersId", others);
        report.addProperty("impeachType", type);
        report.addProperty("impeachOpinionId", reason);
        report.addProperty("content", content);
        report.add("files", pictures);
        report.addProperty("time", ChatArea.time(System.currentTimeMillis()));
        reports.add(report);
        state.log("report " + report);
        JsonObject o = new JsonObject();
        o.addProperty("id", report.get("id").getAsString());
        JsonArray rows = new JsonArray();
        rows.add(reportType(t, false));
        o.add("rows", rows);
        return o;
    }

    private ChatArea chat() {
        return state.area(ChatArea.class);
    }

    private GroupArea groups() {
        return state.area(GroupArea.class);
    }
}
