/*
 * Holds one conference participant's state (hand raised, deafened, muted, admin, on hold, talking,
 * video) and links the participant to a video frame. update copies the flags from another snapshot
 * into this one. It logs only the flags that changed, and it shows or hides the attached surface
 * when video starts or stops. setView finds the surface inside a frame and attaches this contact
 * to it, and removeView detaches it and clears the size and video flag. When video is off,
 * recycleBitmap frees the bitmap stored under this contact ID in the engine's map and removes it
 * from that map.
 */
package com.dordaren.sdk.impl;

import android.graphics.Bitmap;

import com.dordaren.sdk.WL;
import com.dordaren.sdk.DordarenCall;
import com.dordaren.sdk.DordarenContact;
import com.dordaren.sdk.exception.DordarenIllegalArgumentException;
import com.dordaren.sdk.view.DordarenVideoInFrame;

public class MuclContact implements DordarenContact {
	private static final String TAG = "MUCL-Contact-Java";

	/**
	 * The owning call can stay null for contacts built by the flag-only constructors. Conf
	 * controls, bitmap recycling and the active-view refresh each check for null before using it.
	 */
	protected MuclCall call;

	protected int contactID;

	protected String displayName;
	protected boolean isHandUp,
					  isAdmin,
					  isDeafen,
					  isMute,
					  isMyself,
					  isOnHold,
					  isTalking;

	protected MuclVideoInSurface surface;
	protected DordarenVideoInFrame frame;
    protected boolean hasVideo;
    /**
     * Defaults to SD; getVideoProfile returns whatever this field holds.
     */
    protected DordarenCall.VideoProfile profile = DordarenCall.VideoProfile.SD;
	protected DordarenCall.Size videoSize;

        /**
         * Sets only identity and call, so every state flag starts false.
         */
        protected MuclContact(int id, String displayName, boolean isMyself, MuclCall call) {
		this.contactID = id;
		this.displayName = displayName;
		this.isMyself = isMyself;
		this.call = call;
	}
        
	/**
	 * Sets identity and every state flag but leaves call null. update reads only the flags from an
	 * instance like this.
	 */
	protected MuclContact(int id, String displayName, boolean isMyself,
			       boolean handUp,
			       boolean isDeafen,
			       boolean isMuted,
			       boolean isAdmin,
			       boolean isOnHold,
			       boolean hasVideo,
			       boolean isTalking) {
		this.contactID = id;
		this.displayName = displayName;
                this.isMyself = isMyself;

		this.isHandUp  = handUp;
		this.isDeafen  = isDeafen;
		this.isMute    = isMuted;
		this.isAdmin   = isAdmin;
		this.isOnHold  = isOnHold;
		this.hasVideo  = hasVideo;
		this.isTalking = isTalking;
	}

	/**
	 * Sets only the ID and flags, leaving displayName and call null. update copies the flags but
	 * never the ID or name.
	 */
	protected MuclContact(int id, boolean handUp, boolean isDeafen,
						  boolean isMuted, boolean isAdmin, boolean isOnHold,
						  boolean hasVideo, boolean isTalking) {
		this.contactID = id;

		this.isHandUp  = handUp;
		this.isDeafen  = isDeafen;
		this.isMute    = isMuted;
		this.isAdmin   = isAdmin;
		this.isOnHold  = isOnHold;
		this.hasVideo  = hasVideo;
		this.isTalking = isTalking;
	}

