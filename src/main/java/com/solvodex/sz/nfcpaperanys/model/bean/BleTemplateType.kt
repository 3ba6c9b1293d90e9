package com.solvodex.sz.nfcpaperanys.model.bean

/**
 * Reply of the template tags endpoint; the app reads none of its fields.
 */
class BleTemplateType
