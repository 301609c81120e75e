/*
 * Manages a background-music panel (a BgmFragment placed in a container) and a looping preview
 * player for the chosen track. Opening the panel releases the player, and hiding or dismissing it
 * restarts the preview from the stored musicUrl. Picks arrive through onActionResult, are kept in
 * musicId, musicUrl and audioPath, and are passed on to the outer callback. The host must forward
 * onPause, onResume and onDestroy so that the player is released and restarted with the screen.
 * PreviewPreparedListener reads musicUrl to drop preparations that finish after the selection has
 * changed.
 */
package com.draletro.beauty.decorate;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.media.SdkMediaPlayer;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.audio.BgmFragment;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.manager.ReportChannel;

import java.io.IOException;

/**
 * 背景音乐管理类
 */

public class AudioChooseManager implements BgmFragment.OnPanelHiddenListener,
        BgmFragment.OnPanelDismissedListener, DecorateActionCallback{

    static final String TAG = "AudioChooseManager";
    private FragmentManager activity;
    private BgmFragment bgmFragment;
    private DecorateActionCallback callback;
    private int containerId;

    private OnPanelVisibilityListener visibilityListener;

    public AudioChooseManager(FragmentManager activity, int resId, OnPanelVisibilityListener listener,
                              DecorateActionCallback callback) {
        this.activity = activity;
        this.containerId = resId;
        this.callback = callback;
        this.visibilityListener = listener;
        // At construction bgmFragment is still null, so this call binds nothing; listeners are
        // attached when showBgmPanel first creates the fragment.
        bindPanelListeners();
    }

    public void onPause() {
        releaseMediaPlayer();
    }

    public void onSaveState(Bundle outState) {
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    public void onResume() {
        // The preview stays off while the panel is visible, because showBgmPanel released the
        // player when the panel opened.
        if (bgmFragment != null && bgmFragment.isPanelVisible()) {
            return;
        }
        playPreview();
    }

    public void onDestroy() {
        releaseMediaPlayer();
    }

    /**
     * Returns true only when a visible panel was hidden, the preview restarted and the fragment
     * told it closed; false means nothing changed.
     */
    public boolean closeIfShowing() {
        if (bgmFragment != null && bgmFragment.isPanelVisible()) {
            hideBgmPanel();
            playPreview();
            bgmFragment.onPanelClosed();
            return true;
        } else {
            return false;
        }
    }

    /**
     * musicUrl drives the preview and the stale check in PreviewPreparedListener, musicId is
     * handed back to the panel with it in showBgmPanel, and audioPath is what getSelectedMusic
     * returns.
     */
    private String musicUrl;
    private int musicId;
    private String audioPath;

    public String getSelectedMusic() {
        return audioPath;
    }

    @Override
    public void onActionResult(int id, String url, String audioPath) {
        musicId = id;
        musicUrl = url;
        this.audioPath = audioPath;
        // With an empty url, playPreview releases the player, so clearing the selection also stops
        // the preview.
        playPreview();
        if (callback != null) {
            callback.onActionResult(id, url, audioPath);
        }
    }

    @Override
    public void onPanelDismissed() {
        // The outer callback is told the action is done before the panel is hidden and the preview
        // restarted.
        if (callback != null) {
            callback.onActionDone();
        }
        if (bgmFragment != null) {
            hideBgmPanel();
            playPreview();
        }
    }

    @Override
    public void onPanelHidden() {
        if (bgmFragment != null) {
            hideBgmPanel();
        }
    }

    private void hideBgmPanel() {
        if (bgmFragment != null) {
            FragmentTransaction fragmentTransaction = activity.beginTransaction();
            fragmentTransaction.hide(bgmFragment);
            fragmentTransaction.commit();
            // The fragment's visible flag is what onResume and closeIfShowing check, so it must
            // follow every hide and show.
            bgmFragment.setPanelVisible(false);
            if (visibilityListener != null) {
                visibilityListener.onPanelVisibilityChanged(false);
            }
        }
    }

    public void showBgmPanel() {
        FragmentTransaction fragmentTransaction = activity.beginTransaction();
        // The first call creates and adds the fragment, and only then can bindPanelListeners
        // attach to it; later calls just show the existing one.
        if (bgmFragment == null) {
            bgmFragment = new BgmFragment();
            //将面板加入容器
            fragmentTransaction.add(containerId, bgmFragment);
            bindPanelListeners();
        } else {
            fragmentTransaction.show(bgmFragment);
        }
        fragmentTransaction.commit();
        // The preview is stopped while the panel is open, and the panel receives the current
        // selection to start from.
        releaseMediaPlayer();
        bgmFragment.setMusic(musicId, musicUrl);
        bgmFragment.setPanelVisible(true);
        if (visibilityListener != null) {
            visibilityListener.onPanelVisibilityChanged(true);
        }
        DataReporter.reportToChannel("show_select_bgm_page", ReportChannel.TOUTIAO);
    }

    private void bindPanelListeners() {
        if (bgmFragment != null) {
            bgmFragment.setActionCallback(this);
            bgmFragment.setOnPanelDismissedListener(this);
            bgmFragment.setOnPanelHiddenListener(this);
        }
    }

    /**
     * Can be called repeatedly: it acts on the player only when one exists, then nulls it, and
     * always closes any open asset descriptor.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            Logger.d(TAG, "release MediaPlayer");
        }
        closeAssetFd();
    }

    private MediaPlayer mediaPlayer;

    private void startPreview(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // The player is reused across previews; reset() returns an existing one to its idle state,
        // which MediaPlayer requires before setDataSource.
        if (mediaPlayer == null) {
            mediaPlayer = new SdkMediaPlayer(null);
        } else {
            // 重新设置数据前，先调用reset()方法恢复到未初始化状 态
            mediaPlayer.reset();
        }
        setPreviewSource(url);
    }

    private AssetFileDescriptor assetFd;

    private void closeAssetFd() {
        if (assetFd != null) {
            try {
                assetFd.close();
            } catch (IOException e) {
                Logger.e(TAG, "close audio descriptor", e);
            }
            assetFd = null;
        }
    }

    private void setPreviewSource(String url) {
        // Any descriptor left from the previous preview is closed before a new source is opened.
        closeAssetFd();
        try {
            if (url.startsWith("assets://")) {
                assetFd = AppEnvironment.getInstance().getContext().getAssets().
                        openFd(url.substring("assets://".length()));
                // A negative declared length means the whole file, so the plain descriptor is
                // used; otherwise only the start offset and length range of the asset is played.
                if (assetFd.getDeclaredLength() < 0) {
                    // 这个意味着长度是整个文件，比如处于Assets中的文件。
                    mediaPlayer.setDataSource(assetFd.getFileDescriptor());
                } else {
                    mediaPlayer.setDataSource(assetFd.getFileDescriptor(),
                            assetFd.getStartOffset(),
                            assetFd.getDeclaredLength());
                }
            } else {
                mediaPlayer.setDataSource(url);
            }
            // The listener keeps the url it was started for; prepareAsync returns at once and
            // playback begins later in onPrepared.
            mediaPlayer.setOnPreparedListener(new PreviewPreparedListener(url));
            mediaPlayer.setLooping(true);
            //缓冲并播放
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A failed open or setDataSource is only logged and no playback starts.
            Logger.e(TAG, "setDataSource onPreviewAudioFailed!", e);
        }
    }

    class PreviewPreparedListener implements MediaPlayer.OnPreparedListener {
        String expectedPath; //本次涉及的音乐资源路径，

        public PreviewPreparedListener(String expectedPath) {
            this.expectedPath = expectedPath;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Compares against musicUrl at the moment preparation finishes; on a mismatch this
            // preparation is stopped and released instead of started.
            if (!expectedPath.equals(musicUrl)) { // 如果准备完成回调的时候，已经是另外一个资源，则放弃播放，停止本次加载。
                mp.stop();
                mp.release();
            } else {
                mp.start();
            }
        }
    }

    public void playPreview() {
        if (StringUtils.isEmpty(musicUrl)) {
            releaseMediaPlayer();
        } else {
            startPreview(musicUrl);
        }
    }

    @Override
    public void onActionDone() {
    }

    public interface OnPanelVisibilityListener {
        void onPanelVisibilityChanged(boolean show);
    }
}
