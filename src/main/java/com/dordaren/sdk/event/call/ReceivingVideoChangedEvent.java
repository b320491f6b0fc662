package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**
 * Event fired when client start receiving or stop receiving video
 * 
 * @deprecated See {@link CallReceivingVideoChangedEvent}.
 */
@Deprecated
public class ReceivingVideoChangedEvent extends DordarenCallEvent
{
    /**
     * Same shape as CallReceivingVideoChangedEvent, but dispatch is by class, so handlers for one
     * never receive the other.
     */
    private final boolean isReceivingVideo;

    /**
     * @return true if the call is receiving video
     */
    public boolean isReceivingVideo()
    { return this.isReceivingVideo; }


    /**
     * <i><b>Internal API. Do NOT call !</b></i>
     * @param call
     * @param isReceivingVideo true if the call is receiving video
     */
    public ReceivingVideoChangedEvent(DordarenCall call, boolean isReceivingVideo)
    {
        super(call);
        this.isReceivingVideo = isReceivingVideo;
    }

    /**
     * Appends the flag, e.g. "...: false".
     */
    @Override
    public String toString()
    { return super.toString() + ": " + this.isReceivingVideo; }

}
