package com.draletro.beauty.camera.controller.main.setting;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draletro.beauty.R;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.storage.SettingStore;
import com.lemon.faceu.plugin.camera.grid.GridConfigProvider;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * The settings bar of the camera page: the entry (tv_camera_setting) opens and closes the settings
 * panel (layout_camera_setting); setting values are kept in the app's settings store so they last
 * between starts, and those that act on the page at once (torch, fast photo, the ratio item's
 * layout) go to the CameraSettingCallback.
 */
public class SettingControllerImpl implements SettingController {
    private static final String TAG = "SettingControllerImpl";
    static final int SETTING_FLASH = 1;
    static final int SETTING_RATIO = 2;
    static final int SETTING_COUNTDOWN = 3;
    static final int SETTING_TOUCH_CAPTURE = 4;
    static final int SETTING_FAST_PHOTO = 5;
    static final int SETTING_FRONT_FLASH = 6;
    static final int SETTING_TORCH = 7;
    private static final String KEY_PREFIX = "camera_setting_";

    private final CameraSettingCallback callback;
    private final TextView entryView;
    private final View panel;
    /** The panel's items by setting id, and each item's labels by value. */
    private final SparseArray<TextView> items = new SparseArray<>();
    private final SparseArray<String[]> labels = new SparseArray<>();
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
                if (showing) {
                    EventBus.getInstance().dispatchEvent(new Event("SettingContentShowTriggerEvent"));
                }
            }
        });
        panel = root.findViewById(R.id.ll_camera_setting_panel);
        bindItem(R.id.tv_setting_flash, SETTING_FLASH, R.array.camera_setting_flash);
        bindItem(R.id.tv_setting_ratio, SETTING_RATIO, R.array.camera_setting_ratio);
        bindItem(R.id.tv_setting_countdown, SETTING_COUNTDOWN, R.array.camera_setting_countdown);
        bindItem(R.id.tv_setting_touch_capture, SETTING_TOUCH_CAPTURE, R.array.camera_setting_touch_capture);
        bindItem(R.id.tv_setting_fast_photo, SETTING_FAST_PHOTO, R.array.camera_setting_fast_photo);
        bindItem(R.id.tv_setting_front_flash, SETTING_FRONT_FLASH, R.array.camera_setting_front_flash);
        bindItem(R.id.tv_setting_torch, SETTING_TORCH, R.array.camera_setting_torch);
    }

    private void bindItem(int viewId, final int id, int labelsRes) {
        TextView item = (TextView) panel.findViewById(viewId);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(id);
            }
        });
        items.put(id, item);
        labels.put(id, panel.getResources().getStringArray(labelsRes));
    }

    /**
     * A tap moves the item's setting on to its next value, after the last back to the first: the
     * ratio item through the layouts 0 (9:16), 1 (3:4), 2 (1:1), 3 (round) and the fast grid (-1),
     * which the page takes at once and reads again from config 159 at its next start; the countdown
     * through off, 3 s and 7 s; the others off and on.
     */
    private void onItemClick(int id) {
        int count = labels.get(id).length;
        if (id == SETTING_RATIO) {
            gridId = (gridId + 2) % count - 1;
            AppEnvironment.getInstance().getConfigStorage().setInt(159, gridId);
            // ratio type 1: the grid id maps straight to its label, as the page derives it
            callback.onRatioChanged(1, gridId);
        } else {
            setSettingValue(id, (getSettingValue(id) + 1) % count);
        }
        updateItems();
    }

    /**
     * Each item shows its setting's value; an item whose setting is on (the ratio item: on the
     * fast grid) is selected.
     */
    private void updateItems() {
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            int value = id == SETTING_RATIO ? gridId + 1 : getSettingValue(id);
            items.valueAt(i).setText(labels.get(id)[value]);
            items.valueAt(i).setSelected(id == SETTING_RATIO ? gridId == GridConfigProvider.FAST_GRID_ID : value != 0);
        }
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
        updateItems();
    }

    /**
     * Without front flash the front light item is taken off the panel.
     */
    @Override
    public void setFrontFlashSupported(boolean supported) {
        frontFlashSupported = supported;
        items.get(SETTING_FRONT_FLASH).setVisibility(supported ? View.VISIBLE : View.GONE);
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
        updatePanel();
    }

    private void updatePanel() {
        panel.setVisibility(isShowing() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setContentHidden(boolean hidden) {
        contentHidden = hidden;
        updatePanel();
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
        updatePanel();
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
