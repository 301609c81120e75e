/*
 * Checks two ways of running work off the main thread: TaskExecutor.execute with a name and a
 * priority, and a named handler from TaskExecutor.getHandler. Each task hands its thread to a
 * one-slot blocking queue, and the test polls that queue with a five-second timeout, so a task
 * that never runs fails the assertions instead of blocking forever.
 */
package com.lemon.faceu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class TaskExecutorTest {

    @Test
    public void taskAtPriorityRunsOffTheMainThreadUnderItsName() throws Exception {
        final BlockingQueue<Thread> ran = new ArrayBlockingQueue<>(1);
        final BlockingQueue<String> names = new ArrayBlockingQueue<>(1);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The name is queued before the thread, so once ran.poll returns, names already
                // holds a value and its poll needs no timeout.
                names.add(Thread.currentThread().getName());
                ran.add(Thread.currentThread());
            }
        }, "copy_pic", ThreadPriority.IO);
        assertNotEquals(Looper.getMainLooper().getThread(), ran.poll(5, TimeUnit.SECONDS));
        assertEquals("copy_pic", names.poll());
    }

    @Test
    public void namedHandlerIsOneThreadOffTheMainThread() throws Exception {
        final BlockingQueue<Thread> ran = new ArrayBlockingQueue<>(1);
        // The same name gives back the same handler instance, so the post below lands on that
        // handler's thread.
        assertTrue(TaskExecutor.getHandler("block_handle_log") == TaskExecutor.getHandler("block_handle_log"));
        TaskExecutor.getHandler("block_handle_log").post(new Runnable() {
            @Override
            public void run() {
                ran.add(Thread.currentThread());
            }
        });
        Thread thread = ran.poll(5, TimeUnit.SECONDS);
        // The handler's thread carries the name it was asked for.
        assertEquals("block_handle_log", thread.getName());
        assertNotEquals(Looper.getMainLooper().getThread(), thread);
    }
}
