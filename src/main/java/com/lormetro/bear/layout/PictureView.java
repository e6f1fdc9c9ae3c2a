/*
 * Gives layout XML an ImageView subclass to inflate by name. With no overrides, it draws and
 * scales images exactly as ImageView does.
 */
package com.lormetro.bear.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Picture view of the page_picture layout. It is a plain ImageView; only the constructors that
 * inflation needs are defined.
 */
public class PictureView extends ImageView {
    public PictureView(Context context) {
        super(context);
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
