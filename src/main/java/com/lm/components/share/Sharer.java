package com.lm.components.share;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/**
 * 分享接口
 */

public interface Sharer {

    /**
     * 分享图片
     *
     * @param path        图片路径
     * @param previewBitmap 预览图
     * @param title       图片标题
     * @param description 图片描述
     */
    void shareImage(@NonNull String path, @NonNull Bitmap previewBitmap, String title, String description);

    /**
     * 分享图片
     *
     * @param path          图片路径
     * @param text          图片旁边文字
     * @param previewBitmap 预览图
     * @param title         图片标题
     * @param description   图片描述
     */
    void shareImageAndText(@NonNull String path, String text, Bitmap previewBitmap, String title, String description);

    /**
     * 分享Link
     *
     * @param link        链接
     * @param thumbPath   链接预览图路径
     * @param title       链接标题
     * @param description 链接描述
     * @param isNativeH5 是否是原生 H5
     */
    void shareLink(@NonNull String link, String thumbPath, String title, String description, boolean isNativeH5);

    /**
     * 分享文字
     *
     * @param text 文字内容
     */
    void shareText(@NonNull String text);

    /**
     * 该平台是否已安装
     */
    boolean isAppInstalled();

    /**
     * 获取分享类型
     */
    ShareType getShareType();
}
