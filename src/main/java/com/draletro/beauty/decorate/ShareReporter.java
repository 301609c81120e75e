/*
 * An abstract SharePanelCallback that turns share-panel callbacks into analytics events through
 * DataReporter, with subclasses supplying the event name and the "way" value. Opening the panel
 * reports a page-entry event carrying camera, face and pose parameters. Choosing a platform
 * reports click_shared_where with the platform key and way. Each remaining callback reports the
 * subclass event with one fixed status value.
 */
package com.draletro.beauty.decorate;

import com.draletro.beauty.basic.filter.posture.state.PostureReport;
import com.draletro.beauty.datareport.camera.CameraReportManager;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.report.FaceReportUtil;
import com.lm.components.share.ShareType;

import data.params.ParamBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享统计器
 */
public abstract class ShareReporter implements SharePanelCallback {

    @Override
    public void showSharePanel() {
        // The camera report params are extended with face info, then pose info, before the event
        // is sent.
        DataReporter.reportEvent("picture_enter_share_page", PostureReport.appendPoseInfo(FaceReportUtil.appendFaceInfo(CameraReportManager.getReportParams(1))));
    }

    @Override
    public void enableShareType(ShareType shareType) {
        // Sized for the two entries put into it.
        Map<String, String> s = new HashMap<>(2);
        s.put(SHARE_WHERE, shareWhereName(shareType));
        s.put(WAY, getWay());
        DataReporter.reportEvent(CLICK_SHARED_WHERE, s);
    }

    @Override
    public void disableShareType(ShareType shareType) {
        // The status is fixed by the callback alone: disable gives "cancel", highlight "fail",
        // hide "success" and refresh "notinstall"; the shareType argument is ignored.
        DataReporter.reportEvent(getEventName(), buildStatusParams(CANCEL));
    }

    @Override
    public void highlightShareType(ShareType shareType) {
        DataReporter.reportEvent(getEventName(), buildStatusParams(FAIL));
    }

    @Override
    public void hideShareType(ShareType shareType) {
        DataReporter.reportEvent(getEventName(), buildStatusParams(SUCCESS));
    }

    @Override
    public void refreshShareType(ShareType shareType) {
        DataReporter.reportEvent(getEventName(), buildStatusParams(NOT_INSTALL));
    }

    /**
     * 统计点击该分享按钮结果
     */
    private Map<String, String> buildStatusParams(String status) {
        ParamBuilder builder = ParamBuilder.of(1);
        builder.put(STATUS, status);

        return builder.build();
    }

    /**
     * 返回自定义.WAY参数值
     */
    protected abstract String getWay();

    /**
     * 返回自定义事件名称
     */
    protected abstract String getEventName();

    /**
     * 从ShareType返回分享平台名称
     */
    private String shareWhereName(ShareType type) {
        String shareWhere;

        // Five platform types have their own keys, for example SHARE_TYPE_WEIBO gives
        // "share_weibo", and any other type falls back to "system"; a null type makes the enum
        // switch throw NullPointerException.
        switch (type) {
            case SHARE_TYPE_WECHAT:
                shareWhere = SHARE_WEIXIN;
                break;
            case SHARE_TYPE_WECHATTIMELINE:
                shareWhere = SHARE_WX_MOMENTS;
                break;
            case SHARE_TYPE_TECENTQQ:
                shareWhere = SHARE_QQ;
                break;
            case SHARE_TYPE_QZONE:
                shareWhere = SHARE_QZONE;
                break;
            case SHARE_TYPE_WEIBO:
                shareWhere = SHARE_WEIBO;
                break;
            default:
                shareWhere = SYSTEM;
        }

        return shareWhere;
    }

    private static final String SHARE_WEIXIN = "share_weixin";
    private static final String SHARE_WX_MOMENTS = "share_wx_moments";
    private static final String SHARE_QQ = "share_qq";
    private static final String SHARE_QZONE = "share_qzone";
    private static final String SHARE_WEIBO = "share_weibo";
    private static final String SYSTEM = "system";

    private static final String WAY = "way";
    private static final String STATUS = "status";
    private static final String CANCEL = "cancel";
    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";
    private static final String NOT_INSTALL = "notinstall";
    private static final String PICTURE_ENTER_SHARE_PAGE = "picture_enter_share_page";
    private static final String CLICK_SHARED_WHERE = "click_shared_where";
    private static final String SHARE_WHERE = "share_where";
}
