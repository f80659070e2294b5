// Stands in for the app's mining server (comm/v2/mine/..., comm/mine/..., comm/v2/mining/...,
// comm/all/mine/amount) and the map's reverse geocoding (/v3/geocode/regeo): mines opened at a
// place with a bond and power, listed by distance, private mines joined with their code.
package com.valsalio.didi.stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A mine is opened (comm/v2/mine/open) with a name, a place, a bond and power: the bond (at least
 * the currency's smallest bond) leaves the user's asset account, refused when the balance holds
 * less; the power must be at most the user's usable power (earned power less what his mines hold).
 * A private mine gets a 4-digit code that its owner sees; others join it with the code
 * (comm/v2/mining/private/check). The map lists the public mines and the user's own by distance
 * from the position sent, nearest first, {@link #PAGE} a page.
 */
public class MiningArea implements Area {

    static final int PAGE = 20;

    private State state;
    private final Map<String, Mine> mines = new LinkedHashMap<>();

    static final class Mine {
        String id;
        String ownerId;
        String name;
        String currency;
        BigDecimal bond;
        double latitude;
        double longitude;
        boolean open;
        String code;
        int power;
        long time;
        final Set<String> members = new LinkedHashSet<>();
    }

    @Override
    public void register(Routes r, State s) {
        state = s;

        r.get("comm/v2/mine/usable/power", req -> {
            User me = req.user();
            JsonObject o = new JsonObject();
            o.addProperty("usablePower", usablePower(me.userId));
            return o;
        });
        // currency: what the asset account holds for a bond
        r.get("comm/mine/acct/canuse", req -> {
            User me = req.user();
            WalletArea.Currency c = WalletArea.currency(req.require("currency"));
            JsonObject o = new JsonObject();
            o.addProperty("canUse", WalletArea.plain(state.balance(me.userId, State.ASSET_ACCOUNT, c.code), c));
            return o;
        });
        r.post("comm/v2/mine/open", this::open);
        // pageNo, longitude, latitude
        r.get("comm/v2/mine/list", req -> {
            User me = req.userOrNull();
            double lon = coordinate(req, "longitude", 180);
            double lat = coordinate(req, "latitude", 90);
            List<Mine> list = new ArrayList<>();
            for (Mine m : mines.values()) {
                if (m.open || me != null && m.members.contains(me.userId)) {
                    list.add(m);
                }
            }
            list.sort((a, b) -> Double.compare(distanceKm(lat, lon, a.latitude, a.longitude), distanceKm(lat, lon, b.latitude, b.longitude)));
            return page(list, req, me);
        });
        // pageNo: the mines the user opened or joined, newest first
        r.get("comm/mine/mymine", req -> {
            User me = req.user();
            List<Mine> list = new ArrayList<>();
            for (Mine m : mines.values()) {
                if (m.members.contains(me.userId)) {
                    list.add(0, m);
                }
            }
            return page(list, req, me);
        });
        // password: a private mine's code; the user joins it; answers the mine's id
        r.post("comm/v2/mining/private/check", req -> {
            User me = req.user();
            String code = req.require("password");
            for (Mine m : mines.values()) {
                if (!m.open && m.code.equals(code)) {
                    if (m.members.add(me.userId)) {
                        state.log("mine " + m.id + ": " + me.userId + " joined with the code");
                    }
                    return m.id;
                }
            }
            throw new ApiError(ApiError.NOT_FOUND, "no private mine has this code");
        });
        // the user's mining income by currency (the blocks collected into the mining account)
        r.get("comm/v2/mining/status", req -> {
            User me = req.user();
            List<JsonObject> out = new ArrayList<>();
            state.area(TaskArea.class).profit(me.userId).forEach((cur, sum) -> {
                JsonObject o = new JsonObject();
                o.addProperty("currency", cur);
                o.addProperty("profit", sum.stripTrailingZeros().toPlainString());
                out.add(o);
            });
            return out;
        });
        // all mines: how many, the power in them, how many miners
        r.get("comm/all/mine/amount", req -> {
            Set<String> miners = new LinkedHashSet<>();
            int power = 0;
            for (Mine m : mines.values()) {
                miners.addAll(m.members);
                power += m.power;
            }
            User me = req.userOrNull();
            JsonObject o = new JsonObject();
            o.addProperty("mineNumber", String.valueOf(mines.size()));
            o.addProperty("mineralNumber", String.valueOf(power));
            o.addProperty("minerNumber", String.valueOf(miners.size()));
            if (me != null) {
                o.addProperty("canUse", String.valueOf(usablePower(me.userId)));
            }
            return o;
        });

        // the map's address of a place: location=longitude,latitude; answered in the geocoder's own shape
        r.get("/v3/geocode/regeo", req -> {
            JsonObject o = new JsonObject();
            String loc = req.param("location");
            String[] p = loc == null ? new String[0] : loc.split(",");
            try {
                double lon = Double.parseDouble(p[0].trim());
                double lat = Double.parseDouble(p[1].trim());
                if (Math.abs(lon) > 180 || Math.abs(lat) > 90) {
                    throw new NumberFormatException();
                }
                JsonObject geo = new JsonObject();
                geo.addProperty("formatted_address", String.format(Locale.ROOT, "%.5f°%s %.5f°%s",
                        Math.abs(lat), lat >= 0 ? "N" : "S", Math.abs(lon), lon >= 0 ? "E" : "W"));
                o.addProperty("status", "1");
                o.addProperty("info", "OK");
                o.add("regeocode", geo);
            } catch (RuntimeException e) {
                o.addProperty("status", "0");
                o.addProperty("info", "INVALID_PARAMS");
            }
            return Reply.json(o);
        });
    }

    /** Query: name, marginCurrency, margin (the bond), open (true: public), longitude, latitude, power. */
    private Object open(Req req) {
        User me = req.user();
        String name = req.require("name");
        if (name.length() > 30) {
            throw new ApiError(ApiError.PARAM, "a mine's name has at most 30 characters");
        }
        WalletArea.Currency c = WalletArea.currency(req.require("marginCurrency"));
        if (c.minBond == null) {
            throw new ApiError(ApiError.PARAM, "no mine takes a bond in " + c.code);
        }
        BigDecimal bond = WalletArea.scaled(req.amount("margin"), c);
        if (bond.compareTo(c.minBond) < 0) {
            throw new ApiError(ApiError.PARAM, "a mine's bond is at least " + c.minBond.toPlainString() + " " + c.code);
        }
        double lon = coordinate(req, "longitude", 180);
        double lat = coordinate(req, "latitude", 90);
        int power = req.intParam("power", 0);
        if (power < 1) {
            throw new ApiError(ApiError.PARAM, "a mine needs power");
        }
        if (power > usablePower(me.userId)) {
            throw new ApiError(ApiError.STATE, "only " + usablePower(me.userId) + " power is free");
        }
        String open = req.require("open");
        Mine m = new Mine();
        m.id = String.valueOf(state.nextId());
        state.debit(me.userId, State.ASSET_ACCOUNT, c.code, bond, "mine bond " + m.id);
        m.ownerId = me.userId;
        m.name = name;
        m.currency = c.code;
        m.bond = bond;
        m.latitude = lat;
        m.longitude = lon;
        m.open = Boolean.parseBoolean(open) || open.equals("1");
        m.code = m.open ? null : freeCode();
        m.power = power;
        m.time = System.currentTimeMillis();
        m.members.add(me.userId);
        mines.put(m.id, m);
        state.log("mine " + m.id + " \"" + name + "\" opened by " + me.userId + " at " + lat + "," + lon + ", bond "
                + bond.toPlainString() + " " + c.code + ", power " + power + (m.open ? "" : ", code " + m.code));
        return m.id;
    }

    /** 1000 to 9999: the app sends the code back as a number, so none starts with 0. */
    private String freeCode() {
        for (int i = 0; i < 10_000; i++) {
            String code = String.valueOf(1000 + state.random.nextInt(9000));
            if (mines.values().stream().noneMatch(m -> code.equals(m.code))) {
                return code;
            }
        }
        throw new ApiError(ApiError.STATE, "no private mine code is free");
    }

    private List<JsonObject> page(List<Mine> list, Req req, User me) {
        int pageNo = Math.max(1, req.intParam("pageNo", 1));
        List<JsonObject> out = new ArrayList<>();
        for (int i = (pageNo - 1) * PAGE; i < Math.min(list.size(), pageNo * PAGE); i++) {
            out.add(mineJson(list.get(i), me));
        }
        return out;
    }

    /** MineBean; the code only for the owner. */
    private JsonObject mineJson(Mine m, User me) {
        boolean owner = me != null && me.userId.equals(m.ownerId);
        User u = state.userById(m.ownerId);
        JsonObject o = new JsonObject();
        o.addProperty("mineId", m.id);
        o.addProperty("miner", u == null ? m.ownerId : u.nickName);
        o.addProperty("name", m.name);
        o.addProperty("currency", m.currency);
        o.addProperty("latitude", String.valueOf(m.latitude));
        o.addProperty("longitude", String.valueOf(m.longitude));
        if (owner && m.code != null) {
            o.addProperty("pwd", m.code);
        }
        // the mine's range in km grows with its power
        o.addProperty("category", 1 + m.power / 100);
        o.addProperty("type", m.open ? 1 : 0);
        o.addProperty("status", 1);
        o.addProperty("isMiner", owner);
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }

    private static double coordinate(Req req, String name, double max) {
        try {
            double v = Double.parseDouble(req.require(name));
            if (Double.isNaN(v) || Math.abs(v) > max) {
                throw new NumberFormatException();
            }
            return v;
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.PARAM, name + " must be a number between -" + (int) max + " and " + (int) max);
        }
    }

    /** Great-circle distance. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- for the other areas

    /** Mines the user opened. */
    public int opened(String userId) {
        return (int) mines.values().stream().filter(m -> m.ownerId.equals(userId)).count();
    }

    /** Earned power less the power the user's mines hold. */
    public int usablePower(String userId) {
        int held = 0;
        for (Mine m : mines.values()) {
            if (m.ownerId.equals(userId)) {
                held += m.power;
            }
        }
        return state.area(TaskArea.class).power(userId) - held;
    }
}
