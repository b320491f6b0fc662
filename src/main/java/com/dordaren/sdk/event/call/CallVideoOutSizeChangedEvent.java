package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**
 * Event fired when client video size changed
 * 
 * @see DordarenCallEvent
 */
public class CallVideoOutSizeChangedEvent extends DordarenCallEvent
{
    private final int videoWidth;
    private final int videoHeight;

    /**
     * Returns the new video size width.
     * 
     * @return size of new video size width.
     */
    public int getVideoWidth()
    { return this.videoWidth; }

    /**
     * Returns the new video size height.
     * 
     * @return size of new video size height.
     */
    public int getVideoHeight()
    { return this.videoHeight; }

    
    /**
     * <i><b>Internal API. Do NOT call !</b></i>
     */
    public CallVideoOutSizeChangedEvent(DordarenCall call, int videoHeight, int videoWidth)
    {
        // The constructor takes height before width, while toString prints width first. Example:
        // (call, 480, 640) prints "[640 x 480]".
        super(call);
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    /**
     * Prints width by height inside brackets after the call prefix.
     */
    @Override
    public String toString()
    {
        return super.toString() + ": [" + this.videoWidth + " x " + this.videoHeight + "]";
    }
}
