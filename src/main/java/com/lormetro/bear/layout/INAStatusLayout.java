/*
 * Gives layout XML a FrameLayout subclass to inflate by name. With no overrides, it measures and
 * stacks its children exactly as FrameLayout does.
 */
package com.lormetro.bear.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Status area of the base_recyclerview layout. It is a plain FrameLayout; only the constructors
 * that inflation needs are defined.
 */
public class INAStatusLayout extends FrameLayout {
    public INAStatusLayout(Context context) {
        super(context);
    }

    public INAStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
