package com.melrelia.common.json;

/**
 * Thrown when a JSON text is malformed.
 */
public class LexicalException extends Exception {

	private static final long serialVersionUID = -4478326419839146211L;

	/**
	 * JSONParser passes the library's ParseException here as the cause.
	 */
	public LexicalException(String message, Throwable cause) {
		super(message, cause);
	}
}
