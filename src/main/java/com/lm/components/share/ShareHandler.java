/*
 * Template for share targets: each public share method first points the dispatcher at this
 * handler's listener, then asks isAppInstalled. Only when that returns true does it call the
 * matching doShare hook that subclasses implement. Subclasses report results through
 * ShareListenerDispatcher. isPackageInstalled gives them a shared install check that still works
 * when the package list is restricted.
 */
package com.lm.components.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * 分享抽象类
 */
public abstract class ShareHandler implements Sharer {

    private String title;

    /**
     * Defaults to a no-op listener so callbacks can be invoked without null checks; the
     * constructor replaces it only with a non-null argument.
     */
    @NonNull
    private ShareListener listener = new ShareListener() {
        @Override
        public void onNotInstalled() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int errorCode, String msg) {
        }
    };

    public ShareHandler() {
    }

    public ShareHandler(@Nullable ShareListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public final void shareImage(@NonNull String path, @NonNull Bitmap preview,
                                 String title, String description) {

        // Must come before isAppInstalled, since that call may already report
        // ERROR_ACTIVITY_FINISHED through the dispatcher; a finished Activity then yields onError
        // followed by onNotInstalled.
        ShareListenerDispatcher.getInstance().setListener(listener);

        if (!isAppInstalled()) {
            listener.onNotInstalled();
            return;
        }
        doShareImage(path, preview, title, description);
    }

    protected abstract void doShareImage(String path, Bitmap preview, String title, String description);

    @Override
    public final void shareImageAndText(@NonNull String path, String text, Bitmap previewBitmap, String title, String description) {

        ShareListenerDispatcher.getInstance().setListener(listener);

        if (!isAppInstalled()) {
            ShareListenerDispatcher.getInstance().onNotInstalled();
            return;
        }
        doShareImageAndText(path, text, previewBitmap, title, description);
    }

    protected abstract void doShareImageAndText(@NonNull String path, String text,
                                                Bitmap previewBitmap, String title, String description);

    /**
     * Unlike shareImage and shareImageAndText, this method and shareText are not final, so a
     * subclass override can bypass the listener registration and the install check.
     */
    @Override
    public void shareLink(@NonNull String link, String thumbPath, String title, String description, boolean isNativeH5) {

        ShareListenerDispatcher.getInstance().setListener(listener);

        if (!isAppInstalled()) {
            ShareListenerDispatcher.getInstance().onNotInstalled();
            return;
        }

        doShareLink(link, thumbPath, title, description, isNativeH5);
    }

    protected abstract void doShareLink(@NonNull String link, String thumbPath,
                                        String title, String description, boolean isNativeH5);

    @Override
    public void shareText(@NonNull String text) {

        ShareListenerDispatcher.getInstance().setListener(listener);

        if (!isAppInstalled()) {
            ShareListenerDispatcher.getInstance().onNotInstalled();
            return;
        }

        doShareText(text);
    }

    protected abstract void doShareText(@NonNull String text);

    /**
     * Scans getInstalledPackages for an exact name match and returns false when the list is null
     * or lacks the name. If the list holds only this app, for example the own package alone while
     * another name is asked for, it falls back to checkPackageExists.
     */
    protected static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        // 只能看到自身时（无权限读取应用列表），改为直接查询该包
        if (packages != null && packages.size() == 1) {
            if (packages.get(0).packageName.equals(context.getPackageName())) {
                return checkPackageExists(context, packageName);
            }
        }
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks for the single package directly; NameNotFoundException means it is absent, so the
     * result is false.
     */
    private static boolean checkPackageExists(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
