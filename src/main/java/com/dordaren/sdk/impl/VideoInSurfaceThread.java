/*
 * Runs a loop in the background while the surface has a call. Each pass takes the next video or
 * screen-share frame from the call's native layer, depending on the surface mode, and works out a
 * scale that fits the frame to the surface. It then posts the frame to the drawer and blocks on a
 * shared lock until the drawer has drawn it, so one posted frame is drawn before the next is
 * fetched. NotReadyException and NullPointerException are logged and the loop tries again. An
 * interrupt, or a call that becomes null, ends the loop. Offset, scale and filter settings are
 * passed through to the drawer.
 */
package com.dordaren.sdk.impl;

import android.graphics.Bitmap;

import com.dordaren.sdk.WL;

class VideoInSurfaceThread extends Thread {

    private static final String TAG = "MUCL-VideoInSurfaceThread";
    private final MuclVideoInSurface surface;
	private final VideoInSurfaceDrawer drawer;
    private final Object lock = new Object();

    /**
     * The drawer gets this thread's lock so that its notify wakes the wait in run.
     */
    VideoInSurfaceThread(MuclVideoInSurface surface){
        this.surface = surface;
        drawer = new VideoInSurfaceDrawer(this.surface, lock);
	}

    /**
     * getNextBitmap
     *
     * @return {@link Bitmap}
     * @throws VideoInSurfaceThread.NotReadyException
     */
	private Bitmap getNextBitmap() throws NotReadyException {
		Bitmap bitmap= null;
		Mucl mucl= null;
        // surface.call is read under the surface's monitor so that the null check and the read of
        // mucl see the same call.
        synchronized(surface){
			if (surface.call==null){
				throw new NotReadyException("No call to render");
			}
			mucl = surface.call.mucl;
		}
		switch (surface.mode) {
		case VIDEO:
			// The native call fills frameBitmap and reports success; false means no frame can be
			// drawn on this pass.
			if (!mucl.nCallGetVideoFrame()) {
				throw new NotReadyException("internal GetVideoFrame() failed");
			}
			bitmap = mucl.frameBitmap;
			break;
		case SHARE:
			if (!mucl.nCallGetShareFrame()) {
				throw new NotReadyException("internal GetShareFrame() failed");
			}
			bitmap = mucl.frameShareBitmap;
			break;
		default:
			throw new NotReadyException(
					"Could not get a bitmap, mode is not defined");
		}
		if (bitmap == null) {
			throw new NotReadyException("The " + surface.mode.name()
					+ " bitmap is null");

		}
		return bitmap;
	}

    /**
     * checkOrientationAndSize
     *
     * @param bitmap
     *            {@link Bitmap}
     * @throws NotReadyException
     */
	private void checkOrientationAndSize(Bitmap bitmap)
			throws NotReadyException {
		// When orientation is in use, -1 means it is not known yet, so the frame is skipped.
		if (surface.useOrientation && surface.orientation ==-1) {
			throw new NotReadyException("No orientation");
		}
		synchronized(surface){
			if (surface.call==null){
				throw new NotReadyException("No call to render");
			}
			// Records the incoming frame's dimensions on the call, when it has a size holder.
			if (surface.call.videoInSize != null) {
				surface.call.videoInSize.width = bitmap.getWidth();
				surface.call.videoInSize.height = bitmap.getHeight();
			}
		}

	}

    /**
     * getScale
     *
     * @param bitmap
     *            {@link Bitmap}
     * @return float
     * @throws NotReadyException
     */
	private float getScale(Bitmap bitmap) throws NotReadyException {
		checkOrientationAndSize(bitmap);
		int screenWidth = surface.getWidth();
		int screenHeight = surface.getHeight();
		// An orientation near 90 or 270 degrees, that is in (45,135] or (225,315], swaps the
		// surface's width and height before fitting.
		if (surface.useOrientation && (surface.orientation > 45.0f && surface.orientation <= 135.0f || surface.orientation > 225.0f && surface.orientation <= 315.0f)) {
			screenWidth = surface.getHeight();
			screenHeight = surface.getWidth();
		}
		// Fits the width first and falls back to the height. A 1080x1920 surface with a 640x480
		// frame gives 1.6875, and 480*1.6875 = 810 fits. Rotated, the surface is 1920x1080: 3.0
		// gives 1440 > 1080, so the scale becomes 2.25.
		float scale = ((float) screenWidth) / bitmap.getWidth();
		if (bitmap.getHeight() * scale > screenHeight) {
			scale = ((float) screenHeight) / bitmap.getHeight();
		}
		return scale;
	}

	@Override
	public void run() {
		WL.d(TAG, "Thread is running");
		while (!isInterrupted() && surface.call!=null && surface!=null) {
            if(surface == null || surface == null || surface.call == null) {
                continue;
            }
            try {
                // A frame is fetched only when the call is receiving the stream that matches the
                // surface mode.
                if (surface.call.isReceivingVideo() && surface.mode == MuclVideoInSurface.Mode.VIDEO
                        || surface.call.isReceivingScreenShare() && surface.mode == MuclVideoInSurface.Mode.SHARE) {
                    try {
                        final Bitmap bitmap = getNextBitmap();
                        // Interrupts are checked between steps so that a stop request ends the
                        // thread before anything more is posted.
                        if(isInterrupted()) {
                            WL.d(TAG, "Thread isInterrupted() true");
                            return;
                        }
                        final float scale = getScale(bitmap);
                        if(isInterrupted()) {
                            WL.d(TAG, "Thread isInterrupted() true");
                            return;
                        }
                        surface.fixRenderingParameters(bitmap);
                        // post runs inside the lock, so the drawer's notify cannot take the lock
                        // until wait has released it, and the wake-up is not missed.
                        synchronized (lock) {
                            drawer.updateBitmapAndScale(scale, bitmap);
							surface.post(drawer);
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
								WL.d(TAG, "Thread InterruptedException");
                                return;
                            }
                        }
                    } catch (NotReadyException e) {
                        WL.w(TAG, "Error getNextBitmap", e);
                    }
                }
            } catch(NullPointerException e) {
                WL.w(TAG, "Error", e);
            }
        }
        WL.d(TAG, "Thread was Interrupted");
	}
	
	/**
	 * update offset and scale.
	 * @param scale
	 * @param dx
	 * @param dy
	 */
	public void updateParameters(float scale, float dx, float dy) {
		drawer.updateParameters(scale, dx, dy);		
	}

    /**
     * setFilterBitmap.
     * @param isFilterBitmap boolean
     */
    public void setFilterBitmap(boolean isFilterBitmap){
    	drawer.setFilterBitmap(isFilterBitmap);
    }

    /**
     * Thrown when a frame cannot be drawn yet; getStackTrace returns an empty array, so each log
     * shows only the message.
     */
    public static class NotReadyException extends Exception {
		private static final StackTraceElement[] EMPTY_ST = new StackTraceElement[0];
		public NotReadyException(String detailMessage) {
			super(detailMessage);
		}
		@Override
		public StackTraceElement[] getStackTrace(){
			return EMPTY_ST;
		}
	};
}
