package com.solvodex.sz.nfcpaperanys.model.bean

/**
 * Reply of the upgrade check: the offered version and what UpdateIntentService needs to fetch it
 * (appName, name, downUrl are its intent extras).
 */
class AppUpdate(
    var version: String = "",
    var appName: String = "",
    var name: String = "",
    var downUrl: String = ""
)
