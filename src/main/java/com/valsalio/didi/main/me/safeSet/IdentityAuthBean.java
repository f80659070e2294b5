package com.valsalio.didi.main.me.safeSet;

/**
 * What the user sent for identity verification (user/identity/details): the name and document
 * number of step 1 and the pictures of the document of step 2; a step not sent yet leaves its
 * fields null.
 */
public class IdentityAuthBean {

    private String realName;
    private String idNumber;
    private String frontImg;
    private String backImg;

    public String getRealName() {
        return realName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getFrontImg() {
        return frontImg;
    }

    public String getBackImg() {
        return backImg;
    }
}
