package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**
 * Event provided by the application when client receive a conference floor
 * list, subclass of {@link DordarenCallEvent}. It is useful to implement a
 * graphical floor list.
 * 
 * @see DordarenCallEvent
 */
public class CallConferenceFloorListEvent extends DordarenCallEvent
{
    /**
     * <i><b>Internal API. Do NOT call !</b></i>
     */
    public CallConferenceFloorListEvent(DordarenCall call)
    {
        // Carries only the call and no list data, so handlers must read what they need from
        // getCall().
        super(call);
    }
    
    @Override
    public String toString()
    {
        // Adds nothing after the separator, so the text ends in ": ".
        return super.toString() + ": " ;
    }
}
