/*
 * Shows a swipeable pager of photos packaged as app assets, with one fragment per entry of a
 * string-array resource, and lets the user toggle captions, share the current photo or set it as
 * wallpaper. Launch extras pick the starting page. The shared captionsVisible flag is kept in step
 * across page callbacks, the captions menu toggle and saved instance state, and reaches live
 * fragments through the adapter's weak-reference map. Wallpaper requests first pass a storage
 * permission check, then copy the asset to public Pictures storage, find or insert its MediaStore
 * row and offer an attach-data chooser, falling back to writing the asset stream straight to
 * WallpaperManager. Sharing copies the asset into private app storage and hands it out as a
 * FileProvider URI with read permission granted.
 */
package com.mivorio.dev623845.app995789;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity registers itself as the pager's page-change listener in onCreate so caption state
 * follows scrolling; the adapter and receiver are inner classes that read this activity's
 * resources and fields directly.
 */
public class Gallery225033_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    int currentIndex = -1;
    /**
     * Assigned in onCreate; every menu, context-menu and permission handler reads
     * pager.getCurrentItem(), so they all rely on onCreate having run first.
     */
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * When true, onCreate reads the index_position launch extra and jumps there; nothing here ever
     * sets it to false.
     */
    private boolean scrollToIndexExtra = true;
    /**
     * Copied from PermissionHelper.REQUEST_CODE on each storage request so the rationale dialog's
     * listener can reuse it; onRequestPermissionsResult matches that same constant.
     */
    private int permissionRequestCode;
    /**
     * Fixed at construction from DeviceCheck.isRestricted(); when false the wallpaper menu and
     * context items are removed and setAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !DeviceCheck.isRestricted();
    private boolean shareEnabled = true;
    private boolean captionsAvailable = true;
    /**
     * Static, so one helper is shared by every instance of this activity; only usesDefaultTheme
     * reads it.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set true just before a direct WallpaperManager write so the receiver's success toast shows
     * only for changes this activity started.
     */
    private boolean wallpaperPending = false;
    /**
     * Initialised from captionsAvailable, which is declared above and so already holds true here;
     * onCreate replaces it with the saved value when there is one.
     */
    private boolean captionsVisible = captionsAvailable;
    /**
     * Created in onCreate before the adapter is attached, and handed to every fragment that
     * getItem builds.
     */
    private FragmentHelper fragmentHelper =  null;

