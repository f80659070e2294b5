// Stands in for the app's chat server: sending and fetching messages (chat/chat/rest/*), the
// history pages of a single or group chat, the last messages since a time, the chat file uploads
// (imfile/file/*), and the store of messages and notices that the other areas post events into.
package com.valsalio.didi.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.javalin.http.UploadedFile;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * A message is what the app's MessageResponse reads: msgId, reqId, targetType (1 single, 2 group),
 * targetId, fromType (999 a chat message, 2xx/3xx events), fromId, msgType, msgOrder, timestamp,
 * uniqueCode, msgDirection, targetName, targetIcon, msgHeader, msgBody, refMsgBody.
 *
 * <p>Each conversation (a pair of users, or a group) numbers its messages 1, 2, 3... in msgOrder;
 * the history paths return them in that order. A message is kept for its audience: both users of
 * a single chat, the members of a group when it was posted (so a member reads the group from the
 * day he joined), or fewer for a notice meant for some only. When a retention is set (the single
 * chat's msgExpireTime, the group's saveTime, in hours) msgHeader.effectiveTimeDate is the time
 * the message ends, and the history paths leave ended messages out.
 *
 * <p>The socket carries the message itself (the app then fetches it by msgId through getMsgInfo),
 * or for friend requests and key refreshes the notice alone.
 */
public class ChatArea implements Area {

    public static final int SINGLE = 1;
    public static final int GROUP = 2;
    /** fromType of a chat message sent by a user. */
    public static final int CHAT = 999;
    /** msgType of a system notice. */
    public static final int NOTICE = 4;
    /** msgTypes a user may send: text, image, file, red packet, voice, video, article, card. */
    private static final Set<Integer> SENDABLE = Set.of(1, 2, 6, 7, 9, 10, 14, 15);
    /** Messages per history page. */
    static final int PAGE = 30;

    private final Map<Long, Msg> byId = new HashMap<>();
    /** Sender id + "/" + reqId -> message: a resend gets the stored one. */
    private final Map<String, Msg> byReq = new HashMap<>();
    /** Conversation key -> its messages in msgOrder. */
    private final Map<String, List<Msg>> conversations = new HashMap<>();
    /** Notices that belong to no conversation (friend requests, removal from a group), per user. */
    private final Map<String, List<Msg>> notices = new HashMap<>();
    private State state;

    /** One message or notice. */
    public static final class Msg {
        long msgId;
        String reqId;
        int targetType;
        long targetId;
        int fromType;
        long fromId;
        int msgType;
        long msgOrder;
        long timestamp;
        String uniqueCode;
        String targetName;
        String targetIcon;
        JsonObject msgHeader = new JsonObject();
        JsonElement msgBody;
        JsonObject refMsgBody = new JsonObject();
        /** Users who may fetch it. */
        final Set<String> audience = new LinkedHashSet<>();

        boolean ended(long now) {
            long end = msgHeader.has("effectiveTimeDate") ? msgHeader.get("effectiveTimeDate").getAsLong() : 0;
            return end > 0 && end < now;
        }

        /** The MessageResponse as the viewer sees it (msgDirection 0 for his own, 1 else). */
        JsonObject toJson(String viewerId) {
            JsonObject o = new JsonObject();
            o.addProperty("msgId", msgId);
            o.addProperty("reqId", reqId);
            o.addProperty("targetType", targetType);
            o.addProperty("targetId", targetId);
            o.addProperty("fromType", fromType);
            o.addProperty("fromId", fromId);
            o.addProperty("msgType", msgType);
            o.addProperty("msgOrder", msgOrder);
            o.addProperty("timestamp", timestamp);
            o.addProperty("uniqueCode", uniqueCode);
            o.addProperty("msgDirection", String.valueOf(fromId).equals(viewerId) ? 0 : 1);
            o.addProperty("targetName", targetName);
            o.addProperty("targetIcon", targetIcon);
            o.add("msgHeader", msgHeader.deepCopy());
            if (msgBody != null) {
                o.add("msgBody", msgBody.deepCopy());
            }
            o.add("refMsgBody", refMsgBody.deepCopy());
            o.entrySet().removeIf(e -> e.getValue().isJsonNull());
            return o;
        }
    }

