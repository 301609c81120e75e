/*
 * Checks that one thread's repeated acquires of the same width and height return one shared
 * FboPool, and that the pool is kept while acquires outnumber releases and replaced by a new one
 * after the last release. It also checks that a different size or another thread gets a different
 * pool, and that a zero width gives null. Both tests use the one singleton manager and end by
 * calling releaseAll or destroy on it.
 */
package com.lemon.faceu.openglfilter.fbo;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.draletro.beauty.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.atomic.AtomicReference;

/**
 * J26: renderers of one GL thread share a framebuffer pool per size until the last one lets go.
 */
@RunWith(AppTestRunner.class)
public class SharedFboPoolManagerTest {

    private final SharedFboPoolManager manager = SharedFboPoolManager.getInstance();

    @Test
    public void poolIsReusedUntilLastReleaseThenRebuilt() {
        // The same size twice returns the same pool, held twice; 360x640 gets a pool of its own.
        FboPool first = manager.acquire(720, 1280);
        FboPool second = manager.acquire(720, 1280);
        assertSame(first, second);
        assertNotSame(first, manager.acquire(360, 640));

        // Holder count for 720x1280: the two acquires make 2, this release leaves 1 so the same
        // pool comes back (2 again), and the next two releases bring it to 0, after which acquire
        // builds a new pool.
        manager.releasePool(first);
        assertSame(first, manager.acquire(720, 1280));
        manager.releasePool(first);
        manager.releasePool(first);

        assertNotSame(first, manager.acquire(720, 1280));
        manager.releaseAll();
    }

    @Test
    public void eachThreadGetsItsOwnPool() throws InterruptedException {
        FboPool mine = manager.acquire(640, 480);
        final AtomicReference<FboPool> other = new AtomicReference<>();
        // The same size asked for on a second thread, which is joined before the check.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                other.set(manager.acquire(640, 480));
            }
        });
        thread.start();
        thread.join();

        assertNotSame(mine, other.get());
        // A zero width yields no pool at all.
        assertNull(manager.acquire(0, 480));
        manager.destroy();
    }
}
