/*
 * Java side of a native calling engine: it bridges app API calls to native methods and turns
 * native callbacks into events on Dordaren.eventBus(). The constructor sets up the audio route,
 * the headset receiver, an install id and an init timeout, registers the instance with MuclStatic,
 * then starts native install. Connection status callbacks drive the status field from INITIALIZING
 * to CONNECTED, then through authenticate to AUTHENTICATING and AUTHENTICATED, and on to
 * NETWORK_LOST, DISCONNECTING or UNDEFINED. Outgoing call options wait in pendingOptions until a
 * CALL_CREATED callback with the same key consumes them. Calls and meeting points are kept in maps
 * that later callbacks look up by id.
 */
package com.dordaren.sdk.impl;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;

import com.dordaren.sdk.WL;
import com.dordaren.sdk.Dordaren;
import com.dordaren.sdk.DordarenCall;
import com.dordaren.sdk.DordarenEngine;
import com.dordaren.sdk.DordarenMeetingPoint;
import com.dordaren.sdk.event.call.CallAudioRouteChangedEvent;
import com.dordaren.sdk.event.call.CallCreatedEvent;
import com.dordaren.sdk.event.call.CallPointerEvent;
import com.dordaren.sdk.event.global.AuthenticatedEvent;
import com.dordaren.sdk.event.global.CanCreateCallChangedEvent;
import com.dordaren.sdk.event.global.ConnectedEvent;
import com.dordaren.sdk.event.global.DataChannelEvent;
import com.dordaren.sdk.event.global.StatusEvent;
import com.dordaren.sdk.event.meetingpoint.MeetingPointErrorEvent;
import com.dordaren.sdk.event.meetingpoint.MeetingPointFoundEvent;
import com.dordaren.sdk.event.meetingpoint.MeetingPointRequestAcceptedEvent;
import com.dordaren.sdk.event.meetingpoint.MeetingPointRequestDeniedEvent;
import com.dordaren.sdk.event.meetingpoint.MeetingPointRequestEvent;
import com.dordaren.sdk.exception.DordarenIllegalArgumentException;
import com.dordaren.sdk.exception.DordarenIllegalStateException;
import com.dordaren.sdk.exception.DordarenUnsupportedOperationException;
import com.dordaren.sdk.impl.util.Util;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holds state shared between API calls on app threads and callbacks from native code. The
 * callbacks and both authenticate overloads are synchronized on this instance, so their state
 * changes do not interleave with each other.
 */
@SuppressWarnings("unused")
public class Mucl implements DordarenEngine {

    private static final String TAG = "MUCL-JAVA";
    /**
     * Milliseconds the engine may wait for its first connection status callback before the init
     * timer calls disconnect; 60000 ms is one minute.
     */
    private static final int INITIMEOUT = 60000;
    /**
     * Default SharedPreferences key under which generateInstallId keeps the id across launches.
     */
    private static final String PREF_INSTALL_ID = "INSTALL_ID";
    private final String urlRef;
    private String token;
    /**
     * Stays -1 until _authenticate maps the public UserType to a MUCLConstants.UserType value.
     */
    private int userType = -1;
    /**
     * Between 1 and 32768 once generateInstallId has run; 0 means no id has been assigned yet.
     */
    private int installID;
    /**
     * Lets goToBackground and goToForeground each reject a repeat; the phone-state listener also
     * reads it before going to background.
     */
    private boolean isInBg;
    /**
     * Lifecycle state that connection status callbacks advance and that authenticate, disconnect,
     * isAuthenticated and canCreateCall check.
     */
    private Status status = Status.UNDEFINED;
    private Timer initTimer;
    protected String displayName;
    /**
     * Starting options of outgoing calls, keyed by contact id or meeting point id, from createCall
     * or createConf* until the matching CALL_CREATED. A null value still marks the key as
     * outgoing.
     */
    private final HashMap<String, DordarenCall.StartingOptions> pendingOptions = new HashMap<String, DordarenCall.StartingOptions>();
    protected AudioManager audioManager;
    protected DordarenCall.AudioRoute audioRoute;
    private final TelephonyManager telephonyManager;
    private final Context applicationContext;
    private final PhoneStateListener phoneStateListener;
    protected SparseArray<Bitmap> videoBitmaps = new SparseArray<Bitmap>();
    protected Bitmap screenShareBitmap;
    /**
     * Calls by native call id, filled on CALL_CREATED; the call and conference callbacks look
     * calls up here and drop events for unknown ids.
     */
    private final SparseArray<MuclCall> calls = new SparseArray<MuclCall>();
    /**
     * Meeting points keyed by mpid, filled by CREATED config events and findMeetingPoint and
     * pruned when a DELETED event arrives.
     */
    private final HashMap<String, MuclMeetingPoint> meetingPoints = new HashMap<String, MuclMeetingPoint>();
    /**
     * Changed through setCurrentCall, which wakes video and share callbacks that are waiting for a
     * current call.
     */
    protected MuclCall currentCall;

    // The new instance registers itself through MuclStatic.
    protected static void init(String applicationId, Context context) {
        new Mucl(applicationId, context);
    }

    /**
     * The audio route and headset receiver are set up first. The init timer is already running,
     * and the instance is registered with MuclStatic before the first native call.
     */
    private Mucl(String applicationId, Context context) {
        // A ringing or off-hook phone call during an active engine call sends the engine to
        // background if needed and makes the native side drop the call at once. The idle state is
        // ignored. The listener only receives events once SPEEDTEST_OK has registered it.
        phoneStateListener = new PhoneStateListener() {
            @Override public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                WL.i(TAG, "PhoneStateListener: onCallStateChanged(state=%d, incomingNumber=%s)", state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (currentCall != null) {
                            // Guarded because goToBackground throws when the engine is already in
                            // background.
                            if (!isInBg) goToBackground();
                            nBrutalDisconnect();
                        }
                        break;
                }
            }
        };

