/*
 * Wraps one block of binary data received over a call's inband data channel, together with the
 * call it arrived on; both are fixed at construction.
 */
package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**
 * Represent a binary data reception with inband data channel feature enabled.
 */
public class InbandDataChannelEvent extends DordarenCallEvent {

    private final byte[] payload;

    /**
     * @return payload
     */
    public byte[] getPayload() {
        // Returns the same array the constructor was given, so changes made by any holder are seen
        // by all.
        return payload;
    }

    public InbandDataChannelEvent(DordarenCall call, byte[] payload) {
        super(call);
        this.payload = payload;
    }

    @Override public String toString() {
        // Logs only the byte count, using -1 for a null payload or a missing call, so payload
        // bytes never appear in the text.
        return String.format("%s: id:%s len:%d",
                getClass().getSimpleName(),
                getCall() == null ? -1 : getCall().getCallId(),
                payload == null ? -1 : payload.length);
    }
}
