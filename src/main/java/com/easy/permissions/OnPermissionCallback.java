package com.easy.permissions;

import java.util.List;

/**
 * The answer to a permission request.
 */
public interface OnPermissionCallback {

    /**
     * @param permissions the permissions granted
     * @param allGranted  whether every permission asked for was granted
     */
    void onGranted(List<String> permissions, boolean allGranted);

    /**
     * @param permissions   the permissions refused
     * @param doNotAskAgain whether the user asked not to be asked again for some of them
     */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
