/*
 * Drives the camera page end to end under Robolectric against a local backend. setUp clears static
 * state left by earlier tests and starts the backend. Each test starts the main activity and waits
 * in page() until the effect package and filter items are downloaded. It then acts through clicks
 * and touches and reads the result from FilterPresenter or from engine calls recorded by a
 * callback. tearDown destroys the activity, stops the backend and waits for the effect loader to
 * finish downloading. Every test must go through page(), which sets the field tearDown destroys.
 */
package com.draletro.beauty.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.effect2.EffectDownloader;
import com.draletro.beauty.effect3.EffectLoader;
import com.draletro.beauty.effect3.StickerConfig;
import com.draletro.beauty.login.LoadingPageActivity;
import com.draletro.beauty.basic.filter.FilterPresenter;
import com.draletro.beauty.basic.filter.tracker.FilterTracker;
import com.draletro.beauty.mainpage.CameraScreen;
import com.draletro.beauty.mainpage.MainActivity;
import com.draletro.beauty.router.RouterManager;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.notify.InnerNotifyHelper;
import com.lemon.faceu.common.storage.EffectEventBus;
import com.lemon.faceu.common.storage.EffectStorage;
import com.lemon.faceu.plugin.camera.middleware.EffectEngineCallback;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lm.fucamera.display.SurfaceRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.BackendServer;

/**
 * The camera page's effect bar and panels, with the effect package of the backend stand-in
 * (filters 10021 to 10026 in group 3, 10026 chosen at first; looks 500001 and 500002 in group 10).
 */
@RunWith(AppTestRunner.class)
public class CameraEffectsTest {

