package com.dordaren.sdk.event.global;

/**
 * Sent by the SDK when the status of one of the subscribed user IDs has changed.
 */
public class StatusEvent extends DordarenGlobalEvent {

	private final String userID;
	/** ID of the user whose status has changed. */
	public String getUserID() {
		return userID;
	}

	/**
	 * Fixed at construction; a later change of status arrives as a new StatusEvent.
	 */
	private final boolean can;
	/** true if the remote user represented by the given user ID can be called. */
	public boolean canBeCalled() {
		return can;
	}

	/** @hide */
	public StatusEvent(String userID, boolean can) {
		super();
		this.userID = userID;
		this.can = can;
	}

	@Override
	public String toString() {
		// Builds the text from the user ID and the can-be-called flag.
		return super.toString() + ": " + userID + (can ? " can be called" : " cannot be called");
	}
}
