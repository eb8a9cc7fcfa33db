/*
 * Robolectric tests of the index screen: its thumbnail grid, a tap that opens the viewer, and the
 * long-press menu's share and wallpaper flows. The wallpaper tests walk through the storage
 * request with code 2, the copy saved under Pictures/Floral Wallpapers, the MediaStore row and the
 * ACTION_ATTACH_DATA chooser. They also cover the rationale dialog and the direct set when no app
 * takes the photo. Thumbnails 0 to 3 hold red, green, blue and yellow.jpg.
 */
package com.mivorio.dev623845.app995789;

import static com.mivorio.dev623845.app995789.Photos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryIndexTest {
    /**
     * The one-entry results array passed to onRequestPermissionsResult to report a grant.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};

    @Test
    public void launcherShowsOneLoadedThumbnailPerIndexEntry() {
        Gallery225033 index = index();
        RecyclerView grid = index.findViewById(R.id.recycler);
        int entries = index.getResources().getStringArray(R.array.Gallery225033_photo_index_files).length;
        // The grid has one child for each entry of the index's string array.
        assertEquals(entries, grid.getChildCount());
        for (int i = 0; i < entries; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            // Each thumbnail must already hold a decoded photo.
            assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        }
        assertEquals("Gallery", index.getTitle());
    }

    @Test
    public void tapOpensTheViewerOnThatPhoto() {
        Gallery225033 index = index();
        thumbnail(index, 2).performClick();
        Intent next = shadowOf(index).getNextStartedActivity();
        Gallery225033_Content viewer = Robolectric.buildActivity(Gallery225033_Content.class, next).setup().get();
        // The started intent carries the tapped position, so the viewer opens on page 2.
        assertEquals(2, viewer.pager.getCurrentItem());
    }

    @Test
    public void longPressShareSendsTheProviderUriOfThatPhoto() throws Exception {
        Gallery225033 index = index();
        // While the device allows wallpapers, the long-press menu lists wallpaper before share.
        assertEquals(Arrays.asList("Set as wallpaper", "Share"), longPress(thumbnail(index, 1)));
        choose("Share");
        Intent send = shadowOf(index).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Share points at the asset provider with the asset's path, and reading that URI gives the
        // asset's bytes.
        assertEquals("content://com.mivorio.dev623845.app995789.provider.FileAssetProvider/" + FOLDER + "green.jpg",
                uri.toString());
        assertArrayEquals(asset("green.jpg"), read(index.getContentResolver().openInputStream(uri)));
    }

    @Test
    public void longPressWallpaperAsksForStorageThenAttachesTheSavedCopy() throws Exception {
        Gallery225033 index = index();
        longPress(thumbnail(index, 0));
        choose("Set as wallpaper");
        PermissionsRequest request = shadowOf(index).getLastRequestedPermission();
        // Without storage permission, the request goes out with PermissionHelper.REQUEST_CODE,
        // which is 2.
        assertEquals(2, request.requestCode);

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is reported by calling the callback directly with the same code and
        // permissions.
        index.onRequestPermissionsResult(2, request.requestedPermissions, GRANTED);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Floral Wallpapers/wallpaper.jpg");
        // Photo 0 is red.jpg, copied byte for byte into the public Pictures folder.
        assertArrayEquals(asset("red.jpg"), read(new FileInputStream(saved)));
        Intent attach = shadowOf(index).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The saved file's path is the DATA value of the first MediaStore insert.
        assertEquals(saved.getAbsolutePath(), shadowOf(index.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertNotNull(attach.getData());
    }

    @Test
    public void aSecondWallpaperGetsANewNameAndItsFoundMediaStoreRow() throws Exception {
        // Storage is granted up front, so both wallpapers are saved without a request.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery225033 index = index();
        longPress(thumbnail(index, 0));
        choose("Set as wallpaper");
        // From here on a MediaStore query finds a row where every column is index 0 and every int
        // is 7, so the found id is 7.
        shadowOf(index.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public int getInt(int column) {
                return 7;
            }

            @Override
            public void close() {
            }
        });
        // Drains the first attach intent, so the next read gets the second one.
        shadowOf(index).getNextStartedActivity();
        longPress(thumbnail(index, 3));
        choose("Set as wallpaper");

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Floral Wallpapers");
        // wallpaper.jpg exists from the first run, so the yellow photo gets the next name,
        // wallpaper1.jpg.
        assertArrayEquals(asset("yellow.jpg"), read(new FileInputStream(new File(folder, "wallpaper1.jpg"))));
        Intent attach = shadowOf(index).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The attach URI is built from the found row id, 7.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), attach.getData());
    }

    @Test
    public void theRationaleAsksAgainOnOkAndNotOnCancel() {
        // A rationale makes the flow show a dialog before any request.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery225033 index = index();
        longPress(thumbnail(index, 0));
        choose("Set as wallpaper");
        press(DialogInterface.BUTTON_NEGATIVE);
        // Cancel requests nothing.
        assertNull(shadowOf(index).getLastRequestedPermission());

        longPress(thumbnail(index, 0));
        choose("Set as wallpaper");
        press(DialogInterface.BUTTON_POSITIVE);
        // OK requests storage with code 2.
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
    }

    @Test
    @Config(shadows = Photos.Wallpaper.class)
    public void withNoAppToAttachToTheWallpaperIsSetDirectly() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checks on, Robolectric only matches intents against registered activities.
        // None of them takes ACTION_ATTACH_DATA, so the app sets the wallpaper itself.
        shadowOf(app()).checkActivities(true);
        Gallery225033 index = index();
        longPress(thumbnail(index, 2));
        choose("Set as wallpaper");
        // Photo 2 is blue.jpg, and the Wallpaper shadow keeps the bytes it was given.
        assertArrayEquals(asset("blue.jpg"), Photos.Wallpaper.photo);
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }
}
