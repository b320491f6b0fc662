/*
 * Checks the engine's life cycle and its global features: initialize with its argument and
 * permission checks, the launch URI, sign-in and its refusals, disconnect, network loss and
 * return, background and foreground, display names, user status, data messages, encoding
 * overrides, versions, log level and meeting points. Most tests sign in through signIn from
 * EngineTestBase. Outcomes are read from recorded events through last and events, from
 * Dordaren.getEngineStatus and Dordaren.instance(), and from what ShadowMucl holds for each user.
 */
package com.dordaren.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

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
import com.dordaren.sdk.exception.DordarenPermissionRequiredException;
import com.dordaren.sdk.impl.ShadowMucl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DordarenEngineTest extends EngineTestBase {

    @Test
    public void initializeChecksPermissionsAndArgumentsThenConnects() {
        // A null app id or a null context is refused with an argument exception.
        assertThrows(DordarenIllegalArgumentException.class, () -> Dordaren.initialize(null, context));
        assertThrows(DordarenIllegalArgumentException.class, () -> Dordaren.initialize("app", null));
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        String[] granted = info.requestedPermissions;
        // Leaves INTERNET as the only requested permission, so initialize must fail; the message
        // names CAMERA as missing but not INTERNET, which is still requested.
        info.requestedPermissions = new String[] {android.Manifest.permission.INTERNET};
        DordarenPermissionRequiredException missing =
                assertThrows(DordarenPermissionRequiredException.class, () -> Dordaren.initialize("app", context));
        assertTrue(missing.getMessage().contains(android.Manifest.permission.CAMERA));
        assertFalse(missing.getMessage().contains(android.Manifest.permission.INTERNET));
        // Restores the package's requested permissions so the initialize below can succeed.
        info.requestedPermissions = granted;

        Dordaren.initialize("app", context);
        // A connection that succeeds carries a null error, sets the status to CONNECTED and makes
        // instance() non-null.
        assertNull(last(ConnectedEvent.class).getError());
        assertEquals(DordarenEngine.Status.CONNECTED, Dordaren.getEngineStatus());
        assertNotNull(Dordaren.instance());
    }

    @Test
    public void launchUriSetsHapAndLogLevelThenRestartsOnceAnEngineExists() {
        // The launch intent's query carries a hap value, a log_lvl and a verbose flag, which
        // initialize reads from the activity's intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dordaren://start?hap=S&log_lvl=DEBUG&verbose=true"));
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        Dordaren.initialize("app", activity);
        // initialize reports the hap setting in a toast and applies the log_lvl value.
        assertEquals("HAP: http://hap1.sdk-host.example/driver5/S", ShadowToast.getTextOfLatestToast());
        assertTrue(WL.isLoggable(WL.DEBUG));

        // With a launcher activity registered, the second initialize, made while an engine exists,
        // schedules an alarm whose intent carries the launch URI's data and then kills the
        // process.
        ComponentName launcher = new ComponentName(context, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Dordaren.initialize("app", activity);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The URI is read from the PendingIntent's saved intent on the next scheduled alarm.
        assertEquals(intent.getData(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getData());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void authenticateSignsInWithEitherForm() {
        signIn("alice");
        assertNull(last(AuthenticatedEvent.class).getError());
        assertNull(last(CanCreateCallChangedEvent.class).getError());
        assertTrue(Dordaren.instance().isAuthenticated());
        assertTrue(Dordaren.instance().canCreateCall());
        // Signing in puts alice online in ShadowMucl; the engine is disconnected before the second
        // form is tried.
        assertTrue(ShadowMucl.isOnline("alice"));
        Dordaren.instance().disconnect();

        Dordaren.initialize("app", context);
        // The second form takes a user type and a number instead of a context, and also ends
        // AUTHENTICATED with the user online.
        Dordaren.instance().authenticate("bob", DordarenEngine.UserType.EXTERNAL, 6);
        assertEquals(DordarenEngine.Status.AUTHENTICATED, Dordaren.getEngineStatus());
        assertTrue(ShadowMucl.isOnline("bob"));
    }

    @Test
    public void authenticateRefusalsReturnToConnected() {
        Dordaren.initialize("app", context);
        DordarenEngine engine = Dordaren.instance();
        // A null user id or a null context is refused at once with an argument exception.
        assertThrows(DordarenIllegalArgumentException.class, () -> engine.authenticate(context, null, DordarenEngine.UserType.INTERNAL));
        assertThrows(DordarenIllegalArgumentException.class, () -> engine.authenticate(null, "alice", DordarenEngine.UserType.INTERNAL));

        // An unknown user fails with SIP_NOK on both the sign-in and the can-create-call events,
        // and the engine drops back to CONNECTED instead of going away.
        engine.authenticate(context, "not a user", DordarenEngine.UserType.INTERNAL);
        assertEquals(AuthenticatedEvent.Error.SIP_NOK, last(AuthenticatedEvent.class).getError());
        assertEquals(CanCreateCallChangedEvent.Error.SIP_NOK, last(CanCreateCallChangedEvent.class).getError());
        assertEquals(DordarenEngine.Status.CONNECTED, Dordaren.getEngineStatus());

        engine.disconnect();
        // An app id that ShadowMucl does not accept still connects, but sign-in fails with
        // BAD_APIKEY and the status stays CONNECTED.
        Dordaren.initialize("unknown-app", context);
        Dordaren.instance().authenticate(context, "alice", DordarenEngine.UserType.INTERNAL);
        assertEquals(AuthenticatedEvent.Error.BAD_APIKEY, last(AuthenticatedEvent.class).getError());
        assertEquals(DordarenEngine.Status.CONNECTED, Dordaren.getEngineStatus());
        Dordaren.instance().disconnect();

        DordarenEngine signedIn = signIn("alice");
        // Signing in again while already signed in is refused as an illegal argument.
        assertThrows(DordarenIllegalArgumentException.class, () -> signedIn.authenticate(context, "alice", DordarenEngine.UserType.INTERNAL));
    }

    @Test
    public void disconnectClosesFromAuthenticatedAndFromConnected() {
        // Disconnecting while signed in reports CLOSED on both events, sets instance() to null and
        // the status to UNDEFINED, and takes alice offline.
        signIn("alice").disconnect();
        assertEquals(ConnectedEvent.Error.CLOSED, last(ConnectedEvent.class).getError());
        assertEquals(CanCreateCallChangedEvent.Error.CLOSED, last(CanCreateCallChangedEvent.class).getError());
        // After disconnect there is no engine, so the next step has to initialize again.
        assertNull(Dordaren.instance());
        assertEquals(DordarenEngine.Status.UNDEFINED, Dordaren.getEngineStatus());
        assertFalse(ShadowMucl.isOnline("alice"));

        Dordaren.initialize("app", context);
        // Clears the recorded events so that last sees only what the static Dordaren.disconnect
        // sends from the connected state.
        recorder.events.clear();
        Dordaren.disconnect();
        assertEquals(ConnectedEvent.Error.CLOSED, last(ConnectedEvent.class).getError());
        assertNull(Dordaren.instance());
    }

    @Test
    public void networkLostAndBackSignsInAgainAndResendsTheName() {
        signIn("alice").setDisplayName("Alice");
        // Losing the network while signed in reports NETWORK_LOST on sign-in and on the engine
        // status, and takes alice offline.
        ShadowMucl.loseNetwork();
        assertEquals(AuthenticatedEvent.Error.NETWORK_LOST, last(AuthenticatedEvent.class).getError());
        assertEquals(DordarenEngine.Status.NETWORK_LOST, Dordaren.getEngineStatus());
        assertFalse(ShadowMucl.isOnline("alice"));

        // Restoring the network signs alice in again without a new authenticate call and sends the
        // earlier display name once more.
        ShadowMucl.restoreNetwork();
        assertNull(last(AuthenticatedEvent.class).getError());
        assertEquals(DordarenEngine.Status.AUTHENTICATED, Dordaren.getEngineStatus());
        assertEquals("Alice", ShadowMucl.displayNameOf("alice"));
    }

    @Test
    public void networkLostWhileConnectingOrAuthenticatingIsANetworkError() {
        Dordaren.initialize("app", context);
        // Losing the network before sign-in leaves the status at CONNECTED; the failure shows on
        // the next authenticate as a ConnectedEvent with NETWORK_ERROR.
        ShadowMucl.loseNetwork();
        assertEquals(DordarenEngine.Status.CONNECTED, Dordaren.getEngineStatus());
        Dordaren.instance().authenticate(context, "alice", DordarenEngine.UserType.INTERNAL);
        assertEquals(ConnectedEvent.Error.NETWORK_ERROR, last(ConnectedEvent.class).getError());
        assertEquals(DordarenEngine.Status.CONNECTED, Dordaren.getEngineStatus());
        Dordaren.instance().disconnect();

        // Initializing while the network is still down fails with NETWORK_ERROR and leaves no
        // engine.
        Dordaren.initialize("app", context);
        assertEquals(ConnectedEvent.Error.NETWORK_ERROR, last(ConnectedEvent.class).getError());
        assertNull(Dordaren.instance());

        ShadowMucl.restoreNetwork();
        // An unreachable service fails the same way even with the network back; events are cleared
        // first so last cannot return the earlier NETWORK_ERROR.
        ShadowMucl.setUnreachable(true);
        recorder.events.clear();
        Dordaren.initialize("app", context);
        assertEquals(ConnectedEvent.Error.NETWORK_ERROR, last(ConnectedEvent.class).getError());
        assertNull(Dordaren.instance());
    }

    @Test
    public void backgroundAndForegroundAlternate() {
        DordarenEngine engine = signIn("alice");
        engine.goToBackground();
        assertTrue(engine.isInBackground());
        assertTrue(ShadowMucl.isInBackground());
        // Each switch throws when the engine is already in that state, so the calls must
        // alternate.
        assertThrows(DordarenIllegalStateException.class, engine::goToBackground);
        engine.goToForeground();
        assertFalse(engine.isInBackground());
        assertFalse(ShadowMucl.isInBackground());
        assertThrows(DordarenIllegalStateException.class, engine::goToForeground);
    }

    @Test
    public void displayNameReachesTheServiceAtOnceAndAfterSigningIn() {
        Dordaren.initialize("app", context);
        // A name set before sign-in is kept by the engine and sent once authenticate succeeds;
        // later changes are sent at once.
        Dordaren.instance().setDisplayName("Alice");
        assertEquals("Alice", Dordaren.instance().getDisplayName());
        Dordaren.instance().authenticate(context, "alice", DordarenEngine.UserType.INTERNAL);
        assertEquals("Alice", ShadowMucl.displayNameOf("alice"));
        Dordaren.instance().setDisplayName("Alice B");
        assertEquals("Alice B", ShadowMucl.displayNameOf("alice"));
    }

    @Test
    public void getStatusTellsWhetherAUserCanBeCalled() {
        ShadowMucl.putOnline("bob", "Bob");
        DordarenEngine engine = signIn("alice");
        // Each getStatus gives one StatusEvent, recorded in call order; carol was never put
        // online, so she cannot be called.
        engine.getStatus("bob");
        engine.getStatus("carol");
        List<StatusEvent> statuses = events(StatusEvent.class);
        assertEquals("bob", statuses.get(0).getUserID());
        assertTrue(statuses.get(0).canBeCalled());
        assertFalse(statuses.get(1).canBeCalled());
    }

    @Test
    public void dataGoesToOnlineUsersAndTheirMessagesCanBeAnswered() {
        ShadowMucl.putOnline("bob", "Bob");
        DordarenEngine engine = signIn("alice");
        assertTrue(engine.sendDataToContact("hi".getBytes(), "bob"));
        assertFalse(engine.sendDataToContact("hi".getBytes(), "carol"));
        // Payloads of up to 1536 bytes are accepted, while 1537 bytes or null is refused; sending
        // to an offline user returns false.
        assertTrue(engine.sendDataToContact(new byte[1536], "bob"));
        assertThrows(DordarenIllegalArgumentException.class, () -> engine.sendDataToContact(new byte[1537], "bob"));
        assertThrows(DordarenIllegalArgumentException.class, () -> engine.sendDataToContact(null, "bob"));

        // The first data event comes back from bob with the first payload, and its id is the one
        // replyDataToContact answers; an unknown id such as 999 returns false.
        DataChannelEvent echo = events(DataChannelEvent.class).get(0);
        assertEquals("Bob", echo.getDisplayName());
        assertEquals("hi", new String(echo.getPayload()));
        assertTrue(engine.replyDataToContact("yes".getBytes(), echo.getId()));
        assertFalse(engine.replyDataToContact("yes".getBytes(), 999));
        // Only the reply to a known id reaches ShadowMucl, recorded as user and text.
        assertEquals(List.of("bob:yes"), ShadowMucl.replies());
    }

    @Test
    public void encodingOverridesReachTheEngine() {
        DordarenEngine engine = signIn("alice");
        // The two override calls are kept apart and reach ShadowMucl with their values unchanged.
        engine.overrideEncodingParameters(15, 300, 2);
        engine.overrideEncodingParametersAdvanced(1, 500, 3);
        assertArrayEquals(new int[] {15, 300, 2}, ShadowMucl.encodingParameters());
        assertArrayEquals(new int[] {1, 500, 3}, ShadowMucl.encodingParametersAdvanced());
    }

    @Test
    public void versionsWithAndWithoutAnEngine() {
        // Without an engine the full version equals the SDK version; with one, ShadowMucl's
        // revision follows after a colon, and the same string is among the startup details.
        assertEquals("5.2.544", Dordaren.getVersionSDK());
        assertEquals("5.2.544", Dordaren.getVersionFull(context));
        assertThrows(DordarenIllegalArgumentException.class, () -> Dordaren.getVersionFull(null));
        Dordaren.initialize("app", context);
        assertEquals("5.2.544:" + ShadowMucl.REVISION, Dordaren.getVersionFull(context));
        assertEquals("5.2.544:" + ShadowMucl.REVISION, ShadowMucl.startupDetails()[2]);
    }

    @Test
    public void logLevelDropsLowerMessagesAndIgnoresOutOfRangeLevels() {
        // setLogLevel(99) lies outside the accepted range and is ignored, so WARN stays in effect;
        // only the message from the second log call appears, with its argument filled in.
        Dordaren.setLogLevel(WL.WARN);
        Dordaren.setLogLevel(99);
        ShadowLog.clear();
        WL.i("LevelTest", "dropped");
        WL.w("LevelTest", "kept %d", 1);
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LevelTest")) messages.add(item.msg);
        assertEquals(List.of("kept 1"), messages);
    }

    @Test
    public void findAndJoinMeetingPoints() {
        ShadowMucl.putOnline("hank", "Hank");
        ShadowMucl.addMeetingPoint("mp1", "hank", "Weekly", "Room 1", 1000, 2000);
        ShadowMucl.addMeetingPoint("mp2", "hank", "Private", "Room 2", 0, 0).locked = true;
        DordarenEngine engine = signIn("alice");
        // An empty or null meeting point id is refused with an argument exception.
        assertThrows(DordarenIllegalArgumentException.class, () -> engine.findMeetingPoint(""));
        assertThrows(DordarenIllegalArgumentException.class, () -> engine.findMeetingPoint(null));

        engine.findMeetingPoint("mp1");
        DordarenMeetingPoint found = last(MeetingPointFoundEvent.class).getMeetingPoint();
        assertEquals("mp1", found.getId());
        // After join, two found events are recorded, and one accepted event whose id is alice's
        // and which matches the meeting point; a second join adds no further accepted event.
        found.join();
        assertEquals(2, events(MeetingPointFoundEvent.class).size());
        // toString of the found meeting point includes its title.
        assertTrue(found.toString().contains("title=Weekly"));
        MeetingPointRequestAcceptedEvent accepted = last(MeetingPointRequestAcceptedEvent.class);
        assertEquals("alice", accepted.getId());
        assertTrue(accepted.isMatching(found));
        found.join();
        assertEquals(2, events(MeetingPointRequestAcceptedEvent.class).size());

        engine.findMeetingPoint("mp2");
        // Joining the locked meeting point gives a denied event for mp2.
        last(MeetingPointFoundEvent.class).getMeetingPoint().join();
        assertEquals("mp2", last(MeetingPointRequestDeniedEvent.class).getMeetingPoint().getId());

        engine.findMeetingPoint("nowhere");
        // An id that was never added is still handed back in a found event, but joining it gives
        // an error event with action 1.
        last(MeetingPointFoundEvent.class).getMeetingPoint().join();
        assertEquals(1, last(MeetingPointErrorEvent.class).getAction());
    }

    @Test
    public void hostIsAskedWhenAnotherUserWantsToJoin() {
        ShadowMucl.putOnline("bob", "Bob");
        signIn("alice");
        // alice hosts this meeting point, so when bob asks to join she gets a request event whose
        // getId is bob's uid, not the meeting point id.
        ShadowMucl.createMeetingPointForMe("mine", "Standup", "Here", 10, 20);
        ShadowMucl.askToJoin("mine", "bob");
        MeetingPointRequestEvent request = last(MeetingPointRequestEvent.class);
        assertEquals("mine", request.getMeetingPoint().getId());
        // The request's meeting point carries the details given when it was created, including its
        // title.
        assertTrue(request.getMeetingPoint().toString().contains("title=Standup"));
        assertEquals("bob", request.getId());
        assertEquals("Bob", request.getDisplayName());
    }
}
