/*
 * Hosts an update prompt that the back key cannot dismiss. It copies the picture URL and download
 * URL from the launching intent, plus the localized OK label, into arguments for
 * UpdateVersionFragment, and starts it under REQUEST_FORCE_UPDATE. When that fragment reports back
 * for this request code, the activity may first broadcast a forced logout, depending on the
 * cleartoken extra read at startup, and then finishes.
 */
package com.draletro.beauty.uimodule.forceupdate;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.draletro.beauty.uimodule.R;
import com.draletro.beauty.uimodule.lazy.BaseActivity;

public class ForceUpdateActivity extends BaseActivity {

    static final int REQUEST_FORCE_UPDATE = 1;
    boolean clearToken = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_force_update;
    }

    @Override
    protected void initContent(final FrameLayout frameLayout, Bundle savedInstanceState) {

        Bundle mBundle = new Bundle();
        mBundle.putString(UpdateVersionFragment.PIC_URL_KEY, getIntent().getStringExtra("pic_url"));
        mBundle.putString(UpdateVersionFragment.JUMP_URL_KEY, getIntent().getStringExtra("downloadurl"));
        mBundle.putString(UpdateVersionFragment.OK_TEXT_KEY, getString(R.string.str_ok));

        // Only an int extra of exactly 1 sets the flag. A missing extra defaults to 0, so the
        // logout broadcast is skipped.
        clearToken = 1 == getIntent().getIntExtra("cleartoken", 0);

        startFragment(REQUEST_FORCE_UPDATE, UpdateVersionFragment.class, mBundle);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_FORCE_UPDATE) {
            if (clearToken) {
                //弹窗调用到此处， 需要把session清除一遍
                Intent tint = new Intent();
                // Ordered broadcast with logout_from set to 1, sent before finishing so the
                // session is cleared along with closing this screen.
                tint.setAction("com.lemon.faceu.action.force_offline");
                tint.putExtra("logout_from", 1);
                sendOrderedBroadcast(tint, null);
            }

            // Runs for any result code on this request, whether or not the broadcast was sent.
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it never reaches the default handling that would close the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected boolean isBackAllowed() {
        return false;
    }
}
