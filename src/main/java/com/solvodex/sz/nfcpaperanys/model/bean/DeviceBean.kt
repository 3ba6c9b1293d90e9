package com.solvodex.sz.nfcpaperanys.model.bean

/**
 * One bound label as a row of the device list.
 */
class DeviceBean(
    var deviceName: String = "",
    var mac: String = "",
    var isOnline: Boolean = false,
    var signal: Int = 0
)
