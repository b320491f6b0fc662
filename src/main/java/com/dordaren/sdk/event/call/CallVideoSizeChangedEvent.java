package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;
import com.dordaren.sdk.DordarenContact;

/**
 * Event fired when client receive an on video size changed from {@link DordarenCall}.
 * 
 * @see DordarenCallEvent
 */
public class CallVideoSizeChangedEvent extends DordarenCallEvent
{
    private final DordarenCall.VideoProfile videoProfile;
    private final DordarenContact contact;

    private final int videoWidth;
    private final int videoHeight;

    /**
     * Returns the new video profile.
     * 
     * @return new video profile
     */
    public DordarenCall.VideoProfile getVideoProfile()
    { return this.videoProfile; }
    /**
     * Returns the new contact who change the video size
     * 
     * @return the new contact who change the video size
     */
    public DordarenContact getContact()
    { return this.contact; }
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
    public CallVideoSizeChangedEvent(DordarenCall call, DordarenContact contact, DordarenCall.VideoProfile videoProfile, int videoHeight, int videoWidth)
    {
        // Arguments arrive as contact, profile, height, width. Height precedes width, as in the
        // other size events.
        super(call);
        this.videoProfile = videoProfile;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.contact = contact;
    }

    /**
     * A null contact prints "contact: null". A null profile prints "null" through concatenation.
     * Example: contact id 5, profile P, height 360, width 640 gives "contact: 5 P[640 x 360]".
     */
    @Override
    public String toString()
    {
        return super.toString() + ": contact: " + (null == this.contact ? "null" : String.valueOf(this.contact.getContactID()))
                + " " + this.videoProfile + "[" + this.videoWidth + " x " + this.videoHeight + "]";
    }
}
