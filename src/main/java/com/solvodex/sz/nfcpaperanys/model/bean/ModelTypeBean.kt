package com.solvodex.sz.nfcpaperanys.model.bean

/**
 * Reply of the device sizes endpoint; the app reads none of its fields.
 */
class ModelTypeBean
