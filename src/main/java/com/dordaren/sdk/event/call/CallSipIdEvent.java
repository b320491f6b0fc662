package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**
 * Event provided by the application when there is a call which come from the other client.
 * The SIPID refers to the device ID of the caller.
 * 
 * @see DordarenCallEvent
 */
public class CallSipIdEvent extends DordarenCallEvent
{
    /**
     * Set once in the constructor. String concatenation in toString prints "null" when it is
     * absent.
     */
    private final String sipId;

    /**
     * Get the device SIP id of the call.
     * @return sipId used to differentiate devices.
     */
    public String getSipId()
    { return this.sipId; }


    /**
     * <i><b>Internal API. Do NOT call !</b></i>
     */
    public CallSipIdEvent(DordarenCall call, String sipId)
    {
        super(call);
        this.sipId = sipId;
    }

    /**
     * Appends the SIP id as it stands.
     */
    @Override
    public String toString()
    { return super.toString() + ": " + this.sipId; }

}
