package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**
 * <p>
 * Fired when call is created, subclass of {@link DordarenCallEvent}.<br />
 * This is a commodity listener that provides the {@link DordarenCall}.
 * </p>
 * 
 * @see DordarenCallEvent
 */
public class CallCreatedEvent extends DordarenCallEvent
{
    /**
     * <i><b>Internal API. Do NOT call !</b></i>
     */
    public CallCreatedEvent(DordarenCall call)
    { super(call); }
}
