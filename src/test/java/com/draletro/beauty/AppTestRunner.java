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

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("InitializeThread".equals(thread.getName())) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        super.finallyAfterTest(method);
    }
}
