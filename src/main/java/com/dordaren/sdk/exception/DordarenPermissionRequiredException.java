package com.dordaren.sdk.exception;

/**
 * Exception thrown when a method called in the SDK requires permission which is not given.
 */
public class DordarenPermissionRequiredException extends DordarenRuntimeException {

	/**
	 * Constructor of DordarenPermissionRequiredException
	 * @param message Message associated to the exception
	 * @hide
	 */
	public DordarenPermissionRequiredException(String message) {
		// The message goes to DordarenRuntimeException, which masks the impl frames.
		super(message);
	}

	/**
	 * Keep this value fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -4243638043109410024L;

}
