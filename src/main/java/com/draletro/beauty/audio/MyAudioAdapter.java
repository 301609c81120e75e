/*
 * Backs the "my music" list, which flattens a "no music" head row, an optional downloaded section
 * and a local section into one run of positions. setData decides whether the downloaded section
 * exists and caches the total count. getItemViewType, getAudioAt, needsDownloadMark,
 * isInDownloadedSection and the divider logic all derive a row's meaning from the same position
 * arithmetic, so they must be changed together. Selection is held as a song id and drawn on bind.
 * Clicks update it and report through SongSelectListener, and selecting a marked downloaded song
 * saves state 1 through the app's audio storage.
 */
package com.draletro.beauty.audio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.common.storage.AudioItem;
import com.draletro.beauty.R;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.manager.ReportChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的音乐界面使用的RecyclerView适配器
 */

public class MyAudioAdapter extends RecyclerView.Adapter {

    Context mContext;
    SongSelectListener listener;

    /** 无音乐的头部项 */
    static final int TYPE_HEAD = 0;
    /** 音乐项 */
    static final int TYPE_ITEM = 1;
    /** 分组标题项 */
    static final int TYPE_TITLE = 2;

    /** 无音乐的id */
    public static final int DEFAULT_AUDIO_ID = 0;

    /**
     * Id of the selected song; 0 (DEFAULT_AUDIO_ID) means the head row. Rows are highlighted by
     * id, so a local and a downloaded song sharing an id would both appear selected.
     */
    int selectedId = 0;
    /** 是否有已下载的音乐 */
    Boolean hasDownloaded = false;
    /** 本地的音乐 */
    List<AudioItem> localAudios = new ArrayList<>();
    /** 已下载的音乐 */
    List<AudioItem> downloadedAudios = new ArrayList<>();

    /**
     * Stays 0 until setData is called with a non-null local list.
     */
    int itemCount = 0;
    /** 选中的音乐时使用的颜色 */
    int selectedColor;
    /** 普通音乐项的名字的颜色 */
    int textColor;

    /**
     * onSongSelected gets id 0 and empty strings for "no music". onSongLongClicked fires only for
     * rows in the downloaded section.
     */
    interface SongSelectListener {
        public void onSongSelected(int songId, String songPath, String songName,
                                   String songType);
        public void onSongLongClicked(int songId);
    }

    public MyAudioAdapter(Context context, SongSelectListener listener) {
        mContext = context;
        this.listener = listener;
        // Both colours are resolved once here and reused on every bind.
        selectedColor = mContext.getResources().getColor(R.color.app_color);
        textColor = mContext.getResources().getColor(R.color.app_text);
    }

    /**
     * Only changes the highlight; selectAudio also saves a downloaded song's state.
     */
    public void setSelectedId(int id) {
        selectedId = id;
        notifyDataSetChanged();
    }

