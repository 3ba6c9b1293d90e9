/*
 * A plain holder; every field has a default.
 */
package com.solvodex.sz.nfcpaperanys.model.bean

/**
 * One choice of the template type grid; select marks the chosen cell.
 */
class TemplateTypeBean(var name: String = "", var typeId: Int = 0, var select: Boolean = false) {
    /**
     * Always equals select and has no setter of its own.
     */
    val isSelect: Boolean
        get() = select
}
