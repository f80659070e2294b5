package com.valsalio.didi.model;

/**
 * The user's invite code and the link its QR code holds.
 */
public class InviteCodeBean {

    private String inviteCode;
    private String qrCodeUrl;

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }
}
