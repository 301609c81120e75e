/*
 * Unit tests of individual bridge tasks, each built on a bare Activity with a recording
 * TaskCallback. The deep-link tests check that a numeric groupId is returned as the activity
 * result and the page is closed, and that a non-numeric one fails the task and keeps the page
 * open. The network test checks the network type the page is told. The browser test checks a link
 * both without and with a browser able to open it. Each test asserts the callback's calls, in
 * order, through one string.
 */
package com.draletro.beauty.webjs.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class WebJsTasksTest {

    private Activity activity;
    private final List<String> sent = new ArrayList<>();
    /**
     * onTaskResult adds "result <success>" and sendEvent adds "<event> <data JSON> <callback id>".
     * This lets the order of events and results be compared as one list string.
     */
    private final TaskCallback callback = new TaskCallback() {
        @Override
        public void onTaskResult(boolean success, WebJsTask task) {
            sent.add("result " + success);
        }

        @Override
        public void sendEvent(String eventName, JSONObject data, String callbackId) {
            sent.add(eventName + " " + data + " " + callbackId);
        }
    };

    @Before
    public void setUp() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void deepLinkHandsTheGroupBackToTheCaller() {
        DeepLinkTask task = new DeepLinkTask(activity, callback);
        // The groupId arrives as the JSON string "12", and the result intent carries it as the int
        // 12.
        task.parseParams("{\"groupId\":\"12\"}");
        task.execute();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(12, shadowOf(activity).getResultIntent().getIntExtra("groupId", 0));
        assertTrue(activity.isFinishing());
        assertEquals("[result true]", sent.toString());
    }

    @Test
    public void aGroupIdThatIsNoNumberFailsTheTaskAndKeepsThePage() {
        DeepLinkTask task = new DeepLinkTask(activity, callback);
        // "spring" does not parse as a number, so the task reports failure and does not finish the
        // activity.
        task.parseParams("{\"groupId\":\"spring\"}");
        task.execute();

        assertEquals("[result false]", sent.toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pageLearnsTheNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets an active mobile network whose subtype is 13. The task reports this as "4g".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13 /* LTE */, true, NetworkInfo.State.CONNECTED));

        new GetNetworkTask(activity, callback, "cb1").execute();

        assertEquals("[getNetwork {\"type\":\"4g\"} cb1]", sent.toString());
    }

    @Test
    public void linkOpensInTheBrowserWhenOneIsThere() {
        JumpToBrowserTask task = new JumpToBrowserTask(activity, callback, "cb2");
        // The URL uses an upper-case scheme. With no browser registered yet, the first run sends a
        // "fail" event and then a false result.
        task.parseParams("{\"url\":\"HTTP://www.example/page\"}");
        task.execute();
        assertEquals("[jumpToBrowser {\"message\":\"fail\"} cb2, result false]", sent.toString());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "Browser";
        // The resolve info is registered for the lower-case http form of the same address. The
        // second run finds it, so the task must resolve the link with a lower-case scheme.
        Intent view = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE);
        view.setData(android.net.Uri.parse("http://www.example/page"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        sent.clear();
        // The same task instance is run again, and sent was cleared so only this run's calls are
        // compared.
        task.execute();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.example/page", opened.getDataString());
        assertEquals("[jumpToBrowser {\"message\":\"success\"} cb2, result true]", sent.toString());
    }
}
