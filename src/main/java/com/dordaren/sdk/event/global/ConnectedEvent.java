/*
 * Reports the outcome of opening a connection, wrapping one of two Error constants whose code()
 * and description() return the same-named Code and Desc entries.
 */
package com.dordaren.sdk.event.global;

import com.dordaren.sdk.DordarenError;

/**
 * Event received when opening a connection
 */
public class ConnectedEvent
	extends DordarenGlobalResultEvent<ConnectedEvent.Error> {

	/**
	 * The error is handed unchanged to DordarenGlobalResultEvent.
	 */
	public ConnectedEvent(Error error) {
		super(error);
	}

	/**
	 * Only NETWORK_ERROR and CLOSED exist here; each constant overrides both methods itself.
	 */
	public enum Error implements DordarenError {
		NETWORK_ERROR {
            @Override
            public int code() {
                return Code.NETWORK_ERROR;
            }

            @Override
            public String description() {
                return Desc.NETWORK_ERROR;
            }
        },
		CLOSED {
			@Override
			public int code() {
				return Code.CLOSED;
			}

			@Override
			public String description() {
				return Desc.CLOSED;
			}
		}
    }
}
