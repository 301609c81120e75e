// Stand-in for the native effect middleware (libmiddleware, a renderer through JNI), which is not here: a Robolectric shadow of MiddlewareJni, set for every run in robolectric.properties.
package com.lemon.faceu.plugin.camera.middleware;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * Nothing is rendered. Each engine keeps only what the Java side reads back: its handle, and the
 * effects applied to it (one per type, enabled, no detect flags).
 */
@Implements(MiddlewareJni.class)
public class ShadowMiddlewareJni {
    private static final ArrayList<ArrayList<EffectStatus>> engines = new ArrayList<>();

    @Implementation
    protected static synchronized long createEngine(long rendererPtr, int type) {
        engines.add(new ArrayList<>());
        return engines.size();
    }

    @Implementation
    protected static synchronized void applyEffect(long enginePtr, String path, String key, int type, int newId, int cur) {
        unapplyEffect(enginePtr, type);
        engines.get((int) enginePtr - 1).add(new EffectStatus(type, newId, path, false, null));
    }

    @Implementation
    protected static synchronized void unapplyEffect(long enginePtr, int type) {
        engines.get((int) enginePtr - 1).removeIf(status -> status.getType() == type);
    }

    @Implementation
    protected static synchronized void clearAllEffectNode(long enginePtr) {
        engines.get((int) enginePtr - 1).clear();
    }

    @Implementation
    protected static synchronized ArrayList<EffectStatus> getEffectStatus(long enginePtr) {
        return new ArrayList<>(engines.get((int) enginePtr - 1));
    }
}
