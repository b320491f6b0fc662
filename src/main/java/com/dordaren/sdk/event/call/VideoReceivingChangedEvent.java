package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**  This class holds information about a change in the call video receiving state. */

public class VideoReceivingChangedEvent extends DordarenCallEvent {


    public VideoReceivingChangedEvent(DordarenCall a_call) {
        super(a_call);
    }


    /** @return true if the dordaren sdk is receiving video from the remote peer. */
    public boolean isReceivingVideo() {
        // Queried live on every invocation, so a later change in receiving state shows here.
        return getCall().isReceivingVideo();
    }

}
