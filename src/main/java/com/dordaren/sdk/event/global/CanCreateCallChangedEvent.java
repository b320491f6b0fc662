/*
 * Deprecated event that wraps one of three Error constants, each answering code() and
 * description() from the Code and Desc entries of the same name; the class and its enum are both
 * marked deprecated.
 */
package com.dordaren.sdk.event.global;

import com.dordaren.sdk.DordarenError;

/**
 * @deprecated
 */
@Deprecated
public class CanCreateCallChangedEvent extends DordarenGlobalResultEvent<CanCreateCallChangedEvent.Error> {
	/**
	 * The error is handed unchanged to DordarenGlobalResultEvent.
	 */
	public CanCreateCallChangedEvent(Error error) {
		super(error);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
    public enum Error implements DordarenError {
		/**
		 * NETWORK_LOST and SIP_NOK name the same Code and Desc entries as
		 * AuthenticatedEvent.Error, though the two enums are separate types.
		 */
		NETWORK_LOST {
            @Override
            public int code() {
                return Code.NETWORK_LOST;
            }

            @Override
            public String description() {
                return Desc.NETWORK_LOST;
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
        },
		SIP_NOK {
			@Override
			public int code() {
				return Code.SIP_NOK;
			}

			@Override
			public String description() {
				return Desc.SIP_NOK;
			}
		}
    }
}
