package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**
 * Event provided by the application when client receive a conference
 * participant list event, subclass of {@link DordarenCallEvent}.
 * 
 * @see DordarenCallEvent
 */
public class CallConferenceParticipantListEvent extends DordarenCallEvent
{
    /**
     * <i><b>Internal API. Do NOT call !</b></i>
     */
    public CallConferenceParticipantListEvent(DordarenCall call)
    {
        // Carries only the call and no list data. Handlers read everything else from getCall().
        super(call);
    }
    
    @Override
    public String toString()
    {
        // Adds nothing after the separator, so the text ends in ": ".
        return super.toString() + ": " ;
    }
}
