package com.solvodex.sz.nfcpaperanys.model.bean

/**
 * Reply of the register endpoint; the app reads none of its fields.
 */
class RegisterRequest
