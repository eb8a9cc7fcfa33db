/*
 * Robolectric tests of the shared screen bases and helpers, run against the real index and viewer
 * screens. They check the theme, title, up button and hidden ad slot that screens take from
 * MivorioActivity. They also cover the dashboard's navigation lookup and menu, the column grid's
 * span count, the recycler's detach behaviour, ImageLoadTask's tag rule and Glide's bitmap format.
 * Helpers such as index(), app(), idle(), runBackground() and FOLDER come from the static import
 * of Photos.
 */
package com.mivorio.dev623845.app995789;

import static com.mivorio.dev623845.app995789.Photos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * A caller's dashboard screen, as DashboardActivity expects one.
     */
    public static class Dashboard extends DashboardActivity {
        /**
         * These are static because Robolectric constructs the activity. Each test sets both before
         * building it, since values carry over from earlier tests.
         */
        static boolean hideActionBar;
        static String[] navigation;

        @Override
        public String[] getActivityClassNames() {
            return navigation;
        }

        @Override
        protected String getScreenName() {
            return "Dashboard";
        }

        @Override
        protected String getActivityTitle() {
            return "Dashboard";
        }

        @Override
        protected boolean usesBackButton() {
            return false;
        }

        @Override
        protected boolean usesDefaultTheme() {
            return false;
        }

        @Override
        protected void setContentLayout() {
            // Reuses the index layout, so the screen has the contentAdLayout view that the tests
            // look up.
            setContentView(R.layout.photo_index_main);
        }

        @Override
        protected boolean shouldHideActionBar() {
            return hideActionBar;
        }

        @Override
        protected boolean shouldShowContentAd() {
            return true;
        }
    }

    /**
     * Resolving with references followed leaves the final colour in data, as an ARGB int such as
     * 0xFF000000 for opaque black.
     */
    private static int windowBackground(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
        return value.data;
    }

    @Test
    public void screensTakeThemeTitleUpButtonAndAdSlotFromTheBase() {
        Gallery225033 index = index();
        // The theme setting does not name background_image, so getThemeResId picks the no-image
        // style.
        assertEquals(R.style.DetailOverrides_UnpinnedNoImage, index.getThemeResId());
        assertEquals("Gallery", index.getTitle());
        // Masking with DISPLAY_HOME_AS_UP isolates the up flag; 0 means the index shows no up
        // button.
        assertEquals(0, index.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(View.GONE, index.findViewById(R.id.contentAdLayout).getVisibility());

        Gallery225033_Content viewer = Robolectric.buildActivity(Gallery225033_Content.class).setup().get();
        // The viewer's theme gives a black window background, and the index's theme does not.
        assertEquals(0xFF000000, windowBackground(viewer));
        assertNotEquals(0xFF000000, windowBackground(index));
        assertNotEquals(0, viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(View.GONE, viewer.findViewById(R.id.contentAdLayout).getVisibility());
    }

    @Test
    public void dashboardFindsItsPlaceSharesTheAppAndShowsNoContentAd() {
        Dashboard.hideActionBar = false;
        // Names are relative to the package, so the nested class appears as
        // BaseScreensTest$Dashboard; at position 1 it makes selectedIndex 1.
        Dashboard.navigation = new String[]{"Gallery225033", "BaseScreensTest$Dashboard"};
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        assertEquals(1, dashboard.selectedIndex);
        assertTrue(dashboard.getSupportActionBar().isShowing());
        assertEquals(View.GONE, dashboard.findViewById(R.id.contentAdLayout).getVisibility());

        shadowOf(dashboard).clickMenuItem(R.id.share);
        // The started intent is the chooser, and the actual send intent is its EXTRA_INTENT.
        Intent send = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The app name, a space, the store link and the package name, joined as DeviceCheck builds
        // them.
        assertEquals("Photo Gallery https://play.google.com/store/apps/details?id=com.mivorio.dev623845.app995789",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // Home goes through AppSession.handleMenuItem, which finishes the screen.
        shadowOf(dashboard).clickMenuItem(android.R.id.home);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void dashboardWithoutAMatchOrWithTheBarHidden() {
        Dashboard.hideActionBar = false;
        Dashboard.navigation = new String[]{"Gallery225033"};
        // No entry names this class, so the index stays -1.
        assertEquals(-1, Robolectric.buildActivity(Dashboard.class).setup().get().selectedIndex);

        Dashboard.hideActionBar = true;
        Dashboard.navigation = new String[]{"BaseScreensTest$Dashboard"};
        Dashboard hidden = Robolectric.buildActivity(Dashboard.class).setup().get();
        assertFalse(hidden.getSupportActionBar().isShowing());
        // With the bar hidden the index is -1, even though the only entry matches.
        assertEquals(-1, hidden.selectedIndex);
    }

    /**
     * A three-column grid in a 1600 pixel wide RecyclerView, laid out on the screen.
     */
    private static ColumnGridLayoutManager gridInA1600PixelView() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        RecyclerView recycler = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
        recycler.setLayoutManager(manager);
        // The width is given in pixels, so its width in dp depends on the test's density
        // qualifier.
        frame.addView(recycler, new FrameLayout.LayoutParams(1600, 100));
        // Before layout, the manager still has the count it was built with.
        assertEquals(3, manager.getSpanCount());
        idle();
        return manager;
    }

    @Test
    @Config(qualifiers = "w1200dp-h1600dp-large-mdpi")
    public void columnGridFollowsTheViewWidthOnALargeScreen() {
        ColumnGridLayoutManager manager = gridInA1600PixelView();
        // On a large screen the laid-out 1600 px view yields 4 columns instead of the 3 the grid
        // was built with.
        assertEquals(4, manager.getSpanCount());

        RecyclerView recycler = manager.recyclerViewRef.get();
        ViewGroup frame = (ViewGroup) recycler.getParent();
        frame.removeView(recycler);
        // Detaching and reattaching at the same width must not change the count again.
        frame.addView(recycler, new FrameLayout.LayoutParams(1600, 100));
        idle();
        assertEquals(4, manager.getSpanCount());
    }

    @Test
    public void columnGridKeepsItsCountOnANormalScreen() {
        // On the default normal-size screen, the same width keeps 3 columns.
        assertEquals(3, gridInA1600PixelView().getSpanCount());
    }

    @Test
    public void theIndexRecyclerDropsItsAdapterOnDetach() {
        RecyclerView recycler = index().findViewById(R.id.recycler);
        assertNotNull(recycler.getAdapter());
        ((ViewGroup) recycler.getParent()).removeView(recycler);
        // Removing the view from its parent is enough to clear the adapter.
        assertNull(recycler.getAdapter());
    }

    @Test
    public void aLoadedPhotoShowsOnlyOnTheViewStillWaitingForIt() {
        index();
        String path = FOLDER + "green.jpg";
        ImageView waiting = new ImageView(app());
        // This view still waits for green.jpg, like a page whose photo is loading.
        waiting.setTag(path);
        ImageView recycled = new ImageView(app());
        // This view was rebound to another photo before the load finished.
        recycled.setTag(FOLDER + "blue.jpg");
        new ImageLoadTask(waiting, path).execute();
        new ImageLoadTask(recycled, path).execute();
        runBackground();
        assertNotNull(waiting.getDrawable());
        // The matching view is served and its tag cleared. The rebound view is left alone,
        // although both tasks cached the same path.
        assertNull(waiting.getTag());
        assertNull(recycled.getDrawable());
    }

    /**
     * Native graphics mode makes Robolectric decode real pixels, so the bitmap's config means
     * something.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void glideForTheAppDecodesArgb8888() throws Exception {
        Bitmap[] decoded = new Bitmap[1];
        Glide.with(app()).load(Uri.parse("file:///android_asset/" + FOLDER + "red.jpg")).asBitmap()
                .into(new SimpleTarget<Bitmap>(8, 8) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        decoded[0] = bitmap;
                    }
                });
        // Polls up to 500 times, about 5 seconds with the 10 ms sleeps, calling idle() between
        // checks so the target callback can run.
        for (int i = 0; i < 500 && decoded[0] == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(Bitmap.Config.ARGB_8888, decoded[0].getConfig());
    }
}
