/*
 * Delivers the result of signing in: the event wraps one of seven Error constants, and each
 * constant answers code() and description() by returning the Code and Desc entry of the same name.
 * NOT_CONNECTED and ALREADY_AUTHENTICATED are deprecated but kept.
 */
package com.dordaren.sdk.event.global;

import com.dordaren.sdk.DordarenError;

/**
 * Event received when signing in
 */
public class AuthenticatedEvent extends DordarenGlobalResultEvent<AuthenticatedEvent.Error> {
	/**
	 * The error is handed unchanged to DordarenGlobalResultEvent, which owns its meaning.
	 */
	public AuthenticatedEvent(Error error) {
		super(error);
	}

	/**
	 * Error returned by the AuthenticatedEvent event
	 */
	public enum Error implements DordarenError {
		/**
		 * The enum body itself defines neither method, so every constant carries its own pair of
		 * overrides; a new constant should add both.
		 */
		BAD_APIKEY {
			@Override
			public int code() {
				return Code.BAD_APIKEY;
			}

			@Override
			public String description() {
				return Desc.BAD_APIKEY;
			}
		},
		BAD_USERID {
			@Override
			public int code() {
				return Code.BAD_USERID;
			}

			@Override
			public String description() {
				return Desc.BAD_USERID;
			}
		},
		/**
		 * Deprecated constants remain so code that still names them keeps compiling; deleting one
		 * breaks those references.
		 */
		@Deprecated
		NOT_CONNECTED {
			@Override
			public int code() {
				return Code.NOT_CONNECTED;
			}

			@Override
			public String description() {
				return Desc.NOT_CONNECTED;
			}
		},
		@Deprecated
		ALREADY_AUTHENTICATED {
			@Override
			public int code() {
				return Code.ALREADY_AUTHENTICATED;
			}

			@Override
			public String description() {
				return Desc.ALREADY_AUTHENTICATED;
			}
		},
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
		SIP_NOK {
			@Override
			public int code() {
				return Code.SIP_NOK;
			}

			@Override
			public String description() {
				return Desc.SIP_NOK;
			}
		},
		NETWORK_ERROR {
			@Override
			public int code() {
				return Code.NETWORK_ERROR;
			}

			@Override
			public String description() {
				return Desc.NETWORK_ERROR;
			}
		}
	}
}
