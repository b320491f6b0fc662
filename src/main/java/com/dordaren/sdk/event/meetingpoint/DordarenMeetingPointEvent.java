/*
 * Base event tied to one meeting point; toString and isMatching both call getId() on it, so the
 * stored point must not be null.
 */
package com.dordaren.sdk.event.meetingpoint;

import com.dordaren.sdk.DordarenMeetingPoint;
import com.dordaren.sdk.event.DordarenEvent;

public class DordarenMeetingPointEvent extends DordarenEvent {

    private final DordarenMeetingPoint meetingPoint;
    public DordarenMeetingPoint getMeetingPoint() {
        return meetingPoint;
    }

    public DordarenMeetingPointEvent(DordarenMeetingPoint meetingPoint) {
        this.meetingPoint = meetingPoint;
    }

    @Override
    public String toString() {
        return super.toString() + ": meeting point " + meetingPoint.getId();
    }

    /** @hide */
    public boolean isMatching(DordarenMeetingPoint meetPoint) {
        // A null argument gives false instead of throwing; otherwise the two ids are compared with
        // ==.
        return meetPoint != null && meetingPoint.getId() == meetPoint.getId();
    }

}
