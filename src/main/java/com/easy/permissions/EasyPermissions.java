/*
 * Collects permissions over any number of permission() calls and asks for all of them at once
 * through utilcode's PermissionUtils, turning its answer into OnPermissionCallback calls.
 * isGranted checks without asking: it is true only when every listed permission passes
 * EasyPermissionApi, so an empty list passes. A request ends either in onGranted with allGranted
 * true, or in onDenied, which may come after an onGranted that lists the permissions that were
 * granted.
 */
package com.easy.permissions;

import android.content.Context;

import com.blankj.utilcode.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks and asks for runtime permissions:
 * EasyPermissions.with(context).permission(..).interceptor(..).request(callback).
 * The request itself goes through the utility library's permission screen.
 */
public class EasyPermissions {
    private final List<String> permissions = new ArrayList<>();

    private EasyPermissions() {
    }

    public static EasyPermissions with(Context context) {
        return new EasyPermissions();
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!EasyPermissionApi.isGrantedPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public EasyPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public EasyPermissions interceptor(EasyPermissionInterceptor interceptor) {
        return this;
    }

    public void request(OnPermissionCallback callback) {
        PermissionUtils.permission(permissions.toArray(new String[0]))
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> granted) {
                        // onGranted is passed on only when the granted list is as long as the
                        // request, and then with allGranted true.
                        if (granted.size() == permissions.size()) {
                            callback.onGranted(granted, true);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedForever, List<String> denied) {
                        // Example: asking for read and write storage with write refused gives
                        // onGranted([read], false), then onDenied([write], false); when nothing
                        // was granted, only onDenied runs.
                        List<String> granted = new ArrayList<>(permissions);
                        granted.removeAll(denied);
                        granted.removeAll(deniedForever);
                        if (!granted.isEmpty()) {
                            callback.onGranted(granted, false);
                        }
                        // utilcode's denied list holds those refused for ever too.
                        callback.onDenied(denied, !deniedForever.isEmpty());
                    }
                })
                .request();
    }
}
