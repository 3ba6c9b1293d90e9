package com.solvodex.sz.nfcpaperanys.model.bean

/**
 * Reply of the device template data endpoint; the app reads none of its fields.
 */
class InputTemplateBean
