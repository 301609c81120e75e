package com.draletro.beauty.music;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.widget.Toast;

import com.draletro.beauty.R;

/**
 * Sound and music hints of the picture result page: a click sound once the picture is saved, and
 * a hint that music can be added to the next capture.
 */
public class MusicPlayerHelper {

    final Activity activity;

    public MusicPlayerHelper(Activity activity) {
        this.activity = activity;
    }

    public void onSaveSuccess() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    public void showRecommend() {
        Toast.makeText(activity, R.string.str_music_recommend, Toast.LENGTH_SHORT).show();
    }
}
