/*
 * Two lifecycle hook methods, each with an empty body.
 */
package com.draletro.beauty.data;

public class AppLifecycleStub {

    public void onPrepare() {
    }

    public void init() {
    }
}
