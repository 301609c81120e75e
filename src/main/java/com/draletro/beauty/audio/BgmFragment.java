package com.draletro.beauty.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.beauty.R;
import com.draletro.beauty.decorate.DecorateActionCallback;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.storage.AudioItem;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The background-music panel of the video result screen: a tab of the songs on the phone
 * (downloaded and built-in, with a "no music" row; a long press deletes a downloaded one) and a
 * tab for each online category, listed page by page, where a row downloads its song and a tap
 * plays it. A chosen song goes to the action callback as (id, path, name); tapping outside the
 * panel dismisses it, the hide button only hides it.
 */
public class BgmFragment extends Fragment implements MyAudioAdapter.SongSelectListener,
        AudioTypeAdapter.TypeSelectListener, OnlineAudioAdapter.DownloadCallback,
        OnlineAudioAdapter.AudioAdapterListener {

    static final String TAG = "BgmFragment";

    /**
     * The tabs: the songs on the phone, then the categories of the online list, whose songs' file
     * paths are relative to the resource host.
     */
    static final List<AudioType> AUDIO_TYPES = Arrays.asList(new AudioType(0, "我的", ""),
            new AudioType(1, "流行", "http://res.example/"), new AudioType(2, "舒缓", "http://res.example/"));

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
    private AudioTypeAdapter typeAdapter;
    private ViewPager pager;
    private final List<RecyclerView> pages = new ArrayList<>();
    private final List<OnlineAudioAdapter> onlineAdapters = new ArrayList<>();
    private String onlineSongName;
    private boolean panelVisible;
    private int musicId = MyAudioAdapter.DEFAULT_AUDIO_ID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_bgm_panel, container, false);
        adapter = new MyAudioAdapter(getContext(), this);
        loadMyAudios();
        adapter.setSelectedId(musicId);
        newPage(adapter);
        // online songs that are built in are left out of the online pages
        HashMap<String, AudioItem> builtIn = new HashMap<>();
        for (AudioItem item : AudioDataProvider.getDefaultAudios()) {
            builtIn.put(item.getName(), item);
        }
        for (int i = 1; i < AUDIO_TYPES.size(); i++) {
            final OnlineAudioAdapter online = new OnlineAudioAdapter(getContext(), this, i, AUDIO_TYPES.get(i),
                    builtIn);
            online.setListener(this);
            onlineAdapters.add(online);
            RecyclerView page = newPage(online);
            page.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    // the footer in sight asks for the next page
                    LinearLayoutManager rows = (LinearLayoutManager) view.getLayoutManager();
                    if (rows.findLastVisibleItemPosition() == online.getItemCount() - 1) {
                        online.loadMore();
                    }
                }
            });
        }
        AudioPagerAdapter pagerAdapter = new AudioPagerAdapter();
        pagerAdapter.setPageViews(pages);
        pager = root.findViewById(R.id.vp_bgm_pages);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                typeAdapter.setSelectedIndex(position);
                if (position > 0) {
                    onlineAdapters.get(position - 1).loadData();
                }
            }
        });
        typeAdapter = new AudioTypeAdapter(getContext(), this);
        typeAdapter.setAudioTypes(AUDIO_TYPES);
        RecyclerView types = root.findViewById(R.id.rv_bgm_types);
        types.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        types.setAdapter(typeAdapter);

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

    private RecyclerView newPage(RecyclerView.Adapter pageAdapter) {
        RecyclerView page = new RecyclerView(getContext());
        page.setLayoutManager(new LinearLayoutManager(getContext()));
        page.setAdapter(pageAdapter);
        pages.add(page);
        return page;
    }

    /**
     * The downloaded songs (from the audio store) above the built-in ones.
     */
    private void loadMyAudios() {
        adapter.setData(AppEnvironment.getInstance().getAudioStorage().queryAudios(),
                AudioDataProvider.getDefaultAudios());
    }

    @Override
    public void onSongSelected(int songId, String songPath, String songName, String songType) {
        // a song of the phone ends the play marks of the online pages
        onItemClick();
        choose(songId, songPath, songName);
    }

    private void choose(int songId, String songPath, String songName) {
        Logger.i(TAG, "song selected %d %s", songId, songPath);
        musicId = songId;
        if (actionCallback != null) {
            actionCallback.onActionResult(songId, songPath, songName);
        }
    }

    /**
     * A downloaded song is deleted with its file, and the online pages offer it again.
     */
    @Override
    public void onSongLongClicked(int songId) {
        FileUtils.deleteFile(AppEnvironment.getInstance().getAudioStorage().queryAudio(songId).getLocalPath());
        AppEnvironment.getInstance().getAudioStorage().deleteAudio(songId);
        loadMyAudios();
        for (OnlineAudioAdapter online : onlineAdapters) {
            online.resetDownloadState(songId);
        }
    }

    @Override
    public void onTypeSelected(int index) {
        pager.setCurrentItem(index);
    }

    @Override
    public void onDownloadSuccess(int position, int audioId, int categoryId) {
        loadMyAudios();
    }

    @Override
    public void onLoadSuccess(int categoryId) {
    }

    @Override
    public void onLoadFailed(int categoryId) {
        Logger.w(TAG, "songs of tab %d not loaded", categoryId);
    }

    /**
     * Only the row tapped last shows its play state.
     */
    @Override
    public void onItemClick() {
        for (OnlineAudioAdapter online : onlineAdapters) {
            online.setPlayState(OnlineAudioAdapter.PLAY_STATE_IDLE);
        }
    }

    /**
     * An online song on the phone plays: it is the choice.
     */
    @Override
    public void onPlayStart(int categoryId, int audioId, String audioPath) {
        adapter.selectAudio(audioId);
        choose(audioId, audioPath, onlineSongName);
    }

    @Override
    public void onSongSelected(int categoryId, int audioId, String audioName, String typeName) {
        onlineSongName = audioName;
    }

    @Override
    public void onPlayFinished(int categoryId, int audioId) {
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
     * The host closed the panel (back key); the list shown goes back to its top for the next
     * opening.
     */
    public void onPanelClosed() {
        if (getView() != null) {
            pages.get(pager.getCurrentItem()).scrollToPosition(0);
        }
    }
}
