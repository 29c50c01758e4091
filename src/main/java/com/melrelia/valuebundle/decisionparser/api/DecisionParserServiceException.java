package com.melrelia.valuebundle.decisionparser.api;

/**
 * An exception that can occur when using the DecisionParserService 
 */
public class DecisionParserServiceException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = -4652949499153024165L;

	/**
	 * Keeps the underlying parse or evaluation failure as the cause.
	 */
	public DecisionParserServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public DecisionParserServiceException(String message) {
		super(message);
	}

}