    /**
     * With null locals, both lists are still stored but the section flag, count and refresh are
     * left as they were.
     */
    public void setData(List<AudioItem> items, List<AudioItem> locals) {
        downloadedAudios = items;
        localAudios = locals;

        if (localAudios == null) {
            return;
        }

        if (downloadedAudios != null && downloadedAudios.size() > 0) {
            hasDownloaded = true;
            // Head, two titles and both lists, e.g. 2 downloaded and 3 local give 8 rows: 0 head,
            // 1 title, 2–3 downloaded, 4 title, 5–7 local. Without downloads it is head, one title
            // and the locals.
            itemCount = 3 + downloadedAudios.size() + localAudios.size();
        }
        else {
            hasDownloaded = false;
            itemCount = 2 + localAudios.size();
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Head and song rows are 45 dp high and titles 26 dp, full width; the params are set by
        // hand because inflation has no parent.
        if (viewType == TYPE_HEAD) {
            View view = View.inflate(mContext, R.layout.my_audio_item_head, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPx(45.0f)));
            return new HeadViewHolder(view);
        }
        else if (viewType == TYPE_ITEM) {
            View view = View.inflate(mContext, R.layout.my_audio_item, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPx(45.0f)));
            return new ItemViewHolder(view);
        }
        else if (viewType == TYPE_TITLE) {
            View view = View.inflate(mContext, R.layout.my_audio_item_title, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPx(26.0f)));
            return new TitleViewHolder(view);
        }
        // getItemViewType returns only the three types above, so this line is not reached.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEAD) {
            HeadViewHolder headViewHolder = (HeadViewHolder)holder;
            headViewHolder.nameView.setText("无音乐");
            // Id 0 is the head's own id, so the head shows the check mark when nothing else is
            // chosen.
            if (selectedId == 0) {
                headViewHolder.chooseView.setBackgroundResource(R.drawable.set_ic_select_press);
            }
            else {
                headViewHolder.chooseView.setBackgroundResource(0);
            }
            headViewHolder.root.setOnClickListener(new DefaultClickListener(0));
        }
        else if (getItemViewType(position) == TYPE_ITEM) {
            // Only item positions reach here, so getAudioAt never lands on a title. The name turns
            // selectedColor and shows the check mark when its id matches selectedId. The point
            // mark follows needsDownloadMark.
            AudioItem item = getAudioAt(position);
            // The very last row gets a full-width divider to close the list.
            if (position == getItemCount() - 1) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)((ItemViewHolder)holder)
                        .dividerView.getLayoutParams();
                params.leftMargin = 0;
                ((ItemViewHolder)holder).dividerView.setLayoutParams(params);
                ((ItemViewHolder)holder).dividerView.setVisibility(View.VISIBLE);
            }
            else {
                if (hasDownloaded) {
                    // Position d+1 is the last downloaded song, with the local title right below
                    // it; e.g. with 2 downloads that is position 3, and its divider is hidden.
                    if (position == downloadedAudios.size() + 1) {
                        // 下载的音乐的最后一项，不需要显示底线
                        ((ItemViewHolder) holder).dividerView.setVisibility(View.GONE);
                    } else {
                        ((ItemViewHolder) holder).dividerView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    ((ItemViewHolder) holder).dividerView.setVisibility(View.VISIBLE);
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((ItemViewHolder) holder)
                        .dividerView.getLayoutParams();
                // Every other row's divider is inset 10 dp from the left.
                params.leftMargin = DisplayUtils.dpToPx(10.0f);
                ((ItemViewHolder) holder).dividerView.setLayoutParams(params);
            }

            ((ItemViewHolder)holder).nameView.setText(item.getName());

            ((ItemViewHolder)holder).typeView.setText(item.getTypeName());

            // 选中的音乐需要改变的字体颜色和角标样式
            if (selectedId == item.getId()) {
                ((ItemViewHolder)holder).chooseButton.setBackgroundResource(R.drawable.set_ic_select_press);
                ((ItemViewHolder)holder).nameView.setTextColor(selectedColor);
            }
            else {
                ((ItemViewHolder)holder).chooseButton.setBackgroundResource(0);
                ((ItemViewHolder)holder).nameView.setTextColor(textColor);
            }

            // 已下载区域中状态为0的音乐显示角标
            if (needsDownloadMark(position, item)) {
                ((ItemViewHolder) holder).pointView.setVisibility(View.VISIBLE);
            }
            else {
                ((ItemViewHolder) holder).pointView.setVisibility(View.GONE);
            }

            ((ItemViewHolder)holder).root.setOnClickListener(new SongClickListener(position, item,
                    item.getLocalPath()));

            ((ItemViewHolder)holder).root.setOnLongClickListener(
                    new SongLongClickListener(item.getId(), position));
        }
        else if (getItemViewType(position) == TYPE_TITLE) {
            // 有已下载的音乐时，第一个title是已下载，第二个是本地音乐
            if (hasDownloaded) {
                // With downloads, position 1 is the downloaded title and the only other title, at
                // d+2, is the local one.
                if (position == 1) {
                    ((TitleViewHolder)holder).titleView.setText("已下载");
                }
                else {
                    ((TitleViewHolder)holder).titleView.setText("本地音乐");
                }
            }
            else {
                ((TitleViewHolder)holder).titleView.setText("本地音乐");
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEAD;
        }
        // With downloads the titles sit at 1 and d+2, e.g. 1 and 4 when there are 2 downloads;
        // without them only position 1 is a title.
        if (hasDownloaded) {
            // 2个title的位置
            if (position == 1 || position == downloadedAudios.size() + 2) {
                return TYPE_TITLE;
            }
        }
        else {
            if (position == 1) {
                return TYPE_TITLE;
            }
        }

        // Every position past the head and the titles is a song row.
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the downloaded section grows or shrinks.
        return position;
    }

    /**
     * 外部选中一首音乐处理
     * 选中的如果在下载的列表，需要更改下载数据库
     * @param id 音乐id
     */
    public void selectAudio(int id) {
        // The id is taken as selected even if no song has it. Only a match in the downloaded list
        // gets state 1 and is saved; a local-only id just moves the highlight.
        selectedId = id;
        AudioItem downloadedAudio = findDownloadedById(id);
        if (downloadedAudio != null) {
            downloadedAudio.setState(1);
            AppEnvironment.getInstance().getAudioStorage().updateAudio(downloadedAudio);
        }

        notifyDataSetChanged();
    }

    /**
     * 用新的音乐替换已下载列表中相同id的项
     * @param audio 新的音乐
     */
    void replaceDownloaded(AudioItem audio) {
        // Only the first entry with a matching id is swapped, in place; with no match the list is
        // unchanged.
        for (int i = 0; i < downloadedAudios.size(); i ++) {
            if (downloadedAudios.get(i).getId() == audio.getId()) {
                downloadedAudios.remove(i);
                downloadedAudios.add(i, audio);
                break;
            }
        }
    }

    /**
     * 在已下载列表中按id查找音乐
     * @param id 音乐id
     * @return 音乐，找不到时为null
     */
    AudioItem findDownloadedById(int id) {
        AudioItem returnItem = null;
        // The null check in the loop condition lets this return null when setData was given no
        // downloaded list.
        for (int i = 0; downloadedAudios != null && i < downloadedAudios.size(); i ++) {
            AudioItem item = downloadedAudios.get(i);
            if (item.getId() == id) {
                // Removing and re-adding at the same index leaves the list's order and content as
                // before.
                downloadedAudios.remove(i);
                downloadedAudios.add(i, item);
                returnItem = item;
                break;
            }
        }

        return returnItem;
    }

    /**
     * 拿到当前项的音乐
     * @param index 索引
     * @return 音乐
     */
    AudioItem getAudioAt(int index) {
        // Positions 0 and 1 are the head and the first title. Callers must pass only item
        // positions, since with downloads the title at d+2 would map to local index -1.
        if (index < 2) {
            return null;
        }

        AudioItem item = null;

        // 该索引在不同情况时获取的数据不同
        if (hasDownloaded) {
            // Downloaded songs fill positions 2 to d+1, so position p maps to downloaded index
            // p-2.
            if (index < downloadedAudios.size() + 2) {
                item = downloadedAudios.get(index - 2);
            }
            else {
                // Local rows start after the second title, e.g. with 2 downloads position 5 gives
                // local index 5-2-3 = 0.
                item = localAudios.get(index - downloadedAudios.size() - 3);
            }
        }
        else {
            // Without downloads, local songs start right after the single title, so position 2 is
            // local index 0.
            item = localAudios.get(index - 2);
        }

        return item;
    }

    /**
     * 判断音乐是否需要显示角标
     * @param index 索引
     * @param audio 音乐
     * @return 是否需要显示角标
     */
    boolean needsDownloadMark(int index, AudioItem audio) {
        // Local songs never get the mark, even when their state is 0.
        if (!hasDownloaded) {
            return false;
        }

        // Marked only inside the downloaded range with state 0, e.g. with 2 downloads, positions 2
        // and 3.
        if (index < downloadedAudios.size() + 2 && audio.getState() == 0) {
            return true;
        }

        return false;
    }

    /**
     * 判断选中的音乐在不在下载的UI区域，用于长按音乐时的判断
     * @param index 索引
     * @return 是否在下载的UI区域
     */
    boolean isInDownloadedSection(int index) {
        // Covers positions 2 to d+1 and is false whenever there are no downloads.
        if (hasDownloaded && index >= 2 && index < downloadedAudios.size() + 2) {
            return true;
        }

        return false;
    }

    /**
     * 点击音乐项的处理
     */
    class SongClickListener implements View.OnClickListener {

        int index;
        AudioItem song;
        int songId;
        String path;

        public SongClickListener(int position, AudioItem item, String songPath) {
            song = item;
            index = position;
            path = songPath;

            // Id, path and position are captured at bind time; a later setData without a rebind
            // leaves them stale.
            songId = song.getId();
        }

        @Override
        public void onClick(View v) {
            // 点击了标题无反应
            if (index == 1) {
                return;
            }

            // 选中的音乐更新，并且刷新
            selectedId = songId;

            // The selection change and the redraw at the end happen even without a listener; the
            // state update, callback and report need one.
            if (listener != null) {
                if (index == 0) {
                    listener.onSongSelected(0, "", "", "");
                }
                else {
                    // 带角标的已下载音乐，选中后更新状态并保存
                    if (needsDownloadMark(index, song)) {
                        // The first time a marked downloaded song is picked, its state becomes 1
                        // in memory and in storage, so the next bind hides its mark.
                        song.setState(1);
                        replaceDownloaded(song);
                        AppEnvironment.getInstance().getAudioStorage().updateAudio(song);
                    }

                    listener.onSongSelected(songId, path, song.getName(), song.getTypeName());

                    // 统计点击的音乐
                    reportSongSelected(song.getTypeName(), song.getName(), "select_song_bgm_page");
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * 点击无音乐时的处理
     */
    class DefaultClickListener implements View.OnClickListener {

        int songId;

        DefaultClickListener(int id) {
            songId = id;
        }

        @Override
        public void onClick(View v) {
            // Here the redraw comes before the callback, the reverse of SongClickListener; the
            // listener always gets id 0 and empty strings.
            selectedId = songId;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onSongSelected(0, "", "", "");
            }
        }
    }

    class SongLongClickListener implements View.OnLongClickListener {

        int songId;
        int position;

        SongLongClickListener(int id, int index) {
            songId = id;
            position = index;
        }

        @Override
        public boolean onLongClick(View v) {
            // 长按的是已下载的音乐
            if (listener != null && isInDownloadedSection(position)) {
                // Long presses outside the downloaded section are ignored but still consumed.
                listener.onSongLongClicked(songId);
            }

            // Returning true consumes the press, so no click follows a long press.
            return true;
        }
    }

    /** 记录点击的音乐 */
    void reportSongSelected(String type, String name, String event) {
        // The song name goes under "song" and its type under "tag"; the event name comes from the
        // caller.
        Map<String, String> map = new HashMap<>();
        map.put("song", name);
        map.put("tag", type);

        // The event is sent to the single report channel listed here.
        DataReporter.report(event, map,
                new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    /**
     * Holds the views of the "no music" row at position 0.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {
        /** 无音乐的名字 */
        TextView nameView;
        /** 选中的角标 */
        Button chooseView;
        /** 项的容器 */
        RelativeLayout root;

        public HeadViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView)itemView.findViewById(R.id.tv_my_audio_item_head_name);
            chooseView = (Button)itemView.findViewById(R.id.btn_my_audio_item_head_choosed);
            root = (RelativeLayout)itemView.findViewById(R.id.rl_my_audio_item_head);
        }
    }

    /**
     * Holds the views of one song row.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        /** 项的容器 */
        RelativeLayout root;
        /** 音乐名字 */
        TextView nameView;
        /** 音乐类型 */
        TextView typeView;
        /** 底部分割线 */
        ImageView dividerView;
        /** 选中的角标 */
        Button chooseButton;
        /** 已下载音乐的角标 */
        ImageView pointView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            root = (RelativeLayout)itemView.findViewById(R.id.rl_my_audio_item);
            nameView = (TextView)itemView.findViewById(R.id.tv_my_audio_item_name);
            typeView = (TextView)itemView.findViewById(R.id.tv_my_audio_item_type_name);
            dividerView = (ImageView)itemView.findViewById(R.id.iv_my_audio_item_bottom_divider);
            chooseButton = (Button)itemView.findViewById(R.id.btn_my_audio_item_choosed);
            pointView = (ImageView)itemView.findViewById(R.id.iv_my_audio_item_point);
        }
    }

    /**
     * Holds the label of a section title row.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        /** 标题名 */
        TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView)itemView.findViewById(R.id.tv_my_audio_item_title_name);
        }
    }
}
