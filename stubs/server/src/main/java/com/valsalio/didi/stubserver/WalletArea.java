// Stands in for the app's wallet server (account/...): balances of the asset and mining accounts,
// transfers between them with a serial number, withdrawal addresses, withdrawals, deposit
// addresses, the rates and currency icons, and the game payments.
package com.valsalio.didi.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Balances are the core's ({@link State#balance}): they start at zero and only the operator's
 * deposits credit them; here money only moves (between a user's own accounts) or leaves (a
 * withdrawal, a game order). Each transfer needs a serial number from account/accountTransferUUID
 * that was issued to the same user and not used yet; it is used up when the transfer is carried
 * out, so a repeated request is refused. A withdrawal needs the fund password.
 *
 * <p>Accounts: 1001 asset, 1002 mining, 1003 trade (takes USDT only). Without VIP a user may
 * transfer {@link #DAILY_TRANSFERS} times a day and at most a currency's single limit at once
 * (codes isv.exceed_daily_transfer_times_limit / isv.exceed_single_transfer_amount_limit, which
 * the app answers with the VIP centre); VIP lifts both.
 *
 * <p>Prices in USD are the server's table, changed by the operator with {@code param RATE_BTC
 * 65000}. Icons are plain coloured discs made at the start and served as files.
 */
public class WalletArea implements Area {

    /** A currency the wallet keeps: its decimals, USD price, withdrawal terms, chains, single transfer limit. */
    public static final class Currency {
        public final String code;
        public final int scale;
        final String usd;
        final BigDecimal minWithdraw;
        final BigDecimal withdrawFee;
        final List<String> chains;
        final BigDecimal singleLimit;
        /** The smallest mine bond; null when mines can't be opened in it. */
        final BigDecimal minBond;
        final int rgb;

        Currency(String code, int scale, String usd, String minWithdraw, String withdrawFee, List<String> chains,
                 String singleLimit, String minBond, int rgb) {
            this.code = code;
            this.scale = scale;
            this.usd = usd;
            this.minWithdraw = new BigDecimal(minWithdraw);
            this.withdrawFee = new BigDecimal(withdrawFee);
            this.chains = chains;
            this.singleLimit = new BigDecimal(singleLimit);
            this.minBond = minBond == null ? null : new BigDecimal(minBond);
            this.rgb = rgb;
        }
    }

    /** The currencies of the wallet (the server's own table). */
    public static final List<Currency> CURRENCIES = List.of(
            new Currency("BTC", 8, "60000", "0.001", "0.0005", List.of(), "1", "0.0001", 0xF7931A),
            new Currency("ETH", 8, "3000", "0.01", "0.005", List.of(), "20", "0.01", 0x627EEA),
            new Currency("USDT", 2, "1", "10", "1", List.of("ERC20", "TRC20", "OMNI"), "10000", "10", 0x26A17B));

    /** Account types: code -> English and Chinese names. */
    static final String[][] ACCOUNTS = {
            {State.ASSET_ACCOUNT, "Asset account", "资产账户"},
            {"1002", "Mining account", "矿池账户"},
            {"1003", "Trade account", "交易账户"},
    };
    /** The trade account takes only these. */
    static final Set<String> TRADE_CURRENCIES = Set.of("USDT");

    static final int DAILY_TRANSFERS = 5;

    static {
        // the icons are drawn without a display
        System.setProperty("java.awt.headless", "true");
    }

    private State state;
    /** Serial numbers issued per user, not used yet; and those used. */
    private final Map<String, Set<String>> serials = new HashMap<>();
    private final Set<String> usedSerials = new LinkedHashSet<>();
    /** userId -> transfers carried out (time). */
    private final Map<String, List<Long>> transfers = new HashMap<>();
    private final Map<String, Address> addresses = new LinkedHashMap<>();
    private final List<Withdrawal> withdrawals = new ArrayList<>();
    /** userId + " " + orderNo -> game order. */
    private final Map<String, JsonObject> gameOrders = new LinkedHashMap<>();
    /** Icon files by key, made once per start. */
    private final Map<String, State.StoredFile> icons = new HashMap<>();

    static final class Address {
        String id;
        String userId;
        String currency;
        String address;
        String labelAddress;
        String linkType;
        String remark;
        long time;
    }

    static final class Withdrawal {
        String id;
        String userId;
        String currency;
        BigDecimal amount;
        BigDecimal fee;
        String address;
        String linkType;
        long time;
    }

