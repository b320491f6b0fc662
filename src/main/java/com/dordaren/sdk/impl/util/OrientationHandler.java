/*
 * Turns raw sensor angles from OrientationEventListener into 0, 90, 180 or 270, optionally
 * subtracts a correction, and calls the listener only when the result changes. Nothing is reported
 * until setUseDeviceOrientation(true), and the base listener must be enabled to deliver angles.
 * The correction starts from the display state at construction and can be replaced with
 * setCorrection.
 */
package com.dordaren.sdk.impl.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

public final class OrientationHandler extends OrientationEventListener {
  private final OrientationListener listener;
  /**
   * Starts at -1 so the first computed angle always differs and is reported.
   */
  protected int last = -1;
  private int lastSensorOrientation = ORIENTATION_UNKNOWN;
  private int correction;
  private boolean correct;
  private boolean useDeviceOrientation = false;

  public OrientationHandler(OrientationListener listener, Context context, int rate, boolean correct) {
    super(context, rate);
    setInitialCorrection(context);
    this.listener = listener;
    this.correct = correct;
  }

  /**
   * Sets 90 when the configuration is portrait at rotation 0 or 180, or landscape at rotation 90
   * or 270, and 0 in the two mixed cases.
   */
  private void setInitialCorrection(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int rotationValue = wm.getDefaultDisplay().getRotation();
    int orientation = context.getResources().getConfiguration().orientation;

    // Devices whose natural orientation is landscape need a 90 degree correction
    if ((orientation == Configuration.ORIENTATION_PORTRAIT && (rotationValue == Surface.ROTATION_0 || rotationValue == Surface.ROTATION_180)) || (orientation == Configuration.ORIENTATION_LANDSCAPE) && (rotationValue == Surface.ROTATION_90 || rotationValue == Surface.ROTATION_270)) {
      correction = 90;
    } else {
      correction = 0;
    }
  }

  /**
   * Buckets are mirrored: 46..135 gives 270, 136..225 gives 180, 226..315 gives 90, and 0..45 or
   * 316..359 give 0.
   */
  private static int getCappedOrientation(int orientation) {
    if ((orientation > 45) && (orientation <= 135)) {
      orientation = 270;
    } else if ((orientation > 135) && (orientation <= 225)) {
      orientation = 180;
    } else if ((orientation > 225) && (orientation <= 315)) {
      orientation = 90;
    } else {
      orientation = 0;
    }
    return orientation;
  }

  @Override
  public void onOrientationChanged(int orientation) {
    if (!useDeviceOrientation)
      return;

    if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
      return;
    }
    lastSensorOrientation = orientation;

    int cappedOrientation = getCappedOrientation(orientation);
    if (correct) {
      // Adding 360 keeps the result non-negative: a capped 0 with correction 90 gives 270, and a
      // capped 270 gives 180.
      cappedOrientation = (cappedOrientation + 360 - correction) % 360;
    }

    if (last != cappedOrientation) {
      last = cappedOrientation;
      listener.onOrientationChanged(cappedOrientation);
    }
  }

  public interface OrientationListener {
    void onOrientationChanged(int correctedDeviceOrientation);
  }

  public void setCorrection(int correction) {
    // Turns correction on even if the handler was built with correct set to false.
    correct = true;
    this.correction = correction;
    // Replays the last sensor angle so the new correction can be reported at once. This does
    // nothing before the first angle, because that is ORIENTATION_UNKNOWN.
    onOrientationChanged(lastSensorOrientation);
  }

  public void setUseDeviceOrientation(boolean useDeviceOrientation) {
    this.useDeviceOrientation = useDeviceOrientation;
  }
}
