package com.dordaren.sdk.event.meetingpoint;

import com.dordaren.sdk.impl.MuclMeetingPoint;

/**
 * Event sent by the SDK to an end user when its request to join a meeting point it is not hosting has been denied.
 */
public class MeetingPointRequestDeniedEvent extends DordarenMeetingPointEvent {

    /** @hide */
    public MeetingPointRequestDeniedEvent(MuclMeetingPoint meetingPoint) {
        // Carries only the meeting point; no reason for the denial is kept.
        super(meetingPoint);
    }

}
