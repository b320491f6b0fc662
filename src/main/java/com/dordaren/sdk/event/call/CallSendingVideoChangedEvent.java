package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**
 * Event fired when client starts to send or stops to send video.
 * 
 */
public class CallSendingVideoChangedEvent extends DordarenCallEvent
{
    /**
     * Set once in the constructor. True while video is being sent.
     */
    private final boolean isSendingVideo;

    /**
     * @return true if the call is sending video
     */
    public boolean isSendingVideo()
    { return this.isSendingVideo; }


    /**
     * <i><b>Internal API. Do NOT call !</b></i>
     * @param call
     * @param isSendingVideo true if the call is sending video
     */
    public CallSendingVideoChangedEvent(DordarenCall call, boolean isSendingVideo)
    {
        super(call);
        this.isSendingVideo = isSendingVideo;
    }

    /**
     * Appends the flag, e.g. "...: true".
     */
    @Override
    public String toString()
    { return super.toString() + ": " + this.isSendingVideo; }

}
