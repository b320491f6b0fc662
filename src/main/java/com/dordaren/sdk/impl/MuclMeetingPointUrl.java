package com.dordaren.sdk.impl;

/**
 * A meeting point's URLs, handed by the native engine to Mucl.meetingpointCB.
 */
public class MuclMeetingPointUrl {
	protected String mpid;
	protected String hostUrl;
	protected String attendeeUrl;

	protected MuclMeetingPointUrl(String mpid, String hostUrl, String attendeeUrl) {
		this.mpid = mpid;
		this.hostUrl = hostUrl;
		this.attendeeUrl = attendeeUrl;
	}
}
