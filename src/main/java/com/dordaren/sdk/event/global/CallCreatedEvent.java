package com.dordaren.sdk.event.global;

import com.dordaren.sdk.DordarenCall;

/**
 * This event is fired each time a new DordarenCall is created.
 */
public class CallCreatedEvent extends DordarenGlobalEvent {

    /**
     * Set only by the constructor, which accepts any reference, including null.
     */
    private DordarenCall call;


    public CallCreatedEvent(DordarenCall a_call) {
        call = a_call;
    }

    public DordarenCall getCall() {
        return call;
    }
}