    @Override
    public void register(Routes r, State s) {
        state = s;
        r.post("chat/chat/rest/send", this::send);
        // msgId, targetType: one message the user may read
        r.post("chat/chat/rest/getMsgInfo", req -> {
            User me = req.user();
            Msg m = byId.get(req.longParam("msgId", -1));
            if (m == null || !m.audience.contains(me.userId)) {
                throw new ApiError(ApiError.NOT_FOUND, "no such message");
            }
            return m.toJson(me.userId);
        });
        r.post("chat/chat/rest/getLastMsgs", this::lastMessages);
        r.post("chat/chat/user/queryUserMsgs", req -> {
            User me = req.user();
            String from = req.require("fromId");
            String target = req.require("targetId");
            String other = from.equals(me.userId) ? target : from;
            if (!from.equals(me.userId) && !target.equals(me.userId)) {
                throw new ApiError(ApiError.STATE, "not your conversation");
            }
            return page(singleKey(me.userId, other), me.userId, req.longParam("msgOrder", 0), req.param("sort"));
        });
        r.post("chat/chat/group/queryGroupMsgs", req -> {
            User me = req.user();
            String groupId = req.require("targetId");
            if (!groups().isMember(groupId, me.userId)) {
                throw new ApiError(ApiError.STATE, "not a member of this group");
            }
            return page(groupKey(groupId), me.userId, req.longParam("msgOrder", 0), req.param("sort"));
        });

        // uploads: the multipart part "file"; fileType 1 image, 2 its thumbnail, 3 voice, 4 video, 5 file
        r.post("imfile/file/uploadFile", req -> media(req, upload(req), "5"));
        r.post("imfile/file/uploadFileForVoice", req -> media(req, upload(req), "3"));
        r.post("imfile/file/uploadFileForVideo", req -> {
            // no frame is taken out of the video here (the server has no decoder): the list holds the video alone
            List<JsonObject> out = new ArrayList<>();
            out.add(media(req, upload(req), "4"));
            return out;
        });
        r.post("imfile/file/uploadFileForPhote", req -> {
            State.StoredFile f = upload(req);
            List<JsonObject> out = new ArrayList<>();
            out.add(media(req, f, "1"));
            // fileFlag=true asks for a thumbnail as well: the picture scaled to 240 pixels at most
            if ("true".equalsIgnoreCase(req.param("fileFlag"))) {
                State.StoredFile thumb = thumbnail(req.user(), f);
                if (thumb != null) {
                    out.add(media(req, thumb, "2"));
                }
            }
            return out;
        });
    }

    // ---- sending

