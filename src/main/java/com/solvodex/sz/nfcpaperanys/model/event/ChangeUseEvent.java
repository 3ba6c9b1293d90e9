package com.solvodex.sz.nfcpaperanys.model.event;

/**
 * Posted after login and after the user's profile changes; carries no data.
 */
public class ChangeUseEvent {
}
