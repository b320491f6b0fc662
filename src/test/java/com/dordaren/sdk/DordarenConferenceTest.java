/*
 * Checks conference calls reached through meeting points. joinWeekly adds carol, creates meeting
 * point weekly hosted by bob with bob talking and carol without video, signs alice in, finds the
 * meeting point and calls it. The tests then follow the participant list, floor list and
 * per-contact video as members change or leave. They also check that the call type depends on
 * whether alice joins another user's meeting point or calls from a request to her own.
 */
package com.dordaren.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dordaren.sdk.event.call.CallConferenceFloorListEvent;
import com.dordaren.sdk.event.call.CallConferenceParticipantChangedEvent;
import com.dordaren.sdk.event.call.CallConferenceParticipantListEvent;
import com.dordaren.sdk.event.call.CallCreatedEvent;
import com.dordaren.sdk.event.meetingpoint.MeetingPointFoundEvent;
import com.dordaren.sdk.event.meetingpoint.MeetingPointRequestEvent;
import com.dordaren.sdk.exception.DordarenIllegalStateException;
import com.dordaren.sdk.impl.ShadowMucl;
import com.dordaren.sdk.view.DordarenVideoInFrame;

import org.junit.Test;

import java.util.List;

public class DordarenConferenceTest extends CallTestBase {

    private DordarenCall joinWeekly() {
        ShadowMucl.putOnline("carol", "Carol");
        ShadowMucl.addMeetingPoint("weekly", "bob", "Weekly", "Room 1", 0, 0);
        ShadowMucl.joinConference("weekly", "bob").talking = true;
        ShadowMucl.joinConference("weekly", "carol").video = false;
        signIn("alice").findMeetingPoint("weekly");
        // Calling the found meeting point creates the conference call, and the call returned is
        // the one from the latest CallCreatedEvent.
        last(MeetingPointFoundEvent.class).getMeetingPoint().call();
        return last(CallCreatedEvent.class).getCall();
    }

    /**
     * Finds a participant's contact id by display name and throws an AssertionError naming it when
     * no participant matches, which fails the test.
     */
    private static int idOf(DordarenCall call, String name) {
        for (DordarenContact contact : call.getContacts()) {
            if (contact.getDisplayName().equals(name)) return contact.getContactID();
        }
        throw new AssertionError(name);
    }

    @Test
    public void conferenceParticipantsFloorAndChanges() {
        DordarenCall call = joinWeekly();
        assertSame(call, last(CallConferenceParticipantListEvent.class).getCall());
        assertSame(call, last(CallConferenceFloorListEvent.class).getCall());
        // The two contacts are bob and carol; alice is not among them and is reached through
        // getMyself.
        assertEquals(2, call.getContacts().size());
        assertTrue(call.getMyself().isMyself());
        int bob = idOf(call, "Bob");
        int carol = idOf(call, "Carol");
        // Only bob is talking, so the floor holds his id alone.
        assertArrayEquals(new int[] {bob}, call.getFloorList());
        assertTrue(call.getContact(bob).hasVideo());
        assertFalse(call.getContact(carol).hasVideo());
        assertTrue(call.isReceivingVideo());
        // Choosing an incoming video profile for the whole call is refused on this conference
        // call.
        assertThrows(DordarenIllegalStateException.class, () -> call.setInVideoProfile(DordarenCall.VideoProfile.SD));

        DordarenVideoInFrame bobsView = attach(new DordarenVideoInFrame(activity));
        call.getContact(bob).setView(bobsView);
        assertSame(bobsView, call.getContact(bob).getView());
        assertEquals(View.VISIBLE, bobsView.getChildAt(0).getVisibility());
        // Bob's video size becomes known some time after his view is attached, so the test polls
        // with waitFor.
        waitFor("bob's video", () -> call.getContact(bob).getVideoSize() != null);
        assertEquals(640, call.getContact(bob).getVideoSize().width);
        // Bob's video is 640 wide and is reported with the HD profile.
        assertEquals(DordarenCall.VideoProfile.HD, call.getContact(bob).getVideoProfile());

        ShadowMucl.Member carolMember = ShadowMucl.joinConference("weekly", "carol");
        carolMember.video = false;
        carolMember.talking = true;
        carolMember.mute = true;
        // Carol now talks, though muted and still without video; after memberChanged her contact
        // gets a change event and the floor lists bob, then carol.
        ShadowMucl.memberChanged("weekly", carolMember);
        assertEquals(carol, last(CallConferenceParticipantChangedEvent.class).getContact().getContactID());
        assertArrayEquals(new int[] {bob, carol}, call.getFloorList());

        // When bob leaves, only carol remains and bob's id no longer finds a contact; the call
        // stops receiving video because carol sends none.
        ShadowMucl.leaveConference("weekly", "bob");
        assertEquals(List.of(call.getContact(carol)), call.getContacts());
        assertNull(call.getContact(bob));
        assertFalse(call.isReceivingVideo());
        // Hiding bob's view is done in posted work, so the test idles before checking it.
        idle();
        assertEquals(View.GONE, bobsView.getChildAt(0).getVisibility());
    }

    @Test
    public void meetingPointCallIsAHostedOrJoinedConference() {
        assertEquals(DordarenCall.CallType.JOINED_CONFERENCE, joinWeekly().getCallType());
        assertEquals(DordarenCall.CallStatus.ACTIVE, last(CallCreatedEvent.class).getCall().getCallStatus());
        // The first conference is hung up before the second part creates another call.
        Dordaren.instance().getCurrentCall().hangup();

        ShadowMucl.createMeetingPointForMe("mine", "Standup", "Here", 0, 0);
        // carol asking to join alice's own meeting point gives alice a request event, and calling
        // from it makes the call a hosted conference.
        ShadowMucl.askToJoin("mine", "carol");
        last(MeetingPointRequestEvent.class).getMeetingPoint().call();
        assertEquals(DordarenCall.CallType.HOSTED_CONFERENCE, last(CallCreatedEvent.class).getCall().getCallType());
    }
}
