package com.dordaren.sdk.event.call;

import com.dordaren.sdk.DordarenCall;

/**
 * Represent an update of the remote participant pointer if pointer feature is enabled.<br/>
 * The coordinate values are normalized against the current active video image<br/>
 * - if 0.0 means top or left<br/>
 * - if 1.0 means bottom or right
 */
public class CallPointerEvent extends DordarenCallEvent {

    private final float x;
    private final float y;
    private final boolean click;

    /**
     * The absciss in [0.0, 1.0]
     */
    public float getX() {
        return x;
    }

    /**
     * The ordinate in [0.0, 1.0]
     */
    public float getY() {
        return y;
    }

    /**
     * Tells if it corresponds to a click (touch) or not (move)
     */
    public boolean isClick() {
        return click;
    }

    /**
     * Tell whether or not coordinate values are valid<br/>
     * Value should be between 0.0 and 1.0
     *
     * @return True if coordinate values are valid, false if not
     */
    public boolean isValid() {
        // Both bounds are inclusive, so 0.0 and 1.0 pass. NaN fails every float comparison, so a
        // NaN coordinate makes this return false.
        return x >= 0 && y >= 0 && x <= 1.0 && y <= 1.0;
    }


    /**
     * Coordinates are stored unchecked, so out-of-range values can reach listeners. Call isValid()
     * before using them.
     */
    public CallPointerEvent(DordarenCall call, float x, float y, boolean click) {
        super(call);
        this.x = x;
        this.y = y;
        this.click = click;
    }

    @Override public String toString() {
        // A null call is logged as id -1 instead of throwing.
        return getClass().getSimpleName() +
               ": id:" + (getCall() == null ? -1 : getCall().getCallId()) +
               " x:" + x + " y:" + y + " click:" + click;
    }
}
