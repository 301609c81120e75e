/*
 * Feeds PooledEvent codes to a CameraEventAdapter and counts what reaches the app. A
 * CameraStateListener is registered on the CameraStateManager singleton and a counting listener on
 * the EventBus for CameraStateEvent.ID, and the test expects one bus event per state change. setUp
 * first empties the manager's private listeners list by reflection, and tearDown removes both
 * listeners it added.
 */
package com.lemon.faceu.plugin.camera.render;

import static org.junit.Assert.assertEquals;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.events.CameraStateEvent;
import com.lemon.faceu.plugin.camera.state.CameraStateListener;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lm.camerabase.event.PooledEvent;
import com.lm.camerabase.state.CameraStateManager;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The camera engine's open and preview events become camera states, and each change of state
 * reaches the app as a CameraStateEvent.
 */
@RunWith(AppTestRunner.class)
public class CameraEventAdapterTest {

    private final CameraStateListener stateListener = new CameraStateListener();
    /**
     * JUnit makes a new instance for each test method, so this count starts at 0 in every test.
     */
    private int stateEvents;
    private final EventListener appListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            stateEvents++;
            return false;
        }
    };

    @Before
    public void setUp() throws Exception {
        // camera pages of earlier tests' apps still listen to the one manager
        Field listeners = CameraStateManager.class.getDeclaredField("listeners");
        // The field is private, so it has to be made accessible before get can read the list to
        // clear it.
        listeners.setAccessible(true);
        ((List<?>) listeners.get(CameraStateManager.getInstance())).clear();
        CameraStateManager.getInstance().addListener(stateListener);
        EventBus.getInstance().addListener(CameraStateEvent.ID, appListener);
    }

    @After
    public void tearDown() {
        CameraStateManager.getInstance().removeListener(stateListener);
        EventBus.getInstance().removeListener(CameraStateEvent.ID, appListener);
    }

    @Test
    public void openAndPreviewEventsReachTheAppOncePerChange() {
        // Five events, three changes: opening, opened and previewing; the repeated 6 and the frame
        // code 22 change nothing, giving a count of 3.
        CameraEventAdapter adapter = new CameraEventAdapter();

        adapter.onEvent(PooledEvent.obtain(5));   // opening
        adapter.onEvent(PooledEvent.obtain(6));   // opened
        adapter.onEvent(PooledEvent.obtain(6));   // opened again: no change
        adapter.onEvent(PooledEvent.obtain(22));  // a frame event: not a state
        adapter.onEvent(PooledEvent.obtain(10));  // previewing

        assertEquals(3, stateEvents);
    }

    @Test
    public void aFailedOpenIsNotReportedOpened() {
        // A one-element array lets the anonymous listener record the latest state for the method
        // to read.
        final int[] last = new int[1];
        CameraStateManager.Listener lastState = new CameraStateManager.Listener() {
            @Override
            public void onCameraStateChanged(int oldState, int newState) {
                last[0] = newState;
            }
        };
        CameraStateManager.getInstance().addListener(lastState);
        CameraEventAdapter adapter = new CameraEventAdapter();

        // Sequence 5, 7, 6: after the failure, the later 6 must not move the state to opened, so
        // the last state heard stays STATE_FAILED.
        adapter.onEvent(PooledEvent.obtain(5));   // opening
        adapter.onEvent(PooledEvent.obtain(7));   // no camera could be opened
        adapter.onEvent(PooledEvent.obtain(6));   // the open attempt ended

        // The listener is removed before the assertion, so a failing assert does not leave it
        // registered on the shared manager.
        CameraStateManager.getInstance().removeListener(lastState);
        assertEquals(CameraStateManager.STATE_FAILED, last[0]);
    }
}
