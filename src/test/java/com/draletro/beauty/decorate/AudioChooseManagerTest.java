/*
 * Builds an AudioChooseManager over a FragmentActivity's support fragment manager, with listeners
 * that record panel visibility changes and music results in one list. The test opens the panel and
 * picks a song through the BgmFragment. It then calls the Back hook twice, checking that the
 * second call finds nothing to close and that the recorded order is open, music, close.
 */
package com.draletro.beauty.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.audio.BgmFragment;
import com.lemon.faceu.common.core.AppEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The video page's music panel: it opens in its container, hands a picked song on, and Back
 * closes it once.
 */
@RunWith(AppTestRunner.class)
public class AudioChooseManagerTest {

    /**
     * The path registered with the media player shadow, so the picked song can be played without a
     * real file.
     */
    static final String SONG = "/sdcard/music/song.mp3";

    /**
     * Shared by both listeners, so its order shows which callback came first.
     */
    final List<String> heard = new ArrayList<>();
    FragmentManager fm;
    AudioChooseManager manager;

    @Before
    public void setUp() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // Registers the song with ShadowMediaPlayer with a 1000 ms length and no preparation
        // delay, so the player can take this path as its source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(1000, 0));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fm = activity.getSupportFragmentManager();
        // The panel goes into the activity's content view, where findFragmentById below looks it
        // up.
        manager = new AudioChooseManager(fm, android.R.id.content,
                new AudioChooseManager.OnPanelVisibilityListener() {
                    @Override
                    public void onPanelVisibilityChanged(boolean show) {
                        heard.add("panel " + show);
                    }
                }, new DecorateActionCallback() {
                    @Override
                    public void onActionResult(int state, String info, String token) {
                        heard.add("music " + state + " " + info);
                    }

                    @Override
                    public void onActionDone() {
                        heard.add("done");
                    }
                });
    }

    @Test
    public void pickedSongGoesToThePageAndBackClosesThePanel() {
        manager.showBgmPanel();
        // Fragment commits run later by default, so pending transactions are run before the
        // fragment is looked up.
        fm.executePendingTransactions();
        BgmFragment panel = (BgmFragment) fm.findFragmentById(android.R.id.content);
        assertTrue(panel.isPanelVisible());

        panel.onSongSelected(7, SONG, "Song", "local");
        // Runs the work the selection posted to the main thread before its results are checked.
        ShadowLooper.idleMainLooper();

        assertEquals("Song", manager.getSelectedMusic());
        // The first call finds the panel showing and hides it; the second returns false because it
        // is already hidden.
        assertTrue(manager.closeIfShowing());
        fm.executePendingTransactions();
        assertTrue(panel.isHidden());
        assertFalse(manager.closeIfShowing());
        assertEquals("[panel true, music 7 " + SONG + ", panel false]", heard.toString());
        manager.onDestroy();
    }
}
