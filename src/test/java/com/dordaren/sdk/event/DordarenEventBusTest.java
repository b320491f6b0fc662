/*
 * Tests the event bus: handlers are called on the main looper even when the event is fired from
 * another thread, and they run from the event's own class up through its superclasses. A boolean
 * handler that returns true stops further delivery, and unregistering stops delivery altogether.
 * Registration rejects handlers of the wrong shape, a second registration of the same listener,
 * null, and unregistering a listener that was never registered.
 */
package com.dordaren.sdk.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dordaren.sdk.Dordaren;
import com.dordaren.sdk.event.global.CallCreatedEvent;
import com.dordaren.sdk.event.global.DordarenGlobalEvent;
import com.dordaren.sdk.event.global.StatusEvent;
import com.dordaren.sdk.exception.DordarenIllegalArgumentException;
import com.dordaren.sdk.exception.DordarenUnsupportedOperationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DordarenEventBusTest {

    /**
     * Has one handler at each of three levels of the event hierarchy, so the order of the seen
     * list shows the order of delivery.
     */
    public static class Listener {
        final List<String> seen = new ArrayList<>();
        boolean stopAtGlobal;
        /**
         * Starts true and is ANDed on each handler call, so a single call off the main thread
         * leaves it false.
         */
        boolean onMainThread = true;

        private void record(String what) {
            seen.add(what);
            onMainThread &= Looper.getMainLooper().isCurrentThread();
        }

        @DordarenEventListener public void onCreated(CallCreatedEvent e) { record("created"); }

        /**
         * Returns stopAtGlobal; true ends delivery before the DordarenEvent handler runs.
         */
        @DordarenEventListener public boolean onGlobal(DordarenGlobalEvent e) { record("global"); return stopAtGlobal; }

        @DordarenEventListener public void onAny(DordarenEvent e) { record("any"); }
    }

    /**
     * Each of these four classes is wrong in one way: two parameters, a parameter that is not an
     * event, a method that is not public, or an int return; all four classes are public.
     */
    public static class TwoArguments {
        @DordarenEventListener public void on(StatusEvent e, int more) {}
    }

    public static class NotAnEvent {
        @DordarenEventListener public void on(String e) {}
    }

    public static class NotPublic {
        @DordarenEventListener void on(StatusEvent e) {}
    }

    public static class WrongReturn {
        @DordarenEventListener public int on(StatusEvent e) { return 1; }
    }

    private static void fireFromAnotherThread(DordarenEvent event) throws InterruptedException {
        // join() makes sure fire has returned before the main looper is drained; idle() then runs
        // the deliveries it posted.
        Thread thread = new Thread(() -> Dordaren.eventBus().fire(event));
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deliversOnMainThreadToTheClassThenItsSuperclassesUntilTrue() throws InterruptedException {
        Listener listener = new Listener();
        Dordaren.eventBus().register(listener);
        try {
            // The most specific handler runs first: created, then global, then any.
            fireFromAnotherThread(new CallCreatedEvent(null));
            assertEquals(List.of("created", "global", "any"), listener.seen);
            assertTrue(listener.onMainThread);

            listener.seen.clear();
            listener.stopAtGlobal = true;
            // StatusEvent reaches only the global handler, and its true return stops the any
            // handler.
            fireFromAnotherThread(new StatusEvent("bob", true));
            assertEquals(List.of("global"), listener.seen);
        } finally {
            // Unregisters on the shared bus even if an assertion fails, so the listener cannot
            // leak into other tests.
            Dordaren.eventBus().unregister(listener);
        }
        listener.seen.clear();
        // Once unregistered, the listener sees nothing.
        fireFromAnotherThread(new StatusEvent("bob", true));
        assertEquals(List.of(), listener.seen);
    }

    @Test
    public void rejectsBadHandlersSecondRegistrationsAndUnknownListeners() {
        // A fresh bus rather than the shared one, so the failed registrations leave no state
        // behind.
        DordarenEventBus bus = new DordarenEventBus();
        for (Object bad : new Object[] {new TwoArguments(), new NotAnEvent(), new NotPublic(), new WrongReturn()}) {
            assertThrows(DordarenUnsupportedOperationException.class, () -> bus.register(bad));
        }
        Listener listener = new Listener();
        bus.register(listener);
        // A second registration of the same listener, unregistering it twice, and registering null
        // each throw DordarenIllegalArgumentException.
        assertThrows(DordarenIllegalArgumentException.class, () -> bus.register(listener));
        bus.unregister(listener);
        assertThrows(DordarenIllegalArgumentException.class, () -> bus.unregister(listener));
        assertThrows(DordarenIllegalArgumentException.class, () -> bus.register(null));
    }
}