    /**
     * Fields: reqId, targetType, targetId (friend or group), fromType 999, fromId (the sender),
     * msgType, and the JSON texts msgHeader, msgBody, refMsgBody. A single chat needs a friend; a
     * group needs a member whom its switches let send this type. The message gets the next
     * msgOrder of its conversation and goes to the receiver's sockets (every other member's for a
     * group); the answer is the stored message.
     */
    private Object send(Req req) {
        User me = req.user();
        String reqId = req.require("reqId");
        int targetType = req.intParam("targetType", 0);
        String targetId = req.require("targetId");
        String fromId = req.param("fromId");
        if (fromId != null && !fromId.equals(me.userId)) {
            throw new ApiError(ApiError.PARAM, "fromId is not the logged-in user");
        }
        if (req.intParam("fromType", CHAT) != CHAT) {
            throw new ApiError(ApiError.PARAM, "a user sends chat messages only (fromType 999)");
        }
        int msgType = req.intParam("msgType", 0);
        if (!SENDABLE.contains(msgType)) {
            throw new ApiError(ApiError.PARAM, "msgType " + msgType + " can't be sent");
        }
        JsonObject header = object(req.param("msgHeader"), "msgHeader");
        JsonObject body = object(req.param("msgBody"), "msgBody");
        if (body.size() == 0) {
            throw new ApiError(ApiError.PARAM, "msgBody is empty");
        }
        JsonObject ref = object(req.param("refMsgBody"), "refMsgBody");
        Msg old = byReq.get(me.userId + "/" + reqId);
        if (old != null) {
            return old.toJson(me.userId);
        }
        Set<String> audience = new LinkedHashSet<>();
        if (targetType == SINGLE) {
            User to = state.userById(targetId);
            if (to == null) {
                throw new ApiError(ApiError.NOT_FOUND, "no such user");
            }
            if (!contacts().areFriends(me.userId, to.userId)) {
                throw new ApiError(ApiError.STATE, "not friends");
            }
            audience.add(me.userId);
            audience.add(to.userId);
        } else if (targetType == GROUP) {
            audience.addAll(groups().sendGate(targetId, me.userId, msgType));
        } else {
            throw new ApiError(ApiError.PARAM, "targetType must be 1 or 2");
        }
        ref.addProperty("fromName", me.nickName);
        ref.addProperty("fromIcon", me.headImg);
        Msg m = build(targetType, targetId, me.userId, CHAT, msgType, body, ref, audience);
        m.reqId = reqId;
        if (header.has("language")) {
            m.msgHeader.add("language", header.get("language"));
        }
        store(m);
        byReq.put(me.userId + "/" + reqId, m);
        Set<String> others = new LinkedHashSet<>(audience);
        others.remove(me.userId);
        deliver(m, others);
        return m.toJson(me.userId);
    }

    // ---- what the other areas post

    /**
     * Posts a message into a conversation (a single chat between fromId and targetId, or the group
     * targetId) for the audience, and pushes it to {@code notify}. Returns it.
     */
    public Msg post(int targetType, String targetId, String fromId, int fromType, int msgType,
                    JsonElement body, JsonObject ref, Collection<String> audience, Collection<String> notify) {
        Msg m = build(targetType, targetId, fromId, fromType, msgType, body, ref, audience);
        store(m);
        deliver(m, notify);
        return m;
    }

    /**
     * A notice outside any conversation (no msgOrder), kept for one user and pushed to him. It is
     * listed by getLastMsgs until {@link #dropNotice} takes it back.
     */
    public Msg notice(String toUserId, int targetType, String targetId, String fromId, int fromType, int msgType, JsonObject ref) {
        Msg m = build(targetType, targetId, fromId, fromType, msgType, null, ref, List.of(toUserId));
        m.targetName = null;
        m.targetIcon = null;
        byId.put(m.msgId, m);
        notices.computeIfAbsent(toUserId, k -> new ArrayList<>()).add(m);
        deliver(m, List.of(toUserId));
        return m;
    }

    public void dropNotice(String userId, long msgId) {
        List<Msg> list = notices.get(userId);
        if (list != null) {
            list.removeIf(m -> m.msgId == msgId);
        }
    }

    private Msg build(int targetType, String targetId, String fromId, int fromType, int msgType,
                      JsonElement body, JsonObject ref, Collection<String> audience) {
        Msg m = new Msg();
        m.msgId = state.nextId();
        m.reqId = "srv-" + m.msgId;
        m.targetType = targetType;
        m.targetId = Long.parseLong(targetId);
        m.fromType = fromType;
        m.fromId = Long.parseLong(fromId);
        m.msgType = msgType;
        m.timestamp = System.currentTimeMillis();
        m.msgBody = body;
        if (ref != null) {
            m.refMsgBody = ref;
        }
        m.audience.addAll(audience);
        int hours;
        if (targetType == GROUP) {
            GroupArea.Group g = groups().group(targetId);
            m.targetName = g == null ? null : g.name;
            m.targetIcon = g == null ? null : g.avatar;
            hours = g == null ? 0 : g.saveTime;
        } else {
            User to = state.userById(targetId);
            m.targetName = to == null ? null : to.nickName;
            m.targetIcon = to == null ? null : to.headImg;
            hours = contacts().retentionHours(fromId, targetId);
        }
        m.msgHeader.addProperty("language", "");
        m.msgHeader.addProperty("effectiveTimeDate", hours > 0 ? m.timestamp + hours * 3_600_000L : 0);
        return m;
    }

