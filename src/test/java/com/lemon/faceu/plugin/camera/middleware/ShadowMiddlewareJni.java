package com.lemon.faceu.plugin.camera.middleware;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * Test stand-in for the native effect middleware (libmiddleware.so, not here): the library is not
 * loaded, an engine gets a fixed non-zero handle and has no effects applied.
 */
@Implements(MiddlewareJni.class)
public class ShadowMiddlewareJni {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long createEngine(long rendererPtr, int type) {
        return 1L;
    }

    @Implementation
    protected static ArrayList<EffectStatus> getEffectStatus(long enginePtr) {
        return new ArrayList<>();
    }
}
