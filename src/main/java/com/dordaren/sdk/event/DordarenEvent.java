package com.dordaren.sdk.event;

/**
 * <p>
 * Root class of all Dordaren SDK the events.
 * </p>
 *
 * @see DordarenEventListener
 * @see DordarenEventBus
 */
public class DordarenEvent
{
    /**
     * The plain class name is used as the prefix of every event's text form, and subclasses append
     * their own fields to it.
     */
    @Override
    public String toString()
    {
        return getClass().getSimpleName();
    }
}
