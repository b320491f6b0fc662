package com.dordaren.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dordaren.sdk.impl.MuclScreenShareInSurface;

/**
 * Container for screen share in stream.
 * </p>
 * In the XML layout, embed this view:
 * <pre class="prettyprint">{@code
 *   <com.dordaren.sdk.view.DordarenScreenShareInFrame
 *          android:layout_width="match_parent"
 *          android:layout_height="match_parent"
 *          />
 * }</pre>
 */
public class DordarenScreenShareInFrame extends FrameLayout {

    private MuclScreenShareInSurface surface;
    /**
     * OnDordarenScreenShareInFrameTouchListener
     */
    private OnDordarenScreenShareInFrameTouchListener listener;

    /**
     * In the layout editor no surface is created and it stays null, so the setters below must not
     * be called there.
     */
    private void construct(Context context) {
        if (!isInEditMode()) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;

            surface = new MuclScreenShareInSurface(context);
            // The listener is still null at this point and is replaced by setOnTouchListener.
            // Index 0 keeps the surface beneath any other children.
            surface.setOnTouchListener(listener);
            super.addView(surface, 0, lp);
        }
    }

    /**
     * DordarenScreenShareInFrame constructor
     *
     * @param context  context
     * @param attrs    attribute set
     * @param defStyle attribute set style
     */
    public DordarenScreenShareInFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct(context);
    }

    /**
     * DordarenScreenShareInFrame constructor
     *
     * @param context context
     * @param attrs   attribute set
     */
    public DordarenScreenShareInFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    /**
     * DordarenScreenShareInFrame constructor
     *
     * @param context context
     */
    public DordarenScreenShareInFrame(Context context) {
        super(context);
        construct(context);
    }

    /**
     * Set display in same orientation as device
     *
     * @param mode true to activate, false to deactivate
     */
    public void setDisplayFollowDeviceOrientation(boolean mode) {
        surface.setDisplayFollowDeviceOrientation(mode, 300);
    }

    /**
     * Sets on dordaren screen share in frame touch listener.
     *
     * @param listener the listener
     */
    public void setOnTouchListener(OnDordarenScreenShareInFrameTouchListener listener) {
        // The surface must exist, which means this must not be called in edit mode.
        this.listener = listener;
        surface.setOnTouchListener(this.listener);
    }

    public interface OnDordarenScreenShareInFrameTouchListener {
        /**
         * On dordaren screen share in frame touch.
         *
         * @param event the event
         */
        void onDordarenScreenShareInFrameTouch(MotionEvent event);
    }
}
