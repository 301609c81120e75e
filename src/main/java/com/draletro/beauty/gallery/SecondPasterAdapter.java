/*
 * Shows one icon per emoji group and tracks a selected entry through selectedIndex and each
 * SelectableItem's own flag. A click runs selectItem, then tells the OnPasterSelectedListener.
 * Icons are requested from ImageLoader on the app's work thread. Results come back through
 * ImageLoadCallback, which posts to the main thread and sets the bitmap only if the ImageView's
 * tag still holds the requested url. This keeps recycled views from showing an older row's icon.
 */
package com.draletro.beauty.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.image.ImageConfig.Options;
import com.lemon.faceu.common.image.ImageLoader;
import com.lemon.faceu.common.storage.PathManager;
import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.common.image.BitmapLoader.LoadCallback;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.emoji.EmojiManager.EmojiGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 第二层贴纸Recyclerview的适配器
 *
 */
public class SecondPasterAdapter extends RecyclerView.Adapter {

    static final String TAG = "SecondPasterAdapter";
    Context mContext;
    String resourceDir;

    /**
     * Entries with their selection flags; replaceItems swaps in a new list rather than changing
     * this one.
     */
    List<SelectableItem> pasterList;
    /**
     * Index of the selected entry, starting at 0; replaceItems keeps it across a list swap.
     */
    int selectedIndex;

    int layoutMode = 0;

    /**
     * 33 dp square target, used both for the load request and for scaling the result in
     * ImageLoadCallback.
     */
    Options loadOptions;
    /**
     * Loads are posted to the work thread's looper, and view updates go back through mainHandler
     * to the UI thread.
     */
    Handler workHandler;
    Handler mainHandler;

    public SecondPasterAdapter(Context context, String resDir, EmojiGroup[] emojiGroups) {
        mContext = context;

        resourceDir = resDir;

        pasterList = new ArrayList<>();

        // A null array leaves the list empty, and then nothing is marked selected.
        if (emojiGroups != null) {
            for (int i = 0; i < emojiGroups.length; i++) {
                pasterList.add(new SelectableItem(emojiGroups[i]));
            }
        }

        selectedIndex = 0;
        if (pasterList != null && pasterList.size() > 0) {
            pasterList.get(selectedIndex).setSelected(true);
        }

        // Ids are plain positions, as getItemId returns its argument.
        setHasStableIds(true);

        loadOptions = new Options();
        loadOptions.height = DisplayUtils.dpToPx(33);
        loadOptions.width = DisplayUtils.dpToPx(33);

        workHandler = new Handler(AppEnvironment.getInstance().getWorkThread().getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    void setResourceDir(String dir) {
        resourceDir = dir;
    }

    void replaceItems(List<SelectableItem> list) {
        // Copies the caller's entries, so later changes to that list don't reach the adapter.
        List<SelectableItem> newItems = new ArrayList<>();

        for (SelectableItem item : list) {
            newItems.add(item);
        }

        pasterList = newItems;

        // Marks the entry at the old selectedIndex in the new list; flags set on other entries are
        // left as they came in.
        if (pasterList != null && pasterList.size() > 0) {
            pasterList.get(selectedIndex).setSelected(true);
        }

        notifyDataSetChanged();
    }

    /**
     * Same count as getItemCount, 0 when the list is null.
     */
    public int getSize() {
        if (pasterList != null) {
            return pasterList.size();
        }

        return 0;
    }

    // ===============================================listener

    interface OnPasterSelectedListener {
        void onPasterSelected(int position);
    }

    OnPasterSelectedListener selectListener;

    void setSelectListener(OnPasterSelectedListener listener) {
        selectListener = listener;
    }

    // ==========================================change layout mode
    void setLayoutMode(int mode) {
        layoutMode = mode;

        notifyDataSetChanged();
    }

    //==================================================setSelected
    void selectItem(int postion) {
        // Picking the current index does nothing. Otherwise every flag is cleared before the new
        // one is set, so at most this entry stays selected, and all rows are rebound.
        if (postion != selectedIndex) {
            for (SelectableItem item : pasterList) {
                if (item.isSelected()) {
                    item.setSelected(false);
                }
            }

            pasterList.get(postion).setSelected(true);
            selectedIndex = postion;

            notifyDataSetChanged();
        }
    }

    /**
     * viewholder
     */
    class SecondPasterViewHolder extends RecyclerView.ViewHolder {
        ImageView pasterImage;
        RelativeLayout itemLayout;

        public SecondPasterViewHolder(View itemView) {
            super(itemView);
            pasterImage = (ImageView) itemView.findViewById(R.id.iv_second_paster_item);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_second_paster_item);
        }
    }


    class SecondPasterClickListener implements View.OnClickListener {
        /**
         * Adapter position captured when the row was bound.
         */
        int position;

        SecondPasterClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View view) {
            // Selection is updated before the listener runs, so the listener already sees the new
            // state.
            selectItem(position);

            if (selectListener != null) {
                selectListener.onPasterSelected(position);
            }
            notifyDataSetChanged();
        }
    }


