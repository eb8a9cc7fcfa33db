/*
 * Decodes one asset into a drawable on a background thread and hands it back on the main thread.
 * The result always goes into the shared cache. The view gets it only if its tag still equals the
 * path, and setting the drawable also clears the tag to mark the view as served.
 */
package com.mivorio.dev623845.app995789;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes a photo asset off the main thread and caches it. The view shows it only while its tag
 * still names this path, as a recycled view may be waiting for another photo by then.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    /**
     * Weak, so a pending task does not keep a closed screen's view alive.
     */
    private final WeakReference<ImageView> viewRef;
    private final String path;
    private final Resources resources;
    private final FragmentHelper fragmentHelper;

    public ImageLoadTask(ImageView view, String path) {
        this.viewRef = new WeakReference<ImageView>(view);
        this.path = path;
        this.resources = view.getResources();
        this.fragmentHelper = FragmentHelper.getInstance(view.getContext());
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try (InputStream in = resources.getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream yields null for data it cannot decode, and a null result then skips the
            // cache.
            return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable == null) {
            // A failed load caches nothing and leaves the view's tag set.
            return;
        }
        fragmentHelper.put(path, drawable);
        ImageView view = viewRef.get();
        if (view != null && path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
