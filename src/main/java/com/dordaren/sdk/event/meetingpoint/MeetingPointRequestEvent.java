package com.dordaren.sdk.event.meetingpoint;

import com.dordaren.sdk.impl.MuclMeetingPoint;

/**
 * Event sent to the host of the meeting point when an end user asks to join it.
 */
public class MeetingPointRequestEvent extends DordarenMeetingPointEvent {

    private final String uid;
    private final String displayName;

    /**
     * The uid of the user asking to join, not the meeting point's ID.
     */
    public String getId() {
        return uid;
    }

    /** Display name of the user asking to join. */
    public String getDisplayName() {
        return displayName;
    }

    /** @hide */
    public MeetingPointRequestEvent(MuclMeetingPoint meetingPoint, String uid, String displayName) {
        super(meetingPoint);
        this.uid = uid;
        this.displayName = displayName;
    }
}
