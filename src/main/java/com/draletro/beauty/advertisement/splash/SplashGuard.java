/*
 * Decides whether a splash ad may be requested, as one shared instance. canShowSplash checks four
 * things in order: a smart-beauty condition, a 30-second cool-down that starts at markShown, the
 * storage and camera permissions, and whether any pending id is registered. Callers record a
 * display with markShown and lift the cool-down with resetShown. They add or clear blocking ids
 * with addPendingId and removePendingId.
 */
package com.draletro.beauty.advertisement.splash;

import android.Manifest;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.base.permission.PermissionHelper;
import com.draletro.beauty.smartbeauty.SmartBeautyFacade;
import com.draletro.beauty.smartbeauty.SmartBeautyGroup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

/**
 * 记录开屏广告展示情况 <br>
 * 30s 只能展示一次，展示过不申请相应页面
 *
 */
public class SplashGuard {
    public static final int FLAG_ENABLED = 1 << 0;

    /**
     * Compared against the time elapsed since markShown: 30000 ms is 30 seconds.
     */
    public static final int REQUEST_INTERVAL_MS = 30000;


    private static volatile SplashGuard instance;

    private boolean shownRecently;
    private long lastShownTime;

    private SplashGuard() {
    }

    /**
     * Double-checked locking: the volatile field makes the constructed instance visible to other
     * threads without locking on every call.
     */
    public static SplashGuard getInstance() {
        if (instance == null) {
            synchronized (SplashGuard.class) {
                if (instance == null) {
                    instance = new SplashGuard();
                }
            }
        }
        return instance;
    }

    /**
     * Ids that block the splash while any is present. Because this is a Set, adding the same id
     * twice still needs only one removal.
     */
    Set<Integer> pendingIds = new HashSet<>();

    public void addPendingId(int id) {
        pendingIds.add(id);
    }

    public void removePendingId(int id) {
        pendingIds.remove(id);
    }

    public boolean canShowSplash() {
        SmartBeautyGroup config = SmartBeautyFacade.getInstance().getConfig();
        // Blocked when the smart-beauty config exists and is enabled while the facade reports
        // smart beauty disabled.
        if (config != null && config.isEnabled() && SmartBeautyFacade.getInstance().isSmartBeautyDisabled()) {
            return false;
        }

        // Example: markShown at 10000 ms and a check at 35000 ms gives 25000 < 30000, so this
        // returns false. Calling resetShown lifts the cool-down at once.
        if (shownRecently && System.currentTimeMillis() - lastShownTime < REQUEST_INTERVAL_MS) {
            return false;
        }

        //判断权限，如果 没有权限不申请开屏
        if (!PermissionHelper.hasPermissions(AppEnvironment.getInstance().getContext(),
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                })) {
            return false;
        }

        // Reached only after every earlier check has passed, so the result depends on the pending
        // set alone.
        return pendingIds.isEmpty();
    }

    public void resetShown() {
        shownRecently = false;
    }

    public void markShown() {
        shownRecently = true;
        lastShownTime = System.currentTimeMillis();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SplashState {
    }
}
