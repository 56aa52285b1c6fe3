/*
 * Arrays of permissions to hand to permission() together; STORAGE pairs reading and writing
 * external storage.
 */
package com.easy.permissions;

import android.Manifest;

/**
 * Permissions that are asked for together.
 */
public final class Permission {

    public static final class Group {
        public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