	/**
	 * This method updates (merges) this instance with another, but
	 * it doesn't change the ID ...
	 */
	protected void update(MuclContact other) {
		// A null snapshot leaves the contact unchanged.
		if (other == null) return;

		// Each ternary yields an empty string for an unchanged flag, so the log lists only
		// transitions, e.g. "isMuted: false --> true ".
		WL.i(TAG, "update contact %d: %s%s%s%s%s%s%s",
			  contactID,
			  isHandUp == other.isHandUp ? "" : "isHandUp: " + isHandUp + " --> " + other.isHandUp + " ",
			  isDeafen == other.isDeafen ? "" : "isDeafen: " + isDeafen + " --> " + other.isDeafen + " ",
			  isMute == other.isMute ? "" : "isMuted: " + isMute + " --> " + other.isMute + " ",
			  isAdmin == other.isAdmin ? "" : "isAdmin: " + isAdmin + " --> " + other.isAdmin + " ",
			  isOnHold == other.isOnHold ? "" : "isOnHold: " + isOnHold + " --> " + other.isOnHold + " ",
			  hasVideo == other.hasVideo ? "" : "hasVideo: " + hasVideo + " --> " + other.hasVideo + " ",
			  isTalking == other.isTalking ? "" : "isTalking: " + isTalking + " --> " + other.isTalking + " ");
                
                // Surface visibility follows only video transitions. With no surface attached,
                // only the flags are copied below.
                if (surface != null) {
                    if (hasVideo && !(other.hasVideo)) {
                            surface.hide();
                            // Set first, as recycleBitmap recycles only when there is no video.
                            hasVideo = false;
                            recycleBitmap();
                    } else if (!hasVideo && other.hasVideo) {
                            surface.show();
                    }
                }

		isHandUp  = other.isHandUp;
		isDeafen  = other.isDeafen;
		isMute    = other.isMute;
		isAdmin   = other.isAdmin;
		isOnHold  = other.isOnHold;
		hasVideo  = other.hasVideo;
		isTalking = other.isTalking;
	}
        
        @Override
	public DordarenCall getCall() {
            return call;
	}
        
        protected void setCall(MuclCall call) {
            this.call = call;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getContactID() {
		return contactID;
	}

	@Override
	public void setView(DordarenVideoInFrame frame) {
        	// A null frame is rejected with an exception rather than treated as removeView.
        	if (frame == null) throw new DordarenIllegalArgumentException("frame must not be null");
		WL.d(TAG, "setView(frame=%s)", frame.getId());

        // Setting the same frame again returns early, so the contact is not detached and
        // re-attached.
        if (frame == this.frame) {
            WL.w(TAG, "the frame is already set for this contact");
            return;
        }
        	
        // Detaches from the old surface first, so that surface no longer refers to this contact
        // after the switch.
        if (surface != null) {
        	surface.detachContact(this);
        }
        MuclVideoInSurface surface = MuclVideoInSurface.findSurface(frame);
        // If the frame holds no surface, the contact ends up with no view at all, because it has
        // already left the old surface.
        if (surface == null) {
            WL.e(TAG, "the surface has not been found");
            this.frame = null;
            this.surface = null;
            return;
        }

		this.frame = frame;
		this.surface = surface;
		this.surface.attachContact(this);

        // Updates the call's active-view reference only when a call is set.
        if (call != null) {
            call.updateActiveViewReference();
        }
	}

	/**
	 * Resets every view-related field. hasVideo is cleared before recycleBitmap, which frees only
	 * when video is off.
	 */
	public void removeView() {
		if (surface != null) {
			surface.detachContact(this);
		}
		frame = null;
		surface = null;
		videoSize = null;
		hasVideo = false;
		recycleBitmap();
	}

	public DordarenVideoInFrame getView() {
		return frame;
	}

	/**
	 * Sends a conference control for any contact ID through the engine. It silently drops the
	 * control when the call or engine is missing.
	 */
	private void sendConfControl(int contactID, MuclCall.ConfControls control) {
		if(call != null && call.mucl != null )
			call.mucl.sendConfControl(contactID, control);
	}

	private void sendConfControl(MuclCall.ConfControls control) {
		sendConfControl(contactID, control);
	}

	public boolean hasVideo() {
            return hasVideo;
	}
	
        @Override
	public DordarenCall.VideoProfile getVideoProfile() {
            return profile;
	}
	
	public DordarenCall.Size getVideoSize() {
		return videoSize;
	}
	
	public boolean isMyself() {
		return isMyself;
	}

	/**
	 * Frees this contact's cached bitmap and removes its map entry, so a later lookup by this ID
	 * finds nothing. It does nothing while hasVideo is true.
	 */
	private void recycleBitmap() {
		if (hasVideo == false && call != null && call.mucl != null) {
			Bitmap bitmap = call.mucl.videoBitmaps.get(contactID);
			if (bitmap != null) {
				bitmap.recycle();
				call.mucl.videoBitmaps.remove(contactID);
			}
		}
	}
}
