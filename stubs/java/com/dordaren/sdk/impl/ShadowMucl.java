/*
 * STAND-IN, not the real engine: a Robolectric shadow of Mucl that plays the native library
 * libDordarenSDK, the Dordaren service and the other users, so that the SDK's own code runs here.
 * Each @Implementation replaces the native method of the same signature; answers come back through
 * Mucl's own callbacks, computed from what the SDK hands in and from what the other users (set up
 * by a test or the example through the public static calls below) do.
 */
package com.dordaren.sdk.impl;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dordaren.sdk.DordarenMeetingPoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.dordaren.sdk.impl.MUCLConstants.Call.CALL_CREATED;
import static com.dordaren.sdk.impl.MUCLConstants.Call.CALL_STATUS;
import static com.dordaren.sdk.impl.MUCLConstants.Call.CONFERENCE_FLOORLIST;
import static com.dordaren.sdk.impl.MUCLConstants.Call.CONFERENCE_PARTICIPANTCHANGE;
import static com.dordaren.sdk.impl.MUCLConstants.Call.CONFERENCE_PARTICIPANTLIST;
import static com.dordaren.sdk.impl.MUCLConstants.Call.SHARE_START;
import static com.dordaren.sdk.impl.MUCLConstants.Call.SHARE_STOP;
import static com.dordaren.sdk.impl.MUCLConstants.Call.SIP_ID;
import static com.dordaren.sdk.impl.MUCLConstants.Call.VIDEO_PROFILE;
import static com.dordaren.sdk.impl.MUCLConstants.Call.VIDEO_START;
import static com.dordaren.sdk.impl.MUCLConstants.Call.VIDEO_STOP;
import static com.dordaren.sdk.impl.MUCLConstants.Event.AUTHENTICATION_NEEDED;
import static com.dordaren.sdk.impl.MUCLConstants.Event.CONNECTION_STATUS;
import static com.dordaren.sdk.impl.MUCLConstants.Event.URISIPSTATUS;
import static com.dordaren.sdk.impl.MUCLConstants.Event.ConnectionStatus.DISCONNECTED;
import static com.dordaren.sdk.impl.MUCLConstants.Event.ConnectionStatus.HAP_ERROR;
import static com.dordaren.sdk.impl.MUCLConstants.Event.ConnectionStatus.SIP_NOK;
import static com.dordaren.sdk.impl.MUCLConstants.Event.ConnectionStatus.SIP_OK;
import static com.dordaren.sdk.impl.MUCLConstants.Event.ConnectionStatus.SPEEDTEST_OK;
import static com.dordaren.sdk.impl.MUCLConstants.Event.MeetingPoint.CONFIG;
import static com.dordaren.sdk.impl.MUCLConstants.Event.MeetingPoint.CONTROL;
import static com.dordaren.sdk.impl.MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.CREATED;
import static com.dordaren.sdk.impl.MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.DETAILS;
import static com.dordaren.sdk.impl.MUCLConstants.Event.MeetingPoint.MeetingPointControlEvent.ACCEPTED;
import static com.dordaren.sdk.impl.MUCLConstants.Event.MeetingPoint.MeetingPointControlEvent.DENIED;
import static com.dordaren.sdk.impl.MUCLConstants.Event.MeetingPoint.MeetingPointControlEvent.REQUEST;

@Implements(value = Mucl.class, isInAndroidSdk = false)
public class ShadowMucl {

    /** The stand-in engine's own revision number. */
    public static final int REVISION = 1;
    private static final int ERROR_BIT = 0x80;

    /** A user in a conference, with what the others see of it. */
    public static class Member {
        public final String userId;
        public boolean mute, handUp, video = true, talking;

        Member(String userId) {
            this.userId = userId;
        }
    }

    /** A meeting point as the service knows it; members are the other users in its conference. */
    public static class MeetingPoint {
        public final String id, host, title, location;
        public final int startTime, endTime;
        public boolean locked;
        public final Map<String, Member> members = new LinkedHashMap<>();

