package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**
 * Event fired when client receive an on screen share size changed from {@link DordarenCall}.
 * 
 * @see DordarenCallEvent
 */
public class CallScreenShareSizeChangedEvent extends DordarenCallEvent
{
    private final int screenShareWidth;
    private final int screenShareHeight;

    /**
     * Returns the new Screen share size width.
     * 
     * @return size of new screen share size width.
     */
    public int getScreenShareWidth()
    { return this.screenShareWidth; }

    /**
     * Returns the new Screen share size height.
     * 
     * @return size of new screen share size height.
     */
    public int getScreenShareHeight()
    { return this.screenShareHeight; }

    
    /**
     * <i><b>Internal API. Do NOT call !</b></i>
     */
    public CallScreenShareSizeChangedEvent(DordarenCall call, int screenShareHeight, int screenShareWidth)
    {
        // The constructor takes height before width, while toString prints width first. Example:
        // (call, 720, 1280) prints "[1280 x 720]".
        super(call);
        this.screenShareWidth = screenShareWidth;
        this.screenShareHeight = screenShareHeight;
    }

    /**
     * Prints width by height inside brackets after the call prefix.
     */
    @Override
    public String toString()
    {
        return super.toString() + ": [" + this.screenShareWidth + " x " + this.screenShareHeight + "]";
    }
}
