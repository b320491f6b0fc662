package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**
 * <p>
 * Event fired when client publishes or unpublishes screen.
 * </p>
 * 
 * 
 */
public class CallSendingScreenShareChangedEvent extends DordarenCallEvent
{
    /**
     * Set once in the constructor. True while the screen is published.
     */
    private final boolean isSendingScreenShare;

    /**
     * @return true if the call is publishing its screen
     */
    public boolean isSendingScreenShare()
    { return this.isSendingScreenShare; }


    /**
     * <i><b>Internal API. Do NOT call !</b></i>
     * @param call
     * @param isSendingScreenShare true if the call is publishing its screen
     */
    public CallSendingScreenShareChangedEvent(DordarenCall call, boolean isSendingScreenShare)
    {
        // Set only here, and readable through isSendingScreenShare.
        super(call);
        this.isSendingScreenShare = isSendingScreenShare;
    }

    /**
     * Appends the flag, e.g. "...: false".
     */
    @Override
    public String toString()
    {
    	return super.toString() + ": " + this.isSendingScreenShare; 
    }

}
