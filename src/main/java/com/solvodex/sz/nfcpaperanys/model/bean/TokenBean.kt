package com.solvodex.sz.nfcpaperanys.model.bean

/**
 * Reply of the token refresh endpoint; the app reads none of its fields.
 */
class TokenBean
