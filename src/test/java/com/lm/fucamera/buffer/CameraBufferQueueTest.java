package com.lm.fucamera.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.hardware.Camera;

import com.draletro.beauty.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J30: preview frames queue between the camera callback and the renderer, and their buffers go
 * back to the camera.
 */
@RunWith(AppTestRunner.class)
public class CameraBufferQueueTest {

    private final Camera camera = Camera.open();

    @Test
    public void framesQueueAndBuffersAreReused() {
        CameraBufferQueue queue = new CameraBufferQueue();
        byte[] first = new byte[4 * 2 * 3 / 2];
        byte[] second = new byte[first.length];
        queue.obtainBuffer(camera, first, 4, 2);
        queue.obtainBuffer(camera, second, 4, 2);
        // a third frame pushes out the oldest, whose array comes back for the camera to fill
        byte[] third = new byte[first.length];
        assertSame(first, queue.obtainBuffer(camera, third, 4, 2));

        PreviewFrame peeked = queue.peekFrame();
        assertNotSame(second, peeked.getData());
        assertSame(second, queue.takeFrame(4, 2).getData());
        assertSame(third, queue.takeFrame(4, 2).getData());
        assertNull(queue.takeFrame(4, 2));
    }

    @Test
    public void sizeChangeDropsQueuedFrames() {
        CameraBufferQueue queue = new CameraBufferQueue();
        queue.obtainBuffer(camera, new byte[4 * 2 * 3 / 2], 4, 2);
        assertNull(queue.takeFrame(8, 4));
        assertEquals(null, queue.peekFrame());
    }
}
