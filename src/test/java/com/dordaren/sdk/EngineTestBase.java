/*
 * Base class for the engine tests. Before each test it resets the ShadowMucl stub, registers the
 * app id "app" and puts a Recorder on the global event bus so that every event is kept. After each
 * test it disconnects any engine, drains the main looper, then unregisters the recorder and resets
 * the stub. Subclasses fire actions and read what came back through events and last, which drain
 * the looper before looking.
 */
package com.dordaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dordaren.sdk.event.DordarenEvent;
import com.dordaren.sdk.event.DordarenEventListener;
import com.dordaren.sdk.impl.ShadowMucl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Starts each test with a service that knows the app id "app", and leaves the statics as found. */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestBase {

    /** Not public, as an app's own listener class may be: the bus calls it all the same. */
    static class Recorder {
        /**
         * Filled on the main thread as events arrive and read by events(); it belongs to one test
         * instance.
         */
        public final List<DordarenEvent> events = new ArrayList<>();

        /**
         * Takes DordarenEvent, so events of every class land here.
         */
        @DordarenEventListener
        public void on(DordarenEvent event) {
            events.add(event);
        }
    }

    protected final Recorder recorder = new Recorder();
    protected Application context;

    @Before
    public void setUpService() {
        context = RuntimeEnvironment.getApplication();
        // Reset comes before registration, so the app id is the only state the stub carries into
        // the test.
        ShadowMucl.reset();
        ShadowMucl.registerAppId("app");
        // The bus rejects a second registration, so the unregister in the @After is needed before
        // the next test registers again.
        Dordaren.eventBus().register(recorder);
    }

    @After
    public void leaveStaticsAsFound() {
        // instance() is null when the test never initialized the engine, and then there is nothing
        // to disconnect.
        if (Dordaren.instance() != null) {
            Dordaren.instance().disconnect();
        }
        // Drains the work posted by the disconnect while the recorder is still registered.
        idle();
        Dordaren.eventBus().unregister(recorder);
        ShadowMucl.reset();
        WL.setLogLevel(WL.ERROR);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The events of that class seen so far, after delivering the pending ones. */
    @SuppressWarnings("unchecked")
    protected <E> List<E> events(Class<E> clazz) {
        // Drains first so events posted to the main thread but not yet delivered are counted.
        idle();
        List<E> found = new ArrayList<>();
        for (DordarenEvent event : recorder.events) {
            if (clazz.isInstance(event)) found.add((E) event);
        }
        return found;
    }

    protected <E> E last(Class<E> clazz) {
        List<E> found = events(clazz);
        // Fails with "no " plus the class name, instead of an index error, when no event of that
        // class was seen.
        assertNotNull("no " + clazz.getSimpleName(), found.isEmpty() ? null : found.get(found.size() - 1));
        return found.get(found.size() - 1);
    }

    protected DordarenEngine signIn(String userId) {
        // Initializes the engine with the app id registered in setUp and then authenticates the
        // given user as INTERNAL; the status check fails the test at once if sign-in did not
        // finish.
        Dordaren.initialize("app", context);
        DordarenEngine engine = Dordaren.instance();
        engine.authenticate(context, userId, DordarenEngine.UserType.INTERNAL);
        assertEquals(DordarenEngine.Status.AUTHENTICATED, Dordaren.getEngineStatus());
        return engine;
    }
}
