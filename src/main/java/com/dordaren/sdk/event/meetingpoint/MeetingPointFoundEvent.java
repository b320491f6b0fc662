package com.dordaren.sdk.event.meetingpoint;

import com.dordaren.sdk.impl.MuclMeetingPoint;

/**
 * Event sent by the SDK to an end user attempting to join a meeting point hosted by someone else.
 */
public class MeetingPointFoundEvent extends DordarenMeetingPointEvent {

    /** @hide */
    public MeetingPointFoundEvent(MuclMeetingPoint meetingPoint) {
        // The implementation object is stored under the public DordarenMeetingPoint type.
        super(meetingPoint);
    }
	
}
