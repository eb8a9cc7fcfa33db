/*
 * Checks and requests the wallpaper flow's permissions against the running application instance,
 * so a check needs no activity. Storage is requested with REQUEST_CODE. canUseChooser tells
 * whether some app can receive a photo through ACTION_ATTACH_DATA.
 */
package com.mivorio.dev623845.app995789;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The permissions of the wallpaper flow, checked on the running application.
 */
public final class PermissionHelper {
    /**
     * The code that the screens' onRequestPermissionsResult handles.
     */
    static final int REQUEST_CODE = 2;

    public static boolean hasPermission() {
        return granted(Manifest.permission.SET_WALLPAPER);
    }

    /**
     * Whether storage access must still be granted before a photo can be saved.
     */
    public static boolean isRequired() {
        return !granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasFallback() {
        // This is the same test as isRequired: the fallback applies exactly when storage is not
        // granted.
        return isRequired();
    }

    public static void request(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }

    public static void runFallback(Activity activity) {
        // This only requests storage access. The answer arrives in the activity's
        // onRequestPermissionsResult with REQUEST_CODE.
        request(activity);
    }

    /**
     * Whether some app takes a photo through ACTION_ATTACH_DATA.
     */
    public static boolean canUseChooser() {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        // resolveActivity gives null when no activity matches, as in the tests where no app takes
        // the photo.
        return intent.resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    private static boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(MivorioApplication.getInstance(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