        WL.i(TAG, "Initializing Dordaren SDK %s  with appId=%s", Dordaren.getVersionSDK(), applicationId);
        // Only a SPEEDTEST_OK connection status later moves the engine from INITIALIZING to
        // CONNECTED.
        status = Status.INITIALIZING;
        urlRef = applicationId;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The starting route follows whether a wired headset is plugged in; setAudioRoute also
        // switches the speakerphone to match.
        setAudioRoute(audioManager.isWiredHeadsetOn() ? DordarenCall.AudioRoute.HEADSET : DordarenCall.AudioRoute.SPEAKER);
        applicationContext = context.getApplicationContext();
        // Registered on the application context, which is kept in a field; destroy unregisters it
        // from the same context.
        applicationContext.registerReceiver(mHeadsetPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        generateInstallId(context);
        // If no connection status callback cancels the timer within INITIMEOUT, the timer calls
        // disconnect.
        startInitTimer();

        MuclStatic.setInstance(this);
        nInstall(Dordaren.VERSION_MAJOR, Dordaren.VERSION_MINOR, Dordaren.VERSION_REVISION);
        // The full version string is the SDK version, a colon and the native version number.
        nSetStartupDetails(Util.getOsDetails(), Util.getHWDetails(), getVersionFull(context));
    }

    protected Status getEngineStatus() {
        return status;
    }

    /**
     * Unlike the newer overload, this skips the null and state checks and takes the device type
     * from the caller.
     */
    @Deprecated
    @Override public synchronized void authenticate(String token, UserType type, int deviceType) {
        WL.w(TAG, "WARNING, this method is deprecated, please use the new authenticate(Context, String, UserType) instead");
        _authenticate(token, type, deviceType);
    }

    @Override
    public synchronized void authenticate(Context context, String token, UserType userType) {
        if(context == null) throw new DordarenIllegalArgumentException("context must not be null");
        if(token == null) throw new DordarenIllegalArgumentException("token must not be null");
        if(userType == null) throw new DordarenIllegalArgumentException("userType must not be null");
        if(status == Status.AUTHENTICATED || status == Status.NETWORK_LOST)
            throw new DordarenIllegalArgumentException("Dordaren is already " + Status.AUTHENTICATED);
        if(status != Status.CONNECTED)
            throw new DordarenIllegalArgumentException("Dordaren needs to be " + Status.CONNECTED + " but is " + status);

        int deviceType = findDeviceType(context);
        _authenticate(token, userType, deviceType);
    }

    /**
     * Stores the token, maps EXTERNAL to the external constant and every other user type to
     * INTERNAL, sets AUTHENTICATING and starts native authentication. The result comes back as
     * SIP_OK or SIP_NOK in eventCBConnectionStatus, or as AUTHENTICATION_NEEDED in eventCB.
     */
    private void _authenticate(String token, UserType userType, int deviceType) {
        // The token is logged only as *** so it does not appear in logs.
        WL.d(TAG, "authenticate(tok=%s, type=%s, deviceType=%s)", token == null ? null : "***", userType, MUCLConstants.getName(deviceType, MUCLConstants.DeviceType.class));
        this.token = token;
        switch (userType) {
            case EXTERNAL:
                this.userType = MUCLConstants.UserType.EXTERNAL;
                break;
            default:
                this.userType = MUCLConstants.UserType.INTERNAL;
                break;
        }
        // While AUTHENTICATING, a DISCONNECTED status returns the engine to CONNECTED and fires a
        // network error.
        status = Status.AUTHENTICATING;
        nAuthenticate(deviceType);
    }

    @Override
    public void disconnect() {
        WL.d(TAG, "disconnect() from state: %s", status);
        cancelInitTimer();
        boolean needToDestroy = status != Status.AUTHENTICATED;
        // Stops phone-state callbacks, so a later phone call no longer triggers a brutal
        // disconnect.
        telephonyManager.listen(phoneStateListener, 0);
        status = Status.DISCONNECTING;
        // Clearing the name keeps a later SIP_OK from sending it again.
        displayName = null;
        pendingOptions.clear();
        nDisconnect();
        if (needToDestroy) {
            destroy(false);
        }
    }

    /**
     * eventsToFire=true means the caller has already fired its own error event. false fires the
     * CLOSED connected and can-create-call events. The instance is unregistered from MuclStatic
     * before the native destroy, and stops listening to the phone state and the headset.
     */
    private void destroy(boolean eventsToFire) {
        // UNDEFINED makes isAuthenticated and canCreateCall return false.
        status = Status.UNDEFINED;
        pendingOptions.clear();
        // Only while registered: disconnect on an engine already destroyed comes here again.
        if (MuclStatic.instance() == this) {
            telephonyManager.listen(phoneStateListener, 0);
            applicationContext.unregisterReceiver(mHeadsetPlugReceiver);
        }
        // Cleared after the check above, so a second destroy on this instance skips the unregister
        // calls.
        MuclStatic.setInstance(null);
        nDestroy();
        if (!eventsToFire) {
            Dordaren.eventBus().fire(new ConnectedEvent(ConnectedEvent.Error.CLOSED));
            Dordaren.eventBus().fire(new CanCreateCallChangedEvent(CanCreateCallChangedEvent.Error.CLOSED));
        }
    }