        MeetingPoint(String id, String host, String title, String location, int startTime, int endTime) {
            this.id = id;
            this.host = host;
            this.title = title;
            this.location = location;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /** A call as the service sees it: the other side is a user, or a meeting point's members. */
    public static class Call {
        public final int id, type;
        public final String peer;
        public final List<String> controls = new ArrayList<>();
        public boolean answered, ended, muted, receivingVideo, profileLocked;
        public boolean peerSharing;
        public int peerWidth = 640, peerHeight = 480;
        public int framesSent, frameWidth, frameHeight, frameRotation;
        public int screenFramesSent, screenWidth, screenHeight;
        int frameNumber;

        Call(int id, int type, String peer) {
            this.id = id;
            this.type = type;
            this.peer = peer;
        }

        boolean isConference() {
            return type != MUCLConstants.Call.CallType.PHONE;
        }
    }

    // The service: what it knows, and what this SDK instance sent it.
    private static final Map<Integer, Call> calls = new LinkedHashMap<>();
    private static final Map<String, Integer> contactIds = new HashMap<>();
    private static final Set<String> webClients = new HashSet<>();
    private static final Set<String> appIds = new HashSet<>();
    private static final Map<String, String> online = new LinkedHashMap<>();
    private static final Map<String, MeetingPoint> meetingPoints = new HashMap<>();
    private static final Map<Integer, String> messageSenders = new HashMap<>();
    private static final List<String> replies = new ArrayList<>();
    private static int nextMessageId = 1;
    private static boolean unreachable, networkDown;
    private static Mucl session;
    private static String me, sessionName;
    private static boolean background;
    private static int[] encodingParameters, encodingParametersAdvanced;
    private static String[] startupDetails;

    @RealObject private Mucl mucl;

    // ---- set up by tests and the example, acting as the service and the other users ----

    /** Clears the service, its users and the session. */
    public static synchronized void reset() {
        appIds.clear();
        online.clear();
        calls.clear();
        contactIds.clear();
        webClients.clear();
        meetingPoints.clear();
        messageSenders.clear();
        replies.clear();
        nextMessageId = 1;
        unreachable = networkDown = background = false;
        session = null;
        me = sessionName = null;
        encodingParameters = encodingParametersAdvanced = null;
        startupDetails = null;
    }

    public static synchronized void registerAppId(String appId) {
        appIds.add(appId);
    }

    public static synchronized void putOnline(String userId, String displayName) {
        online.put(userId, displayName);
    }

    public static synchronized MeetingPoint addMeetingPoint(String id, String host, String title, String location, int startTime, int endTime) {
        MeetingPoint meetingPoint = new MeetingPoint(id, host, title, location, startTime, endTime);
        meetingPoints.put(id, meetingPoint);
        return meetingPoint;
    }

    public static synchronized void setUnreachable(boolean value) {
        unreachable = value;
    }

    /** The network drops: the connection is closed, and requests fail until it comes back. */
    public static synchronized void loseNetwork() {
        networkDown = true;
        if (me != null) {
            online.remove(me);
        }
        if (session != null) {
            session.eventCB(CONNECTION_STATUS, DISCONNECTED, null);
        }
    }

    /** The network is back: a user signed in before is signed in again. */
    public static synchronized void restoreNetwork() {
        networkDown = false;
        if (session != null && me != null) {
            online.put(me, null);
            session.eventCB(CONNECTION_STATUS, SIP_OK, null);
        }
    }

    /** The service creates a meeting point hosted by this user. */
    public static synchronized void createMeetingPointForMe(String id, String title, String location, int startTime, int endTime) {
        addMeetingPoint(id, me, title, location, startTime, endTime);
        session.meetingpointCB(CONFIG, CREATED, new MuclMeetingPointUrl(id, "https://host/" + id, "https://attendee/" + id));
    }

    /** Another user asks to join a meeting point hosted by this user. */
    public static synchronized void askToJoin(String mpid, String userId) {
        session.meetingpointCB(CONTROL, REQUEST, new MuclMeetingPointControl(mpid, userId, online.get(userId)));
    }

    /** Another user sends data to this user; returns the message id the service gave it. */
    public static synchronized int sendDataFrom(String userId, byte[] data) {
        int id = nextMessageId++;
        messageSenders.put(id, userId);
        session.dataChannelCB(0, data.length, online.get(userId), id, data);
        return id;
    }

    public static synchronized void putOnlineWebClient(String userId, String displayName) {
        putOnline(userId, displayName);
        webClients.add(userId);
    }

    /** Another user calls this user; returns the call id. */
    public static synchronized int callMe(String fromUser) {
        Call call = new Call(calls.size() + 1, MUCLConstants.Call.CallType.PHONE, fromUser);
        calls.put(call.id, call);
        session.callCB(CALL_CREATED, call.id, call.type, fromUser);
        session.callCB(CALL_STATUS, call.id, MUCLConstants.Call.CallStatus.RINGING, null);
        return call.id;
    }

    /** The other side holds (true) or resumes (false) the call. */
    public static synchronized void hold(int callId, boolean held) {
        session.callCB(CALL_STATUS, callId, held ? MUCLConstants.Call.CallStatus.PAUSED : MUCLConstants.Call.CallStatus.ACTIVE, null);
    }

    /** The other side starts or stops sharing its screen, in the given MUCLConstants.Call.VideoDirection. */
    public static synchronized void shareScreen(int callId, boolean sharing, int direction) {
        calls.get(callId).peerSharing = sharing;
        session.shareCB(sharing ? SHARE_START : SHARE_STOP, direction);
    }

    public static synchronized void movePointer(int x, int y) {
        session.pointerCB(x, y);
    }

    public static synchronized void record(int callId, boolean recording) {
        session.callCB(CALL_STATUS, callId, recording ? MUCLConstants.Call.CallStatus.RECORD_STARTED : MUCLConstants.Call.CallStatus.RECORD_STOPPED, null);
    }

    /** The other side asks for another out profile; a locked profile is not passed on. */
    public static synchronized void askForOutProfile(int callId, boolean hd) {
        if (!calls.get(callId).profileLocked) {
            session.videoCB(VIDEO_PROFILE, hd ? MUCLConstants.Call.VideoProfile.VGA : MUCLConstants.Call.VideoProfile.QVGA);
        }
    }

    /** A user joins the conference of a meeting point; its calls get the new participant list. */
    public static synchronized Member joinConference(String mpid, String userId) {
        Member member = new Member(userId);
        meetingPoints.get(mpid).members.put(userId, member);
        sendParticipants(mpid);
        return member;
    }

    public static synchronized void leaveConference(String mpid, String userId) {
        meetingPoints.get(mpid).members.remove(userId);
        sendParticipants(mpid);
    }

    /** A member's mute, hand, video or talking changed: the conference's calls are told. */
    public static synchronized void memberChanged(String mpid, Member member) {
        for (Call call : liveCalls(mpid)) {
            session.conferenceCB(CONFERENCE_PARTICIPANTCHANGE, call.id, contact(member));
            session.conferenceCB(CONFERENCE_FLOORLIST, call.id, floor(meetingPoints.get(mpid)));
        }
    }

    private static void sendParticipants(String mpid) {
        for (Call call : liveCalls(mpid)) {
            sendConference(call);
        }
    }

    private static List<Call> liveCalls(String peer) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls.values()) {
            if (call.peer.equals(peer) && call.answered && !call.ended) found.add(call);
        }
        return found;
    }

