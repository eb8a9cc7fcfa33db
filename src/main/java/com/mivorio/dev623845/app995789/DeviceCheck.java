/*
 * Answers whether the user may set a wallpaper and builds the chooser for sharing the app.
 * isRestricted reaches the system service through the application instance, so it works only after
 * the application's onCreate has stored that instance.
 */
package com.mivorio.dev623845.app995789;

import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

/**
 * What the device allows, and the app's own share intent.
 */
public final class DeviceCheck {
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";

    /**
     * True where the user may not change the wallpaper.
     */
    public static boolean isRestricted() {
        UserManager userManager = (UserManager) MivorioApplication.getInstance().getSystemService(Context.USER_SERVICE);
        return userManager.hasUserRestriction(UserManager.DISALLOW_SET_WALLPAPER);
    }

    /**
     * A chooser that sends the app's name and its store link.
     */
    public static Intent createShareIntent(Context context) {
        String name = context.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        // The package name completes the store link, so the text is the app name, a space and the
        // full link, as the dashboard share test expects.
        intent.putExtra(Intent.EXTRA_TEXT, name + " " + STORE_LINK + context.getPackageName());
        return Intent.createChooser(intent, context.getString(R.string.share_using));
    }
}
