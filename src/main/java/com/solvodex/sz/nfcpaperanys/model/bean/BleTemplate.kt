package com.solvodex.sz.nfcpaperanys.model.bean

/**
 * Reply of the template list endpoint; the app reads none of its fields.
 */
class BleTemplate
