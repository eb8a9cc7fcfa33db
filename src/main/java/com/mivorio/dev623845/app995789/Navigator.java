/*
 * Starts the given intent from the given activity, adding nothing to it.
 */
package com.mivorio.dev623845.app995789;

import android.app.Activity;
import android.content.Intent;

/**
 * Moves between the app's screens.
 */
public final class Navigator {

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
