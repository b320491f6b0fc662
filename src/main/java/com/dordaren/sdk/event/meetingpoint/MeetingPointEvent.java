package com.dordaren.sdk.event.meetingpoint;

import com.dordaren.sdk.DordarenMeetingPoint;

/**
 * Represent a meeting point creation, deletion, update, etc.
 */
public class MeetingPointEvent extends DordarenMeetingPointEvent {

    public enum Type {
        CREATED, DELETED, HOSTED, UPDATED, DETAILS, STOPPED;
    }

    private final Type         type;

    /**
     * The type is stored unchecked. A null type is printed as "null" by toString.
     */
    public MeetingPointEvent(DordarenMeetingPoint meetingPoint, Type type) {
        super(meetingPoint);
        this.type = type;
    }

    /**
     * Get the meeting point event type (creation, deletion...)
     * @return The event type
     */
    public Type getType() {
        return type;
    }

    @Override public String toString() {
        // A null meeting point is printed as "null", where call events print -1.
        return String.format("%s: mpid:%s type:%s",
                getClass().getSimpleName(),
                getMeetingPoint() == null ? "null" : getMeetingPoint().getId(),
                type);
    }
}