    private static void sendConference(Call call) {
        MeetingPoint meetingPoint = meetingPoints.get(call.peer);
        List<MuclContact> participants = new ArrayList<>();
        participants.add(new MuclContact(idOf(me), sessionName, true, false, false, call.muted, me.equals(meetingPoint.host), false, true, false));
        for (Member member : meetingPoint.members.values()) {
            participants.add(contact(member));
        }
        session.conferenceCB(CONFERENCE_PARTICIPANTLIST, call.id, participants.toArray(new MuclContact[0]));
        session.conferenceCB(CONFERENCE_FLOORLIST, call.id, floor(meetingPoint));
    }

    private static MuclContact contact(Member member) {
        return new MuclContact(idOf(member.userId), online.get(member.userId), false, member.handUp, false, member.mute, false, false, member.video, member.talking);
    }

    /** The ids of the talkers, this user's first. */
    private static int[] floor(MeetingPoint meetingPoint) {
        List<Integer> ids = new ArrayList<>();
        ids.add(idOf(me));
        for (Member member : meetingPoint.members.values()) {
            if (member.talking) ids.add(idOf(member.userId));
        }
        int[] floor = new int[ids.size()];
        for (int i = 0; i < floor.length; i++) floor[i] = ids.get(i);
        return floor;
    }

    private static int idOf(String userId) {
        Integer id = contactIds.get(userId);
        if (id == null) {
            id = contactIds.size() + 1;
            contactIds.put(userId, id);
        }
        return id;
    }

