/*
 * Surface that shows a call's incoming screen share. attachCall stores the call and shows the view
 * only while the call is live and receiving a share; detachCall clears the call and hides the
 * view. For each new bitmap, detectNewBitmapSize updates the call's recorded share size and fires
 * a size-changed event when the dimensions differ from the previous frame. A touch listener, when
 * set, takes every touch event, and findSurface finds the first such view among a frame layout's
 * direct children.
 */
package com.dordaren.sdk.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dordaren.sdk.WL;
import com.dordaren.sdk.Dordaren;
import com.dordaren.sdk.DordarenCall;
import com.dordaren.sdk.event.call.CallScreenShareSizeChangedEvent;
import com.dordaren.sdk.view.DordarenScreenShareInFrame;

public class MuclScreenShareInSurface extends MuclInSurface {
    protected static final String TAG = "MUCL-MuclScreenShareInSurface";

    public MuclScreenShareInSurface(Context context) {
        super(context);
    }

    public MuclScreenShareInSurface(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public MuclScreenShareInSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void attachCall(MuclCall call) {
        WL.d(TAG, "attachCall(call=%d)", (call == null) ? -1 : call.getCallId());
        this.call = call;
        // Hidden for a null or ended call or one not receiving a share. show and hide both move
        // onto the main thread.
        if (this.call == null || this.call.getCallStatus() == DordarenCall.CallStatus.ENDED || !this.call.isReceivingScreenShare) {
        	hide();
        } else {
            show();
        }
    }

    protected void detachCall(MuclCall call) {
        WL.d(TAG, "detachCall(call=%d)", (call == null) ? -1 : call.getCallId());
        // The argument is used only in the log; whichever call was attached is cleared.
        this.call = null;
        hide();
    }

    private DordarenScreenShareInFrame.OnDordarenScreenShareInFrameTouchListener listener;

    public void setOnTouchListener(DordarenScreenShareInFrame.OnDordarenScreenShareInFrameTouchListener l) {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener, normal View touch handling applies. With one, the event is consumed
        // and the base handler is skipped.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        listener.onDordarenScreenShareInFrameTouch(event);
        return true;
    }

	@Override
	protected void detectNewBitmapSize(Bitmap newBitmap) {
		if (newBitmap != null) {
			int w = newBitmap.getWidth();
			int h = newBitmap.getHeight();
			
			// A null previous bitmap counts as a change. Example: 640x480 followed by 640x480
			// fires nothing, and 640x480 followed by 480x640 fires once.
			if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
				//note: the event takes height before width
				call.screenShareInSize = DordarenCall.Size
						.create(call.screenShareInSize, w, h);
				Dordaren.eventBus()
						.fire(new CallScreenShareSizeChangedEvent(call, h, w));
			}
		}
	}

	@Override
	protected int getDebugId() {
		return call == null ? -1 : call.callId;
	}
    
    protected static MuclScreenShareInSurface findSurface(FrameLayout frameLayout) {
        if (frameLayout == null) return null;
        
        // Only direct children are searched, and the first match is returned.
        for (int i = 0; i < frameLayout.getChildCount(); i++) {
            View childView = frameLayout.getChildAt(i);
            if (childView instanceof MuclScreenShareInSurface) {
                return (MuclScreenShareInSurface) childView;
            }
        }
        return null;
    }
}
