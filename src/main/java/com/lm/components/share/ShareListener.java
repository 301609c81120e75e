package com.lm.components.share;

/**
 * 分享状态回调
 */
public interface ShareListener {

    /**
     * 未安装对应应用时触发
     */
    void onNotInstalled();

    /**
     * 取消分享时触发
     */
    void onCancel();
    /**
     * 成功分享时触发
     */
    void onSuccess();

    /**
     * 分享出错时触发
     *
     * @param errorCode 错误码
     * @param msg       错误信息
     */
    void onError(int errorCode, String msg);

}