    /**
     * Started fresh in setUp for each test and stopped in tearDown.
     */
    private BackendServer backend;
    /**
     * Set by page(); a test that never calls page() leaves it null, and tearDown then fails.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // the presenter and the beauty lists keep the package they loaded first
        for (Class<?> owner : new Class<?>[]{FilterPresenter.class,
                Class.forName("com.draletro.beauty.basic.filter.beautyfilter.effects.EffectDataFactory$EffectDataHolder")}) {
            // Both classes hold their single object in a static field named instance.
            Field instance = owner.getDeclaredField("instance");
            instance.setAccessible(true);
            // The first null is the receiver, allowed because the field is static; the second
            // discards the object an earlier test loaded.
            instance.set(null, null);
        }
        // downloads an earlier test's app left unfinished
        Field running = EffectDownloader.class.getDeclaredField("running");
        // running is static, so it is cast and cleared in place rather than replaced.
        running.setAccessible(true);
        ((Map<?, ?>) running.get(null)).clear();
        // flings step through looks once a look was chosen last
        FilterTracker.getInstance().recordFilterChange();
        // the style an earlier test's package chose is not this start's
        StickerConfig.getInstance().setStyleId(-1L);
        backend = BackendServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // the page's panels stop hearing the effect store
        main.pause().stop().destroy();
        backend.stop();
        // the effect downloads the start set going end here (without the backend they fail at
        // once), so none goes on into the next test's store
        Field downloading = EffectLoader.class.getDeclaredField("downloading");
        downloading.setAccessible(true);
        // Polls the loader's private downloading flag at most 200 times at 10 ms, about 2 s. If it
        // is still true after that, the test ends without failing.
        for (int i = 0; i < 200 && (Boolean) downloading.get(EffectLoader.getInstance()); i++) {
            Thread.sleep(10);
        }
    }

    /**
     * Waits for the effect package and the filters' own packages, then for the panels' manager the
     * page builds 3 s on.
     */
    private MultiCameraFragment page(ActivityController<MainActivity> started) throws Exception {
        // Stored first, so tearDown can destroy this activity even when the wait below fails.
        main = started;
        // Up to 200 rounds of 50 ms, about 10 s, each idling the main looper so queued download
        // callbacks can run.
        for (int i = 0; i < 200 && !ready(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here, rather than later on a null item, when the package never became ready.
        assertTrue(ready());
        // idleFor advances the looper clock by 3 s, running the tasks the page delayed by that
        // much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return CameraScreen.page(main.get());
    }

    /**
     * Returns true only when every filter id from 10021 through 10026 is stored with status 3 and
     * the presenter holds a package. A missing item or any other status returns false at once.
     */
    private static boolean ready() {
        for (long id = 10021; id <= 10026; id++) {
            EffectItem item = AppEnvironment.getInstance().getEffectStorage().getEffectItem(id);
            if (item == null || item.getStatus() != 3) {
                return false;
            }
        }
        return FilterPresenter.getInstance().getFilterPackage() != null;
    }

    private static long chosen(long group) {
        // Wraps the single group id in an array, since the presenter's lookup takes several, and
        // reads that group's entry back as a long.
        return FilterPresenter.getInstance().getSelectedFiltersByIds(new long[]{group}).get(group);
    }

    /**
     * Sends a horizontal swipe at y 500: down at fromX, a move halfway, and up at toX, 20 ms
     * apart. For example, 200 to 700 passes through 450. The main looper is then idled so the
     * gesture's effects run.
     */
    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 500, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flingsChooseThePreviousAndTheNextFilterAndShowItsName() throws Exception {
        MultiCameraFragment page = page(CameraScreen.start());
        View preview = page.getView().findViewById(R.id.layout_camera_gesture);
        TextView tip = (TextView) page.getView().findViewById(R.id.tipview);

        // A swipe to the right steps from the first choice 10026 back to 10025; the swipe to the
        // left then returns to 10026.
        fling(preview, 200, 700);
        assertEquals(10025L, chosen(3));
        assertTrue(tip.isShown());
        assertEquals("Mono", tip.getText().toString());

        fling(preview, 700, 200);
        assertEquals(10026L, chosen(3));
        assertEquals("Natural", tip.getText().toString());
    }

    /** The panel lists shown, by container: "beauty", "filter", "style", and "pose" for the poses. */
    private static String shownPanels(View page) {
        // Builds a space-separated list in container order, skipping containers whose list is
        // absent or hidden. It then appends "pose" and trims the trailing space, so only the
        // filter list shown gives "filter".
        String shown = "";
        String[] names = {"beauty", "filter", "style"};
        int[] containers = {R.id.beauty_container, R.id.filter_container, R.id.style_container};
        for (int i = 0; i < containers.length; i++) {
            // The null check covers a container whose list has not been inflated.
            View list = page.findViewById(containers[i]).findViewById(R.id.rv_filter_list);
            shown += list != null && list.isShown() ? names[i] + " " : "";
        }
        return (shown + (page.findViewById(R.id.rv_posture_list).isShown() ? "pose" : "")).trim();
    }

    @Test
    public void eachButtonOfTheEffectBarOpensItsPanelAlone() throws Exception {
        View page = page(CameraScreen.start()).getView();
        String[] names = {"beauty", "filter", "style", "pose"};
        int[] buttons = {R.id.btn_beauty, R.id.btn_filter, R.id.btn_style, R.id.btn_pos};
        // Each click must leave exactly its own panel visible; a panel still open from an earlier
        // button changes the string and fails.
        for (int i = 0; i < buttons.length; i++) {
            // The clickable part of each bar button is its inner btn_switch_face view.
            page.findViewById(buttons[i]).findViewById(R.id.btn_switch_face).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(names[i], shownPanels(page));
        }
    }

    /** What the page hands the engine, read where the preview's GL thread would take it. */
    private static List<String> engine(MultiCameraFragment page) {
        final List<String> engine = new ArrayList<>();
        // Replaces the engine's callback with one that records applies as "apply id" and levels as
        // "key value" and ignores the other three calls. The returned list grows as the page calls
        // the engine.
        page.effectEngine.setEffectCallback(new EffectEngineCallback() {
            @Override
            public void applyEffectInfo(EffectItem info) {
                engine.add("apply " + info.getEffectId());
            }

            @Override
            public void setPercentage(String key, float value) {
                engine.add(key + " " + value);
            }

            @Override
            public void applyExposureFile(String path) {
            }

            @Override
            public void unapplyEffectType(int type) {
            }

            @Override
            public void setEffectEnabled(String path, boolean enable) {
            }
        });
        return engine;
    }

    @Test
    public void aChosenFilterIsAppliedAndItsLevelBarSetsItsLevel() throws Exception {
        MultiCameraFragment page = page(CameraScreen.start());
        List<String> engine = engine(page);
        View root = page.getView();
        root.findViewById(R.id.btn_filter).findViewById(R.id.btn_switch_face).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_filter_list);
        // A forced measure and layout make the RecyclerView create its holders; without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        // Position 1 is the second filter, expected to be 10022.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(engine.contains("apply 10022"));

        ViewGroup bar = (ViewGroup) root.findViewById(R.id.lv_filter_level_bar);
        View slider = bar.getChildAt(0);
        // An exact 1000-px width makes touch x a share of the bar. The height spec 0 is
        // UNSPECIFIED.
        slider.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        slider.layout(0, 0, 1000, 40);
        long t = SystemClock.uptimeMillis();
        // Drags from x 100 to 400 on the 1000-px bar. The resulting level is read from the bar's
        // text rather than computed.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 20, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, 20, 0));
        // the bar shows the level as 0 to 100; the engine takes it as 0 to 1
        int level = Integer.parseInt(((TextView) bar.getChildAt(1)).getText().toString());
        assertTrue(level > 0);
        // For example, a shown level of 40 must be the last engine call, "Internal_Filter 0.4".
        assertEquals("Internal_Filter " + level / 100f, engine.get(engine.size() - 1));
    }

    @Test
    public void filterAndLooksLinksWithAnIdChooseIt() throws Exception {
        Uri link = Uri.parse("sweetselfie://main/filter?filter_id=10023");
        // The router turns the link into the app's intent, and the page starts with it as it would
        // from a link.
        ActivityController<MainActivity> main = CameraScreen.start(RouterManager.INSTANCE.getDispatcher()
                .resolve(link).buildIntent(RuntimeEnvironment.getApplication(), null));
        page(main);
        assertEquals(10023L, chosen(3));

        Uri looks = Uri.parse("sweetselfie://main/looks?looks_id=500002");
        // The second link reaches the running activity through newIntent. The choice may land
        // later, so group 10 is polled for up to 100 rounds of 50 ms.
        main.newIntent(RouterManager.INSTANCE.getDispatcher().resolve(looks)
                .buildIntent(RuntimeEnvironment.getApplication(), null));
        for (int i = 0; i < 100 && chosen(10) != 500002L; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(500002L, chosen(10));
    }

    @Test
    public void aLinkFromOutsideAndTheLinkNotificationStartTheAppOnTheirItem() throws Exception {
        // Posts a notification carrying a looks link and sends its content intent.
        InnerNotifyHelper.postNotificationWithDeepLink("", "New looks", 10004, 0, null,
                "sweetselfie://main/looks?looks_id=500002");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        // The activity the notification started is kept and launched only after the filter link
        // has been handled.
        Intent fromNotification = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        CameraScreen.phone();
        startByLink(new Intent(Intent.ACTION_VIEW, Uri.parse("sweetselfie://main/filter?filter_id=10023")));
        assertEquals(10023L, chosen(3));
        // The first link's page is destroyed, so the second link starts its own.
        main.pause().stop().destroy();
        startByLink(fromNotification);
        assertEquals(500002L, chosen(10));
        // links without a host the router reads are not the app's
        for (String opaque : new String[]{"sweetselfie:", "sweetselfie:main/filter?filter_id=10021"}) {
            // resolveActivity returns null when no activity matches, which is required for both
            // opaque forms.
            assertNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(opaque)), PackageManager.MATCH_DEFAULT_ONLY));
        }
    }

    /**
     * The system resolves the link to the screen it starts; the launch page hands on to the camera
     * page, and a second later the link's route reaches that page again, the one camera page of
     * its task.
     */
    private void startByLink(Intent link) throws Exception {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        // The link must resolve to the launch page, not to the main activity.
        assertEquals(LoadingPageActivity.class.getName(), target.activityInfo.name);
        ActivityController<LoadingPageActivity> launch = Robolectric.buildActivity(LoadingPageActivity.class, link).setup();
        // The main activity is built from the intent the launch page started, as the system would
        // do.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class,
                shadowOf(launch.get()).getNextStartedActivity()).setup();
        launch.pause().stop().destroy();
        // One second of looper time lets the launch page's delayed route go out; it is then the
        // next activity the application started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The route's target must be singleTask, which is why it reaches the existing page through
        // newIntent rather than a second activity.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(route.getComponent(), 0).launchMode);
        page(first.newIntent(route));
    }

    @Test
    public void theChoicesDownloadedAtTheFirstStartAreApplied() throws Exception {
        MultiCameraFragment page = page(CameraScreen.start());
        CameraScreen.awaitCamera();
        SurfaceRenderer gl = CameraScreen.glThread(page);
        // the makeup group's choice and the look come with the package, after the page started;
        // the preview's frames hand the page's engine calls on
        List<String> applied = new ArrayList<>();
        // Each entry is "type id", built the same way from EffectStatus below; the wait ends once
        // both are present.
        List<String> choices = Arrays.asList("6 20101", "15 500001");
        // Up to 100 rounds of 50 ms. Each draws a frame, then rebuilds the list from scratch so it
        // holds only the current statuses.
        for (int i = 0; i < 100 && !applied.containsAll(choices); i++) {
            Thread.sleep(50);
            CameraScreen.drawFrame(gl);
            applied.clear();
            for (EffectStatus status : page.effectEngine.getEffectStatuses()) {
                applied.add(status.getType() + " " + status.getEffectID());
            }
        }
        // The message shows what had been applied when the wait ran out.
        assertTrue(applied.toString(), applied.containsAll(choices));
    }

    @Test
    public void aMakeupOfTheBeautyPanelIsApplied() throws Exception {
        MultiCameraFragment page = page(CameraScreen.start());
        List<String> engine = engine(page);
        // Waits up to 5 s for item 20101 to reach status 3 before opening the panel; the looper is
        // not idled during this wait.
        for (int i = 0; i < 100 && AppEnvironment.getInstance().getEffectStorage().getEffectItem(20101).getStatus() != 3; i++) {
            Thread.sleep(50);
        }
        View root = page.getView();
        root.findViewById(R.id.btn_beauty).findViewById(R.id.btn_switch_face).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the lipstick category opens onto its makeups, the first of which is chosen
        RecyclerView list = (RecyclerView) root.findViewById(R.id.beauty_container).findViewById(R.id.rv_filter_list);
        // The category name comes from a string resource, while the makeup name is literal.
        tap(list, root.getContext().getString(R.string.str_makeup_lipstick));
        tap(list, "Coral");
        assertTrue(engine.contains("apply 20101"));
    }

    @Test
    public void theLevelBarShowsTheLevelOfTheBeautyChosen() throws Exception {
        View root = page(CameraScreen.start()).getView();
        root.findViewById(R.id.btn_beauty).findViewById(R.id.btn_switch_face).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = root.findViewById(R.id.beauty_container);
        RecyclerView list = (RecyclerView) panel.findViewById(R.id.rv_filter_list);
        ViewGroup bar = (ViewGroup) panel.findViewById(R.id.lv_filter_level_bar);
        View slider = bar.getChildAt(0);
        slider.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        slider.layout(0, 0, 1000, 40);
        tap(list, "Whiten");
        // Each drag chooses a level for the item tapped just before it.
        String whiten = drag(slider, 400, bar);
        tap(list, "Smooth");
        String smooth = drag(slider, 700, bar);
        // Different x positions on the bar must give the two items different levels.
        assertNotEquals(whiten, smooth);

        // each item chosen again shows its own level
        tap(list, "Whiten");
        // Choosing an item again must bring back its own level text, not the last one dragged.
        assertEquals(whiten, ((TextView) bar.getChildAt(1)).getText().toString());
        tap(list, "Smooth");
        assertEquals(smooth, ((TextView) bar.getChildAt(1)).getText().toString());
    }

    /** A tap on the level bar at x; the level it then shows. */
    private static String drag(View slider, int x, ViewGroup bar) {
        // Down and up at the same x, 100 ms apart, with no move; the level text is read right
        // after, without idling the looper.
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 20, 0));
        return ((TextView) bar.getChildAt(1)).getText().toString();
    }

    @Test
    public void theBeautyPanelsNamesStandOutOfItAndItsItemInUseIsMarked() throws Exception {
        View root = page(CameraScreen.start()).getView();
        root.findViewById(R.id.btn_beauty).findViewById(R.id.btn_switch_face).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = root.findViewById(R.id.beauty_container);
        // The panel background must be a ColorDrawable, or this cast throws.
        int background = ((ColorDrawable) panel.findViewById(R.id.rl_filter_panel).getBackground()).getColor();
        RecyclerView list = (RecyclerView) panel.findViewById(R.id.rv_filter_list);
        list.measure(0, 0);
        // A 5000-px width lays out every item, so each position has a holder.
        list.layout(0, 0, 5000, 200);
        String marked = "";
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = (TextView) row.findViewById(R.id.tv_filter_item_name);
            // OR-ing with 0xFF000000 forces full alpha, so 0x80FFFFFF becomes 0xFFFFFFFF. A name
            // drawn in the background's opaque colour fails.
            assertNotEquals(name.getText().toString(), background | 0xFF000000, name.getCurrentTextColor());
            // Names of selected rows are concatenated, so exactly one marked row, "Smooth", is
            // expected.
            marked += row.isSelected() ? name.getText() : "";
        }
        assertEquals("Smooth", marked);
    }

    @Test
    public void aLookChosenOnTheStylePanelIsStillChosenWhenThePageStartsAgain() throws Exception {
        View root = page(CameraScreen.start()).getView();
        root.findViewById(R.id.btn_style).findViewById(R.id.btn_switch_face).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap((RecyclerView) root.findViewById(R.id.style_container).findViewById(R.id.rv_filter_list), "Soft light");
        assertEquals(500002L, chosen(10));

        // The first activity is destroyed and the presenter cleared, so the choice after the
        // restart cannot come from the presenter kept in memory.
        main.pause().stop().destroy();
        Field presenter = FilterPresenter.class.getDeclaredField("instance");
        presenter.setAccessible(true);
        presenter.set(null, null);
        // Restarted with the same intent the first page had.
        page(Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup());
        assertEquals(500002L, chosen(10));
    }

    private static void tap(RecyclerView list, String name) {
        // Lays the list out 5000 px wide so every item gets a holder. It then clicks the first row
        // whose name equals name exactly; with no match it clicks nothing and returns quietly.
        list.measure(0, 0);
        list.layout(0, 0, 5000, 200);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.tv_filter_item_name)).getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
    }

    @Test
    public void aPageOpenedAgainFetchesNoDownloadedEffect() throws Exception {
        page(CameraScreen.start());
        // the store hears of every download: the first page's are over once it hears none for a second
        final List<Long> written = Collections.synchronizedList(new ArrayList<Long>());
        EffectEventBus.EffectChangeListener listener = new EffectEventBus.EffectChangeListener() {
            @Override
            public void onEffectChanged(int type, long effectId, long flags) {
                written.add(effectId);
            }
        };
        EffectStorage store = AppEnvironment.getInstance().getEffectStorage();
        store.addListener(EffectStorage.EVENT_UPDATE, listener);
        // quiet counts consecutive 50 ms rounds with no update, and any update resets it to 0. The
        // loop ends after 20 silent rounds, about a second.
        for (int quiet = 0; quiet < 20; quiet = written.isEmpty() ? quiet + 1 : 0) {
            written.clear();
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // either download may have come last: thin face as the built-in (version -1), the base as
        // the package's (version 1)
        for (long id : new long[]{60006, 5002974}) {
            EffectItem row = store.getEffectItem(id);
            row.setVersion(id == 60006 ? -1 : 1);
            store.update(row);
        }
        // Whatever was recorded up to here is dropped, so only updates after the restart count.
        written.clear();

        main.pause().stop().destroy();
        // Cleared as in the style test, so the second page loads its package again.
        Field presenter = FilterPresenter.class.getDeclaredField("instance");
        presenter.setAccessible(true);
        presenter.set(null, null);
        page(Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup());
        // Gives the second page 40 rounds of 50 ms, about 2 s, to start any download.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        store.removeListener(EffectStorage.EVENT_UPDATE, listener);
        // An empty list means the second page wrote no effect to the store.
        assertEquals(new ArrayList<Long>(), written);
    }
}
