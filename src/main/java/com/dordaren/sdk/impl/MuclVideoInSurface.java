/*
 * Renders a contact's incoming video on a MuclInSurface, and shows itself only while that
 * contact's call has not ended and the contact has video. attachContact binds the contact and its
 * call, then chooses show or hide. detachContact clears both, but only when the contact ID matches
 * the one attached. When the frame size changes, it updates the contact's video size and SD/HD
 * profile and fires a CallVideoSizeChangedEvent. Touches go to a custom listener when one is set.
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
import com.dordaren.sdk.event.call.CallVideoSizeChangedEvent;
import com.dordaren.sdk.view.DordarenVideoInFrame;

public class MuclVideoInSurface extends MuclInSurface {

    protected static final String TAG = "MUCL-MuclVideoInSurface";

    /**
     * Contact whose video is rendered in this surface.
     */
    protected MuclContact contact;



    public MuclVideoInSurface(Context context) {
        super(context);
    }

    public MuclVideoInSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuclVideoInSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void attachContact(MuclContact contact) {
        WL.d(TAG, "attachContact(contact=%d)", contact == null ? -1 : contact.getContactID());
        this.contact = contact;
        this.call = this.contact == null ? null : this.contact.call;
        // Any other state hides the surface: a null contact, no call, an ended call or no video.
        // The inherited call field is still set from the contact even when the surface is hidden.
        if (this.contact != null && this.contact.call != null && this.contact.call.getCallStatus() != DordarenCall.CallStatus.ENDED && this.contact.hasVideo) {
            show();
        } else {
            hide();
        }
    }

    public void detachContact(MuclContact contact){
        WL.d(TAG, "detachContact(contact=%d)", contact == null ? -1 : contact.getContactID());
        // Matches by contact ID, not by reference, so detaching a contact other than the attached
        // one leaves the surface and its call unchanged.
        if (this.contact != null && contact != null && this.contact.getContactID() == contact.getContactID()) {
            this.contact = null;
            this.call = null;
            hide();
        }
    }

    private DordarenVideoInFrame.OnDordarenVideoInFrameTouchListener listener;

    public void setOnTouchListener(DordarenVideoInFrame.OnDordarenVideoInFrameTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, the default View handling applies. With one, every event goes to it
        // and is reported as consumed.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        listener.onDordarenVideoInFrameTouch(event);
        return true;
    }

    @Override
    protected void detectNewBitmapSize(Bitmap newBitmap) {
        if (newBitmap != null) {
            int newWidth = newBitmap.getWidth();
            int newHeight = newBitmap.getHeight();
            // Acts only when there is no held bitmap yet or its dimensions differ, so a stream of
            // equal-sized frames raises a single event.
            if (bitmap == null || (bitmap.getWidth() != newWidth || bitmap.getHeight() != newHeight)) {
                int bigger = Math.max(newWidth, newHeight);
                int smaller = Math.min(newWidth, newHeight);
                contact.videoSize = DordarenCall.Size.create(contact.videoSize, newWidth, newHeight);
                // HD when the long side is at least 640 or the short side at least 360: 1280x720
                // and 480x360 are HD, 320x240 is SD.
                contact.profile = (bigger >= 640 || smaller >= 360) ? DordarenCall.VideoProfile.HD : DordarenCall.VideoProfile.SD;
                Dordaren.eventBus().fire(new CallVideoSizeChangedEvent(contact.call, contact, contact.profile, newHeight, newWidth));
            }
        }
    }

    @Override
    protected int getDebugId() {
        return contact == null ? -1 : contact.contactID;
    }

    @SuppressWarnings("UnusedDeclaration")
    protected static MuclVideoInSurface findSurface(FrameLayout frame) {
        if (frame == null) {
            return null;
        }
        for(int i = 0; i < frame.getChildCount(); i++) {
            View view = frame.getChildAt(i);
            if (view instanceof MuclVideoInSurface) {
                return (MuclVideoInSurface) view;
            }
        }
        return null;
    }


}
