package com.dordaren.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.dordaren.sdk.impl.MuclVideoOutPreviewSurface;

/**
 * Container for video out preview
 * </p>
 * In the XML layout, embed this view:
 * <pre class="prettyprint">{@code
 *   <com.dordaren.sdk.view.DordarenVideoOutPreviewFrame
 *          android:layout_width="match_parent"
 *          android:layout_height="match_parent"
 *          />
 * }</pre>
 */
public class DordarenVideoOutPreviewFrame extends FrameLayout {

    private MuclVideoOutPreviewSurface surface;

    /**
     * Skipped in the layout editor, where the surface stays null and the setters below must not be
     * called.
     */
    private void construct(Context context) {
        if (!isInEditMode()) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;

            surface = new MuclVideoOutPreviewSurface(context);
            // Added without an index, so the surface goes after any existing children, unlike the
            // other frames.
            super.addView(surface, lp);
        }
    }

    /**
     * DordarenVideoOutPreviewFrame constructor
     *
     * @param context  context
     * @param attrs    attribute set
     * @param defStyle style
     */
    public DordarenVideoOutPreviewFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct(context);
    }

    /**
     * DordarenVideoOutPreviewFrame constructor
     *
     * @param context context
     * @param attrs   attribute set
     */
    public DordarenVideoOutPreviewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    /**
     * DordarenVideoOutPreviewFrame constructor
     *
     * @param context context
     */
    public DordarenVideoOutPreviewFrame(Context context) {
        super(context);
        construct(context);
    }

    /**
     * Forwards to the surface, which must exist, so this must not be called in edit mode.
     */
    public void setUseDeviceOrientation(boolean useDeviceOrientation) {
        surface.setUseDeviceOrientation(useDeviceOrientation);
    }

    public void setDeviceCorrection(int correction) {
        surface.setDeviceCorrection(correction);
    }
}
