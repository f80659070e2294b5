// Stands in for the app's VIP server (comm/vip/...): the levels and their prices, the user's level,
// and buying a level for the days chosen with wallet funds.
package com.valsalio.didi.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The levels, their days, prices, daily blocks and income bonus are the server's table. A level is
 * bought from the asset account with comm/vip/payment: the price must be the table's for the
 * level, days and currency, the serial number (bizId) one issued by account/accountTransferUUID,
 * the fund password right and the balance enough. Buying the level one holds adds the days to its
 * end; buying a higher one starts it now; a lower one is refused while a higher one runs.
 */
public class VipArea implements Area {

    static final long DAY = 24L * 3600 * 1000;

    static final class Level {
        final String levelId;
        final int level;
        final String name;
        final int dailyBlockNum;
        /** Income bonus on the home page's blocks, e.g. 0.2 for +20 %. */
        final BigDecimal bonus;
        final int rgb;
        final List<Option> options = new ArrayList<>();

        Level(String levelId, int level, String name, int dailyBlockNum, String bonus, int rgb) {
            this.levelId = levelId;
            this.level = level;
            this.name = name;
            this.dailyBlockNum = dailyBlockNum;
            this.bonus = new BigDecimal(bonus);
            this.rgb = rgb;
        }

        Level option(int days, String currency, String amount, int rank, String tag) {
            options.add(new Option(days, currency, new BigDecimal(amount), rank, tag));
            return this;
        }
    }

    static final class Option {
        final int days;
        final String currency;
        final BigDecimal amount;
        final int rank;
        final String tag;

        Option(int days, String currency, BigDecimal amount, int rank, String tag) {
            this.days = days;
            this.currency = currency;
            this.amount = amount;
            this.rank = rank;
            this.tag = tag;
        }
    }

    /** Without VIP: blocks a day and bonus. */
    static final int BASE_BLOCKS = 5;

    /** The VIP levels (the server's own table). */
    static final List<Level> LEVELS = List.of(
            new Level("101", 1, "VIP1", 8, "0.2", 0x9AA5B1)
                    .option(30, "USDT", "10", 1, null).option(30, "BTC", "0.0002", 2, null)
                    .option(360, "USDT", "100", 1, "Best value").option(360, "BTC", "0.002", 2, "Best value"),
            new Level("102", 2, "VIP2", 12, "0.5", 0xE2B33C)
                    .option(30, "USDT", "30", 1, null).option(30, "BTC", "0.0006", 2, null)
                    .option(360, "USDT", "300", 1, "Best value").option(360, "BTC", "0.006", 2, "Best value"),
            new Level("103", 3, "VIP3", 20, "1", 0x7B4FD6)
                    .option(30, "USDT", "100", 1, null).option(30, "BTC", "0.002", 2, null)
                    .option(360, "USDT", "1000", 1, "Best value").option(360, "BTC", "0.02", 2, "Best value"));

    private State state;
    private final Map<String, Vip> vips = new HashMap<>();
    private final List<JsonObject> payments = new ArrayList<>();

    static final class Vip {
        Level level;
        long since;
        long expiresAt;
    }