    @Override
    public void register(Routes r, State s) {
        state = s;

        // rates: every currency priced in USD (type 1, as the app keeps), and CNY per USD
        r.get("market/rate/list/new", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (Currency c : CURRENCIES) {
                out.add(rate(c.code, "USD", usd(c.code).toPlainString()));
            }
            out.add(rate("USD", "CNY", state.params.getOrDefault("RATE_CNY", "7.1")));
            return out;
        });
        r.get("base/commodity/icons/currency", req -> {
            Map<String, String> out = new LinkedHashMap<>();
            for (Currency c : CURRENCIES) {
                out.put(c.code, icon(req, c.code, c.rgb));
            }
            return out;
        });
        // mineEnabled=1: only the currencies a mine's bond may be paid in
        r.get("comm/currencies/icons", req -> {
            boolean mine = req.intParam("mineEnabled", 0) == 1;
            List<JsonObject> out = new ArrayList<>();
            for (Currency c : CURRENCIES) {
                if (!mine || c.minBond != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("currency", c.code);
                    o.addProperty("icon", icon(req, c.code, c.rgb));
                    out.add(o);
                }
            }
            return out;
        });

        r.get("account/getBalance", req -> {
            User me = req.user();
            Currency c = currency(req.require("currency"));
            String type = account(req.require("accountType"));
            JsonObject o = new JsonObject();
            o.addProperty("currency", c.code);
            o.addProperty("balance", plain(state.balance(me.userId, type, c.code), c));
            return o;
        });
        r.get("account/getMyAssets", req -> assets(req, State.ASSET_ACCOUNT));
        r.get("comm/getAccountCapitalList", req -> assets(req, "1002"));
        // every currency the user holds anything of, all accounts together
        r.get("comm/capital/statistics", req -> {
            User me = req.user();
            Map<String, BigDecimal> sum = new LinkedHashMap<>();
            for (Currency c : CURRENCIES) {
                sum.put(c.code, BigDecimal.ZERO);
            }
            for (String t : state.accountTypes(me.userId)) {
                state.balances(me.userId, t).forEach((cur, amount) -> sum.merge(cur, amount, BigDecimal::add));
            }
            List<JsonObject> out = new ArrayList<>();
            sum.forEach((cur, amount) -> {
                JsonObject o = new JsonObject();
                o.addProperty("currency", cur);
                o.addProperty("amount", amount.stripTrailingZeros().toPlainString());
                out.add(o);
            });
            return out;
        });

        r.get("account/accountTypes", req -> {
            boolean zh = zh(req);
            List<JsonObject> out = new ArrayList<>();
            for (String[] a : ACCOUNTS) {
                out.add(accountType(a, zh));
            }
            return out;
        });
        // types: the account the money leaves; the accounts it may go to in this currency
        r.get("account/currency/supportedAccountTypes", req -> {
            req.user();
            String from = account(req.require("types"));
            Currency c = currency(req.require("currency"));
            boolean zh = zh(req);
            List<JsonObject> out = new ArrayList<>();
            for (String[] a : ACCOUNTS) {
                if (!a[0].equals(from) && accepts(a[0], c.code)) {
                    out.add(accountType(a, zh));
                }
            }
            return out;
        });
        r.get("account/trade/cfd/data/cantransferin", req -> {
            req.user();
            Currency c = currency(req.require("currency"));
            if (!accepts("1003", c.code)) {
                throw new ApiError(ApiError.STATE, "the trade account does not take " + c.code);
            }
            return true;
        });

        r.get("account/accountTransferUUID", req -> {
            User me = req.user();
            String serial = state.hex(16);
            serials.computeIfAbsent(me.userId, k -> new LinkedHashSet<>()).add(serial);
            return serial;
        });
        r.post("account/accountTransfer", this::transfer);

