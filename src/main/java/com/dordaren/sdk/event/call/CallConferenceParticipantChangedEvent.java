package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;
import com.dordaren.sdk.DordarenContact;

/**
 * Event provided by the application when client is in a conference and a new
 * participant (represented by a {@link DordarenContact}), joins or leaves the
 * conference.
 * 
 * @see DordarenContact
 */
public class CallConferenceParticipantChangedEvent extends DordarenCallEvent
{
    /**
     * Assigned only in the constructor. It may be null, which toString allows for.
     */
    private DordarenContact contact;

    /**
     * Returns new participant in a conference.
     * 
     * @return contact, who represents the new participant.
     */
    public DordarenContact getContact()
    {
        return this.contact;
    }

    
    /**
     * <i><b>Internal API. Do NOT call !</b></i>
     */
    public CallConferenceParticipantChangedEvent(DordarenCall call, DordarenContact contact)
    {
        super(call);
        this.contact = contact;
    }
    
    @Override
    public String toString()
    {
        // A null contact prints nothing after the separator instead of "null".
        return super.toString() + ": " + (null == this.contact ? "" : this.contact.toString());
    }
}
