/*
 * Test helpers that start the launcher activity with every AsyncTask held in a paused executor, so
 * image loads run only when a test calls runBackground. index() must come first, because it
 * creates that executor. longPress opens a context menu and reads its titles from the newest
 * AlertDialog, and choose and press then act on that newest dialog. The Wallpaper shadow keeps the
 * bytes it is given in a static field and broadcasts the change, so a test can read the photo back
 * after setting it.
 */
package com.mivorio.dev623845.app995789;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: the app started from its launcher, the context menu, and the photo bytes.
 */
final class Photos {
    static final String FOLDER = "Gallery225033/gallery_995789_623845_225033/";
    /**
     * Set only by index(). Calling runBackground before index() finds it null and throws
     * NullPointerException.
     */
    private static PausedExecutorService background;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The launcher activity, its thumbnails loaded.
     */
    static Gallery225033 index() {
        // A fresh executor on each call, so tasks queued by an earlier test are not run by a later
        // one.
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup() takes the activity through create, start and resume. Loads it queues there wait
        // in the executor until the runBackground call below.
        Gallery225033 index = Robolectric.buildActivity(Gallery225033.class, launch).setup().get();
        runBackground();
        return index;
    }

    /**
     * Runs the image loads that are waiting, then what they post back.
     */
    static void runBackground() {
        // The order matters: runAll runs the queued background work, and its results are posted to
        // the main looper, which only idle() delivers.
        background.runAll();
        idle();
    }

    static View thumbnail(Gallery225033 index, int position) {
        // The index is among the children now laid out, which matches the adapter position only
        // while the first item is the first child. It gives null past the last laid-out child.
        return ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(position);
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Long-presses the view and returns the titles of the context menu that opens.
     */
    static List<String> longPress(View view) {
        view.performLongClick();
        idle();
        return menuTitles();
    }

    static void choose(String title) {
        // The title must be among those of the newest dialog, so call this after longPress.
        int item = menuTitles().indexOf(title);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        idle();
    }

    private static List<String> menuTitles() {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each adapter item of the context-menu dialog is cast to MenuItem, and the cast fails
            // for any other dialog list.
            titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /**
     * Presses a button of the permission rationale dialog.
     */
    static void press(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs what the click posted to the main thread before the test checks its outcome.
        idle();
    }

    static byte[] read(InputStream in) throws IOException {
        // The try-with-resources closes the caller's stream too. An empty stream gives an empty
        // array.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read may return fewer bytes than the buffer holds. For example, 10000 bytes may come
            // as 4096, 4096 and 1808, and only the n bytes read are written each time.
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    static byte[] asset(String name) throws IOException {
        // The name is relative to FOLDER in the app's assets, so asset("x.jpg") opens FOLDER +
        // "x.jpg".
        return read(app().getAssets().open(FOLDER + name));
    }

    /**
     * WallpaperManager as a device has it: setStream keeps the photo and announces the change.
     * Robolectric's own fails to load at SDK 35.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Static and never cleared here, so it holds the last photo set until another setStream
         * replaces it.
         */
        static byte[] photo;

        /**
         * An empty body, so WallpaperManager's own static initialisation does not run.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            // Each call makes a new instance without running a constructor. The only state shared
            // between calls is photo.
            return Shadow.newInstanceOf(WallpaperManager.class);
        }

        @Implementation
        protected void setStream(InputStream data) throws IOException {
            // The bytes are stored before the broadcast, so a receiver that reads photo sees the
            // new wallpaper. The broadcast arrives at the next looper idle.
            photo = read(data);
            app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        }
    }
}
