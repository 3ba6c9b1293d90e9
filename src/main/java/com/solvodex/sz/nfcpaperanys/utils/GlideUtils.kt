/*
 * Thin wrappers that start an asynchronous Glide load tied to the given context's lifecycle.
 */
package com.solvodex.sz.nfcpaperanys.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object GlideUtils {

    /**
     * path is a file path or a URL.
     */
    @JvmStatic
    fun loadImageView(context: Context, path: String?, imageView: ImageView) {
        Glide.with(context).load(path).into(imageView)
    }

    @JvmStatic
    fun cropCircleLoadImageView(context: Context, path: String?, imageView: ImageView) {
        // The same load, cropped to a circle within the view's bounds.
        Glide.with(context).load(path).apply(RequestOptions.circleCropTransform()).into(imageView)
    }
}
