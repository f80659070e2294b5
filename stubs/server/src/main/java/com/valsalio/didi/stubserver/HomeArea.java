// Stands in for the app's home page server: the day's blocks to collect (comm/send/power,
// comm/area/takecurrency, comm/block/currency/unclaimed), the banners and tabs (base/banner/list),
// and the invitation (user/invite/qrcode, user/invite/bind).
package com.valsalio.didi.stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Blocks: each day a user gets as many blocks as his VIP level gives (5 without), each of one block
 * size of a currency (bigger by the level's bonus), collected once each into the mining account
 * (1002). Blocks are paid from the pool the operator funds, never from nothing: {@code param
 * BLOCK_POOL_BTC 0.01} in the operator's file puts 0.01 BTC in the pool for this start (a later
 * line with a larger value adds the difference). A block is made only while the pool holds its
 * amount beyond what the blocks not collected yet hold; a block not collected by the end of its
 * day goes back to the pool. Without a funded pool there are no blocks.
 *
 * <p>Banners (base/banner/list, by type): type 4 (location 3) are the home page's tabs to the
 * mines, the invitation and the tasks (the server's table); the operator adds banners of other
 * types with {@code param BANNER_<type>_<n> title|link} (the operator's line takes no spaces: "_"
 * in the title stands for one).
 */
public class HomeArea implements Area {

    /** The size of one block per currency (the server's table). */
    static final Map<String, BigDecimal> BLOCK_SIZES = new LinkedHashMap<>();

    static {
        BLOCK_SIZES.put("BTC", new BigDecimal("0.00001"));
        BLOCK_SIZES.put("ETH", new BigDecimal("0.0002"));
        BLOCK_SIZES.put("USDT", new BigDecimal("0.5"));
    }

    /** Home tabs: id, English and Chinese title, link the app knows, colour. */
    static final String[][] TABS = {
            {"401", "Mining", "挖矿", "app:miner", "F7931A"},
            {"402", "Invite", "邀请", "app:invite", "26A17B"},
            {"403", "Tasks", "任务", "app:mission", "2F6BDE"},
    };

    private State state;
    private final Map<String, Block> blocks = new LinkedHashMap<>();
    /** userId -> {epoch day, blocks made that day}. */
    private final Map<String, long[]> madeFor = new HashMap<>();
    /** Currency -> paid out of the pool. */
    private final Map<String, BigDecimal> paid = new HashMap<>();

    static final class Block {
        String id;
        String userId;
        String currency;
        BigDecimal amount;
        long day;
        boolean taken;
    }

    @Override
    public void register(Routes r, State s) {
        state = s;

        // the user's blocks of today not collected yet (RewardBean: cycle is the block's id)
        r.get("comm/send/power", req -> {
            User me = req.user();
            List<JsonObject> out = new ArrayList<>();
            for (Block b : today(me)) {
                if (!b.taken) {
                    JsonObject o = new JsonObject();
                    o.addProperty("cycle", b.id);
                    o.addProperty("amount", b.amount.toPlainString());
                    o.addProperty("currency", b.currency);
                    out.add(o);
                }
            }
            return out;
        });
        // bId: the block to collect
        r.post("comm/area/takecurrency", req -> {
            User me = req.user();
            today(me);
            Block b = blocks.get(req.require("bId"));
            if (b == null || !b.userId.equals(me.userId)) {
                throw new ApiError(ApiError.NOT_FOUND, "no such block");
            }
            if (b.taken) {
                throw new ApiError(ApiError.STATE, "the block is collected already");
            }
            if (b.day != TaskArea.today()) {
                throw new ApiError(ApiError.STATE, "the block's day is over");
            }
            b.taken = true;
            paid.merge(b.currency, b.amount, BigDecimal::add);
            state.credit(me.userId, "1002", b.currency, b.amount, "block " + b.id);
            state.log("block " + b.id + ": " + me.userId + " collected " + b.amount.toPlainString() + " " + b.currency
                    + ", pool left " + available(b.currency).toPlainString());
            JsonObject o = new JsonObject();
            o.addProperty("currency", b.currency);
            o.addProperty("amount", b.amount.toPlainString());
            return o;
        });
        // today's blocks by currency: made and collected
        r.get("comm/block/currency/unclaimed", req -> {
            User me = req.user();
            Map<String, JsonObject> out = new TreeMap<>();
            for (Block b : today(me)) {
                JsonObject o = out.computeIfAbsent(b.currency, k -> {
                    JsonObject n = new JsonObject();
                    n.addProperty("currency", k);
                    n.addProperty("totalAmount", "0");
                    n.addProperty("receivedAmount", "0");
                    n.addProperty("totalQty", 0);
                    n.addProperty("receivedQty", 0);
                    return n;
                });
                add(o, "totalAmount", b.amount);
                o.addProperty("totalQty", o.get("totalQty").getAsInt() + 1);
                if (b.taken) {
                    add(o, "receivedAmount", b.amount);
                    o.addProperty("receivedQty", o.get("receivedQty").getAsInt() + 1);
                }
            }
            return new ArrayList<>(out.values());
        });

        // type (and location): the banners of that type
        r.get("base/banner/list", req -> {
            int type = req.intParam("type", 0);
            boolean zh = WalletArea.zh(req);
            WalletArea w = state.area(WalletArea.class);
            List<JsonObject> out = new ArrayList<>();
            if (type == 4) {
                for (String[] t : TABS) {
                    out.add(banner(t[0], zh ? t[2] : t[1], w.icon(req, "tab" + t[0], Integer.parseInt(t[4], 16)), t[3], type));
                }
            }
            Map<String, String> extra = new TreeMap<>();
            state.params.forEach((k, v) -> {
                if (k.startsWith("BANNER_" + type + "_")) {
                    extra.put(k, v);
                }
            });
            extra.forEach((k, v) -> {
                String[] p = v.split("\\|", 2);
                String link = p.length > 1 ? p[1].trim() : "";
                out.add(banner(k, p[0].trim().replace('_', ' '), w.icon(req, k, 0x3F7FBF), link, type));
            });
            return out;
        });

        r.get("user/invite/qrcode", req -> {
            User me = req.user();
            JsonObject o = new JsonObject();
            o.addProperty("inviteCode", me.inviteCode);
            o.addProperty("qrCodeUrl", req.baseUrl() + "/invite/personal?inviteCode=" + me.inviteCode);
            return o;
        });
        // inviteCode: the inviter, for a user who gave none at registration
        r.post("user/invite/bind", req -> {
            User me = req.user();
            if (me.inviterId != null) {
                throw new ApiError(ApiError.STATE, "an inviter is bound already");
            }
            User inviter = state.userByInviteCode(req.require("inviteCode", "code", "bindCode"));
            if (inviter == null) {
                throw new ApiError(ApiError.NOT_FOUND, "no user has this invite code");
            }
            for (User u = inviter; u != null; u = u.inviterId == null ? null : state.userById(u.inviterId)) {
                if (u == me) {
                    throw new ApiError(ApiError.STATE, "you can't be invited by yourself or your own invitees");
                }
            }
            me.inviterId = inviter.userId;
            JsonObject o = new JsonObject();
            o.addProperty("inviterId", inviter.userId);
            o.addProperty("inviterNickName", inviter.nickName);
            o.entrySet().removeIf(e -> e.getValue().isJsonNull());
            return o;
        });
    }

    /**
     * The user's blocks of today: made up to his day's number at each request while the pools hold
     * enough (so a pool funded or a level bought later in the day still counts); blocks of earlier
     * days not collected go back to the pool.
     */
    private List<Block> today(User u) {
        long day = TaskArea.today();
        blocks.values().removeIf(b -> !b.taken && b.day < day);
        long[] made = madeFor.get(u.userId);
        if (made == null || made[0] != day) {
            made = new long[]{day, 0};
            madeFor.put(u.userId, made);
        }
        VipArea vip = state.area(VipArea.class);
        int n = vip.dailyBlocks(u.userId);
        BigDecimal factor = BigDecimal.ONE.add(vip.bonus(u.userId));
        List<String> funded = new ArrayList<>();
        for (String cur : BLOCK_SIZES.keySet()) {
            if (funded(cur).signum() > 0) {
                funded.add(cur);
            }
        }
        for (int tries = 0; made[1] < n && tries < n && !funded.isEmpty(); tries++) {
            String cur = funded.get((int) (made[1] % funded.size()));
            WalletArea.Currency c = WalletArea.currency(cur);
            BigDecimal amount = BLOCK_SIZES.get(cur).multiply(factor).setScale(c.scale, RoundingMode.DOWN);
            if (available(cur).compareTo(amount) < 0) {
                funded.remove(cur);
                continue;
            }
            Block b = new Block();
            b.id = String.valueOf(state.nextId());
            b.userId = u.userId;
            b.currency = cur;
            b.amount = amount;
            b.day = day;
            blocks.put(b.id, b);
            made[1]++;
        }
        List<Block> out = new ArrayList<>();
        for (Block b : blocks.values()) {
            if (b.userId.equals(u.userId) && b.day == day) {
                out.add(b);
            }
        }
        return out;
    }

    /** What the operator put in the currency's pool ({@code param BLOCK_POOL_<CUR>}). */
    private BigDecimal funded(String currency) {
        String v = state.params.get("BLOCK_POOL_" + currency.toUpperCase(Locale.ROOT));
        if (v == null) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(v.trim()).max(BigDecimal.ZERO);
        } catch (NumberFormatException e) {
            state.log("BLOCK_POOL_" + currency + " is not a number: " + v);
            return BigDecimal.ZERO;
        }
    }

    /** The pool less what was paid and what the blocks not collected yet hold. */
    private BigDecimal available(String currency) {
        BigDecimal held = BigDecimal.ZERO;
        for (Block b : blocks.values()) {
            if (!b.taken && b.currency.equals(currency)) {
                held = held.add(b.amount);
            }
        }
        return funded(currency).subtract(paid.getOrDefault(currency, BigDecimal.ZERO)).subtract(held);
    }

    private static void add(JsonObject o, String key, BigDecimal amount) {
        o.addProperty(key, new BigDecimal(o.get(key).getAsString()).add(amount).stripTrailingZeros().toPlainString());
    }

    private static JsonObject banner(String id, String title, String img, String link, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", title);
        o.addProperty("imgPath", img);
        o.addProperty("linkPath", link);
        o.addProperty("type", type);
        return o;
    }
}
