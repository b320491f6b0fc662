/*
 * Holds one meeting point's id, type, title, location, start time and end time in fields set only
 * by the constructor; being protected, they are visible within com.dordaren.sdk.impl and to
 * subclasses.
 */
package com.dordaren.sdk.impl;

import com.dordaren.sdk.DordarenMeetingPoint;

/**
 * A meeting point's details, handed by the native engine to Mucl.meetingpointCB.
 */
public class MuclMeetingPointDetails {
	protected String mpid;
	protected DordarenMeetingPoint.Type type;
	protected String title;
	protected String location;
	protected int startTime;
	protected int endTime;

	protected MuclMeetingPointDetails(String mpid, DordarenMeetingPoint.Type type, String title, String location, int startTime, int endTime) {
		this.mpid = mpid;
		this.type = type;
		this.title = title;
		this.location = location;
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
