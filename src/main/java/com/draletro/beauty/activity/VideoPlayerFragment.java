/*
 * Playback runs through one lazily opened MediaPlayer that is shared by the lifecycle callbacks,
 * the tap handler and the public controls. onStart plays once, onResume and onPause continue or
 * hold it, and onDestroy releases it. The TextureView's Surface arrives on its own schedule, so
 * open() and onSurfaceTextureAvailable each attach it to whichever player exists. The muted,
 * silent and looping flags are kept in fields and pushed to the player when it opens, because a
 * setter may be called before any player exists. The host Listener is looked up again at every
 * callback rather than stored.
 */
package com.draletro.beauty.activity;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Plays a recorded video on a result screen: once, fitted to the given width/height ratio
 * ("content_ratio"), or filling its frame ("dont_fit_camera_ratio"); or looping as a silent
 * preview. The host (parent fragment or activity) hears when playback starts, ends (show the play
 * button) and is released. Sound is off while muted or while the host silences it. With controls
 * shown, a tap pauses or goes on.
 */
public class VideoPlayerFragment extends Fragment implements TextureView.SurfaceTextureListener {

    static final String TAG = "VideoPlayerFragment";

    /**
     * The host's view of the player.
     */
    public interface Listener {
        /**
         * Called when opening fails and when a one-shot playback completes.
         */
        void showPlayButton();

        /**
         * Called after a play from the start and after a resume.
         */
        void started();

        /**
         * Called only when a player existed and has just been released.
         */
        void released();
    }

    private String videoPath;
    /**
     * Width divided by height; 0 leaves the TextureView filling the frame.
     */
    private float contentRatio;
    /**
     * Null before the first successful open() and again after release(), so the next play()
     * reopens the file.
     */
    private MediaPlayer player;
    private Surface surface;
    private boolean muted;
    private boolean silent;
    /**
     * Lets onStart play only the first time; on later starts, onResume continues a paused video
     * instead.
     */
    private boolean autoPlayed;
    private boolean looping;
    private boolean showControls;
    /** Paused in the middle: resume goes on from there. */
    private boolean paused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            videoPath = args.getString("video_path");
            // "dont_fit_camera_ratio" overrides any "content_ratio" by forcing 0, which makes
            // fitRatio leave the view alone.
            contentRatio = args.getBoolean("dont_fit_camera_ratio", false) ? 0f
                    : args.getFloat("content_ratio", 0f);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        final TextureView textureView = new TextureView(inflater.getContext());
        textureView.setSurfaceTextureListener(this);
        root.addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs on every layout of the frame, so the fitted size follows the frame size.
                fitRatio(textureView, right - left, bottom - top);
            }
        });
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showControls) {
                    return;
                }
                // A completed video has paused cleared, so a tap after the end plays from the
                // start rather than resuming.
                if (isPlaying()) {
                    pause();
                } else if (paused) {
                    resume();
                } else {
                    play();
                }
            }
        });
        return root;
    }

    /**
     * Makes this a preview: it plays without sound.
     */
    public void setupPreview() {
        muted = true;
        // Does nothing while there is no player; open() applies the flag later.
        applyVolume();
    }

    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            // A player opened later reads the field in open().
            player.setLooping(looping);
        }
    }

    private void fitRatio(View view, int width, int height) {
        // A zero ratio, or a frame not yet measured, keeps the view at MATCH_PARENT.
        if (contentRatio <= 0 || width <= 0 || height <= 0) {
            return;
        }
        int fitWidth = width;
        // Fits width first: with a 1080x1920 frame and ratio 0.75, height is 1440, which fits,
        // giving 1080x1440. With ratio 0.5, height would be 2160 > 1920, so the result is 1920
        // tall and 960 wide, centered by the gravity.
        int fitHeight = Math.round(width / contentRatio);
        if (fitHeight > height) {
            fitHeight = height;
            fitWidth = Math.round(height * contentRatio);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Sets the params only when they differ, so a matching size does not request yet another
        // layout pass.
        if (params.width != fitWidth || params.height != fitHeight) {
            params.width = fitWidth;
            params.height = fitHeight;
            view.setLayoutParams(params);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!autoPlayed) {
            autoPlayed = true;
            play();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing unless pause() held a playing video, so it is a no-op right after onStart's
        // first play.
        resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks paused only if the video was playing, so onResume does not start a video that had
        // stopped or ended.
        pause();
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    /**
     * Plays from the start.
     */
    public void play() {
        // Opens on demand; if opening fails, the host shows its play button, and the player stays
        // null so a later play() tries again.
        if (player == null && !open()) {
            Listener listener = getListener();
            if (listener != null) {
                listener.showPlayButton();
            }
            return;
        }
        paused = false;
        // Seeks to 0 so that play() restarts a video that is midway or finished.
        player.seekTo(0);
        player.start();
        Listener listener = getListener();
        if (listener != null) {
            listener.started();
        }
    }

    /**
     * Goes on where pause stopped; nothing before the first play or after the end.
     */
    public void resume() {
        if (player != null && paused) {
            paused = false;
            player.start();
            Listener listener = getListener();
            if (listener != null) {
                listener.started();
            }
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void release() {
        if (player == null) {
            return;
        }
        player.release();
        player = null;
        // Cleared so that resume() cannot act on a player that play() will have to reopen.
        paused = false;
        Listener listener = getListener();
        if (listener != null) {
            listener.released();
        }
    }

    public void mute() {
        muted = true;
        applyVolume();
    }

    public void unmute() {
        muted = false;
        applyVolume();
    }

    /**
     * Silences the video for a while (music panel, sound tools) whatever the mute choice.
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
        applyVolume();
    }

    private void applyVolume() {
        if (player != null) {
            // Either flag silences: muted false with silent true still gives 0.
            float volume = muted || silent ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    private boolean open() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(videoPath);
            // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            // prepare() is synchronous, so play() can start right after open() returns.
            mediaPlayer.prepare();
        } catch (Exception e) {
            Logger.e(TAG, "open video %s failed", videoPath);
            mediaPlayer.release();
            return false;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clears paused so the next tap restarts through play() instead of trying to
                // resume.
                paused = false;
                Listener listener = getListener();
                if (listener != null) {
                    listener.showPlayButton();
                }
            }
        });
        mediaPlayer.setLooping(looping);
        // Assigned only after prepare succeeded.
        player = mediaPlayer;
        // Brings the new player in line with the current muted and silent flags.
        applyVolume();
        return true;
    }

    private Listener getListener() {
        // The parent fragment is preferred over the activity; null when neither implements
        // Listener.
        if (getParentFragment() instanceof Listener) {
            return (Listener) getParentFragment();
        }
        if (getActivity() instanceof Listener) {
            return (Listener) getActivity();
        }
        return null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A new Surface is wrapped each time the texture becomes available, and any open player
        // switches to it.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            // Detaches the player before the surface is released beneath it.
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
