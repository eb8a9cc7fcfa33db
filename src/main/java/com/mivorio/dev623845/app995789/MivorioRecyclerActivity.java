/*
 * Runs the base theme step and then the whole content setup inside onCreate. It passes the
 * navigation names through from getActivityClassNames.
 */
package com.mivorio.dev623845.app995789;

import android.os.Bundle;

/**
 * Base of the navigation screens. Their content is set up as they are created, so subclasses
 * find their views in onCreate.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so the theme is already applied when the layout
        // inflates.
        initializeActivity();
    }

    /**
     * The navigation entries: class names relative to the package.
     */
    public String[] getNavigationClassNames() {
        return getActivityClassNames();
    }
}
