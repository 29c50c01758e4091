package com.melrelia.common.filewatcher.api;

/**
 * Thrown when a file listener cannot be added or removed.
 */
public class FileWatcherServiceException extends Exception {

	/**
	 * Fixed so that serialized instances stay readable after this class is rebuilt.
	 */
	private static final long serialVersionUID = -1428852180476207543L;

	public FileWatcherServiceException(String message) {
		super(message);
	}
}
