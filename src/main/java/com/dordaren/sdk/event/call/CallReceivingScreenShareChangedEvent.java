package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**
 * Event fired when client start to receive screen share or stop to receive
 * screen share
 * 
 */
public class CallReceivingScreenShareChangedEvent extends DordarenCallEvent
{
    /**
     * Set once in the constructor. True while screen share is received and false once it stops.
     */
    private final boolean isReceivingScreenShare;

    /**
     * @return true if the call is receiving Screen Share
     */
    public boolean isReceivingScreenShare()
    { return this.isReceivingScreenShare; }


    /**
     * <i><b>Internal API. Do NOT call !</b></i>
     * @param call
     * @param isReceivingScreenShare true if the call is receiving screen share
     */
    public CallReceivingScreenShareChangedEvent(DordarenCall call, boolean isReceivingScreenShare)
    {
        // The same flag shape exists in the deprecated ReceivingScreenShareChangedEvent, but
        // dispatch is by class, so the two never reach each other's handlers.
        super(call);
        this.isReceivingScreenShare = isReceivingScreenShare;
    }

    /**
     * Appends the flag, e.g. "...: true".
     */
    @Override
    public String toString()
    { return super.toString() + ": " + this.isReceivingScreenShare; }

}
