package com.dordaren.sdk.impl;

/**
 * A meeting point control (a user joining, accepted or denied), handed by the native engine to
 * Mucl.meetingpointCB.
 */
public class MuclMeetingPointControl {
	protected String mpid;
	protected String uid;
	protected String displayname;

	protected MuclMeetingPointControl(String mpid, String uid, String displayname) {
		this.mpid = mpid;
		this.uid = uid;
		this.displayname = displayname;
	}
}
