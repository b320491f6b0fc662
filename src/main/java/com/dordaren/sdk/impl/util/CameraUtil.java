/*
 * Opens and configures a camera for video capture. constructCamera picks an index through
 * selectCamera, which tries the requested facing and then the opposite one. It opens that camera,
 * edits one Camera.Parameters object with configureVideoProfile and configureAutoFocus, and
 * applies it in a single setParameters call. The configure helpers only change the Parameters they
 * receive, so other callers must apply them too. There is no state besides constants.
 */
package com.dordaren.sdk.impl.util;

import android.hardware.Camera;
import android.util.Pair;
import android.view.Surface;

import com.dordaren.sdk.WL;
import com.dordaren.sdk.DordarenCall;

import java.util.List;

public class CameraUtil {
  private static final String TAG = CameraUtil.class.getSimpleName();

  private static final int VGA_WIDTH = 640;
  private static final int VGA_HEIGHT = 480;
  private static final int QVGA_WIDTH = 320;
  private static final int QVGA_HEIGHT = 240;

  /**
   * Returns null when no camera of either facing exists, the chosen one cannot be opened or it
   * refuses the parameters (then it is released); otherwise the camera comes back with the video
   * profile and focus mode already applied.
   */
  public static Pair<Camera, Camera.CameraInfo> constructCamera(DordarenCall.VideoSource videoSource, DordarenCall.VideoProfile videoProfile, boolean focusModeContinuous) {
    WL.d(TAG, "constructCamera()");

    Camera camera = null;
    Pair<Integer, Camera.CameraInfo> pair = selectCamera(videoSource);
    if (pair != null) {
      camera = openCamera(pair.first);
    }
    if (pair != null && camera != null) {
      // The profile returned by configureVideoProfile, which can turn SD into HD, is not passed
      // back to the caller.
      Camera.Parameters parameters = camera.getParameters();
      configureVideoProfile(parameters, videoProfile);
      configureAutoFocus(parameters, focusModeContinuous);
      try {
        camera.setParameters(parameters);
      } catch (RuntimeException e) {
        WL.e(TAG, "Error Camera.setParameters()", e);
        // The camera is released before returning null because the caller gets no handle and could
        // not release it otherwise.
        camera.release();
        return null;
      }
    } else {
      WL.e(TAG, "Could not construct camera");
      return null;
    }
    return Pair.create(camera, pair.second);
  }

  public static Pair<Integer, Camera.CameraInfo> selectCamera(DordarenCall.VideoSource videoSource) {
    WL.d(TAG, "selectCamera()");

    WL.d(TAG, "Searching %s camera", videoSource);
    Pair<Integer, Camera.CameraInfo> pair = findCamera(videoSource);
    if (pair == null) {
      // Any non-FRONT source is searched as back and falls back to FRONT.
      DordarenCall.VideoSource fallbackVideoSource = (videoSource == DordarenCall.VideoSource.FRONT) ? DordarenCall.VideoSource.BACK : DordarenCall.VideoSource.FRONT;
      WL.w(TAG, "Fallback to %s camera", fallbackVideoSource);
      pair = findCamera(fallbackVideoSource);
    }
    if (pair == null) {
      WL.e(TAG, "Error no camera available");
      return null;
    }
    return pair;
  }

  public static Camera openCamera(int cameraIndex) {
    try {
      return Camera.open(cameraIndex);
    } catch (Throwable t) {
      WL.e(TAG, "Error Camera.open()", t);
    }
    return null;
  }

  /**
   * Returns the first index whose facing matches; with camera 0 back and camera 1 front, FRONT
   * gives index 1, and no match gives null. The single CameraInfo is refilled on each pass and the
   * loop stops on the match, so the returned info belongs to the returned index.
   */
  private static Pair<Integer, Camera.CameraInfo> findCamera(DordarenCall.VideoSource videoSource) {
    int index, count = Camera.getNumberOfCameras();
    Camera.CameraInfo camInfo = new Camera.CameraInfo();
    for (index = 0; index < count; ++index) {
      Camera.getCameraInfo(index, camInfo);
      if (camInfo.facing == ((videoSource == DordarenCall.VideoSource.FRONT) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK)) {
        return Pair.create(index, camInfo);
      }
    }
    return null;
  }

  /**
   * Returns the profile actually applied: SD sets 320x240 when the camera lists that preview size
   * and otherwise becomes HD, which sets 640x480. Any other profile leaves the preview size
   * untouched. The preferred video size is only logged.
   */
  public static DordarenCall.VideoProfile configureVideoProfile(Camera.Parameters parameters, DordarenCall.VideoProfile videoProfile) {
    Camera.Size preferredSize = parameters.getPreferredPreviewSizeForVideo();
    if (preferredSize != null) {
      WL.i(TAG, "Preferred PreviewSize :{%dx%d}", preferredSize.width, preferredSize.height);
    }

    if (videoProfile == DordarenCall.VideoProfile.SD) {
      boolean qvgaSupported = false;
      StringBuilder sbBuilder = new StringBuilder();
      for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
        sbBuilder.append(" ").append(size.width).append("x").append(size.height).append(" ");
        if (size.width == QVGA_WIDTH && size.height == QVGA_HEIGHT) {
          qvgaSupported = true;
        }
      }
      WL.i(TAG, "Supported PictureSizes :{%s}", sbBuilder.toString());

      sbBuilder.setLength(0);
      for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
        sbBuilder.append(" ").append(size.width).append("x").append(size.height).append(" ");
      }
      WL.i(TAG, "Supported PreviewSizes :{%s}", sbBuilder.toString());

