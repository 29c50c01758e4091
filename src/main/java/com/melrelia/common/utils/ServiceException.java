/*
 * A checked exception with a message and, through the second constructor, an underlying cause kept
 * for the stack trace.
 */
package com.melrelia.common.utils;

/**
 * Checked base exception of the services.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = -2361457382651170932L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
