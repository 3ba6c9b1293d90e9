/*
 * Works like ShowModelRunnable with the version appended, and also has to run on the main thread
 * since it sets the toolbar.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.upd

import android.nfc.tech.IsoDep

import kotlin.jvm.internal.Ref

/**
 * model and version go into the title unchanged, with no check for empty values.
 */
class ShowModelVersionRunnable(private val model: String,private val version: String, private val activity: MoreImageUpdateActivity, private val modeStr: String, private val isoDep: IsoDep, private val isContrast: Ref.BooleanRef) : Runnable {
    override fun run() {
        // Shows model and version, e.g. model A1 and version 2 give "型号:A1,版本:2".
        activity.setToolbar("型号:$model,版本:$version")
    }
}
