package com.lemon.faceu.openglfilter.audio;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.HashSet;
import java.util.Set;

import com.lemon.faceu.sdk.utils.Logger;

public class AudioManager {
    private static final String TAG = "AudioManager";
    // 全局 ID值， 每次使用便+1
    private int mId = 1;
    private static AudioManager instance;
    private AudioFileFetcher fetcher;
    private boolean muted;
    private boolean voiceChangeEnabled = false;

    private SparseArray<String> audioPaths = new SparseArray<>();
    private SparseBooleanArray playingStates = new SparseBooleanArray();
    private Set<AudioDataSink> recordingSinks = new HashSet<>();

    public static AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }

        return instance;
    }

    private AudioManager() {

    }

    /**
     * 创建 音频资源，每个 path 对应着 一个新的 id,用来唯一标识
     * @param path 音频文件路径
     * @return 根据该path得到的id， 用于play、pause、resume、stop等音频指令的传入
     */
    public int createAudio(String path) {

        // The id is returned even if the file fails to load; commands on it then do nothing.
        int id = mId;
        ++mId;


        if (fetcher == null) {
            fetcher = new AudioFileFetcher();
        }

        // Current settings are pushed each time, so a fetcher created here picks them up.
        fetcher.setVoiceChangeEnabled(voiceChangeEnabled);
        fetcher.setMuted(muted);
        fetcher.addAudioFile(id, path);
        audioPaths.put(id, path);

        Logger.i(TAG, "create audio by id " + id + " path is " + path);

        return id;
    }

    /**
     * 录像中，根据 AudioDataSink，获取 AudioManager中的音频数据
     * @param sink 录制类设置的音频数据接口
     */
    public void startRecording(AudioDataSink sink) {
        recordingSinks.add(sink);
        if (fetcher != null) {
            fetcher.setVoiceChangeEnabled(voiceChangeEnabled);
            fetcher.addListener(sink);
            Logger.i(TAG, "start record use audio data ");

        } else {
            // No audio created yet: a fresh fetcher feeds the sink silence.
            fetcher = new AudioFileFetcher();
            fetcher.setVoiceChangeEnabled(voiceChangeEnabled);
            fetcher.addListener(sink);

            Logger.i(TAG, "start record use empty data ");

        }
    }

    /**
     * 停止 录像
     * @param sink 录制类设置的接口对象
     */
    public void stopRecording(AudioDataSink sink) {
        recordingSinks.remove(sink);
        if (fetcher != null) {
            fetcher.removeListener(sink);
            Logger.i(TAG, "stop record");
        }
    }

    public void setLoop(int id, boolean isLoop) {
        if (fetcher != null) {
            fetcher.setLoop(id, isLoop);
            Logger.i(TAG, "set loop by id " + id);
        }
    }

    /**
     * 通过指定的id从指定时间开始播放音乐，若该id正在播放则先停止
     * @param id 指定播放音乐的id
     * @param ms 指定开始播放的时间位置
     */
    public void play(int id, float ms) {
        if (fetcher != null) {
            // playAudio also stops the id itself; this also keeps playingStates in step.
            if (isPlaying(id)) {
                stop(id);
            }
            fetcher.playAudio(id, ms);
            // playingStates is tracked here only; an id that ends on its own still reads as
            // playing.
            playingStates.put(id, true);

            Logger.i(TAG, "play audio by id " + id);
        }
    }

    /**
     * 暂停指定id的音频播放
     * @param id 指定音频 id
     */
    public void pause(int id) {
        if (fetcher != null) {
            fetcher.pauseAudio(id);
            playingStates.put(id, false);

            Logger.i(TAG, "pause audio by id " + id);
        }
    }

    /**
     * 恢复指定id的音频播放
     * @param id 指定音频 id
     */
    public void resume(int id) {
        if (fetcher != null) {
            fetcher.resumeAudio(id);
            playingStates.put(id, true);

            Logger.i(TAG, "resume audio by id " + id);
        }
    }

    /**
     * 停止指定id的播放
     * @param id 指定音频 id
     */
    public void stop(int id) {
        if (fetcher != null) {
            fetcher.stopAudio(id);
            playingStates.put(id, false);

            Logger.i(TAG, "stop audio by id " + id);
        }
    }

    /**
     * 销毁指定id的音频播放等持有的资源
     * @param id 指定音频 id
     */
    public void destroyAudioId(int id) {
        if (fetcher != null) {
            fetcher.destroyAudio(id);
        }

        Logger.i(TAG, "destroy audio by id " + id);
        audioPaths.remove(id);
        // Releasing the fetcher once the last id is gone (and no recording is active) means the
        // next createAudio builds a new one and a new AudioTrack.
        if (audioPaths.size() == 0 && fetcher != null && recordingSinks.isEmpty()) {
            fetcher.release();
            fetcher = null;
        }
    }

    /**
     * 暂停 AudioFetcher中的fetcher
     */
    public void autoPause() {
        if (fetcher != null) {
            fetcher.pauseAll();
            Logger.i(TAG, "pause all audio");
        }
    }

    /**
     * 恢复 AudioFetcher中的fetcher
     */
    public void autoResume() {
        if (fetcher != null) {
            fetcher.resumeAll();
            Logger.i(TAG, "resume all audio");
        }
    }

    /**
     * 静音所有音频track
     * @param muted 是否静音 音频track
     */
    public void setMuted(boolean muted) {
        if (fetcher != null) {
            fetcher.setMuted(muted);
        }

        // Stored so a fetcher created later starts with the same mute state.
        this.muted = muted;
        Logger.i(TAG, "mute all audio track: " + muted);
    }

    /**
     * 判断id对应的是否在播放
     * @param id 音频 id
     * @return 是否正在播放
     */
    public boolean isPlaying(final int id) {
        // Ids never played, or unknown, read as false.
        return playingStates.get(id);
    }

    /**
     * 变声
     * @param enable 是否可以变声
     */
    public void setVoiceChangeEnabled(boolean enable) {
        // Only applied on the next createAudio or startRecording.
        voiceChangeEnabled = enable;
    }
}
