/*
 * Fixed names for four runtime permissions, taken from the platform's Manifest.permission
 * constants so that callers pass exactly the strings the system checks.
 */
package com.valsalio.didi.permission;

import android.Manifest;

/**
 * The runtime permissions the screens ask for through UsesPermission.
 */
public final class Permission {

    public static final String CAMERA = Manifest.permission.CAMERA;
    public static final String READ_CONTACTS = Manifest.permission.READ_CONTACTS;
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Private, so this holder of constants is never instantiated.
     */
    private Permission() {
    }
}
