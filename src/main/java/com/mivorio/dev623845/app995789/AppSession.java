/*
 * Keeps a launch counter in private preferences and handles the shared up button. getId adds one
 * to the stored counter on every call, and handleMenuItem finishes the activity for the home item
 * only, returning false for anything else so the caller can try its own items.
 */
package com.mivorio.dev623845.app995789;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;

/**
 * The session id and the menu items that every screen shares.
 */
public final class AppSession {
    private static final String PREFERENCES = "app_session";
    private static final String LAUNCH_COUNT = "launch_count";

    /**
     * Counts this launch and returns the count as the session id.
     */
    public static int getId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // A fresh install reads the default 0, so the first call returns 1.
        int id = preferences.getInt(LAUNCH_COUNT, 0) + 1;
        // apply() saves in the background, but the returned id is already the new value.
        preferences.edit().putInt(LAUNCH_COUNT, id).apply();
        return id;
    }

    /**
     * Up finishes the screen. Any other item is left to the caller.
     */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }
}
