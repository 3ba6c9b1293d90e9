/*
 * Like ChangeDeviceDataEvent, declares no members; its type alone is the signal.
 */
package com.solvodex.sz.nfcpaperanys.model.event;

public class ChangeTemplateListEvent {
}
