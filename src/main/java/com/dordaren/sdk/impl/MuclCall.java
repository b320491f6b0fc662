/*
 * Wraps one call, identified by callId on a shared Mucl instance, behind the DordarenCall
 * interface. Most public actions only send a control code through mucl.sendCallControl or change
 * native mute, and leave the sending and receiving flags alone. Those flags, and the call status,
 * change only when the protected setters run: setCallStatus, setSendingVideo,
 * setSendingScreenShare, setReceivingVideo, setReceivingScreenShare, updateParticipants,
 * updateParticipant and updateFloorList. These setters update fields, drive the attached surfaces
 * and bitmap fetcher threads, and fire events on Dordaren.eventBus(). Remote participants live in
 * a SparseArray keyed by contact id, and the local participant is kept apart in myself. Ending the
 * call through setCallStatus runs endCall, which stops the threads, detaches views and recycles
 * the bitmaps held in mucl.videoBitmaps and mucl.screenShareBitmap.
 */
package com.dordaren.sdk.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.util.SparseArray;
import android.view.View;

import com.dordaren.sdk.WL;
import com.dordaren.sdk.Dordaren;
import com.dordaren.sdk.DordarenCall;
import com.dordaren.sdk.DordarenContact;
import com.dordaren.sdk.event.call.CallConferenceFloorListEvent;
import com.dordaren.sdk.event.call.CallConferenceParticipantChangedEvent;
import com.dordaren.sdk.event.call.CallConferenceParticipantListEvent;
import com.dordaren.sdk.event.call.CallReceivingScreenShareChangedEvent;
import com.dordaren.sdk.event.call.CallReceivingVideoChangedEvent;
import com.dordaren.sdk.event.call.CallRecordingChangedEvent;
import com.dordaren.sdk.event.call.CallSendingScreenShareChangedEvent;
import com.dordaren.sdk.event.call.CallSendingVideoChangedEvent;
import com.dordaren.sdk.event.call.CallSipIdEvent;
import com.dordaren.sdk.event.call.CallStatusChangedEvent;
import com.dordaren.sdk.event.call.ReceivingScreenShareChangedEvent;
import com.dordaren.sdk.event.call.ReceivingVideoChangedEvent;
import com.dordaren.sdk.exception.DordarenIllegalArgumentException;
import com.dordaren.sdk.exception.DordarenIllegalStateException;
import com.dordaren.sdk.exception.DordarenUnsupportedOperationException;
import com.dordaren.sdk.view.DordarenScreenShareInFrame;
import com.dordaren.sdk.view.DordarenVideoInFrame;
import com.dordaren.sdk.view.DordarenVideoOutPreviewFrame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MuclCall implements DordarenCall {

    private static final String TAG = "MUCL-Call-Java";

    /**
     * Call-level control codes. The int in value is what mucl.sendCallControl receives together
     * with the call id.
     */
    protected enum CallControls {
        START(16640),
        STARTNOVIDEO(16880),
        STOP(16896),
        STARTVIDEO(17152),
        STOPVIDEO(17408),
        JOIN(17664),
        SWITCH(17920),
        PROFILESD(18176),
        PROFILEMD(18432),
        PROFILEHD(18688),
        LOCKPROFILE(18816),
        UNLOCKPROFILE(18832),
        HOLD(18944),
        RESUME(19200),
        STARTSHARE(19456),
        STOPSHARE(19712),

        STARTRECORD(20026),
        STOPRECORD(20027),
        PAUSERECORD(20028),
        RESUMERECORD(20029),

        BOOKMARK(20030);


        public final int value;

        private CallControls(int value) {
            this.value = value;
        }
    }

    /**
     * Conference moderation control codes. Each constant carries its numeric code in value.
     */
    protected enum ConfControls {
        HANDUP(36),
        HANDDOWN(37),
        MUTEALL(38),
        UNMUTEALL(39),
        LOCK(40),
        UNLOCK(41),
        MUTE(42),
        UNMUTE(43),
        DEAFEN(44),
        UNDEAFEN(45),
        DEAFENALL(51),
        UNDEAFENALL(52),
        KICK(46);

        public final int value;

        private ConfControls(int value) {
            this.value = value;
        }
    }

    /**
     * Owner of the native session; every control, mute and frame call goes through it with callId.
     */
    protected Mucl mucl;
    protected int callId;

    /**
     * Local participant. It starts with contact id -1, and updateFloorList replaces that id with
     * the one from mucl.nGetMyIdInCall. getContact checks it before looking in contacts.
     */
    protected MuclContact myself;
    /**
     * Remote participants only, keyed by contact id; updateParticipants routes entries flagged
     * isMyself to myself instead. One-to-one paths look up contact id 0 here.
     */
    protected SparseArray<MuclContact> contacts;

    /**
     * Set by updateActiveViewReference to the surface of contact 0 in a one-to-one call, or of
     * floor[0] in a conference. endCall clears it.
     */
    protected MuclVideoInSurface activeSurface;

    protected String sipId;

    protected int[] floor; // actively talking (excluding myself)

    /**
     * Only stored and returned here; FIT until setScaleMode changes it.
     */
    protected MuclInSurface.ScaleMode scaleMode = MuclInSurface.ScaleMode.FIT;
    /**
     * At most one fetcher thread runs per mode, because each start helper stops the previous
     * thread before it creates a new one.
     */
    private BitmapFetcherThread videoThread;
    private BitmapFetcherThread shareThread;

    protected boolean isRecording;
    protected boolean isReceivingVideo;
    /**
     * Changed only through changeOutVideoProfile, which restarts the camera preview when the
     * profile differs.
     */
    protected VideoProfile videoOutProfile = VideoProfile.SD;
    private DordarenVideoOutPreviewFrame videoOutFrame;
    protected MuclVideoOutPreviewSurface videoOutSurface;
    /**
     * Defaults to FRONT; applyOptions and setVideoSource overwrite it.
     */
    protected VideoSource videoOutSource = VideoSource.FRONT;
    /**
     * Reset to null when sending video stops and when the call ends.
     */
    protected DordarenCall.Size videoOutSize;

    protected DordarenScreenShareInFrame screenShareInFrame;
    protected MuclScreenShareInSurface screenShareInSurface;
    protected DordarenCall.Size screenShareInSize;
    protected boolean isReceivingScreenShare;

    /**
     * View whose drawing cache is sent as the outgoing screen share;
     * releaseScreenShareOutResources drops it.
     */
    protected View screenShareOutView;
    /**
     * Fires once per second while sharing; each tick posts a capture to the view's thread.
     */
    protected Timer screenShareOutTimer;
    protected boolean isSendingVideo;
    protected boolean isSendingScreenShare;
    Bitmap screenShareOutBitmap;
    Canvas screenShareOutCanvas;
    /**
     * Starts true, so audioStart throws until audioStop or audioMute has cleared it.
     */
    private boolean sendingAudio = true;
    /**
     * Both all-state flags are recomputed from contacts each time updateParticipant runs.
     */
    private boolean isAllMute;
    private boolean isAllDeafen;

    /**
     * Marker meaning no timestamp has been taken yet.
     */
    private static final long INVALID_TIME = -1;

    /**
     * startTime is stamped on the first ACTIVE status. pauseTime marks an open pause.
     * pauseDuration sums only the pause intervals that have been closed.
     */
    protected long startTime = INVALID_TIME;
    protected long pauseTime = INVALID_TIME;
    protected long pauseDuration = 0;

    /**
     * Written by setVideoInFilterBitmap.
     */
    protected boolean mFilterBitmap;

    private CallStatus callStatus;
    private final CallType callType;

    /**
     * Set once an ACTIVE_WEBRTC status arrives and never cleared afterwards.
     */
    private boolean isWebRTC;
    /**
     * Local record of the last lock or unlock request; it is set before the control is sent.
     */
    private boolean isVideoOutProfileLocked;

    /**
     * Builds the call in CREATED state with an empty contact map, an empty floor and a placeholder
     * myself carrying mucl.displayName. callType is final and is fixed here from type and
     * outbound.
     */
    protected MuclCall(Mucl mucl, int callId, String participantId, int type, StartingOptions options, boolean outbound) {
        WL.d(TAG, "MuclCall(callId=%d, name=%s, type=%s, options=%s)", callId, participantId, type, options);
        this.callStatus = CallStatus.CREATED;
        this.mucl = mucl;
        this.callId = callId;
        myself = new MuclContact(-1, mucl.displayName,
                true /* isMyself */, this);
        contacts = new SparseArray<>();
        floor = new int[0];

        // The host and attendee types select a conference; any other type is a one-to-one call
        // whose direction comes from outbound.
        switch (type) {
            case MUCLConstants.Call.CallType.ATTENDEE:
                callType = CallType.JOINED_CONFERENCE;
                break;
            case MUCLConstants.Call.CallType.HOST:
                callType = CallType.HOSTED_CONFERENCE;
                break;
            default:
                callType = outbound ? CallType.OUTBOUND_CALL : CallType.INBOUND_CALL;
                break;
        }

        // With null options the default FRONT source is kept.
        applyOptions(options);
    }

    /**
     * Copies only the video source; the videoEnabled option is read separately in resume.
     */
    private void applyOptions(StartingOptions options) {
        if (options == null) {
            return;
        }
        videoOutSource = options.videoSource;
    }

    @Override
    public int getCallId() {
        return callId;
    }

    @Override
    public synchronized CallStatus getCallStatus() {
        return callStatus;
    }

    /**
     * Resolves the id through getContact, so the local id returns the user's own name. An unknown
     * id is logged and yields null.
     */
    @Override
    public String getContactDisplayName(int contactId) {
        DordarenContact contact = getContact(contactId);
        if (contact == null) {
            WL.e(TAG, "No DordarenContact with id {%d}", contactId);
            return null;
        }
        return contact.getDisplayName();
    }

    /**
     * Uses contact id 0, the remote party in one-to-one calls.
     */
    @Override
    public String getContactDisplayName() {
        return getContactDisplayName(0);
    }

    /**
     * Rejects the call only once callStatus is ENDED, which setCallStatus sets. Otherwise it just
     * sends STOP, and the teardown happens when the ENDED status comes back.
     */
    @Override
    public void hangup() {
        if (callStatus == CallStatus.ENDED) {
            throw new DordarenIllegalStateException("Call is already ended");
        }
        mucl.sendCallControl(callId, CallControls.STOP);
    }

    @Override
    public void pause() {
        // Always throws; a call cannot be paused from here.
        throw new DordarenUnsupportedOperationException("Pausing a call is not yet implemented");
    }

    @Override
    public void resume() {
        resume(null /* options */);
    }

    /**
     * Accepts any state except ACTIVE, including CREATED and PAUSED. The options are applied
     * first, so a new video source is in place before the start control goes out. For example,
     * options with videoEnabled false send STARTNOVIDEO, while null options or videoEnabled true
     * send START.
     */
    @Override
    public void resume(StartingOptions options) {
        if (callStatus == CallStatus.ACTIVE) {
            throw new DordarenIllegalStateException("Call is already active");
        }
        WL.d(TAG, "resume(options=%s)", options);
        applyOptions(options);
        mucl.sendCallControl(callId, options != null && !options.videoEnabled ? CallControls.STARTNOVIDEO : CallControls.START);
    }

    /**
     * The guard reads isSendingVideo, which only setSendingVideo changes. This method just sends
     * STARTVIDEO.
     */
    @Override
    public synchronized void videoStart() {
        if (isSendingVideo) {
            throw new DordarenIllegalStateException("video is already started");
        }
        WL.d(TAG, "videoStart()");
        mucl.sendCallControl(callId, CallControls.STARTVIDEO);
    }

    @Override
    public synchronized void videoStop() {
        if (!isSendingVideo) {
            throw new DordarenIllegalStateException("video is already stopped");
        }
        WL.d(TAG, "videoStop()");
        mucl.sendCallControl(callId, CallControls.STOPVIDEO);
    }

    /**
     * Giving the same view again is a no-op. If sharing has not started, STARTSHARE is sent and
     * capture begins when setSendingScreenShare(true) arrives. If sharing is already on,
     * setSendingScreenShare(true) is called directly, which rebuilds the timer against the new
     * view.
     */
    @Override
    public synchronized void screenShareStart(View view) {
        if (view == null) {
            throw new DordarenIllegalArgumentException("view must not be null");
        }
        WL.d(TAG, "screenShareStart(view=%s)", view.getId());
        if (screenShareOutView == view) {
            WL.w(TAG, "the screenshare view is already set");
            return;
        }
        screenShareOutView = view;
        if (!isSendingScreenShare) {
            mucl.sendCallControl(callId, CallControls.STARTSHARE);
        } else {
            setSendingScreenShare(true);
        }
    }

    /**
     * Runs on the view's thread, posted by the timer. It reads the drawing cache enabled in
     * setSendingScreenShare and sends it only when the bitmap exists and the view has a positive
     * size, so a view not yet laid out sends nothing.
     */
    protected synchronized void captureBitmap() {
        if(screenShareOutView == null){
            return;
        }
        int width  = screenShareOutView.getWidth();
        int height = screenShareOutView.getHeight();

        Bitmap bitmap = screenShareOutView.getDrawingCache();

        if (bitmap != null && width > 0 && height > 0) {
            mucl.nCallSendScreenShareFrameAsBitmap(callId, bitmap);
        }

        // Destroying the cache after each send makes the next tick render a fresh image instead of
        // reusing the old one.
        screenShareOutView.destroyDrawingCache();
    }

    /**
     * Only sends STOPSHARE; the timer, view and bitmap are released when
     * setSendingScreenShare(false) runs.
     */
    @Override
    public synchronized void screenShareStop() {
        if (!isSendingScreenShare) {
            throw new DordarenIllegalStateException("screen share is already stopped");
        }
        WL.i(TAG, "screenShareStop " + screenShareOutView);
        mucl.sendCallControl(callId, CallControls.STOPSHARE);
    }

    /**
     * Called when sharing stops and from endCall. It cancels and purges the timer so no further
     * captures are scheduled, recycles the bitmap, and drops the view and canvas references.
     */
    protected synchronized void releaseScreenShareOutResources() {
        if(screenShareOutTimer != null){
            screenShareOutTimer.cancel();
            screenShareOutTimer.purge();
            screenShareOutTimer = null;
        }

        if(screenShareOutBitmap != null){
            screenShareOutBitmap.recycle();
            screenShareOutBitmap = null;
        }

        if(screenShareOutView != null){
            screenShareOutView = null;
        }

        screenShareOutCanvas = null;
    }

    /**
     * Unlike audioStart, this does not check the current state, so repeated calls simply resend
     * the same mute value.
     */
    @Override
    public synchronized void audioUnMute() {
        WL.w(TAG, "Deprecated audioUnMute() use audioStart() instead");
        sendingAudio = true;
        mucl.nCallSetMute(callId, false);
    }

    /**
     * Like audioUnMute, it does not check state, so it never throws.
     */
    @Override
    public synchronized void audioMute() {
        WL.w(TAG, "Deprecated audioMute() use audioStop() instead");
        sendingAudio = false;
        mucl.nCallSetMute(callId, true);
    }

    /**
     * Throws if audio is already flowing; otherwise it records the state and unmutes natively.
     */
    @Override
    public void audioStart() {
        if (sendingAudio) {
            throw new DordarenIllegalStateException("audio is already started");
        }
        WL.d(TAG, "audioStart()");
        sendingAudio = true;
        mucl.nCallSetMute(callId, false);
    }

    /**
     * The mirror of audioStart: throws if already stopped, otherwise it records the state and
     * mutes natively.
     */
    @Override
    public void audioStop() {
        if (!sendingAudio) {
            throw new DordarenIllegalStateException("audio is already stopped");
        }
        WL.w(TAG, "audioStop()");
        sendingAudio = false;
        mucl.nCallSetMute(callId, true);
    }

    /**
     * Stores the source, then restartVideo restarts the preview only while video is being sent and
     * a surface is attached. Otherwise only the field changes.
     */
    @Override
    public synchronized void setVideoSource(VideoSource source) {
        if (source == null) {
            throw new DordarenIllegalArgumentException("source must not be null");
        }
        WL.d(TAG, "setVideoSource(source=%s)", source);
        videoOutSource = source;
        restartVideo();
    }

    /**
     * Allowed only outside conferences. Any profile other than HD falls to the SD request.
     */
    @Override
    public synchronized void setInVideoProfile(VideoProfile profile) {
        if (profile == null) {
            throw new DordarenIllegalArgumentException("profile must not be null");
        }
        if(isConference()){
            throw new DordarenIllegalStateException("Call must not be a conference");
        }
        WL.d(TAG, "setInVideoProfile(profile=%s)", profile);
        switch (profile) {
            case HD:
                // HD is requested as the MD profile
                mucl.sendCallControl(callId, CallControls.PROFILEMD);
                break;
            case SD:
            default:
                mucl.sendCallControl(callId, CallControls.PROFILESD);
                break;
        }
    }

    @Override
    public VideoProfile getVideoInProfile() {
        return getVideoInProfile(0);
    }

    /**
     * Goes through getContact, so the local contact's profile can be read too. An unknown id
     * yields null.
     */
    @Override
    public VideoProfile getVideoInProfile(int contactId) {
        DordarenContact contact = getContact(contactId);
        if (contact == null) {
            WL.e(TAG, "No DordarenContact with id {%d}", contactId);
            return null;
        }
        return contact.getVideoProfile();
    }

    @Override
    public VideoProfile getVideoOutProfile() {
        return videoOutProfile;
    }

    @Override
    public VideoSource getVideoOutSource() {
        return videoOutSource;
    }

    @Override
    public DordarenCall.Size getVideoOutSize() {
        return videoOutSize;
    }

    @Override
    public boolean isSendingAudio() {
        return sendingAudio;
    }

    /**
     * True exactly for the two conference types chosen in the constructor.
     */
    @Override
    public boolean isConference() {
        return callType == CallType.HOSTED_CONFERENCE
                || callType == CallType.JOINED_CONFERENCE;
    }

    @Override
    public synchronized DordarenVideoInFrame getVideoIn() {
        return getVideoIn(0);
    }

    /**
     * Returns the frame stored on the contact; an unknown id is logged and yields null.
     */
    @Override
    public DordarenVideoInFrame getVideoIn(int contactId) {
        DordarenContact contact = getContact(contactId);
        if (contact == null) {
            WL.e(TAG, "No DordarenContact with id {%d}", contactId);
            return null;
        }
        return contact.getView();
    }

    @Override
    public synchronized void setVideoIn(DordarenVideoInFrame frame) {
        setVideoIn(frame, 0);
    }

    /**
     * A null frame throws. An unknown contact is only logged, and the frame is not stored
     * anywhere.
     */
    @Override
    public synchronized void setVideoIn(DordarenVideoInFrame frame, int contactId) {
        if (frame == null) {
            throw new DordarenIllegalArgumentException("frame must not be null");
        }
        MuclContact contact = (MuclContact) getContact(contactId);
        if (contact == null) {
            WL.e(TAG, "No DordarenContact with id {%d}", contactId);
            return;
        }
        contact.setView(frame);
    }

    /**
     * An unknown contact id is logged and ignored; otherwise the contact drops its view.
     */
    @Override
    public synchronized void removeVideoIn(int contactId) {
        MuclContact contact = (MuclContact) getContact(contactId);
        if (contact == null) {
            WL.e(TAG, "No DordarenContact with id {%d}", contactId);
            return;
        }
        contact.removeView();
    }

    /**
     * The old surface is detached before the new one is looked up. If the frame has no matching
     * surface, both fields end up null, so the call has no incoming share surface at all rather
     * than keeping the old one.
     */
    @Override
    public void setScreenShareIn(DordarenScreenShareInFrame frame) {
        if (frame == null) {
            throw new DordarenIllegalArgumentException("frame must not be null");
        }
        if (frame == screenShareInFrame) {
            WL.w(TAG, "the screenshare frame is already set");
            return;
        }
        if (screenShareInSurface != null) {
            screenShareInSurface.detachCall(this);
        }
        MuclScreenShareInSurface surface = MuclScreenShareInSurface.findSurface(frame);
        if (surface == null) {
            WL.e(TAG, "the surface has not been found");
            screenShareInFrame = null;
            screenShareInSurface = null;
            return;
        }
        screenShareInFrame = frame;
        screenShareInSurface = surface;
        screenShareInSurface.attachCall(this);
    }

    /**
     * Also recycles the shared incoming share bitmap held on mucl, so the next frame starts from a
     * new bitmap.
     */
    @Override
    public void removeScreenShareIn() {
        if (screenShareInSurface != null) {
            screenShareInSurface.detachCall(this);
        }
        screenShareInSurface = null;
        screenShareInFrame = null;
        recycleScreenShareInBitmap();
    }

    @Override
    public void setVideoInFilterBitmap(boolean filter) {
        mFilterBitmap = filter;
    }

    @Override
    public synchronized DordarenVideoOutPreviewFrame getVideoOut() {
        return videoOutFrame;
    }

    /**
     * Follows the same pattern as setScreenShareIn: same frame is a no-op, the old surface is
     * unbound with setCall(null), and a missing surface leaves both fields null.
     */
    @Override
    public synchronized void setVideoOut(DordarenVideoOutPreviewFrame frame) {
        if (frame == null) {
            throw new DordarenIllegalArgumentException("frame must not be null");
        }
        WL.d(TAG, "setVideoOut(frame=%d)", frame.getId());
        if (frame == videoOutFrame) {
            WL.w(TAG, "the frame is already set");
            return;
        }
        if (videoOutSurface != null) {
            videoOutSurface.setCall(null);
        }
        MuclVideoOutPreviewSurface surface = MuclVideoOutPreviewSurface.findSurface(frame);
        if (surface == null) {
            WL.e(TAG, "the surface has not been found");
            videoOutFrame = null;
            videoOutSurface = null;
            return;
        }
        videoOutFrame = frame;
        videoOutSurface = surface;
        videoOutSurface.setCall(this);
    }

    /**
     * Unbinds the surface but does not change isSendingVideo.
     */
    @Override
    public void removeVideoOut() {
        if (videoOutSurface != null) {
            videoOutSurface.setCall(null);
        }
        videoOutSurface = null;
        videoOutFrame = null;
    }

    @Override
    public boolean isReceivingVideo() {
        return isReceivingVideo;
    }

    @Override
    public boolean isReceivingScreenShare() {
        return isReceivingScreenShare;
    }

    @Override
    public boolean isSendingVideo() {
        return isSendingVideo;
    }

    @Override
    public boolean isSendingScreenShare() {
        return isSendingScreenShare;
    }

    /**
     * The flag and the camera change only when the value actually differs. The camera start or
     * stop is posted to the surface's thread, and the runnable checks videoOutSurface again
     * because removeVideoOut may clear it before the runnable runs. The size reset and the event
     * happen on every call, even when nothing changed.
     */
    protected void setSendingVideo(final boolean sendingVideo) {
        WL.d(TAG, "setSendingVideo(sendingVideo=%b)", sendingVideo);
        if ((sendingVideo && !isSendingVideo) || (!sendingVideo && isSendingVideo)) {
            isSendingVideo = sendingVideo;
            if (videoOutSurface != null) {
                videoOutSurface.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoOutSurface != null) {
                            if (sendingVideo) {
                                videoOutSurface.startPreviewCamera();
                            } else {
                                // Passing true clears the preview's last image, unlike
                                // restartVideo, which keeps it.
                                videoOutSurface.stopPreviewCamera(true /* hasToClearFrame */);
                            }
                        }
                    }
                });
            }
        }
        if (!sendingVideo) {
            videoOutSize = null;
        }

        Dordaren.eventBus().fire(new CallSendingVideoChangedEvent(this, sendingVideo));
    }

    /**
     * The flag is always overwritten. On true, setup is posted to the view's thread: it enables a
     * low-quality drawing cache and a software layer, then replaces any existing timer. On false,
     * all outgoing share resources are released. The event fires in both cases.
     */
    protected void setSendingScreenShare(final boolean sendingScreenShare) {
        WL.d(TAG, "setSendingScreenShare(sendingScreenShare=%b)", sendingScreenShare);
        isSendingScreenShare = sendingScreenShare;

        if (sendingScreenShare) {
            if (screenShareOutView != null) {
                screenShareOutView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (screenShareOutView != null) {
                            screenShareOutView.setDrawingCacheEnabled(true);
                            screenShareOutView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
                            screenShareOutView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                            if(screenShareOutTimer != null) {
                                screenShareOutTimer.cancel();
                                screenShareOutTimer = null;
                            }

                            // The first capture comes 1000 ms after setup and then every 1000 ms.
                            // A view switch cancels the old timer before scheduling a new one, so
                            // only one timer ticks.
                            screenShareOutTimer = new Timer();
                            screenShareOutTimer.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the Timer thread; the view may already have been
                                    // released by then.
                                    if(screenShareOutView == null) {
                                        WL.e(TAG, "The screen share view is null");
                                        return;
                                    }

                                    // The capture is handed back to the view's thread because
                                    // drawing-cache access belongs to the UI thread.
                                    screenShareOutView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again because sharing can stop between the
                                            // tick and the moment the posted runnable runs.
                                            if (isSendingScreenShare) {
                                                captureBitmap();
                                            }
                                        }
                                    });

                                }
                            }, 1000, 1000);
                        }
                    }
                });
            }
        } else {
            releaseScreenShareOutResources();
        }

        Dordaren.eventBus().fire(new CallSendingScreenShareChangedEvent(this, sendingScreenShare));
    }

    /**
     * In one-to-one calls, contact 0's hasVideo and its surface visibility are updated on every
     * call, before the change check. The thread and the bitmaps react only to real changes.
     * Stopping recycles every bitmap in mucl.videoBitmaps and empties the map. Two events fire on
     * each change.
     */
    protected synchronized void setReceivingVideo(boolean aReceivingVideo) {
        WL.d(TAG, "setReceivingVideo(receiving=%b)", aReceivingVideo);
        if (!isConference()) {
            MuclContact contact = (MuclContact) getContact(0);
            if (contact != null) {
                contact.hasVideo = aReceivingVideo;
                if (contact.surface != null) {
                    if (aReceivingVideo) {
                        contact.surface.show();
                    } else {
                        contact.surface.hide();
                    }
                }
            }
        }
        if (aReceivingVideo == isReceivingVideo) {
            // No change
            return;
        }
        isReceivingVideo = aReceivingVideo;

        if (aReceivingVideo) {
            _startVideoThread();
        } else {
            _stopVideoThread();
        }

        if (!aReceivingVideo) {
            // Release the received video bitmaps when we don't receive the video anymore
            for (int i = 0; i < mucl.videoBitmaps.size(); i++) {
                mucl.videoBitmaps.valueAt(i).recycle();
            }
            mucl.videoBitmaps.clear();
        }
        Dordaren.eventBus().fire(new CallReceivingVideoChangedEvent(this, aReceivingVideo));
        Dordaren.eventBus().fire(new ReceivingVideoChangedEvent(this, aReceivingVideo));
    }

    /**
     * Stopping first keeps a single video fetcher running even if start is requested twice.
     */
    private void _startVideoThread() {
        _stopVideoThread();
        videoThread = new BitmapFetcherThread(BitmapFetcherThread.Mode.VIDEO, this.mucl, this);
        videoThread.start();
    }

    /**
     * Interrupts the thread and drops the reference without waiting for it to finish.
     */
    private void _stopVideoThread() {
        if (videoThread != null) {
            videoThread.interrupt();
            videoThread = null;
        }
    }

    private void _startScreenShareThread() {
        _stopScreenShareThread();
        shareThread = new BitmapFetcherThread(BitmapFetcherThread.Mode.SHARE, this.mucl, this);
        shareThread.start();
    }

    private void _stopScreenShareThread() {
        if (shareThread != null) {
            shareThread.interrupt();
            shareThread = null;
        }
    }

    /**
     * There is no change check here, so each true restarts the fetcher thread and reshows the
     * surface. Each false hides the surface, stops the thread and recycles the incoming bitmap.
     */
    protected synchronized void setReceivingScreenShare(boolean aReceiving) {
        WL.d(TAG, "setReceivingScreenShare(receiving=%s)", aReceiving);
        isReceivingScreenShare = aReceiving;

        if (aReceiving) {
            if (screenShareInSurface != null) {
                screenShareInSurface.show();
            }
            _startScreenShareThread();
        } else {
            if (screenShareInSurface != null) {
                screenShareInSurface.hide();
            }
            _stopScreenShareThread();
            recycleScreenShareInBitmap();
        }
        Dordaren.eventBus().fire(new CallReceivingScreenShareChangedEvent(this, aReceiving));
        Dordaren.eventBus().fire(new ReceivingScreenShareChangedEvent(this, aReceiving));
    }

    /**
     * Nulls the field after recycling, so a second call does nothing.
     */
    private void recycleScreenShareInBitmap() {
        if (mucl.screenShareBitmap != null) {
            mucl.screenShareBitmap.recycle();
            mucl.screenShareBitmap = null;
        }
    }

    /**
     * Stops both fetcher threads before recycling the bitmaps they fill. It unbinds the preview
     * surface and removes every remote contact's view before clearing the map; myself is kept.
     * Outgoing share resources are released only if sharing was on.
     */
    private void endCall() {
        WL.d(TAG, "endCall()");
        _stopVideoThread();
        _stopScreenShareThread();

        if (videoOutSurface != null) {
            videoOutSurface.setCall(null);
        }
        videoOutSize = null;

        for (int i = 0; i < contacts.size(); ++i) {
            contacts.valueAt(i).removeView();
        }
        contacts.clear();

        if (activeSurface != null) {
            activeSurface = null;
        }

        if (isSendingScreenShare) {
            releaseScreenShareOutResources();
        }
        recycleScreenShareInBitmap();

        for (int i = 0; i < mucl.videoBitmaps.size(); i++) {
            mucl.videoBitmaps.valueAt(i).recycle();
        }
        mucl.videoBitmaps.clear();
        isRecording = false;
    }

    /**
     * Maps a native status code. RINGING, PROCEEDING, ACTIVE, PAUSED and ENDED update callStatus
     * and fall through to the status event at the end. ACTIVE_WEBRTC and the two recording codes
     * return early with no status event, and unknown codes are only logged.
     */
    protected synchronized void setCallStatus(final int status) {
        WL.d(TAG, "setCallStatus(status=%s)", MUCLConstants.getName(status, MUCLConstants.Call.CallStatus.class));
        switch (status) {
            case MUCLConstants.Call.CallStatus.RINGING:
                callStatus = CallStatus.RINGING;
                break;
            case MUCLConstants.Call.CallStatus.PROCEEDING:
                callStatus = CallStatus.PROCEEDING;
                break;
            case MUCLConstants.Call.CallStatus.ACTIVE:
                // This closes an open pause. For example, paused at 10000 ms and active again at
                // 13000 ms adds 3000 ms to pauseDuration.
                if (pauseTime != INVALID_TIME) {
                    pauseDuration += System.currentTimeMillis() - pauseTime;
                    pauseTime = INVALID_TIME;
                }
                // Stamped only on the first activation, so a resume after a pause keeps the
                // original start time.
                if (startTime == INVALID_TIME) {
                    startTime = System.currentTimeMillis();
                }
                callStatus = CallStatus.ACTIVE;
                mucl.setAudioMode(AudioManager.MODE_IN_COMMUNICATION);


                // Becoming active makes this the current call on mucl, after switching the audio
                // mode to communication.
                mucl.setCurrentCall(this);

                break;
            case MUCLConstants.Call.CallStatus.PAUSED:
                // A repeated PAUSED keeps the earlier timestamp, so the pause is measured from its
                // first report.
                if (pauseTime == INVALID_TIME) {
                    pauseTime = System.currentTimeMillis();
                }
                callStatus = CallStatus.PAUSED;

                mucl.setAudioMode(AudioManager.MODE_NORMAL);
                // The current-call slot is cleared only if it still points at this call, so
                // another active call is left in place.
                if (mucl.getCurrentCall() == this) {
                    mucl.setCurrentCall(null);
                }

                break;
            case MUCLConstants.Call.CallStatus.ENDED:
                // Closes a pause that was still open when the call ended, so that interval counts
                // toward pauseDuration.
                if (pauseTime != INVALID_TIME) {
                    pauseDuration += System.currentTimeMillis() - pauseTime;
                    pauseTime = INVALID_TIME;
                }
                callStatus = CallStatus.ENDED;

                if (mucl.currentCall == this) {
                    mucl.setCurrentCall(null);
                }
                mucl.setAudioMode(AudioManager.MODE_NORMAL);

                // endCall runs after the status and audio mode are set, and before the ENDED event
                // fires.
                endCall();
                break;
            case MUCLConstants.Call.CallStatus.ACTIVE_WEBRTC:
                isWebRTC = true;
                return;
            case MUCLConstants.Call.CallStatus.RECORD_STARTED:
                isRecording = true;
                Dordaren.eventBus().fire(new CallRecordingChangedEvent(this, isRecording));
                return;
            case MUCLConstants.Call.CallStatus.RECORD_STOPPED:
                isRecording = false;
                Dordaren.eventBus().fire(new CallRecordingChangedEvent(this, isRecording));
                return;
            default:
                WL.e(TAG, "setCallStatus: Unknown call status %x", status);
                return;
        }

        Dordaren.eventBus().fire(new CallStatusChangedEvent(this, callStatus));
    }

    /**
     * The same profile is a no-op; a different one is stored, and the preview restarts if video is
     * being sent.
     */
    protected synchronized void changeOutVideoProfile(VideoProfile profile) {
        if (videoOutProfile == profile) {
            return;
        }
        WL.d(TAG, "changeOutVideoProfile(profile=%s)", profile);
        videoOutProfile = profile;
        restartVideo();
    }

    /**
     * The frame is not cleared between stop and start, so the preview keeps its last image while
     * the camera restarts. As in setSendingVideo, the field is checked again inside the runnable.
     */
    private synchronized void restartVideo() {
        WL.d(TAG, "restartVideo()");
        if (isSendingVideo && videoOutSurface != null) {
            videoOutSurface.post(new Runnable() {
                @Override
                public void run() {
                    if (videoOutSurface != null) {
                        videoOutSurface.stopPreviewCamera(false/* hasToClearFrame */);
                        videoOutSurface.startPreviewCamera();
                    }
                }
            });
        }
    }

    @Override
    public DordarenCall.Size getVideoInSize() {
        return getVideoInSize(0);
    }

    /**
     * Resolves through getContact; an unknown id is logged and yields null.
     */
    @Override
    public DordarenCall.Size getVideoInSize(int contactId) {
        DordarenContact contact = getContact(contactId);
        if (contact == null) {
            WL.e(TAG, "No DordarenContact with id {%d}", contactId);
            return null;
        }
        return contact.getVideoSize();
    }

    @Override
    public DordarenCall.Size getScreenShareInSize() {
        return screenShareInSize;
    }

    /**
     * Returns 0 before the first ACTIVE status. Otherwise it subtracts the closed pauses: started
     * at 0, now 60000 and paused for 15000 gives 45000 ms.
     */
    @Override
    public long getCallDuration() {
        long res = startTime == INVALID_TIME ? 0 : System.currentTimeMillis() - startTime - pauseDuration;
        WL.i(TAG, "Call Duration %s", startTime == INVALID_TIME ? "INVALID_TIME" : String.valueOf(res));
        return res;
    }

    @Override
    public AudioRoute getAudioRoute() {
        return mucl.getAudioRoute();
    }

    /**
     * A null route throws. The route is kept on mucl, so it is shared with any other call.
     */
    @Override
    public void setAudioRoute(AudioRoute audioRoute) {
        if (audioRoute == null) {
            throw new DordarenIllegalArgumentException("audioRoute must not be null");
        }
        WL.d(TAG, "setAudioRoute(audioRoute=%s)", audioRoute);
        mucl.setAudioRoute(audioRoute);
    }

    /**
     * A null or empty list resets floor to an empty array without firing an event. Otherwise floor
     * gets one slot fewer than the list, for the local participant, and the loop copies the other
     * ids in order. For example, [7, 3, 9] with own id 3 gives [7, 9].
     */
    protected void updateFloorList(int[] floorList) {
        if (floorList == null || floorList.length == 0) {
            floor = new int[0];
            return;
        }
        WL.d(TAG, "updateFloorList(floor=%s)", Arrays.toString(floorList));
        // The existing array is reused when its length already matches, so readers of getFloorList
        // may see it change in place.
        if (floor == null || floor.length != floorList.length - 1) {
            floor = new int[floorList.length - 1];
        }
        int myid = myself.contactID;
        // The real local id is fetched from native the first time it is needed and then kept on
        // myself.
        if (myid == -1) {
            myself.contactID = mucl.nGetMyIdInCall();
            myid = myself.contactID;
        }
        int i, j;
        for (i = 0, j = 0; i < floor.length && j < floorList.length; ) {
            if (floorList[j] != myid) {
                floor[i++] = floorList[j++];
            } else {
                ++j; // Skip myself
            }
        }
        WL.d(TAG, "updateFloorList(floor=%s)", Arrays.toString(floor));
        Dordaren.eventBus().fire(new CallConferenceFloorListEvent(this));
    }

    /**
     * Ids not already known, including myself's id resolved through getContact, are ignored. A
     * known participant gets the new data merged into the existing object, so references held by
     * callers stay valid. Then the all-mute and all-deafen flags, the event and the
     * receiving-video state are updated, in that order.
     */
    protected void updateParticipant(MuclContact participant) {
        WL.d(TAG, "updateParticipant(contact=%d)", participant.getContactID());
        MuclContact oldParticipant = (MuclContact) getContact(participant.getContactID());
        if (oldParticipant == null) {
            return;
        }
        oldParticipant.update(participant);
        updateDeafenAllState();
        updateMuteAllState();

        Dordaren.eventBus().fire(new CallConferenceParticipantChangedEvent(this, oldParticipant));

        updateReceivingVideoState();
    }

    /**
     * Becomes false at the first unmuted remote contact. An empty map leaves it true, and myself
     * is never counted.
     */
    private void updateMuteAllState() {
        for (int i = 0; i < contacts.size(); i++) {
            MuclContact muclContact = contacts.valueAt(i);
            if (muclContact == null) {
                continue;
            }
            if (!muclContact.isMute) {
                isAllMute = false;
                return;
            }
        }
        isAllMute = true;
    }

    /**
     * In a conference, the first floor entry decides the active surface. An empty floor, or an id
     * not found in contacts, leaves no active surface.
     */
    protected void updateActiveViewReference() {
        if (!isConference()) {
            // Point to the video in surface
            MuclContact contact = (MuclContact) getContact(0);
            activeSurface = (contact == null) ? null : contact.surface;
        } else if (floor != null && floor.length > 0) {
            MuclContact contact = contacts.get(floor[0]);
            activeSurface = (contact == null) ? null : contact.surface;
        } else {
            activeSurface = null;
        }
    }

    /**
     * Same rule as updateMuteAllState, using isDeafen: true only when no remote contact is left
     * undeafened.
     */
    private void updateDeafenAllState() {
        for (int i = 0; i < contacts.size(); i++) {
            MuclContact muclContact = contacts.valueAt(i);
            if (muclContact == null) {
                continue;
            }
            if (!muclContact.isDeafen) {
                isAllDeafen = false;
                return;
            }
        }
        isAllDeafen = true;
    }

    /**
     * Calls setReceivingVideo only when the derived state differs, so the threads and events react
     * only to transitions.
     */
    private void updateReceivingVideoState() {
        boolean videoState = getReceivingVideoState();
        if (videoState != isReceivingVideo) {
            setReceivingVideo(videoState);
        }
    }

    /**
     * True as soon as any remote contact reports video; an empty map gives false.
     */
    private boolean getReceivingVideoState() {
        for (int i = 0; i < contacts.size(); i++) {
            DordarenContact contact = contacts.valueAt(i);
            if (contact != null && contact.hasVideo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats the array as the full participant list. Known ids are merged in place, new ones are
     * bound to this call and added, and ids missing from the list have their views removed before
     * being dropped. For example, contacts {4, 5} and a list [me, 5, 6] remove 4, update 5, add 6
     * and give a floor of [5, 6].
     */
    protected void updateParticipants(MuclContact[] newParticipants) {
        if (newParticipants == null) {
            return;
        }
        WL.d(TAG, "updateParticipants(nb=%d)", newParticipants.length);
        Set<Integer> toRemove = new HashSet<>(contacts.size());
        for (int i = 0; i < contacts.size(); i++) {
            toRemove.add(contacts.keyAt(i));
        }
        for (int i = 0; i < newParticipants.length; i++) {
            MuclContact contact = newParticipants[i];
            // Entries flagged as the local user never enter contacts; they refresh myself.
            if (contact.isMyself) {
                if (myself == null) {
                    myself = contact;
                } else {
                    myself.update(contact);
                }
            } else {
                toRemove.remove(contact.getContactID());
                MuclContact oldContact = contacts.get(contact.getContactID());
                if (oldContact != null) {
                    oldContact.update(contact);
                } else {
                    contact.setCall(this);
                    contacts.append(contact.getContactID(), contact);
                }
            }
        }
        // Removing old participants
        for (Integer key: toRemove) {
            MuclContact existingContact = contacts.get(key);
            if (existingContact != null) {
                existingContact.removeView();
            }
            contacts.remove(key);
        }

        // The floor is rebuilt in list order with one slot per remaining contact. Bounding by j
        // keeps a list with more non-local entries than contacts from overrunning the array.
        int[] floor = new int[contacts.size()];
        for (int i = 0, j = 0; i < newParticipants.length && j < floor.length; ++i) {
            if (!newParticipants[i].isMyself) {
                floor[j++] = newParticipants[i].contactID;
            }
        }
        this.floor = floor;
        Dordaren.eventBus().fire(new CallConferenceParticipantListEvent(this));
        updateReceivingVideoState();
    }

    @Override
    public int[] getFloorList() {
        return floor;
    }

    @Override
    public CallType getCallType() {
        return callType;
    }

    /**
     * Builds a new list on each call, holding the remote contacts only, without myself.
     */
    @Override
    public ArrayList<DordarenContact> getContacts() {
        ArrayList<DordarenContact> dordarenContact = new ArrayList<>(contacts.size());
        for (int i = 0; i < contacts.size(); i++) {
            dordarenContact.add(contacts.valueAt(i));
        }
        return dordarenContact;
    }

    /**
     * The local id is checked first. Until updateFloorList learns the real id, only -1 resolves to
     * myself.
     */
    @Override
    public DordarenContact getContact(int contactId) {
        if (myself != null && contactId == myself.getContactID()) {
            return myself;
        }
        return contacts.get(contactId);
    }

    @Override
    public DordarenContact getMyself() {
        return myself;
    }

    @Override
    public MuclInSurface.ScaleMode getScaleMode() {
        return scaleMode;
    }

    @Override
    public void setScaleMode(MuclInSurface.ScaleMode mode) {
        if (mode == null) {
            throw new DordarenIllegalArgumentException("mode must be not null");
        }
        scaleMode = mode;
    }

    /**
     * Fires CallSipIdEvent on every set, even when the value is unchanged.
     */
    protected void setSipId(String sipId) {
        this.sipId = sipId;
        Dordaren.eventBus().fire(new CallSipIdEvent(this, this.sipId));
    }

    @Override
    public String getSipId() {
        return sipId;
    }

    /**
     * Returns false when no preview surface is attached; otherwise it returns the surface's own
     * result.
     */
    public boolean videoPause() {
        if (videoOutSurface != null) {
            WL.d(TAG, "videoPause()");
            return videoOutSurface.videoPause();
        }
        return false;
    }

    public boolean videoResume() {
        if (videoOutSurface != null) {
            WL.d(TAG, "videoResume()");
            return videoOutSurface.videoResume();
        }
        return false;
    }

    public boolean isVideoPaused() {
        return (videoOutSurface != null && videoOutSurface.isVideoPaused());
    }
    
    /**
     * The local flag flips immediately, before any reply to LOCKPROFILE.
     */
    @Override
    public void lockVideoOutProfile() {
        WL.d(TAG, "lockVideoOutProfile()");
        isVideoOutProfileLocked = true;
        mucl.sendCallControl(callId, CallControls.LOCKPROFILE);
    }

    @Override
    public void unlockVideoOutProfile() {
        WL.d(TAG, "unlockVideoOutProfile()");
        isVideoOutProfileLocked = false;
        mucl.sendCallControl(callId, CallControls.UNLOCKPROFILE);
    }

    @Override
    public boolean isVideoOutProfileLocked(){
        return isVideoOutProfileLocked;
    }

    /**
     * Without an attached preview surface, nothing changes and false is returned.
     */
    @Override
    public boolean setFlashEnabled(boolean enabled) {
        WL.d(TAG, "setFlashEnabled(%b)", enabled);
        if(videoOutSurface != null){
            return videoOutSurface.setFlashEnabled(enabled);
        }
        return false;
    }

    @Override
    public boolean isFlashEnabled() {
        return (videoOutSurface != null && videoOutSurface.isFlashEnabled());
    }

    /**
     * Like setFlashEnabled, it returns false when no preview surface is attached.
     */
    @Override
    public boolean setAutoFocusEnabled(boolean enabled) {
        WL.d(TAG, "setAutoFocusEnabled(%b)", enabled);
        if(videoOutSurface != null){
            return videoOutSurface.setAutoFocusEnabled(enabled);
        }
        return false;
    }

    @Override
    public boolean isAutoFocusEnabled() {
        return (videoOutSurface != null && videoOutSurface.isAutoFocusEnabled());
    }

    @Override
    public boolean isWebRTC() {
        return isWebRTC;
    }
}
