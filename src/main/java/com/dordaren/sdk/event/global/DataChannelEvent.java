package com.dordaren.sdk.event.global;

/** Event sent by the SDK when a remote user has sent a data channel message */
public class DataChannelEvent extends DordarenGlobalEvent {

    private final int id;

    /** Data message identifier. */
    public int getId() {
        return id;
    }

    private final String displayName;
    /** Display name of the user who sent the message. */
    public String getDisplayName() {
        return displayName;
    }

    private final byte[] payload;

    /** The received data as bytes. This array can be any binary data */
    public byte[] getPayload() {
        // Returns the stored array itself, so any change a listener makes to it is seen by every
        // other holder of this event.
        return payload;
    }

    /** @hide */
    public DataChannelEvent(String displayName, int id, byte[] payload) {
        super();
        this.id = id;
        this.displayName = displayName;
        // The array is kept by reference, not copied; the caller must not reuse it after building
        // the event.
        this.payload = payload;
    }

    @Override
    public String toString() {
        // The payload is left out, since it may be arbitrary binary data.
        return super.toString() + ": (" + id + ") " + displayName;
    }

}
