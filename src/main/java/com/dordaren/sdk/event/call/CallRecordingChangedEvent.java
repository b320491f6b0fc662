package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**
 * Event fired when client's call trigger part of recording on its side.
 * 
 */
public class CallRecordingChangedEvent extends DordarenCallEvent
{
    /**
     * Set once in the constructor and reports whether this side is recording.
     */
    private final boolean isRecording;

    /**
     * @return true if the call is in recording state
     */
    public boolean isRecording()
    { return this.isRecording; }


    /**
     * <i><b>Internal API. Do NOT call !</b></i>
     * @param call
     * @param isRecording true if the call is trigger the started/stopped of recording
     */
    public CallRecordingChangedEvent(DordarenCall call, boolean isRecording)
    {
        super(call);
        this.isRecording = isRecording;
    }

    /**
     * Appends the flag, e.g. "...: true".
     */
    @Override
    public String toString()
    { return super.toString() + ": " + this.isRecording; }

}
