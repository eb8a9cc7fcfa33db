/*
 * Serves the app's bundled assets through a content provider, using the URI path without its
 * leading slash as the asset name. query returns one row with the name, the JPEG MIME type and the
 * data value, and adds a SIZE column only when the asset's length could be read and is non-zero.
 * openAssetFile and openTypedAssetFile return a descriptor from AssetManager.openFd and turn any
 * failure into a FileNotFoundException with a localized message. Every URI is reported as
 * image/jpeg, and insert, delete and update change nothing.
 */
package com.mivorio.dev623845.app995789;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate; the query and open methods depend on it.
     */
    private AssetManager assetManager;

    /**
     * Formats the unable_to_open_file string resource with the failing URI.
     */
    private static String buildErrorMessage(final Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Same type for every URI, without looking at the asset itself.
        return "image/jpeg";
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Perform no-op
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Perform no-op
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Perform no-op
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) {
        // Returns nothing; reads are served by the openAssetFile override instead.
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Zero covers both an unreadable asset and an empty one; in either case the SIZE column is
        // left out.
        long fileSize = 0;
        // Drops the leading slash: a URI path "/img/a.jpg" becomes the asset name "img/a.jpg".
        String path = uri.getPath().substring(1);
        if (path != null) {
            AssetFileDescriptor desc = null;
            try {
                // openFd throws for assets stored compressed, which leaves the size at zero.
                desc = assetManager.openFd(path);
                if (desc != null) {
                    fileSize = desc.getLength();
                }
            } catch (IOException ignored) {
            } finally {
                // The descriptor was opened only to read its length, so it is closed here.
                try {
                    if (desc != null)
                        desc.close();
                } catch (IOException ignored) {
                }
            }

        }
        // Picks the three-column layout when the size is unknown, or the four-column one with
        // SIZE.
        String[] cols = fileSize == 0 ? new String[]{MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA} :
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
                        MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        final MatrixCursor cursor = new MatrixCursor(cols);
        // Values follow the column order chosen above; the display name and data are both the last
        // path segment.
        cursor.addRow(fileSize == 0
                ? new Object[]{uri.getLastPathSegment(),
                "image/jpeg",
                uri.getLastPathSegment()}
                : new Object[]{uri.getLastPathSegment(),
                fileSize,
                "image/jpeg",
                uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri fileUri, @NonNull String mode) throws FileNotFoundException {
        // For example, "/img/a.jpg" becomes the asset name "img/a.jpg" after the substring below.
        String name = fileUri.getPath();
        name = name.substring(1); //trim off leading '/'

        if (name == null) {
            throw new FileNotFoundException(buildErrorMessage(fileUri));
        }

        try {
            // The caller owns the returned descriptor and must close it.
            return assetManager.openFd(name);
        } catch (IOException ignored) {
            throw new FileNotFoundException(buildErrorMessage(fileUri));
        }
    }

    /**
     * Ignores the MIME filter and options and opens the asset the same way openAssetFile does.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(@NonNull Uri fileUri, @NonNull String mimeTypeFilter,
                                                  Bundle opts) throws FileNotFoundException {
        String name = fileUri.getPath();
        name = name.substring(1); //trim off leading '/'

        if (name == null) {
            throw new FileNotFoundException(buildErrorMessage(fileUri));
        }

        try {
            return assetManager.openFd(name);
        } catch (IOException ignored) {
            throw new FileNotFoundException(buildErrorMessage(fileUri));
        }
    }
}
