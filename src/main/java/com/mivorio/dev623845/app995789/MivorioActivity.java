/*
 * Gives all screens one lifecycle. onCreate applies the theme. setupContentView then sets the
 * subclass's layout, the title from getActivityTitle, the up button from usesBackButton and
 * finally the ads. Subclasses choose when setupContentView runs, and the home menu item finishes
 * the screen through AppSession before any default handling.
 */
package com.mivorio.dev623845.app995789;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: the theme from the theme setting, then the content layout, title, up
 * button and ads once the subclass sets up its content.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    public abstract String[] getActivityClassNames();

    protected abstract String getScreenName();

    protected abstract String getActivityTitle();

    protected abstract boolean usesBackButton();

    protected abstract boolean usesDefaultTheme();

    protected abstract void setContentLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before the window is created.
        if (!usesDefaultTheme()) {
            setTheme(getThemeResId());
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The DetailOverrides style that the theme setting names.
     */
    public int getThemeResId() {
        // Only the exact setting "background_image" picks the image style; every other value falls
        // back to the no-image style.
        if (ThemeHelper.matches(this, "background_image")) {
            return R.style.DetailOverrides_UnpinnedWithBackgroundImage;
        }
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Sets the content layout, the title and the up button, then loads the ads into the layout.
     */
    protected void setupContentView() {
        setContentLayout();
        setTitle(getActivityTitle());
        // The bar is read after the layout is set, and it may be null for a theme without one.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(usesBackButton());
        }
        // Ads load last, so the layout that holds their slots already exists.
        loadAds();
    }

    protected void initializeActivity() {
        setupContentView();
    }

    /**
     * Screens with ad slots override this; the base screen has none.
     */
    public void loadAds() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The || stops at AppSession when AppSession handles the item.
        return AppSession.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    public static class AdConfig {
        public boolean isTheme(Context context, String theme) {
            return ThemeHelper.matches(context, theme);
        }
    }
}