    private void store(Msg m) {
        String key = m.targetType == GROUP ? groupKey(String.valueOf(m.targetId))
                : singleKey(String.valueOf(m.fromId), String.valueOf(m.targetId));
        List<Msg> list = conversations.computeIfAbsent(key, k -> new ArrayList<>());
        m.msgOrder = list.size() + 1;
        m.uniqueCode = key + ":" + m.msgOrder;
        list.add(m);
        byId.put(m.msgId, m);
    }

    private void deliver(Msg m, Collection<String> to) {
        for (String u : to) {
            state.notify(u, m.toJson(u));
        }
    }

    /** Pushes a bare notice that is not kept (the public-key refresh). */
    public void push(String toUserId, int targetType, String targetId, String fromId, int fromType, int msgType) {
        JsonObject o = new JsonObject();
        o.addProperty("msgId", state.nextId());
        o.addProperty("targetType", targetType);
        o.addProperty("targetId", Long.parseLong(targetId));
        o.addProperty("fromType", fromType);
        o.addProperty("fromId", Long.parseLong(fromId));
        o.addProperty("msgType", msgType);
        o.addProperty("timestamp", System.currentTimeMillis());
        state.notify(toUserId, o);
    }

    // ---- reading

    /**
     * sort "DOWN": the messages after msgOrder (from the first when it is 0 or less); otherwise
     * ("UP"): those before it (from the newest when it is 0 or less). At most {@link #PAGE}, the
     * nearest to msgOrder, oldest first.
     */
    private List<JsonObject> page(String key, String viewerId, long msgOrder, String sort) {
        long now = System.currentTimeMillis();
        List<Msg> visible = new ArrayList<>();
        for (Msg m : conversations.getOrDefault(key, List.of())) {
            if (m.audience.contains(viewerId) && !m.ended(now)) {
                visible.add(m);
            }
        }
        List<Msg> picked = new ArrayList<>();
        if ("DOWN".equalsIgnoreCase(sort)) {
            for (Msg m : visible) {
                if (m.msgOrder > msgOrder && picked.size() < PAGE) {
                    picked.add(m);
                }
            }
        } else {
            for (Msg m : visible) {
                if (msgOrder <= 0 || m.msgOrder < msgOrder) {
                    picked.add(m);
                }
            }
            picked = new ArrayList<>(picked.subList(Math.max(0, picked.size() - PAGE), picked.size()));
        }
        List<JsonObject> out = new ArrayList<>();
        for (Msg m : picked) {
            out.add(m.toJson(viewerId));
        }
        return out;
    }

    /**
     * Fields: userId, lastTime (ms). The last message of each of the user's conversations that came
     * after lastTime, and his notices since then (pending friend requests, ...), oldest first.
     */
    private Object lastMessages(Req req) {
        User me = req.user();
        long since = req.longParam("lastTime", 0);
        long now = System.currentTimeMillis();
        List<Msg> out = new ArrayList<>();
        for (Map.Entry<String, List<Msg>> e : conversations.entrySet()) {
            String key = e.getKey();
            boolean mine = key.startsWith("2:") ? groups().isMember(key.substring(2), me.userId)
                    : List.of(key.split(":")).subList(1, 3).contains(me.userId);
            if (!mine) {
                continue;
            }
            List<Msg> list = e.getValue();
            for (int i = list.size() - 1; i >= 0; i--) {
                Msg m = list.get(i);
                if (m.audience.contains(me.userId) && !m.ended(now)) {
                    if (m.timestamp > since) {
                        out.add(m);
                    }
                    break;
                }
            }
        }
        for (Msg m : notices.getOrDefault(me.userId, List.of())) {
            if (m.timestamp > since) {
                out.add(m);
            }
        }
        out.sort(Comparator.comparingLong(m -> m.timestamp));
        List<JsonObject> json = new ArrayList<>();
        for (Msg m : out) {
            json.add(m.toJson(me.userId));
        }
        return json;
    }

