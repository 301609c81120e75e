/*
 * Drives the background-music chooser end to end. An AudioChooseManager shows its panel in a plain
 * FragmentActivity, and BackendServer answers the online list and download requests. The test
 * walks the phone's page, a built-in song, an online category, a download and a long-press delete,
 * and each step builds on the one before: the song downloaded from the online page is the one the
 * long press removes. The helpers find a tab's RecyclerView, wait on the main looper and network
 * until a list holds a row count, read a row's text and find a logged event.
 */
package com.draletro.beauty.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.decorate.AudioChooseManager;
import com.draletro.beauty.decorate.DecorateActionCallback;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * The video page's music chooser against the backend stand-in: the songs on the phone, a built-in
 * one played as it is chosen, an online category page by page, a tapped online song downloaded,
 * kept and chosen, and a long press deleting it again.
 */
@RunWith(AppTestRunner.class)
public class BgmFragmentTest {

    @Test
    public void chooserListsThePhonesAndTheOnlineSongsAndHandsTheChoiceOn() throws Exception {
        // Started before anything else and stopped in the finally block, so a failed assertion
        // still shuts the server down.
        BackendServer backend = BackendServer.start();
        try {
            AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
            // the app makes its folders as it starts (InitializeService)
            new File(AppConstants.AUDIO_DIR).mkdirs();
            String song = AppConstants.AUDIO_DIR + "/101.wav";
            // Deleting any file left from an earlier run makes the later exists() checks prove
            // this run's download and delete.
            new File(song).delete();
            // Registers the path the download will write with a 1000 ms duration, so the shadow
            // MediaPlayer can prepare that file.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(1000, 0));
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            FragmentManager fm = activity.getSupportFragmentManager();
            final List<String> chosen = new ArrayList<>();
            // The callback records the id and url of every chosen song. The third constructor
            // argument is passed as null.
            AudioChooseManager manager = new AudioChooseManager(fm, android.R.id.content, null,
                    new DecorateActionCallback() {
                        @Override
                        public void onActionResult(int id, String url, String audioPath) {
                            chosen.add(id + " " + url);
                        }

                        @Override
                        public void onActionDone() {
                        }
                    });
            manager.showBgmPanel();
            // showBgmPanel commits a fragment transaction. Executing it now lets findFragmentById
            // return the panel.
            fm.executePendingTransactions();
            View panel = fm.findFragmentById(android.R.id.content).getView();
            ViewPager pager = panel.findViewById(R.id.vp_bgm_pages);
            // Given the panel rather than a RecyclerView, await idles and lays out once and
            // returns.
            await(panel, 1);
            RecyclerView mine = page(pager, "我的");
            // The phone's page holds the built-in songs plus two more rows. The next lines read
            // the title at row 1 and the first song at row 2.
            assertEquals(2 + AudioDataProvider.getDefaultAudios().size(), mine.getAdapter().getItemCount());
            assertEquals("本地音乐", name(mine.getChildAt(1), R.id.tv_my_audio_item_title_name));
            assertEquals("舞狮", name(mine.getChildAt(2), R.id.tv_my_audio_item_name));

            // a built-in song, chosen, plays from the app's assets
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
            // Position 7 may lie below the laid-out area. Scrolling and laying out again creates
            // its view holder.
            mine.scrollToPosition(7);
            await(mine, 2 + AudioDataProvider.getDefaultAudios().size());
            mine.findViewHolderForAdapterPosition(7).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[1 assets://dance_with_my_love.mp3]", chosen.toString());
            // The preview player is a private field, so reflection is used to check that it is
            // playing.
            Field preview = AudioChooseManager.class.getDeclaredField("mediaPlayer");
            preview.setAccessible(true);
            assertTrue(((MediaPlayer) preview.get(manager)).isPlaying());
            // Cleared so the download step's assertion sees only its own choice.
            chosen.clear();
            mine.scrollToPosition(0);

            // the online tab: a first page of 14 songs and, at its foot, the next one
            ((RecyclerView) panel.findViewById(R.id.rv_bgm_types)).getChildAt(1)
                    .findViewById(R.id.tv_choose_audio_type_item_name).performClick();
            // The second type tab's page is found by its category name, 流行.
            RecyclerView online = page(pager, "流行");
            // Waits for the 14 songs plus one footer row. Scrolling to the footer loads the next
            // page, and two more songs give 16 + 1.
            await(online, 14 + 1);
            online.scrollToPosition(14);
            await(online, 16 + 1);
            // Back at the top, so getChildAt(0) is the first song.
            online.scrollToPosition(0);
            await(online, 16 + 1);
            assertEquals("Pop tune 1", name(online.getChildAt(0), R.id.tv_online_audio_item_name));

            // a tap downloads the song, keeps it among the phone's, and chooses it
            online.getChildAt(0).findViewById(R.id.rl_online_audio_item).performClick();
            // Waits until the phone's list has grown from 2 to 4 rows on top of the built-in
            // songs.
            await(mine, 3 + 1 + AudioDataProvider.getDefaultAudios().size());
            // The chosen callback receives the song id 101 and the local file path, not a url.
            assertEquals("[101 " + song + "]", chosen.toString());
            assertEquals("Pop tune 1", manager.getSelectedMusic());
            // The downloaded song now occupies row 2, where the first built-in song appeared
            // before.
            assertEquals("Pop tune 1", name(mine.getChildAt(2), R.id.tv_my_audio_item_name));
            assertTrue(new File(song).exists());
            // The download is logged under the DataReporter tag together with its category name.
            assertTrue(report("download_song_bgm_page").contains("tag=流行"));

            // a long press deletes it
            mine.getChildAt(2).performLongClick();
            // The long press removes the row, so the list returns to 2 + defaults.
            await(mine, 2 + AudioDataProvider.getDefaultAudios().size());
            assertFalse(new File(song).exists());
            assertNull(AppEnvironment.getInstance().getAudioStorage().queryAudio(101));
            // The online row shows its not-downloaded label again.
            assertEquals("下载", name(online.getChildAt(0), R.id.tv_online_audio_item_download_status));
            // Tears the manager down before the finally block stops the server.
            manager.onDestroy();
        } finally {
            backend.stop();
        }
    }

    /**
     * The page of the tab of that name.
     */
    private static RecyclerView page(ViewPager pager, String tab) {
        // Pages are matched by adapter: an OnlineAudioAdapter page by its typeName, and any other
        // page by the name 我的. Only pages the ViewPager has created are children, so an unbuilt
        // page yields null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView page = (RecyclerView) pager.getChildAt(i);
            if (page.getAdapter() instanceof OnlineAudioAdapter
                    ? tab.equals(((OnlineAudioAdapter) page.getAdapter()).typeName) : tab.equals("我的")) {
                return page;
            }
        }
        return null;
    }

    /**
     * Reads the text of the TextView with that id inside a row.
     */
    private static String name(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Lets the main thread and the network run until the list (or the panel) holds count rows.
     */
    private static void await(View view, int count) throws InterruptedException {
        // Tries up to 200 passes with a 50 ms sleep, about 10 s. It returns silently if the count
        // never arrives, so the caller's next assertion fails instead. Each pass runs posted
        // main-thread work and lays the whole window out at 1080x1920, so new rows get views. The
        // count compared is the adapter's item count, not the number of child views.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = view.getRootView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            if (!(view instanceof RecyclerView) || ((RecyclerView) view).getAdapter().getItemCount() == count) {
                return;
            }
            Thread.sleep(50);
        }
    }

    /**
     * Returns the first DataReporter log line that names the event. If none matches it returns an
     * empty string, so contains() fails instead of throwing.
     */
    private static String report(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DataReporter")) {
            if (item.msg.contains("event: " + event)) {
                return item.msg;
            }
        }
        return "";
    }
}
