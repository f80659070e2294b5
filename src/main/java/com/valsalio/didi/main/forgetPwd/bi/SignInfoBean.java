package com.valsalio.didi.main.forgetPwd.bi;

/**
 * Sign-in state (user/sign/info): whether today is signed and the number of days signed in a row.
 */
public class SignInfoBean {

    private boolean signStatus;
    private String keepSign;

    public boolean isSignStatus() {
        return signStatus;
    }

    /**
     * Days in a row as a number string; "" when the server sends none.
     */
    public String getKeepSign() {
        return keepSign == null ? "" : keepSign;
    }
}
