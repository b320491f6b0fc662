package com.dordaren.sdk.exception;

/**
 * Exception thrown when a method called in the SDK is an operation which is not supported in the current
 * context (e.g. adding a person when not in a multiparty call).
 */
public class DordarenUnsupportedOperationException extends DordarenRuntimeException {

    /**
     * Constructor of Dordaren Unsupported Operation Exception
     * @param message Message associated to the exception
     * @hide
     */
    public DordarenUnsupportedOperationException(String message) {
        // The message goes to DordarenRuntimeException, which masks the impl frames.
        super(message);
    }

    /**
     * Keep this value fixed so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 7878937143885092484L;

}
