// Stands in for the app's task server (comm/task/..., user/sign/..., comm/sign/reward, comm/power/...):
// the daily sign-in, the task lists, the power a user earns with them and the level it gives.
package com.valsalio.didi.stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Power is a score, not money: it is earned by signing in (once a day; the streak's day 1..7 gives
 * the reward of comm/sign/reward, after day 7 it starts again at day 1, and a missed day starts it
 * again too) and by tasks, each reward given once: a daily task once a day, a growth task once
 * ever. Daily tasks are done by what the user does elsewhere (a post, a share of a post, a share of
 * the invitation, reading the guides); growth tasks by the state of the account (a picture, a
 * signature, a bound mobile or Google authenticator, identity steps, an opened mine, a deposit).
 * Power opens mines (see MiningArea) and sets the level of comm/power/upinfo.
 *
 * <p>Days are those of the server's time zone.
 */
public class TaskArea implements Area {

    /** Power of the streak's days 1..7 (codes 7001..7007). */
    static final int[] SIGN_POWER = {5, 10, 15, 20, 25, 30, 50};
    /** Power from which each level (1..10) starts. */
    static final int[] LEVEL_POWER = {0, 100, 300, 600, 1000, 2000, 4000, 8000, 15000, 30000};

    /** A task: code (the screen TaskUtil opens), English and Chinese names, power. */
    static final class Task {
        final String code;
        final String en;
        final String zh;
        final int power;

        Task(String code, String en, String zh, int power) {
            this.code = code;
            this.en = en;
            this.zh = zh;
            this.power = power;
        }
    }

    /** Daily tasks (after the sign-in, which is listed first). */
    static final List<Task> DAILY = List.of(
            new Task("2008", "Publish a post", "发布一条观点", 10),
            new Task("2004", "Share a post", "分享一条观点", 10),
            new Task("2001", "Share your invitation", "分享邀请码", 10),
            new Task("1012", "Read the community guide", "阅读社群攻略", 5),
            new Task("1011", "Read the mining guide", "阅读挖矿攻略", 5));

    /** Growth tasks, done once. */
    static final List<Task> GROWTH = List.of(
            new Task("3004", "Set a profile picture", "设置头像", 20),
            new Task("3005", "Write your signature", "填写个性签名", 20),
            new Task("3002", "Bind a mobile number", "绑定手机号", 30),
            new Task("1005", "Bind Google Authenticator", "绑定谷歌验证器", 30),
            new Task("3017", "Identity step 1", "身份认证一级", 30),
            new Task("3018", "Identity step 2", "身份认证二级", 30),
            new Task("3019", "Identity step 3", "身份认证三级", 50),
            new Task("2003", "Open a mine", "开采一个矿洞", 50),
            new Task("3020", "Make a first deposit", "首次充值", 50));

    private State state;
    private final Map<String, Integer> power = new HashMap<>();
    /** userId -> {epoch day of the last sign-in, streak}. */
    private final Map<String, long[]> signs = new HashMap<>();
    /** userId -> daily task code -> epoch day it was last done. */
    private final Map<String, Map<String, Long>> daily = new HashMap<>();
    /** userId -> growth task codes rewarded. */
    private final Map<String, Set<String>> growth = new HashMap<>();