    /**
     * Fetches the body at the MuclStatic.getHap URL with a blocking HTTP GET and returns it. It
     * returns null on an I/O error. BasicResponseHandler throws an IOException subtype for status
     * 300 or above, so those statuses also give null.
     */
    protected String download() {
        String hap = MuclStatic.getHap();
        WL.i(TAG, "Get hap from %s", hap);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(hap);
            BasicResponseHandler responseHandler = new BasicResponseHandler();
            String responseBody = httpClient.execute(httpGet, responseHandler);
            WL.i(TAG, responseBody);
            return responseBody;
        } catch (IOException e) {
            WL.e(TAG, "Get hap from %s failed", hap);
            return null;
        }
    }

    @SuppressLint("TrulyRandom")
    private void generateInstallId(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (sharedPreferences.contains(PREF_INSTALL_ID)) {
            installID = sharedPreferences.getInt(PREF_INSTALL_ID, 0);
        }

        if (installID == 0) {
            SecureRandom random = new SecureRandom();
            installID = random.nextInt(0x8000) + 1;
            // Save the id
            sharedPreferences.edit().putInt(PREF_INSTALL_ID, installID).apply();
        }
    }

    /**
     * Cancels any earlier timer first, so only one timeout is pending. The task runs on the
     * Timer's own thread after INITIMEOUT ms.
     */
    private void startInitTimer() {
        cancelInitTimer();
        initTimer = new Timer();
        initTimer.schedule(new TimerTask() {
            @Override public void run() {
                WL.e(TAG, "Init timeout");
                // Under the lock that the callbacks hold, as they change the same state.
                synchronized (Mucl.this) {
                    disconnect();
                }
            }
        }, INITIMEOUT);
    }

    /**
     * Called by disconnect and at the start of every connection status callback, so any status
     * reply stops the timeout.
     */
    private void cancelInitTimer() {
        if (initTimer != null) {
            initTimer.cancel();
            // Nulled so that a later cancel does nothing.
            initTimer = null;
        }
    }

    /**
     * Native entry point for global events. param is logged with connection-status names whatever
     * cmd is, and sParam is used only for URISIPSTATUS.
     */
    @SuppressWarnings("UnusedParameters") protected synchronized void eventCB(final int cmd, final int param, final String sParam) {
        WL.d(TAG, "eventCB(cmd=%s, param=%s, uid=%s)", MUCLConstants.getName(cmd, MUCLConstants.Event.class),
                MUCLConstants.getName(param, MUCLConstants.Event.ConnectionStatus.class), sParam);

        switch (cmd) {
            case MUCLConstants.Event.CONNECTION_STATUS:
                eventCBConnectionStatus(param);
                break;
            case MUCLConstants.Event.AUTHENTICATION_NEEDED:
                // Reports a bad API key and puts the engine back in CONNECTED, so authenticate can
                // be called again.
                Dordaren.eventBus().fire(new AuthenticatedEvent(AuthenticatedEvent.Error.BAD_APIKEY));
                status = Status.CONNECTED;
                break;
            case MUCLConstants.Event.URISIPSTATUS:
                // sParam names the contact, and any nonzero param becomes true in the StatusEvent.
                Dordaren.eventBus().fire(new StatusEvent(sParam, param != 0));
                break;
            default:
                WL.e(TAG, "eventCB: Unknown cmd %x", cmd);
                break;
        }
    }

    /**
     * SPEEDTEST_OK leads to CONNECTED, SIP_OK to AUTHENTICATED and SIP_NOK back to CONNECTED,
     * while DISCONNECTED depends on the current state. HAP and speed-test errors fire
     * NETWORK_ERROR and destroy the engine with eventsToFire true, so no CLOSED events follow.
     */
    protected void eventCBConnectionStatus(int param) {
        cancelInitTimer();
        switch (param) {
            case MUCLConstants.Event.ConnectionStatus.SPEEDTEST_OK: // connection open
                status = Status.CONNECTED;
                // Phone-state listening starts only once the connection is open.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                Dordaren.eventBus().fire(new ConnectedEvent(null));
                break;
            case MUCLConstants.Event.ConnectionStatus.HAP_ERROR:
            case MUCLConstants.Event.ConnectionStatus.SPEEDTEST_ERROR:
                Dordaren.eventBus().fire(new ConnectedEvent(ConnectedEvent.Error.NETWORK_ERROR));
                destroy(true);
                break;
            case MUCLConstants.Event.ConnectionStatus.SIP_OK: // authentication OK
                // A repeated SIP_OK while AUTHENTICATED fires no second pair of events. From
                // NETWORK_LOST, SIP_OK restores AUTHENTICATED and fires both events again.
                if (status != Status.AUTHENTICATED) {
                    status = Status.AUTHENTICATED;
                    Dordaren.eventBus().fire(new AuthenticatedEvent(null));
                    Dordaren.eventBus().fire(new CanCreateCallChangedEvent(null));
                }
                // Sends the stored display name to the native side on every SIP_OK.
                if (displayName != null) {
                    nSetDisplayName(displayName);
                }
                break;
            case MUCLConstants.Event.ConnectionStatus.SIP_NOK:
                Dordaren.eventBus().fire(new AuthenticatedEvent(AuthenticatedEvent.Error.SIP_NOK));
                Dordaren.eventBus().fire(new CanCreateCallChangedEvent(CanCreateCallChangedEvent.Error.SIP_NOK));
                status = Status.CONNECTED;
                break;
            case MUCLConstants.Event.ConnectionStatus.DISCONNECTED: // connection lost
                // States not listed here, such as CONNECTED or NETWORK_LOST, ignore the loss.
                switch (status) {
                    case AUTHENTICATED:
                        // NETWORK_LOST keeps the engine alive, and authenticate rejects it as
                        // already authenticated.
                        status = Status.NETWORK_LOST;
                        Dordaren.eventBus().fire(new AuthenticatedEvent(AuthenticatedEvent.Error.NETWORK_LOST));
                        Dordaren.eventBus().fire(new CanCreateCallChangedEvent(CanCreateCallChangedEvent.Error.NETWORK_LOST));
                        break;
                    case AUTHENTICATING:
                        status = Status.CONNECTED;
                        Dordaren.eventBus().fire(new ConnectedEvent(ConnectedEvent.Error.NETWORK_ERROR));
                        Dordaren.eventBus().fire(new CanCreateCallChangedEvent(CanCreateCallChangedEvent.Error.NETWORK_LOST));
                        break;
                    case INITIALIZING:
                        Dordaren.eventBus().fire(new ConnectedEvent(ConnectedEvent.Error.NETWORK_ERROR));
                        // A lost connection during init ends the engine. destroy(true) is used
                        // because the error event was just fired.
                        destroy(true);
                        break;
                    case DISCONNECTING:
                        // Completes a disconnect that started while AUTHENTICATED.
                        destroy(false);
                        break;
                }
                break;
            case MUCLConstants.Event.ConnectionStatus.SERVERUNREACHABLE:
                // Only an event is fired; status is left unchanged.
                Dordaren.eventBus().fire(new AuthenticatedEvent(AuthenticatedEvent.Error.NETWORK_ERROR));
                break;
            case MUCLConstants.Event.ConnectionStatus.AUTHENTICATED:
                // Nothing to do
                break;
            default:
                WL.e(TAG, "eventCBConnectionStatus: Unknown connection status %x", param);
                break;
        }
    }

    /**
     * CALL_CREATED builds and registers a MuclCall. CALL_STATUS and SIP_ID update an existing call
     * and are dropped for unknown ids. For CALL_CREATED, param goes to the MuclCall constructor
     * and remoteAuth is matched against pendingOptions keys.
     */
    protected synchronized void callCB(int cmd, int callId, int param, String remoteAuth) {
        WL.d(TAG, "callCB(cmd=%s, callId=%d, iParam=%s, sParam=%s", MUCLConstants.getName(cmd, MUCLConstants.Call.class), callId, MUCLConstants.getName(param, MUCLConstants.Call.class), remoteAuth);

        switch (cmd) {
            case MUCLConstants.Call.CALL_CREATED:
                DordarenCall.StartingOptions startingOptions = pendingOptions.get(remoteAuth);
                // Direction comes from containsKey, not from a null check, because
                // createCall(contactId) stores null options. For example, createCall("x") stores x
                // mapped to null, and CALL_CREATED for x gets null options but counts as outgoing.
                boolean outgoing = pendingOptions.containsKey(remoteAuth);
                MuclCall call = new MuclCall(this, callId, remoteAuth, param, startingOptions, outgoing);
                calls.put(callId, call);
                if (!call.isConference()) {
                    // A call that is not a conference gets a single contact at index 0 for the
                    // remote party.
                    call.contacts.put(0, new MuclContact(0, remoteAuth, false, call));
                }
                // The event fires before the start control is sent, so listeners see the call
                // first.
                Dordaren.eventBus().fire(new CallCreatedEvent(call));
                if (outgoing) {
                    pendingOptions.remove(remoteAuth);
                    // Null options, or options with video enabled, send START; options with video
                    // disabled send STARTNOVIDEO.
                    sendCallControl(callId, startingOptions == null || startingOptions.videoEnabled ? MuclCall.CallControls.START : MuclCall.CallControls.STARTNOVIDEO);
                }
                break;
            case MUCLConstants.Call.CALL_STATUS:
                MuclCall call2 = this.calls.get(callId);
                if (call2 != null) {
                    call2.setCallStatus(param);
                }
                break;
            case MUCLConstants.Call.SIP_ID:
                MuclCall call3 = this.calls.get(callId);
                if (call3 != null) {
                    call3.setSipId(remoteAuth);
                }
                break;
            default:
                WL.e(TAG, "callCB: Unknown cmd %x", cmd);
                break;
        }
    }

    /**
     * With no current call, this waits up to 2 seconds. wait releases this monitor, so
     * setCurrentCall can take it, set the call and notifyAll. The nested synchronized re-enters
     * the same monitor. If there is still no call after the wait, the callback is dropped.
     */
    protected synchronized void videoCB(int cmd, int param) {
        WL.d(TAG, "videoCB(cmd=%s, param=%s)", MUCLConstants.getName(cmd, MUCLConstants.Call.class), MUCLConstants.getName(param, MUCLConstants.Call.class));
        if (currentCall == null) {
            try {
                synchronized (this) {
                    wait(2000);
                }
            } catch (InterruptedException e) {
                // Too bad, we will ignore it anyway.
            }
            if (currentCall == null) {
                WL.e(TAG, "Got video callback while no current call.");
                return;
            }
        }
        switch (cmd) {
            case MUCLConstants.Call.VIDEO_START:
                // param gives the video direction that startStopVideo applies to the current call.
                startStopVideo(true, param);
                break;
            case MUCLConstants.Call.VIDEO_STOP:
                startStopVideo(false, param);
                break;
            case MUCLConstants.Call.VIDEO_PROFILE:
                // VGA selects HD; every other profile selects SD.
                currentCall.changeOutVideoProfile(param == MUCLConstants.Call.VideoProfile.VGA ? DordarenCall.VideoProfile.HD : DordarenCall.VideoProfile.SD);
                break;
            default:
                WL.e(TAG, "videoCB: Unknown cmd %x", cmd);
                break;
        }
    }

    /**
     * Uses the same two-second wait for a current call as videoCB, and the same reason applies.
     */
    protected synchronized void shareCB(int cmd, int param) {
        WL.i(TAG, "shareCB(cmd=%s, param=%s)", MUCLConstants.getName(cmd, MUCLConstants.Call.class), MUCLConstants.getName(param, MUCLConstants.Call.VideoDirection.class));
        if (currentCall == null) {
            try {
                synchronized (this) {
                    wait(2000);
                }
            } catch (InterruptedException e) {
                // Too bad, we will ignore it anyway.
            }
            if (currentCall == null) {
                WL.e(TAG, "Got share callback while no current call.");
                return;
            }
        }
        switch (cmd) {
            case MUCLConstants.Call.SHARE_START:
                startStopScreenShare(true, param);
                break;
            case MUCLConstants.Call.SHARE_STOP:
                startStopScreenShare(false, param);
                break;
            default:
                WL.e(TAG, "shareCB: Unknown cmd %x", cmd);
                break;
        }
    }

    /**
     * The payload type depends on cmd: a MuclContact array for the participant list, an int array
     * for the floor list and a single MuclContact for a change. A mismatch throws
     * ClassCastException.
     */
    protected synchronized void conferenceCB(int cmd, int callId, Object payload) {
        WL.d(TAG, "conferenceCB(cmd=%s, callId=%s)", MUCLConstants.getName(cmd, MUCLConstants.Call.class), callId);
        MuclCall call = calls.get(callId);
        if (call == null) {
            WL.e(TAG, "The call doesn't exist");
            return;
        }

        switch (cmd) {
            case MUCLConstants.Call.CONFERENCE_PARTICIPANTLIST:
                call.updateParticipants((MuclContact[]) payload);
                break;
            case MUCLConstants.Call.CONFERENCE_FLOORLIST:
                call.updateFloorList((int[]) payload);
                break;
            case MUCLConstants.Call.CONFERENCE_PARTICIPANTCHANGE:
                call.updateParticipant((MuclContact) payload);
                break;
            default:
                WL.e(TAG, "conferenceCB: Unknown cmd %x", cmd);
                break;
        }
    }

    /**
     * Routes meeting point events: CONFIG events go to the config state machine and CONTROL events
     * to join-request handling.
     */
    protected synchronized void meetingpointCB(int cmd, int param, Object data) {
        WL.d(TAG, "meetingpointCB(cmd=%s)", MUCLConstants.getName(cmd, MUCLConstants.Event.MeetingPoint.class));
        switch (cmd) {
            case MUCLConstants.Event.MeetingPoint.CONFIG:
                meetingpointCBConfig(param, data);
                break;
            case MUCLConstants.Event.MeetingPoint.CONTROL:
                meetingpointCBControl(param, data);
                break;
            default:
                WL.e(TAG, "meetingpointCB: Unknown cmd %x", cmd);
                break;
        }
    }

    /**
     * Finds or creates the MuclMeetingPoint for the mpid in the data, then advances its state by
     * param. Non-error events with null data, an unknown data class or an unknown mpid are logged
     * and dropped.
     */
    private void meetingpointCBConfig(int param, Object data) {
        WL.d(TAG, "meetingpointCBConfig(param=%s)", MUCLConstants.getName(param, MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.class));

        // The ERROR bit flags an error for the event in the remaining bits
        if ((param & MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.ERROR) != 0) {
            // Clearing the ERROR bit leaves the event that failed, which is what the error event
            // reports.
            int rawEvent = param & ~MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.ERROR;
            WL.e(TAG, data + " --> " + MUCLConstants.getName(rawEvent, MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.class));
            Dordaren.eventBus().fire(new MeetingPointErrorEvent(MUCLConstants.Event.MeetingPoint.CONFIG, rawEvent, data == null ? null : data.toString()));
        } else {
            if (data == null) {
                WL.e(TAG, "data is null");
                return;
            }

            MuclMeetingPoint meetingPoint = null;
            if (data instanceof MuclMeetingPointUrl) {
                MuclMeetingPointUrl mclMpUrl = (MuclMeetingPointUrl) data;
                // CREATED with URL data always builds and registers a new host entry, replacing
                // any entry with the same mpid.
                if (param == MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.CREATED) {
                    meetingPoint = new MuclMeetingPoint(this);
                    meetingPoint.isHost = true;
                    meetingPoint.mergeData(mclMpUrl);
                    meetingPoints.put(meetingPoint.mpid, meetingPoint);
                } else {
                    // URL events other than CREATED only update points that are already known; an
                    // unknown mpid ends at the null check below.
                    meetingPoint = meetingPoints.get(mclMpUrl.mpid);
                }
            } else if (data instanceof MuclMeetingPointDetails) {
                MuclMeetingPointDetails mpDetails = (MuclMeetingPointDetails) data;
                meetingPoint = meetingPoints.get(mpDetails.mpid);
            } else {
                WL.e(TAG, "data is of a wrong type: " + data.getClass().toString());
                return;
            }

            if (meetingPoint == null) {
                WL.e(TAG, "meetingPoint is null");
                return;
            }

            // In each state, URL params merge partial data and DETAILS merges the details and
            // returns the point to IDLE. The casts assume the param matches the data class; a
            // mismatch throws ClassCastException.
            switch (meetingPoint.state) {
                // An idle point expects no config events, so they are only logged.
                case IDLE:
                    WL.e(TAG, "Receiving meetingpoint config in IDLE -> %s", MUCLConstants.getName(param, MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.class));
                    break;

                case CREATING: {
                    switch (param) {
                        case MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.CREATED:
                            meetingPoint.mergeData((MuclMeetingPointUrl) data);
                            // After a create or update, the details are fetched. They arrive later
                            // as DETAILS.
                            nMeetingPointGet(meetingPoint.mpid);
                            break;
                        case MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.URL:
                            meetingPoint.mergeData((MuclMeetingPointUrl) data);
                            break;
                        case MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.DETAILS:
                            meetingPoint.mergeData((MuclMeetingPointDetails) data);
                            meetingPoint.state = DordarenMeetingPoint.State.IDLE;
                            break;
                        default:
                            WL.e(TAG, "wrong param %s in CREATING", MUCLConstants.getName(param, MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.class));
                            break;
                    }
                }
                break;

                case SEARCHING: {
                    switch (param) {
                        case MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.URL:
                            meetingPoint.mergeData((MuclMeetingPointUrl) data);
                            break;
                        case MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.DETAILS:
                            meetingPoint.mergeData((MuclMeetingPointDetails) data);
                            meetingPoint.state = DordarenMeetingPoint.State.IDLE;
                            Dordaren.eventBus().fire(new MeetingPointFoundEvent(meetingPoint));
                            break;
                        default:
                            WL.e(TAG, "wrong param %s in SEARCHING", MUCLConstants.getName(param, MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.class));
                            break;
                    }
                }
                break;

                case DELETING: {
                    switch (param) {
                        case MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.DELETED:
                            // Once removed from the map, later events for this mpid are dropped as
                            // unknown.
                            meetingPoint.state = DordarenMeetingPoint.State.DELETED;
                            meetingPoints.remove(meetingPoint.mpid);
                            break;
                        default:
                            WL.e(TAG, "wrong param %s in DELETING", MUCLConstants.getName(param, MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.class));
                            break;
                    }

                }
                break;

                case GETTING: {
                    switch (param) {
                        case MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.URL:
                            meetingPoint.mergeData((MuclMeetingPointUrl) data);
                            break;
                        case MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.DETAILS:
                            meetingPoint.mergeData((MuclMeetingPointDetails) data);
                            meetingPoint.state = DordarenMeetingPoint.State.IDLE;
                            break;
                        default:
                            WL.e(TAG, "wrong param %s in GETTING", MUCLConstants.getName(param, MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.class));
                            break;
                    }
                }
                break;

                case UPDATING: {
                    switch (param) {
                        case MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.UPDATED:
                            meetingPoint.mergeData((MuclMeetingPointUrl) data);
                            // As with CREATED, the update is followed by a get, and its DETAILS
                            // returns the point to IDLE.
                            nMeetingPointGet(meetingPoint.mpid);
                            break;
                        case MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.URL:
                            meetingPoint.mergeData((MuclMeetingPointUrl) data);
                            break;
                        case MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.DETAILS:
                            meetingPoint.mergeData((MuclMeetingPointDetails) data);
                            meetingPoint.state = DordarenMeetingPoint.State.IDLE;
                            break;
                        default:
                            WL.e(TAG, "wrong param %s in UPDATING", MUCLConstants.getName(param, MUCLConstants.Event.MeetingPoint.MeetingPointConfigEvent.class));
                            break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Same error-bit convention as config events. Params other than REQUEST, DENIED and ACCEPTED
     * are ignored.
     */
    private void meetingpointCBControl(int param, Object payload) {
        // Control events carry a MuclMeetingPointControl with the mpid, a uid and a display name;
        // other payload classes are logged and dropped.
        WL.d(TAG, "meetingpointCBControl(param=%s)", MUCLConstants.getName(param, MUCLConstants.Event.MeetingPoint.MeetingPointControlEvent.class));

        // The ERROR bit flags an error for the event in the remaining bits
        if ((param & MUCLConstants.Event.MeetingPoint.MeetingPointControlEvent.ERROR) != 0) {
            int rawEvent = param & ~MUCLConstants.Event.MeetingPoint.MeetingPointControlEvent.ERROR;
            WL.e(TAG, payload + " --> " + MUCLConstants.getName(rawEvent, MUCLConstants.Event.MeetingPoint.MeetingPointControlEvent.class));
            Dordaren.eventBus().fire(new MeetingPointErrorEvent(MUCLConstants.Event.MeetingPoint.CONTROL, rawEvent, payload == null ? null : payload.toString()));
        } else {
            if (payload == null) {
                WL.e(TAG, "data is null");
                return;
            }

            if (payload instanceof MuclMeetingPointControl) {
                MuclMeetingPointControl mclMpControl = (MuclMeetingPointControl) payload;

                MuclMeetingPoint meetingPoint = meetingPoints.get(mclMpControl.mpid);
                // A control for an unknown mpid gets a non-host point built from the control data.
                // It is not added to meetingPoints, so each such event builds a new one.
                if (meetingPoint == null) {
                    WL.e(TAG, "meetingPoint is null");
                    meetingPoint = new MuclMeetingPoint(this);
                    meetingPoint.isHost = false;
                    meetingPoint.mergeData(mclMpControl);
                }

                switch (param) {
                    case MUCLConstants.Event.MeetingPoint.MeetingPointControlEvent.REQUEST:
                        Dordaren.eventBus().fire(new MeetingPointRequestEvent(meetingPoint, mclMpControl.uid, mclMpControl.displayname));
                        break;
                    case MUCLConstants.Event.MeetingPoint.MeetingPointControlEvent.DENIED:
                        Dordaren.eventBus().fire(new MeetingPointRequestDeniedEvent(meetingPoint));
                        break;
                    case MUCLConstants.Event.MeetingPoint.MeetingPointControlEvent.ACCEPTED:
                        Dordaren.eventBus().fire(new MeetingPointRequestAcceptedEvent(meetingPoint, mclMpControl.uid));
                        break;
                }
            } else {
                WL.e(TAG, "data is of a wrong type: " + payload.getClass().toString());
            }
        }
    }

    /**
     * size is only logged; the event carries the sender and the byte array as received.
     */
    protected synchronized void dataChannelCB(int cmd, int size, String senderDisplayName, int senderId, byte[] data) {
        WL.d(TAG, "dataChannelCB(cmd=%x, param=%x, senderDisplayName=%s senderId=%d)", cmd, size, senderDisplayName, senderId);
        Dordaren.eventBus().fire(new DataChannelEvent(senderDisplayName, senderId, data));
    }

    /**
     * currentCall may be null here, and is passed to the event as it is. The native callback
     * carries no click, so each one is a move.
     */
    protected synchronized void pointerCB(int x, int y) {
        WL.d(TAG, "pointerCB(x=%d, y=%d)", x, y);
        Dordaren.eventBus().fire(new CallPointerEvent(currentCall, x, y, false));
    }

    /**
     * notifyAll wakes any video or share callback that is waiting in wait(2000) for a current
     * call.
     */
    protected void setCurrentCall(MuclCall call) {
        synchronized (this) {
            currentCall = call;
            notifyAll();
        }
    }

    /**
     * BOTH sets both sending and receiving, SEND or RECV sets only one, and any other direction
     * changes nothing.
     */
    private void startStopVideo(boolean activate, int param) {
        WL.d(TAG, "startStopVideo(isOn=%b, param=%s)", activate, MUCLConstants.getName(param, MUCLConstants.Call.VideoDirection.class));
        if (currentCall == null) {
            return;
        }

        if (param == MUCLConstants.Call.VideoDirection.SEND || param == MUCLConstants.Call.VideoDirection.BOTH) {
            currentCall.setSendingVideo(activate);
        }
        if (param == MUCLConstants.Call.VideoDirection.RECV || param == MUCLConstants.Call.VideoDirection.BOTH) {
            currentCall.setReceivingVideo(activate);
        }
    }

    /**
     * Unlike video, BOTH throws here, and the exception leaves shareCB to its caller. SEND and
     * RECV each set one side, and any other direction changes nothing.
     */
    private void startStopScreenShare(boolean activate, int param) {
        WL.d(TAG, "startStopScreenShare(isOn=%b, param=%s)", activate, MUCLConstants.getName(param, MUCLConstants.Call.VideoDirection.class));
        if (currentCall == null) {
            return;
        }
        if (param == MUCLConstants.Call.VideoDirection.BOTH) {
            throw new DordarenUnsupportedOperationException("Screen Share in BOTH direction is not implemented yet");
        }

        if (param == MUCLConstants.Call.VideoDirection.SEND) {
            currentCall.setSendingScreenShare(activate);
        }
        if (param == MUCLConstants.Call.VideoDirection.RECV) {
            currentCall.setReceivingScreenShare(activate);
        }
    }

    /**
     * Returns the native result, or false without any native call when the control is null.
     */
    protected boolean sendCallControl(int callId, MuclCall.CallControls control) {
        if (control != null) {
            return nCallSendControl(control.value, callId);
        }
        return false;
    }

    /**
     * Same null handling as sendCallControl, for conference controls.
     */
    protected boolean sendConfControl(int callId, MuclCall.ConfControls control) {
        if (control != null) {
            return nConfSendControl(control.value, callId);
        }
        return false;
    }

    public DordarenCall.AudioRoute getAudioRoute() {
        return audioRoute;
    }

    /**
     * Only SPEAKER turns the speakerphone on; any other route, including null, turns it off.
     */
    public void setAudioRoute(DordarenCall.AudioRoute audioRoute) {
        this.audioRoute = audioRoute;
        audioManager.setSpeakerphoneOn(this.audioRoute == DordarenCall.AudioRoute.SPEAKER);
    }

    /**
     * The speakerphone flag is applied again from the stored route after the mode is changed.
     */
    public void setAudioMode(int mode) {
        audioManager.setMode(mode);
        audioManager.setSpeakerphoneOn(audioRoute == DordarenCall.AudioRoute.SPEAKER);
    }

    /**
     * The state extra 0 means unplugged and 1 means plugged; any other value, including the -1
     * default, is ignored. Unlike setAudioRoute, this fires a route event, but only while there is
     * a current call.
     */
    private BroadcastReceiver mHeadsetPlugReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                switch (intent.getIntExtra("state", -1)) {
                    case 0:
                        Log.i(TAG, "Wired Headset is unplugged");
                        audioManager.setSpeakerphoneOn(true);
                        audioRoute = DordarenCall.AudioRoute.SPEAKER;
                        if (currentCall != null) {
                            Dordaren.eventBus().fire(new CallAudioRouteChangedEvent(currentCall, audioRoute));
                        }
                        break;
                    case 1:
                        Log.i(TAG, "Wired Headset is plugged");
                        audioManager.setSpeakerphoneOn(false);
                        audioRoute = DordarenCall.AudioRoute.HEADSET;
                        if (currentCall != null) {
                            Dordaren.eventBus().fire(new CallAudioRouteChangedEvent(currentCall, audioRoute));
                        }
                        break;
                }
            }
        }
    };

    /**
     * The answer comes back through eventCB's URISIPSTATUS case as a StatusEvent.
     */
    @Override public void getStatus(String contactID) {
        if(contactID == null) throw new DordarenIllegalArgumentException("contactID must not be null");
        WL.d(TAG, "getStatus(contactID=%s)", contactID);
        nGetStatus(contactID);
    }

    /**
     * Compares the smaller screen side in dp. For example, 1200x1920 px at density 2.0 gives
     * 600x960 dp, min 600, so DEVICETYPE_APAD. 720x1280 px at density 2.0 gives 360 dp, so
     * DEVICETYPE_APHONE.
     */
    private static int findDeviceType(Context context) {
        int deviceType;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dpWidth = metrics.widthPixels / metrics.density;
        float dpHeight = metrics.heightPixels / metrics.density;
        float minDp = Math.min(dpWidth, dpHeight);
        // Screens of at least 600dp count as large devices
        if (minDp >= 720) {
            deviceType = MUCLConstants.DeviceType.DEVICETYPE_APAD;
        } else if (minDp >= 600) {
            deviceType = MUCLConstants.DeviceType.DEVICETYPE_APAD;
        } else {
            deviceType = MUCLConstants.DeviceType.DEVICETYPE_APHONE;
        }
        return deviceType;
    }

    /**
     * Delegates with null options, so CALL_CREATED later sends START with video on.
     */
    @Override public void createCall(String contactId) {
        if(contactId == null) throw new DordarenIllegalArgumentException("contactID must not be null");
        createCall(contactId, null);
    }

    @Override public void createCall(String contactId, DordarenCall.StartingOptions options) {
        if(contactId == null) throw new DordarenIllegalArgumentException("contactID must not be null");
        WL.d(TAG, "createCall(contactId=%s, options=%s)", contactId, options);
        // Stored before the native request, so a CALL_CREATED for this key finds it. A second
        // request to the same contact before then replaces the stored options.
        pendingOptions.put(contactId, options);
        nCreateCall(contactId);
    }

    protected void createConfHost(String mpId) {
        if(mpId == null) throw new DordarenIllegalArgumentException("bridge must not be null");
        createConfHost(mpId, null);
    }

    /**
     * Uses the same pending-options path as createCall, keyed by the meeting point id.
     */
    protected void createConfHost(String mpId, DordarenCall.StartingOptions options) {
        if(mpId == null) throw new DordarenIllegalArgumentException("bridge must not be null");
        WL.d(TAG, "createConfHost(bridge=%s, options=%s)", mpId, options);
        pendingOptions.put(mpId, options);
        nCreateConfHost(mpId);
    }

    protected void createConfAttendee(String mpId) {
        if(mpId == null) throw new DordarenIllegalArgumentException("bridge must not be null");
        createConfAttendee(mpId, null);
    }

    /**
     * Same path as createConfHost, only with the native attendee request.
     */
    protected void createConfAttendee(String mpId, DordarenCall.StartingOptions options) {
        if(mpId == null) throw new DordarenIllegalArgumentException("bridge must not be null");
        WL.d(TAG, "createConfAttendee(uid=%s, options=%s)", mpId, options);
        pendingOptions.put(mpId, options);
        nCreateConfAttendee(mpId);
    }

    /**
     * In GETTING, the config callback merges URL data and returns the point to IDLE when DETAILS
     * arrives.
     */
    protected void detailsMeetingPoint(MuclMeetingPoint meetingPoint) {
        WL.d(TAG, "detailsMeetingPoint(id=%s)", meetingPoint.mpid);
        meetingPoint.state = DordarenMeetingPoint.State.GETTING;
        nMeetingPointGet(meetingPoint.mpid);
    }

    /**
     * Sends the point's current fields. UPDATED then merges URL data and triggers a get, and
     * DETAILS returns the point to IDLE.
     */
    protected void updateMeetingPoint(MuclMeetingPoint meetingPoint) {
        WL.d(TAG, "updateMeetingPoint(id=%s)", meetingPoint.mpid);
        meetingPoint.state = DordarenMeetingPoint.State.UPDATING;
        nMeetingPointUpdate(meetingPoint.mpid, meetingPoint.title, meetingPoint.location, meetingPoint.startTime, meetingPoint.endTime);
    }

    /**
     * The state is set before the native request. A DELETED callback then marks the point DELETED
     * and removes it.
     */
    protected void deleteMeetingPoint(MuclMeetingPoint meetingPoint) {
        WL.d(TAG, "deleteMeetingPoint(id=%s)", meetingPoint.mpid);
        meetingPoint.state = DordarenMeetingPoint.State.DELETING;
        nMeetingPointDelete(meetingPoint.mpid);
    }

    /**
     * No native request is made here. The point is registered in SEARCHING, replacing any known
     * point with that mpid, and the event fires at once with only the mpid set. A DETAILS config
     * for this mpid later merges the data, sets IDLE and fires the event again.
     */
    @Override public void findMeetingPoint(String mpid) {
        if(TextUtils.isEmpty(mpid)) throw new DordarenIllegalArgumentException("mpid must not be null nor empty");
        final MuclMeetingPoint meetingPoint = new MuclMeetingPoint(this);
        meetingPoint.isHost = false;
        meetingPoint.mpid = mpid;
        meetingPoint.state = DordarenMeetingPoint.State.SEARCHING;
        meetingPoints.put(meetingPoint.mpid, meetingPoint);
        Dordaren.eventBus().fire(new MeetingPointFoundEvent(meetingPoint));
    }

    /**
     * Returns null for ids that no CALL_CREATED has registered.
     */
    @Override public DordarenCall getCall(int callId) {
        return calls.get(callId);
    }

    @Override public DordarenCall getCurrentCall() {
        return currentCall;
    }

    @Override public boolean isAuthenticated() {
        return status == Status.AUTHENTICATED;
    }

    /**
     * Same test as isAuthenticated, so NETWORK_LOST and AUTHENTICATING both give false.
     */
    @Override public boolean canCreateCall() {
        return (status == Status.AUTHENTICATED);
    }

    @Override public String getDisplayName() {
        return displayName;
    }

    /**
     * The name is also sent again on every SIP_OK until disconnect clears it.
     */
    @Override public void setDisplayName(String displayName) {
        WL.d(TAG, "setDisplayName(name=%s)", displayName);
        this.displayName = displayName;
        nSetDisplayName(this.displayName);
    }

    /**
     * Calls must alternate with goToForeground. A repeated call throws DordarenIllegalStateException.
     */
    @Override public void goToBackground() {
        if(isInBg) throw new DordarenIllegalStateException("Dordaren is already in background!");
        WL.d(TAG, "goToBackground()");
        isInBg = true;
        nGoToBackground();
    }

    /**
     * Must follow goToBackground; a repeated call throws DordarenIllegalStateException.
     */
    @Override public void goToForeground() {
        if(!isInBg) throw new DordarenIllegalStateException("Dordaren is already in foreground!");
        WL.d(TAG, "goToForeground()");
        isInBg = false;
        nGoToForeground();
    }

    @Override public boolean isInBackground() {
        return isInBg;
    }

    /**
     * context is not used. The result is the SDK version, a colon and the native version number.
     */
    @Override public String getVersionFull(Context context) {
        return Dordaren.getVersionSDK() + ":" + nGetVersionMucl();
    }

    /**
     * Values are passed to the native side without range checks.
     */
    @Override public void overrideEncodingParameters(int maxFps, int maxBitrate, int resolutionDivider) {
        WL.d(TAG, "overrideEncodingParameters(maxFps=%d, maxBitrate=%d, resolutionDivider=%d)", maxFps, maxBitrate, resolutionDivider);
        nVideoOverrideEncodingParameters(maxFps, maxBitrate, resolutionDivider);
    }

    @Override public void overrideEncodingParametersAdvanced(int encoderComplexity, int encoderBitrate, int encoderAllocation) {
        WL.d(TAG, "overrideEncodingParametersAdvanced(encoderComplexity=%d, encoderBitrate=%d, encoderAllocation=%d)",
                encoderComplexity, encoderBitrate, encoderAllocation);
        nVideoOverrideEncodingParametersAdvanced(encoderComplexity, encoderBitrate, encoderAllocation);
    }

    /**
     * Allows payloads of 0 to 1536 bytes. A native result of 0 means success, and any other value
     * gives false. For example, 1537 bytes throws before any native call.
     */
    @Override public boolean sendDataToContact(byte[] data, String contact) {
        if(data == null) throw new DordarenIllegalArgumentException("data must not be null");
        if(contact == null) throw new DordarenIllegalArgumentException("contact must not be null");
        if(data.length > 1536) throw new DordarenIllegalArgumentException("data length must be in range [0 ... 1536]");
        WL.d(TAG, "sendDataToContact(data=%d, contact=%s", data.length, contact);
        return nSendDCMessage(contact, data, data.length) == 0;
    }

    /**
     * Same size limit and return rule as sendDataToContact; id is passed through unchecked.
     */
    @Override public boolean replyDataToContact(byte[] data, int id) {
        if(data == null) throw new DordarenIllegalArgumentException("data must not be null");
        if(data.length > 1536) throw new DordarenIllegalArgumentException("data length must be in range [0 ... 1536]");
        WL.d(TAG, "nReplyDCMessage(data=%d, id=%d", data.length, id);
        return nReplyDCMessage(id, data, data.length) == 0;
    }

    private native void nInstall(int major, int minor, int rev);

    private native void nSetStartupDetails(String osVersion, String hwDetails, String fullVersion);

    private native void nAuthenticate(int deviceType);

    private native void nSetDisplayName(String displayName);

    private native void nGoToBackground();

    private native void nGoToForeground();

    private native void nGetStatus(String contactId);

    private native int nSendDCMessage(String contact, byte[] data, int size);

    private native int nReplyDCMessage(int id, byte[] data, int size);

    private native void nCreateCall(String remoteName);

    private native void nCreateConfHost(String mpId);

    private native void nCreateConfAttendee(String mpId);

    protected native int nGetMyIdInCall();

    protected native void nCallSetMute(int callId, boolean mute);

    protected native void nCallGetMute(int callId);

    private native boolean nCallSendControl(int controlId, int callId);

    protected native boolean nConfSendControl(int controlId, int callId);

    private native void nMeetingPointCreate(int conferenceType, String attachedUid, String url, int duration, int capacity);

    private native void nMeetingPointGet(String mpid);

    private native void nMeetingPointUpdate(String mpid, String title, String location, int startTime, int endTime);

    private native void nMeetingPointDelete(String mpid);

    protected native void nMeetingPointControl(String mpid, int meetingPointControlEvent, String context);

    protected native void nCallSendVideoFrame(int callId, byte[] data, int width, int height, int rotation);

    protected native int nCallGetVideoFrame();

    protected native int nCallGetShareFrame();

    protected native void nCallSendScreenShareFrameAsBitmap(int level, Bitmap sBitmap);

    private native void nVideoOverrideEncodingParameters(int fps, int maxBitrate, int divider);

    private native void nVideoOverrideEncodingParametersAdvanced(int complexity, int maxBitrate, int allocation);

    private native int nGetVersionMucl();

    /**
     * Started by disconnect; when AUTHENTICATED, destroy waits for the DISCONNECTED connection
     * status.
     */
    private native void nDisconnect();

    /**
     * The phone-state listener uses this to drop the call at once.
     */
    protected native void nBrutalDisconnect();

    /**
     * Called by destroy after the instance has been unregistered from MuclStatic.
     */
    private native void nDestroy();
}
