package com.lemon.framework.core;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.core.AppStateListener;

/**
 * A background part of the app with a life of its own: init sets it up, release takes it down,
 * onReset drops what it holds for the current user. Between start and stop a core that is an
 * AppStateListener hears when the app comes to the front.
 */
public abstract class BaseCore {

    public abstract void init();

    public abstract void onReset();

    public abstract void release();

    protected void start() {
        if (this instanceof AppStateListener) {
            AppEnvironment.getInstance().addAppStateListener((AppStateListener) this);
        }
    }

    protected void stop() {
        if (this instanceof AppStateListener) {
            AppEnvironment.getInstance().removeAppStateListener((AppStateListener) this);
        }
    }
}
