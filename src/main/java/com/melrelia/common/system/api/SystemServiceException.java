package com.melrelia.common.system.api;

/**
 * Thrown when the system service cannot read or write a file.
 */
public class SystemServiceException extends Exception {

	private static final long serialVersionUID = 2298351733540612084L;

	public SystemServiceException(String message) {
		super(message);
	}

	/**
	 * Carries the IOException that made the read or write fail as the cause.
	 */
	public SystemServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
