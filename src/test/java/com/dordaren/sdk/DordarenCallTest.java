/*
 * Checks DordarenCall for one-to-one calls: placing and answering calls, hangup and what it does
 * to views, call facts and duration, stopping and muting audio, audio routing with a headset, a
 * phone call cutting in, pointer and recording events from the other side, and operations that
 * throw. Each test builds on CallTestBase's host setup. Results are read from the call itself,
 * from events recorded for the test through events and last, and from ShadowMucl's record of the
 * controls sent for the call.
 */
package com.dordaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dordaren.sdk.event.call.CallAudioRouteChangedEvent;
import com.dordaren.sdk.event.call.CallCreatedEvent;
import com.dordaren.sdk.event.call.CallPointerEvent;
import com.dordaren.sdk.event.call.CallRecordingChangedEvent;
import com.dordaren.sdk.event.call.CallSipIdEvent;
import com.dordaren.sdk.event.call.CallStatusChangedEvent;
import com.dordaren.sdk.event.global.AuthenticatedEvent;
import com.dordaren.sdk.exception.DordarenIllegalStateException;
import com.dordaren.sdk.exception.DordarenUnsupportedOperationException;
import com.dordaren.sdk.impl.ShadowMucl;
import com.dordaren.sdk.view.DordarenVideoInFrame;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class DordarenCallTest extends CallTestBase {

    /**
     * Collects the status of every recorded CallStatusChangedEvent in arrival order, so a test can
     * check the whole sequence and not only the last status.
     */
    private List<DordarenCall.CallStatus> statuses() {
        List<DordarenCall.CallStatus> statuses = new ArrayList<>();
        for (CallStatusChangedEvent event : events(CallStatusChangedEvent.class)) statuses.add(event.getCallStatus());
        return statuses;
    }

    @Test
    public void createCallStartsItAndGoesActive() {
        DordarenCall call = callBob();
        assertSame(call, last(CallCreatedEvent.class).getCall());
        assertEquals(DordarenCall.CallType.OUTBOUND_CALL, call.getCallType());
        // The only control sent is START, the video form, because callBob passes no starting
        // options; compare STARTNOVIDEO below.
        assertEquals(List.of("START"), ShadowMucl.call(call.getCallId()).controls);
        // An outbound call passes through PROCEEDING and RINGING before ACTIVE, and all three are
        // recorded by the time callBob returns.
        assertEquals(List.of(DordarenCall.CallStatus.PROCEEDING, DordarenCall.CallStatus.RINGING, DordarenCall.CallStatus.ACTIVE), statuses());
    }

    @Test
    public void createCallWithoutVideoOrToAnOfflineUser() {
        DordarenEngine engine = signIn("alice");
        engine.createCall("bob", new DordarenCall.StartingOptions.Builder().setVideoEnabled(false).build());
        DordarenCall call = engine.getCurrentCall();
        assertEquals(List.of("STARTNOVIDEO"), ShadowMucl.call(call.getCallId()).controls);
        // Disabling video only stops sending it; the call still reports that it receives video.
        assertTrue(call.isReceivingVideo());
        assertFalse(call.isSendingVideo());
        call.hangup();

        // carol was never put online, so her call is created already ENDED and leaves no current
        // call.
        engine.createCall("carol");
        assertEquals(DordarenCall.CallStatus.ENDED, last(CallCreatedEvent.class).getCall().getCallStatus());
        assertNull(engine.getCurrentCall());
    }

    @Test
    public void incomingCallRingsAndIsAnsweredOrDeclined() {
        DordarenEngine engine = signIn("alice");
        // callMe returns the id of the incoming call, used below to read the controls sent for it.
        int first = ShadowMucl.callMe("bob");
        DordarenCall call = last(CallCreatedEvent.class).getCall();
        assertEquals(DordarenCall.CallType.INBOUND_CALL, call.getCallType());
        assertEquals(DordarenCall.CallStatus.RINGING, call.getCallStatus());
        // Answering with resume and video off sends STARTNOVIDEO and makes the call ACTIVE and
        // current.
        call.resume(new DordarenCall.StartingOptions.Builder().setVideoEnabled(false).build());
        assertEquals(DordarenCall.CallStatus.ACTIVE, call.getCallStatus());
        assertEquals(List.of("STARTNOVIDEO"), ShadowMucl.call(first).controls);
        assertSame(call, engine.getCurrentCall());
        call.hangup();

        ShadowMucl.callMe("bob");
        DordarenCall declined = last(CallCreatedEvent.class).getCall();
        // Hanging up a call that is still ringing declines it, and the only control sent is STOP.
        declined.hangup();
        assertEquals(DordarenCall.CallStatus.ENDED, declined.getCallStatus());
        assertEquals(List.of("STOP"), ShadowMucl.call(declined.getCallId()).controls);
    }

    @Test
    public void hangupEndsTheCallAndReleasesItsViews() {
        DordarenCall call = callBob();
        DordarenVideoInFrame in = attach(new DordarenVideoInFrame(activity));
        call.setVideoIn(in);
        call.hangup();
        assertEquals(DordarenCall.CallStatus.ENDED, last(CallStatusChangedEvent.class).getCallStatus());
        assertNull(Dordaren.instance().getCurrentCall());
        assertNull(call.getVideoIn());
        // The input view's first child is hidden once the call lets go of the view.
        assertEquals(android.view.View.GONE, in.getChildAt(0).getVisibility());
        // A second hangup on an ended call throws instead of being ignored.
        assertThrows(DordarenIllegalStateException.class, call::hangup);
    }

    @Test
    public void callFactsAndDurationWithoutPauses() {
        // The contact is put online as a web client, which makes the call report isWebRTC and a
        // sip id of that contact.
        ShadowMucl.putOnlineWebClient("webby", "Web User");
        signIn("alice").createCall("webby");
        DordarenCall call = Dordaren.instance().getCurrentCall();
        // This is the first call in the test, so its id is 1 and getCall(1) finds it.
        assertEquals(1, call.getCallId());
        assertSame(call, Dordaren.instance().getCall(1));
        assertTrue(call.isWebRTC());
        assertEquals("sip:webby@device-1", call.getSipId());
        assertEquals(call.getSipId(), last(CallSipIdEvent.class).getSipId());
        assertEquals("webby", call.getContactDisplayName());
        assertEquals("webby", call.getContact(0).getDisplayName());
        assertEquals(1, call.getContacts().size());
        assertTrue(call.getMyself().isMyself());

        // idleFor advances the main looper's clock, so 10 s of call time pass without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ShadowMucl.hold(1, true);
        assertEquals(DordarenCall.CallStatus.PAUSED, call.getCallStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowMucl.hold(1, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Only unpaused time counts: 10 s before the hold plus 3 s after it gives 13,000 ms, and
        // the 5 s on hold are left out.
        assertEquals(13_000, call.getCallDuration());
    }

    @Test
    public void audioStopAndStartReachTheService() {
        DordarenCall call = callBob();
        // audioStart throws while audio is already being sent, just as audioStop throws once audio
        // has been stopped.
        assertThrows(DordarenIllegalStateException.class, call::audioStart);
        call.audioStop();
        assertFalse(call.isSendingAudio());
        assertTrue(ShadowMucl.call(call.getCallId()).muted);
        assertThrows(DordarenIllegalStateException.class, call::audioStop);
        call.audioStart();
        assertFalse(ShadowMucl.call(call.getCallId()).muted);
        // Unlike audioStop, muting twice does not throw; audioUnMute then brings isSendingAudio
        // back to true.
        call.audioMute();
        call.audioMute();
        assertTrue(ShadowMucl.call(call.getCallId()).muted);
        call.audioUnMute();
        assertTrue(call.isSendingAudio());
    }

    @Test
    public void audioRouteFollowsTheSettingAndTheHeadset() {
        DordarenCall call = callBob();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // EARPIECE turns the speakerphone off and SPEAKER turns it on, as read back from
        // AudioManager.
        call.setAudioRoute(DordarenCall.AudioRoute.EARPIECE);
        assertFalse(audio.isSpeakerphoneOn());
        call.setAudioRoute(DordarenCall.AudioRoute.SPEAKER);
        assertTrue(audio.isSpeakerphoneOn());

        // A headset plug broadcast with state 1 overrides the chosen route with HEADSET and turns
        // the speaker off; state 0 brings back the route set before, SPEAKER here.
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(DordarenCall.AudioRoute.HEADSET, last(CallAudioRouteChangedEvent.class).getAudioRoute());
        assertEquals(DordarenCall.AudioRoute.HEADSET, call.getAudioRoute());
        assertFalse(audio.isSpeakerphoneOn());
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(DordarenCall.AudioRoute.SPEAKER, last(CallAudioRouteChangedEvent.class).getAudioRoute());
    }

    @Test
    public void phoneCallDuringACallSendsTheEngineToBackgroundAndDropsIt() {
        DordarenCall call = callBob();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing phone call ends the current call and sends the engine to the background, which
        // is reported as NETWORK_LOST on both the sign-in event and the engine status.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals(DordarenCall.CallStatus.ENDED, call.getCallStatus());
        assertTrue(Dordaren.instance().isInBackground());
        assertEquals(AuthenticatedEvent.Error.NETWORK_LOST, last(AuthenticatedEvent.class).getError());
        assertEquals(DordarenEngine.Status.NETWORK_LOST, Dordaren.getEngineStatus());

        // Already in background: the call is dropped all the same.
        ShadowMucl.restoreNetwork();
        // After restoreNetwork a new call to bob can be created before the second phone state
        // change.
        Dordaren.instance().createCall("bob");
        DordarenCall second = Dordaren.instance().getCurrentCall();
        // OFFHOOK ends the call just as RINGING did.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle();
        assertEquals(DordarenCall.CallStatus.ENDED, second.getCallStatus());
    }

    @Test
    public void pointerAndRecordingFromTheOtherSide() {
        DordarenCall call = callBob();
        // ShadowMucl sends a pointer at (3, 4) from the other side; the event carries the current
        // call, and no click.
        ShadowMucl.movePointer(3, 4);
        CallPointerEvent pointer = last(CallPointerEvent.class);
        assertSame(call, pointer.getCall());
        assertEquals(3f, pointer.getX(), 0f);
        assertEquals(4f, pointer.getY(), 0f);
        assertFalse(pointer.isClick());

        // Each recording switch on the call's id gives one event carrying the new state.
        ShadowMucl.record(call.getCallId(), true);
        assertTrue(last(CallRecordingChangedEvent.class).isRecording());
        ShadowMucl.record(call.getCallId(), false);
        assertFalse(last(CallRecordingChangedEvent.class).isRecording());
    }

    @Test
    public void pauseIsUnsupportedAndResumeNeedsACallThatIsNotActive() {
        DordarenCall call = callBob();
        // On an ACTIVE call, pause throws as unsupported, and resume throws as an illegal state
        // even with null options.
        assertThrows(DordarenUnsupportedOperationException.class, call::pause);
        assertThrows(DordarenIllegalStateException.class, () -> call.resume(null));
    }
}
