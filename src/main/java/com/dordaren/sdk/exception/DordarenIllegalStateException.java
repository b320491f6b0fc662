package com.dordaren.sdk.exception;

/**
 * Exception thrown when a method called in the SDK is called while it cannot accept the action yet.
 */
public class DordarenIllegalStateException extends DordarenRuntimeException {

	/**
	 * Constructor for DordarenIllegalStateException
	 * @param message Message associated to the exception
	 * @hide
	 */
	public DordarenIllegalStateException(String message) {
		// The message goes to DordarenRuntimeException, which masks the impl frames.
		super(message);
	}

	/**
	 * Keep this value fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -5327301680768750166L;

}
