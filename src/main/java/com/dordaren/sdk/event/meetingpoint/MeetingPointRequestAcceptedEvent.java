package com.dordaren.sdk.event.meetingpoint;

import com.dordaren.sdk.impl.MuclMeetingPoint;

/**
 * Event sent to the host of the meeting point when an end user is accepted in.
 */
public class MeetingPointRequestAcceptedEvent extends DordarenMeetingPointEvent {

    private final String uid;

    /**
     * Returns the uid given at construction, not the meeting point's ID, which is
     * getMeetingPoint().getId().
     */
    public String getId() {
        return uid;
    }

    /** @hide */
    public MeetingPointRequestAcceptedEvent(MuclMeetingPoint meetingPoint, String uid) {
        super(meetingPoint);
        this.uid = uid;
    }
}
