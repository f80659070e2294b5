// Stands in for the app's red packet server (redpacket/...): sending a packet into a chat, its
// state, claiming a share, the records; and the currencies and account balances a packet is paid
// from.
package com.valsalio.didi.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A packet's whole amount leaves the sender's chosen account when it is sent (refused on a low
 * balance, or without the right fund password: codes 010401 none set, 010310 wrong, as the app
 * reads them). It is cut into its number of shares at once:
 * <ul>
 * <li>LUCKY: {@code amount} is the total; random shares that add up to it, each at least the
 * currency's smallest share (each share is drawn between that and twice the mean of what is
 * left, the last takes the rest);</li>
 * <li>ORDINARY: {@code amount} is one share; sendCount equal shares;</li>
 * <li>EXCLUSIVE: {@code amount} is the total, in equal shares, for the users of exclusiveLists
 * only.</li>
 * </ul>
 * Each user of the chat claims once (the sender of a single-chat packet not at all) and gets the
 * next share in his asset account; the packet ends when every share is taken, or after 24 hours,
 * when the rest goes back to the sender.
 * When a lucky packet is all taken, the largest share is marked isLuck.
 */
public class RedPacketArea implements Area {

    /** A red packet currency: code, smallest share, largest packet, decimals. */
    public static final class Currency {
        final String code;
        final BigDecimal min;
        final BigDecimal max;
        final int scale;

        Currency(String code, String min, String max, int scale) {
            this.code = code;
            this.min = new BigDecimal(min);
            this.max = new BigDecimal(max);
            this.scale = scale;
        }
    }

    /** The currencies red packets may be sent in (the server's own choice). */
    public static final List<Currency> CURRENCIES = List.of(
            new Currency("USDT", "0.01", "20000", 2),
            new Currency("BTC", "0.00001", "1", 8),
            new Currency("ETH", "0.0001", "20", 8));

    static final long LIFETIME_MILLIS = 24 * 60 * 60_000L;

    private final Map<String, Packet> packets = new LinkedHashMap<>();
    private State state;

    static final class Packet {
        String id;
        String senderId;
        String currency;
        String accountType;
        String type;
        BigDecimal total;
        int count;
        String greetings;
        int targetType;
        String targetId;
        final Set<String> exclusive = new LinkedHashSet<>();
        final List<BigDecimal> shares = new ArrayList<>();
        final List<Claim> claims = new ArrayList<>();
        long sentAt;
        long endsAt;
        boolean expired;
    }

    static final class Claim {
        String id;
        String userId;
        BigDecimal amount;
        long time;
    }

