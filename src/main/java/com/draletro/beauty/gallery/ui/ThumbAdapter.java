package com.draletro.beauty.gallery.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draletro.beauty.gallery.R;
import com.draletro.beauty.gallery.data.MediaData;

import java.util.ArrayList;
import java.util.List;

/**
 * The album grid's cells: one thumbnail per picture or video, a play mark on videos and, in
 * select mode, a check mark on the selected ones. It keeps the selection (in the order made, up
 * to the max count) and tells its listener when it changes.
 */
public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbViewHolder> {

    /**
     * Selection changes. onSelectionChanged's mode is 0 when an item was selected and 1 when one
     * was unselected; onAllSelected / onNoneSelected follow when every item / none is selected.
     */
    public interface ThumbSelectionListener {
        void onSelectionChanged(int totalCount, int selectedCount, int mode);

        void onSelectionLimitReached(int maxCount, int selectedCount);

        void onAllSelected();

        void onNoneSelected();
    }

    public interface ThumbClickListener {
        void onItemClick(int position, View thumb);

        void onItemLongClick(int position, View thumb);
    }

    static final int MODE_SELECTED = 0;
    static final int MODE_UNSELECTED = 1;

    private final Activity activity;
    private final RecyclerView recyclerView;
    private final ThumbSelectionListener selectionListener;
    private ThumbClickListener clickListener;

    private List<MediaData.MediaItem> items = new ArrayList<>();
    private final ArrayList<MediaData.MediaItem> selected = new ArrayList<>();
    private boolean selectMode;
    private boolean pickMode;
    private int mediaType = 3;
    private int maxSelectCount = Integer.MAX_VALUE;

    public ThumbAdapter(Activity activity, RecyclerView recyclerView, ThumbSelectionListener listener) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.selectionListener = listener;
    }

    public void setThumbClickListener(ThumbClickListener listener) {
        clickListener = listener;
    }

    /**
     * In pick mode the user picks items to hand back instead of sharing or deleting them.
     */
    public void setPickMode(boolean pickMode) {
        this.pickMode = pickMode;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    /**
     * The list shown; callers may change it and hand it back with setItems.
     */
    public List<MediaData.MediaItem> getItems() {
        return items;
    }

    /**
     * Shows the items; selected items no longer among them are unselected.
     */
    public void setItems(List<MediaData.MediaItem> newItems) {
        items = newItems != null ? new ArrayList<>(newItems) : new ArrayList<MediaData.MediaItem>();
        selected.retainAll(items);
    }

    public void clear() {
        items = new ArrayList<>();
        selected.clear();
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (MediaData.MediaItem item : selected) {
            paths.add(item.getPath());
        }
        return paths;
    }

    public List<MediaData.MediaItem> getSelectedItems() {
        return new ArrayList<>(selected);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * Turns select mode on or off; leaving it drops the selection.
     */
    public void setSelectMode(boolean enable) {
        selectMode = enable;
        if (!enable) {
            selected.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Selects every item, or as many as the max count allows (the listener hears of the limit).
     */
    public void selectAll() {
        for (MediaData.MediaItem item : items) {
            if (selected.contains(item)) {
                continue;
            }
            if (selected.size() >= maxSelectCount) {
                selectionListener.onSelectionLimitReached(maxSelectCount, selected.size());
                break;
            }
            selected.add(item);
        }
        notifyDataSetChanged();
        notifyCounts();
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
        selectionListener.onNoneSelected();
    }

    /**
     * Selects the item at position, or unselects it when it is selected.
     */
    public void toggleItem(int position, View thumb) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        if (selected.contains(items.get(position))) {
            selected.remove(items.get(position));
            notifyItemChanged(position);
            selectionListener.onSelectionChanged(items.size(), selected.size(), MODE_UNSELECTED);
            notifyCounts();
        } else {
            selectItem(position, thumb);
        }
    }

    /**
     * Selects the item at position; a selected item stays selected.
     */
    public void selectItem(int position, View thumb) {
        if (position < 0 || position >= items.size() || selected.contains(items.get(position))) {
            return;
        }
        if (selected.size() >= maxSelectCount) {
            selectionListener.onSelectionLimitReached(maxSelectCount, selected.size());
            return;
        }
        selected.add(items.get(position));
        notifyItemChanged(position);
        selectionListener.onSelectionChanged(items.size(), selected.size(), MODE_SELECTED);
        notifyCounts();
    }

    /**
     * Drops the items from the grid and the selection.
     */
    public void removeItems(List<MediaData.MediaItem> removed) {
        if (removed == null) {
            return;
        }
        items.removeAll(removed);
        selected.removeAll(removed);
        notifyDataSetChanged();
    }

    private void notifyCounts() {
        if (selected.isEmpty()) {
            selectionListener.onNoneSelected();
        } else if (selected.size() == items.size()) {
            selectionListener.onAllSelected();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.gallery_thumb_item, parent, false);
        return new ThumbViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ThumbViewHolder holder, int position) {
        MediaData.MediaItem item = items.get(position);
        int size = recyclerView.getWidth() > 0 ? recyclerView.getWidth() / 3 : 0;
        ThumbLoader.load(holder.thumb, item, size);
        holder.videoMark.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        holder.checkMark.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkMark.setSelected(selected.contains(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.onItemLongClick(holder.getAdapterPosition(), v);
                }
                return true;
            }
        });
    }

    static class ThumbViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView checkMark;
        final View videoMark;

        ThumbViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
            checkMark = (ImageView) itemView.findViewById(R.id.iv_thumb_check);
            videoMark = itemView.findViewById(R.id.iv_thumb_video);
        }
    }
}
