/*
 * Base TextureView that paints incoming video bitmaps centered, scaled and optionally rotated with
 * the device. refreshBitmap is the entry point. It lets the subclass react to size changes,
 * recomputes the scale from the call's scale mode, stores the bitmap and posts DrawerRunnable,
 * which locks the canvas and draws. An OrientationHandler feeds the current device angle while the
 * view is attached to a window. show and hide move onto the main thread before changing
 * visibility, and subclasses supply the size detection and a debug ID.
 */
package com.dordaren.sdk.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TextureView;

import com.dordaren.sdk.WL;
import com.dordaren.sdk.DordarenCall;
import com.dordaren.sdk.impl.util.OrientationHandler;

public abstract class MuclInSurface extends TextureView implements TextureView.SurfaceTextureListener, OrientationHandler.OrientationListener {
	protected static final String TAG = "MUCL-MuclInSurface";

	/**
	 * FIT and MANUAL both scale the bitmap to fit inside the view; only CROP scales it to fill the
	 * view.
	 */
	public enum ScaleMode {
		FIT, CROP, MANUAL;
	}

	protected MuclCall call;

	/**
	 * Zoom factor set by computeScale on each refreshBitmap and applied around the view center.
	 */
	protected float scale = 1.0f;
	/**
	 * Pixel shift applied to the canvas before scaling; starts at 0.
	 */
	protected int dx;
	protected int dy;

	protected DrawerRunnable runnable;
	/**
	 * Last bitmap passed to refreshBitmap. DrawerRunnable reads it and skips it once it has been
	 * recycled.
	 */
	protected Bitmap bitmap;

	protected Paint paintRed;
	protected Paint paintGreen;

	Paint filter;

	protected boolean useOrientation;
	/**
	 * Latest angle in degrees from the OrientationHandler, used only when useOrientation is set.
	 */
	protected int orientation;
	private OrientationHandler orientationHandler;
        
	protected MuclInSurface(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		construct(context);
	}

