package com.valsalio.didi.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for permissions as soon as it is made, then reports on the main thread: onTrue when all are
 * granted, else onFalse; onComplete always, last. The lists:
 * - resolve: granted when asked now;
 * - lower: granted without asking (already granted, or not asked for on this Android version:
 *   before 6.0 every permission, from 10 on the storage ones that scoped storage replaced);
 * - rejectFinal: refused with "don't ask again", so only the system settings can grant them;
 * - reject: refused this time;
 * - invalid: not declared in the manifest, so they can never be granted.
 */
public abstract class UsesPermission {

    private static final int REQUEST_CODE = 0x5045;
    private static final String FRAGMENT_TAG = "com.valsalio.didi.permission.UsesPermission";

    private final Activity activity;
    private final ArrayList<String> resolvePermissions = new ArrayList<>();
    private final ArrayList<String> lowerPermissions = new ArrayList<>();
    private final ArrayList<String> rejectFinalPermissions = new ArrayList<>();
    private final ArrayList<String> rejectPermissions = new ArrayList<>();
    private final ArrayList<String> invalidPermissions = new ArrayList<>();

    public UsesPermission(Activity activity, String... permissions) {
        this.activity = activity;
        List<String> declared = declaredPermissions();
        ArrayList<String> ask = new ArrayList<>();
        for (String permission : permissions) {
            if (!declared.contains(permission)) {
                invalidPermissions.add(permission);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || replacedByScopedStorage(permission)
                    || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                lowerPermissions.add(permission);
            } else {
                ask.add(permission);
            }
        }
        if (ask.isEmpty()) {
            // Reported after the caller's constructor has finished, as when the user answers.
            new Handler(Looper.getMainLooper()).post(this::report);
        } else {
            RequestFragment fragment = new RequestFragment();
            fragment.owner = this;
            fragment.permissions = ask.toArray(new String[0]);
            FragmentManager manager = activity.getFragmentManager();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }

    protected void onTrue(ArrayList<String> lowerPermissions) {
    }

    protected void onFalse(ArrayList<String> rejectFinalPermissions, ArrayList<String> rejectPermissions,
                           ArrayList<String> invalidPermissions) {
    }

    protected void onComplete(ArrayList<String> resolvePermissions, ArrayList<String> lowerPermissions,
                              ArrayList<String> rejectFinalPermissions, ArrayList<String> rejectPermissions,
                              ArrayList<String> invalidPermissions) {
    }

    private void onResult(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                resolvePermissions.add(permissions[i]);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                rejectFinalPermissions.add(permissions[i]);
            } else {
                rejectPermissions.add(permissions[i]);
            }
        }
        report();
    }

    private void report() {
        if (rejectFinalPermissions.isEmpty() && rejectPermissions.isEmpty() && invalidPermissions.isEmpty()) {
            ArrayList<String> granted = new ArrayList<>(lowerPermissions);
            granted.addAll(resolvePermissions);
            onTrue(granted);
        } else {
            onFalse(rejectFinalPermissions, rejectPermissions, invalidPermissions);
        }
        onComplete(resolvePermissions, lowerPermissions, rejectFinalPermissions, rejectPermissions, invalidPermissions);
    }

    private List<String> declaredPermissions() {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions == null ? new ArrayList<>() : Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            return new ArrayList<>();
        }
    }

    private static boolean replacedByScopedStorage(String permission) {
        return (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                || (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU);
    }

    /**
     * A fragment without a view that makes the request, so the answer comes back here and not to
     * the screen.
     */
    @SuppressWarnings("deprecation")
    public static class RequestFragment extends Fragment {
        private UsesPermission owner;
        private String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (owner == null) {
                // Recreated by the system without its request: nothing waits for an answer.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || owner == null) {
                return;
            }
            UsesPermission answered = owner;
            owner = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A cancelled request answers with empty arrays: what was asked counts as refused.
            answered.onResult(permissions.length == 0 ? this.permissions : permissions, grantResults);
        }
    }
}
