package com.dordaren.sdk.exception;

/**
 * Exception thrown when a method called in the SDK is called with disallowed arguments.
 */
public class DordarenIllegalArgumentException extends DordarenRuntimeException {

    /**
     * Constructor for the Dordaren Illegal Argument Exception
     * @param message Message associated to the exception
     * @hide
     */
    public DordarenIllegalArgumentException(String message) {
        // The message goes to DordarenRuntimeException, which masks the impl frames.
        super(message);
    }

    /**
     * Keep this value fixed so instances serialized earlier still deserialize.
     */
    private static final long serialVersionUID = 550559937606109214L;

}
