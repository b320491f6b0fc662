package com.dordaren.sdk.event.global;

import com.dordaren.sdk.DordarenError;

/**
 * Global event carrying the result of an operation: a null error means success.
 */
public class DordarenGlobalResultEvent<E extends DordarenError> extends DordarenGlobalEvent {

	private final E error;

	/** @hide */
	protected DordarenGlobalResultEvent(E error) {
		this.error = error;
	}

	/** The error, or null when the operation succeeded. */
	public E getError() {
		return error;
	}
}
