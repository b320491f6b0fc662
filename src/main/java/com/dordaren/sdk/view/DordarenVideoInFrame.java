package com.dordaren.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dordaren.sdk.impl.MuclVideoInSurface;

/**
 * Container for video in stream.
 * </p>
 * In the XML layout, embed this view:
 * <pre class="prettyprint">{@code
 *   <com.dordaren.sdk.view.DordarenVideoInFrame
 *          android:layout_width="match_parent"
 *          android:layout_height="match_parent"
 *          />
 * }</pre>
 */
public class DordarenVideoInFrame extends FrameLayout {

    private MuclVideoInSurface surface;
    /**
     * OnVideoInFrameTouchListener
     */
    private OnDordarenVideoInFrameTouchListener listener;

    /**
     * In the layout editor no surface is created and it stays null, so the setters below must not
     * be called there.
     */
    private void construct(Context context) {
        if (!isInEditMode()) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;

            surface = new MuclVideoInSurface(context);
            // The listener is still null at this point and is replaced by setOnTouchListener.
            // Index 0 keeps the surface beneath any other children.
            surface.setOnTouchListener(listener);
            super.addView(surface, 0, lp);
        }
    }

    /**
     * DordarenVideoInFrame constructor
     *
     * @param context  context
     * @param attrs    attribute set
     * @param defStyle style
     */
    public DordarenVideoInFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct(context);
    }

    /**
     * DordarenVideoInFrame constructor
     *
     * @param context context
     * @param attrs   attribute set
     */
    public DordarenVideoInFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    /**
     * DordarenVideoInFrame constructor
     *
     * @param context context
     */
    public DordarenVideoInFrame(Context context) {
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
     * Sets on video in frame touch listener.
     * Deprecated users should use
     * {@link #setOnTouchListener(com.dordaren.sdk.view.DordarenVideoInFrame.OnDordarenVideoInFrameTouchListener) set on video in frame touch listener}
     *
     * @param listener listener to attach
     */
    @Deprecated
    public void setOnVideoInFrameTouchListener(OnDordarenVideoInFrameTouchListener listener) {
        // Delegates so that both setters store the listener and forward it to the surface.
        setOnTouchListener(listener);
    }

    /*
     * Sets on dordaren video in frame touch listener.
     *
     * @param listener the listener to attach
     */
    public void setOnTouchListener(OnDordarenVideoInFrameTouchListener listener) {
        // The surface must exist, which means this must not be called in edit mode.
        this.listener = listener;
        surface.setOnTouchListener(this.listener);
    }

    public interface OnDordarenVideoInFrameTouchListener {
        void onDordarenVideoInFrameTouch(MotionEvent event);
    }
}