// WALLPAPER FUNCTIONS
// -------------------------------------------------------------------------------------------------------------------------------------

    private final class WallpaperReceiver extends BroadcastReceiver {
        /**
         * Fires for any wallpaper change, including ones made by other apps; the flag limits the
         * toast to this activity's own request, and clearing it means one toast per request.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
// This is wallpaper changed
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Uri saveImageToGallery(int position, boolean wallpaper) {
        Uri imageUri = null;
        String path = getPhotoPath(position);
        if (path != "") {
            Uri photo = Uri.parse(path);
            if (photo != null) {
                String fileName = photo.getLastPathSegment();
                // The extension keeps its dot, e.g. a.png gives .png, because uniqueFileUri
                // appends it directly to the base name.
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (wallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File file;
                // FROYO and later use the platform's public Pictures directory; older releases
                // build the same Pictures path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Floral Wallpapers");
                } else {
                    file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Floral Wallpapers");
                }
                // The folder must exist before uniqueFileUri checks for name clashes inside it and
                // before the copy writes into it.
                if (!file.exists()) {
                    file.mkdirs();
                }

                String outputPath = file.getAbsolutePath();

                if (outputPath != null) {
                    outputPath = uniqueFileUri(outputPath, fileName, extension);
                }

                if (outputPath != null) {
                    imageUri = Uri.parse(outputPath);
                    if (imageUri != null) {
                        file = new File(imageUri.getPath());
                    } else {
                        file = null;
                    }
                } else {
                    file = null;
                }
                if (file != null) {
                    try {
                        AssetManager assetManager = getResources().getAssets();
                        // openFd works only for assets stored uncompressed in the package; a
                        // compressed asset makes it throw an IOException, which lands in the catch
                        // below.
                        AssetFileDescriptor assetFileDescriptor = assetManager.openFd(path);
                        copyAsset(assetFileDescriptor, file);
                        // Asks the media scanner to index the new file so it gets a MediaStore
                        // row; setAsWallpaper looks that row up and inserts one itself if the scan
                        // has not finished.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(imageUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written file so a failed copy leaves no broken image
                        // in the gallery folder.
                        file.delete();
                    }
                }
            }
        }
        return imageUri;
    }

    private static String uniqueFileUri(String dirPath, String fileName, String extension) {
        String possibleUri = fileName + extension;
        File possibleFile = new File(dirPath, possibleUri);
        int i = 0;

        while (possibleFile.exists()) {
            i++;
            possibleUri = fileName + i + extension;
            possibleFile = new File(dirPath, possibleUri);
        }

        return "file://" + dirPath + File.separator + possibleUri;
    }

    /**
     * Streams the asset into the file in 8 KB chunks through buffered streams. Any IOException is
     * logged and rethrown so the caller can delete the partial file. The finally block closes
     * input before output, and closing the output also flushes its buffered tail, so an error
     * there is rethrown as well.
     */
    private static void copyAsset(AssetFileDescriptor assetAFD, File file) throws IOException {
        final int BUFFER_SIZE = 8192;
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            in = new BufferedInputStream(assetAFD.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            int len;
            // read returns -1 at end of stream; only len bytes are written because the last chunk
            // is usually shorter than the buffer.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent for the photo at position. It returns null when sharing is off,
     * the position has no path, or the asset cannot be opened or copied. The asset is copied into
     * the app's private files directory under a millisecond-timestamp name that keeps the asset's
     * extension, e.g. a .png asset becomes 123456789.png.
     */
    private Intent createShareIntent(int position) {
        Intent result = null;
        if (shareEnabled) {
            result = new Intent(Intent.ACTION_SEND);
            result.setType("image/*");
            String path = getPhotoPath(position);
            if (path != "") {
                // Taking the extension from the asset path lets receiving apps infer the image
                // type from the shared file's name.
                String extension = path.substring(path.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + extension;
                AssetManager assetManager = null;
                InputStream imageStream = null;
                // Internal storage is not directly readable by other apps, which is why the file
                // is handed out through a provider URI below.
                File privateFile = new File(getFilesDir(), fileName);
                try {
                    assetManager = getAssets();
                    imageStream = assetManager.open(path);
                } catch (Exception e) {
                    // An asset that cannot be opened ends the method with null before any file is
                    // created.
                    return null;
                }
                try {
                    byte[] buffer = new byte[1024];
                    FileOutputStream fos = new FileOutputStream(privateFile);
                    int len;
                    while ((len = imageStream.read(buffer, 0, 1024)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    imageStream.close();
                    // The authority is the package name followed by .provider; any exception in
                    // this copy-and-wrap block makes the method return null.
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", privateFile);

                    // Lets the chosen app read the content URI without holding any storage
                    // permission of its own.
                    result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    result.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    result = null;
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Wraps the share intent in a chooser titled share_using; a null intent passes through as
     * null, so callers check before startActivity.
     */
    private Intent createShareChooser(int position) {
        Intent result = null;
        if (shareEnabled) {
            Intent intent = createShareIntent(position);
            if (intent != null) {
                result = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return result;
    }

    /**
     * Maps a pager position to an asset path by prefixing the gallery folder to that entry of the
     * photo_files array, e.g. entry a.jpg becomes
     * Gallery225033/gallery_995789_623845_225033/a.jpg. Out-of-range positions and blank entries
     * give the empty string, which callers test before touching assets.
     */
    private String getPhotoPath(int position) {
        String result = "";
        Resources resources = getResources();
        String[] photo_path_array_temp = resources.getStringArray(R.array.Gallery225033_photo_files);
        if (position >= 0 && position < photo_path_array_temp.length) {
            if (!"".equals(photo_path_array_temp[position])) {
                result = "Gallery225033/gallery_995789_623845_225033/" + photo_path_array_temp[position];
            }
        }
        return result;
    }

    /**
     * Sets the photo at position as wallpaper. On GINGERBREAD and later, or where PermissionHelper
     * allows a chooser, the asset is saved to public storage, matched to a MediaStore content URI
     * and offered through an ACTION_ATTACH_DATA chooser. If no app handles that,
     * PermissionHelper's fallback runs or the asset is written straight to WallpaperManager. Older
     * releases without a chooser use the direct write at once. In this class it is called only
     * once storage permission is granted.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || PermissionHelper.canUseChooser()) {
                if (wallpaperEnabled) {
                    String path = getPhotoPath(position);
                    if (path != "") {
                        // wallpaperEnabled is true on this path, so the copy is named wallpaper
                        // with the photo's extension.
                        Uri uri = saveImageToGallery(position, wallpaperEnabled);
                        File image = new File(uri.getPath());
                        String filePath = image.getAbsolutePath();
                        Uri imageUri = null;
                        ContentResolver cr = this.getContentResolver();
                        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (image.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            imageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed whichever branch ran, including when it found no
                        // row.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (imageUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Receiving apps get both read and write access to the content URI for
                            // as long as they handle this intent.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent destination = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // The chooser starts in a new task, so the picked app runs outside
                            // this activity's back stack.
                            destination.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(destination);
                            } catch (ActivityNotFoundException ex) {
                                if (PermissionHelper.hasFallback()) {
                                    PermissionHelper.runFallback(this);
                                } else {
                                    try {
                                        if (path != "") {
                                            try {
                                                // The flag is raised before setStream because the
                                                // WALLPAPER_CHANGED broadcast can arrive as soon as
                                                // the write completes; the catch lowers it again so
                                                // a later change from elsewhere shows no toast.
                                                wallpaperPending = true;
                                                InputStream is = getResources().getAssets().open(path);
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                wallpaperManager.setStream(is);
                                                is.close();
                                            } catch (IOException e) {
                                                wallpaperPending = false;
                                                Toast.makeText(Gallery225033_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Releases without chooser support write the asset stream directly, and report a
                // failure with a toast.
                String path = getPhotoPath(position);
                if (path != "") {
                    try {
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(path);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(is);
                        is.close();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery225033_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Entry point for both wallpaper actions. If WRITE_EXTERNAL_STORAGE is already granted, it
     * sets the current page as wallpaper at once. Otherwise it asks the system, first showing a
     * rationale dialog when the platform reports the user has declined before. The answer arrives
     * later in onRequestPermissionsResult, which resumes with whichever page is current at that
     * moment.
     */
    private void requestStoragePermission() {
// Read/write to external storage already requested?
        int externalStoragePermission;
        permissionRequestCode = PermissionHelper.REQUEST_CODE;
        externalStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (externalStoragePermission != PackageManager.PERMISSION_GRANTED) {
// Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
// Explain why the permission is needed before asking again
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Cancel does nothing, so the permission is asked for again only when the
                        // user next picks a wallpaper action.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery225033_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                dialogBuilder
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            } else {
// No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionHelper.REQUEST_CODE);
            }

        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

// VIEW PAGER FUNCTIONS
// -------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, the page at position and the one to its right are both partly visible,
        // so both get the current caption state without animation; on the last page position + 1
        // falls outside the range check in setFragmentCaptions.
        setFragmentCaptions(position, captionsVisible, false);
        setFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.activeItem = null;
        // A newly settled page is brought into line with the caption flag, which the user may have
        // toggled while it was off screen.
        setFragmentCaptions(position, captionsVisible, false);
    }

// INTERNAL METHODS
// -------------------------------------------------------------------------------------------------------------------------------------

    private void setFragmentCaptions(int position, boolean fragmentCaptions, boolean animate) {
        // The range check skips positions such as -1 or one past the last page. Inside it,
        // instantiateItem is used only to reach a position's fragment, returning the existing one
        // when the adapter already holds it.
        if (position >= 0 && position < pagerAdapter.getCount()) {
// Get the fragment that needs to be updated
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
// Apply the correct display state
            if (fragment != null) {
                fragment.setCaptionsVisible(fragmentCaptions, animate);
            }
        }
    }

// MIVORIO OVERRIDES
// -------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getScreenName() {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery225033_activity_title);
    }

    @Override
    protected final boolean usesBackButton() {
        return true;
    }

    @Override
    protected final boolean usesDefaultTheme() {
        return themeHelper.matches(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public final int getThemeResId() {
        // Swaps the two unpinned detail styles for their pinned counterparts, e.g. UnpinnedNoImage
        // becomes PinnedNoImage; any other style from the base class is returned unchanged.
        int result = super.getThemeResId();
// Use the pinned variants of the unpinned detail overrides
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return result;
    }

    @Override
    public final void loadAds() {
        // Adds the same CONTENT placement that onCreate loads, on top of whatever the base
        // activity loads.
        super.loadAds();
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdLoader.load(this, layout, AdSettings.AdPlacement.CONTENT);
    }

// MIVORIO OVERRIDES - END
// -------------------------------------------------------------------------------------------------------------------------------------

// ACTIVITY OVERRIDES
// -------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Dispatches on the group id set in onCreateContextMenu: group 1 is wallpaper, 3 is share,
        // and 2 is consumed with no action. Each returns true so the event stops here even when
        // the feature is off or no intent was built.
        int position = pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Goes through the permission check, which later reads the page current at
                        // that time rather than position.
                        requestStoragePermission();
                    }
                    return true; 
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareChooser(position);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupContentView must run before the findViewById calls below, and the caption state
        // must be settled before the adapter is attached, because getItem reads captionsVisible
        // when it builds each page.
        super.onCreate(savedInstanceState);

        setupContentView();
        // A saved bundle without the CaptionState key gives true.
        captionsVisible = (savedInstanceState != null) ?
                savedInstanceState.getBoolean("CaptionState", true) :
                captionsAvailable;
        fragmentHelper = FragmentHelper.create(this);

// Set up any content specific event handlers
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver is registered for the whole activity lifetime and stays so until onDestroy,
        // so a wallpaper change finishing in the background still produces the toast.
        this.registerReceiver(wallpaperReceiver, intentFilter);

// Set up the pager
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
// 16dp margin between pages
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        pager.setAdapter(pagerAdapter);
        // The listener is attached before the jump below, so its onPageSelected call syncs
        // captions on the starting page.
        pager.setOnPageChangeListener(this);
        if (scrollToIndexExtra) {
// Get the starting index from the launch Intent
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                // A missing extra gives -1, which leaves the pager on page 0.
                index = extras.getInt("index_position", -1);
            }
// Scroll the pager to the correct index
            if (index != -1) {
                // Passing false jumps straight to the page without a scroll animation.
                pager.setCurrentItem(index, false);
            }
        }

// Display ads
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        // Loads the content ad placement into the layout that loadAds also fills.
        AdLoader.load(this, layout, AdSettings.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group ids 1 and 3 here must match the cases in onContextItemSelected, which
            // dispatches on the group rather than the item id.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the options menu
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

// Remove options as required based on settings
        if (menu != null) {
            // The captions and wallpaper items come from the inflated XML, so they are removed
            // when the matching feature is off.
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // The share item is added in code with R.id.share, which onOptionsItemSelected routes
            // to the share chooser.
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

// Return the default behaviour
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
//Unregister event handlers
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
// Handle item selection
        switch (item.getItemId()) {
            // The toggle animates the visible page only; other live pages are updated silently in
            // the loop below.
            case R.id.captions:
// Toggle the caption visibiity variable
                captionsVisible = !captionsVisible;
// Update the current fragment immediately
                int position = pager.getCurrentItem();
                setFragmentCaptions(position, captionsVisible, true);
// Update any other fragments that are still alive
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cached = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        cached = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != position && fragment !=null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                // The item is present only when wallpaperEnabled is true, because
                // onCreateOptionsMenu removes it otherwise.
                requestStoragePermission();
                return true; 
            case R.id.share:
                // Shares the visible page; a null chooser means sharing is off or the copy failed,
                // and nothing is started.
                Intent intent = createShareChooser(pager.getCurrentItem());
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Both the direct request and the one from the rationale dialog use
            // PermissionHelper.REQUEST_CODE, so both answers land here.
            case PermissionHelper.REQUEST_CODE: {
// If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page that is current when the answer arrives, which may differ from
                    // the page at request time.
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default:
                // Other request codes go to the base activity unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after onCreate has already read the same key; this assignment yields the same
            // value, again with true as the default.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The CaptionState key must match the reads in onCreate and onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

// INNER CLASSES
// -------------------------------------------------------------------------------------------------------------------------------------

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps each position to a weak reference to its live fragment, so the captions toggle can
         * reach cached off-screen pages without keeping them alive. Entries are cleared or
         * replaced but never removed.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the reference makes the captions loop skip this destroyed page.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the number of entries in the photo_files array, which is read
            // again on each call.
            Resources resources = getResources();
            String[] photo_path_array_temp = resources.getStringArray(R.array.Gallery225033_photo_files);
            return photo_path_array_temp.length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                // The three arrays are parallel and indexed by the same position, so titles and
                // captions need at least as many entries as files.
                String[] photo_path_array_temp = resources.getStringArray(R.array.Gallery225033_photo_files);
                String[] photo_name_array_temp = resources.getStringArray(R.array.Gallery225033_photo_titles);
                String[] photo_caption_array_temp = resources.getStringArray(R.array.Gallery225033_photo_captions);
                if (photo_path_array_temp != null && photo_name_array_temp != null && photo_caption_array_temp != null) {
// Return a new PhotoFragment for the position in the array
                    return PhotoViewerFragment.newInstance("Gallery225033/gallery_995789_623845_225033/" + photo_path_array_temp[position], photo_name_array_temp[position], photo_caption_array_temp[position], captionsVisible, fragmentHelper);
                }
            }
            // Returns null only when no Resources object is available or an array lookup gives
            // null.
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position or builds one
            // through getItem; the cast below treats every item as a PhotoViewerFragment.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment photoFragment = (PhotoViewerFragment) item;
                // Any older reference for this position is cleared before being replaced, so the
                // map holds one reference per position.
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
            }

            return item;
        }
    }
}
