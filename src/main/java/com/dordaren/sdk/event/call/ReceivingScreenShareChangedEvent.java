package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**
 * Event fired when client start to receive screen share or stop to receive
 * screen share
 * 
 * @deprecated See {@link CallReceivingScreenShareChangedEvent}.
 */
@Deprecated
public class ReceivingScreenShareChangedEvent extends DordarenCallEvent
{
    /**
     * Same shape as CallReceivingScreenShareChangedEvent, but it is a separate class. Handlers for
     * one never receive the other.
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
    public ReceivingScreenShareChangedEvent(DordarenCall call, boolean isReceivingScreenShare)
    {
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
