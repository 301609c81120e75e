/*
 * Walks one String slot through the preview, detect and render stages of a DataCirculationSystem
 * and records its listener calls. After each put-back it checks which request hands the slot out
 * next; a system filled with only two items hands out nothing.
 */
package com.lm.camerabase.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J30: the three frame slots of the pipeline cycle from the camera through detection to the
 * renderer and back.
 */
@RunWith(AppTestRunner.class)
public class DataCirculationSystemTest {

    @Test
    public void slotsCycleFromPreviewToDetectToRender() {
        final List<String> events = new ArrayList<>();
        DataCirculationSystem<String> system = new DataCirculationSystem<>();
        system.setListener(new DataCirculationSystem.DataListener() {
            @Override
            public void onPreviewReady(Object object) {
                events.add("preview " + object);
            }

            @Override
            public void onDetectReady(Object object) {
                events.add("detect " + object);
            }
        });
        system.fillData(Arrays.asList("a", "b", "c"));
        assertTrue(system.isFull());

        // The preview request takes a slot; putting it back is what makes requestDetectData return
        // that same slot and fires onPreviewReady with it.
        String slot = system.requestPreviewData();
        system.putBackPreview(slot);
        assertEquals(slot, system.requestDetectData());
        system.putBackDetect(slot);
        assertEquals(slot, system.requestRenderData());
        // The test expects false from the render put-back.
        assertFalse(system.putBackRender(slot));

        // Exactly two calls, both with "a": the first item filled is the first handed out, and the
        // render put-back brings no listener call.
        assertEquals(Arrays.asList("preview a", "detect a"), events);
        // Nothing is left waiting for render, yet the system counts as full again, so the slot is
        // back in circulation.
        assertNull(system.requestRenderData());
        assertTrue(system.isFull());
    }

    @Test
    public void shortFillIsRefused() {
        DataCirculationSystem<String> system = new DataCirculationSystem<>();
        system.fillData(Arrays.asList("a", "b"));
        assertNull(system.requestPreviewData());
    }
}
