package com.dordaren.sdk.event.meetingpoint;

import com.dordaren.sdk.event.DordarenEvent;

/**
 * Event used by the SDK to inform the end user of errors occurred on the server or associated to the logic
 * of the API (e.g. accepting a request when no request is expected).
 */
public class MeetingPointErrorEvent extends DordarenEvent {

    /**
     * Extends DordarenEvent rather than DordarenMeetingPointEvent, so it carries no meeting point and
     * cannot be matched with isMatching.
     */
    private final int command;
    public int getCommand() {
        return command;
    }

    private final int action;
    public int getAction() {
        return action;
    }

    private final String data;
    public String getData() {
        return data;
    }

    /**
     * The values are stored raw, with no checks; MUCLConstants.getName can turn a code into a name
     * for logging.
     */
    public MeetingPointErrorEvent(int command, int action, String data) {
        super();
        this.command = command;
        this.action = action;
        this.data = data;
    }
	
}
