/*
 * Supplies a grid layout manager that picks its column count from the width of the RecyclerView it
 * is attached to. On attach it stores a weak reference to the view and applies a count computed
 * from the constructor's count. If the view has no width yet, a global layout listener removes
 * itself on the next layout pass and applies the count again. On large screens the count is raised
 * until each column's width comes closest to the screen width divided by the requested count;
 * otherwise the requested count is used as is.
 */
package com.mivorio.dev623845.app995789;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Holds whatever count setSpanCount last applied, whether computed or set from outside.
     */
    protected int spanCount;
    /**
     * Fixed at construction and used as the starting point of every recomputation.
     */
    private final int requestedSpanCount;
    /**
     * Empty until onAttachedToWindow and emptied again on detach; while empty, computeSpanCount
     * returns its argument unchanged.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        requestedSpanCount = spanCount;
    }

    /**
     * Tries counts from spanCount up to spanCount plus eight and keeps the one whose column width
     * is nearest the target width. For example, with count 2, screen width 1200 (target 600) and
     * view width 2000: 2 gives 1000 (off by 400), 3 gives 666 (off by 66), 4 gives 500 (off by
     * 100). The gap has grown, so the loop stops and returns 3. The count is used as a divisor, so
     * it must be at least one.
     */
    protected final int computeSpanCount(int spanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();

        if (recyclerView == null)
            return spanCount;

        // Returns the count unchanged for now; the listener applies the real value after layout.
        if (recyclerView.getWidth() == 0) {
            // Not laid out yet; recompute once the view has a width
            LayoutSpanUpdater listener = new LayoutSpanUpdater(recyclerView);
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            return spanCount;
        }

        Context context = recyclerView.getContext();

        // Only large screens adjust the count; other screens keep the requested value.
        if (DisplayUtils.isLargeScreen(context)) {
            int recyclerWidth = recyclerView.getWidth();
            int desiredWidth = DisplayUtils.screenWidth(context) / spanCount;

            int closestWidth = Integer.MAX_VALUE;
            int outSpanCount = spanCount;
            int previousDiff = closestWidth;

            for (int i = 0; i < 9; i++) {
                int newSpanCount = spanCount + i;
                int newSpanWidth = recyclerWidth / newSpanCount;
                int diff = Math.abs(newSpanWidth - desiredWidth);

                if (diff < closestWidth) {
                    closestWidth = diff;
                    outSpanCount = newSpanCount;
                } else if (diff > previousDiff) {
                    break;
                }

                previousDiff = diff;
            }
            return outSpanCount;
        } else {
            return spanCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The reference must be stored before computing, or computeSpanCount would return the
        // requested count untouched.
        recyclerViewRef = new WeakReference<RecyclerView>(view);

        setSpanCount(computeSpanCount(requestedSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Releases the view so the manager does not keep it reachable after detach.
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Mirrors the applied count. Recomputations start from the constructor's count instead, so
        // attaching the view again doesn't add columns each time.
        this.spanCount = spanCount;
    }

    /**
     * Re-runs the column computation once, after the RecyclerView has been laid out and has a
     * width.
     */
    protected final class LayoutSpanUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public LayoutSpanUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            // Before API 16 the removal method had the older name, so the version picks which one
            // to call. Removing first keeps the listener from running on every later layout pass.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // The view's layout manager must be a GridLayoutManager, or this cast throws.
            // computeSpanCount reads the outer class's reference, not this field.
            GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
            layoutManager.setSpanCount(computeSpanCount(requestedSpanCount));
        }
    }
}
