/*
 * Wraps a lower-level failure of the store, always with a message and its cause.
 */
package com.melrelia.valuebundle.persistence.factory.provider.vbcdb;

/**
 * Failure of the VBC store.
 */
public class DatabaseException extends Exception {

	private static final long serialVersionUID = -6807453416829315220L;

	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
