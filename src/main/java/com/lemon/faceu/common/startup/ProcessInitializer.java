package com.lemon.faceu.common.startup;

import android.app.Application;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * Sets up a secondary process of the app once its crash reporting runs: the app environment the
 * services of that process read, on the process's Application.
 */
public class ProcessInitializer {

    private static final String TAG = "ProcessInitializer";

    private static final ProcessInitializer INSTANCE = new ProcessInitializer();

    public static ProcessInitializer getInstance() {
        return INSTANCE;
    }

    public void init() {
        Application application = currentApplication();
        if (application == null) {
            Logger.e(TAG, "no application in this process yet");
            return;
        }
        AppEnvironment.getInstance().init(application);
        Logger.i(TAG, "process init done");
    }

    /**
     * The Application of this process, which the framework's ActivityThread holds.
     */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            Logger.e(TAG, "cannot reach the application", e);
            return null;
        }
    }
}
