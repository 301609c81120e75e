/*
 * Lays out PasterGroups as rows: each group gets a title row and then rows of four paster cells.
 * Adapter positions are mapped to a group and row by summing each group's row count. Thumbnails
 * come from AppEnvironment's bitmap cache or are loaded on the work thread, and their callbacks go
 * into a 50-entry LruCache whose removals cancel the pending load. A click marks a cell selected
 * and, for .png paths, loads a 140 dp image. PngLoadCallback then clears the selection on the main
 * thread and hands the bitmap to resultListener, or reports failure to loadFailedListener.
 * currentPath, currentPaster and currentPosition hold the one pending selection shared by the
 * click handler, loadPngPaster, PngLoadCallback and cancelLoading.
 */
package com.draletro.beauty.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.image.ImageConfig.Options;
import com.lemon.faceu.common.image.ImageLoader;
import com.lemon.faceu.common.paster.PasterItem;
import com.lemon.faceu.common.storage.PathManager;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.common.image.BitmapLoader.LoadCallback;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.R;

import java.util.ArrayList;
import java.util.List;

public class ThirdPasterAdapter extends RecyclerView.Adapter {

    static final String TAG = "ThirdPasterAdapter";
    Context mContext;
    /**
     * Groups in display order; replaceGroups swaps the list on the main thread.
     */
    List<PasterGroup> pasterGroups;
    String resourceDir;

    /**
     * The latest thumbnail callback, and the callback of the latest full-size load that a later
     * click cancels.
     */
    ItemImageCallback bitmapCallback;
    PngLoadCallback pngCallback;

    /**
     * Sum of all groups' row counts; updateItemCount must run whenever pasterGroups changes or
     * positions go out of step.
     */
    int itemCount;
    int layoutMode;

    /**
     * Thumbnails are requested at 51 dp square and full-size pasters at 140 dp square.
     */
    Options thumbOptions;
    Options pngOptions;

    Handler workHandler;
    Handler mainHandler;

    interface OnLoadFailedListener {
        void onLoadFailed();
    }

    OnLoadFailedListener loadFailedListener;

    /**
     * Keyed by the full thumbnail url.
     */
    LruCache<String, ItemImageCallback> bitmapCache;

    void cacheCallback(String url, ItemImageCallback callback) {
        // Only the first callback for a url is stored, so a later callback for the same url is not
        // cancelled on eviction.
        if (bitmapCache.get(url) == null) {
            bitmapCache.put(url, callback);
        }
    }