    private static void end(Mucl mucl, Call call) {
        if (call != null && !call.ended) {
            call.ended = true;
            call.receivingVideo = call.peerSharing = false;
            mucl.callCB(CALL_STATUS, call.id, MUCLConstants.Call.CallStatus.ENDED, null);
        }
    }

    private static void endCalls(Mucl mucl) {
        for (Call call : new ArrayList<>(calls.values())) {
            end(mucl, call);
        }
    }

    // ---- read back by tests ----

    /** The call with that id as the service sees it. */
    public static synchronized Call call(int callId) {
        return calls.get(callId);
    }


    /** The display name the service shows for an online user, or null. */
    public static synchronized String displayNameOf(String userId) {
        return online.get(userId);
    }

    public static synchronized boolean isOnline(String userId) {
        return online.containsKey(userId);
    }

    public static synchronized boolean isInBackground() {
        return background;
    }

    public static synchronized int[] encodingParameters() {
        return encodingParameters;
    }

    public static synchronized int[] encodingParametersAdvanced() {
        return encodingParametersAdvanced;
    }

    public static synchronized String[] startupDetails() {
        return startupDetails;
    }

    /** The replies that reached other users, as "user:text". */
    public static synchronized List<String> replies() {
        return new ArrayList<>(replies);
    }

    // ---- the engine ----

    private <T> T field(String name) {
        return ReflectionHelpers.getField(mucl, name);
    }

    @Implementation
    protected void nInstall(int major, int minor, int rev) {
        synchronized (ShadowMucl.class) {
            session = mucl;
            if (unreachable) {
                mucl.eventCB(CONNECTION_STATUS, HAP_ERROR, null);
            } else {
                mucl.eventCB(CONNECTION_STATUS, networkDown ? DISCONNECTED : SPEEDTEST_OK, null);
            }
        }
    }

    @Implementation
    protected void nSetStartupDetails(String osVersion, String hwDetails, String fullVersion) {
        synchronized (ShadowMucl.class) {
            startupDetails = new String[] {osVersion, hwDetails, fullVersion};
        }
    }

    @Implementation
    protected void nAuthenticate(int deviceType) {
        synchronized (ShadowMucl.class) {
            String userId = field("token");
            if (networkDown) {
                mucl.eventCB(CONNECTION_STATUS, DISCONNECTED, null);
            } else if (!appIds.contains((String) field("urlRef"))) {
                mucl.eventCB(AUTHENTICATION_NEEDED, 0, null);
            } else if (userId.isEmpty() || userId.matches(".*\\s.*")) {
                mucl.eventCB(CONNECTION_STATUS, SIP_NOK, null);
            } else {
                me = userId;
                online.put(me, sessionName);
                mucl.eventCB(CONNECTION_STATUS, SIP_OK, null);
            }
        }
    }

    @Implementation
    protected void nSetDisplayName(String displayName) {
        synchronized (ShadowMucl.class) {
            sessionName = displayName;
            if (me != null && online.containsKey(me)) {
                online.put(me, displayName);
            }
        }
    }

    @Implementation
    protected void nGoToBackground() {
        synchronized (ShadowMucl.class) {
            background = true;
        }
    }

    @Implementation
    protected void nGoToForeground() {
        synchronized (ShadowMucl.class) {
            background = false;
        }
    }

    @Implementation
    protected void nVideoOverrideEncodingParameters(int fps, int maxBitrate, int divider) {
        synchronized (ShadowMucl.class) {
            encodingParameters = new int[] {fps, maxBitrate, divider};
        }
    }

    @Implementation
    protected void nVideoOverrideEncodingParametersAdvanced(int complexity, int maxBitrate, int allocation) {
        synchronized (ShadowMucl.class) {
            encodingParametersAdvanced = new int[] {complexity, maxBitrate, allocation};
        }
    }

    @Implementation
    protected int nGetVersionMucl() {
        return REVISION;
    }

    @Implementation
    protected void nGetStatus(String contactId) {
        synchronized (ShadowMucl.class) {
            mucl.eventCB(URISIPSTATUS, online.containsKey(contactId) ? 1 : 0, contactId);
        }
    }

    /** The receiving user answers with the same bytes. */
    @Implementation
    protected int nSendDCMessage(String contact, byte[] data, int size) {
        synchronized (ShadowMucl.class) {
            if (me == null || !online.containsKey(contact)) {
                return 1;
            }
            sendDataFrom(contact, data);
            return 0;
        }
    }

