/*
 * STAND-IN, not the real engine: a Robolectric shadow of Mucl that plays the native library
 * libDordarenSDK, the Dordaren service and the other users, so that the SDK's own code runs here.
 * Each @Implementation replaces the native method of the same signature; answers come back through
 * Mucl's own callbacks, computed from what the SDK hands in and from what the other users (set up
 * by a test or the example through the public static calls below) do.
 */
package com.dordaren.sdk.impl;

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

    /** A meeting point as the service knows it. */
    public static class MeetingPoint {
        public final String id, host, title, location;
        public final int startTime, endTime;
        public boolean locked;
        public final List<String> members = new ArrayList<>();

        MeetingPoint(String id, String host, String title, String location, int startTime, int endTime) {
            this.id = id;
            this.host = host;
            this.title = title;
            this.location = location;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    // The service: what it knows, and what this SDK instance sent it.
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

    public static synchronized void putOffline(String userId) {
        online.remove(userId);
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

    // ---- read back by tests ----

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
            if (!meetingPoint.locked && !meetingPoint.members.contains(me)) {
                meetingPoint.members.add(me);
            }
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

    /** Closes the connection; the service reports it only to a signed-in user. */
    @Implementation
    protected void nDisconnect() {
        synchronized (ShadowMucl.class) {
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
