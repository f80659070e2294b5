// Stands in for the app's server: the account paths (user/...): register, login, codes, passwords,
// profile, pretty numbers, public key, Google authenticator, email and mobile binding, identity
// steps and fund password.
package com.valsalio.didi.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Passwords travel as the hex MD5 that the app makes (Md5Util) and are kept so. Verification codes
 * are made by {@link State#newCode}, printed on the console, and used up by the path that needs
 * them (register, code login, reset, change, binding, fund password); {@code user/check/validcode}
 * only looks.
 */
public class AccountArea implements Area {

    /** Key of the sign of {@code user/login/validcode} (the app's HttpReqAddSignUtil). */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    /** The fields that the app signs for the code login. */
    private static final String[] SIGNED = {"timestamp", "userName", "validCode", "validCodeType"};
    private static final String ISSUER = "didi-stub";

    /** Pretty numbers last offered to each user. */
    private final Map<String, Set<String>> offered = new HashMap<>();

    @Override
    public void register(Routes r, State s) {
        r.post("user/register", this::register);
        r.post("user/register/email", this::register);
        r.post("user/login/account", this::loginAccount);
        r.post("user/login/validcode", this::loginCode);

        r.post("user/send/email", this::sendEmail);
        r.post("user/send/code/mobile", this::sendMobile);
        r.post("user/send/code/mobile/self", req -> {
            User u = req.user();
            if (u.mobile == null) {
                throw new ApiError(ApiError.NOT_BOUND, "no mobile bound");
            }
            req.state.newCode(u.mobile, req.param("templateCode"), null);
            return true;
        });
        r.post("user/send/code/email/self", req -> {
            User u = req.user();
            if (u.email == null) {
                throw new ApiError(ApiError.NOT_BOUND, "no email bound");
            }
            req.state.newCode(u.email, req.param("templateCode"), null);
            return true;
        });
        r.post("user/check/validcode", req ->
                req.state.checkCode(req.require("loginName", "userName", "email", "mobile"), req.require("validCode"), false));

        r.post("user/pwd/reset", this::resetPassword);
        r.post("user/pwd/update", this::updatePassword);

        r.get("user/home/page/info", req -> req.user().toUserBean());
        r.post("user/set/nickname", req -> {
            User u = req.user();
            String n = req.require("nickName");
            if (n.length() > 30) {
                throw new ApiError(ApiError.PARAM, "nickName is longer than 30");
            }
            u.nickName = n;
            req.state.fire("profile", u, "nickName");
            return loginBean(req, u);
        });
        r.post("user/set/gender", req -> {
            User u = req.user();
            int g = req.intParam("gender", -1);
            if (g < 0 || g > 2) {
                throw new ApiError(ApiError.PARAM, "gender must be 0, 1 or 2");
            }
            u.gender = g;
            return loginBean(req, u);
        });
        r.post("user/set/personal_sign", req -> {
            User u = req.user();
            String sign = req.param("personalSign");
            u.personalSign = sign == null ? "" : sign;
            return null;
        });
        r.post("user/set/icon", req -> {
            User u = req.user();
            u.headImg = req.require("icon");
            req.state.fire("profile", u, "headImg");
            return loginBean(req, u);
        });

        r.get("user/tlCode/queryTlCode", this::offerPrettyNumbers);
        r.post("user/tlCode/setTlCode", req -> {
            User u = req.user();
            String code = req.require("ltCode");
            Set<String> mine = offered.get(u.userId);
            if (mine == null || !mine.contains(code)) {
                throw new ApiError(ApiError.PARAM, "this number was not offered to you");
            }
            if (req.state.userByInviteCode(code) != null) {
                throw new ApiError(ApiError.EXISTS, "this number is taken");
            }
            u.inviteCode = code;
            offered.remove(u.userId);
            return loginBean(req, u);
        });

        r.get("user/rsa/get", req -> rsa(req.user()));
        r.get("user/rsa/list/get", req -> {
            req.user();
            List<JsonObject> out = new ArrayList<>();
            for (String id : req.require("userIds").split("[,;\\s]+")) {
                User u = req.state.userById(id);
                if (u != null) {
                    out.add(rsa(u));
                }
            }
            return out;
        });
        r.post("user/rsa/set", req -> {
            User u = req.user();
            u.rsaPub = req.require("rsaPub");
            req.state.fire("rsaPub", u, u.rsaPub);
            return null;
        });

        r.get("user/google/refresh", req -> {
            User u = req.user();
            u.pendingGoogleSecret = Totp.newSecret(req.state.random);
            return google(u, u.pendingGoogleSecret);
        });
        r.post("user/google/bind", req -> {
            User u = req.user();
            if (u.pendingGoogleSecret == null) {
                throw new ApiError(ApiError.STATE, "ask for a secret key first");
            }
            if (!Totp.verify(u.pendingGoogleSecret, req.require("googleValidCode"))) {
                throw new ApiError(ApiError.GOOGLE, "wrong Google code");
            }
            u.googleSecret = u.pendingGoogleSecret;
            u.pendingGoogleSecret = null;
            u.googleAuthStatus = 1;
            return null;
        });
        r.get("user/google/info", req -> {
            User u = req.user();
            requireGoogle(u, req.require("googleValidCode"));
            return google(u, u.googleSecret);
        });

        r.post("user/email/bind/first", req -> {
            User u = req.user();
            if (u.email != null) {
                throw new ApiError(ApiError.STATE, "an email is bound already");
            }
            u.email = newEmail(req, req.require("email"), req.require("emailValidCode", "validCode"));
            return loginBean(req, u);
        });
        r.post("user/email/rebind", req -> {
            User u = req.user();
            if (u.email == null) {
                throw new ApiError(ApiError.NOT_BOUND, "no email bound");
            }
            if (u.mobile == null) {
                throw new ApiError(ApiError.NOT_BOUND, "bind a mobile first");
            }
            String email = req.require("email");
            String mobileCode = req.require("mobileValidCode");
            if (!req.state.checkCode(u.mobile, mobileCode, false)) {
                throw new ApiError(ApiError.CODE, "wrong or expired mobile code");
            }
            u.email = newEmail(req, email, req.require("emailValidCode"));
            req.state.requireCode(u.mobile, mobileCode);
            return loginBean(req, u);
        });
        r.post("user/mobile/bind/first", req -> {
            User u = req.user();
            if (u.mobile != null) {
                throw new ApiError(ApiError.STATE, "a mobile is bound already");
            }
            if (u.email != null) {
                req.state.requireCode(u.email, req.require("emailValidCode"));
            }
            bindMobile(req, u);
            return loginBean(req, u);
        });
        r.post("user/mobile/rebind", req -> {
            User u = req.user();
            if (u.mobile == null) {
                throw new ApiError(ApiError.NOT_BOUND, "no mobile bound");
            }
            bindMobile(req, u);
            return loginBean(req, u);
        });

        r.post("user/identity/auth/step1", req -> identityStep(req, 1));
        r.post("user/identity/auth/step2", req -> identityStep(req, 2));
        r.get("user/identity/details", req -> {
            User u = req.user();
            JsonObject o = new JsonObject();
            for (Map<String, String> step : u.identity.values()) {
                step.forEach(o::addProperty);
            }
            o.addProperty("authLevel", u.authLevel);
            o.addProperty("authStatus", u.authStatus);
            return o;
        });

        r.post("user/fundpwd/set/first", req -> {
            User u = req.user();
            if (u.fundPasswordMd5 != null) {
                throw new ApiError(ApiError.STATE, "the fund password is set already");
            }
            u.fundPasswordMd5 = md5Param(req, "password");
            return null;
        });
        r.post("user/fundpwd/set", req -> {
            User u = req.user();
            String pwd = md5Param(req, "password", "newPassword", "fundPassword", "fundPwd");
            String type = req.param("validCodeType");
            if ("google".equals(type)) {
                requireGoogle(u, req.require("googleValidCode", "validCode"));
            } else {
                req.state.requireCode(ownTarget(u, type), req.require("validCode"));
            }
            u.fundPasswordMd5 = pwd;
            return null;
        });
    }

    // ---- register and login

    /**
     * Fields: the email (or {@code userName}/{@code loginName}/{@code mobile}), the code sent to
     * it ({@code validCode}, {@code emailValidCode} or {@code code}), the MD5 {@code password},
     * and optionally the inviter's code ({@code inviteCode}). Answers a LoginBean.
     */
    private Object register(Req req) {
        State s = req.state;
        String login = req.require("email", "userName", "loginName", "mobile");
        boolean isEmail = login.contains("@");
        if (isEmail ? !login.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !login.matches("\\d{5,20}")) {
            throw new ApiError(ApiError.PARAM, "not an email address or a mobile number: " + login);
        }
        String pwd = md5Param(req, "password");
        String code = req.require("validCode", "emailValidCode", "code");
        if (s.userByLogin(login) != null) {
            throw new ApiError(ApiError.EXISTS, "an account with " + login + " exists already");
        }
        String invite = req.param("inviteCode", "invitationCode", "bindCode");
        User inviter = invite == null ? null : s.userByInviteCode(invite);
        if (invite != null && inviter == null) {
            throw new ApiError(ApiError.NOT_FOUND, "no user has the invite code " + invite);
        }
        Map<String, String> extra = s.codeExtra(login);
        s.requireCode(login, code);
        User u = s.createUser(login);
        if (isEmail) {
            u.email = login;
            u.nickName = login.substring(0, login.indexOf('@'));
        } else {
            u.mobile = login;
            applyArea(u, extra);
            u.nickName = "user" + login.substring(login.length() - 4);
        }
        u.passwordMd5 = pwd;
        u.inviteCode = ordinaryCode(s);
        u.inviterId = inviter == null ? null : inviter.userId;
        device(req, u);
        s.log("registered " + u.userId + " " + login + (inviter == null ? "" : ", invited by " + inviter.userId));
        s.fire("register", u, null);
        return loginBean(req, u, s.issueToken(u));
    }

    /** Fields: {@code loginName} (email, mobile or registered name), MD5 {@code password}. */
    private Object loginAccount(Req req) {
        User u = req.state.userByLogin(req.require("loginName", "userName"));
        String pwd = req.require("password");
        if (u == null) {
            throw new ApiError(ApiError.NOT_FOUND, "no such account");
        }
        if (!pwd.equalsIgnoreCase(u.passwordMd5)) {
            throw new ApiError(ApiError.PASSWORD, "wrong password");
        }
        device(req, u);
        return loginBean(req, u, req.state.issueToken(u));
    }

    /**
     * Fields: {@code userName}, {@code validCode}, {@code validCodeType}, {@code timestamp} and
     * their {@code sign}: MD5 of "k=v&" over those four sorted by key, then "key=" + the sign key.
     */
    private Object loginCode(Req req) {
        Map<String, String> signed = new TreeMap<>();
        for (String k : SIGNED) {
            signed.put(k, req.require(k));
        }
        StringBuilder sb = new StringBuilder();
        signed.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
        sb.append("key=").append(SIGN_KEY);
        if (!State.md5(sb.toString()).equalsIgnoreCase(req.require("sign"))) {
            throw new ApiError(ApiError.SIGN, "sign does not match");
        }
        String login = signed.get("userName");
        User u = req.state.userByLogin(login);
        if (u == null) {
            throw new ApiError(ApiError.NOT_FOUND, "no such account");
        }
        req.state.requireCode(login, signed.get("validCode"));
        device(req, u);
        return loginBean(req, u, req.state.issueToken(u));
    }

    private static void device(Req req, User u) {
        for (String k : new String[]{"deviceId", "deviceName", "resolution", "softwareVersion", "deviceVersion"}) {
            String v = req.param(k);
            if (v != null) {
                u.device.put(k, v);
            }
        }
    }

    /** The LoginBean of the token the request came with (profile changes keep the session). */
    private static JsonObject loginBean(Req req, User u) {
        return loginBean(req, u, req.token());
    }

    private static JsonObject loginBean(Req req, User u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", token);
        o.addProperty("userId", u.userId);
        o.addProperty("expiresIn", req.state.secondsLeft(token));
        o.addProperty("isExistLoginPwd", u.passwordMd5 != null);
        return o;
    }

    // ---- codes and passwords

    /** Fields: {@code email}, {@code templateCode}. */
    private Object sendEmail(Req req) {
        String email = req.require("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(ApiError.PARAM, "not an email address: " + email);
        }
        req.state.newCode(email, req.param("templateCode"), null);
        return true;
    }

    /** Fields: {@code mobile}, {@code areaCode}, {@code countryCode}, {@code templateCode}. */
    private Object sendMobile(Req req) {
        String mobile = req.require("mobile");
        if (!mobile.matches("\\d{5,20}")) {
            throw new ApiError(ApiError.PARAM, "not a mobile number: " + mobile);
        }
        Map<String, String> extra = new LinkedHashMap<>();
        String area = req.param("areaCode");
        if (area != null) {
            extra.put("areaCode", area.replace("+", ""));
        }
        String country = req.param("countryCode");
        if (country != null) {
            extra.put("countryCode", country);
        }
        req.state.newCode(mobile, req.param("templateCode"), extra);
        return true;
    }

    /** Fields: {@code userName} (email or mobile), {@code validCode}, MD5 {@code password}. */
    private Object resetPassword(Req req) {
        String login = req.require("userName", "loginName");
        String pwd = md5Param(req, "password", "newPassword");
        String code = req.require("validCode");
        User u = req.state.userByLogin(login);
        if (u == null) {
            throw new ApiError(ApiError.NOT_FOUND, "no such account");
        }
        req.state.requireCode(login, code);
        u.passwordMd5 = pwd;
        req.state.dropTokens(u);
        req.state.log("password of " + u.userId + " reset, its sessions ended");
        return null;
    }

    /** Fields: MD5 {@code newPassword}, {@code validCode} sent to the user's own email or mobile
     *  ({@code validCodeType}). */
    private Object updatePassword(Req req) {
        User u = req.user();
        String pwd = md5Param(req, "newPassword", "password");
        req.state.requireCode(ownTarget(u, req.param("validCodeType")), req.require("validCode"));
        u.passwordMd5 = pwd;
        return null;
    }

    /** The user's own email ("email") or mobile ("mobile"; with no type, whichever is bound). */
    private static String ownTarget(User u, String type) {
        String t = "mobile".equals(type) ? u.mobile : "email".equals(type) ? u.email
                : u.email != null ? u.email : u.mobile;
        if (t == null) {
            throw new ApiError(ApiError.NOT_BOUND, "no " + (type == null ? "email or mobile" : type) + " bound");
        }
        return t;
    }

    private static String md5Param(Req req, String... names) {
        String p = req.require(names);
        if (!State.isMd5(p)) {
            throw new ApiError(ApiError.PARAM, names[0] + " must be the MD5 of the password");
        }
        return p.toLowerCase(Locale.ROOT);
    }

    // ---- pretty numbers

    /** Nine free 6-digit numbers of a pattern people like; the user picks one of them. */
    private Object offerPrettyNumbers(Req req) {
        User u = req.user();
        State s = req.state;
        Set<String> codes = new LinkedHashSet<>();
        String[] patterns = {"AAABBB", "AABBCC", "ABABAB", "ABCABC", "ABBABB", "AAAABC", "ABCCBA", "AABAAB", "ABCDEF"};
        while (codes.size() < 9) {
            String p = patterns[s.random.nextInt(patterns.length)];
            StringBuilder code = new StringBuilder();
            if (p.equals("ABCDEF")) {
                // a run up or down
                int first = s.random.nextInt(10);
                int step = s.random.nextBoolean() ? 1 : -1;
                for (int i = 0; i < 6; i++) {
                    code.append(Math.floorMod(first + step * i, 10));
                }
            } else {
                // each letter a different digit
                List<Integer> pool = new ArrayList<>(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9));
                java.util.Collections.shuffle(pool, s.random);
                for (int i = 0; i < 6; i++) {
                    code.append(pool.get(p.charAt(i) - 'A'));
                }
            }
            if (code.charAt(0) != '0' && s.userByInviteCode(code.toString()) == null) {
                codes.add(code.toString());
            }
        }
        offered.put(u.userId, codes);
        JsonArray out = new JsonArray();
        for (String c : codes) {
            JsonObject o = new JsonObject();
            o.addProperty("ltCode", c);
            out.add(o);
        }
        return out;
    }

    /** A free 8-digit code for a new account. */
    private static String ordinaryCode(State s) {
        while (true) {
            String c = String.valueOf(10_000_000 + s.random.nextInt(90_000_000));
            if (s.userByInviteCode(c) == null) {
                return c;
            }
        }
    }

    // ---- key, Google, binding, identity

    private static JsonObject rsa(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("rsaPub", u.rsaPub);
        return o;
    }

    private static JsonObject google(User u, String secret) {
        JsonObject o = new JsonObject();
        o.addProperty("userName", u.userName);
        o.addProperty("secretKey", secret);
        o.addProperty("qrUrl", Totp.uri(ISSUER, u.userName, secret));
        return o;
    }

    private static void requireGoogle(User u, String code) {
        if (u.googleAuthStatus != 1) {
            throw new ApiError(ApiError.NOT_BOUND, "Google authenticator not bound");
        }
        if (!Totp.verify(u.googleSecret, code)) {
            throw new ApiError(ApiError.GOOGLE, "wrong Google code");
        }
    }

    /** Checks a new email (free, code right) and returns it. */
    private static String newEmail(Req req, String email, String code) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(ApiError.PARAM, "not an email address: " + email);
        }
        if (req.state.userByLogin(email) != null) {
            throw new ApiError(ApiError.EXISTS, email + " is bound to an account");
        }
        req.state.requireCode(email, code);
        return email;
    }

    /** Fields: {@code mobile}, {@code mobileValidCode}, {@code countryCode}; the area code comes
     *  from the code request. */
    private static void bindMobile(Req req, User u) {
        String mobile = req.require("mobile");
        String code = req.require("mobileValidCode", "validCode");
        if (req.state.userByLogin(mobile) != null) {
            throw new ApiError(ApiError.EXISTS, mobile + " is bound to an account");
        }
        Map<String, String> extra = new HashMap<>(req.state.codeExtra(mobile));
        req.state.requireCode(mobile, code);
        String country = req.param("countryCode");
        if (country != null) {
            extra.put("countryCode", country);
        }
        u.mobile = mobile;
        applyArea(u, extra);
    }

    private static void applyArea(User u, Map<String, String> extra) {
        u.areaCode = extra.get("areaCode");
        u.countryCode = extra.get("countryCode");
        u.areaName = BaseArea.countryName(u.countryCode, u.areaCode);
    }

    /**
     * Keeps every field sent for the step. Step 1 (name and document) and step 2 (pictures of
     * it) are taken when they carry something and follow in order; nobody reviews them here.
     */
    private static Object identityStep(Req req, int step) {
        User u = req.user();
        if (u.authLevel != step - 1) {
            throw new ApiError(ApiError.STATE, u.authLevel >= step ? "step " + step + " is done" : "do step " + (u.authLevel + 1) + " first");
        }
        Map<String, String> fields = req.params();
        if (fields.isEmpty()) {
            throw new ApiError(ApiError.PARAM, "nothing sent");
        }
        u.identity.put("step" + step, fields);
        String name = fields.getOrDefault("realName", fields.get("name"));
        if (name != null) {
            u.realName = name;
        }
        u.authLevel = step;
        u.authStatus = 0;
        return null;
    }
}
