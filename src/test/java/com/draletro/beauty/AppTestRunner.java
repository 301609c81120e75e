package com.draletro.beauty;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test as RobolectricTestRunner does, but lets the start thread that the app's
 * FuApplication.onCreate began in that test end before Robolectric resets the Android state. A
 * start step still writing its settings when that reset clears the pending writes would wait for
 * ever, holding AppEnvironment from the next test's start.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Waits for the app's start thread to end, at most this many ms (0: for as long as it runs).
     */
    public static void awaitStart(long millis) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("InitializeThread".equals(thread.getName())) {
                thread.join(millis);
            }
        }
    }

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        try {
            awaitStart(0);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        super.finallyAfterTest(method);
    }
}
