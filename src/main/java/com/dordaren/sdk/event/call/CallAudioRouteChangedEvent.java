package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**
 * <p> Fired when the audio route used by the call is changed. </p>
 * <p> The audio route can be changed by the user application,
 * or by the underlying OS if the selected route is not available anymore (typically if 
 * Bluetooth is disconnected). </p>
 * 
 */
public class CallAudioRouteChangedEvent extends DordarenCallEvent
{
    /**
     * Set once in the constructor. It may be null, which toString allows for.
     */
    private final DordarenCall.AudioRoute audioRoute;

    /**
     * Returns the new audio route of the call.
     * 
     * @return new audio route
     */
    public DordarenCall.AudioRoute getAudioRoute()
    {
        return this.audioRoute;
    }
    
    
    /**
     * <i><b>Internal API. Do NOT call !</b></i>
     */
    public CallAudioRouteChangedEvent(DordarenCall call, DordarenCall.AudioRoute audioRoute)
    {
        super(call);
        this.audioRoute = audioRoute;
    }

    @Override
    public String toString()
    {
        // A null route prints "null". Otherwise the enum constant name is printed.
        return super.toString() + ": " + (null == this.audioRoute ? "null" : this.audioRoute.name());
    }
}
