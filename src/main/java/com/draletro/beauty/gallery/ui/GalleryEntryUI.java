package com.draletro.beauty.gallery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.draletro.beauty.uimodule.lazy.BaseActivity;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * The album screen: a grid of the phone's pictures and videos (ThumbPreviewFragment) for the
 * folder and media type its starter puts in the intent (folder_name, query_media_type,
 * get_path_mode, enter_page, ...; the intent's extras are the grid's arguments). A starter that
 * names no query_biz_type gets the plain album (type 1), where a tap opens the item; type 2 is
 * the picker that hands the picked path back. Closing the grid closes the screen.
 */
public class GalleryEntryUI extends BaseActivity implements ThumbPreviewFragment.HostCallback {

    private static final String TAG = "GalleryEntryUI";

    static final String KEY_QUERY_BIZ_TYPE = "query_biz_type";
    static final int BIZ_TYPE_ALBUM = 1;

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void initContent(FrameLayout contentLayout, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // the grid comes back with the restored fragments
            return;
        }
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        if (!args.containsKey(KEY_QUERY_BIZ_TYPE)) {
            args.putInt(KEY_QUERY_BIZ_TYPE, BIZ_TYPE_ALBUM);
        }
        Logger.i(TAG, "album opened from %s", args.getString("enter_page"));
        startFragment(0, ThumbPreviewFragment.class, args);
    }

    @Override
    public void onPreviewClosed() {
        finish();
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // the grid itself finished (Back with nothing left to close): its code and data go to the starter
        setResult(resultCode, data != null ? new Intent().putExtras(data) : null);
        finish();
    }
}
