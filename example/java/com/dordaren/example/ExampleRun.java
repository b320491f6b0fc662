/*
 * Runs ExampleActivity end to end in one Robolectric test and prints what happened rather than
 * asserting it. The test resets ShadowMucl, registers the app id, puts bob online and adds a front
 * camera, then starts the activity with the three extras. It idles the main looper so the connect,
 * sign-in and call handlers run. Next it starts the camera preview by hand and feeds it preview
 * frames for about three seconds. It prints the status line, the events seen and the video each
 * side got, then destroys the activity and resets ShadowMucl again.
 */
package com.dordaren.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;

import com.dordaren.sdk.Dordaren;
import com.dordaren.sdk.impl.ShadowMucl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs ExampleActivity here: Robolectric plays Android and the stand-in plays the service and bob.
 * Set -Dexample.app, -Dexample.user and -Dexample.contact to change who calls whom.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws InterruptedException {
        String appId = System.getProperty("example.app", "example-app");
        String userId = System.getProperty("example.user", "alice");
        String contact = System.getProperty("example.contact", "bob");
        ShadowMucl.reset();
        ShadowMucl.registerAppId(appId);
        ShadowMucl.putOnline("bob", "Bob");
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera 0 as front-facing so the preview has a front camera to open.
        ShadowCamera.addCameraInfo(0, front);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_APP_ID, appId)
                .putExtra(ExampleActivity.EXTRA_USER_ID, userId)
                .putExtra(ExampleActivity.EXTRA_CONTACT, contact);
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        ExampleActivity activity = controller.get();
        // Runs the queued main-thread work so the listener's handlers run before the preview is
        // set up.
        shadowOf(Looper.getMainLooper()).idle();

        // The display hands the preview its texture; the camera then delivers a frame every 40 ms.
        TextureView preview = (TextureView) activity.videoOut.getChildAt(0);
        // The size passed to the callback matches the 320x240 frames fed in the loop below.
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 240);
        // Reads the preview's private camera field; if the preview opened no camera it stays null
        // and no frames are fed.
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        // 75 rounds of 40 ms give about 3 seconds of frames, and idling after each sleep lets the
        // main-thread work the SDK queued run.
        for (int i = 0; i < 75; i++) {
            if (camera != null) {
                // 320 * 240 * 3 / 2 = 115200 bytes, the size of one 320x240 frame at 12 bits per
                // pixel, such as the NV21 preview layout.
                shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
            }
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Status line: " + activity.status.getText());
        System.out.println("Events seen: " + activity.listener.seen);
        if (activity.call != null) {
            // Looks up ShadowMucl's record of this call by its id to see how many frames reached
            // the other side, and their size.
            ShadowMucl.Call sent = ShadowMucl.call(activity.call.getCallId());
            System.out.println(contact + " received " + sent.framesSent + " frames of " + sent.frameWidth + "x" + sent.frameHeight
                    + " from " + userId);
            // getVideoInSize is null until incoming video has arrived, and the line prints none in
            // that case.
            System.out.println(userId + " received video of " + (activity.call.getVideoInSize() == null ? "none"
                    : activity.call.getVideoInSize().width + "x" + activity.call.getVideoInSize().height) + " from " + contact);
        }
        // Walking the activity through pause, stop and destroy runs onDestroy, which hangs up and
        // disconnects; the idle that follows delivers the resulting events before the engine
        // status is printed.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Engine after destroy: " + Dordaren.getEngineStatus());
        // Resets ShadowMucl so its users, calls and app ids do not carry over into other tests in
        // the same process.
        ShadowMucl.reset();
    }
}
