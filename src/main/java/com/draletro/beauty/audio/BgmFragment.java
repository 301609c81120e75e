package com.draletro.beauty.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.beauty.R;
import com.draletro.beauty.decorate.DecorateActionCallback;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;

/**
 * The background-music panel of the video result screen: the built-in songs with a "no music"
 * row. A chosen song goes to the action callback as (id, path, name); tapping outside the panel
 * dismisses it, the hide button only hides it.
 */
public class BgmFragment extends Fragment implements MyAudioAdapter.SongSelectListener {

    static final String TAG = "BgmFragment";

    /**
     * The panel was hidden without finishing the choice.
     */
    public interface OnPanelHiddenListener {
        void onPanelHidden();
    }

    /**
     * The panel was closed with the choice done.
     */
    public interface OnPanelDismissedListener {
        void onPanelDismissed();
    }

    private DecorateActionCallback actionCallback;
    private OnPanelHiddenListener hiddenListener;
    private OnPanelDismissedListener dismissedListener;
    private MyAudioAdapter adapter;
    private boolean panelVisible;
    private int musicId = MyAudioAdapter.DEFAULT_AUDIO_ID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_bgm_panel, container, false);
        adapter = new MyAudioAdapter(getContext(), this);
        adapter.setData(new ArrayList<>(), AudioDataProvider.getDefaultAudios());
        adapter.setSelectedId(musicId);
        RecyclerView list = root.findViewById(R.id.rv_bgm_songs);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);

        root.findViewById(R.id.view_bgm_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissedListener != null) {
                    dismissedListener.onPanelDismissed();
                }
            }
        });
        root.findViewById(R.id.iv_bgm_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hiddenListener != null) {
                    hiddenListener.onPanelHidden();
                }
            }
        });
        return root;
    }

    @Override
    public void onSongSelected(int songId, String songPath, String songName, String songType) {
        Logger.i(TAG, "song selected %d %s", songId, songPath);
        musicId = songId;
        if (actionCallback != null) {
            actionCallback.onActionResult(songId, songPath, songName);
        }
    }

    @Override
    public void onSongLongClicked(int songId) {
        // only built-in songs are listed here, and those are not deleted
    }

    public void setActionCallback(DecorateActionCallback callback) {
        actionCallback = callback;
    }

    public void setOnPanelHiddenListener(OnPanelHiddenListener listener) {
        hiddenListener = listener;
    }

    public void setOnPanelDismissedListener(OnPanelDismissedListener listener) {
        dismissedListener = listener;
    }

    /**
     * Checks the row of the song chosen before (0 = no music); the url is the one playing.
     */
    public void setMusic(int id, String url) {
        musicId = id;
        if (adapter != null) {
            adapter.setSelectedId(id);
        }
    }

    public boolean isPanelVisible() {
        return panelVisible;
    }

    public void setPanelVisible(boolean visible) {
        panelVisible = visible;
    }

    /**
     * The host closed the panel (back key); the list goes back to its top for the next opening.
     */
    public void onPanelClosed() {
        View root = getView();
        if (root != null) {
            ((RecyclerView) root.findViewById(R.id.rv_bgm_songs)).scrollToPosition(0);
        }
    }
}