    @Override
    public void register(Routes r, State s) {
        state = s;

        r.get("comm/vip/level/list", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (Level l : LEVELS) {
                JsonObject o = levelJson(l);
                JsonArray days = new JsonArray();
                for (Option op : l.options) {
                    days.add(optionJson(l, op, req));
                }
                o.add("configDayList", days);
                out.add(o);
            }
            return out;
        });
        // levelId and days: the options of that level for those days, one per currency
        r.get("comm/vip/level/currency", req -> {
            Level l = levelOf(req.require("levelId"));
            int days = req.intParam("days", 0);
            List<JsonObject> out = new ArrayList<>();
            for (Option op : l.options) {
                if (op.days == days) {
                    out.add(optionJson(l, op, req));
                }
            }
            if (out.isEmpty()) {
                throw new ApiError(ApiError.NOT_FOUND, l.name + " can't be bought for " + days + " days");
            }
            return out;
        });
        r.get("comm/vip/level/icon", req -> {
            Map<String, String> out = new LinkedHashMap<>();
            for (Level l : LEVELS) {
                out.put(String.valueOf(l.level), wallet().icon(req, "vip" + l.level, l.rgb));
            }
            return out;
        });
        // each level's block income a day in USDT, the user's own bonus, and how many hold a VIP level now
        r.get("comm/vip/level/count", req -> {
            User me = req.userOrNull();
            JsonObject o = new JsonObject();
            o.addProperty("profitV0", dailyIncome(BASE_BLOCKS, BigDecimal.ZERO));
            for (Level l : LEVELS) {
                o.addProperty("profitV" + l.level, dailyIncome(l.dailyBlockNum, l.bonus));
            }
            o.addProperty("incomePromoteRate", percent(me == null ? BigDecimal.ZERO : bonus(me.userId)));
            long n = state.users().stream().filter(u -> level(u.userId) > 0).count();
            o.addProperty("vipUserNum", String.valueOf(n));
            return o;
        });
        // no data when the user holds no level
        r.get("comm/vip/user/level", req -> {
            User me = req.user();
            Vip v = current(me.userId);
            if (v == null) {
                return null;
            }
            JsonObject o = new JsonObject();
            o.addProperty("userId", me.userId);
            o.addProperty("type", v.level.level);
            o.addProperty("name", v.level.name);
            o.addProperty("level", String.valueOf(v.level.level));
            o.addProperty("expiresAt", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(v.expiresAt)));
            return o;
        });
        r.post("comm/vip/payment", this::pay);
    }

    /** Query: levelId, days, currency, amount, password (MD5 fund password), bizId (serial number). */
    private Object pay(Req req) {
        User me = req.user();
        Level l = levelOf(req.require("levelId"));
        int days = req.intParam("days", 0);
        WalletArea.Currency c = WalletArea.currency(req.require("currency"));
        Option op = null;
        for (Option o : l.options) {
            if (o.days == days && o.currency.equals(c.code)) {
                op = o;
            }
        }
        if (op == null) {
            throw new ApiError(ApiError.PARAM, l.name + " is not sold for " + days + " days in " + c.code);
        }
        if (req.amount("amount").compareTo(op.amount) != 0) {
            throw new ApiError(ApiError.PARAM, l.name + " for " + days + " days costs " + op.amount.toPlainString() + " " + c.code);
        }
        Vip v = current(me.userId);
        if (v != null && v.level.level > l.level) {
            throw new ApiError(ApiError.STATE, "you hold " + v.level.name + " until it ends");
        }
        String bizId = wallet().requireSerial(me, req.require("bizId"));
        state.requireFundPassword(me, req.param("password"));
        state.debit(me.userId, State.ASSET_ACCOUNT, c.code, op.amount, "VIP " + l.name + " " + days + " days, " + bizId);
        wallet().useSerial(me, bizId);

        long now = System.currentTimeMillis();
        if (v != null && v.level == l) {
            v.expiresAt += days * DAY;
        } else {
            v = new Vip();
            v.level = l;
            v.since = now;
            v.expiresAt = now + days * DAY;
            vips.put(me.userId, v);
        }
        me.level = String.valueOf(l.level);
        JsonObject p = new JsonObject();
        p.addProperty("bizId", bizId);
        p.addProperty("userId", me.userId);
        p.addProperty("levelId", l.levelId);
        p.addProperty("days", days);
        p.addProperty("currency", c.code);
        p.addProperty("amount", op.amount.toPlainString());
        p.addProperty("expiresAt", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(v.expiresAt)));
        payments.add(p);
        state.log("VIP: " + me.userId + " bought " + l.name + " for " + days + " days, until " + p.get("expiresAt").getAsString());
        return p;
    }

    // ---- for the other areas

    /** The user's running VIP level, 0 for none. */
    public int level(String userId) {
        Vip v = current(userId);
        return v == null ? 0 : v.level.level;
    }

    /** Blocks a day on the home page for the user. */
    public int dailyBlocks(String userId) {
        Vip v = current(userId);
        return v == null ? BASE_BLOCKS : v.level.dailyBlockNum;
    }

    /** The user's income bonus (0 without VIP). */
    public BigDecimal bonus(String userId) {
        Vip v = current(userId);
        return v == null ? BigDecimal.ZERO : v.level.bonus;
    }

    /** The running level, or null; an ended one is dropped (and the profile's level with it). */
    private Vip current(String userId) {
        Vip v = vips.get(userId);
        if (v != null && v.expiresAt <= System.currentTimeMillis()) {
            vips.remove(userId);
            User u = state.userById(userId);
            if (u != null) {
                u.level = null;
            }
            return null;
        }
        return v;
    }

    private static Level levelOf(String levelId) {
        for (Level l : LEVELS) {
            if (l.levelId.equals(levelId) || String.valueOf(l.level).equals(levelId)) {
                return l;
            }
        }
        throw new ApiError(ApiError.NOT_FOUND, "no VIP level " + levelId);
    }

    private static JsonObject levelJson(Level l) {
        JsonObject o = new JsonObject();
        o.addProperty("levelId", l.levelId);
        o.addProperty("type", l.level);
        o.addProperty("name", l.name);
        o.addProperty("dailyBlockNum", String.valueOf(l.dailyBlockNum));
        o.addProperty("level", l.level);
        return o;
    }

    private static JsonObject optionJson(Level l, Option op, Req req) {
        JsonObject o = new JsonObject();
        o.addProperty("rank", op.rank);
        o.addProperty("days", String.valueOf(op.days));
        o.addProperty("amount", op.amount.toPlainString());
        o.addProperty("currency", op.currency);
        if (op.tag != null) {
            o.addProperty("tag", WalletArea.zh(req) ? "超值" : op.tag);
        }
        o.addProperty("profit", percent(l.bonus));
        return o;
    }

    /** What the blocks of one day bring in USDT, at the home page's block size. */
    private double dailyIncome(int blocks, BigDecimal bonus) {
        WalletArea w = wallet();
        BigDecimal usdt = w.usd("USDT");
        if (usdt.signum() == 0) {
            return 0;
        }
        BigDecimal value = BigDecimal.ZERO;
        for (Map.Entry<String, BigDecimal> e : HomeArea.BLOCK_SIZES.entrySet()) {
            value = value.max(e.getValue().multiply(w.usd(e.getKey())));
        }
        return value.multiply(BigDecimal.ONE.add(bonus)).multiply(BigDecimal.valueOf(blocks))
                .divide(usdt, 4, RoundingMode.HALF_UP).doubleValue();
    }

    private static String percent(BigDecimal bonus) {
        return "+" + bonus.multiply(BigDecimal.valueOf(100)).stripTrailingZeros().toPlainString() + "%";
    }

    private WalletArea wallet() {
        return state.area(WalletArea.class);
    }
}
