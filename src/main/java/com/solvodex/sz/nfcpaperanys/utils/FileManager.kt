/*
 * Needs App.instance to be set before the first call; mkdirs does nothing when the folder exists.
 */
package com.solvodex.sz.nfcpaperanys.utils

import com.solvodex.sz.nfcpaperanys.App
import java.io.File

object FileManager {

    /**
     * A folder of that name in the app's cache folder, created when missing.
     */
    @JvmStatic
    fun getHttpCacheDir(name: String): File = File(App.instance.cacheDir, name).apply { mkdirs() }
}