    static String singleKey(String a, String b) {
        long x = Long.parseLong(a);
        long y = Long.parseLong(b);
        return "1:" + Math.min(x, y) + ":" + Math.max(x, y);
    }

    static String groupKey(String groupId) {
        return "2:" + groupId;
    }

    // ---- uploads

    private State.StoredFile upload(Req req) throws IOException {
        User u = req.user();
        List<UploadedFile> files = req.files("file");
        if (files.isEmpty()) {
            files = req.files();
        }
        if (files.isEmpty()) {
            throw new ApiError(ApiError.PARAM, "no file sent");
        }
        UploadedFile f = files.get(0);
        byte[] bytes;
        try (InputStream in = f.getContent()) {
            bytes = in.readAllBytes();
        }
        if (bytes.length == 0) {
            throw new ApiError(ApiError.PARAM, "the file is empty");
        }
        return state.storeFile(u.userId, f.getFilename(), f.getContentType(), bytes);
    }

    /** The UploadMedia fields of a stored file; a picture's size is read from it. */
    private static JsonObject media(Req req, State.StoredFile f, String fileType) {
        JsonObject o = new JsonObject();
        o.addProperty("fileUrl", f.url(req));
        o.addProperty("fileName", f.name);
        o.addProperty("fileNo", f.id);
        o.addProperty("fileType", fileType);
        o.addProperty("contentType", f.contentType);
        o.addProperty("fileSize", f.bytes.length);
        BufferedImage img = image(f);
        if (img != null) {
            o.addProperty("fileWidth", img.getWidth());
            o.addProperty("fileHeight", img.getHeight());
        }
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }

    private static BufferedImage image(State.StoredFile f) {
        try {
            return ImageIO.read(new ByteArrayInputStream(f.bytes));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The picture scaled down to 240 pixels on its longer side, as PNG; null when it is no picture. */
    private State.StoredFile thumbnail(User u, State.StoredFile f) throws IOException {
        BufferedImage img = image(f);
        if (img == null) {
            return null;
        }
        double k = Math.min(1.0, 240.0 / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) Math.round(img.getWidth() * k));
        int h = Math.max(1, (int) Math.round(img.getHeight() * k));
        BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "png", out);
        String base = f.name.contains(".") ? f.name.substring(0, f.name.lastIndexOf('.')) : f.name;
        return state.storeFile(u.userId, base + "_thumb.png", "image/png", out.toByteArray());
    }

    // ---- helpers

    /** A JSON object sent as text (empty when absent). */
    static JsonObject object(String text, String name) {
        if (text == null || text.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) {
                throw new ApiError(ApiError.PARAM, name + " is not a JSON object");
            }
            return e.getAsJsonObject();
        } catch (RuntimeException e) {
            if (e instanceof ApiError) {
                throw e;
            }
            throw new ApiError(ApiError.PARAM, name + " is not JSON");
        }
    }

    /** {"id", "name"} entries of refMsgBody.users. */
    static JsonArray users(State s, Collection<String> ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            User u = s.userById(id);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", u == null ? id : u.nickName);
            a.add(o);
        }
        return a;
    }

    /** refMsgBody naming who did it. */
    static JsonObject ref(User from) {
        JsonObject o = new JsonObject();
        o.addProperty("fromName", from.nickName);
        o.addProperty("fromIcon", from.headImg);
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }

    /** Times as the app's screens parse them. */
    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private GroupArea groups() {
        return state.area(GroupArea.class);
    }

    private ContactArea contacts() {
        return state.area(ContactArea.class);
    }
}
