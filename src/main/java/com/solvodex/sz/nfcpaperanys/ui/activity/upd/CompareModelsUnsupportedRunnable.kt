/*
 * Singleton Runnable that shows one fixed toast through ToastUtils.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.upd

import com.solvodex.sz.nfcpaperanys.utils.ToastUtils

object CompareModelsUnsupportedRunnable : Runnable {
    override fun run() {
        ToastUtils.show("不支持此型号")
    }
}
