package com.solvodex.sz.nfcpaperanys.model.bean

/**
 * Reply of the log upload endpoint; the app reads none of its fields.
 */
class ImageBean
