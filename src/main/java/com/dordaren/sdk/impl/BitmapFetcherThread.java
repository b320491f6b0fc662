/*
 * Polls the Mucl layer for decoded frames and hands each bitmap to the surface that shows it: in
 * VIDEO mode the returned pid picks the call's active surface or a contact's surface, and in SHARE
 * mode the single share bitmap goes to the screen-share surface. Any missing piece throws
 * BitmapFetcherException, which is logged and retried after 333 ms, while a successful frame loops
 * back at once with no pause. interrupt() ends the loop.
 */
package com.dordaren.sdk.impl;

import android.graphics.Bitmap;

import com.dordaren.sdk.WL;

public class BitmapFetcherThread extends Thread {
	public static enum Mode {VIDEO, SHARE};
	public static final String TAG = "Mucl-Thread-"+"BitmapFetcherThread";
	
	private Mucl mucl;
	private MuclCall call;
	private Mode mode;
	private volatile boolean canContinue;
	
	protected BitmapFetcherThread(Mode mode, Mucl mucl, MuclCall call) {
		this.mode = mode;
		this.mucl = mucl;
		this.call = call;
		this.canContinue = true;
	}
	
	@Override
	public synchronized void start() {
		WL.d(TAG, "start() %s", this);
		super.start();
	}
	
	@Override
	public void interrupt() {
		super.interrupt();
		// The volatile flag is needed besides the interrupt status, because the retry sleeps
		// swallow InterruptedException, and Thread.sleep clears that status when it throws.
		canContinue = false;
	}
	
	private boolean canContinue() {
		return canContinue && !isInterrupted();
	}
	
	@Override
	public void run() {
		while (canContinue()) {
			try {
				Bitmap bitmap = null;
				int pid = -1;
				switch (mode) {
				case VIDEO:
					pid = mucl.nCallGetVideoFrame();
					if (pid < 0) {
						throw new BitmapFetcherException("Fetched video bitmap has a wrong pid");
					}
					// The pid keys both mucl.videoBitmaps and, for any value but 4096,
					// call.contacts.
					bitmap = mucl.videoBitmaps.get(pid);
					if (bitmap == null) {
						throw new BitmapFetcherException("The bitmap is null");
					}
					// Rechecked after fetching so that a thread stopped in the meantime returns
					// without drawing.
					if (!canContinue()) {
						return;
					}
					// pid 4096 is rendered on the call's active surface
					if (pid == 4096) {
						if (call.activeSurface == null) {
							throw new BitmapFetcherException("The surface is null");
						}
						call.activeSurface.refreshBitmap(bitmap);
					} else {
						MuclContact contact = call.contacts.get(pid);
						if (contact == null) {
							throw new BitmapFetcherException("The contact is null");
						}
						if (contact.surface == null) {
							throw new BitmapFetcherException("The surface is null");
						}
						contact.surface.refreshBitmap(bitmap);
					}
					break;
				case SHARE:
					pid = mucl.nCallGetShareFrame();
					if (pid < 0) {
						throw new BitmapFetcherException("Fetched share bitmap has gone wrong " + pid);
					}
					bitmap = mucl.screenShareBitmap;
					if (bitmap == null) {
						throw new BitmapFetcherException("The bitmap is null");
					}
					if (!canContinue()) {
						return;
					}
					if (call.screenShareInSurface == null) {
						throw new BitmapFetcherException("The surface is null");
					}
					call.screenShareInSurface.refreshBitmap(bitmap);
					break;
				default:
					throw new BitmapFetcherException("Could not get a bitmap, mode is not defined");
				}
			} catch (BitmapFetcherException e) {
				WL.w(TAG, "NotReadyException " + e.getMessage());
				if (!canContinue()) {
					return;
				}
				try { Thread.sleep(333); } catch (InterruptedException ignore) {}
			} catch (NullPointerException e) {
				WL.w(TAG, e.getMessage());
				if (!canContinue()) {
					return;
				}
				try { Thread.sleep(333); } catch (InterruptedException ignore) {}
			}
		}
	}
	public static class BitmapFetcherException extends Exception {
		public BitmapFetcherException(String message) {
			super(message);
		}
	}

}
