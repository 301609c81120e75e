/*
 * Tests the app settings screen, a preference list. The helpers start the activity and idle the
 * main looper, find a preference's list position by its key string, build that row through the
 * list adapter and click it as a list item. Values are seeded and checked through AppEnvironment's
 * config storage, so a test can store settings before start or read what a switch wrote. The tests
 * cover cache size and clearing, the version, switches, hidden entries, the about tap count and
 * the open source entry.
 */
package com.draletro.beauty.basisplatform.appsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.BuildConfig;
import com.draletro.beauty.basisplatform.R;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.storage.SettingStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(AppTestRunner.class)
public class AppSettingsActivityTest {

    /**
     * The config storage from setUp, used both to seed values and to check what the screen wrote.
     */
    SettingStore settings;

    @Before
    public void setUp() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        settings = AppEnvironment.getInstance().getConfigStorage();
    }

    static AppSettingsActivity start() {
        AppSettingsActivity activity = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        // Runs work posted during setup, such as filling in the cache size summary, before any row
        // is read.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The row the list shows for the preference of keyRes. */
    static View row(AppSettingsActivity activity, int keyRes) {
        ListView list = activity.getListView();
        // With a null convertView, getView builds a fresh row, so each call reflects the current
        // state but is not the view on screen.
        return list.getAdapter().getView(position(activity, keyRes), null, list);
    }

    static int position(AppSettingsActivity activity, int keyRes) {
        String key = activity.getString(keyRes);
        ListAdapter adapter = activity.getListView().getAdapter();
        // Compares each item's key with the resolved key string. It returns -1 when the preference
        // is absent, which the tests use to check hidden entries.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                return i;
            }
        }
        return -1;
    }

    static void click(AppSettingsActivity activity, int keyRes) {
        ListView list = activity.getListView();
        int pos = position(activity, keyRes);
        // performItemClick goes through the list's item-click path with the adapter's position and
        // id, as a tap would, and the idle then runs posted work.
        list.performItemClick(row(activity, keyRes), pos, list.getAdapter().getItemId(pos));
        ShadowLooper.idleMainLooper();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCacheAndVersionWritesSwitchesAndClearsTheCache() throws Exception {
        File cacheDir = new File(AppConstants.VOLATILE_CACHE_DIR, "image");
        cacheDir.mkdirs();
        // A 3 * 1024 * 1024 byte file gives the cache a known size, shown as 3M.
        RandomAccessFile cached = new RandomAccessFile(new File(cacheDir, "a.jpg"), "rw");
        cached.setLength(3 * 1024 * 1024);
        cached.close();

        AppSettingsActivity activity = start();
        assertEquals("3M", text(row(activity, R.string.basis_platform_clear_cache_key), android.R.id.summary));
        assertEquals(BuildConfig.VERSION_NAME, text(row(activity, R.string.basis_platform_about_key),
                com.draletro.beauty.uimodule.R.id.tv_preference_info));

        CompoundButton watermark = (CompoundButton) row(activity, R.string.basis_platform_water_mark_key)
                .findViewById(com.draletro.beauty.uimodule.R.id.switch_preference);
        assertTrue(watermark.isChecked());
        watermark.performClick();
        // The watermark switch stores its state as a string. After one click it reads "false",
        // with "true" as the default if missing.
        assertEquals("false", settings.getString("sys_setting_watermark_click", "true"));

        ((CompoundButton) row(activity, R.string.basis_platform_mirror_switch_key)
                .findViewById(com.draletro.beauty.uimodule.R.id.switch_preference)).performClick();
        // The mirror switch stores an int, 0 after the click, with 1 as the default if missing.
        assertEquals(0, settings.getInt("sys.mirror.switch.flag", 1));

        click(activity, R.string.basis_platform_clear_cache_key);
        // Waits for clearing to remove the folder: up to 100 checks at 20 ms. A short sleep and an
        // idle then let the summary update.
        for (int i = 0; i < 100 && new File(AppConstants.VOLATILE_CACHE_DIR, "image").exists(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        assertFalse(cacheDir.exists());
        // The summary is empty once the cache is cleared.
        assertEquals("", text(row(activity, R.string.basis_platform_clear_cache_key), android.R.id.summary));
    }

    @Test
    public void storedSettingsDecideWhatTheScreenShows() {
        settings.setString("sys_setting_watermark_click", "false");
        // Delete-makeup set to 1 hides that entry, and developer mode set to 1 shows the developer
        // entry; the add-user-plan entry is also absent.
        settings.setInt("sys.disable.delete.makeup", 1);
        settings.setInt("sys_developer_mode", 1);

        AppSettingsActivity activity = start();

        CompoundButton watermark = (CompoundButton) row(activity, R.string.basis_platform_water_mark_key)
                .findViewById(com.draletro.beauty.uimodule.R.id.switch_preference);
        assertFalse(watermark.isChecked());
        assertEquals(-1, position(activity, R.string.basis_platform_delete_makeup_key));
        assertEquals(-1, position(activity, R.string.basis_platform_str_add_user_plan_key));
        assertTrue(position(activity, R.string.basis_platform_developer_mode_key) >= 0);
    }

    @Test
    public void theSixthTapOnAboutOpensTheCommandPage() {
        AppSettingsActivity activity = start();
        // Five taps on about start nothing, as the null check shows; the sixth starts an activity
        // with the command action.
        for (int i = 0; i < 5; i++) {
            click(activity, R.string.basis_platform_about_key);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(activity, R.string.basis_platform_about_key);
        assertEquals("com.gorgeous.lite.activity.command", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theOpenSourceEntryOpensTheLicences() {
        AppSettingsActivity activity = start();
        click(activity, R.string.basis_platform_open_source_key);

        // getNextStartedActivity returns the intent that the click started.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(OpenSourceActivity.class.getName(), opened.getComponent().getClassName());
    }
}
