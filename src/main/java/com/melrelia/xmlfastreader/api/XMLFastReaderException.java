package com.melrelia.xmlfastreader.api;

/**
 * Thrown when the XML text cannot be read.
 */
public class XMLFastReaderException extends Exception {

	/**
	 * Exception is Serializable; a fixed id keeps serialized forms readable across builds.
	 */
	private static final long serialVersionUID = 8093416640172257032L;

	public XMLFastReaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
