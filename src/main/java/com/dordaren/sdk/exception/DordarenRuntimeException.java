package com.dordaren.sdk.exception;

/**
 * Base runtime exceptions thrown by the Dordaren SDK
 */
public class DordarenRuntimeException extends RuntimeException {

	/**
	 * Constructor of the Dordaren Runtime Exception
	 * @param message Message associated to the exception
	 * @hide
	 */
	public DordarenRuntimeException(String message) {
		super(message);
		// The stack is filled when the Throwable is built. Since getStackTrace hands back a copy,
		// the edits take effect only through setStackTrace below.
		StackTraceElement[] stack = getStackTrace();
		if (stack == null) {
			return;
		}
		// Mask the frames belonging to the internal implementation package
		for (int i = 0; i < stack.length; i++) {
			if (stack[i].getClassName().contains("com.dordaren.sdk.impl")) {
				// The frame is replaced rather than removed, so the trace keeps its length.
				stack[i] = new StackTraceElement("****", "****", null, -1);
			}
		}
		setStackTrace(stack);
	}

	private static final long serialVersionUID = -6839121662393316187L;

}