    @Implementation
    protected int nReplyDCMessage(int id, byte[] data, int size) {
        synchronized (ShadowMucl.class) {
            String to = messageSenders.remove(id);
            if (to == null) {
                return 1;
            }
            replies.add(to + ":" + new String(data, 0, size));
            return 0;
        }
    }

    @Implementation
    protected void nMeetingPointControl(String mpid, int meetingPointControlEvent, String context) {
        synchronized (ShadowMucl.class) {
            MeetingPoint meetingPoint = meetingPoints.get(mpid);
            if (meetingPoint == null) {
                mucl.meetingpointCB(CONTROL, meetingPointControlEvent | ERROR_BIT, "unknown meeting point " + mpid);
                return;
            }
            mucl.meetingpointCB(CONFIG, DETAILS, details(meetingPoint));
            mucl.meetingpointCB(CONTROL, meetingPoint.locked ? DENIED : ACCEPTED, new MuclMeetingPointControl(mpid, me, sessionName));
        }
    }

    @Implementation
    protected void nMeetingPointGet(String mpid) {
        synchronized (ShadowMucl.class) {
            MeetingPoint meetingPoint = meetingPoints.get(mpid);
            if (meetingPoint == null) {
                mucl.meetingpointCB(CONFIG, DETAILS | ERROR_BIT, "unknown meeting point " + mpid);
            } else {
                mucl.meetingpointCB(CONFIG, DETAILS, details(meetingPoint));
            }
        }
    }

    private static MuclMeetingPointDetails details(MeetingPoint meetingPoint) {
        return new MuclMeetingPointDetails(meetingPoint.id, DordarenMeetingPoint.Type.SCHEDULED,
                meetingPoint.title, meetingPoint.location, meetingPoint.startTime, meetingPoint.endTime);
    }

    @Implementation
    protected void nCreateCall(String remoteName) {
        createCall(MUCLConstants.Call.CallType.PHONE, remoteName);
    }

    @Implementation
    protected void nCreateConfHost(String mpId) {
        createCall(MUCLConstants.Call.CallType.HOST, mpId);
    }

    @Implementation
    protected void nCreateConfAttendee(String mpId) {
        createCall(MUCLConstants.Call.CallType.ATTENDEE, mpId);
    }

    private void createCall(int type, String peer) {
        synchronized (ShadowMucl.class) {
            Call call = new Call(calls.size() + 1, type, peer);
            calls.put(call.id, call);
            mucl.callCB(CALL_CREATED, call.id, type, peer);
        }
    }

    @Implementation
    protected int nGetMyIdInCall() {
        synchronized (ShadowMucl.class) {
            return idOf(me);
        }
    }

