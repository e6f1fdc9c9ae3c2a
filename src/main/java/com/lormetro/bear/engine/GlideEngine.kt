/*
 * Loads images into an ImageView through Glide, either from a drawable resource or from a URL
 * string, using one lazily created shared instance. A null view, or a null or empty URL, makes the
 * call do nothing.
 */
package com.lormetro.bear.engine

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide

/**
 * Glide 图片加载
 */
class GlideEngine private constructor() {

    fun loadImage(imageView: ImageView?, @DrawableRes resId: Int) {
        if (imageView == null) return
        Glide.with(imageView).load(resId).into(imageView)
    }

    fun loadImage(imageView: ImageView?, url: String?) {
        if (imageView == null || url.isNullOrEmpty()) return
        Glide.with(imageView).load(url).into(imageView)
    }

    companion object {
        private val INSTANCE by lazy { GlideEngine() }

        @JvmStatic
        fun getInstance(): GlideEngine = INSTANCE
    }
}
