/*
 * Shows the local camera preview on a TextureView and passes each preview frame to the native call
 * as outgoing video. setCall posts to the UI thread and starts or stops the preview. The camera
 * opens only once a call exists and the surface texture is ready, so onSurfaceTextureAvailable
 * also runs startPreviewCamera. Frames arrive in one reused buffer that is re-queued after every
 * frame, and each is sent with an orientation taken first from the display and later from
 * OrientationHandler. Pausing stops the preview and hands the last frame to a StillPicThread,
 * which keeps resending it until resume or stop.
 */
package com.dordaren.sdk.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dordaren.sdk.WL;
import com.dordaren.sdk.Dordaren;
import com.dordaren.sdk.DordarenCall;
import com.dordaren.sdk.event.call.CallVideoOutSizeChangedEvent;
import com.dordaren.sdk.impl.util.CameraUtil;
import com.dordaren.sdk.impl.util.OrientationHandler;

import java.io.IOException;

public class MuclVideoOutPreviewSurface extends TextureView implements TextureView.SurfaceTextureListener, Camera.PreviewCallback, OrientationHandler.OrientationListener  {
    // ***********************************************
    // *
    // *            $ Private constants $
    // *
    // ***********************************************

    /**
     * Class TAG
     */
    private static final String TAG = "MUCL-MuclVideoOutPreviewSurface";

    // ***********************************************
    // *
    // *         $ Private class members $
    // *
    // ***********************************************

    private Camera camera;
    /**
     * Facing and sensor orientation of the open camera, used to pick the display rotation and the
     * outgoing video source.
     */
    private Camera.CameraInfo info;
    /**
     * Parameters read when the camera opens; flash and auto focus changes are applied to this same
     * object before being pushed back to the camera.
     */
    private Camera.Parameters parameters;
    private Camera.Size size;
    /**
     * The single callback buffer, sized for one YUV preview frame; it is also the last-frame
     * source for videoPause.
     */
    private byte[] buffer;
    /**
     * True when the display rotation puts the preview sideways (about 90 or 270 degrees), so
     * onMeasure swaps width and height.
     */
    private boolean portrait;

    private boolean isFlashEnabled;
    private boolean isAutoFocusEnabled = true;
    private boolean isVideoPaused;
    /**
     * -1 means no orientation yet; onPreviewFrame skips sending while it stays -1.
     */
    private  int sendOrientation = -1;

    /**
     * Orientation of the last frame actually sent, reused as the still picture's orientation when
     * video is paused.
     */
    private int lastSendOrientationInDegrees;

    protected MuclCall call;

    private OrientationHandler orientationHandler;


    // ***********************************************
    // *
    // *           $ Constructors $
    // *
    // ***********************************************

    public MuclVideoOutPreviewSurface(Context context) {
        super(context);
        init(context);
    }

    public MuclVideoOutPreviewSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MuclVideoOutPreviewSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        WL.d(TAG, "init()");
        setInitialOrientation(context);
        setSurfaceTextureListener(this);
        setVisibility(GONE);
        // The fourth argument and the correction setters below are passed straight to
        // OrientationHandler, whose results arrive through onOrientationChanged.
        orientationHandler = new OrientationHandler(this, context, SensorManager.SENSOR_DELAY_NORMAL, true);
    }

    private void setInitialOrientation(Context context) {
        WL.d(TAG, "setInitialOrientation()");

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int windowsRotation = wm.getDefaultDisplay().getRotation();
        int deviceOrientation = getResources().getConfiguration().orientation;
        int rotation = 0;
        switch (windowsRotation) {
            case Surface.ROTATION_0: rotation = 0; break;
            case Surface.ROTATION_90: rotation = 90; break;
            case Surface.ROTATION_180: rotation = 180; break;
            case Surface.ROTATION_270: rotation = 270; break;
        }

        // When the configuration agrees with the rotation (portrait at 0/180, landscape at
        // 90/270), the angle is moved back 90 degrees. Portrait at ROTATION_0 gives (0+360-90)%360
        // = 270, landscape at ROTATION_90 gives 0, and portrait at ROTATION_90 stays 90.
        if ((deviceOrientation == Configuration.ORIENTATION_PORTRAIT && (windowsRotation == Surface.ROTATION_0 || windowsRotation == Surface.ROTATION_180))
                || (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE && (windowsRotation == Surface.ROTATION_90 || windowsRotation == Surface.ROTATION_270))) {
            rotation = (rotation + 360 - 90) % 360;
        }
        sendOrientation = rotation;
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        // Replaces the initial value, so sending uses sensor-based orientation once the handler
        // reports.
        sendOrientation = newOrientation;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Orientation updates are enabled only while the view is attached, and only if the handler
        // can detect orientation.
        if (orientationHandler != null && orientationHandler.canDetectOrientation()) {
            orientationHandler.disable();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        if (orientationHandler != null && orientationHandler.canDetectOrientation()) {
            orientationHandler.enable();
        }
        super.onAttachedToWindow();
    }

    // ***********************************************
    // *
    // *              $ Camera control $
    // *
    // ***********************************************



    private void resetValues() {
        // Also stops any still-picture sender and resets flash and focus flags, so a reopened
        // camera starts unpaused with auto focus on. It drops the camera reference without
        // releasing it; callers release first.
        stopStillThread();
        isVideoPaused = false;
        isFlashEnabled = false;
        isAutoFocusEnabled = true;
        camera = null;
        info = null;
        parameters = null;
        size = null;
    }

    /**
     * Start preview on camera.
     */
    protected void startPreviewCamera() {
        WL.d(TAG, "startPreviewCamera()");
        // Made visible before the early returns. If the texture is not ready yet,
        // onSurfaceTextureAvailable calls this method again once it is.
        setVisibility(VISIBLE);
        if (call == null || camera != null || getSurfaceTexture() == null) {
            return; // No call, camera already open or no surface yet
        }
        if (isVideoPaused) {
            stopStillThread();
            isVideoPaused = false;
        }
        // Opens the camera for the call's requested source and profile. A null result or a missing
        // camera leaves the surface visible without a preview.
        Pair<Camera, Camera.CameraInfo> resp = CameraUtil.constructCamera(call.videoOutSource, call.videoOutProfile, isAutoFocusEnabled);
        if (resp == null || resp.first == null) {
            return;
        }
        camera = resp.first;
        info = resp.second;
        parameters = camera.getParameters();
        size = parameters.getPreviewSize();
        //Reset actual call source to match the source that is used
        call.videoOutSource = info.facing == Camera.CameraInfo.CAMERA_FACING_BACK ? DordarenCall.VideoSource.BACK : DordarenCall.VideoSource.FRONT;

        // Display orientation must be set from the current display rotation before preview starts.
        updateCameraDisplayOrientation(((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation());

        try {
            camera.setPreviewTexture(getSurfaceTexture());
        } catch (IOException e) {
            WL.e(TAG, "Error setPreviewTexture", e);
            // The camera is released here because resetValues only clears the reference.
            camera.release();
            resetValues();
            return;
        }
        // Frames are delivered only into queued buffers, so this one buffer must be re-added after
        // every frame (see onPreviewFrame's finally).
        buffer = new byte[CameraUtil.getSizeBufferRequiredForYUVimage(size.width, size.height)];
        camera.addCallbackBuffer(buffer);
        camera.setPreviewCallbackWithBuffer(MuclVideoOutPreviewSurface.this);
        camera.startPreview();
        // Requests a layout so onMeasure can size the view from the now-known preview size and
        // orientation.
        requestLayout();

    }

    /**
     * Stop preview on camera.
     */
    protected synchronized void stopPreviewCamera(boolean hide) {
        WL.d(TAG, "stopPreviewCamera(hide=%s)", hide);
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame arrives for a
            // released camera.
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        resetValues();
        // With hide false (texture destroyed), the view stays visible so a new texture can restart
        // the preview.
        if (hide) {
            setVisibility(GONE);
        }
    }

    /**
     * Update device UI orientation related to the surface orientation
     * @param rotation Surface rotation
     */
    private synchronized void updateCameraDisplayOrientation(int rotation) {
        WL.d(TAG, "setDisplayOrientation(rotation=%d)", rotation);
        if (camera != null && info != null) {
            int degrees = CameraUtil.getSurfaceOrientation(rotation);
            int result;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Front camera: add the display angle, then mirror. With orientation 270 at 0
                // degrees, (270+0)%360 = 270, then (360-270)%360 = 90. Back camera with
                // orientation 90 at 0 degrees gives (90-0+360)%360 = 90.
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else {
                result = (info.orientation - degrees + 360) % 360;
            }
            camera.setDisplayOrientation(result);

            // Set if the image is in portrait or in landscape
            portrait = result > 45 && result <= 135 || result > 225 && result <= 315;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (camera == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (parameters == null) {
            parameters = camera.getParameters();
        }

        // Gets the preview size from the cached parameters and swaps its sides in portrait, so
        // 640x480 is treated as 480x640.
        Camera.Size size = parameters.getPreviewSize();
        if (portrait) {
            int tmp = size.width;
            size.width = size.height;
            size.height = tmp;
        }
        double x = (double) MeasureSpec.getSize(widthMeasureSpec) / size.width;
        double y = (double) MeasureSpec.getSize(heightMeasureSpec) / size.height;

        // Takes the larger scale, so the preview fills both dimensions and overflows one of them.
        // For a 480x640 preview in 1080x1920, x = 2.25 and y = 3, giving 1440x1920.
        double ratio = Math.max(x, y);
        size.width = (int) (size.width * ratio);
        size.height = (int) (size.height * ratio);
        setMeasuredDimension(size.width, size.height);
    }

    // ***********************************************
    // *
    // *          $ Camera callbacks $
    // *
    // ***********************************************

    @Override
    public synchronized void onPreviewFrame(byte[] buffer, Camera camera) {
        // A frame arriving after the call is cleared stops and hides the preview.
        if (call == null) {
            stopPreviewCamera(true);
            return;
        }

        try {
            // Frames are dropped, but the buffer is still re-queued in finally, while video
            // sending is off or no orientation is known yet.
            if (!call.isSendingVideo || sendOrientation == -1) {
                return;
            }

            int channelSendOrientation = sendOrientation;
            // Back camera frames swap 90 and 270; 0 and 180 pass unchanged.
            if(call.videoOutSource == DordarenCall.VideoSource.BACK){
                if(channelSendOrientation == 90){
                    channelSendOrientation = 270;
                } else if(channelSendOrientation == 270){
                    channelSendOrientation = 90;
                }
            }

            // The size event fires only for the first frame or after a preview size change.
            if (call.videoOutSize == null || call.videoOutSize.width != size.width || call.videoOutSize.height != size.height) {
                call.videoOutSize = DordarenCall.Size.create(call.videoOutSize, size.width, size.height);
                Dordaren.eventBus().fire(new CallVideoOutSizeChangedEvent(call, size.height, size.width));
            }
            lastSendOrientationInDegrees = channelSendOrientation;

            call.mucl.nCallSendVideoFrame(call.callId, buffer, size.width, size.height, channelSendOrientation);
        } catch (Exception e) {
            WL.e(TAG, e.getMessage());
        } finally {
            // Always returns the buffer so the next frame can be delivered, even after a skip or
            // an exception.
            camera.addCallbackBuffer(this.buffer);
        }
    }

    // ***********************************************
    // *
    // *     $ Call management & configuration $
    // *
    // ***********************************************

    /**
     * Set a call associated to this thumbnail.
     * When the call is null, the preview is stopped and this view is hidden;
     * otherwise the preview is started if the call is sending video.
     * @param call Call to associate to this view
     */
    protected synchronized void setCall(final MuclCall call) {
        // The call assignment and the start or stop run later on the UI thread via post, so the
        // lock covers only the posting.
        WL.d(TAG, "setCall(call=%d)", call == null ? -1 : call.getCallId());
        post(new Runnable() {
            @Override
            public void run() {
                MuclVideoOutPreviewSurface.this.call = call;
                if (call == null) {
                    stopPreviewCamera(true);
                } else if (call.isSendingVideo){
                    startPreviewCamera();
                }
            }
        });
    }

    public void setUseDeviceOrientation(boolean use) {
        WL.d(TAG, "setUseDeviceOrientation(use=%s)", use);
        orientationHandler.setUseDeviceOrientation(use);
    }

    public void setDeviceCorrection(int degree) {
        WL.d(TAG, "setDeviceCorrection(correction=%d)", degree);
        orientationHandler.setCorrection(degree);
    }

    // ***********************************************
    // *
    // *       $ Preview Surface listener $
    // *
    // ***********************************************

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        WL.d(TAG, "onSurfaceTextureAvailable(%d, %d)", width, height);
        startPreviewCamera();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopPreviewCamera(false);
        // Returning true lets the TextureView release the SurfaceTexture; the camera is stopped
        // without hiding the view.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        WL.d(TAG, "onSurfaceTextureSizeChanged(%d, %d)", width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}



    // ***********************************************
    // *
    // *            $ Utility methods $
    // *
    // ***********************************************


    @SuppressWarnings("UnusedDeclaration")
    protected static MuclVideoOutPreviewSurface findSurface(FrameLayout frame) {
        if(frame == null) {
            return null;
        }
        for(int i = 0; i < frame.getChildCount(); i++) {
            View view = frame.getChildAt(i);
            if(view instanceof MuclVideoOutPreviewSurface) {
                return (MuclVideoOutPreviewSurface) view;
            }
        }
        return null;
    }

    /**
     * Resume a paused video
     * @return true if previous state was paused
     */
    public boolean videoResume() {
        // Returns false without effect unless videoPause succeeded earlier.
        if (!isVideoPaused) {
            return false;
        }
        WL.d(TAG, "videoResume()");
        stopStillThread();
        isVideoPaused = false;
        // If the camera was released during the pause, for example when the texture was destroyed,
        // the preview is reopened. Otherwise the buffer and callback are re-queued and the preview
        // restarts.
        if (camera == null) {
            startPreviewCamera();
        } else {
            camera.addCallbackBuffer(buffer);
            camera.setPreviewCallbackWithBuffer(this);
            camera.startPreview();
        }
        return true;
    }

    /**
     * Pause video and send still pic continuouly to remote
     * @return true if previous state was resumed
     */

    public boolean videoPause() {
        // Needs an open camera and a filled buffer, because the still picture is built from the
        // last preview frame.
        if (isVideoPaused || buffer == null || camera == null) {
            return false;
        }
        WL.d(TAG, "videoPause()");
        stopStillThread();
        isVideoPaused = true;
        // StillPicThread copies the buffer and sends that copy every 40 ms with the last sent
        // orientation until it is interrupted.
        stillPicThread = new StillPicThread(buffer, size.width, size.height, lastSendOrientationInDegrees, call);
        camera.stopPreview();
        stillPicThread.start();
        return true;
    }

    protected StillPicThread stillPicThread;

    /**
     * Stop still pic thread. @see StillPicThread
     */
    private void stopStillThread() {
        // Interrupting ends the thread's send loop; clearing the field lets a later pause start a
        // new thread.
        if(stillPicThread != null) {
            stillPicThread.interrupt();
            stillPicThread = null;
        }
    }

    /**
     * Switch Flash on/off
     * @return true if the flash setting has been changed, false otherwise
     */
    public boolean setFlashEnabled(boolean useFlash) {
        WL.d(TAG, "setFlashEnabled(%b)", useFlash);
        // Returns false with no camera, no change, or when CameraUtil cannot configure the flash;
        // the flag changes only after the parameters are applied.
        if (camera == null || useFlash == isFlashEnabled) {
            return false;
        }
        if (!CameraUtil.configureFlash(parameters, useFlash)) {
            return false;
        }
        camera.setParameters(parameters);
        isFlashEnabled = useFlash;
        return true;
    }


    /**
     * Switch auto focus on/off
     * @return true if the auto focus setting has been changed, false otherwise
     */
    public boolean setAutoFocusEnabled(boolean autoFocus) {
        WL.d(TAG, "setAutoFocusEnabled(%b)", autoFocus);
        // Returns false with no camera, no change, or when configuration fails; the flag is kept
        // in step with what was applied.
        if (camera == null || autoFocus == isAutoFocusEnabled) {
            return false;
        }
        if (!CameraUtil.configureAutoFocus(parameters, autoFocus)) {
            return false;
        }
        camera.setParameters(parameters);
        isAutoFocusEnabled = autoFocus;
        return true;
    }

    /**
     * @return Is flash used for video.
     */
    @SuppressWarnings("UnusedDeclaration")
    public boolean isFlashEnabled() {
        return isFlashEnabled;
    }

    /**
     * @return Is auto focus used for video.
     */
    @SuppressWarnings("UnusedDeclaration")
    public boolean isAutoFocusEnabled() {
        return isAutoFocusEnabled;
    }

    /**
     * @return Is video paused.
     */
    @SuppressWarnings("UnusedDeclaration")
    public boolean isVideoPaused() {
        return isVideoPaused;
    }

}
