package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**
 * <p>
 * <i><b>Do NOT use this for external call strategy !</b></i>
 * </p>
 * <p>
 * Event sent from the Back-End part of Dordaren during call status change. You may perform some action
 * knowing the provided status.
 * </p>
 *
 */
public class CallStatusChangedEvent extends DordarenCallEvent
{
    /**
     * Set once in the constructor. It may be null, which toString allows for.
     */
    private final DordarenCall.CallStatus callStatus;

    /**
     * Returns the new status of the call.
     * 
     * @return new call status
     */
    public DordarenCall.CallStatus getCallStatus()
    {
        return this.callStatus;
    }
    
    
    /**
     * <i><b>Internal API. Do NOT call !</b></i>
     */
    public CallStatusChangedEvent(DordarenCall call, DordarenCall.CallStatus callStatus)
    {
        super(call);
        this.callStatus = callStatus;
    }

    @Override
    public String toString()
    {
        // A null status prints "null". Otherwise the enum constant name is printed.
        return super.toString() + ": " + (null == this.callStatus ? "null" : this.callStatus.name());
    }
}
