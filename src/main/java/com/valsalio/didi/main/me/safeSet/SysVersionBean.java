package com.valsalio.didi.main.me.safeSet;

/**
 * Newer app version offered by base/sys/version/get: forceUpgrade 1 means the upgrade cannot be
 * skipped; download is the package url.
 */
public class SysVersionBean {

    private int forceUpgrade;
    private String download;

    public int getForceUpgrade() {
        return forceUpgrade;
    }

    public String getDownload() {
        return download;
    }
}
