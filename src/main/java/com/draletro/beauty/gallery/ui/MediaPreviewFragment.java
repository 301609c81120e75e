/*
 * The item list is copied from the parent grid fragment when the view is built. If there is no
 * such parent, or it has no items, there are no pages. A horizontal RecyclerView with a
 * PagerSnapHelper works as a pager, and the index label is set again each time scrolling settles.
 * A video page opens a view intent that carries a read grant for the file's URI.
 */
package com.draletro.beauty.gallery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.beauty.gallery.R;
import com.draletro.beauty.gallery.data.MediaData;
import com.draletro.beauty.uimodule.lazy.BaseFragment;
import com.lemon.faceu.common.util.UriUtils;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen view of the album item tapped in the grid, paging through the grid's other items;
 * a video's page plays it in the phone's player when tapped. Back closes it.
 */
public class MediaPreviewFragment extends BaseFragment {

    private static final String TAG = "MediaPreviewFragment";

    /**
     * Empty by default, so the adapter and showIndex still work when the parent gives no items.
     */
    private List<MediaData.MediaItem> items = new ArrayList<>();
    private TextView indexView;

    @Override
    protected int getLayoutId() {
        return R.layout.gallery_media_preview;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments or a missing key start at the first page.
        int position = args != null ? args.getInt("media_item_position", 0) : 0;
        Fragment parent = getParentFragment();
        // A snapshot: later changes to the grid's list don't reach the pager.
        if (parent instanceof ThumbPreviewFragment && ((ThumbPreviewFragment) parent).getCurrentItems() != null) {
            items = new ArrayList<>(((ThumbPreviewFragment) parent).getCurrentItems());
        }
        Logger.i(TAG, "preview %d of %d in %s", position, items.size(),
                args != null ? args.getString("media_album_name") : null);

        indexView = (TextView) root.findViewById(R.id.tv_preview_index);
        root.findViewById(R.id.iv_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView pager = (RecyclerView) root.findViewById(R.id.rv_media_preview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        pager.setAdapter(new PageAdapter());
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // This returns NO_POSITION (-1) when no page is fully visible. showIndex
                    // ignores that value and keeps the old label.
                    showIndex(layoutManager.findFirstCompletelyVisibleItemPosition());
                }
            }
        });
        // A position out of range leaves the pager at its start. For example, position 5 with 3
        // items leaves the label with the layout's own text, because showIndex ignores it as well.
        if (position >= 0 && position < items.size()) {
            pager.scrollToPosition(position);
        }
        showIndex(position);
    }

    private void showIndex(int position) {
        if (position >= 0 && position < items.size()) {
            // For example, position 0 of 12 items shows "1/12".
            indexView.setText((position + 1) + "/" + items.size());
        }
    }

    private void play(MediaData.MediaItem item) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(UriUtils.getUriForFile(new File(item.getPath())), "video/*");
        // Without this grant the player app would get the URI but no permission to read it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Logger.w(TAG, "no player for %s", item.getPath());
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<PageHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PageHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_media_preview_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PageHolder holder, int position) {
            final MediaData.MediaItem item = items.get(position);
            // The screen width is used as the size, so a picture is decoded near full-screen size;
            // videos get ThumbLoader's mini thumbnail whatever the size.
            ThumbLoader.load(holder.image, item, getResources().getDisplayMetrics().widthPixels);
            holder.playMark.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
            // Pictures get a null listener, so a recycled row that last showed a video stops
            // playing on tap.
            holder.itemView.setOnClickListener(item.isVideo() ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(item);
                }
            } : null);
        }
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View playMark;

        PageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_preview_image);
            playMark = itemView.findViewById(R.id.iv_preview_play);
        }
    }
}