    public ThirdPasterAdapter(Context context, List<PasterGroup> groups, String resDir, OnLoadFailedListener listener) {
        mContext = context;
        pasterGroups = groups;
        resourceDir = resDir;
        updateItemCount();

        setHasStableIds(true);

        workHandler = new Handler(AppEnvironment.getInstance().getWorkThread().getLooper());
        mainHandler = new Handler(Looper.getMainLooper());

        thumbOptions = new Options();
        thumbOptions.height = DisplayUtils.dpToPx(51);
        thumbOptions.width = DisplayUtils.dpToPx(51);

        pngOptions = new Options();
        pngOptions.height = DisplayUtils.dpToPx(140);
        pngOptions.width = DisplayUtils.dpToPx(140);

        loadFailedListener = listener;


        // evicted callbacks have their pending loads cancelled
        bitmapCache = new LruCache<String, ItemImageCallback>(50) {
            @Override
            protected void entryRemoved(boolean evicted, String key, ItemImageCallback oldValue, ItemImageCallback newValue) {
                onRemoved(evicted, key, oldValue, newValue);
            }

            // Runs for every removal, not only evictions, as the evicted flag is not checked. It
            // cancels the load for the key that used the removed callback, then falls back to
            // LruCache's default handling.
            protected void onRemoved(boolean evicted, String key, ItemImageCallback oldValue, ItemImageCallback newValue) {
                ImageLoader.getInstance().cancel(key, PathManager.getImageCachePath(), oldValue);

                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
    }

    public void setLayoutMode(int mode) {
        layoutMode = mode;
        notifyDataSetChanged();
    }

    int mScrollState = RecyclerView.SCROLL_STATE_IDLE;

    public void setScrollState(int state) {
        mScrollState = state;

        switch (mScrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:

        }
    }

    /**
     * Drops the pending selection and rebinds its row, then asks ImageLoader to cancel all pending
     * loads, thumbnails included.
     */
    public void cancelLoading() {

        if (currentPaster != null) {
            currentPaster.setSelected(false);
            currentPaster = null;
        }
        currentPath = null;
        // currentPosition is -1 after a full-size load has finished, so no row is refreshed then.
        if (currentPosition >= 0) {
            notifyItemChanged(currentPosition);
        }

        ImageLoader.getInstance().cancelAll();

    }


    public void setResourceDir(String dir) {
        resourceDir = dir;
    }

    public void replaceGroups(List<PasterGroup> list) {

        // Copied on the calling thread, then swapped on the main thread, so pasterGroups,
        // itemCount and the notify change together on the UI thread.
        final List<PasterGroup> newGroups = new ArrayList<>();

        for (PasterGroup group : list) {
            newGroups.add(group);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pasterGroups = newGroups;
                updateItemCount();
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Only the Bitmap overload is called in this adapter.
     */
    interface OnPasterLoadedListener {
        void onPasterLoaded(PasterItem item, Picture picture);

        void onPasterLoaded(PasterItem item, Bitmap bitmap);
    }

    OnPasterLoadedListener resultListener;

    void setResultListener(OnPasterLoadedListener listener) {
        resultListener = listener;
    }

    // ===============================================viewholder

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemsLayout;
        /**
         * Four slots, matching PasterGroup.COLUMN_COUNT.
         */
        ImageView[] itemImages = new ImageView[4];
        RelativeLayout[] itemContainers = new RelativeLayout[4];
        ProgressBar[] itemProgressBars = new ProgressBar[4];

        TextView titleView;
        RelativeLayout titleLayout;


        RelativeLayout moreLayout;

        /**
         * Only the views of the given type are looked up, and the rest stay null, so binding must
         * go by the same type.
         */
        public GalleryViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == VIEW_TYPE_PASTER) {
                itemsLayout = (LinearLayout) itemView.findViewById(R.id.ll_gallery_item_paster);
                itemImages[0] = (ImageView) itemView.findViewById(R.id.iv_gallery_item_one);
                itemImages[1] = (ImageView) itemView.findViewById(R.id.iv_gallery_item_two);
                itemImages[2] = (ImageView) itemView.findViewById(R.id.iv_gallery_item_three);
                itemImages[3] = (ImageView) itemView.findViewById(R.id.iv_gallery_item_four);
                itemContainers[0] = (RelativeLayout) itemView.findViewById(R.id.rl_gallery_item_one);
                itemContainers[1] = (RelativeLayout) itemView.findViewById(R.id.rl_gallery_item_two);
                itemContainers[2] = (RelativeLayout) itemView.findViewById(R.id.rl_gallery_item_three);
                itemContainers[3] = (RelativeLayout) itemView.findViewById(R.id.rl_gallery_item_four);
                itemProgressBars[0] = (ProgressBar) itemView.findViewById(R.id.pb_gallery_item_one);
                itemProgressBars[1] = (ProgressBar) itemView.findViewById(R.id.pb_gallery_item_two);
                itemProgressBars[2] = (ProgressBar) itemView.findViewById(R.id.pb_gallery_item_three);
                itemProgressBars[3] = (ProgressBar) itemView.findViewById(R.id.pb_gallery_item_four);
            } else if (viewType == VIEW_TYPE_MORE) {
                moreLayout = (RelativeLayout) itemView.findViewById(R.id.ll_gallery_click_more);
            } else if (viewType == VIEW_TYPE_TITLE) {
                titleView = (TextView) itemView.findViewById(R.id.tv_gallery_paster_title);
                titleLayout = (RelativeLayout) itemView.findViewById(R.id.rl_gallery_paster_title);
            }
        }
    }

    class ItemImageCallback implements LoadCallback {

        String url;
        ImageView imageView;
        RelativeLayout container;

        public ItemImageCallback(String url, ImageView imageView, RelativeLayout container) {
            this.url = url;
            this.imageView = imageView;
            this.container = container;
        }

        @Override
        public void onLoaded(final String url, final Bitmap bitmap) {
            // onBindViewHolder tags views with the bare item path, hence the resourceDir prefix in
            // the check. A change of resourceDir between request and result also makes the check
            // fail.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // the view may have been rebound to another item meanwhile
                    if (bitmap != null && url.equals(resourceDir + imageView.getTag().toString())) {
                        imageView.setImageBitmap(bitmap);
                        // Removes the loading background that onBindViewHolder set while the
                        // thumbnail was missing.
                        container.setBackgroundResource(0);
                    }
                }
            });
        }
    }


    static final int VIEW_TYPE_PASTER = 0;
    static final int VIEW_TYPE_MORE = 1;
    static final int VIEW_TYPE_TITLE = 2;

    /**
     * Passes the computed type through. It is -1 when there are no groups, and itemCount is then
     * 0.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = getViewType(position);
        if (viewType == VIEW_TYPE_PASTER) {
            return VIEW_TYPE_PASTER;
        } else if (viewType == VIEW_TYPE_MORE) {
            return VIEW_TYPE_MORE;
        } else if (viewType == VIEW_TYPE_TITLE) {
            return VIEW_TYPE_TITLE;
        }

        return -1;
    }

    /**
     * While true, binding leaves every cell without a click listener; PngLoadCallback sets it back
     * to false.
     */
    boolean selectionLocked = false;

    class ThirdPasterClickListener implements View.OnClickListener {
        String pasterPath;
        PasterItem pasterItem;
        /**
         * Adapter row position, used to rebind that row; it is not the item's index in its group.
         */
        int position;

        ThirdPasterClickListener(String path, PasterItem item, int pos) {
            pasterPath = path;
            pasterItem = item;
            position = pos;
        }

        @Override
        public void onClick(View view) {

            // Deselects the pending paster, cancels its full-size load if its path has .png, and
            // rebinds its row before the new pick starts.
            if (!StringUtils.isEmpty(currentPath) && currentPaster != null) {
                currentPaster.setSelected(false);
                if (currentPath.contains(".png")) {
                    ImageLoader.getInstance().cancel(currentPath, PathManager.getImageCachePath(), pngCallback);
                }
                notifyItemChanged(currentPosition);

            }
            // pasterItem is null for cells past the end of the group.
            if (pasterItem != null) {
                pasterItem.setSelected(true);
                notifyItemChanged(position);
                loadPngPaster(pasterItem, position);
            }
        }
    }

    /**
     * Full url, item and row of the pending pick. PngLoadCallback resets them to null, null and
     * -1.
     */
    String currentPath;
    PasterItem currentPaster;
    int currentPosition;

    /**
     * The current fields are set at once on the calling thread, so a later click or cancel sees
     * this selection; the load is skipped if it was replaced or cancelled first. Only .png paths
     * start a load; other items stay selected until the next click or cancelLoading.
     */
    void loadPngPaster(final PasterItem paster, final int position) {
        currentPath = resourceDir + paster.getPath();
        currentPaster = paster;
        currentPosition = position;
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentPaster != paster) {
                    return;
                }

                if (paster.getPath().contains(".png")) {
                    // Stored so that the next click can cancel this load; it is written on the
                    // work thread.
                    pngCallback = new PngLoadCallback(paster, position);
                    // The url equals currentPath, so the click handler's cancel call names this
                    // same load.
                    ImageLoader.getInstance().load(resourceDir + paster.getPath(), pngOptions, PathManager.getImageCachePath(), pngCallback);
                }
            }
        });
    }

    class PngLoadCallback implements LoadCallback {
        /**
         * Item and row of the load, used to deselect and rebind that row when the result arrives.
         */
        PasterItem pasterItem;
        int position;

        public PngLoadCallback(PasterItem item, int pos) {
            pasterItem = item;
            position = pos;
        }

        @Override
        public void onLoaded(final String url, final Bitmap bitmap) {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Deselects and unlocks before notifying, so the rebind shows the cell idle
                    // with its click listener back.
                    pasterItem.setSelected(false);
                    selectionLocked = false;
                    notifyItemChanged(position);

                    // A missing resultListener or a null bitmap both go to loadFailedListener,
                    // which is called without a null check and so must be set.
                    if (resultListener != null && bitmap != null) {
                        resultListener.onPasterLoaded(pasterItem, bitmap);
                    } else {
                        loadFailedListener.onLoadFailed();
                    }

                    // Clears the pending pick, so cancelLoading afterwards refreshes no row.
                    currentPath = null;
                    currentPaster = null;
                    currentPosition = -1;
                }
            });
        }
    }


    // =====================================================overrideMethods

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are 70 dp for pasters, 60 dp for the more row and 50 dp for titles; any other type
        // gives null.
        if (viewType == VIEW_TYPE_PASTER) {
            View view = View.inflate(mContext, R.layout.gallery_item_paster, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(70));
            view.setLayoutParams(params);
            return new GalleryViewHolder(view, VIEW_TYPE_PASTER);
        } else if (viewType == VIEW_TYPE_MORE) {
            View view = View.inflate(mContext, R.layout.gallery_click_more, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(60));
            view.setLayoutParams(params);
            return new GalleryViewHolder(view, VIEW_TYPE_MORE);
        } else if (viewType == VIEW_TYPE_TITLE) {
            View view = View.inflate(mContext, R.layout.gallery_paster_title, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(50));
            view.setLayoutParams(params);
            return new GalleryViewHolder(view, VIEW_TYPE_TITLE);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PasterGroup group = getGroup(position);
        if (getViewType(position) == VIEW_TYPE_PASTER) {
            // At least 1 here, as row 0 is the title, and it serves directly as getItemPath's
            // 1-based row.
            int positionInGroup = getPositionInGroup(position);
            for (int i = 0; i < PasterGroup.COLUMN_COUNT; i++) {
                ((GalleryViewHolder) holder).itemContainers[i].setBackgroundResource(0);

                String itemPath = group.getItemPath(positionInGroup, i, true);
                PasterItem item = group.getItem(positionInGroup, i);

                // A loading item is dimmed and gets a progress bar; otherwise both go back to
                // normal.
                if (item != null && item.isLoading()) {
                    ((GalleryViewHolder) holder).itemProgressBars[i].setVisibility(View.VISIBLE);
                    ((GalleryViewHolder) holder).itemImages[i].setAlpha((float) 0.1); //设置为透明状态
                } else {
                    ((GalleryViewHolder) holder).itemProgressBars[i].setVisibility(View.GONE);
                    ((GalleryViewHolder) holder).itemImages[i].setAlpha((float) 1.0);
                }


                ((GalleryViewHolder) holder).itemImages[i].setTag(itemPath);

                if (selectionLocked) {
                    ((GalleryViewHolder) holder).itemContainers[i].setOnClickListener(null);
                } else {
                    // Placeholder cells past the end of the group get no click listener.
                    if (!itemPath.equals("image_white_background.png")) {
                        ((GalleryViewHolder) holder).itemContainers[i].setOnClickListener(new ThirdPasterClickListener(itemPath, item, position));
                    } else {
                        ((GalleryViewHolder) holder).itemContainers[i].setOnClickListener(null);
                    }
                }

                // A synchronous cache lookup; a hit shows at once without posting a load.
                Bitmap bitmap = AppEnvironment.getInstance().getBitmap(resourceDir + itemPath, PathManager.getImageCachePath(), thumbOptions);

                if (bitmap != null) {
                    ((GalleryViewHolder) holder).itemImages[i].setImageBitmap(bitmap);
                } else {
                    ((GalleryViewHolder) holder).itemImages[i].setImageBitmap(null);
                    if (!StringUtils.isEmpty(resourceDir)) {
                        if (!itemPath.equals("image_white_background.png")) {
                            ((GalleryViewHolder) holder).itemContainers[i].setBackgroundResource(R.drawable.bg_gallery_item_load);
                            loadThumbnail(resourceDir + itemPath, ((GalleryViewHolder) holder).itemImages[i], ((GalleryViewHolder) holder).itemContainers[i]);
                        } else {
                            ((GalleryViewHolder) holder).itemContainers[i].setBackgroundResource(0);
                        }
                    }
                }
            }
        } else if (getViewType(position) == VIEW_TYPE_MORE) {


        } else if (getViewType(position) == VIEW_TYPE_TITLE) {
            // Mode 0 insets the title with 24 and 50 dp margins, and mode 1 uses the same insets
            // as padding with zero margins. Other values keep the previous bind's settings.
            if (layoutMode == 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((GalleryViewHolder) holder).titleLayout.getLayoutParams();
                params.leftMargin = DisplayUtils.dpToPx(24);
                params.rightMargin = DisplayUtils.dpToPx(50);
                ((GalleryViewHolder) holder).titleLayout.setLayoutParams(params);
                ((GalleryViewHolder) holder).titleLayout.setPadding(0, 0, 0, 0);
            } else if (layoutMode == 1) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((GalleryViewHolder) holder).titleLayout.getLayoutParams();
                params.leftMargin = 0;
                params.rightMargin = 0;
                ((GalleryViewHolder) holder).titleLayout.setLayoutParams(params);
                ((GalleryViewHolder) holder).titleLayout.setPadding(DisplayUtils.dpToPx(24), 0, DisplayUtils.dpToPx(50), 0);
            }

            ((GalleryViewHolder) holder).titleView.setText(group.getGroupName());
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    // ============================================

    int getViewType(int position) {
        if (pasterGroups != null && pasterGroups.size() > 0) {
            int positionInGroup = getPositionInGroup(position);
            if (positionInGroup == 0) {
                return VIEW_TYPE_TITLE;
            } else {
                return VIEW_TYPE_PASTER;
            }
        }
        return -1;
    }


    int getPositionInGroup(int pos) {
        // Walks running row totals until pos falls inside a group, then subtracts the rows before
        // it. With groups of 4 and 3 rows and pos 5, the totals are 4 then 7, so groupIndex is 1
        // and the result is 5 - 4 = 1, the second group's first paster row.
        int timeCount = 0;
        int groupIndex = 0;
        for (PasterGroup group : pasterGroups) {
            timeCount += group.getItemCount();
            if (pos < timeCount) {
                break;
            }
            groupIndex++;
        }
        int realCount = 0;
        for (int i = 0; i < groupIndex; i++) {
            realCount += pasterGroups.get(i).getItemCount();
        }
        return pos - realCount;
    }

    /**
     * Same running-total walk as getPositionInGroup; a position past the last row gives null.
     */
    PasterGroup getGroup(int pos) {
        int timeCount = 0;
        int index = 0;
        for (PasterGroup paster : pasterGroups) {
            timeCount += paster.getItemCount();
            if (pos < timeCount) {
                return pasterGroups.get(index);
            }
            index++;
        }

        return null;
    }

    /**
     * Sums each group's title and item rows; no groups gives 0.
     */
    void updateItemCount() {
        itemCount = 0;
        if (pasterGroups != null && pasterGroups.size() > 0) {
            for (PasterGroup paster : pasterGroups) {
                itemCount += paster.getItemCount();
            }
        }
    }

    // =======================================

    void loadThumbnail(final String url, final ImageView imageView, final RelativeLayout container) {
        // The callback is built and stored in the LRU on the work thread before the load starts,
        // so an eviction can cancel that load.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                bitmapCallback = new ItemImageCallback(url, imageView, container);
                cacheCallback(url, bitmapCallback);
                ImageLoader.getInstance().load(url, thumbOptions, PathManager.getImageCachePath(), bitmapCallback);
            }
        });
    }
}
