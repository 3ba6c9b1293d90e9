package com.solvodex.sz.nfcpaperanys.model.bean

/**
 * Reply of the firmware check endpoint; the app reads none of its fields.
 */
class OTADataMsg
