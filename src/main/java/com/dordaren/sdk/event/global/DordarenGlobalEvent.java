package com.dordaren.sdk.event.global;

import com.dordaren.sdk.event.DordarenEvent;

/**
 * Global event (not in a particular context like meeting point or call).
 */
public class DordarenGlobalEvent extends DordarenEvent {
	/**
	 * @hide
	 */
	protected DordarenGlobalEvent() {
	}
}
