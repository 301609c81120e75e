package com.draletro.beauty.basic.filter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lemon.faceu.common.effect.EffectItem;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.FilterPanel;
import com.draletro.beauty.basic.filter.FilterSelectListener;
import com.draletro.beauty.basic.filter.FilterStyleItem;
import com.draletro.beauty.basic.filter.list.FilterSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Row list of a filter panel: the style categories first (when given), then one row per effect
 * item, the chosen row marked. A tap, or a swipe through next/previous, chooses a row and tells
 * the callback: onCategorySelected for a category, onItemSelected for an item. Rows are light on
 * the camera preview when the ratio is full screen (0) on the camera page, dark otherwise. With a
 * filter session, the mark shows only while the session holds this list's kind (styles for a list
 * with categories, filters otherwise).
 */
public class BaseFilterAdapter extends RecyclerView.Adapter<BaseFilterAdapter.ItemHolder> implements FilterPanel {

    protected final Context context;
    protected final FilterSelectListener.Callback callback;
    private final List<FilterStyleItem> categories;
    private List<EffectItem> items = new ArrayList<>();
    private int selectedPosition = -1;
    private int cameraRatio;
    private int pageType;
    private int itemStyle;
    private boolean showOriginal;
    private boolean selectable = true;
    private FilterSession filterSession;

    public BaseFilterAdapter(Context context, FilterSelectListener.Callback callback, List<FilterStyleItem> categories) {
        this.context = context;
        this.callback = callback;
        this.categories = categories;
    }

    public void setItems(List<EffectItem> items) {
        this.items = items == null ? new ArrayList<EffectItem>() : items;
        notifyDataSetChanged();
    }

    public List<FilterStyleItem> getCategories() {
        return categories;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Marks the row without telling the callback.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The row chosen before the user chooses one.
     */
    public void setDefaultPosition(int position) {
        setSelectedPosition(position);
    }

    /**
     * With false, a tap still tells the callback but the mark stays where it was.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Row 0 is the "original" entry (no filter or style), which has no level to adjust.
     */
    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    /**
     * 0 for the camera page, 1 for the picture editor, whose rows sit on a light panel.
     */
    public void setPageType(int pageType) {
        this.pageType = pageType;
        notifyDataSetChanged();
    }

    /**
     * 1 gives the compact rows of the picture editor.
     */
    public void setItemStyle(int itemStyle) {
        this.itemStyle = itemStyle;
        notifyDataSetChanged();
    }

    public void setFilterSession(FilterSession filterSession) {
        this.filterSession = filterSession;
        notifyDataSetChanged();
    }

    /**
     * Rows before the first item row: the category rows.
     */
    public int getItemOffset() {
        return categories == null ? 0 : categories.size();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Whether the chosen row is an item whose level can be set: not the original entry and not a
     * category.
     */
    public boolean isSelectedAdjustable() {
        return selectedPosition >= getItemOffset() && selectedPosition < getItemCount()
                && !(showOriginal && selectedPosition == 0);
    }

    /**
     * Marks the row of this id as chosen without telling the callback; an unknown id clears the
     * mark.
     */
    public void selectById(long filterId) {
        selectedPosition = getPosition(filterId);
        notifyDataSetChanged();
    }

    @Override
    public int getPosition(long filterId) {
        for (int i = 0; i < getItemOffset(); i++) {
            if (categories.get(i).getFilterId() == filterId) {
                return i;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getEffectId() == filterId) {
                return i + getItemOffset();
            }
        }
        return -1;
    }

    @Override
    public void onFilterChanged(long filterId) {
        int position = getPosition(filterId);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void setCameraRatio(int cameraRatio) {
        this.cameraRatio = cameraRatio;
        notifyDataSetChanged();
    }

    @Override
    public void next() {
        if (selectedPosition + 1 < getItemCount()) {
            choose(selectedPosition + 1);
        }
    }

    @Override
    public void previous() {
        if (selectedPosition > 0) {
            choose(selectedPosition - 1);
        }
    }

    /**
     * Chooses the row: marks it, reports the click and tells the callback.
     */
    protected void choose(int position) {
        if (selectable) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
        if (callback == null) {
            return;
        }
        callback.onPositionSelected(position);
        if (position < getItemOffset()) {
            callback.onCategorySelected(categories.get(position).getFilterId(), position);
        } else {
            EffectItem item = items.get(position - getItemOffset());
            callback.reportClick(item);
            callback.onItemSelected(position - getItemOffset(), item.getEffectId(), item);
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        holder.name.setText(position < getItemOffset() ? categories.get(position).getName()
                : items.get(position - getItemOffset()).getDisplayName());
        holder.name.setTextColor(pageType == 0 && cameraRatio == 0 ? Color.WHITE : Color.BLACK);
        holder.name.setSingleLine(itemStyle == 1);
        boolean sessionHoldsThisList = filterSession == null
                || filterSession.isStyleSelected() == (categories != null);
        holder.itemView.setSelected(position == selectedPosition && sessionHoldsThisList);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    choose(adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return getItemOffset() + items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ItemHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_filter_item_name);
        }
    }
}
