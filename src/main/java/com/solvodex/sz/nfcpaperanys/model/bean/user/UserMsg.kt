package com.solvodex.sz.nfcpaperanys.model.bean.user

/**
 * Reply of the user info endpoint. avatar is a path relative to the server's base URL.
 */
class UserMsg(var avatar: String = "", var nickname: String = "")
