/*
 * Template size codes, with OTHER for any size not listed.
 */
package com.solvodex.sz.nfcpaperanys.model.bean

enum class TemplateSizeType {
    B015,
    B021,
    B029,
    B042,
    B058,
    B037,
    B075,
    B075B,
    OTHER
}