        r.get("account/getCurrency/didi", req -> {
            Currency c = currency(req.require("currency"));
            JsonObject o = new JsonObject();
            o.addProperty("currency", c.code);
            o.addProperty("icon", icon(req, c.code, c.rgb));
            o.addProperty("scale", c.scale);
            o.addProperty("minWithdraw", c.minWithdraw.toPlainString());
            o.addProperty("withdrawFee", c.withdrawFee.toPlainString());
            JsonArray chains = new JsonArray();
            c.chains.forEach(chains::add);
            o.add("chainName", chains);
            return o;
        });
        // what a withdrawal of the currency may take now
        r.get("account/getUserCurrencyCapitalDetail", req -> {
            User me = req.user();
            Currency c = currency(req.require("currency"));
            BigDecimal balance = state.balance(me.userId, State.ASSET_ACCOUNT, c.code);
            JsonObject o = new JsonObject();
            o.addProperty("currency", c.code);
            o.addProperty("balance", plain(balance, c));
            o.addProperty("minWithdraw", c.minWithdraw.toPlainString());
            o.addProperty("withdrawFee", c.withdrawFee.toPlainString());
            o.addProperty("withdrawAmount24H", plain(withdrawn24h(me.userId, c.code), c));
            o.addProperty("canWithdraw", plain(balance.subtract(c.withdrawFee).max(BigDecimal.ZERO), c));
            return o;
        });

        r.get("account/getWithdrawAddressList", req -> {
            User me = req.user();
            String cur = req.param("currency");
            List<JsonObject> out = new ArrayList<>();
            for (Address a : myAddresses(me, cur)) {
                out.add(addressRow(a));
            }
            return out;
        });
        // currency, pageNo, pageSize
        r.post("account/getWithdrawAddressBook", req -> {
            User me = req.user();
            List<JsonObject> rows = new ArrayList<>();
            for (Address a : myAddresses(me, req.param("currency"))) {
                rows.add(addressRow(a));
            }
            return BlogArea.page(rows, req);
        });
        r.post("account/addWithdrawAddressBook", this::addAddress);
        r.get("account/deleteWithdrawAddressBook", req -> {
            User me = req.user();
            String id = req.require("paymentAccountId", "addressId");
            Address a = addresses.get(id);
            if (a == null || !a.userId.equals(me.userId)) {
                throw new ApiError(ApiError.NOT_FOUND, "no such address");
            }
            addresses.remove(id);
            return id;
        });
        r.post("account/withdrawal/didi", this::withdraw);
        // the user's own deposit address (deposits are credited by the operator)
        r.post("account/getRechargeAddress/didi", req -> {
            User me = req.user();
            Currency c = currency(req.require("currency"));
            String chain = chain(c, req.param("linkType", "chainName"));
            JsonObject o = new JsonObject();
            o.addProperty("currency", c.code);
            o.addProperty("linkType", chain);
            o.addProperty("address", depositAddress(me.userId, c.code, chain));
            return o;
        });

