package com.dordaren.sdk.impl;

import com.dordaren.sdk.WL;

import java.util.Arrays;

/**
 * A little Thread which is used to send still pictures to the remote side during Pause video
 */
public class StillPicThread extends Thread {
    // ***********************************************
    // *
    // *        $ Private constants $
    // *
    // ***********************************************

    /**
     * Class TAG
     */
    private static final String TAG = StillPicThread.class.getSimpleName();






    // ***********************************************
    // *
    // *        $ Protected class members $
    // *
    // ***********************************************

    /**
     * Image buffer
     */

    protected  byte[] buffer;
    /**
     * Width of the image
     */
    protected  int width;

    /**
     * Height of the image
     */
    protected  int height;

    /**
     * Orientation of the image in degrees
     */
    protected  int orientation;

    /**
     * MUCL call proxy used to send the frame.
     */
    protected MuclCall call;



    // ***********************************************
    // *
    // *           $ Constructors $
    // *
    // ***********************************************

    /**
     * Constructor
     * @param image byte[] Source image in YUV format
     * @param width Image width in pixels
     * @param height Image height in pixels
     * @param orientation Image Orientation degrees
     * @param call MUCL Call proxy used to send the video frame
     */

    protected StillPicThread(byte[] image, int width, int height, int orientation, MuclCall call) {
        // Copied so that later camera writes into the shared callback buffer cannot alter the
        // still frame.
        buffer = Arrays.copyOf(image, image.length);
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.call = call;
    }




    // ***********************************************
    // *
    // *              $ Public API $
    // *
    // ***********************************************

    public void interrupt() {
        super.interrupt();
    }

    // ***********************************************
    // *
    // *            $ Utility methods $
    // *
    // ***********************************************

    @Override
    public void run() {
        // Resends the same frame every 40 ms, which is at most 25 frames per second, until
        // interrupted.
        while(!isInterrupted()) {
            try {
                //Cap max FPS to 25
                sleep(40);
            } catch (InterruptedException e) {
                // An interrupt during sleep ends the thread at once without clearing buffer.
                WL.e(TAG, e.toString());
                return;
            }
            // Checked again after sleep so no frame is sent once the thread has been stopped.
            if(!isInterrupted()) {
                call.mucl.nCallSendVideoFrame(call.callId, buffer, width, height, orientation);
            } else {
                return;
            }
        }
        // Reached only when the loop itself sees the interrupt flag.
        buffer = null;
    }
}
