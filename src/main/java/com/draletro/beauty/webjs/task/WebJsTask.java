package com.draletro.beauty.webjs.task;

import android.app.Activity;

/**
 * One request a web page makes through the JS bridge: parsed from the page's parameters, run on
 * the hosting Activity, its results handed back through the TaskCallback.
 */
public abstract class WebJsTask {

    protected Activity mActivity;
    protected TaskCallback callback;

    public WebJsTask(Activity activity, TaskCallback callback) {
        this.mActivity = activity;
        this.callback = callback;
    }

    public abstract void parseParams(String paramBody);

    public abstract void execute();

    public abstract void cancel();

    public abstract int getType();

    /**
     * Whether another task does the same work, so the bridge need not run both.
     */
    public abstract boolean isSameTask(WebJsTask another);
}
