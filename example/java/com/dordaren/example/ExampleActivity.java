/*
 * Runs a one-to-one video call from the moment the screen is created. onCreate builds a vertical
 * layout holding a status line, the incoming video and the camera preview. It then registers the
 * Listener on the SDK event bus and initializes the SDK with the app id from the intent. The
 * Listener's handlers chain the next steps: a connection without error starts authenticate, and a
 * sign-in without error sets the display name and creates the call to the contact. The created
 * call is bound to the two video views, errors and call status changes go to the status line, and
 * onDestroy hangs up, disconnects and unregisters, in that order.
 */
package com.dordaren.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordaren.sdk.Dordaren;
import com.dordaren.sdk.DordarenCall;
import com.dordaren.sdk.DordarenEngine;
import com.dordaren.sdk.event.DordarenEvent;
import com.dordaren.sdk.event.DordarenEventListener;
import com.dordaren.sdk.event.call.CallCreatedEvent;
import com.dordaren.sdk.event.call.CallStatusChangedEvent;
import com.dordaren.sdk.event.global.AuthenticatedEvent;
import com.dordaren.sdk.event.global.ConnectedEvent;
import com.dordaren.sdk.event.global.DordarenGlobalResultEvent;
import com.dordaren.sdk.view.DordarenVideoInFrame;
import com.dordaren.sdk.view.DordarenVideoOutPreviewFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * Example app screen: signs in and calls one contact, showing the contact's video and this user's
 * camera. The intent carries the app id, the user id and the contact to call.
 */
public class ExampleActivity extends Activity {

    public static final String EXTRA_APP_ID = "appId", EXTRA_USER_ID = "userId", EXTRA_CONTACT = "contact";

    TextView status;
    DordarenVideoInFrame videoIn;
    DordarenVideoOutPreviewFrame videoOut;
    DordarenCall call;
    /**
     * Kept in a field so that onDestroy unregisters the same object that onCreate registered.
     */
    final Listener listener = new Listener();
    private String userId, contact;

    /** Receives the SDK's events; kept apart from the Activity, as DordarenEventListener asks. */
    public class Listener {
        /**
         * Text of each event delivered to onEvent, in delivery order; ExampleRun prints this list
         * after the run.
         */
        final List<String> seen = new ArrayList<>();

        @DordarenEventListener
        public void onEvent(DordarenEvent event) {
            seen.add(event.toString());
        }

        @DordarenEventListener
        public void onConnected(ConnectedEvent event) {
            if (event.getError() == null) {
                // Authentication starts only after a ConnectedEvent without error; on a failed
                // connection nothing further happens in this handler.
                Dordaren.instance().authenticate(ExampleActivity.this, userId, DordarenEngine.UserType.INTERNAL);
            }
        }

        @DordarenEventListener
        public void onAuthenticated(AuthenticatedEvent event) {
            if (event.getError() == null) {
                Dordaren.instance().setDisplayName(userId);
                // The call is placed only once sign-in has succeeded, and its CallCreatedEvent
                // then reaches onCallCreated.
                Dordaren.instance().createCall(contact);
            }
        }

        @DordarenEventListener
        public void onError(DordarenGlobalResultEvent<?> event) {
            // The parameter is the result-event base class, and a null error means success, so
            // only failures change the status line.
            if (event.getError() != null) {
                status.setText("Error: " + event.getError().description());
            }
        }

        @DordarenEventListener
        public void onCallCreated(CallCreatedEvent event) {
            // Stored so that onDestroy can hang up; both views already exist here because onCreate
            // builds them before it calls initialize.
            call = event.getCall();
            call.setVideoIn(videoIn);
            call.setVideoOut(videoOut);
        }

        @DordarenEventListener
        public void onCallStatus(CallStatusChangedEvent event) {
            status.setText("Call with " + contact + ": " + event.getCallStatus());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        contact = getIntent().getStringExtra(EXTRA_CONTACT);

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        status.setText("Connecting...");
        videoIn = new DordarenVideoInFrame(this);
        videoOut = new DordarenVideoOutPreviewFrame(this);
        screen.addView(status);
        screen.addView(videoIn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3));
        screen.addView(videoOut, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(screen);

        // Registering before initialize puts the listener in place for the ConnectedEvent that
        // starts the chain.
        Dordaren.eventBus().register(listener);
        Dordaren.initialize(getIntent().getStringExtra(EXTRA_APP_ID), this);
    }

    @Override
    protected void onDestroy() {
        // An ended call is skipped because, as DordarenCallTest shows, a second hangup throws
        // DordarenIllegalStateException.
        if (call != null && call.getCallStatus() != DordarenCall.CallStatus.ENDED) {
            call.hangup();
        }
        // instance() is null after a disconnect or a failed initialize, so disconnect is called
        // only on a live engine.
        if (Dordaren.instance() != null) {
            Dordaren.instance().disconnect();
        }
        Dordaren.eventBus().unregister(listener);
        super.onDestroy();
    }
}
