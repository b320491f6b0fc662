package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;
import com.dordaren.sdk.event.DordarenEvent;

/**
 * <p>
 * Root class of all {@link DordarenCall} events in the Dordaren SDK. See subclasses.
 * </p>
 *
 * @see com.dordaren.sdk.event.DordarenEventListener
 * @see com.dordaren.sdk.event.DordarenEventBus
 */
public class DordarenCallEvent extends DordarenEvent
{
    /**
     * Both toString and isMatching read this call's id, so the event must be built with a non-null
     * call.
     */
    private final DordarenCall call;

    /**
     * <i><b>Internal API. Do NOT call !</b></i>
     */
    public DordarenCallEvent(DordarenCall call)
    {
        this.call = call;
    }

    /**
     * Returns the call linked to this event.
     * 
     * @return call which was performed.
     */
    public DordarenCall getCall()
    { return this.call; }

    
    /**
     * Every call event's text starts with the class name and the call id.
     */
    @Override
    public String toString()
    { return super.toString() + ": call " + this.call.getCallId(); }
    
    
    /**
     * Returns whether the call matches this event's.
     * 
     * @return true, if call matches
     */
    public boolean isMatching(DordarenCall call)
    {
        // A null argument gives false. Matching compares call ids, not object identity.
        return (null != call && this.call.getCallId() == call.getCallId());
    }
}