    @Implementation
    protected boolean nCallSendControl(int controlId, int callId) {
        synchronized (ShadowMucl.class) {
            Call call = calls.get(callId);
            if (call == null || call.ended) {
                return false;
            }
            MuclCall.CallControls control = null;
            for (MuclCall.CallControls each : MuclCall.CallControls.values()) {
                if (each.value == controlId) control = each;
            }
            call.controls.add(String.valueOf(control));
            switch (control) {
                case START:
                case STARTNOVIDEO:
                    start(call, control == MuclCall.CallControls.START);
                    break;
                case STOP:
                    end(mucl, call);
                    break;
                case STARTVIDEO:
                case STOPVIDEO:
                    mucl.videoCB(control == MuclCall.CallControls.STARTVIDEO ? VIDEO_START : VIDEO_STOP, MUCLConstants.Call.VideoDirection.SEND);
                    break;
                case STARTSHARE:
                case STOPSHARE:
                    mucl.shareCB(control == MuclCall.CallControls.STARTSHARE ? SHARE_START : SHARE_STOP, MUCLConstants.Call.VideoDirection.SEND);
                    break;
                case PROFILESD:
                    call.peerWidth = 320;
                    call.peerHeight = 240;
                    break;
                case PROFILEMD:
                case PROFILEHD:
                    call.peerWidth = 640;
                    call.peerHeight = 480;
                    break;
                case LOCKPROFILE:
                case UNLOCKPROFILE:
                    call.profileLocked = control == MuclCall.CallControls.LOCKPROFILE;
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /** Answers when the other side is there, a user online or a known meeting point; else ends the call. */
    private void start(Call call, boolean withVideo) {
        boolean there = call.isConference() ? meetingPoints.containsKey(call.peer) : online.containsKey(call.peer);
        if (!there) {
            end(mucl, call);
            return;
        }
        if (!call.answered) {
            call.answered = true;
            mucl.callCB(CALL_STATUS, call.id, MUCLConstants.Call.CallStatus.PROCEEDING, null);
            mucl.callCB(CALL_STATUS, call.id, MUCLConstants.Call.CallStatus.RINGING, null);
        }
        if (webClients.contains(call.peer)) {
            mucl.callCB(CALL_STATUS, call.id, MUCLConstants.Call.CallStatus.ACTIVE_WEBRTC, null);
        }
        mucl.callCB(CALL_STATUS, call.id, MUCLConstants.Call.CallStatus.ACTIVE, null);
        mucl.callCB(SIP_ID, call.id, 0, "sip:" + call.peer + "@device-" + call.id);
        call.receivingVideo = true;
        mucl.videoCB(VIDEO_START, withVideo ? MUCLConstants.Call.VideoDirection.BOTH : MUCLConstants.Call.VideoDirection.RECV);
        if (call.isConference()) {
            sendConference(call);
        }
    }

    @Implementation
    protected void nCallSetMute(int callId, boolean mute) {
        synchronized (ShadowMucl.class) {
            calls.get(callId).muted = mute;
        }
    }

    @Implementation
    protected void nCallSendVideoFrame(int callId, byte[] data, int width, int height, int rotation) {
        synchronized (ShadowMucl.class) {
            Call call = calls.get(callId);
            call.framesSent++;
            call.frameWidth = width;
            call.frameHeight = height;
            call.frameRotation = rotation;
        }
    }

    @Implementation
    protected void nCallSendScreenShareFrameAsBitmap(int callId, Bitmap bitmap) {
        synchronized (ShadowMucl.class) {
            Call call = calls.get(callId);
            call.screenFramesSent++;
            call.screenWidth = bitmap.getWidth();
            call.screenHeight = bitmap.getHeight();
        }
    }

    /** Waits a frame's time, then draws the sender's next frame; returns its contact id, or -1. */
    @Implementation
    protected int nCallGetVideoFrame() {
        pause();
        synchronized (ShadowMucl.class) {
            for (Call call : calls.values()) {
                if (call.ended || !call.receivingVideo) continue;
                int sender = 0;
                if (call.isConference()) {
                    sender = -1;
                    for (Member member : meetingPoints.get(call.peer).members.values()) {
                        if (member.video && (sender == -1 || member.talking)) sender = idOf(member.userId);
                    }
                    if (sender == -1) continue;
                }
                mucl.videoBitmaps.put(sender, draw(mucl.videoBitmaps.get(sender), call, call.peerWidth, call.peerHeight));
                return sender;
            }
            return -1;
        }
    }

    /** The same for the other side's screen, into screenShareBitmap. */
    @Implementation
    protected int nCallGetShareFrame() {
        pause();
        synchronized (ShadowMucl.class) {
            for (Call call : calls.values()) {
                if (!call.ended && call.peerSharing) {
                    mucl.screenShareBitmap = draw(mucl.screenShareBitmap, call, 1280, 720);
                    return 0;
                }
            }
            return -1;
        }
    }

    private static void pause() {
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Bitmap draw(Bitmap bitmap, Call call, int width, int height) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        bitmap.eraseColor(Color.rgb(call.frameNumber++ % 256, 64, 128));
        return bitmap;
    }

    /** Closes the connection, ending the calls; the service reports it only to a signed-in user. */
    @Implementation
    protected void nDisconnect() {
        synchronized (ShadowMucl.class) {
            endCalls(mucl);
            if (me != null && online.containsKey(me)) {
                online.remove(me);
                me = null;
                mucl.eventCB(CONNECTION_STATUS, DISCONNECTED, null);
            }
        }
    }

    @Implementation
    protected void nBrutalDisconnect() {
        synchronized (ShadowMucl.class) {
            endCalls(mucl);
            if (me != null) {
                online.remove(me);
            }
            mucl.eventCB(CONNECTION_STATUS, DISCONNECTED, null);
        }
    }

    /** Forgets the session. */
    @Implementation
    protected void nDestroy() {
        synchronized (ShadowMucl.class) {
            if (me != null) {
                online.remove(me);
            }
            session = null;
            me = sessionName = null;
            background = false;
        }
    }
}
