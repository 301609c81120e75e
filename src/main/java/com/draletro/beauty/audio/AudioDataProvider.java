/*
 * Builds the fixed list of bundled songs. getDefaultAudios calls createAudio once per song and
 * returns a new ArrayList on every call, and each song points at a file packaged in assets rather
 * than a download.
 */
package com.draletro.beauty.audio;

import com.lemon.faceu.common.storage.AudioItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地内置的音乐的数据的提供者
 */

public class AudioDataProvider {

    /**
     * 拿到默认的音乐列表
     * @return 音乐列表
     */
    public static List<AudioItem> getDefaultAudios() {
        List<AudioItem> items = new ArrayList<>();

        // List order is display order, not id order: ids 11 to 15 come first, then 1 to 10.
        items.add(createAudio(11, "舞狮", "新年", "舞狮.mp3"));
        items.add(createAudio(12, "新年钟声", "新年", "新年钟声.mp3"));
        items.add(createAudio(13, "新年这一刻", "新年", "新年这一刻.mp3"));
        items.add(createAudio(14, "新年发", "新年", "新年发.mp3"));
        items.add(createAudio(15, "浪漫情人节", "新年", "浪漫情人节.mp3"));
        items.add(createAudio(1, "Dance with my love", "浪漫", "dance_with_my_love.mp3"));
        items.add(createAudio(2, "I love big eyes", "逗趣", "i_love_big_eyes.mp3"));
        items.add(createAudio(3, "No good start", "逗趣", "no_good_start.mp3"));
        items.add(createAudio(4, "Take me fly", "逗趣", "take_me_fly.mp3"));
        items.add(createAudio(5, "Disturbing moment", "舒缓", "disturbing_moment.mp3"));
        items.add(createAudio(6, "The cat", "逗趣", "the_cat.mp3"));
        items.add(createAudio(7, "Buddy", "逗趣", "buddy.mp3"));
        items.add(createAudio(8, "Nowhere to grow old", "逗趣", "nowhere_to_grow_old.mp3"));
        items.add(createAudio(9, "The starts shine", "愉悦", "the_starts_shine.mp3"));
        items.add(createAudio(10, "Pursuit lover", "动感", "pursuit_lover.mp3"));

        return items;
    }

    /**
     * 根据assets中的文件名创建内置音乐
     * @param id 音乐id
     * @param name 音乐名
     * @param type 音乐类型
     * @param filename 音乐文件的名字
     * @return 音乐实体
     */
    public static AudioItem createAudio(int id, String name, String type, String filename) {
        // Every bundled song gets the same state and an empty file name; only id, name, type and
        // path differ.
        AudioItem audioItem = new AudioItem();
        audioItem.setId(id);
        audioItem.setName(name);
        audioItem.setTypeName(type);
        // State 1 keeps these songs free of the mark that MyAudioAdapter.needsDownloadMark shows,
        // since it marks only state 0.
        audioItem.setState(1);
        audioItem.setLocalPath("assets://" + filename);
        audioItem.setFileName("");

        return audioItem;
    }
}
