/*
 * Client-side record of a meeting point, filled in by the mergeData overloads. One overload sets
 * the ID plus host and attendee URLs, one sets the type, title, location and times, and one sets
 * only the ID. The record starts in State.CREATING with Mode.DEFAULT. call starts a conference as
 * host or attendee depending on isHost, and join sends the JOIN control through the engine. Both
 * use mpid, which stays null until a mergeData overload sets it.
 */
package com.dordaren.sdk.impl;

import com.dordaren.sdk.WL;
import com.dordaren.sdk.DordarenMeetingPoint;

public class MuclMeetingPoint implements DordarenMeetingPoint {
	private static final String TAG = "MUCL-Contact-Java";

	protected Mucl mucl;

	protected String mpid;

	protected String hostUrl;
	protected String attendeeUrl;

	protected Type type;
	protected String title;
	protected String location;
	protected int startTime;
	protected int endTime;

	protected State state;
	private Mode mode;
	protected boolean isHost;
	
	protected MuclMeetingPoint(Mucl mucl) {
		this.mucl = mucl;
		mode = Mode.DEFAULT;
		state = State.CREATING;
	}

	/**
	 * The meeting point ID
	 */
	@Override
	public String getId() {
		return mpid;
	}

	protected void control(MeetingPointControls control) {
		// Passes the control's numeric value with no URL.
		mucl.nMeetingPointControl(mpid, control.value, null);
	}

	protected void control(MeetingPointControls control, String url) {
		mucl.nMeetingPointControl(mpid, control.value, url);
	}

	/**
	 * A null argument leaves the record untouched. Otherwise the fields are overwritten, even with
	 * null values.
	 */
	protected void mergeData(MuclMeetingPointUrl meetingPoint) {
		if (meetingPoint == null) return;

		this.mpid        = meetingPoint.mpid;
        this.hostUrl     = meetingPoint.hostUrl;
        this.attendeeUrl = meetingPoint.attendeeUrl;
	}

	protected void mergeData(MuclMeetingPointDetails details) {
            if (details == null) return;

            this.type      = details.type;
            this.title     = details.title;
            this.location  = details.location;
            this.startTime = details.startTime;
            this.endTime   = details.endTime;
	}

	protected void mergeData(MuclMeetingPointControl other) {
		if (other == null) return;

		this.mpid = other.mpid;
	}

	@Override
	public String toString() {
		// Null text fields are left out, while startTime and endTime always print, showing 0 when
		// unset.
		return "MuclMeetingPoint ["
			+ (mpid        != null ? "mpid="        + mpid + ", " : "")
			+ (title       != null ? "title="       + title + ", " : "")
			+ (location    != null ? "location="    + location + ", " : "")
								   + "startTime="   + startTime
								   + ", endTime="   + endTime + ", "
			+ (hostUrl     != null ? "hostUrl="     + hostUrl + ", " : "")
			+ (attendeeUrl != null ? "attendeeUrl=" + attendeeUrl : "")
			+ "]";
	}

        /**
	 * Starts the conference call of this meeting point.
	 */
	public void call() {
		if (isHost) {
			WL.d(TAG, "call() as host");
			mucl.createConfHost(mpid);
		} else {
			WL.d(TAG, "call() as attendee");
			mucl.createConfAttendee(mpid);
		}
	}
        
	/**
         * Sends a join control for this meeting point.
         */
	public void join() {
		WL.d(TAG, "join()");
		control(MeetingPointControls.JOIN);
	}

	/**
	 * Maps each control to its integer code from MUCLConstants; control sends that value.
	 */
	protected static enum MeetingPointControls {
		JOIN(MUCLConstants.Event.MeetingPoint.MeetingPointControl.JOIN);

		public final int value;

		@SuppressWarnings("hiding")
		private MeetingPointControls(int value) {
			this.value = value;
		}
	}
        
}