	protected MuclInSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context);
	}

	protected MuclInSurface(Context context) {
		super(context);
		construct(context);
	}
	
	/**
	 * Shared by all constructors. The view starts GONE until show is called. One DrawerRunnable is
	 * reused for every frame, so removeCallbacks can cancel a pending draw.
	 */
	protected void construct(Context context) {
		WL.d(TAG, "construct()");		
		setSurfaceTextureListener(this);
		this.setVisibility(GONE);
		
		paintRed = new Paint();
		paintRed.setColor(Color.RED);
		paintRed.setTextSize(15f);

		paintGreen = new Paint();
		paintGreen.setColor(Color.GREEN);

		filter = new Paint();
		filter.setFilterBitmap(true);

		runnable = new DrawerRunnable();
		// Uncorrected: a device held as its display stands reports 0, so the picture stays upright.
		orientationHandler = new OrientationHandler(this, context, SensorManager.SENSOR_DELAY_NORMAL, false);
	}

	@Override
	public void onOrientationChanged(int newOrientation) {
		orientation = newOrientation;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Sensor updates run only while the view is attached.
		if (orientationHandler.canDetectOrientation()) {
			orientationHandler.disable();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		// Enabled only when the handler reports that orientation can be detected.
		if (orientationHandler.canDetectOrientation()) {
			orientationHandler.enable();
		}
		super.onAttachedToWindow();
	}
	
	//view visibility is changed on the UI thread
	protected void show() {
		// Off the main thread, the call is posted to the view's queue and run again there, where
		// this check then passes.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			WL.d(TAG, "Showing surface %s", this);
			this.setVisibility(VISIBLE);		
		} else {
			post(new Runnable() { @Override public void run() { show(); } });
		}
	}

	protected void hide() {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			//clear the surface content before hiding it
			WL.d(TAG, "Hiding surface %s", this);
			cleanUp();
			this.setVisibility(GONE);
		} else {
			post(new Runnable() { @Override public void run() { hide(); } });
		}
	}
	
    private void cleanUp() {
    	// Turns opacity off so the cleared transparent pixels show through; draw sets it back to
    	// opaque on the next frame.
    	setOpaque(false);
    	
        Canvas canvas = lockCanvas();

		try {
			if (canvas != null) {
				// CLEAR mode wipes the pixels instead of blending transparency over them.
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			}
        } catch (Exception e) {
        	WL.e(TAG, "Error in cleanUp()", e);
        } finally {
			unlockCanvasAndPost(canvas);
		}
    }

	/**
	 * Switches device-following rotation on or off, both for drawing and for the orientation
	 * handler.
	 */
	public void setDisplayFollowDeviceOrientation(boolean enabled, int degrees) {
		useOrientation = enabled;
		orientationHandler.setUseDeviceOrientation(enabled);
	}
	
	/**
	 * Example: a 640x360 view with a 320x240 bitmap gives min(2.0, 1.5) = 1.5 for FIT and max =
	 * 2.0 for CROP. When turned 90 degrees, the view counts as 360x640.
	 */
	protected float computeScale(Bitmap bitmap) {
		int width = this.getWidth();
		int height = this.getHeight();
		// Near 90 or 270 degrees the picture is drawn turned, so width and height swap.
		if (useOrientation && orientation % 180 == 90) {
			width = this.getHeight();
			height = this.getWidth();
		}

		// A null bitmap or any zero dimension, e.g. before layout, falls back to 1.0 and avoids
		// dividing by zero.
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 || width == 0 || height == 0) {
			return 1.0f;
		}

                // call is non-null when this is reached from refreshBitmap, which returns early
                // otherwise.
                ScaleMode mode = call.getScaleMode();

		switch (mode) {
		case CROP:
			return Math.max((float) width / (float) bitmap.getWidth(), (float) height / (float) bitmap.getHeight());
		case FIT:
		case MANUAL:
		default:
			return Math.min((float) width / (float) bitmap.getWidth(), (float) height / (float) bitmap.getHeight());
		}
	}
	
	protected abstract void detectNewBitmapSize(Bitmap newBitmap);
	
	protected abstract int getDebugId();

	public final void refreshBitmap(Bitmap bitmap) {
		// Drops any draw still queued for an older bitmap, so only the newest frame is painted.
		removeCallbacks(runnable);

		// Frames for a missing or ended call are ignored.
		if (call == null || call.getCallStatus() == DordarenCall.CallStatus.ENDED) {
			return;
		}
		
		try {
			// Size detection runs before this.bitmap is replaced, so subclasses can compare the
			// new frame against the previous one.
			detectNewBitmapSize(bitmap);
			scale = computeScale(bitmap);
			
			this.bitmap = bitmap;
			post(runnable);
		} catch (NullPointerException e) {
			WL.e(TAG, "NPE detected");
		}
	}

	
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
            int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false means the view does not release the SurfaceTexture itself when it is
        // destroyed.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
            int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
    
	public class DrawerRunnable implements Runnable {
		@Override
		public void run() {
			Canvas canvas = lockCanvas();
			
			try {
				draw(canvas);
			} catch (Exception e) {
				e.printStackTrace();
            } finally {
				unlockCanvasAndPost(canvas);
			}
		}

		public void draw(Canvas canvas) {
			// Nothing is drawn without a canvas or a live bitmap, but run still unlocks the
			// canvas.
			if (canvas == null || bitmap == null || bitmap.isRecycled()) {
				return;
			}
			
			// Restores the opacity that cleanUp turned off.
			if (MuclInSurface.this.isOpaque() == false) {
				MuclInSurface.this.setOpaque(true);
			}
			
		    int surfaceWidth = MuclInSurface.this.getWidth();
		    int surfaceHeight = MuclInSurface.this.getHeight();
		    int bitmapWidth = bitmap.getWidth();
		    int bitmapHeight = bitmap.getHeight();
		    float surfaceCenterX = surfaceWidth / 2f;
		    float surfaceCenterY = surfaceHeight / 2f;

			//set black background
			canvas.drawRGB(0x00, 0x00, 0x00);

			// The rotate, translate and scale between save and restore apply only to the bitmap
			// draw.
			canvas.save();
            int cx = surfaceWidth / 2;
            int cy = surfaceHeight / 2;

			// Rotation and scale both pivot on the view center, and the bitmap is drawn centered,
			// so it stays centered (apart from dx/dy).
			if (useOrientation) {
				canvas.rotate(orientation, cx, cy);
			}
			canvas.translate(dx, dy);
			canvas.scale(scale, scale, cx, cy);
			
			// Checked again just before drawing, because a recycled bitmap cannot be drawn.
			if (bitmap.isRecycled() == false) {
				canvas.drawBitmap(
						bitmap,
						surfaceCenterX - bitmapWidth / 2,
						surfaceCenterY - bitmapHeight / 2,
						call.mFilterBitmap ? filter : null);
			}
			
			canvas.restore();

		}
		
	}
        
}
