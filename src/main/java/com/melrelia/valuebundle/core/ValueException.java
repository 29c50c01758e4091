package com.melrelia.valuebundle.core;

/**
 * Checked exception used by removeValueDefinition when a definition flagged required or default is
 * to be removed.
 */
public class ValueException extends Exception {

    private static final long serialVersionUID = -8019353320451085356L;

    /**
     * Public Constructor
     * 
     * @param message the error message
     * @param throwable throwable
     */
    public ValueException(String message, Throwable throwable) {

        super(message, throwable);
    }

    /**
     * Public Constructor
     * 
     * @param message the error message
     */
    public ValueException(String message) {

        super(message);
    }
}
