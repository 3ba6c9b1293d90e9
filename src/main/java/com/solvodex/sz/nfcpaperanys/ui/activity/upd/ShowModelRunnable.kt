/*
 * Changes the toolbar of MoreImageUpdateActivity, so it has to run on the main thread.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.upd

import android.nfc.tech.IsoDep

import kotlin.jvm.internal.Ref

/**
 * The title is the fixed prefix followed by the model string unchanged.
 */
class ShowModelRunnable(private val model: String, private val activity: MoreImageUpdateActivity, private val modeStr: String, private val isoDep: IsoDep, private val isContrast: Ref.BooleanRef) : Runnable {
    override fun run() {
        // Only the model string reaches the toolbar; the other constructor fields are not read
        // here.
        activity.setToolbar("型号:$model")
    }
}
