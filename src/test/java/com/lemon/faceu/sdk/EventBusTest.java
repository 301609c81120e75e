/*
 * Tests the shared event bus from EventBus.getInstance(): a listener registered under an id gets
 * only events dispatched with that id, stops getting them once removed, and a listener whose
 * onEvent returns true stops delivery to listeners added after it. The bus is one instance for
 * every test, so each test uses its own ids and removes its listeners before it ends.
 */
package com.lemon.faceu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class EventBusTest {

    /**
     * Logs the id of each event it receives and returns its fixed consume flag, so one class can
     * both count deliveries and decide whether dispatch stops at it.
     */
    static class Recorder extends EventListener {
        final List<String> ids = new ArrayList<>();
        final boolean consume;

        Recorder(boolean consume) {
            this.consume = consume;
        }

        @Override
        public boolean onEvent(Event event) {
            ids.add(event.getId());
            return consume;
        }
    }

    @Test
    public void listenerGetsOnlyItsIdUntilRemoved() {
        Recorder recorder = new Recorder(false);
        EventBus.getInstance().addListener("LoginEvent", recorder);
        EventBus.getInstance().dispatchEvent(new Event("LoginEvent"));
        EventBus.getInstance().dispatchEvent(new Event("OtherEvent"));
        // Two dispatches but one entry: the OtherEvent dispatch did not reach a listener
        // registered under LoginEvent.
        assertEquals(1, recorder.ids.size());

        EventBus.getInstance().removeListener("LoginEvent", recorder);
        EventBus.getInstance().dispatchEvent(new Event("LoginEvent"));
        // Still 1 after the third dispatch, so the removed listener no longer receives LoginEvent.
        assertEquals(1, recorder.ids.size());
    }

    @Test
    public void consumingListenerStopsTheDispatch() {
        Recorder first = new Recorder(true);
        Recorder second = new Recorder(false);
        // The consuming listener is added first; an empty second.ids then shows that dispatch
        // stopped at it, which relies on delivery following the order of registration.
        EventBus.getInstance().addListener("ConsumeEvent", first);
        EventBus.getInstance().addListener("ConsumeEvent", second);
        EventBus.getInstance().dispatchEvent(new Event("ConsumeEvent"));
        assertEquals(1, first.ids.size());
        assertTrue(second.ids.isEmpty());
        // Both are removed so the shared bus keeps no listeners from this test.
        EventBus.getInstance().removeListener("ConsumeEvent", first);
        EventBus.getInstance().removeListener("ConsumeEvent", second);
    }
}
