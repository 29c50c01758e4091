package com.melrelia.valuebundle.aliashandler.api;

import org.osgi.framework.ServiceException;

/**
 * Exception if execution the alias resolver service
 *
 */
public class AliasHandlerException extends ServiceException {

    /**
     * Serialized form version of this exception; change it only when the serialized fields change.
     */
    private static final long serialVersionUID = 3712825156044237128L;

    /**
     * Creates a <code>ServiceException</code> with the specified message
     * and exception cause.
     *
     * @param message The associated message.
     * @param cause   The cause of this exception.
     */
    public AliasHandlerException(String message, Throwable cause) {
        // SUBCLASSED marks the failure type as defined by this subclass rather than by the
        // framework.
        super(message, ServiceException.SUBCLASSED, cause);
    }

    /**
     * Creates an <code>ServiceException</code> with the specified message.
     *
     * @param message The associated message.
     */
    public AliasHandlerException(String message) {
        super(message, ServiceException.SUBCLASSED);
    }



}