    @Override
    public void register(Routes r, State s) {
        state = s;
        // other areas report what the user did: state.fire("task", user, code)
        s.on("task", (u, code) -> done(u, String.valueOf(code)));

        r.get("comm/sign/reward", req -> {
            Map<String, Integer> out = new LinkedHashMap<>();
            for (int i = 0; i < SIGN_POWER.length; i++) {
                out.put(String.valueOf(7001 + i), SIGN_POWER[i]);
            }
            return out;
        });
        r.get("user/sign/info", req -> {
            User me = req.user();
            long[] sg = signs.get(me.userId);
            long today = today();
            JsonObject o = new JsonObject();
            o.addProperty("signStatus", sg != null && sg[0] == today);
            o.addProperty("keepSign", String.valueOf(streak(sg, today)));
            return o;
        });
        // days (the streak day the app expects) and lastSignDate (its clock) are only logged: the
        // server counts by its own days
        r.post("user/sign/in", req -> {
            User me = req.user();
            long today = today();
            long[] sg = signs.computeIfAbsent(me.userId, k -> new long[]{Long.MIN_VALUE, 0});
            if (sg[0] == today) {
                throw new ApiError(ApiError.STATE, "signed in today already");
            }
            int day = sg[0] == today - 1 && sg[1] < SIGN_POWER.length ? (int) sg[1] + 1 : 1;
            sg[0] = today;
            sg[1] = day;
            int p = SIGN_POWER[day - 1];
            addPower(me, p, "sign-in day " + day);
            state.log("sign-in: " + me.userId + " day " + day + " (app said " + req.param("days") + "), +" + p + " power");
            JsonObject o = new JsonObject();
            o.addProperty("days", day);
            o.addProperty("power", p);
            o.addProperty("userPower", power(me.userId));
            return o;
        });

        r.get("comm/task/daily/list", req -> dailyList(req, req.user()));
        r.get("comm/task/growth/list", req -> growthList(req, req.user()));
        // the tasks still open, growth tasks first, at most three
        r.get("comm/task/recommended/list", req -> {
            User me = req.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : growthList(req, me)) {
                if (!t.get("finished").getAsBoolean() && out.size() < 3) {
                    out.add(t);
                }
            }
            for (JsonObject t : dailyList(req, me)) {
                if (!t.get("finished").getAsBoolean() && out.size() < 3) {
                    out.add(t);
                }
            }
            return out;
        });
        // code: 2001 (the invitation) or 2004 (a post) was shared
        r.post("comm/task/share", req -> report(req, Set.of("2001", "2004")));
        // code: the guide read (1012 the community's, 1011 the mines')
        r.post("comm/v2/task/view/strategy", req -> report(req, Set.of("1011", "1012")));
        r.post("comm/v2/task/view/mines", req -> report(req, Set.of("1011", "1012")));

