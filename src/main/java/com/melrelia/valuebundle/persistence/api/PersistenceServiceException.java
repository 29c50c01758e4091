/*
 * Carries a persistence failure to callers as a checked exception, either with a message alone or
 * with the underlying cause attached.
 */
package com.melrelia.valuebundle.persistence.api;

/**
 * Checked exception of the persistence API.
 */
public class PersistenceServiceException extends Exception {

	private static final long serialVersionUID = 5139211390233172877L;

	public PersistenceServiceException(String message) {
		super(message);
	}

	public PersistenceServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
