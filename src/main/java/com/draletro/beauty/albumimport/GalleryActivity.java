/*
 * Full-screen activity that shows one picture by hosting a GalleryPictureFragment in the content
 * container. initContent reads the file path from the launching intent. onStart then adds a
 * fragment carrying that path, but only if the container holds no fragment yet. System UI is set
 * up in onCreate and refreshed on focus changes, and the back key is forwarded to the fragment.
 */
package com.draletro.beauty.albumimport;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.lemon.faceu.common.util.SystemUiUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.uimodule.lazy.BaseActivity;

public class GalleryActivity extends BaseActivity {

    private String filePath;
    private GalleryFragment galleryFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gallery_preview;
    }

    @Override
    protected void initContent(FrameLayout baseView, Bundle savedInstanceState) {
        // Null when the intent has no "file_path" extra, in which case the fragment receives a
        // null path.
        filePath = getIntent().getStringExtra("file_path");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reusing a fragment the fragment manager already restored after recreation avoids adding
        // a second copy to the container.
        galleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content_container);
        if (galleryFragment == null) {
            Bundle args = new Bundle();
            args.putString("file_path", filePath);
            galleryFragment = new GalleryPictureFragment();
            galleryFragment.setFullScreen(true);
            galleryFragment.disableTransition();
            galleryFragment.setArguments(args);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fl_content_container, galleryFragment);
            ft.commit();
        }
    }

    @Override
    protected boolean useDefaultSystemUi() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUiUtils.setup(GalleryActivity.this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SystemUiUtils.onFocusChanged(this, hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed even when no fragment exists, so Activity's default back
        // handling does not run. Only the fragment reacts.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (galleryFragment != null) {
                galleryFragment.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
