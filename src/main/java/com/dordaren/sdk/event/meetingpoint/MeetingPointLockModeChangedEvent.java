/*
 * Carries the new lock mode of one meeting point as an event whose values are fixed at
 * construction and read back through its getters.
 */
package com.dordaren.sdk.event.meetingpoint;

import com.dordaren.sdk.DordarenMeetingPoint;

/**
 * Represent a meeting point lock mode update.
 */
public class MeetingPointLockModeChangedEvent extends DordarenMeetingPointEvent {

    private final DordarenMeetingPoint.Mode mode;

    public DordarenMeetingPoint.Mode getMode() {
        return mode;
    }

    public MeetingPointLockModeChangedEvent(DordarenMeetingPoint meetingPoint, DordarenMeetingPoint.Mode mode) {
        super(meetingPoint);
        // The mode is not checked, so a null mode is stored as is and shows as "null" in the
        // string form.
        this.mode = mode;
    }

    @Override public String toString() {
        // A missing meeting point prints as "null" instead of throwing, so this string is
        // available even for an event built without one.
        return String.format("%s: mpid:%s mode:%s",
                getClass().getSimpleName(),
                getMeetingPoint() == null ? "null" : getMeetingPoint().getId(),
                mode);
    }
}
