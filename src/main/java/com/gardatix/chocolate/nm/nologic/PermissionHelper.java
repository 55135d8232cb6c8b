/*
 * Holds the request codes the permission screen sends with its requests, plus two checks of
 * whether contacts or camera permission is granted. The codes are distinct, 1 to 5, so results can
 * be told apart.
 */
package com.gardatix.chocolate.nm.nologic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Request codes of the permission screen and the checks of the permissions it asks for.
 */
public class PermissionHelper {
    public static final int PHONE_REQUEST_CODE = 1;
    public static final int CONTACTS_REQUEST_CODE = 2;
    public static final int CAMERA_REQUEST_CODE = 3;
    public static final int NOTIFICATION_ACCESS_REQUEST_CODE = 4;
    public static final int OVERLAY_REQUEST_CODE = 5;

    public static boolean hasContactsPermission(Context context) {
        // True only for PERMISSION_GRANTED; denied or never asked both give false.
        return context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
