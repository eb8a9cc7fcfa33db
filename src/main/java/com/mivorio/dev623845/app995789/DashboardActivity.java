/*
 * Serves as the base activity for dashboard screens, with subclasses choosing whether to hide the
 * action bar and whether to show a content ad. When the bar stays visible, onCreate looks up this
 * activity's position in the navigation list and stores it in selectedIndex. The options menu gets
 * a share item that is always shown. Menu selections go first to the share handler, then to
 * AppSession, then to the framework. On destroy the background image view's drawables and the
 * field itself are cleared.
 */
package com.mivorio.dev623845.app995789;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity {
    /**
     * -1 means no navigation entry matched; otherwise the position in getNavigationClassNames of
     * this activity's class.
     */
    int selectedIndex = -1;
    private ImageView backgroundImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldHideActionBar()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else if (selectedIndex == -1) {
            String[] activities = getNavigationClassNames();
            String currentActivity = getClass().getName();
            selectedIndex = -1;
            // Navigation entries are names relative to the package, so each one is prefixed before
            // comparing. For example, the entry "FooActivity" matches a class named package name +
            // ".FooActivity".
            String navPrefix = getPackageName() + ".";

            for (int i = 0, activitiesLength = activities.length; i < activitiesLength; i++) {
                if (currentActivity.equals(navPrefix + activities[i])) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        // When true, the layout must contain a view with id contentAdLayout.
        if (shouldShowContentAd()) {
            LinearLayout layout = findViewById(R.id.contentAdLayout);
            AdLoader.showContentAd(this, layout);
        }

        // Runs on every create, whatever the two checks above decided.
        AdLoader.onActivityCreated();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (inflater != null) {
            inflater.inflate(R.menu.dashboard_options_menu, menu);
        }

        // Place the Share button always
        MenuItem item = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
        if (item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes both the image and background drawables from the view, then drops the field.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);

            backgroundImage = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Share is handled here before AppSession sees the item.
        if (itemId == R.id.share) {
            startActivity(DeviceCheck.createShareIntent(this));
            return true;
        }

        // A true result from AppSession means the item was handled; otherwise the framework
        // default decides.
        if (!AppSession.handleMenuItem(this, item)) {
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }
    }

    /**
     * Read once in onCreate; true hides the bar and skips the navigation index lookup.
     */
    protected abstract boolean shouldHideActionBar();

    /**
     * Read once in onCreate to decide whether to load an ad into contentAdLayout.
     */
    protected abstract boolean shouldShowContentAd();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
