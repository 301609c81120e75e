/*
 * Checks that IntentFactory.from(intent).dispatch hands the key_route_child route and the intent's
 * extras to a Kotlin callback, and skips the callback when there is no route. dispatch() records
 * each call as a route followed by its bundle.
 */
package com.draletro.beauty.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.draletro.beauty.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

@RunWith(AppTestRunner.class)
public class IntentRoutingTest {

    private static List<Object> dispatch(Intent intent) {
        final List<Object> got = new ArrayList<>();
        IntentFactory.from(intent).dispatch(new Function2<String, Bundle, Unit>() {
            @Override
            public Unit invoke(String route, Bundle extras) {
                // Route at even indexes, its extras right after; an empty list means the callback
                // never ran.
                got.add(route);
                got.add(extras);
                return Unit.INSTANCE;
            }
        });
        return got;
    }

    @Test
    public void childRouteAndExtrasReachTheCallback() {
        Intent intent = new Intent().putExtra("key_route_child", "camera/filter").putExtra("filter_id", 7);
        List<Object> got = dispatch(intent);
        assertEquals("camera/filter", got.get(0));
        // The bundle carries extras besides the route, here filter_id 7.
        assertEquals(7, ((Bundle) got.get(1)).getInt("filter_id"));
    }

    @Test
    public void intentWithoutRouteCallsNothing() {
        assertTrue(dispatch(new Intent().putExtra("filter_id", 7)).isEmpty());
    }
}
