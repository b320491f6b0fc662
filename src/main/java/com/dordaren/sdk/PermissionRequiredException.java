package com.dordaren.sdk;

/**
 * Special {@link RuntimeException} that is thrown when a specific permission is required.
 */
public class PermissionRequiredException extends RuntimeException {
	private static final long serialVersionUID = -4243638043109410024L;

	/**
	 * Unchecked, so it propagates to callers without a throws clause; the message is its only
	 * payload.
	 */
	public PermissionRequiredException(String message) {
		super(message);
		
		// Don't keep a stacktrace for this exception.
		setStackTrace(new StackTraceElement[] {});
	}
}
