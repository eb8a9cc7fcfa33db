/*
 * Starts whichever activity the manifest marks MAIN/LAUNCHER, with AsyncTask work paused until the
 * activity is set up. It then runs that work and the results it posts, so thumbnails are loaded
 * before the screen is drawn. NATIVE graphics mode makes the drawing produce real pixels for the
 * PNG.
 */
package com.mivorio.dev623845.app995789;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;

/**
 * The app's start on its host, Robolectric: finds the launcher activity through the manifest's
 * MAIN/LAUNCHER intent, starts it as a phone does, saves what the screen shows as
 * target/screen.png and prints the screen's title and how many thumbnails it shows.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the launch intent's component. If the manifest has no launcher
        // activity, launch is null and this throws.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        background.runAll();
        // Delivers the results the background loads posted to the main thread.
        shadowOf(getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The size comes from the decor view after setup's layout. A zero width or height makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView grid = activity.findViewById(R.id.recycler);
        System.out.println("Title: " + activity.getTitle());
        // Counts only the children laid out on screen, not every item in the adapter.
        System.out.println("Thumbnails shown: " + grid.getChildCount());
        System.out.println("Screen saved: target/screen.png");
    }
}
