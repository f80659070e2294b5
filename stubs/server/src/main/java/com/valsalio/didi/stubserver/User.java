// Stands in for the app's server: one account and its profile.
package com.valsalio.didi.stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fields are public so that every area reads and changes them; change them while holding the
 * state's lock ({@code synchronized (state)}) when several go together.
 */
public final class User {
    /** Numeric, as the chat paths send ids as numbers. */
    public final String userId;
    /** The name the account was registered with (an email or a mobile number). */
    public final String userName;
    public final long createdAt = System.currentTimeMillis();

    public String email;
    public String mobile;
    /** Digits only, without "+". */
    public String areaCode;
    public String countryCode;
    public String areaName;

    /** Lower-case hex MD5 of the login password, as the app sends it. */
    public String passwordMd5;
    /** Lower-case hex MD5 of the fund password, null while unset. */
    public String fundPasswordMd5;

    public String nickName;
    public String headImg;
    public String personalSign = "";
    public String realName;
    /** 0 unknown, 1 male, 2 female (as the app sends it). */
    public int gender;
    public int status;
    public int userType;

    /** The user's own code: found by it, and shown in invitations. */
    public String inviteCode;
    /** userId of the user whose code was given at registration, or null. */
    public String inviterId;

    public String rsaPub = "";

    /** Google authenticator: the bound secret (status 1) and one offered but not yet bound. */
    public String googleSecret;
    public String pendingGoogleSecret;
    public int googleAuthStatus;

    /** Identity steps passed (0..3), the state of the next one, and the fields sent per step. */
    public int authLevel;
    public int authStatus;
    public final Map<String, Map<String, String>> identity = new LinkedHashMap<>();

    /** VIP level name, kept by the VIP paths; null for none. */
    public String level;

    /** Device fields of the last login. */
    public final Map<String, String> device = new LinkedHashMap<>();

    /** Room for per-user values of other areas. */
    public final Map<String, Object> extra = new ConcurrentHashMap<>();

    User(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    /** 0 low, 1 middle, 2 high: by how many of email, mobile and Google are bound. */
    public int secureLevel() {
        int n = (email != null ? 1 : 0) + (mobile != null ? 1 : 0) + (googleAuthStatus == 1 ? 1 : 0);
        return n <= 1 ? 0 : n == 2 ? 1 : 2;
    }

    /** The profile in the field names of the app's UserBean; unset values are left out. */
    public JsonObject toUserBean() {
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("userName", userName);
        o.addProperty("email", email);
        o.addProperty("mobile", mobile);
        o.addProperty("areaCode", areaCode);
        o.addProperty("areaName", areaName);
        o.addProperty("nickName", nickName);
        o.addProperty("headImg", headImg);
        o.addProperty("personalSign", personalSign);
        o.addProperty("realName", realName);
        o.addProperty("gender", gender);
        o.addProperty("status", status);
        o.addProperty("userType", userType);
        o.addProperty("inviteCode", inviteCode);
        o.addProperty("rsaPub", rsaPub);
        o.addProperty("googleAuthStatus", googleAuthStatus);
        o.addProperty("authLevel", authLevel);
        o.addProperty("authStatus", authStatus);
        o.addProperty("secureLevel", secureLevel());
        o.addProperty("existFundPassWord", fundPasswordMd5 != null);
        o.addProperty("level", level);
        // JsonObject keeps explicit nulls: drop them so the app's defaults stay.
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }

    /** What other users may see: id, names, picture, code, signature, gender, public key. */
    public JsonObject toPublic() {
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("nickName", nickName);
        o.addProperty("headImg", headImg);
        o.addProperty("inviteCode", inviteCode);
        o.addProperty("personalSign", personalSign);
        o.addProperty("gender", gender);
        o.addProperty("rsaPub", rsaPub);
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }
}