    @Override
    public void register(Routes r, State s) {
        state = s;
        // unclaimed packets end in time even when nobody asks: a sweep every 10 s while this start runs
        ScheduledExecutorService sweeper = Executors.newSingleThreadScheduledExecutor(run -> {
            Thread t = new Thread(run, "red-packet-sweeper");
            t.setDaemon(true);
            return t;
        });
        sweeper.scheduleWithFixedDelay(() -> {
            if (Server.state() != s) {
                sweeper.shutdown();
                return;
            }
            synchronized (s) {
                sweep();
            }
        }, 10, 10, TimeUnit.SECONDS);

        r.get("comm/red/envelopes/support/currency", req -> {
            req.user();
            List<JsonObject> out = new ArrayList<>();
            for (Currency c : CURRENCIES) {
                JsonObject o = new JsonObject();
                o.addProperty("currency", c.code);
                o.addProperty("enable", true);
                o.addProperty("min", c.min.toPlainString());
                o.addProperty("max", c.max.toPlainString());
                out.add(o);
            }
            return out;
        });
        // currency: the user's accounts with what each holds in it (the asset account always)
        r.get("account/getTransferAmountList/didi", req -> {
            User me = req.user();
            Currency c = currency(req.require("currency"));
            String lang = req.header("Content-Language");
            boolean zh = lang != null && lang.toLowerCase(Locale.ROOT).startsWith("zh");
            Set<String> types = new LinkedHashSet<>();
            types.add(State.ASSET_ACCOUNT);
            types.addAll(state.accountTypes(me.userId));
            List<JsonObject> out = new ArrayList<>();
            for (String t : types) {
                JsonObject o = new JsonObject();
                o.addProperty("currency", c.code);
                o.addProperty("accountType", Integer.parseInt(t));
                o.addProperty("accountName", accountName(t, zh));
                o.addProperty("amount", state.balance(me.userId, t, c.code).toPlainString());
                out.add(o);
            }
            return out;
        });

        r.post("redpacket/redpacket/sendRedpacket", this::send);
        // redPacketId: isReceived (the user took a share), isEnd (all taken), isExpired, or isOK
        r.post("redpacket/redpacket/chkRedpacket", req -> {
            User me = req.user();
            sweep();
            Packet p = visible(req.require("redPacketId"), me);
            JsonObject o = new JsonObject();
            o.addProperty("redPacketId", p.id);
            o.addProperty("redPacketStatus", status(p, me.userId));
            return o;
        });
        r.post("redpacket/redpacket/receivceRedpacket", this::claim);
        r.post("redpacket/record/receivceRecord", req -> {
            User me = req.user();
            sweep();
            return record(visible(req.require("redPacketId"), me), me.userId);
        });
        // the user's packets sent (transactionStatus 2) and shares taken (1), newest first
        r.post("redpacket/record/myRedPacketRecord", req -> {
            User me = req.user();
            sweep();
            List<JsonObject> rows = new ArrayList<>();
            for (Packet p : packets.values()) {
                if (p.senderId.equals(me.userId)) {
                    rows.add(myRow(p, p.id, p.total, 2, p.sentAt));
                }
                for (Claim c : p.claims) {
                    if (c.userId.equals(me.userId)) {
                        rows.add(myRow(p, c.id, c.amount, 1, c.time));
                    }
                }
            }
            rows.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            rows.forEach(o -> o.remove("time"));
            JsonObject o = new JsonObject();
            o.addProperty("pageNo", 1);
            o.addProperty("pageSize", rows.size());
            o.addProperty("totalPage", 1);
            o.addProperty("totalRow", rows.size());
            JsonArray a = new JsonArray();
            rows.forEach(a::add);
            o.add("rows", a);
            return o;
        });
    }

    // ---- sending

