/*
 * A ViewPager with one package-private field that the viewer sets and clears; the pager itself
 * never reads it.
 */
package com.mivorio.dev623845.app995789;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The viewer's pager. activeItem is the page being worked on; the viewer clears it when another
 * page is selected.
 */
public class PhotoViewPager extends ViewPager {
    Object activeItem;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