    // ================================================必须重写的方法

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.second_paster_item, null);
        // Item views are inflated without a parent, so their 48 by 50 dp size is set here.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(50));
        view.setLayoutParams(params);

        return new SecondPasterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The url is resourceDir followed by the entry's path. With an empty resourceDir no load
        // starts, and a recycled view keeps the bitmap it already had.
        if (!StringUtils.isEmpty(resourceDir)) {
            loadPasterImage(resourceDir + pasterList.get(position).getPath(), ((SecondPasterViewHolder) holder).pasterImage);
        }

        RelativeLayout.LayoutParams params = null;

        if (layoutMode == 0) {
            params = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(50));
        } else {
            params = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(50));
        }

        ((SecondPasterViewHolder) holder).itemLayout.setLayoutParams(params);

        // The ImageView's selected state follows the entry's flag, so a state-based drawable can
        // show the highlight.
        if (pasterList.get(position).isSelected()) {
            ((SecondPasterViewHolder) holder).pasterImage.setSelected(true);
        } else {
            ((SecondPasterViewHolder) holder).pasterImage.setSelected(false);
        }

        ((SecondPasterViewHolder) holder).itemLayout.setOnClickListener(new SecondPasterClickListener(position));
    }

    @Override
    public int getItemCount() {
        if (pasterList != null && pasterList.size() > 0) {
            return pasterList.size();
        } else {
            return 0;
        }
    }

    /**
     * Holds the target view. requestUrl is filled in by loadPasterImage after construction, and
     * while it is null no bitmap is shown.
     */
    class ImageLoadCallback implements LoadCallback {

        ImageView imageView;
        String requestUrl;

        public ImageLoadCallback(ImageView view) {
            imageView = view;
        }

        @Override
        public void onLoaded(final String url, final Bitmap bitmap) {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The tag check drops results for views that were rebound to another entry
                    // while the load ran.
                    if (bitmap != null && requestUrl != null && requestUrl.equals(imageView.getTag(R.id.iv_second_paster_item))) {
                        // Scaled to the 33 dp square from loadOptions whatever size the loader
                        // returned.
                        final Bitmap scaleBitmap = BitmapUtils.scaleBitmap(bitmap, loadOptions.width, loadOptions.height);
                        Logger.i(TAG, "bitmap:" + bitmap.getWidth() + "  scaleBitmap:" + scaleBitmap.getWidth());
                        imageView.setImageBitmap(scaleBitmap);
                    }
                }
            });

        }
    }

    void loadPasterImage(final String url, final ImageView imageView) {
        Logger.i("loadBitmap", "url:" + url);
        // The tag is set on the calling thread before the load is posted, so a rebind replaces it
        // before an older result can arrive.
        imageView.setTag(R.id.iv_second_paster_item, url);

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageLoadCallback callback = new ImageLoadCallback(imageView);
                callback.requestUrl = url;
                ImageLoader.getInstance().load(url, loadOptions, PathManager.getImageCachePath(), callback);
            }
        });
    }

    /**
     * Positions serve as stable ids, so an id changes when entries move.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }
}
