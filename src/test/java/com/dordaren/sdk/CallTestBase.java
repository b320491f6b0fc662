/*
 * Adds to EngineTestBase what call tests need. Before each test it registers a front camera,
 * starts a bare Activity whose content is a single FrameLayout, and puts bob online in ShadowMucl.
 * Subclasses sign alice in and call bob with callBob, hang views into the layout with attach, and
 * start the camera preview with startPreview, which hands the TextureView a texture and fires its
 * listener. waitFor polls a condition while idling, for results that need real time to pass.
 */
package com.dordaren.sdk;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.dordaren.sdk.impl.ShadowMucl;
import com.dordaren.sdk.view.DordarenVideoOutPreviewFrame;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Adds the host's parts for calls: an activity to hold the views, a front camera, and bob online. */
public abstract class CallTestBase extends EngineTestBase {

    protected Activity activity;
    private FrameLayout root;

    @Before
    public void setUpHost() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        ShadowMucl.putOnline("bob", "Bob");
    }

    protected static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Orientation 270 is set on every camera added this way, whatever way it faces.
        info.orientation = 270;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** alice signs in and calls bob. */
    protected DordarenCall callBob() {
        signIn("alice").createCall("bob");
        // Returns the engine's current call; DordarenCallTest checks that this is the same object
        // as the one in CallCreatedEvent.
        return Dordaren.instance().getCurrentCall();
    }

    protected <V extends View> V attach(V view) {
        // Each view gets a fixed 200x150 box, the same size that startPreview passes for the
        // texture, and idle lets layout and posted work run before the view is returned.
        root.addView(view, new FrameLayout.LayoutParams(200, 150));
        idle();
        return view;
    }

    /** Gives the preview its SurfaceTexture as the display would; returns the camera it opened. */
    protected Camera startPreview(DordarenCall call, DordarenVideoOutPreviewFrame frame) {
        call.setVideoOut(attach(frame));
        idle();
        TextureView surface = (TextureView) frame.getChildAt(0);
        SurfaceTexture texture = new SurfaceTexture(0);
        surface.setSurfaceTexture(texture);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 200, 150);
        // The camera comes from the child's private field, so it is null if the preview opened
        // none.
        return camera(frame);
    }

    protected static Camera camera(DordarenVideoOutPreviewFrame frame) {
        return ReflectionHelpers.getField(frame.getChildAt(0), "camera");
    }

    /** Delivers events until the condition holds, for up to five seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Five seconds expressed in nanoseconds; nanoTime is used because it does not jump when
        // the wall clock is changed.
        long end = System.nanoTime() + 5_000_000_000L;
        while (true) {
            idle();
            // The condition is checked after each idle, so work posted to the main looper has run.
            // The timeout is checked only after a failed check, so a condition that holds on the
            // last pass still succeeds.
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
