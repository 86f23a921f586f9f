/*
 * A ViewPager subclass that adds no behaviour; its two-argument constructor is the one layout
 * inflation from XML calls.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

// The story pager of activity_screen_slide
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
