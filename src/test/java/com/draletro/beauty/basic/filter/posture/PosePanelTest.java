/*
 * Exercises the camera page's pose panel, with MainActivity started through CameraScreen and poses
 * served by BackendServer. setUp clears the static singletons of PostureDao and HttpClientHolder
 * and the PostureManager cache, so each test loads its library from the server; tearDown stops the
 * server. Two tests open the panel, wait for three poses, tap one and check the shown picture. The
 * third selects a pose through a routed link, and the chosen id is read back from the JSON that
 * PostureReport fills in.
 */
package com.draletro.beauty.basic.filter.posture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.posture.state.PostureReport;
import com.draletro.beauty.mainpage.CameraScreen;
import com.draletro.beauty.mainpage.MainActivity;
import com.draletro.beauty.posture.PostureManager;
import com.draletro.beauty.posture.db.PostureDao;
import com.draletro.beauty.router.RouterManager;
import com.lemon.faceu.common.http.HttpClientHolder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.BackendServer;

/** The camera page's pose panel, with the poses of the backend stand-in. */
@RunWith(AppTestRunner.class)
public class PosePanelTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // the DAO and the downloader's thread of this test's app; no library kept from another test
        reset(PostureDao.class, "instance");
        reset(HttpClientHolder.class, "instance");
        // Empties the manager so no pose cached by an earlier test is used.
        PostureManager.getInstance().clear();
        backend = BackendServer.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Sets a private static field to null by reflection, so the singleton's next use starts from
     * null.
     */
    private static void reset(Class<?> owner, String field) throws Exception {
        Field staticField = owner.getDeclaredField(field);
        staticField.setAccessible(true);
        staticField.set(null, null);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times at 100 ms, idling the main looper each time. It then asserts, so a
        // condition that never holds fails the test.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static String chosenPoseId() throws Exception {
        // The pose id is read through the report helper, which adds pose fields to a fresh
        // JSONObject; optString gives an empty string when none is chosen.
        return PostureReport.appendPoseInfo(new JSONObject()).optString("pose_id");
    }

    @Test
    public void poseButtonListsTheBackendsPosesAndATapShowsThePicture() throws Exception {
        View page = CameraScreen.page(CameraScreen.start().get()).getView();

        // The pose button is a container; the clickable view is its btn_switch_face child.
        page.findViewById(R.id.btn_pos).findViewById(R.id.btn_switch_face).performClick();
        final RecyclerView poses = (RecyclerView) page.findViewById(R.id.rv_posture_list);
        await(() -> poses.getAdapter().getItemCount() == 3);
        assertTrue(poses.isShown());
        LinearLayout tabs = (LinearLayout) page.findViewById(R.id.ll_posture_category);
        assertEquals("Solo", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Friends", ((TextView) tabs.getChildAt(1)).getText().toString());
        // the server's library is stored for the next start
        assertNotNull(PostureDao.getInstance().queryPosture());

        // Forcing a measure and layout gives the list its view holders. Position 1 is the pose
        // reported as 1002.
        poses.measure(0, 0);
        poses.layout(0, 0, 1000, 200);
        poses.findViewHolderForAdapterPosition(1).itemView.performClick();
        final View picture = page.findViewById(R.id.iv_icon);
        await(() -> picture.getVisibility() == View.VISIBLE);
        assertEquals("1002", chosenPoseId());
    }

    @Test
    public void thePosePictureTakesTheRatioChosenBeforeThePanelFirstOpened() throws Exception {
        View page = CameraScreen.page(CameraScreen.start().get()).getView();
        // 1:1 is chosen at once, before the effect panels are first built
        page.findViewById(R.id.tv_camera_setting).performClick();
        page.findViewById(R.id.tv_setting_ratio).performClick();
        page.findViewById(R.id.tv_camera_setting).performClick();

        page.findViewById(R.id.btn_pos).findViewById(R.id.btn_switch_face).performClick();
        final RecyclerView poses = (RecyclerView) page.findViewById(R.id.rv_posture_list);
        await(() -> poses.getAdapter().getItemCount() == 3);
        poses.measure(0, 0);
        poses.layout(0, 0, 1000, 200);
        poses.findViewHolderForAdapterPosition(1).itemView.performClick();
        final View picture = page.findViewById(R.id.iv_icon);
        await(() -> picture.getVisibility() == View.VISIBLE);
        // At 1:1, the picture's layout width and height are equal.
        assertEquals(picture.getLayoutParams().width, picture.getLayoutParams().height);
    }

    @Test
    public void poseLinkSelectsItsPose() throws Exception {
        ActivityController<MainActivity> main = CameraScreen.start();
        View page = CameraScreen.page(main.get()).getView();

        // Resolves the routed link for pose 1011 into an intent and delivers it to the running
        // activity as a new intent.
        main.newIntent(RouterManager.INSTANCE.getDispatcher().resolve(Uri.parse("sweetselfie://main/pose?pose_id=1011"))
                .buildIntent(main.get(), null));
        final View picture = page.findViewById(R.id.iv_icon);
        await(() -> picture.getVisibility() == View.VISIBLE);
        assertEquals("1011", chosenPoseId());
        // The second category tab is marked selected after the link is opened.
        assertTrue(((LinearLayout) page.findViewById(R.id.ll_posture_category)).getChildAt(1).isSelected());
    }
}
