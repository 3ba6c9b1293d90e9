/*
 * Unchecked exception that only forwards an optional message and cause to RuntimeException, so
 * methods can throw it without declaring it.
 */
package com.solvodex.sz.nfcpaperanys.network;

public class ReflectException extends RuntimeException {

	private static final long serialVersionUID = -6213149635297151442L;

	public ReflectException(String message) {
		super(message);
	}

	public ReflectException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReflectException() {
		super();
	}

	public ReflectException(Throwable cause) {
		super(cause);
	}
}
