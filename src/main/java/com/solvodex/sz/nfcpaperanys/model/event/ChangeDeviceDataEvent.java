/*
 * Declares no members, so an instance signals only through its type.
 */
package com.solvodex.sz.nfcpaperanys.model.event;

public class ChangeDeviceDataEvent {
}
