package com.dordaren.sdk.impl.util;

import android.graphics.Bitmap;

import javax.annotation.CheckForNull;

public class OrientedBitmap {
    @CheckForNull
    private Bitmap bitmap;
    private int orientation;

    {
        reset();
    }

    /**
     * @return the bitmap, if it exists, or null
     */
    @CheckForNull
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Resets the bitmap to null and the orientation to -1.
     */
    public void reset() {
        bitmap = null;
        orientation = -1;
    }
}
