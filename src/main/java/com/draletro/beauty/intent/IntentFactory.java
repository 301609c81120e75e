/*
 * Wraps an Intent in an IntentRouteDispatcher and returns it as a RouteDispatcher.
 */
package com.draletro.beauty.intent;

import android.content.Intent;

public class IntentFactory {
    public static RouteDispatcher from(Intent intent){
        return new IntentRouteDispatcher(intent);
    }
}
