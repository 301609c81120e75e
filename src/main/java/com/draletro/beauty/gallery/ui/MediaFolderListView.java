/*
 * Is a full-size frame that hides the list when the frame itself is tapped; it holds one
 * RecyclerView built by init. Folders come from the media manager through the folder listener and
 * are copied into the adaptor. The showing flag is the only state: toggle and the private hide
 * keep the visibility and the listener calls in step with it. init must run before folders can
 * appear, because onFoldersLoaded skips them while there is no adaptor. detach removes the
 * registration that init makes.
 */
package com.draletro.beauty.gallery.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.beauty.gallery.R;
import com.draletro.beauty.gallery.data.GalleryManager;
import com.draletro.beauty.gallery.data.GalleryMediaManager;
import com.draletro.beauty.gallery.data.MediaData;

import java.util.ArrayList;
import java.util.List;

/**
 * The album's folder list that drops over the grid: one row per folder with its cover, name and
 * count. Picking a row tells the listener, then hides the list; a tap beside the list hides it.
 */
public class MediaFolderListView extends FrameLayout implements GalleryMediaManager.FolderListener {

    public interface FolderListListener {
        void onFolderSelected(MediaData.MediaFolder folder);

        /**
         * The list was shown (true) or hidden (false).
         */
        void onShowChanged(boolean show);

        void onStateChanged(boolean changing);

        /**
         * The list is hidden; cancelled when no folder was picked.
         */
        void onHidden(boolean cancelled);
    }

    /**
     * Passed to ThumbLoader.load as the least number of pixels on each cover's shorter side.
     */
    static final int COVER_SIZE = 160;

    private RecyclerView folderList;
    private FolderAdaptor adaptor;
    private FolderListListener listener;
    /**
     * False until toggle shows the list; it changes only in toggle and in the private hide.
     */
    private boolean showing;

    public MediaFolderListView(Context context) {
        super(context);
    }

    public MediaFolderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the list (hidden) and starts listening for the album's folders.
     */
    public void init() {
        folderList = new RecyclerView(getContext());
        folderList.setLayoutManager(new LinearLayoutManager(getContext()));
        adaptor = new FolderAdaptor();
        folderList.setAdapter(adaptor);
        // Opaque rows keep the grid from showing through. Below the rows, which are wrap_content,
        // the frame itself shows and takes the tap that hides the list.
        folderList.setBackgroundColor(0xffffffff);
        addView(folderList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Rows set their own click listeners, so this fires only for taps outside the rows.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        setVisibility(GONE);
        // The manager keeps this view as a listener until detach is called.
        GalleryManager.getMediaManager().addFolderListener(this);
    }

    public void setListener(FolderListListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void hide() {
        hide(true);
    }

    /**
     * Shows the list when hidden, hides it when shown; true when it is now shown.
     */
    public boolean toggle() {
        if (showing) {
            hide(true);
        } else {
            // Set before the listener call, so isShowing already returns true inside
            // onShowChanged.
            showing = true;
            setVisibility(VISIBLE);
            if (listener != null) {
                listener.onShowChanged(true);
            }
        }
        return showing;
    }

    /**
     * Stops listening for folders (the screen is gone).
     */
    public void detach() {
        GalleryManager.getMediaManager().removeFolderListener(this);
    }

    public FolderAdaptor getAdaptor() {
        return adaptor;
    }

    @Override
    public void onFoldersLoaded(List<MediaData.MediaFolder> folders) {
        // Folders that arrive before init are dropped, not kept for later.
        if (adaptor != null) {
            adaptor.setFolders(folders);
        }
    }

    /**
     * Called with cancelled true from hide() and toggle, and with false from a row tap.
     */
    private void hide(boolean cancelled) {
        if (!showing) {
            return;
        }
        showing = false;
        setVisibility(GONE);
        if (listener != null) {
            // onShowChanged(false) always comes before onHidden.
            listener.onShowChanged(false);
            listener.onHidden(cancelled);
        }
    }

    /**
     * Rows of the folder list; the selected folder's row is marked.
     */
    public class FolderAdaptor extends RecyclerView.Adapter<FolderHolder> {

        private List<MediaData.MediaFolder> folders = new ArrayList<>();
        private String selectedName;

        void setFolders(List<MediaData.MediaFolder> folders) {
            // Copied, so later changes to the caller's list don't alter the rows without a notify.
            this.folders = new ArrayList<>(folders);
            notifyDataSetChanged();
        }

        /**
         * Marks the folder of that name as the one shown.
         */
        public void selectFolder(String name) {
            // Matched by name in onBindViewHolder, so every folder with that name is marked.
            selectedName = name;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }

        @Override
        public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_folder_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final FolderHolder holder, int position) {
            final MediaData.MediaFolder folder = folders.get(position);
            holder.name.setText(folder.name);
            holder.count.setText(String.valueOf(folder.getFolderMeta().getCount()));
            holder.itemView.setSelected(folder.name.equals(selectedName));
            MediaData.MediaItem cover = folder.getFolderMeta().getCover();
            if (cover != null) {
                ThumbLoader.load(holder.cover, cover, COVER_SIZE);
            } else {
                // Clearing the tag stops a decode still pending for an earlier cover from being
                // set on this recycled row, since ThumbLoader only sets the bitmap when the tag
                // still equals its path.
                holder.cover.setTag(null);
                holder.cover.setImageDrawable(null);
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is marked and the listener told before the list hides with cancelled
                    // false.
                    selectFolder(folder.name);
                    if (listener != null) {
                        listener.onFolderSelected(folder);
                    }
                    hide(false);
                }
            });
        }
    }

    static class FolderHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView count;

        FolderHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_folder_cover);
            name = (TextView) itemView.findViewById(R.id.tv_folder_name);
            count = (TextView) itemView.findViewById(R.id.tv_folder_count);
        }
    }
}