      // Fall back to VGA when QVGA is not available
      if (qvgaSupported) {
        parameters.setPreviewSize(QVGA_WIDTH, QVGA_HEIGHT);
      } else {
        // Reassigning the local lets the HD check below set 640x480, and makes the method return
        // HD instead of SD.
        videoProfile = DordarenCall.VideoProfile.HD;
      }
    }
    if (videoProfile == DordarenCall.VideoProfile.HD) {
      // Unlike the SD branch, this size is not checked against the supported list; if the camera
      // rejects it, setParameters in constructCamera may throw, and the camera is then released.
      parameters.setPreviewSize(VGA_WIDTH, VGA_HEIGHT);
    }
    return videoProfile;
  }

  public static int getSurfaceOrientation(int rotation) {
    switch (rotation) {
      case Surface.ROTATION_0:
        return 0;
      case Surface.ROTATION_90:
        return 90;
      case Surface.ROTATION_180:
        return 180;
      case Surface.ROTATION_270:
        return 270;
      default:
        return 0;
    }
  }

  /**
   * Bytes for a planar YUV 4:2:0 frame: the luma stride is the width rounded up to 16, and each of
   * the two half-height chroma planes uses half that stride rounded up to 16. For 320x240 this
   * gives 320*240 + 160*240/2*2 = 115200; a width of 100 gives strides of 112 and 64.
   */
  public static int getSizeBufferRequiredForYUVimage(int width, int height) {
    int align = 16;
    int aligned_width = (int) Math.ceil((double) width / (double) align) * align;
    int aligned_widthUV = (int) Math.ceil((double) (aligned_width / 2) / (double) align) * align;
    return aligned_width * height + aligned_widthUV * height / 2 * 2;
  }

  /**
   * Returns false for null parameters or when no flash modes are listed. Otherwise it sets torch
   * only if flash is requested and torch is listed, sets off in every other case, and returns
   * true.
   */
  public static boolean configureFlash(Camera.Parameters parameters, boolean flash) {
    WL.d(TAG, "updateFlash(%b)", flash);
    if (parameters == null) {
      return false;
    }

    List<String> modes = parameters.getSupportedFlashModes();
    if (modes == null || modes.isEmpty()) {
      WL.w(TAG, "No SupportedFlashModes");
      return false;
    }

    StringBuilder sbModes = new StringBuilder();
    for (String mode : modes) {
      sbModes.append(mode).append("  ");
    }
    WL.i(TAG, "SupportedFlashModes: " + sbModes.toString());

    String offMode = Camera.Parameters.FLASH_MODE_OFF;
    String torchMode = modes.contains(Camera.Parameters.FLASH_MODE_TORCH) ? Camera.Parameters.FLASH_MODE_TORCH : offMode;

    String flashMode = flash ? torchMode : offMode;
    WL.d(TAG, "updateFlash: %s -> %s", parameters.getFlashMode(), flashMode);
    parameters.setFlashMode(flashMode);
    return true;
  }

  public static boolean configureAutoFocus(Camera.Parameters parameters, boolean focusModeContinuous) {
    if (parameters == null) {
      return false;
    }

    List<String> focusModes = parameters.getSupportedFocusModes();
    if (focusModes == null || focusModes.isEmpty()) {
      WL.w(TAG, "No SupportedFocusModes");
      return false;
    }

    StringBuilder sbFocusModes = new StringBuilder();
    for (String mode : focusModes) {
      sbFocusModes.append(mode).append("  ");
    }
    WL.i(TAG, "SupportedFocusModes: " + sbFocusModes.toString());

    String autoMode = "";
    // Base mode priority is fixed, then auto, then infinity; with none listed it stays at its
    // initial value.
    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
      autoMode = Camera.Parameters.FOCUS_MODE_FIXED;
    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
      autoMode = Camera.Parameters.FOCUS_MODE_AUTO;
    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
      autoMode = Camera.Parameters.FOCUS_MODE_INFINITY;
    }

    String autoModeContinuous = autoMode;
    // Continuous video wins over continuous picture, and without either the continuous choice
    // falls back to the base mode. With modes {auto, continuous-picture}, true gives
    // continuous-picture and false gives auto.
    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
      autoModeContinuous = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
      autoModeContinuous = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
    }

    String focusMode = focusModeContinuous ? autoModeContinuous : autoMode;
    if (!focusMode.equals(parameters.getFocusMode())) {
      WL.i(TAG, "setFocusMode: " + focusMode);
      parameters.setFocusMode(focusMode);
      return true;
    }
    return false;
  }

  public static void dumpParameters(Camera.Parameters parameters) {
    WL.d(TAG, (parameters == null) ? "null" : parameters.flatten());
  }
}