    /**
     * Query: accountType (paying account), amount, currencyType, exclusiveLists (the friend of a
     * single chat, or users, comma-separated), groupId (for a group), greetings, maxAmount,
     * minAmount, password (MD5 fund password), redPacketType, sendCount. The packet is posted in
     * the chat as a red packet message (msgType 7, msgBody moneyId and remark) to everyone there,
     * the sender too.
     */
    private Object send(Req req) {
        User me = req.user();
        sweep();
        String type = req.require("redPacketType").toUpperCase(Locale.ROOT);
        if (!List.of("LUCKY", "ORDINARY", "EXCLUSIVE").contains(type)) {
            throw new ApiError(ApiError.PARAM, "redPacketType must be LUCKY, ORDINARY or EXCLUSIVE");
        }
        Currency c = currency(req.require("currencyType"));
        BigDecimal amount = req.amount("amount").setScale(c.scale, RoundingMode.DOWN);
        int count = req.intParam("sendCount", 1);
        if (count < 1 || count > 1000) {
            throw new ApiError(ApiError.PARAM, "sendCount must be 1 to 1000");
        }
        String account = req.param("accountType");
        if (account == null || !account.matches("\\d+")) {
            account = State.ASSET_ACCOUNT;
        }
        Packet p = new Packet();
        p.id = String.valueOf(state.nextId());
        p.senderId = me.userId;
        p.currency = c.code;
        p.accountType = account;
        p.type = type;
        p.count = count;
        String greetings = req.param("greetings");
        p.greetings = greetings == null ? "" : greetings;

        String groupId = req.param("groupId");
        String exclusive = req.param("exclusiveLists");
        Set<String> chat;
        if (groupId != null) {
            p.targetType = ChatArea.GROUP;
            p.targetId = groupId;
            chat = groups().sendGate(groupId, me.userId, 7);
        } else if (exclusive != null) {
            for (String id : exclusive.split("[,;\\s]+")) {
                if (!id.isEmpty()) {
                    p.exclusive.add(id);
                }
            }
            p.targetType = ChatArea.SINGLE;
            p.targetId = p.exclusive.iterator().next();
            if (!contacts().areFriends(me.userId, p.targetId)) {
                throw new ApiError(ApiError.STATE, "not friends");
            }
            chat = new LinkedHashSet<>(List.of(me.userId, p.targetId));
        } else {
            throw new ApiError(ApiError.PARAM, "missing groupId or exclusiveLists");
        }
        if (type.equals("EXCLUSIVE")) {
            if (p.exclusive.isEmpty()) {
                throw new ApiError(ApiError.PARAM, "an exclusive packet needs exclusiveLists");
            }
            if (count > p.exclusive.size()) {
                throw new ApiError(ApiError.PARAM, "more shares than users in exclusiveLists");
            }
            for (String id : p.exclusive) {
                if (!chat.contains(id) || id.equals(me.userId)) {
                    throw new ApiError(ApiError.PARAM, "user " + id + " is not in this chat");
                }
            }
        }
        p.total = type.equals("ORDINARY") ? amount.multiply(BigDecimal.valueOf(count)) : amount;
        if (p.total.compareTo(c.max) > 0) {
            throw new ApiError(ApiError.PARAM, "a " + c.code + " packet holds at most " + c.max.toPlainString());
        }
        if (p.total.compareTo(c.min.multiply(BigDecimal.valueOf(count))) < 0) {
            throw new ApiError(ApiError.PARAM, "each share must be at least " + c.min.toPlainString() + " " + c.code);
        }
        cut(p, c);

        try {
            state.requireFundPassword(me, req.param("password"));
        } catch (ApiError e) {
            throw new ApiError(me.fundPasswordMd5 == null ? "010401" : "010310", e.getMessage());
        }
        state.debit(me.userId, p.accountType, c.code, p.total, "red packet " + p.id);
        p.sentAt = System.currentTimeMillis();
        p.endsAt = p.sentAt + LIFETIME_MILLIS;
        packets.put(p.id, p);

        JsonObject body = new JsonObject();
        body.addProperty("moneyId", p.id);
        body.addProperty("remark", p.greetings);
        ChatArea.Msg m = chat().post(p.targetType, p.targetId, me.userId, ChatArea.CHAT, 7, body, ChatArea.ref(me), chat, chat);
        state.log("red packet " + p.id + " " + p.type + " " + p.total.toPlainString() + " " + c.code + " from " + me.userId
                + " in " + shareList(p));
        JsonObject o = new JsonObject();
        o.addProperty("redPacketId", p.id);
        o.addProperty("msgId", m.msgId);
        o.addProperty("amount", p.total.toPlainString());
        return o;
    }

    /** Cuts the packet into its shares (see the class comment). */
    private void cut(Packet p, Currency c) {
        if (p.type.equals("LUCKY")) {
            BigDecimal unit = BigDecimal.ONE.movePointLeft(c.scale);
            BigDecimal left = p.total;
            for (int n = p.count; n > 1; n--) {
                // between the smallest share and twice the mean of what is left, leaving enough for the rest
                BigDecimal most = left.subtract(c.min.multiply(BigDecimal.valueOf(n - 1)));
                BigDecimal twiceMean = left.multiply(BigDecimal.valueOf(2)).divide(BigDecimal.valueOf(n), c.scale, RoundingMode.DOWN);
                BigDecimal high = most.min(twiceMean).max(c.min);
                long steps = high.subtract(c.min).divide(unit, 0, RoundingMode.DOWN).longValueExact();
                BigDecimal share = c.min.add(unit.multiply(BigDecimal.valueOf((long) (state.random.nextDouble() * (steps + 1)))));
                p.shares.add(share);
                left = left.subtract(share);
            }
            p.shares.add(left);
            Collections.shuffle(p.shares, state.random);
        } else {
            BigDecimal each = p.total.divide(BigDecimal.valueOf(p.count), c.scale, RoundingMode.DOWN);
            for (int i = 0; i < p.count - 1; i++) {
                p.shares.add(each);
            }
            p.shares.add(p.total.subtract(each.multiply(BigDecimal.valueOf(p.count - 1))));
        }
    }

