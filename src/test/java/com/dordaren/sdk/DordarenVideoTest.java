/*
 * Tests a call's video and screen-share paths against the ShadowMucl engine stub under
 * Robolectric. Camera pictures are fed in through the shadow camera's preview callback, and the
 * engine side is checked on the ShadowMucl.Call record for the call id, which counts frames and
 * keeps the last size and rotation. Received video and screen share are checked through their
 * frames and through size events caught by the base class recorder. idle() drains the main looper
 * so posted work and event delivery finish before each assertion, and waitFor polls for results
 * that arrive on their own schedule.
 */
package com.dordaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dordaren.sdk.event.call.CallReceivingScreenShareChangedEvent;
import com.dordaren.sdk.event.call.CallReceivingVideoChangedEvent;
import com.dordaren.sdk.event.call.CallScreenShareSizeChangedEvent;
import com.dordaren.sdk.event.call.CallSendingScreenShareChangedEvent;
import com.dordaren.sdk.event.call.CallSendingVideoChangedEvent;
import com.dordaren.sdk.event.call.CallVideoOutSizeChangedEvent;
import com.dordaren.sdk.event.call.CallVideoSizeChangedEvent;
import com.dordaren.sdk.event.call.ReceivingScreenShareChangedEvent;
import com.dordaren.sdk.event.call.ReceivingVideoChangedEvent;
import com.dordaren.sdk.event.call.VideoOutProfileChangedEvent;
import com.dordaren.sdk.exception.DordarenUnsupportedOperationException;
import com.dordaren.sdk.impl.MUCLConstants;
import com.dordaren.sdk.impl.MuclCall;
import com.dordaren.sdk.impl.MuclInSurface;
import com.dordaren.sdk.impl.ShadowMucl;
import com.dordaren.sdk.view.DordarenScreenShareInFrame;
import com.dordaren.sdk.view.DordarenVideoInFrame;
import com.dordaren.sdk.view.DordarenVideoOutPreviewFrame;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class DordarenVideoTest extends CallTestBase {

    /**
     * One 320x240 picture at 1.5 bytes per pixel (76800 luma bytes plus half as much chroma), the
     * 115200-byte buffer fed into every preview callback in these tests.
     */
    private final byte[] frame = new byte[320 * 240 * 3 / 2];

    @Test
    public void cameraFramesReachTheEngineWithTheirSizeAndRotation() {
        DordarenCall call = callBob();
        DordarenVideoOutPreviewFrame out = new DordarenVideoOutPreviewFrame(activity);
        Camera camera = startPreview(call, out);
        assertSame(out, call.getVideoOut());
        assertEquals(View.VISIBLE, out.getChildAt(0).getVisibility());
        // Hands the buffer to the preview callback as if the camera had just filled it, which is
        // what makes the frame, size and rotation reach the engine record.
        shadowOf(camera).invokePreviewCallback(frame);
        ShadowMucl.Call sent = ShadowMucl.call(call.getCallId());
        assertEquals(1, sent.framesSent);
        assertEquals(320, sent.frameWidth);
        assertEquals(240, sent.frameHeight);
        assertEquals(270, sent.frameRotation);
        // The out-size event carries the same 320x240 that was sent, and getVideoOutSize reports
        // it too.
        CallVideoOutSizeChangedEvent size = last(CallVideoOutSizeChangedEvent.class);
        assertEquals(320, size.getVideoWidth());
        assertEquals(240, size.getVideoHeight());
        assertEquals(320, call.getVideoOutSize().width);

        // After videoStop the sent count must stay at one, the size is cleared to null and the
        // preview surface goes back to GONE.
        call.videoStop();
        // A frame that comes before the camera stops is skipped, and its buffer handed back.
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(1, sent.framesSent);
        assertEquals(3, shadowOf(camera).getAddedCallbackBuffers().size());
        assertFalse(last(CallSendingVideoChangedEvent.class).isSendingVideo());
        assertFalse(call.isSendingVideo());
        assertNull(call.getVideoOutSize());
        assertEquals(View.GONE, out.getChildAt(0).getVisibility());
        call.videoStart();
        assertTrue(last(CallSendingVideoChangedEvent.class).isSendingVideo());
        // getVideoOut is only checked after idle(), because the removal finishes through the main
        // looper.
        call.removeVideoOut();
        idle();
        assertNull(call.getVideoOut());
        assertEquals(View.GONE, out.getChildAt(0).getVisibility());
    }

    @Test
    public void cameraSourceFlashFocusAndOrientation() {
        // The accelerometer is registered with the shadow sensor manager before any frame exists,
        // so it is there when the frame looks for one.
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        DordarenCall call = callBob();
        DordarenVideoOutPreviewFrame out = new DordarenVideoOutPreviewFrame(activity);
        startPreview(call, out);

        // With only the front camera present, asking for BACK has no effect and the source stays
        // FRONT.
        call.setVideoSource(DordarenCall.VideoSource.BACK);
        idle();
        assertEquals(DordarenCall.VideoSource.FRONT, call.getVideoOutSource());
        // Adds a back-facing camera under id 1, so the second request for BACK can succeed.
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
        // Keeps the open front camera so the test can check that switching releases it.
        Camera front = camera(out);
        call.setVideoSource(DordarenCall.VideoSource.BACK);
        idle();
        assertEquals(DordarenCall.VideoSource.BACK, call.getVideoOutSource());
        assertTrue(shadowOf(front).isReleased());
        shadowOf(camera(out)).invokePreviewCallback(frame);
        // A back-camera frame goes out with rotation 90, where the front camera gave 270 in the
        // first test.
        assertEquals(90, ShadowMucl.call(call.getCallId()).frameRotation);

        // The second identical flash request returns false, so the result shows whether the
        // setting changed, not what it is now.
        assertTrue(call.setFlashEnabled(true));
        assertTrue(call.isFlashEnabled());
        assertFalse(call.setFlashEnabled(true));
        assertTrue(call.isAutoFocusEnabled());
        assertFalse(call.setAutoFocusEnabled(false));

        out.setUseDeviceOrientation(true);
        // Gravity of -9.8 on the x axis puts the device on its side; with device orientation on,
        // the next frame's rotation moves from 90 to 180.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {-9.8f, 0, 0}).setTimestamp(1).build());
        shadowOf(camera(out)).invokePreviewCallback(frame);
        assertEquals(180, ShadowMucl.call(call.getCallId()).frameRotation);
        // A correction of 180 on top of that gives 270 for the following frame.
        out.setDeviceCorrection(180);
        shadowOf(camera(out)).invokePreviewCallback(frame);
        assertEquals(270, ShadowMucl.call(call.getCallId()).frameRotation);

        // The frame is taken away before the camera's restart runs.
        Camera back = camera(out);
        call.setVideoSource(DordarenCall.VideoSource.FRONT);
        call.removeVideoOut();
        idle();
        // The back camera is released even though the frame was removed before the queued source
        // switch ran.
        assertTrue(shadowOf(back).isReleased());
    }

    /** A camera that refuses any parameters. */
    @Implements(Camera.class)
    public static class ShadowRefusingCamera extends ShadowCamera {
        /**
         * Static because Robolectric makes the shadow instances itself; the test clears it first
         * and reads it after the preview starts.
         */
        static boolean released;

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            // Every setParameters call fails, which drives the preview start down its error path.
            throw new RuntimeException("refused");
        }

        @Implementation
        protected void release() {
            released = true;
            // Calls the ShadowCamera release as well, so the shadow's own released state stays
            // correct.
            super.release();
        }
    }

    @Test
    @Config(shadows = ShadowRefusingCamera.class)
    public void cameraThatRefusesItsParametersIsReleased() {
        ShadowRefusingCamera.released = false;
        // Starting a preview on a camera whose parameters fail must still leave that camera
        // released rather than held open.
        startPreview(callBob(), new DordarenVideoOutPreviewFrame(activity));
        assertTrue(ShadowRefusingCamera.released);
    }

    @Test
    public void pausedVideoKeepsSendingTheLastPicture() {
        // Cast to MuclCall for the pause and resume methods used below.
        MuclCall call = (MuclCall) callBob();
        Camera camera = startPreview(call, new DordarenVideoOutPreviewFrame(activity));
        // One real picture is delivered first, so there is a last picture to repeat while paused.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(call.videoPause());
        assertTrue(call.isVideoPaused());
        // A second pause returns false because the call is already paused.
        assertFalse(call.videoPause());
        ShadowMucl.Call sent = ShadowMucl.call(call.getCallId());
        // No further camera frames are delivered, so reaching four sent frames shows the paused
        // call repeats the last picture, still at 320 wide.
        waitFor("still pictures", () -> sent.framesSent >= 4);
        assertEquals(320, sent.frameWidth);
        assertTrue(call.videoResume());
        assertFalse(call.isVideoPaused());
        // Resuming leaves the camera previewing, so real frames can take over again.
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void outProfileFollowsTheOtherSideUnlessLocked() {
        DordarenCall call = callBob();
        DordarenVideoOutPreviewFrame out = new DordarenVideoOutPreviewFrame(activity);
        Camera sd = startPreview(call, out);
        // The other side asks for HD; after idle() the out profile is HD and a new event built
        // from the call reports the same.
        ShadowMucl.askForOutProfile(call.getCallId(), true);
        idle();
        assertEquals(DordarenCall.VideoProfile.HD, call.getVideoOutProfile());
        assertEquals(DordarenCall.VideoProfile.HD, new VideoOutProfileChangedEvent(call).getVideoOutProfile());
        // An HD switch opens a different Camera object, and its frames go out 640 wide instead of
        // 320.
        assertNotSame(sd, camera(out));
        shadowOf(camera(out)).invokePreviewCallback(frame);
        assertEquals(640, ShadowMucl.call(call.getCallId()).frameWidth);

        // While locked, a request for SD from the other side leaves the profile at HD.
        call.lockVideoOutProfile();
        assertTrue(call.isVideoOutProfileLocked());
        ShadowMucl.askForOutProfile(call.getCallId(), false);
        assertEquals(DordarenCall.VideoProfile.HD, call.getVideoOutProfile());
        call.unlockVideoOutProfile();
        assertFalse(call.isVideoOutProfileLocked());
        // Once unlocked, the same SD request takes effect.
        ShadowMucl.askForOutProfile(call.getCallId(), false);
        assertEquals(DordarenCall.VideoProfile.SD, call.getVideoOutProfile());
    }

    @Test
    public void receivedVideoReachesTheFrameWithItsSizeAndProfile() {
        DordarenCall call = callBob();
        // Both receiving-video events are already recorded by the time callBob returns.
        assertTrue(last(CallReceivingVideoChangedEvent.class).isReceivingVideo());
        assertTrue(last(ReceivingVideoChangedEvent.class).isReceivingVideo());
        DordarenVideoInFrame in = attach(new DordarenVideoInFrame(activity));
        call.setVideoIn(in);
        assertSame(in, call.getVideoIn());
        // Setting the video-in frame makes its surface visible before any picture has arrived.
        assertEquals(View.VISIBLE, in.getChildAt(0).getVisibility());
        // The first received frame is 640x480 and the in profile reads HD.
        waitFor("the first frame", () -> !events(CallVideoSizeChangedEvent.class).isEmpty());
        CallVideoSizeChangedEvent size = last(CallVideoSizeChangedEvent.class);
        assertEquals(640, size.getVideoWidth());
        assertEquals(480, size.getVideoHeight());
        assertEquals(640, call.getVideoInSize().width);
        assertEquals(DordarenCall.VideoProfile.HD, call.getVideoInProfile());

        // Asking for SD makes incoming frames drop to 320 wide, and the size event carries the SD
        // profile.
        call.setInVideoProfile(DordarenCall.VideoProfile.SD);
        waitFor("smaller frames", () -> last(CallVideoSizeChangedEvent.class).getVideoWidth() == 320);
        assertEquals(320, call.getVideoInSize().width);
        assertEquals(DordarenCall.VideoProfile.SD, call.getVideoInProfile());
        assertEquals(DordarenCall.VideoProfile.SD, last(CallVideoSizeChangedEvent.class).getVideoProfile());

        call.setScaleMode(MuclInSurface.ScaleMode.CROP);
        assertEquals(MuclInSurface.ScaleMode.CROP, call.getScaleMode());
        call.setVideoInFilterBitmap(true);
        // getVideoIn is null at once, but the surface only goes GONE after idle().
        call.removeVideoIn(0);
        assertNull(call.getVideoIn());
        idle();
        assertEquals(View.GONE, in.getChildAt(0).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void receivedPictureTurnsWithTheDeviceWhenFollowing() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        DordarenCall call = callBob();
        DordarenVideoInFrame in = attach(new DordarenVideoInFrame(activity));
        call.setVideoIn(in);
        in.setDisplayFollowDeviceOrientation(true);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {-9.8f, 0, 0}).setTimestamp(1).build());
        // 640x480 in 200x150: upright it fills the surface, turned a quarter it stands 112 wide.
        MuclInSurface.DrawerRunnable drawer = ReflectionHelpers.getField(in.getChildAt(0), "runnable");
        Bitmap shown = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        waitFor("the turned picture", () -> {
            drawer.draw(new Canvas(shown));
            // Turned, the 480x640 picture scaled to height 150 is 150*480/640 = 112.5 wide,
            // leaving about 44 black columns on each side; x=30 falls in a bar, while (100, 2) is
            // inside the picture.
            return shown.getPixel(30, 75) == Color.BLACK && shown.getPixel(100, 2) != Color.BLACK;
        });
        in.setDisplayFollowDeviceOrientation(false);
        waitFor("the upright picture", () -> {
            drawer.draw(new Canvas(shown));
            // Upright, the picture fills the whole 200x150 surface, so x=30 is no longer black.
            return shown.getPixel(30, 75) != Color.BLACK;
        });
    }

    @Test
    public void screenShareIsCapturedEverySecondAndSent() {
        DordarenCall call = callBob();
        TextView shared = attach(new TextView(activity));
        shared.setText("shared screen");
        // The TextView is the content that gets captured; sending starts and fires the sending
        // event at once.
        call.screenShareStart(shared);
        assertTrue(last(CallSendingScreenShareChangedEvent.class).isSendingScreenShare());
        ShadowMucl.Call sent = ShadowMucl.call(call.getCallId());
        waitFor("two captures", () -> sent.screenFramesSent >= 2);
        // Captures are the size of the shared view, 200x150.
        assertEquals(200, sent.screenWidth);
        assertEquals(150, sent.screenHeight);
        call.screenShareStop();
        assertFalse(last(CallSendingScreenShareChangedEvent.class).isSendingScreenShare());
        assertFalse(call.isSendingScreenShare());
    }

    @Test
    public void screenShareFromTheOtherSideIsShown() {
        DordarenCall call = callBob();
        DordarenScreenShareInFrame in = attach(new DordarenScreenShareInFrame(activity));
        call.setScreenShareIn(in);
        // ShadowMucl stands in for the other side starting a share in the RECV direction.
        ShadowMucl.shareScreen(call.getCallId(), true, MUCLConstants.Call.VideoDirection.RECV);
        assertTrue(last(CallReceivingScreenShareChangedEvent.class).isReceivingScreenShare());
        assertTrue(last(ReceivingScreenShareChangedEvent.class).isReceivingScreenShare());
        assertEquals(View.VISIBLE, in.getChildAt(0).getVisibility());
        waitFor("the shared screen", () -> !events(CallScreenShareSizeChangedEvent.class).isEmpty());
        CallScreenShareSizeChangedEvent size = last(CallScreenShareSizeChangedEvent.class);
        // The received shared screen is 1280x720, and getScreenShareInSize reports the same width.
        assertEquals(1280, size.getScreenShareWidth());
        assertEquals(720, size.getScreenShareHeight());
        assertEquals(1280, call.getScreenShareInSize().width);

        // When the other side stops, receiving reports false and the surface goes GONE.
        ShadowMucl.shareScreen(call.getCallId(), false, MUCLConstants.Call.VideoDirection.RECV);
        assertFalse(call.isReceivingScreenShare());
        assertEquals(View.GONE, in.getChildAt(0).getVisibility());
        call.removeScreenShareIn();
        // After the frame is removed, a share in the BOTH direction throws
        // DordarenUnsupportedOperationException.
        assertThrows(DordarenUnsupportedOperationException.class,
                () -> ShadowMucl.shareScreen(call.getCallId(), true, MUCLConstants.Call.VideoDirection.BOTH));
    }

    @Test
    public void touchesOnTheFramesReachTheirListeners() {
        List<MotionEvent> touches = new ArrayList<>();
        DordarenVideoInFrame video = attach(new DordarenVideoInFrame(activity));
        // Every touch delivered to either listener is added to the same list.
        video.setOnVideoInFrameTouchListener(touches::add);
        DordarenScreenShareInFrame screen = attach(new DordarenScreenShareInFrame(activity));
        // The cast picks the frame's own listener type for this setOnTouchListener call.
        screen.setOnTouchListener((DordarenScreenShareInFrame.OnDordarenScreenShareInFrameTouchListener) touches::add);
        // Both surfaces start GONE, as the last test checks, so they are made visible and laid out
        // with idle() before the touch.
        video.getChildAt(0).setVisibility(View.VISIBLE);
        screen.getChildAt(0).setVisibility(View.VISIBLE);
        idle();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // The same ACTION_DOWN goes to both frames; each consumes it and each listener records it
        // once.
        assertTrue(video.dispatchTouchEvent(down));
        assertTrue(screen.dispatchTouchEvent(down));
        assertEquals(2, touches.size());
    }

    @Test
    public void framesFromCodeOrXmlHoldTheirSurfaceHidden() {
        // Covers the plain constructor and the attribute-set constructors used when frames are
        // inflated from XML.
        View[] frames = {
            new DordarenVideoInFrame(activity),
            new DordarenVideoOutPreviewFrame(activity, Robolectric.buildAttributeSet().build()),
            new DordarenScreenShareInFrame(activity, Robolectric.buildAttributeSet().build())
        };
        for (View frame : frames) {
            View surface = ((android.view.ViewGroup) frame).getChildAt(0);
            assertTrue(surface instanceof android.view.TextureView);
            assertEquals(View.GONE, surface.getVisibility());
        }
    }
}
