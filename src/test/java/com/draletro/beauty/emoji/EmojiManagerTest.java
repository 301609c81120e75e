package com.draletro.beauty.emoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.model.Sticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EmojiManagerTest {

    private final StringBuilder heard = new StringBuilder();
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

    @Test
    public void syncedLibraryIsKeptAndReadBackAfterRestart() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        EmojiManager manager = new EmojiManager(listener);
        assertEquals(0, manager.getFlavors().length);

        EmojiManager.EmojiGroup group = new EmojiManager.EmojiGroup();
        group.groupId = 7;
        group.version = 2;
        group.name = "cats";
        group.stickerIds = new int[]{101};
        EmojiManager.EmojiFlavor flavor = new EmojiManager.EmojiFlavor();
        flavor.flavorId = 1;
        flavor.name = "fun";
        flavor.groups = new EmojiManager.EmojiGroup[]{group};
        Sticker sticker = new Sticker();
        sticker.setId(101);
        sticker.setName("cat");
        sticker.setBigImage("b/101.png");
        sticker.setSmallImage("s/101.png");

        manager.new GroupLoadHandler().onGroupsLoaded(3, "http://res.example/emoji/",
                new EmojiManager.EmojiFlavor[]{flavor}, Collections.singletonList(sticker), "bg.png");

        assertEquals("updated true;", heard.toString());
        EmojiManager restarted = new EmojiManager(listener);
        assertEquals("http://res.example/emoji/", restarted.getUrlPrefix());
        assertEquals(1, restarted.getFlavors().length);
        assertArrayEquals(new int[]{101}, restarted.getGroups(1)[0].stickerIds);
        assertEquals("b/101.png", restarted.getStickers(restarted.getGroups(1)[0])[0].getBigImage());
    }
}
