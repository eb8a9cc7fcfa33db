/*
 * Builds one viewer page from its arguments and loads its photo through the shared FragmentHelper
 * cache. Caption visibility lives in the arguments bundle, so setCaptionsVisible can be called on
 * a page that has no view yet, and onCreateView applies the stored value. The tests show that this
 * value survives recreation. The photo's tag holds the path until the drawable is set, which is
 * how ImageLoadTask knows the view still wants that photo.
 */
package com.mivorio.dev623845.app995789;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the photo, its title and its caption. The caption state is kept in the
 * arguments, so it is set before the view exists and kept when the page is restored.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String PATH = "path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    private FragmentHelper fragmentHelper;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean captionsVisible, FragmentHelper fragmentHelper) {
        Bundle args = new Bundle();
        args.putString(PATH, path);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // The helper is kept in a field, not in the bundle, so a page rebuilt by the system has it
        // null until onCreateView.
        fragment.fragmentHelper = fragmentHelper;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        captionView = view.findViewById(R.id.caption);
        captionView.setText(args.getString(CAPTION));
        // Applies the stored state without a fade, because the page is only being built.
        showCaptions(false);

        ImageView photo = view.findViewById(R.id.photo);
        // A long press on the photo opens the activity's wallpaper and share menu.
        getActivity().registerForContextMenu(photo);
        if (fragmentHelper == null) {
            // A page that the pager restored was not handed the helper.
            fragmentHelper = FragmentHelper.getInstance(getActivity());
        }
        String path = args.getString(PATH);
        // The tag is set before the lookup, so a task started on a miss can match it.
        photo.setTag(path);
        BitmapDrawable drawable = fragmentHelper.getDrawable(path, new ImageLoadTask(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // A cache hit is shown at once, and the cleared tag tells any earlier task for this
            // view to leave it alone.
            photo.setTag(null);
        }
        return view;
    }

    public void setCaptionsVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        // Before onCreateView the field is null, so only the bundle changes.
        if (captionView != null) {
            showCaptions(animate);
        }
    }

    private void showCaptions(boolean animate) {
        boolean visible = getArguments().getBoolean(CAPTIONS_VISIBLE);
        if (animate) {
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(300);
            captionView.startAnimation(fade);
        }
        captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
