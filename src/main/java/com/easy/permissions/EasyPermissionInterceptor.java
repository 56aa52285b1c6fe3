package com.easy.permissions;

/**
 * A hook around a permission request; this default one lets the request go as it is.
 */
public class EasyPermissionInterceptor {
}