        r.get("comm/power/upinfo", req -> {
            User me = req.user();
            rewardGrowth(me);
            JsonObject o = new JsonObject();
            o.addProperty("userLevel", level(power(me.userId)));
            o.addProperty("userPower", power(me.userId));
            return o;
        });
        // what the user's power brought: the blocks collected, by currency
        r.get("comm/power/profit", req -> {
            User me = req.user();
            List<JsonObject> out = new ArrayList<>();
            profit(me.userId).forEach((cur, sum) -> {
                JsonObject o = new JsonObject();
                o.addProperty("sumAmount", sum.stripTrailingZeros().toPlainString());
                o.addProperty("currency", cur);
                out.add(o);
            });
            return out;
        });
        // the user and his friends by power
        r.get("comm/power/rank/friends", req -> {
            User me = req.user();
            ContactArea contacts = state.area(ContactArea.class);
            List<User> list = new ArrayList<>();
            for (User u : state.users()) {
                if (u == me || contacts != null && contacts.areFriends(me.userId, u.userId)) {
                    list.add(u);
                }
            }
            list.sort((a, b) -> Integer.compare(power(b.userId), power(a.userId)));
            List<JsonObject> rows = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                User u = list.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("userId", u.userId);
                o.addProperty("nickName", u.nickName);
                o.addProperty("headImg", u.headImg);
                o.addProperty("rank", i + 1);
                o.addProperty("power", power(u.userId));
                o.entrySet().removeIf(e -> e.getValue().isJsonNull());
                rows.add(o);
            }
            return BlogArea.page(rows, req);
        });
    }

    private Object report(Req req, Set<String> codes) {
        User me = req.user();
        String code = req.require("code");
        if (!codes.contains(code)) {
            throw new ApiError(ApiError.PARAM, "no such task here: " + code);
        }
        int got = done(me, code);
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("finished", true);
        o.addProperty("power", got);
        return o;
    }

    /** Marks a daily task done today; its power the first time today. Returns the power given. */
    private int done(User u, String code) {
        Task t = find(DAILY, code);
        if (t == null) {
            return 0;
        }
        Map<String, Long> mine = daily.computeIfAbsent(u.userId, k -> new HashMap<>());
        long today = today();
        if (Long.valueOf(today).equals(mine.get(code))) {
            return 0;
        }
        mine.put(code, today);
        addPower(u, t.power, "task " + code);
        return t.power;
    }

    private List<JsonObject> dailyList(Req req, User me) {
        boolean zh = WalletArea.zh(req);
        String icon = powerIcon(req);
        long today = today();
        List<JsonObject> out = new ArrayList<>();
        long[] sg = signs.get(me.userId);
        boolean signed = sg != null && sg[0] == today;
        int day = signed ? (int) sg[1] : streak(sg, today) % SIGN_POWER.length + 1;
        out.add(taskJson(new Task(String.valueOf(7000 + day), "Sign in today", "今日签到", SIGN_POWER[day - 1]), zh, icon, signed));
        Map<String, Long> mine = daily.getOrDefault(me.userId, Map.of());
        for (Task t : DAILY) {
            out.add(taskJson(t, zh, icon, Long.valueOf(today).equals(mine.get(t.code))));
        }
        return out;
    }

    private List<JsonObject> growthList(Req req, User me) {
        rewardGrowth(me);
        boolean zh = WalletArea.zh(req);
        String icon = powerIcon(req);
        List<JsonObject> out = new ArrayList<>();
        for (Task t : GROWTH) {
            out.add(taskJson(t, zh, icon, growthDone(me, t.code)));
        }
        return out;
    }

    /** Gives the power of each growth task that is done and was not rewarded yet. */
    private void rewardGrowth(User me) {
        Set<String> got = growth.computeIfAbsent(me.userId, k -> new LinkedHashSet<>());
        for (Task t : GROWTH) {
            if (!got.contains(t.code) && growthDone(me, t.code)) {
                got.add(t.code);
                addPower(me, t.power, "task " + t.code);
            }
        }
    }

    private boolean growthDone(User u, String code) {
        switch (code) {
            case "3004":
                return u.headImg != null && !u.headImg.isEmpty();
            case "3005":
                return u.personalSign != null && !u.personalSign.trim().isEmpty();
            case "3002":
                return u.mobile != null;
            case "1005":
                return u.googleAuthStatus == 1;
            case "3017":
                return u.authLevel >= 1;
            case "3018":
                return u.authLevel >= 2;
            case "3019":
                return u.authLevel >= 3;
            case "2003": {
                MiningArea m = state.area(MiningArea.class);
                return m != null && m.opened(u.userId) > 0;
            }
            case "3020":
                return state.ledger(u.userId).stream().anyMatch(e -> e.reason.equals("deposit"));
            default:
                return false;
        }
    }

    private static JsonObject taskJson(Task t, boolean zh, String icon, boolean finished) {
        JsonObject o = new JsonObject();
        o.addProperty("code", t.code);
        o.addProperty("taskName", zh ? t.zh : t.en);
        o.addProperty("currency", "");
        o.addProperty("currencyIcon", icon);
        o.addProperty("amount", "0");
        o.addProperty("power", t.power);
        o.addProperty("finished", finished);
        return o;
    }

    private String powerIcon(Req req) {
        return state.area(WalletArea.class).icon(req, "power", 0x2F6BDE);
    }

    private static Task find(List<Task> list, String code) {
        for (Task t : list) {
            if (t.code.equals(code)) {
                return t;
            }
        }
        return null;
    }

    /** The streak as it stands today: kept when the last sign-in was today or yesterday, else 0. */
    private static int streak(long[] sg, long today) {
        return sg != null && sg[0] >= today - 1 ? (int) sg[1] : 0;
    }

    private void addPower(User u, int p, String reason) {
        power.merge(u.userId, p, Integer::sum);
        state.log("power: " + u.userId + " +" + p + " (" + reason + "), now " + power(u.userId));
    }

    // ---- for the other areas

    /** All power the user earned. */
    public int power(String userId) {
        return power.getOrDefault(userId, 0);
    }

    /** The level (1..10) of an amount of power. */
    static int level(int power) {
        int level = 1;
        for (int i = 0; i < LEVEL_POWER.length; i++) {
            if (power >= LEVEL_POWER[i]) {
                level = i + 1;
            }
        }
        return level;
    }

    /** Block rewards collected (the ledger's "block ..." credits), by currency. */
    Map<String, BigDecimal> profit(String userId) {
        Map<String, BigDecimal> out = new LinkedHashMap<>();
        for (State.Entry e : state.ledger(userId)) {
            if (e.reason.startsWith("block ") && e.amount.signum() > 0) {
                out.merge(e.currency, e.amount, BigDecimal::add);
            }
        }
        return out;
    }

    static long today() {
        return LocalDate.now(ZoneId.systemDefault()).toEpochDay();
    }

    /** The start of the server's day that holds the time. */
    static long dayStart(long millis) {
        ZoneId z = ZoneId.systemDefault();
        return Instant.ofEpochMilli(millis).atZone(z).toLocalDate().atStartOfDay(z).toInstant().toEpochMilli();
    }
}
