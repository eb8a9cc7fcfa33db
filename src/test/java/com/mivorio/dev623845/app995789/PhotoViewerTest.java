/*
 * Robolectric tests of the photo viewer: paging, caption toggling across pages and recreation, the
 * wallpaper and share menu items, the wallpaper restriction and the asset content provider. Most
 * tests open the viewer the way a user does, by tapping a thumbnail on the index. They then reach
 * each page's view through the pager adapter's fragment references.
 */
package com.mivorio.dev623845.app995789;

import static com.mivorio.dev623845.app995789.Photos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Process;
import android.os.UserManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
    /**
     * Base URI of the asset provider; the asset path follows the final slash.
     */
    private static final String PROVIDER = "content://com.mivorio.dev623845.app995789.provider.FileAssetProvider/";

    /**
     * The viewer as a tap on the index's thumbnail opens it, its pages loaded.
     */
    private static ActivityController<Gallery225033_Content> viewer(int position) {
        Gallery225033 index = index();
        thumbnail(index, position).performClick();
        Intent open = shadowOf(index).getNextStartedActivity();
        // setup() runs the viewer from create through resume with the tap's intent.
        ActivityController<Gallery225033_Content> viewer =
                Robolectric.buildActivity(Gallery225033_Content.class, open).setup();
        // Runs the page tasks, so the photos are loaded before the test looks at them.
        runBackground();
        return viewer;
    }

    private static View page(Gallery225033_Content viewer, int position) {
        // The first get picks the reference for the position, the second gets the fragment, and
        // then its view is read.
        return viewer.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private static TextView caption(Gallery225033_Content viewer, int position) {
        return page(viewer, position).findViewById(R.id.caption);
    }

    @Test
    public void opensOnTheTappedPhotoAndSwipesToTheNext() {
        Gallery225033_Content viewer = viewer(1).get();
        View page = page(viewer, 1);
        // Page 1 shows the green photo's title and caption.
        assertEquals("Green", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A green placeholder photo", caption(viewer, 1).getText().toString());
        assertTrue(((ImageView) page.findViewById(R.id.photo)).getDrawable() instanceof BitmapDrawable);

        // Page 2 must exist after the switch, with the blue photo's title.
        viewer.pager.setCurrentItem(2);
        idle();
        assertEquals("Blue", ((TextView) page(viewer, 2).findViewById(R.id.title)).getText().toString());

        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void captionsHideOnEveryLivePageAndStayHiddenAfterRotation() {
        ActivityController<Gallery225033_Content> controller = viewer(1);
        Gallery225033_Content viewer = controller.get();
        // The captions item hides the captions on every live page, not just the current one.
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, caption(viewer, 1).getVisibility());
        // Only the current page fades; page 2 is hidden without an animation.
        assertNotNull(caption(viewer, 1).getAnimation());
        assertEquals(View.GONE, caption(viewer, 2).getVisibility());
        assertNull(caption(viewer, 2).getAnimation());

        // Recreating the activity rebuilds the pages, which read the hidden state back from their
        // arguments.
        viewer = controller.recreate().get();
        idle();
        assertEquals(View.GONE, caption(viewer, 1).getVisibility());
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, caption(viewer, 1).getVisibility());
        // Toggling again shows the captions on page 1 and on page 0 as well.
        assertEquals(View.VISIBLE, caption(viewer, 0).getVisibility());
    }

    @Test
    public void wallpaperFromTheMenuAsksForStorageThenAttachesTheCurrentPhoto() throws Exception {
        Gallery225033_Content viewer = viewer(3).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // Without storage permission, the menu item requests it with code 2.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reports the grant straight to the callback, as the system would.
        viewer.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        String saved = shadowOf(viewer.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DATA);
        // Page 3's yellow photo is saved as wallpaper.jpg in the Floral Wallpapers folder.
        assertTrue(saved.endsWith("Floral Wallpapers/wallpaper.jpg"));
        assertArrayEquals(asset("yellow.jpg"), read(new java.io.FileInputStream(saved)));
    }

    @Test
    @Config(shadows = Photos.Wallpaper.class)
    public void photoLongPressSetsTheWallpaperDirectlyWhenNoAppTakesIt() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No registered activity takes ACTION_ATTACH_DATA, so the wallpaper is set directly.
        shadowOf(app()).checkActivities(true);
        Gallery225033_Content viewer = viewer(0).get();
        // The photo is registered for the activity's context menu, so a long press on it opens the
        // same menu.
        longPress(page(viewer, 0).findViewById(R.id.photo));
        choose("Set as wallpaper");
        // Page 0 is red.jpg, and the Wallpaper shadow holds the bytes it received.
        assertArrayEquals(asset("red.jpg"), Photos.Wallpaper.photo);
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRestrictedDeviceOffersNoWallpaper() {
        // Marks this user as barred from setting wallpapers, the restriction that
        // DeviceCheck.isRestricted reads.
        shadowOf(app().getSystemService(UserManager.class))
                .setUserRestriction(Process.myUserHandle(), UserManager.DISALLOW_SET_WALLPAPER, true);
        // Opened directly: the index keeps the restriction that it finds when it first loads.
        Gallery225033_Content viewer = Robolectric.buildActivity(Gallery225033_Content.class).setup().get();
        // The long-press menu then offers only Share.
        assertEquals(Arrays.asList("Share"), longPress(page(viewer, 0).findViewById(R.id.photo)));
        RoboMenu menu = new RoboMenu(viewer);
        viewer.onCreateOptionsMenu(menu);
        // The options menu drops the wallpaper item but keeps the captions item.
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.captions));
    }

    @Test
    public void shareSendsAFileProviderCopyOfTheCurrentPhoto() throws Exception {
        Gallery225033_Content viewer = viewer(2).get();
        shadowOf(viewer).clickMenuItem(R.id.share);
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The viewer shares through this provider authority, not through the asset provider that
        // the index uses.
        assertEquals("com.mivorio.dev623845.app995789.provider", uri.getAuthority());
        // The read grant lets the receiving app open the URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(asset("blue.jpg"), read(viewer.getContentResolver().openInputStream(uri)));

        // With no folder to copy into, the share offers nothing rather than failing.
        File files = viewer.getFilesDir();
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        files.delete();
        // A plain file now takes the place of the files folder, so no copy can be written.
        files.createNewFile();
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void theAssetProviderServesPhotosAndRefusesMissingOnes() throws Exception {
        ContentResolver resolver = app().getContentResolver();
        Uri photo = Uri.parse(PROVIDER + FOLDER + "red.jpg");
        // A query on an existing photo returns one row with its name, byte size and MIME type.
        try (Cursor row = resolver.query(photo, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("red.jpg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
            assertEquals(asset("red.jpg").length, row.getLong(row.getColumnIndex(MediaStore.MediaColumns.SIZE)));
            assertEquals("image/jpeg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        }
        assertEquals("image/jpeg", resolver.getType(photo));
        // Both the plain open and the typed open return the asset's bytes.
        assertArrayEquals(asset("red.jpg"), read(resolver.openAssetFileDescriptor(photo, "r").createInputStream()));
        assertArrayEquals(asset("red.jpg"),
                read(resolver.openTypedAssetFileDescriptor(photo, "image/*", null).createInputStream()));

        Uri missing = Uri.parse(PROVIDER + FOLDER + "missing.jpg");
        try (Cursor row = resolver.query(missing, null, null, null, null)) {
            // A missing photo still gives a cursor, but one without a SIZE column.
            assertEquals(-1, row.getColumnIndex(MediaStore.MediaColumns.SIZE));
        }
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The failure message names the URI that could not be opened.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
    }
}
