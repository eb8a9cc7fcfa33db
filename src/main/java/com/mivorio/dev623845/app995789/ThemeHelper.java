/*
 * Compares the theme_setting string resource with the given name, exactly and case-sensitively.
 */
package com.mivorio.dev623845.app995789;

import android.content.Context;

/**
 * Reads the app's theme setting.
 */
public class ThemeHelper {

    public static boolean matches(Context context, String theme) {
        return context.getString(R.string.theme_setting).equals(theme);
    }
}
