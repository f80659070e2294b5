// Stands in for the app's server: an error answer ({"code", "msg", "error": true}, HTTP 200) that a
// handler throws. The codes below are shared by every area.
package com.valsalio.didi.stubserver;

public class ApiError extends RuntimeException {

    /** No token, an unknown one or an expired one: the app logs out on this code. */
    public static final String TOKEN = "010101";
    /** A field is missing or malformed. */
    public static final String PARAM = "010001";
    /** The account, email, mobile or code is taken already. */
    public static final String EXISTS = "010002";
    /** No such account (or other thing named by the request). */
    public static final String NOT_FOUND = "010003";
    /** Wrong login password. */
    public static final String PASSWORD = "010004";
    /** Wrong, expired or missing verification code. */
    public static final String CODE = "010005";
    /** Wrong Google authenticator code. */
    public static final String GOOGLE = "010006";
    /** Wrong or unset fund password. */
    public static final String FUND_PASSWORD = "010007";
    /** Balance too low. */
    public static final String BALANCE = "010008";
    /** Not allowed in the current state (already set, not a member, ...). */
    public static final String STATE = "010009";
    /** The request's sign does not match its fields. */
    public static final String SIGN = "010010";
    /** The user has not bound the email or mobile that the request needs. */
    public static final String NOT_BOUND = "010011";

    public final String code;

    public ApiError(String code, String msg) {
        super(msg);
        this.code = code;
    }
}
