// Stands in for the app's blog square server (perspective/..., esearch/...): posts with pictures,
// tags and visibility, comments and replies, likes, shares, follows, searches and the message
// centre's notice flags.
package com.valsalio.didi.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.javalin.http.UploadedFile;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A post (invitation) is seen by everyone (limitsOfAuthority 6009-001), by its author's followers
 * (6009-002) or by its author alone (6009-003); every list and search shows a user only what he
 * may see, newest first, in pages of {@code pageNumber} (or {@code pageNum}) and {@code pageSize}
 * (10 by default). Pictures come as multipart parts "img" and are served back from the server's
 * files; tags are ids of allLabelInfo (at most {@link #MAX_TAGS}).
 *
 * <p>A comment with {@code beReplyUserId} is a reply to the comment {@code id} of the same post.
 * A like counts once per user and post. A post is deleted by its author only; its likes and
 * shares go with it, its comments stay in the comment lists marked isDelete.
 *
 * <p>Notice flags (findNoticeFlag): isCommentFlag, isSharedFlag, isPointFlag are true when
 * nothing new came since the user last read that list (his comments, shares or likes list), false
 * when something did (the message centre shows a dot for false).
 */
public class BlogArea implements Area {

    static final String PUBLIC = "6009-001";
    static final String FOLLOWERS = "6009-002";
    static final String PRIVATE = "6009-003";
    static final int MAX_PICTURES = 9;
    static final int MAX_TAGS = 3;

    /** Tags: id, English and Chinese name (the server's table). */
    static final String[][] TAGS = {
            {"1", "Life", "生活"}, {"2", "Travel", "旅行"}, {"3", "Food", "美食"}, {"4", "Tech", "科技"},
            {"5", "Crypto", "数字货币"}, {"6", "Games", "游戏"}, {"7", "Music", "音乐"}, {"8", "Sports", "运动"},
    };
    /** Where a post was written: origin code -> shown source. */
    static final Map<String, String> ORIGINS = Map.of("6013-0001", "Android");

    private State state;
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Like> likes = new ArrayList<>();
    private final List<Share> shares = new ArrayList<>();
    /** userId -> the users he follows. */
    private final Map<String, Set<String>> following = new HashMap<>();
    /** userId -> when he last read his comments, shares, likes. */
    private final Map<String, long[]> seen = new HashMap<>();

    static final class Post {
        String id;
        String userId;
        String content;
        final List<String> pictures = new ArrayList<>();
        final List<String> tags = new ArrayList<>();
        String origin;
        String visibility;
        long time;
    }

    static final class Comment {
        String id;
        String postId;
        /** The post's author and text when the comment was made (kept after a deletion). */
        String postUserId;
        String postContent;
        String userId;
        String text;
        String replyTo;
        String beReplyUserId;
        String beReplyContent;
        long time;
        boolean postDeleted;
    }

    static final class Like {
        String postId;
        String userId;
        long time;
    }

    static final class Share {
        String id;
        String postId;
        String userId;
        long time;
    }

    @Override
    public void register(Routes r, State s) {
        state = s;

        r.get("perspective/label/allLabelInfo", req -> {
            boolean zh = WalletArea.zh(req);
            List<JsonObject> out = new ArrayList<>();
            for (String[] t : TAGS) {
                JsonObject o = new JsonObject();
                o.addProperty("id", t[0]);
                o.addProperty("labelContent", zh ? t[2] : t[1]);
                out.add(o);
            }
            return out;
        });
        r.post("perspective/invitation/addOrUpdateInvitation", this::post);
        // pageNumber, pageSize, and userInfoId for one user's posts
        r.post("perspective/invitation/getInvitationListPage", req -> {
            User me = req.user();
            String of = req.param("userInfoId");
            if (of != null && state.userById(of) == null) {
                throw new ApiError(ApiError.NOT_FOUND, "no such user");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (Post p : newestFirst()) {
                if ((of == null || p.userId.equals(of)) && visible(p, me)) {
                    rows.add(row(p, me, req));
                }
            }
            return page(rows, req);
        });
        // a JSON body {"id": ...}; answers a list of the one post
        r.post("perspective/invitation/getDetailContent", req -> {
            User me = req.user();
            String id = req.param("id");
            JsonElement body = id == null ? req.json() : null;
            if (body != null && body.isJsonObject() && body.getAsJsonObject().has("id")) {
                id = body.getAsJsonObject().get("id").getAsString();
            }
            if (id == null) {
                throw new ApiError(ApiError.PARAM, "missing id");
            }
            return List.of(row(visiblePost(id, me), me, req));
        });
        r.post("perspective/invitation/delInvitation", this::delete);

        // invitationId, pageNumber, pageSize: oldest first, as a conversation reads
        r.post("perspective/reply/getAllReply", req -> {
            User me = req.user();
            Post p = visiblePost(req.require("invitationId"), me);
            List<JsonObject> rows = new ArrayList<>();
            for (Comment c : comments) {
                if (c.postId.equals(p.id)) {
                    rows.add(commentRow(c, req));
                }
            }
            return page(rows, req);
        });
        r.post("perspective/reply/comment", this::comment);
        // replyType 0 all, 1 on my posts or to my comments (by others), 2 mine; newest first
        r.post("perspective/reply/getMyReply", req -> {
            User me = own(req);
            int type = req.intParam("replyType", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (int i = comments.size() - 1; i >= 0; i--) {
                Comment c = comments.get(i);
                boolean mine = c.userId.equals(me.userId);
                boolean toMe = !mine && (me.userId.equals(c.postUserId) || me.userId.equals(c.beReplyUserId));
                if (type == 1 ? toMe : type == 2 ? mine : mine || toMe) {
                    rows.add(commentRow(c, req));
                }
            }
            seen(me)[0] = System.currentTimeMillis();
            return page(rows, req);
        });

        r.post("perspective/userLiked/userLiked", req -> {
            User me = req.user();
            Post p = visiblePost(req.require("invitationId"), me);
            if (liked(p.id, me.userId) == null) {
                Like l = new Like();
                l.postId = p.id;
                l.userId = me.userId;
                l.time = System.currentTimeMillis();
                likes.add(l);
            }
            JsonObject o = new JsonObject();
            o.addProperty("invitationId", p.id);
            o.addProperty("likeStatus", 1);
            o.addProperty("numberOfPoints", count(likes, p.id));
            return o;
        });
        // likes by others on my posts, newest first
        r.post("perspective/userLiked/pointMeList", req -> {
            User me = req.user();
            List<JsonObject> rows = new ArrayList<>();
            for (int i = likes.size() - 1; i >= 0; i--) {
                Like l = likes.get(i);
                Post p = posts.get(l.postId);
                if (p.userId.equals(me.userId) && !l.userId.equals(me.userId)) {
                    User u = state.userById(l.userId);
                    JsonObject o = postRef(p);
                    o.addProperty("createdOn", ChatArea.time(l.time));
                    String[] t = ago(l.time, req);
                    o.addProperty("pointTime", t[0]);
                    o.addProperty("pointTimeType", t[1]);
                    o.addProperty("pointUserId", u.userId);
                    o.addProperty("pointHeadImg", u.headImg);
                    o.addProperty("pointNickname", u.nickName);
                    o.entrySet().removeIf(e -> e.getValue().isJsonNull());
                    rows.add(o);
                }
            }
            seen(me)[2] = System.currentTimeMillis();
            return page(rows, req);
        });
        // the posts I liked (that I may still see), latest like first
        r.post("perspective/userLiked/myPointList", req -> {
            User me = req.user();
            List<JsonObject> rows = new ArrayList<>();
            for (int i = likes.size() - 1; i >= 0; i--) {
                Like l = likes.get(i);
                Post p = posts.get(l.postId);
                if (l.userId.equals(me.userId) && visible(p, me)) {
                    rows.add(row(p, me, req));
                }
            }
            return page(rows, req);
        });

        r.post("perspective/share/shareInvitation", req -> {
            User me = req.user();
            Post p = visiblePost(req.require("invitationId"), me);
            Share sh = new Share();
            sh.id = String.valueOf(state.nextId());
            sh.postId = p.id;
            sh.userId = me.userId;
            sh.time = System.currentTimeMillis();
            shares.add(sh);
            state.fire("task", me, "2004");
            JsonObject o = new JsonObject();
            o.addProperty("invitationId", p.id);
            o.addProperty("sharedTimes", count(shares, p.id));
            return o;
        });
        // shareType 0 all, 1 of my posts by others, 2 mine; newest first
        r.post("perspective/share/queryShareList", req -> {
            User me = own(req);
            int type = req.intParam("shareType", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (int i = shares.size() - 1; i >= 0; i--) {
                Share sh = shares.get(i);
                Post p = posts.get(sh.postId);
                boolean mine = sh.userId.equals(me.userId);
                boolean ofMine = !mine && p.userId.equals(me.userId);
                if (type == 1 ? ofMine : type == 2 ? mine : mine || ofMine) {
                    User u = state.userById(sh.userId);
                    JsonObject o = postRef(p);
                    o.addProperty("id", sh.id);
                    o.addProperty("shareUserId", u.userId);
                    o.addProperty("shareHeadImg", u.headImg);
                    o.addProperty("shareNickname", u.nickName);
                    String[] t = ago(sh.time, req);
                    o.addProperty("shareTime", t[0]);
                    o.addProperty("shareTimeType", t[1]);
                    o.entrySet().removeIf(e -> e.getValue().isJsonNull());
                    rows.add(o);
                }
            }
            seen(me)[1] = System.currentTimeMillis();
            return page(rows, req);
        });

        // focusStatus 1 follows focusUserId, 0 stops; answers the followed user's counts
        r.post("perspective/user/focusUser", req -> {
            User me = req.user();
            String status = req.require("focusStatus");
            User other = state.userById(req.require("focusUserId"));
            if (other == null) {
                throw new ApiError(ApiError.NOT_FOUND, "no such user");
            }
            if (other == me) {
                throw new ApiError(ApiError.STATE, "you can't follow yourself");
            }
            if (status.equals("1")) {
                following(me.userId).add(other.userId);
            } else if (status.equals("0")) {
                following(me.userId).remove(other.userId);
            } else {
                throw new ApiError(ApiError.PARAM, "focusStatus must be 1 or 0");
            }
            return followCount(other, me);
        });
        r.post("perspective/user/focusCount", req -> {
            User me = req.user();
            User u = state.userById(req.require("sysUserId"));
            if (u == null) {
                throw new ApiError(ApiError.NOT_FOUND, "no such user");
            }
            return followCount(u, me);
        });
        // pageNum, pageSize: the posts of the users I follow
        r.post("perspective/user/focusUserInfo", req -> {
            User me = req.user();
            Set<String> f = following(me.userId);
            List<JsonObject> rows = new ArrayList<>();
            for (Post p : newestFirst()) {
                if (f.contains(p.userId) && visible(p, me)) {
                    rows.add(row(p, me, req));
                }
            }
            return page(rows, req);
        });
        // nickName (a part of it, any case), or the invite code; pageNumber, pageSize
        r.post("perspective/user/vagueSearch", req -> {
            User me = req.user();
            String key = req.require("nickName").toLowerCase(Locale.ROOT);
            List<JsonObject> all = new ArrayList<>();
            for (User u : state.users()) {
                boolean hit = u.nickName != null && u.nickName.toLowerCase(Locale.ROOT).contains(key)
                        || key.equals(u.inviteCode == null ? null : u.inviteCode.toLowerCase(Locale.ROOT));
                if (hit) {
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", u.userId);
                    o.addProperty("headImg", u.headImg);
                    o.addProperty("nickName", u.nickName);
                    o.addProperty("focusCount", following(u.userId).size());
                    o.addProperty("focusedCount", followers(u.userId));
                    o.addProperty("isAttention", following(me.userId).contains(u.userId));
                    o.entrySet().removeIf(e -> e.getValue().isJsonNull());
                    all.add(o);
                }
            }
            return rowsOf(page(all, req));
        });
        r.post("perspective/user/findNoticeFlag", req -> {
            User me = req.user();
            long[] t = seen(me);
            boolean newComment = false;
            for (Comment c : comments) {
                if (c.time > t[0] && !c.userId.equals(me.userId)
                        && (me.userId.equals(c.postUserId) || me.userId.equals(c.beReplyUserId))) {
                    newComment = true;
                }
            }
            boolean newShare = false;
            for (Share sh : shares) {
                if (sh.time > t[1] && !sh.userId.equals(me.userId) && posts.get(sh.postId).userId.equals(me.userId)) {
                    newShare = true;
                }
            }
            boolean newLike = false;
            for (Like l : likes) {
                if (l.time > t[2] && !l.userId.equals(me.userId) && posts.get(l.postId).userId.equals(me.userId)) {
                    newLike = true;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("isCommentFlag", !newComment);
            o.addProperty("isSharedFlag", !newShare);
            o.addProperty("isPointFlag", !newLike);
            return o;
        });

        // keyword in the text or a tag's name, any case; pageNumber, pageSize
        r.post("esearch/invitation/esSearchByKeyword", req -> {
            User me = req.user();
            String key = req.require("keyword").toLowerCase(Locale.ROOT);
            List<JsonObject> rows = new ArrayList<>();
            for (Post p : newestFirst()) {
                if (visible(p, me) && (p.content.toLowerCase(Locale.ROOT).contains(key)
                        || tagNames(p, req).toLowerCase(Locale.ROOT).contains(key))) {
                    rows.add(row(p, me, req));
                }
            }
            return page(rows, req);
        });
    }

    // ---- posting and deleting

    /**
     * Multipart: content, origin, poster (the author's id), limitsOfAuthority, invitationLabelIds
     * (comma-separated), invitationLabelNames, and an "img" part per picture. With {@code id} of an
     * own post it replaces that post's text, tags, visibility and (when sent) pictures.
     */
    private Object post(Req req) throws IOException {
        User me = req.user();
        String poster = req.param("poster");
        if (poster != null && !poster.equals(me.userId)) {
            throw new ApiError(ApiError.STATE, "you can only post as yourself");
        }
        String content = req.require("content");
        String visibility = req.param("limitsOfAuthority");
        visibility = visibility == null ? PUBLIC : visibility;
        if (!List.of(PUBLIC, FOLLOWERS, PRIVATE).contains(visibility)) {
            throw new ApiError(ApiError.PARAM, "limitsOfAuthority must be " + PUBLIC + ", " + FOLLOWERS + " or " + PRIVATE);
        }
        List<String> tags = new ArrayList<>();
        String ids = req.param("invitationLabelIds");
        for (String id : ids == null ? new String[0] : ids.split("\\s*,\\s*")) {
            if (!id.isEmpty() && !tags.contains(id)) {
                if (tag(id) == null) {
                    throw new ApiError(ApiError.PARAM, "no tag " + id);
                }
                tags.add(id);
            }
        }
        if (tags.size() > MAX_TAGS) {
            throw new ApiError(ApiError.PARAM, "at most " + MAX_TAGS + " tags");
        }
        List<UploadedFile> files = req.files("img");
        if (files.size() > MAX_PICTURES) {
            throw new ApiError(ApiError.PARAM, "at most " + MAX_PICTURES + " pictures");
        }
        List<String> urls = new ArrayList<>();
        for (UploadedFile f : files) {
            byte[] bytes;
            try (InputStream in = f.getContent()) {
                bytes = in.readAllBytes();
            }
            State.StoredFile stored = state.storeFile(me.userId, f.getFilename(), f.getContentType(), bytes);
            if (bytes.length == 0 || stored.contentType == null || !stored.contentType.startsWith("image/")) {
                throw new ApiError(ApiError.PARAM, "not a picture: " + f.getFilename());
            }
            urls.add(stored.url(req));
        }
        String id = req.param("id");
        Post p;
        if (id != null) {
            p = posts.get(id);
            if (p == null || !p.userId.equals(me.userId)) {
                throw new ApiError(ApiError.NOT_FOUND, "no such post of yours");
            }
            if (!files.isEmpty()) {
                p.pictures.clear();
            }
        } else {
            p = new Post();
            p.id = String.valueOf(state.nextId());
            p.userId = me.userId;
            p.time = System.currentTimeMillis();
            posts.put(p.id, p);
        }
        p.content = content;
        p.pictures.addAll(urls);
        p.tags.clear();
        p.tags.addAll(tags);
        String origin = req.param("origin");
        p.origin = origin == null ? "" : origin;
        p.visibility = visibility;
        state.log("post " + p.id + " by " + me.userId + ": " + p.pictures.size() + " pictures, tags " + p.tags + ", " + visibility);
        if (id == null) {
            state.fire("task", me, "2008");
        }
        return row(p, me, req);
    }

    /** invitationId: only the author's own. */
    private Object delete(Req req) {
        User me = req.user();
        Post p = posts.get(req.require("invitationId"));
        if (p == null || !visible(p, me)) {
            throw new ApiError(ApiError.NOT_FOUND, "no such post");
        }
        if (!p.userId.equals(me.userId)) {
            throw new ApiError(ApiError.STATE, "only its author deletes a post");
        }
        posts.remove(p.id);
        likes.removeIf(l -> l.postId.equals(p.id));
        shares.removeIf(sh -> sh.postId.equals(p.id));
        for (Comment c : comments) {
            if (c.postId.equals(p.id)) {
                c.postDeleted = true;
            }
        }
        state.log("post " + p.id + " deleted by " + me.userId);
        JsonObject o = new JsonObject();
        o.addProperty("invitationId", p.id);
        return o;
    }

    // ---- comments

    /**
     * Fields: invitationId, replyComment (the text), and for a reply id (the comment answered) and
     * beReplyUserId (its author); the answered comment's name, picture and text are taken from the
     * comment itself.
     */
    private Object comment(Req req) {
        User me = req.user();
        Post p = visiblePost(req.require("invitationId"), me);
        String text = req.require("replyComment");
        Comment c = new Comment();
        String beReply = req.param("beReplyUserId");
        if (beReply != null) {
            Comment to = null;
            for (Comment x : comments) {
                if (x.id.equals(req.param("id")) && x.postId.equals(p.id)) {
                    to = x;
                }
            }
            if (to == null || !to.userId.equals(beReply)) {
                throw new ApiError(ApiError.NOT_FOUND, "no such comment to answer on this post");
            }
            c.replyTo = to.id;
            c.beReplyUserId = to.userId;
            c.beReplyContent = to.text;
        }
        c.id = String.valueOf(state.nextId());
        c.postId = p.id;
        c.postUserId = p.userId;
        c.postContent = p.content;
        c.userId = me.userId;
        c.text = text;
        c.time = System.currentTimeMillis();
        comments.add(c);
        state.log("comment " + c.id + " by " + me.userId + " on post " + p.id + (c.replyTo == null ? "" : " answering " + c.replyTo));
        return commentRow(c, req);
    }

    /** CommentList.RowsBean. */
    private JsonObject commentRow(Comment c, Req req) {
        User author = state.userById(c.postUserId);
        User u = state.userById(c.userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("invitationId", c.postId);
        o.addProperty("userId", c.postUserId);
        o.addProperty("invitationUserName", author.nickName);
        o.addProperty("invitationUserImg", author.headImg);
        Post p = posts.get(c.postId);
        o.addProperty("invitationContent", p == null ? c.postContent : p.content);
        o.addProperty("replyUserId", u.userId);
        o.addProperty("replyName", u.nickName);
        // the app hands the replier's fields on as text when answering: "" for no picture
        o.addProperty("replyImg", u.headImg == null ? "" : u.headImg);
        o.addProperty("replyComment", c.text);
        String[] t = ago(c.time, req);
        o.addProperty("replyTime", t[0]);
        o.addProperty("replyTimeType", t[1]);
        if (c.beReplyUserId != null) {
            User b = state.userById(c.beReplyUserId);
            o.addProperty("beReplyUserId", b.userId);
            o.addProperty("beReplyName", b.nickName);
            o.addProperty("beReplyImg", b.headImg);
            o.addProperty("beReplyContent", c.beReplyContent);
        }
        o.addProperty("isDelete", c.postDeleted);
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }

    // ---- rows

    /** SquareList.RowsBean as the viewer sees it. */
    private JsonObject row(Post p, User viewer, Req req) {
        User u = state.userById(p.userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("userId", u.userId);
        o.addProperty("userImg", u.headImg);
        o.addProperty("userNickName", u.nickName);
        String[] t = ago(p.time, req);
        o.addProperty("postTime", t[0]);
        o.addProperty("postTimeDecribe", t[1]);
        o.addProperty("content", p.content);
        JsonArray pics = new JsonArray();
        for (String url : p.pictures) {
            JsonObject pic = new JsonObject();
            pic.addProperty("url", url);
            pics.add(pic);
        }
        o.add("picShortObjs", pics);
        o.add("picObjs", pics.deepCopy());
        o.addProperty("invitationLabelIds", String.join(",", p.tags));
        o.addProperty("invitationLabelNames", tagNames(p, req));
        o.addProperty("invitationSource", ORIGINS.get(p.origin));
        o.addProperty("origin", p.origin);
        o.addProperty("limitsOfAuthority", p.visibility);
        o.addProperty("sharedTimes", count(shares, p.id));
        o.addProperty("commentTimes", (int) comments.stream().filter(c -> c.postId.equals(p.id)).count());
        o.addProperty("numberOfPoints", count(likes, p.id));
        o.addProperty("isFocus", following(viewer.userId).contains(p.userId) ? 1 : 0);
        o.addProperty("likeStatus", liked(p.id, viewer.userId) != null ? 1 : 0);
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }

    /** The post fields of the like and share rows. */
    private JsonObject postRef(Post p) {
        User a = state.userById(p.userId);
        JsonObject o = new JsonObject();
        o.addProperty("invitationId", p.id);
        o.addProperty("invitationContent", p.content);
        o.addProperty("sendInvUserId", a.userId);
        o.addProperty("sendInvUserHeadImg", a.headImg);
        o.addProperty("sendInvUserNickname", a.nickName);
        return o;
    }

    private JsonObject followCount(User u, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("attention", String.valueOf(following(u.userId).size()));
        o.addProperty("beAttention", String.valueOf(followers(u.userId)));
        o.addProperty("isInterrelation", following(viewer.userId).contains(u.userId));
        return o;
    }

    // ---- helpers

    private boolean visible(Post p, User viewer) {
        return p.visibility.equals(PUBLIC) || p.userId.equals(viewer.userId)
                || p.visibility.equals(FOLLOWERS) && following(viewer.userId).contains(p.userId);
    }

    private Post visiblePost(String id, User viewer) {
        Post p = posts.get(id);
        if (p == null || !visible(p, viewer)) {
            throw new ApiError(ApiError.NOT_FOUND, "no such post");
        }
        return p;
    }

    private List<Post> newestFirst() {
        List<Post> out = new ArrayList<>(posts.values());
        out.sort((a, b) -> Long.compare(b.time, a.time));
        return out;
    }

    /** The token's user; refused when the request names another user in {@code userId}. */
    private static User own(Req req) {
        User me = req.user();
        String userId = req.param("userId");
        if (userId != null && !userId.equals(me.userId)) {
            throw new ApiError(ApiError.STATE, "these lists are the user's own");
        }
        return me;
    }

    private Set<String> following(String userId) {
        return following.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private int followers(String userId) {
        int n = 0;
        for (Set<String> f : following.values()) {
            n += f.contains(userId) ? 1 : 0;
        }
        return n;
    }

    private long[] seen(User u) {
        return seen.computeIfAbsent(u.userId, k -> new long[3]);
    }

    private Like liked(String postId, String userId) {
        for (Like l : likes) {
            if (l.postId.equals(postId) && l.userId.equals(userId)) {
                return l;
            }
        }
        return null;
    }

    private static int count(List<?> list, String postId) {
        int n = 0;
        for (Object x : list) {
            String id = x instanceof Like ? ((Like) x).postId : ((Share) x).postId;
            n += id.equals(postId) ? 1 : 0;
        }
        return n;
    }

    private static String[] tag(String id) {
        for (String[] t : TAGS) {
            if (t[0].equals(id)) {
                return t;
            }
        }
        return null;
    }

    private static String tagNames(Post p, Req req) {
        boolean zh = WalletArea.zh(req);
        List<String> names = new ArrayList<>();
        for (String id : p.tags) {
            names.add(tag(id)[zh ? 2 : 1]);
        }
        return String.join(",", names);
    }

    /**
     * How long ago, as the app's PostTimeHelper shows it: {"0", "just now"} under a minute,
     * {n, "minutes"} or {n, "hours"} within a day, else {"yyyy-MM-dd HH:mm", "day"}.
     */
    static String[] ago(long time, Req req) {
        boolean zh = WalletArea.zh(req);
        long s = Math.max(0, (System.currentTimeMillis() - time) / 1000);
        if (s < 60) {
            return new String[]{"0", zh ? "刚刚" : "just now"};
        }
        if (s < 3600) {
            return new String[]{String.valueOf(s / 60), zh ? "分钟" : "minutes"};
        }
        if (s < 86400) {
            return new String[]{String.valueOf(s / 3600), zh ? "小时" : "hours"};
        }
        return new String[]{new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)), "day"};
    }

    /**
     * One page of rows: {pageNo, pageSize, totalPage, totalRow, rows}. The page is {@code
     * pageNumber}, {@code pageNum} or {@code pageNo} (from 1), its size {@code pageSize} (10).
     */
    static JsonObject page(List<JsonObject> all, Req req) {
        int pageNo = Math.max(1, number(req, 1, "pageNumber", "pageNum", "pageNo"));
        int size = Math.min(100, Math.max(1, number(req, 10, "pageSize")));
        JsonArray rows = new JsonArray();
        for (int i = (pageNo - 1) * size; i < Math.min(all.size(), pageNo * size); i++) {
            rows.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("pageNo", pageNo);
        o.addProperty("pageSize", size);
        o.addProperty("totalPage", (all.size() + size - 1) / size);
        o.addProperty("totalRow", all.size());
        o.add("rows", rows);
        return o;
    }

    /** The rows of a page alone, for paths that answer a plain list. */
    static JsonArray rowsOf(JsonObject page) {
        return page.getAsJsonArray("rows");
    }

    private static int number(Req req, int def, String... names) {
        String v = req.param(names);
        if (v == null) {
            return def;
        }
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.PARAM, names[0] + " must be a number");
        }
    }
}
