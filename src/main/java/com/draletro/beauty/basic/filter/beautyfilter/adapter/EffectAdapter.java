package com.draletro.beauty.basic.filter.beautyfilter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lemon.faceu.common.effect.EffectBase;
import com.lemon.faceu.common.effect.EffectItem;
import com.draletro.beauty.R;
import com.draletro.beauty.albumimport.controller.BeautyListController;
import com.draletro.beauty.basic.filter.FilterAvailability;
import com.draletro.beauty.basic.filter.beautyfilter.effects.SelectableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Row list of beauty or makeup entries. An entry without children is an effect and a tap chooses
 * it; an entry with children is a group, and a tap opens it (its children follow it as rows) or
 * closes it again, when the list is expandable, or else chooses the child chosen under it. The
 * chosen effect's row is marked. Taps are ignored while the host's filter is in use (the album
 * editor's style, which holds its own makeup).
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.RowHolder> {

    /**
     * Told of the taps in the list.
     */
    public interface Listener {
        /**
         * An effect was chosen; selectableItemId is the id of its entry (its group, or itself).
         */
        void onEffectSelected(int position, long selectedId, EffectItem item, long selectableItemId);

        void onGroupSelected(int position, long selectableItemId, EffectBase item);

        /**
         * True while a group opens or closes, false once it has.
         */
        void onToggleChanged(boolean toggle);

        /**
         * The chosen effect was updated from outside the list (its download finished).
         */
        void onSelectionUpdated(long selectedId, EffectItem item);

        void reportClick(EffectItem item);

        void onPositionSelected(int position);

        void onPositionClicked(int adapterPosition);
    }

    protected final Context context;
    protected final Listener listener;
    private List<SelectableItem> items = new ArrayList<>();
    /** The rows shown: entries, and the children of the open group after it. */
    private final List<Object> rows = new ArrayList<>();
    private SelectableItem expandedGroup;
    private long selectedId = -1L;
    private boolean expandable = true;
    private int pageType;
    private int cameraRatio;
    private FilterAvailability host;

    public EffectAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<SelectableItem> items) {
        this.items = items == null ? new ArrayList<SelectableItem>() : items;
        buildRows();
    }

    public List<SelectableItem> getItems() {
        return items;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    /**
     * 0 for the camera page, 1 for the picture editor, whose rows sit on a light panel.
     */
    public void setPageType(int pageType) {
        this.pageType = pageType;
        notifyDataSetChanged();
    }

    /**
     * Rows are light on the camera preview when the ratio is full screen (0) on the camera page,
     * dark otherwise.
     */
    public void setCameraRatio(int cameraRatio) {
        this.cameraRatio = cameraRatio;
        notifyDataSetChanged();
    }

    public void setHost(FilterAvailability host) {
        this.host = host;
    }

    /**
     * Marks the effect with this id as chosen without telling the listener; -1 marks none.
     */
    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        setSelectedId(-1L);
    }

    public void collapseGroups() {
        expandedGroup = null;
        buildRows();
    }

    /**
     * Takes in the download status and folder of a newer copy of an effect (e.g. once downloaded,
     * as the effect store holds it, without the names shown) and redraws its row, or keeps it for
     * the row it has in a closed group; when it is the chosen effect, the listener hears of it.
     */
    public void updateEffect(EffectItem item, RecyclerView.LayoutManager layoutManager) {
        for (SelectableItem entry : items) {
            if (entry.getChildren() == null) {
                continue;
            }
            for (EffectItem child : entry.getChildren()) {
                if (child.getEffectId() == item.getEffectId()) {
                    child.setStatus(item.getStatus());
                    child.setFilePath(item.getFilePath());
                }
            }
        }
        for (int i = 0; i < rows.size(); i++) {
            EffectItem shown = effectOf(rows.get(i));
            if (shown != null && shown.getEffectId() == item.getEffectId()) {
                shown.setStatus(item.getStatus());
                shown.setFilePath(item.getFilePath());
                notifyItemChanged(i);
            }
        }
        if (item.getEffectId() == selectedId && listener != null) {
            listener.onSelectionUpdated(selectedId, item);
        }
    }

    private void buildRows() {
        rows.clear();
        for (SelectableItem entry : items) {
            rows.add(entry);
            if (entry == expandedGroup && entry.getChildren() != null) {
                rows.addAll(entry.getChildren());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The effect a row stands for. In a list that does not open its groups, a group stands for the
     * child chosen under it with the user's choices (its first child when that is not among them).
     */
    private EffectItem effectOf(Object row) {
        if (row instanceof EffectItem) {
            return (EffectItem) row;
        }
        SelectableItem entry = (SelectableItem) row;
        if (expandable || !isGroup(entry)) {
            return entry.getEffectInfo();
        }
        Long chosen = BeautyListController.getDetailIdMap().get(entry.getEffectId());
        for (EffectItem child : entry.getChildren()) {
            if (chosen != null && chosen == child.getEffectId()) {
                return child;
            }
        }
        return entry.getChildren().get(0);
    }

    private static boolean isGroup(SelectableItem entry) {
        return entry.getChildren() != null && !entry.getChildren().isEmpty();
    }

    private SelectableItem entryOf(int position) {
        for (int i = position; i >= 0; i--) {
            if (rows.get(i) instanceof SelectableItem) {
                return (SelectableItem) rows.get(i);
            }
        }
        return null;
    }

    void onRowClicked(int position) {
        if (host != null && host.isAvailable()) {
            return;
        }
        if (listener != null) {
            listener.onPositionClicked(position);
        }
        Object row = rows.get(position);
        if (expandable && row instanceof SelectableItem && isGroup((SelectableItem) row)) {
            SelectableItem group = (SelectableItem) row;
            // the listener hears of the group while it toggles (and may close the groups open),
            // before the group opens or closes
            SelectableItem toggled = expandedGroup == group ? null : group;
            if (listener != null) {
                listener.onToggleChanged(true);
            }
            if (listener != null) {
                listener.onGroupSelected(rows.indexOf(group), group.getEffectId(), group);
            }
            expandedGroup = toggled;
            buildRows();
            if (listener != null) {
                listener.onToggleChanged(false);
            }
            return;
        }
        EffectItem item = effectOf(row);
        SelectableItem entry = entryOf(position);
        selectedId = item.getEffectId();
        notifyDataSetChanged();
        if (listener != null) {
            listener.reportClick(item);
            listener.onPositionSelected(position);
            listener.onEffectSelected(position, selectedId, item, entry.getEffectId());
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        Object row = rows.get(position);
        EffectItem item = effectOf(row);
        holder.name.setText(row instanceof SelectableItem ? ((SelectableItem) row).getDisplayName() : item.getDisplayName());
        holder.name.setTextColor(pageType == 0 && cameraRatio == 0 ? Color.WHITE : Color.BLACK);
        holder.itemView.setSelected(item != null && item.getEffectId() == selectedId
                || row == expandedGroup);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onRowClicked(adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView name;

        RowHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_filter_item_name);
        }
    }
}
