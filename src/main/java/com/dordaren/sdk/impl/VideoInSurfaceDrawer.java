/*
 * Paints the latest video frame onto a surface's canvas: it fills the canvas with black, centres
 * the bitmap, and can rotate it by the surface orientation, shift it by dx/dy and scale it about
 * the screen centre. The render thread stores a frame with updateBitmapAndScale, posts this
 * Runnable to the surface and waits on the shared lock. run then locks the canvas, draws, posts
 * the canvas and notifies that lock so the thread can fetch the next frame. updateParameters
 * changes offset and scale and redraws at once on the caller's thread.
 */
package com.dordaren.sdk.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dordaren.sdk.WL;

import java.util.LinkedList;

public class VideoInSurfaceDrawer implements Runnable {
	
	private static final String TAG = "MUCL-VideoInSurfaceDrawer";

	private final MuclVideoInSurface surface;
	private Bitmap bitmap;
	/**
	 * scale, dx and dy are set only through updateParameters and are used only in the non-matrix
	 * drawing path.
	 */
	private float scale;
	private float dx;
	private float dy;
	private Paint paintFilter;

	private boolean useFilterBitmap = false;
	private boolean useMatrix = false;
	private Matrix matrix;

	/**
	 * Shared with the render thread, which waits on it after posting this drawer; the notify at
	 * the end of run releases that wait.
	 */
	private final Object lock;
	private boolean debugFps = false;
	/**
	 * Frame timestamps in nanoseconds for the FPS overlay, capped at MAX_SIZE entries.
	 */
	private LinkedList<Long> times = new LinkedList<Long>();
	private final int MAX_SIZE = 100;
	private final double NANOS = 1000000000;
	private Paint paintDebug = new Paint();

    /**
     * VideoInSurfaceDrawer.
     * 
     * @param surface_
     *            {@link MuclVideoInSurface} to draw on
     * @param lock_
     *            object notified after each drawing
     */
	public VideoInSurfaceDrawer(MuclVideoInSurface surface_, Object lock_) {
		paintFilter = new Paint(Paint.FILTER_BITMAP_FLAG);
		paintDebug.setTextSize(15);
		paintDebug.setColor(Color.RED);
		surface = surface_;
		useMatrix = false;
		matrix = new Matrix();
		lock = lock_;
	}

    /**
     * updateBitmapAndScale.
     * 
     * @param scale_
     *            float
     * @param bitmap_
     *            {@link Bitmap}
     */
	public void updateBitmapAndScale(float scale_, Bitmap bitmap_) {
		// Only the bitmap is stored here; the next run draws it.
		this.bitmap = bitmap_;
	}

    /**
     * setFilterBitmap.
     * 
     * @param isFilterBitmap
     *            boolean
     */
	public void setFilterBitmap(boolean isFilterBitmap) {
		WL.d(TAG, "setFilterBitmap(filter=%s)", String.valueOf(isFilterBitmap));
		useFilterBitmap = isFilterBitmap;
	}

	@Override
	public void run() {
		if (surface == null) {
			return;
		}
		Canvas c = surface.lockCanvas();
		try {
			draw(c);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            // Done in finally so the canvas is released and the waiting thread is woken even when
            // draw returns early or throws.
            surface.unlockCanvasAndPost(c);

            if (surface.thread != null) {
				synchronized (lock) {
                    lock.notify();
                }
			}
		}

	}

	private void draw(Canvas canvas) {
		// With no canvas or no frame nothing is drawn, but run still unlocks the canvas and
		// notifies.
		if (canvas == null || bitmap == null) {
			return;
		}
		final int screenWidth = surface.getWidth();
		final int screenHeight = surface.getHeight();

		canvas.drawRGB(0, 0, 0);
		// save and restore keep the rotation, translation and scale from building up from one
		// frame to the next.
		canvas.save();
		if (useMatrix) {
			final float scale = Math.min(screenWidth / bitmap.getWidth(),
					screenHeight / bitmap.getHeight());
			matrix.reset();
			// Move "center" of bitmap to "center" of screen
			matrix.postTranslate(-bitmap.getWidth() / 2,
					-bitmap.getHeight() / 2);
			matrix.postTranslate(screenWidth / 2, screenHeight / 2);
			matrix.postScale(scale, scale, screenWidth / 2, screenHeight / 2);
            canvas.drawBitmap(bitmap, matrix, useFilterBitmap ? paintFilter : null);
		} else {
            // Centres the bitmap: a 1080x1920 surface with a 640x480 bitmap gives xPos 220 and
            // yPos 720.
            final int xPos = (screenWidth - bitmap.getWidth()) / 2;
            final int yPos = (screenHeight - bitmap.getHeight()) / 2;
            if (surface.useOrientation) {
                canvas.rotate(surface.orientation, screenWidth / 2, screenHeight / 2);
            }
            // The translate comes before the scale, so dx and dy move the image in unscaled screen
            // pixels.
            canvas.translate(dx, dy);
            canvas.scale(scale, scale, screenWidth / 2, screenHeight / 2);
            canvas.drawBitmap(bitmap, xPos, yPos, useFilterBitmap ? paintFilter : null);
        }
        if (debugFps) {
            printFPS(canvas, (screenWidth - bitmap.getWidth()) / 2,
                    screenHeight / 2, paintDebug);
        }
        canvas.restore();

	}

	/**
	 * FPS is the number of stored timestamps divided by the seconds since the oldest one: for
	 * example, 100 stamps spanning 2.0 s give 50.
	 */
	private void printFPS(Canvas canvas, float px, float py, Paint paint) {
		long nowNanos = System.nanoTime();
		// The first call seeds the list so that getFirst has an entry; elapsed is then 0 and the
		// shown value is 0.
		if (times.isEmpty()) {
			times.addLast(nowNanos);
		}
		double elapsed = nowNanos - times.getFirst();
		elapsed = elapsed / NANOS;
		times.addLast(nowNanos);
		if (times.size() > MAX_SIZE) {
			times.removeFirst();
		}
		int fps = 0;
		if (elapsed > 0) {
			fps = (int) (times.size() / elapsed);
		}
		canvas.drawText("FPS:" + fps, px, py, paint);
	}

	/**
	 * update offset and scale.
	 * 
	 * @param scale
	 * @param dx
	 * @param dy
	 */
	public void updateParameters(float scale, float dx, float dy) {
		this.scale = scale;
		this.dx = dx;
		this.dy = dy;
		// Redraws straight away on the calling thread instead of waiting for the next posted
		// frame.
		run();
	}
}
