/*
 * Checked exception for formatter service failures, created either with a message alone or with a
 * message and its cause.
 */
package com.melrelia.valuebundle.formatter.api;

import com.melrelia.common.utils.ServiceException;

public class FormatterServiceException extends ServiceException {

	private static final long serialVersionUID = 3712825656044238121L;

	public FormatterServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public FormatterServiceException(String message) {
		super(message);
	}

}