        r.get("comm/game/currency/list", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (Currency c : CURRENCIES) {
                JsonObject o = new JsonObject();
                o.addProperty("currency", c.code);
                o.addProperty("currencyIcon", icon(req, c.code, c.rgb));
                out.add(o);
            }
            return out;
        });
        r.get("comm/game/currency/amount", req -> {
            User me = req.user();
            Currency c = currency(req.require("currency"));
            JsonObject o = new JsonObject();
            o.addProperty("currency", c.code);
            o.addProperty("amount", plain(state.balance(me.userId, State.ASSET_ACCOUNT, c.code), c));
            return o;
        });
        // pays a game order from the asset account, once per orderNo
        r.post("comm/game/order", req -> {
            User me = req.user();
            Currency c = currency(req.require("currency"));
            BigDecimal amount = scaled(req.amount("amount"), c);
            String orderNo = req.require("orderNo");
            String key = me.userId + " " + orderNo;
            if (gameOrders.containsKey(key)) {
                throw new ApiError(ApiError.STATE, "order " + orderNo + " is paid already");
            }
            state.debit(me.userId, State.ASSET_ACCOUNT, c.code, amount, "game order " + orderNo);
            JsonObject o = new JsonObject();
            o.addProperty("orderNo", orderNo);
            o.addProperty("currency", c.code);
            o.addProperty("amount", amount.toPlainString());
            o.addProperty("status", 1);
            gameOrders.put(key, o);
            return o;
        });
    }

    // ---- transfers

    /** Fields: currency, transferCount, transferFrom, transferTo, bizId (the serial number). */
    private Object transfer(Req req) {
        User me = req.user();
        Currency c = currency(req.require("currency"));
        BigDecimal amount = scaled(req.amount("transferCount"), c);
        String from = account(req.require("transferFrom"));
        String to = account(req.require("transferTo"));
        if (from.equals(to)) {
            throw new ApiError(ApiError.PARAM, "the two accounts are the same");
        }
        if (!accepts(to, c.code)) {
            throw new ApiError(ApiError.STATE, "account " + to + " does not take " + c.code);
        }
        String bizId = requireSerial(me, req.require("bizId"));
        boolean vip = vip().level(me.userId) > 0;
        if (!vip && amount.compareTo(c.singleLimit) > 0) {
            throw new ApiError("isv.exceed_single_transfer_amount_limit",
                    "without VIP a transfer takes at most " + c.singleLimit.toPlainString() + " " + c.code);
        }
        List<Long> done = transfers.computeIfAbsent(me.userId, k -> new ArrayList<>());
        long dayStart = TaskArea.dayStart(System.currentTimeMillis());
        if (!vip && done.stream().filter(t -> t >= dayStart).count() >= DAILY_TRANSFERS) {
            throw new ApiError("isv.exceed_daily_transfer_times_limit",
                    "without VIP " + DAILY_TRANSFERS + " transfers a day");
        }
        state.debit(me.userId, from, c.code, amount, "transfer " + bizId + " to " + to);
        state.credit(me.userId, to, c.code, amount, "transfer " + bizId + " from " + from);
        useSerial(me, bizId);
        done.add(System.currentTimeMillis());
        state.log("transfer " + bizId + ": " + amount.toPlainString() + " " + c.code + " of " + me.userId + " from " + from + " to " + to);
        JsonObject o = new JsonObject();
        o.addProperty("bizId", bizId);
        o.addProperty("currency", c.code);
        o.addProperty("amount", amount.toPlainString());
        o.addProperty("fromBalance", plain(state.balance(me.userId, from, c.code), c));
        o.addProperty("toBalance", plain(state.balance(me.userId, to, c.code), c));
        return o;
    }

    /** Refuses unless the serial number was issued to the user and is unused (it is not used up here). */
    String requireSerial(User u, String serial) {
        if (usedSerials.contains(serial)) {
            throw new ApiError(ApiError.STATE, "serial number " + serial + " is used already");
        }
        if (!serials.getOrDefault(u.userId, Set.of()).contains(serial)) {
            throw new ApiError(ApiError.PARAM, "unknown serial number " + serial);
        }
        return serial;
    }

    /** Uses up a serial number after the payment it came with is carried out. */
    void useSerial(User u, String serial) {
        serials.getOrDefault(u.userId, new LinkedHashSet<>()).remove(serial);
        usedSerials.add(serial);
    }

    // ---- withdrawal addresses and withdrawals

    /** Fields: address, currency, labelAddress (optional), linkType (the chain, for USDT), remark. */
    private Object addAddress(Req req) {
        User me = req.user();
        Currency c = currency(req.require("currency"));
        String chain = chain(c, req.param("linkType"));
        String address = req.require("address");
        checkAddress(c, chain, address);
        for (Address a : myAddresses(me, c.code)) {
            if (a.address.equals(address) && String.valueOf(a.linkType).equals(String.valueOf(chain))) {
                throw new ApiError(ApiError.EXISTS, "the address is in the book already");
            }
        }
        Address a = new Address();
        a.id = String.valueOf(state.nextId());
        a.userId = me.userId;
        a.currency = c.code;
        a.address = address;
        a.labelAddress = req.param("labelAddress");
        a.linkType = chain;
        String remark = req.param("remark");
        a.remark = remark == null ? "" : remark;
        a.time = System.currentTimeMillis();
        addresses.put(a.id, a);
        return addressRow(a);
    }

    /**
     * Fields: currency, amount, address (or addressId of the book), linkType, password (MD5 fund
     * password). The amount leaves the asset account; the fee is part of it.
     */
    private Object withdraw(Req req) {
        User me = req.user();
        Currency c = currency(req.require("currency"));
        BigDecimal amount = scaled(req.amount("amount"), c);
        String address;
        String chain;
        String addressId = req.param("addressId", "paymentAccountId");
        if (addressId != null) {
            Address a = addresses.get(addressId);
            if (a == null || !a.userId.equals(me.userId) || !a.currency.equals(c.code)) {
                throw new ApiError(ApiError.NOT_FOUND, "no such address");
            }
            address = a.address;
            chain = a.linkType;
        } else {
            chain = chain(c, req.param("linkType"));
            address = req.require("address");
            checkAddress(c, chain, address);
        }
        if (amount.compareTo(c.minWithdraw) < 0) {
            throw new ApiError(ApiError.PARAM, "a withdrawal takes at least " + c.minWithdraw.toPlainString() + " " + c.code);
        }
        state.requireFundPassword(me, req.param("password", "fundPassword"));
        String id = String.valueOf(state.nextId());
        state.debit(me.userId, State.ASSET_ACCOUNT, c.code, amount, "withdrawal " + id + " to " + address);
        Withdrawal w = new Withdrawal();
        w.id = id;
        w.userId = me.userId;
        w.currency = c.code;
        w.amount = amount;
        w.fee = c.withdrawFee;
        w.address = address;
        w.linkType = chain;
        w.time = System.currentTimeMillis();
        withdrawals.add(w);
        state.print("withdrawal " + id + ": " + amount.subtract(w.fee).toPlainString() + " " + c.code + " (fee "
                + w.fee.toPlainString() + ") of " + me.userId + " to " + address + (chain == null ? "" : " on " + chain));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("currency", c.code);
        o.addProperty("amount", amount.toPlainString());
        o.addProperty("fee", plain(w.fee, c));
        o.addProperty("address", address);
        return o;
    }

    private List<Address> myAddresses(User me, String currency) {
        List<Address> out = new ArrayList<>();
        for (Address a : addresses.values()) {
            if (a.userId.equals(me.userId) && (currency == null || a.currency.equalsIgnoreCase(currency))) {
                out.add(a);
            }
        }
        out.sort((x, y) -> Long.compare(y.time, x.time));
        return out;
    }

    private static JsonObject addressRow(Address a) {
        JsonObject o = new JsonObject();
        o.addProperty("addressId", a.id);
        o.addProperty("currency", a.currency);
        o.addProperty("address", a.address);
        o.addProperty("labelAddress", a.labelAddress);
        o.addProperty("linkType", a.linkType);
        o.addProperty("remark", a.remark);
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }

    /** The chain named for the currency: required (one of its chains) when it has chains, else none. */
    private static String chain(Currency c, String linkType) {
        if (c.chains.isEmpty()) {
            return null;
        }
        for (String ch : c.chains) {
            if (ch.equalsIgnoreCase(linkType == null ? "" : linkType.trim())) {
                return ch;
            }
        }
        throw new ApiError(ApiError.PARAM, c.code + " needs linkType, one of " + String.join(", ", c.chains));
    }

    /** Refuses an address that can't be one of the currency's chain. */
    private static void checkAddress(Currency c, String chain, String address) {
        String btc = "([13][a-km-zA-HJ-NP-Z1-9]{25,34}|bc1[02-9ac-hj-np-z]{11,71})";
        String eth = "0x[0-9a-fA-F]{40}";
        String tron = "T[1-9A-HJ-NP-Za-km-z]{33}";
        String pattern;
        if (c.code.equals("BTC") || "OMNI".equals(chain)) {
            pattern = btc;
        } else if ("TRC20".equals(chain)) {
            pattern = tron;
        } else {
            pattern = eth;
        }
        if (!address.matches(pattern)) {
            throw new ApiError(ApiError.PARAM, "not a " + c.code + (chain == null ? "" : " " + chain) + " address: " + address);
        }
    }

    /** A deposit address of the user's own, the same at each request (made from the user and currency). */
    private static String depositAddress(String userId, String currency, String chain) {
        String h = State.md5(userId + "/" + currency + "/" + chain) + State.md5(currency + "/" + userId);
        if (currency.equals("BTC") || "OMNI".equals(chain)) {
            return "bc1q" + alphabet(h, "qpzry9x8gf2tvdw0s3jn54khce6mua7l", 38);
        }
        if ("TRC20".equals(chain)) {
            return "T" + alphabet(h, "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz", 33);
        }
        return "0x" + h.substring(0, 40);
    }

    private static String alphabet(String hex, String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; sb.length() < length; i++) {
            int v = Integer.parseInt(hex.substring((2 * i) % (hex.length() - 1), (2 * i) % (hex.length() - 1) + 2), 16) + i;
            sb.append(chars.charAt(v % chars.length()));
        }
        return sb.toString();
    }

    private BigDecimal withdrawn24h(String userId, String currency) {
        long since = System.currentTimeMillis() - 24L * 3600 * 1000;
        BigDecimal sum = BigDecimal.ZERO;
        for (Withdrawal w : withdrawals) {
            if (w.userId.equals(userId) && w.currency.equals(currency) && w.time >= since) {
                sum = sum.add(w.amount);
            }
        }
        return sum;
    }

    // ---- balances

    /** AssetsBean rows of one account: every currency of the table and any other the user holds. */
    private Object assets(Req req, String accountType) {
        User me = req.user();
        String only = req.param("currency");
        Map<String, BigDecimal> held = state.balances(me.userId, accountType);
        Set<String> codes = new LinkedHashSet<>();
        CURRENCIES.forEach(c -> codes.add(c.code));
        codes.addAll(held.keySet());
        List<JsonObject> out = new ArrayList<>();
        for (String cur : codes) {
            if (only != null && !only.equalsIgnoreCase(cur)) {
                continue;
            }
            Currency c = find(cur);
            BigDecimal balance = held.getOrDefault(cur, BigDecimal.ZERO);
            JsonObject o = new JsonObject();
            o.addProperty("accountId", me.userId + "-" + accountType);
            o.addProperty("accountCapitalDetailId", me.userId + "-" + accountType + "-" + cur);
            o.addProperty("currency", cur);
            o.addProperty("balance", c == null ? balance.toPlainString() : plain(balance, c));
            o.addProperty("freeze", "0");
            o.addProperty("valuation", balance.multiply(usd(cur)).setScale(2, RoundingMode.DOWN).toPlainString());
            o.addProperty("transferLock", "0");
            o.addProperty("withdrawAmount24H", withdrawn24h(me.userId, cur).toPlainString());
            out.add(o);
        }
        return out;
    }

    // ---- helpers for the other areas

    /** The currency of the table, refused when unknown. */
    public static Currency currency(String code) {
        Currency c = find(code);
        if (c == null) {
            throw new ApiError(ApiError.PARAM, "unknown currency " + code);
        }
        return c;
    }

    static Currency find(String code) {
        for (Currency c : CURRENCIES) {
            if (c.code.equalsIgnoreCase(code == null ? "" : code.trim())) {
                return c;
            }
        }
        return null;
    }

    /** The USD price of a currency: the operator's RATE_<CODE>, else the table's (0 when unknown). */
    public BigDecimal usd(String code) {
        String p = state.params.get("RATE_" + code.toUpperCase(Locale.ROOT));
        if (p != null) {
            try {
                return new BigDecimal(p.trim());
            } catch (NumberFormatException e) {
                state.log("RATE_" + code + " is not a number: " + p);
            }
        }
        Currency c = find(code);
        return c == null ? BigDecimal.ZERO : new BigDecimal(c.usd);
    }

    /** The amount cut to the currency's decimals, refused when nothing is left. */
    static BigDecimal scaled(BigDecimal amount, Currency c) {
        BigDecimal a = amount.setScale(c.scale, RoundingMode.DOWN);
        if (a.signum() <= 0) {
            throw new ApiError(ApiError.PARAM, "the amount is below the smallest unit of " + c.code);
        }
        return a;
    }

    static String plain(BigDecimal amount, Currency c) {
        return amount.setScale(c.scale, RoundingMode.DOWN).toPlainString();
    }

    /** The account type code, refused when it is none of {@link #ACCOUNTS}. */
    static String account(String type) {
        for (String[] a : ACCOUNTS) {
            if (a[0].equals(type.trim())) {
                return a[0];
            }
        }
        throw new ApiError(ApiError.PARAM, "unknown account type " + type);
    }

    private static boolean accepts(String account, String currency) {
        return !account.equals("1003") || TRADE_CURRENCIES.contains(currency);
    }

    private static JsonObject accountType(String[] a, boolean zh) {
        JsonObject o = new JsonObject();
        o.addProperty("type", Integer.parseInt(a[0]));
        o.addProperty("value", zh ? a[2] : a[1]);
        return o;
    }

    private static JsonObject rate(String base, String obj, String rate) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "1");
        o.addProperty("baseCurrency", base);
        o.addProperty("objCurrency", obj);
        o.addProperty("rate", rate);
        return o;
    }

    static boolean zh(Req req) {
        String lang = req.header("Content-Language");
        return lang != null && lang.toLowerCase(Locale.ROOT).startsWith("zh");
    }

    /**
     * The URL of a plain icon (a disc of the colour, 96 px, PNG), made once per start and served
     * from the server's files.
     */
    public String icon(Req req, String key, int rgb) {
        State.StoredFile f = icons.get(key);
        if (f == null) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(rgb));
            g.fillOval(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            f = state.storeFile("server", key.replaceAll("[^A-Za-z0-9]", "_") + ".png", "image/png", out.toByteArray());
            icons.put(key, f);
        }
        return f.url(req);
    }

    private VipArea vip() {
        return state.area(VipArea.class);
    }
}
