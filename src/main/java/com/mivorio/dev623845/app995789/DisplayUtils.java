/*
 * Reads the screen size bucket and the width in pixels from a context's resources.
 */
package com.mivorio.dev623845.app995789;

import android.content.Context;
import android.content.res.Configuration;

public final class DisplayUtils {

    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and every bigger bucket count, because the size constants rise with size.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
