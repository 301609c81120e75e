/*
 * Checks EmojiManager against a test backend. A new manager starts with no flavors. checkUpdate
 * fetches the library and reports updated true through the listener, and the new groups and
 * stickers can be read at once from the same manager. A second manager, made as on a restart,
 * reads the same prefix and flavor names back from storage.
 */
package com.draletro.beauty.emoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;


import server.BackendServer;

@RunWith(AppTestRunner.class)
public class EmojiManagerTest {

    private BackendServer backend;
    /**
     * A StringBuffer is used because its appends are synchronized and the listener may run on
     * another thread.
     */
    private final StringBuffer heard = new StringBuffer();
    private final EmojiManager.UpdateListener listener = new EmojiManager.UpdateListener() {
        @Override
        public void onUpdated(boolean update) {
            heard.append("updated ").append(update).append(';');
        }

        @Override
        public void onFailed() {
            heard.append("failed;");
        }
    };

    @Before
    public void setUp() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // The flag is static and outlives every manager, so it is cleared before each test.
        EmojiManager.isFetching = false;
        backend = BackendServer.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void fetchedLibraryIsServedAtOnceAndReadBackAfterRestart() throws Exception {
        EmojiManager manager = new EmojiManager(listener);
        assertEquals(0, manager.getFlavors().length);

        manager.checkUpdate();
        // Polls up to about 10 seconds (100 × 100 ms) until the listener writes anything, so
        // either outcome ends the wait.
        for (int i = 0; i < 100 && heard.length() == 0; i++) {
            Thread.sleep(100);
        }

        assertEquals("updated true;", heard.toString());
        assertEquals(2, manager.getFlavors().length);
        assertArrayEquals(new int[]{1101, 1102, 1103}, manager.getGroups(1)[0].stickerIds);
        assertEquals("1101.png", manager.getStickers(manager.getGroups(1)[0])[0].getBigImage());
        // A new instance gets no fetch, so its prefix and flavor names can only come from what the
        // first fetch stored.
        EmojiManager restarted = new EmojiManager(listener);
        assertEquals("http://res.example/sticker/", restarted.getUrlPrefix());
        assertEquals("Words", restarted.getFlavors()[1].name);
    }
}
