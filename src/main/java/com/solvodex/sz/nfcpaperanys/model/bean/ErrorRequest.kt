package com.solvodex.sz.nfcpaperanys.model.bean

/**
 * Body of a non-2xx server reply, {"errcode": N}.
 */
class ErrorRequest(var errcode: Int = 0)
