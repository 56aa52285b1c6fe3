/*
 * Checks whether this app holds one permission, for EasyPermissions.isGranted; only
 * install-packages is answered differently.
 */
package com.easy.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Checks one permission, including the special install-packages one.
 */
public class EasyPermissionApi {

    public static boolean isGrantedPermission(Context context, String permission) {
        // Install-packages is not a runtime grant, so the package manager says whether this app
        // may request installs.
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
