package com.draletro.beauty.camera.controller.main.setting;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draletro.beauty.R;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.storage.SettingStore;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * The settings bar of the camera page: the entry (tv_camera_setting) opens and closes the settings
 * panel; setting values are kept in the app's settings store so they last between starts, and
 * those that act on the page at once (torch, fast photo) go to the CameraSettingCallback.
 */
public class SettingControllerImpl implements SettingController {
    private static final String TAG = "SettingControllerImpl";
    static final int SETTING_FAST_PHOTO = 5;
    static final int SETTING_FRONT_FLASH = 6;
    static final int SETTING_TORCH = 7;
    private static final String KEY_PREFIX = "camera_setting_";

    private final CameraSettingCallback callback;
    private final TextView entryView;
    private boolean showing;
    private boolean contentHidden;
    private boolean frontFlashSupported = true;
    private int gridId;

    public SettingControllerImpl(View root, CameraSettingCallback callback) {
        this.callback = callback;
        entryView = (TextView) root.findViewById(R.id.tv_camera_setting);
        entryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowing(!showing);
            }
        });
    }

    private SettingStore store() {
        return AppEnvironment.getInstance().getSysStorage();
    }

    @Override
    public void initLayout() {
        callback.updateRatioStyle();
        callback.onFastPhotoChanged(isSettingOn(SETTING_FAST_PHOTO));
    }

    @Override
    public boolean isSettingOn(int id) {
        return getSettingValue(id) != 0;
    }

    @Override
    public int getSettingValue(int id) {
        if (id == SETTING_FRONT_FLASH && !frontFlashSupported) {
            return 0;
        }
        return store().getInt(KEY_PREFIX + id, 0);
    }

    /**
     * A setting changed on the panel; the torch and fast photo take effect on the page at once.
     */
    public void setSettingValue(int id, int value) {
        store().setInt(KEY_PREFIX + id, value);
        Logger.i(TAG, "setting " + id + " = " + value);
        if (id == SETTING_TORCH) {
            callback.onTorchSettingChanged(value != 0);
        } else if (id == SETTING_FAST_PHOTO) {
            callback.onFastPhotoChanged(value != 0);
        }
    }

    @Override
    public void setItemIcon(int item, int iconRes) {
        entryView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
    }

    @Override
    public void setGridId(int gridId) {
        this.gridId = gridId;
    }

    @Override
    public void setFrontFlashSupported(boolean supported) {
        frontFlashSupported = supported;
    }

    @Override
    public void setEntryVisible(boolean visible) {
        entryView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            setShowing(false);
        }
    }

    @Override
    public boolean isShowing() {
        return showing && !contentHidden;
    }

    private void setShowing(boolean show) {
        showing = show;
        entryView.setSelected(show);
    }

    @Override
    public void setContentHidden(boolean hidden) {
        contentHidden = hidden;
    }

    @Override
    public void hideContent() {
        setShowing(false);
    }

    @Override
    public void resetContent() {
        contentHidden = false;
        setShowing(false);
    }

    @Override
    public void hideViews() {
        entryView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showViews() {
        entryView.setVisibility(View.VISIBLE);
        entryView.setAlpha(1.0F);
    }

    @Override
    public void setViewsAlpha(float alpha) {
        entryView.setAlpha(alpha);
    }

    @Override
    public void onVisible() {
        contentHidden = false;
    }

    @Override
    public void onCameraSwitch() {
        setShowing(false);
    }

    @Override
    public void onPanelShow() {
        setShowing(false);
    }

    @Override
    public void onTabChanged() {
        setShowing(false);
    }

    @Override
    public void handlePanelTouch() {
        setShowing(false);
    }

    /**
     * An open settings panel closes first instead of the filter panel opening.
     */
    @Override
    public boolean handleFilterOpen() {
        return closeIfShowing();
    }

    @Override
    public boolean handleTouch(MotionEvent ev) {
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN && isShowing();
    }

    @Override
    public boolean handleSingleTap(MotionEvent ev) {
        return closeIfShowing();
    }

    @Override
    public boolean handleFlingLeft() {
        return closeIfShowing();
    }

    @Override
    public boolean handleFlingRight() {
        return closeIfShowing();
    }

    /**
     * Back closes an open panel.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && closeIfShowing();
    }

    private boolean closeIfShowing() {
        if (!isShowing()) {
            return false;
        }
        setShowing(false);
        return true;
    }
}
