package com.valsalio.didi.main.me.safeSet;

/**
 * Google Authenticator data of the account: the account name, the secret key and the otpauth url
 * shown as a QR code.
 */
public class GoogleSecretBean {

    private String userName;
    private String secretKey;
    private String qrUrl;

    public String getUserName() {
        return userName;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getQrUrl() {
        return qrUrl;
    }
}
