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
		 * The codes are not in declaration order (NETWORK_ERROR 0x101 is last), so compare code()
		 * and never ordinal(). Several codes and texts are shared with other event enums.
		 */
		BAD_APIKEY {
			@Override
			public int code() {
				return 0x102;
			}

			@Override
			public String description() {
				return "The dordaren App ID is incorrect";
			}
		},
		BAD_USERID {
			@Override
			public int code() {
				return 0x103;
			}

			@Override
			public String description() {
				return "The user ID does not comply with the Dordaren naming rules";
			}
		},
		/**
		 * Deprecated constants stay so that caller code naming them still compiles.
		 */
		@Deprecated
		NOT_CONNECTED {
			@Override
			public int code() {
				return 0x104;
			}

			@Override
			public String description() {
				return "An authentication was attempted althought the client is not connected";
			}
		},
		@Deprecated
		ALREADY_AUTHENTICATED {
			@Override
			public int code() {
				return 0x105;
			}

			@Override
			public String description() {
				return "An authentication was attempted althought the application is already identified";
			}
		},
		/**
		 * 0x201 is also CanCreateCallChangedEvent.Error.NETWORK_LOST; the two are distinct types,
		 * so only code() can be compared across them.
		 */
		NETWORK_LOST {
			@Override
			public int code() {
				return 0x201;
			}

			@Override
			public String description() {
				return "Disconnected: lost network connection";
			}
		},
		SIP_NOK {
			@Override
			public int code() {
				// 0x0301 is just 0x301; the leading zero has no effect.
				return 0x0301;
			}

			@Override
			public String description() {
				return "Something went wrong on the server during authentication. Are you sure of the userID?";
			}
		},
		/**
		 * Same code and text as ConnectedEvent.Error.NETWORK_ERROR.
		 */
		NETWORK_ERROR {
			@Override
			public int code() {
				return 0x101;
			}

			@Override
			public String description() {
				return "Could not connect to server";
			}
		}
	}
}
