/*
 * Checked exception for failures to create, compile or run scripts, with an optional cause.
 */
package com.melrelia.valuebundle.script.api;

public class ScriptException extends Exception {

	private static final long serialVersionUID = 7881419159285497284L;

	public ScriptException(String message, Throwable cause) {
		super(message, cause);
	}

	public ScriptException(String message) {
		super(message);
	}
}