    // ---- claiming

    /**
     * redPacketId: the next share goes to the user's asset account; the sender (and the claimer)
     * see a notice (fromType 201). A user who took his share, or a packet all taken or ended, gets
     * the record with that state instead.
     */
    private Object claim(Req req) {
        User me = req.user();
        sweep();
        Packet p = visible(req.require("redPacketId"), me);
        if (p.targetType == ChatArea.SINGLE && me.userId.equals(p.senderId)) {
            throw new ApiError(ApiError.STATE, "your own packet is for your friend");
        }
        if (p.type.equals("EXCLUSIVE") && !p.exclusive.contains(me.userId)) {
            throw new ApiError(ApiError.STATE, "this packet is for someone else");
        }
        if (!status(p, me.userId).equals("isOK")) {
            return record(p, me.userId);
        }
        Claim c = new Claim();
        c.id = String.valueOf(state.nextId());
        c.userId = me.userId;
        c.amount = p.shares.get(p.claims.size());
        c.time = System.currentTimeMillis();
        p.claims.add(c);
        state.credit(me.userId, State.ASSET_ACCOUNT, p.currency, c.amount, "red packet " + p.id);
        User sender = state.userById(p.senderId);
        JsonObject ref = ChatArea.ref(sender);
        ref.add("users", ChatArea.users(state, List.of(me.userId)));
        Set<String> both = new LinkedHashSet<>(List.of(p.senderId, me.userId));
        String target = p.targetType == ChatArea.GROUP ? p.targetId : p.senderId;
        chat().post(p.targetType, target, me.userId, 201, ChatArea.NOTICE, null, ref, both, both);
        state.log("red packet " + p.id + ": " + me.userId + " took " + c.amount.toPlainString() + " " + p.currency
                + " (" + p.claims.size() + "/" + p.count + ")");
        return record(p, me.userId);
    }

    /** Ends the packets whose time is over: what is left goes back to the sender, who is told (fromType 371). */
    private void sweep() {
        long now = System.currentTimeMillis();
        for (Packet p : packets.values()) {
            if (p.expired || p.claims.size() >= p.count || now < p.endsAt) {
                continue;
            }
            p.expired = true;
            BigDecimal rest = p.total;
            for (Claim c : p.claims) {
                rest = rest.subtract(c.amount);
            }
            if (rest.signum() > 0) {
                state.credit(p.senderId, p.accountType, p.currency, rest, "red packet " + p.id + " returned");
            }
            User sender = state.userById(p.senderId);
            chat().post(p.targetType, p.targetId, p.senderId, 371, ChatArea.NOTICE, null, ChatArea.ref(sender),
                    List.of(p.senderId), List.of(p.senderId));
            state.log("red packet " + p.id + " ended, " + rest.toPlainString() + " " + p.currency + " returned to " + p.senderId);
        }
    }

    private String status(Packet p, String userId) {
        for (Claim c : p.claims) {
            if (c.userId.equals(userId)) {
                return "isReceived";
            }
        }
        if (p.claims.size() >= p.count) {
            return "isEnd";
        }
        return p.expired ? "isExpired" : "isOK";
    }

    // ---- records

