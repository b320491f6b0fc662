package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**
 * This class holds information about a change in the out going video profile
 *
 */

public class VideoOutProfileChangedEvent extends DordarenCallEvent {


    public VideoOutProfileChangedEvent(DordarenCall a_call) {
        super(a_call);

    }


    /**
     * Read from the call each time this is invoked, not stored with the event, so it shows the
     * call's current state.
     */
    public DordarenCall.VideoProfile getVideoOutProfile() {
        return getCall().getVideoOutProfile();
    }


}
