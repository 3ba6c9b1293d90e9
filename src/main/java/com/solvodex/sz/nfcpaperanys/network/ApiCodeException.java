/*
 * The exception is unchecked, so callers need not declare it, and getMessage returns the user
 * text.
 */
package com.solvodex.sz.nfcpaperanys.network;

/**
 * A server error: the server's errcode and the text shown to the user for it.
 */
public class ApiCodeException extends RuntimeException {

    /**
     * Set once in the constructor and never changed.
     */
    private final int code;

    public ApiCodeException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
