/*
 * Passes info logs to android.util.Log unchanged.
 */
package com.solvodex.sz.nfcpaperanys.utils

import android.util.Log

object LogHelper {
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
