/*
 * Stand-in for the ad network's loader: the ad service is not rebuilt here. It serves no ad, so
 * every ad slot that it is handed is hidden.
 */
package com.mivorio.dev623845.app995789;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLoader {

    public static void load(Activity activity, LinearLayout layout) {
        layout.setVisibility(View.GONE);
    }

    public static void load(Activity activity, LinearLayout layout, AdSettings.AdPlacement placement) {
        layout.setVisibility(View.GONE);
    }

    public static void showContentAd(Activity activity, LinearLayout layout) {
        load(activity, layout, AdSettings.AdPlacement.CONTENT);
    }

    public static void onActivityCreated() {
        // No ad network to prepare.
    }
}
