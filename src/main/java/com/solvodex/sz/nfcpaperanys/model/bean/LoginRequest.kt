package com.solvodex.sz.nfcpaperanys.model.bean

/**
 * Reply of the login endpoint; the three values are saved for later requests.
 */
class LoginRequest(var token: String = "", var refresh_token: String = "", var uid: String = "")
