package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**
 * Event fired when client start receiving or stop receiving video
 * 
 */
public class CallReceivingVideoChangedEvent extends DordarenCallEvent
{
    /**
     * Set once in the constructor. True while video is received and false once it stops.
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
    public CallReceivingVideoChangedEvent(DordarenCall call, boolean isReceivingVideo)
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
