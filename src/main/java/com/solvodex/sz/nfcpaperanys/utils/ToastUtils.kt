/*
 * All toasts are short. The one-argument form uses the application context.
 */
package com.solvodex.sz.nfcpaperanys.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.solvodex.sz.nfcpaperanys.App

object ToastUtils {

    @JvmStatic
    fun show(msg: String?) = show(App.instance, msg)

    /**
     * Shows at once on the main thread; from other threads the toast is posted to it.
     */
    @JvmStatic
    fun show(context: Context, msg: String?) {
        val toast = Runnable { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
        // A new Handler on the main looper per call; nothing is kept between toasts.
        if (Looper.myLooper() == Looper.getMainLooper()) toast.run() else Handler(Looper.getMainLooper()).post(toast)
    }
}