    /** RedPacketRecord as the user sees it: receivceAmount is his share ("0" for none). */
    private JsonObject record(Packet p, String viewerId) {
        User sender = state.userById(p.senderId);
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("redPacketId", p.id);
        o.addProperty("userId", viewerId);
        o.addProperty("sendUserId", p.senderId);
        o.addProperty("sendUserName", sender.nickName);
        o.addProperty("sendUserImg", sender.headImg);
        o.addProperty("currencyType", p.currency);
        o.addProperty("greetings", p.greetings);
        o.addProperty("redPacketType", p.type);
        o.addProperty("redPacketStatus", status(p, viewerId));
        o.addProperty("amount", p.total.toPlainString());
        BigDecimal mine = BigDecimal.ZERO;
        BigDecimal best = null;
        for (Claim c : p.claims) {
            if (c.userId.equals(viewerId)) {
                mine = c.amount;
            }
            best = best == null ? c.amount : best.max(c.amount);
        }
        o.addProperty("receivceAmount", mine.toPlainString());
        o.addProperty("sendCount", p.count);
        o.addProperty("receivceCount", p.claims.size());
        o.addProperty("pageNumber", 1);
        o.addProperty("pageSize", p.claims.size());
        boolean luckShown = p.type.equals("LUCKY") && p.claims.size() >= p.count;
        JsonArray list = new JsonArray();
        for (Claim c : p.claims) {
            User u = state.userById(c.userId);
            JsonObject b = new JsonObject();
            b.addProperty("id", c.id);
            b.addProperty("receiveUserId", c.userId);
            b.addProperty("receiveUserName", u.nickName);
            b.addProperty("receiveUserImg", u.headImg);
            b.addProperty("receiveAmount", c.amount.toPlainString());
            b.addProperty("currencyType", p.currency);
            b.addProperty("receiveTime", ChatArea.time(c.time));
            b.addProperty("isLuck", luckShown && c.amount.compareTo(best) == 0 ? 1 : 0);
            b.entrySet().removeIf(e -> e.getValue().isJsonNull());
            list.add(b);
        }
        o.add("receivceBOs", list);
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }

    private JsonObject myRow(Packet p, String id, BigDecimal amount, int transactionStatus, long time) {
        User sender = state.userById(p.senderId);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("redPacketId", p.id);
        o.addProperty("sendUserId", p.senderId);
        o.addProperty("sendUserName", sender.nickName);
        o.addProperty("sendUserImg", sender.headImg);
        o.addProperty("currencyType", p.currency);
        o.addProperty("amount", amount.toPlainString());
        o.addProperty("redPacketType", p.type);
        o.addProperty("transactionStatus", transactionStatus);
        o.addProperty("transactionTime", ChatArea.time(time));
        o.addProperty("time", time);
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }

    // ---- helpers

    /** The packet, when the user is in its chat. */
    private Packet visible(String id, User me) {
        Packet p = packets.get(id);
        boolean in = p != null && (p.targetType == ChatArea.GROUP ? groups().isMember(p.targetId, me.userId)
                : me.userId.equals(p.senderId) || me.userId.equals(p.targetId) || p.exclusive.contains(me.userId));
        if (!in) {
            throw new ApiError(ApiError.NOT_FOUND, "no such red packet");
        }
        return p;
    }

    private static Currency currency(String code) {
        for (Currency c : CURRENCIES) {
            if (c.code.equalsIgnoreCase(code)) {
                return c;
            }
        }
        throw new ApiError(ApiError.PARAM, "red packets can't be sent in " + code);
    }

    private static String accountName(String type, boolean zh) {
        switch (type) {
            case "1001":
                return zh ? "资产账户" : "Asset account";
            case "1002":
                return zh ? "矿池账户" : "Mining account";
            default:
                return (zh ? "账户 " : "Account ") + type;
        }
    }

    private static String shareList(Packet p) {
        StringBuilder sb = new StringBuilder(p.targetType == ChatArea.GROUP ? "group " : "chat with ").append(p.targetId).append(", shares");
        for (BigDecimal s : p.shares) {
            sb.append(' ').append(s.toPlainString());
        }
        return sb.toString();
    }

    private ChatArea chat() {
        return state.area(ChatArea.class);
    }

    private GroupArea groups() {
        return state.area(GroupArea.class);
    }

    private ContactArea contacts() {
        return state.area(ContactArea.class);
    }
}
