package com.draletro.beauty.decorate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.beauty.R;
import com.draletro.beauty.datareport.camera.CameraReportManager;
import com.draletro.beauty.share.ShareHelper;
import com.draletro.beauty.share.ShareView;
import com.draletro.beauty.uimodule.dialog.CommonDialog;
import com.draletro.beauty.uimodule.lazy.BaseFragment;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.share.ShareListener;
import com.lm.components.share.ShareType;
import com.lm.components.share.Sharer;
import com.lm.components.share.qq.QQShareTarget;
import com.lm.components.share.qzone.QzoneShareTarget;
import com.lm.components.share.system.SystemShare;
import com.lm.components.share.wechat.WeChatFriendsShare;
import com.lm.components.share.wechat.WeChatMomentsShare;
import com.lm.components.share.weibo.WeiboShare;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the result pages shown after a capture (picture and video): the content, a tool strip
 * (a DecorateController child fragment in fl_fragment_tool), the watermark, the save and next
 * buttons with a loading indicator, tips, and the share panel. Subclasses save and share their own
 * media; the volume keys save, Back closes the share panel or the page.
 */
public abstract class DecorateFragment extends BaseFragment {
    static final String TAG = "FragmentDecorate";

    /**
     * Request id of the dialog that asks before leaving with unsaved changes.
     */
    static final int REQUEST_CONFIRM_EXIT = 1001;
    static final int VOLUME_KEY_FINISH_DELAY = 500;

    /**
     * 0 video, 1 picture, 2 long video, 3 picture from the gallery; set by the subclass before
     * super.onCreate.
     */
    protected int mediaType;
    protected float screenRatio = 1.0f;
    protected int cameraRatio;
    protected int recordIntroFrom;
    protected int sendType;
    protected int sendExit;
    protected int phoneDirection;
    protected int phoneOrigDegrees;
    protected String faceModeName;
    protected String faceModeLevel;
    protected boolean fromMultiCamera;
    protected String effectName;
    protected long effectId;
    protected boolean isLongVideo;

    /**
     * The volume keys save the media; with this set the page also closes once it is saved.
     */
    protected boolean finishAfterVolumeKey;
    boolean savedByVolumeKey;
    protected boolean recommendShown;
    protected boolean videoSaved;
    protected boolean savingInProgress;
    protected boolean fragmentStarted;

    protected DecorateController decorateController;
    protected AudioChooseManager decorateBar;
    protected SharePanelCallback shareStats;
    protected ShareHelper shareController;
    protected ShareView shareView;

    protected ImageView contentImage;
    protected View topLayout;
    protected View bottomLayout;
    protected View toolLayout;
    protected View cancelButton;
    protected ImageView watermarkView;
    protected SaveButton saveButton;
    protected View nextButton;
    protected ContentLoadingProgressBar loadingIndicator;
    protected View musicButton;
    protected View wallpaperRedPoint;
    protected View wallpaperGuideTips;
    protected TextView tipsView;

    Runnable hideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            if (tipsView != null) {
                tipsView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            sendType = args.getInt("send_type", 0);
            sendExit = args.getInt("send_exit", 0);
            phoneDirection = args.getInt("phoneDirection", 0);
            phoneOrigDegrees = args.getInt("phoneOrigDegress", 0);
            cameraRatio = args.getInt("camera_ratio", 0);
            faceModeName = args.getString("face_mode_name");
            faceModeLevel = args.getString("face_mode_level");
            fromMultiCamera = args.getBoolean("come_from_multi_camera", false);
            effectName = args.getString("effect_name", "");
            effectId = args.getLong("effect_id", 0);
            isLongVideo = args.getBoolean("is_long_video", false);
        }
        shareStats = createShareStats();
    }

    @Override
    public void initView(View root, Bundle savedInstanceState) {
        super.initView(root, savedInstanceState);
        contentImage = (ImageView) root.findViewById(R.id.iv_decorate_content);
        topLayout = root.findViewById(R.id.rl_decorate_top);
        bottomLayout = root.findViewById(R.id.rl_decorate_bottom);
        toolLayout = root.findViewById(R.id.fl_fragment_tool);
        cancelButton = root.findViewById(R.id.btn_decorate_cancel);
        watermarkView = (ImageView) root.findViewById(R.id.iv_decorate_watermark);
        saveButton = (SaveButton) root.findViewById(R.id.btn_decorate_save);
        nextButton = root.findViewById(R.id.btn_decorate_next);
        loadingIndicator = (ContentLoadingProgressBar) root.findViewById(R.id.pb_decorate_loading);
        musicButton = root.findViewById(R.id.btn_decorate_music);
        wallpaperRedPoint = root.findViewById(R.id.iv_decorate_wallpaper_red_point);
        wallpaperGuideTips = root.findViewById(R.id.tv_decorate_wallpaper_guide);
        tipsView = (TextView) root.findViewById(R.id.tv_decorate_tips);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDecorate();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedByVolumeKey = false;
                doSave();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrepareStep();
            }
        });

        initSubclassViews(root);
        prepareDecorate();
        loadContent();
    }

    /**
     * A picture is shown and handed to onDecorateReady once DecorateManager has built it (it waits
     * for onPageShown); a video page is ready at once.
     */
    void loadContent() {
        if (mediaType != 1 && mediaType != 3) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDecorateReady();
                }
            });
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = DecorateManager.getInstance().getTakePictureBitmapWait();
                DecorateManager.getInstance().setBitmap(bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        contentImage.setImageBitmap(bitmap);
                        onDecorateReady();
                    }
                });
            }
        }, "load decorate picture", ThreadPriority.NORMAL);
    }

    // region hooks of the subclasses

    protected abstract SharePanelCallback createShareStats();

    /**
     * Finds the subclass's own views in the page's root.
     */
    public abstract void initSubclassViews(View root);

    /**
     * Puts the media into the page (the video player of a video page).
     */
    public abstract void prepareDecorate();

    /**
     * The media is on the page: subclasses save it automatically.
     */
    protected void onDecorateReady() {
    }

    protected abstract void doSave();

    /**
     * Next pressed: the share panel is prepared and shown.
     */
    protected abstract void onPrepareStep();

    /**
     * The step after the share panel: the system share of the media.
     */
    protected abstract void onNextStep();

    /**
     * The system share of the media, onNextStep's step (not BaseFragment's onFirstShow, which
     * comes when the page is first shown).
     */
    protected void onSystemShare() {
    }

    /**
     * Sends the save parameters (reportSaveParams) under the subclass's event.
     */
    abstract void sendDecorateParams(HashMap<String, String> collection);

    public abstract String getReportTag();

    public abstract String getReportSource();

    /**
     * A result of the tool strip's action panel (the music panel): id, path and name.
     */
    protected void onExtraEvent(int id, String path, String name) {
    }

    /**
     * The tool strip's action panel was closed.
     */
    protected void onDecorateActionDone() {
        setBottomBarVisible(true);
    }

    /**
     * A panel of the tool strip opened (true) or closed: the bottom bar makes room for it.
     */
    public void onPanelVisibilityChanged(boolean show) {
        setBottomBarVisible(!show);
    }

    /**
     * The page closes while a save runs: it stops showing the save.
     */
    protected void onStopSaving() {
        savingInProgress = false;
        if (loadingIndicator != null) {
            loadingIndicator.hide();
        }
    }

    /**
     * Leaving asks first only when something would be lost.
     */
    boolean shouldConfirmExit() {
        return savingInProgress;
    }

    // endregion

    // region buttons and bars

    protected void disableButtons() {
        if (saveButton != null) {
            saveButton.setEnabled(false);
        }
        if (nextButton != null) {
            nextButton.setEnabled(false);
        }
        if (decorateController != null) {
            decorateController.setToolClickable(false);
        }
    }

    protected void enableButtons() {
        if (saveButton != null) {
            saveButton.setEnabled(true);
        }
        if (nextButton != null) {
            nextButton.setEnabled(true);
        }
        if (decorateController != null) {
            decorateController.setToolClickable(true);
        }
    }

    /**
     * Enables the buttons once a save has succeeded.
     */
    protected void enableAfterRecommend() {
        enableButtons();
    }

    protected void showTopControls() {
        topLayout.setVisibility(View.VISIBLE);
    }

    protected void hideTopControls() {
        topLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the top bar but keeps its room, so the content does not move.
     */
    protected void hideTopControlsAlt() {
        topLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * A save runs: the save button gives its place to the loading indicator until the result.
     */
    protected void hideBottomControls() {
        saveButton.setVisibility(View.INVISIBLE);
    }

    protected void setBottomBarVisible(boolean visible) {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void hideWallpaperGuide() {
        if (wallpaperGuideTips != null) {
            wallpaperGuideTips.setVisibility(View.GONE);
        }
    }

    /**
     * The page is on screen and not covered.
     */
    protected boolean isActive() {
        return isFragmentShown();
    }

    /**
     * The share panel is closed, so a changed media is shared afresh.
     */
    protected void resetSharing() {
        if (shareView != null && shareView.isShowing()) {
            shareView.hide();
            showTopControls();
        }
    }

    // endregion

    // region tips

    /**
     * Shows msg in color for duration ms; fade lets it fade out instead of vanishing.
     */
    protected void showTip(String msg, int color, int duration, boolean fade) {
        mainHandler.removeCallbacks(hideTipsRunnable);
        tipsView.animate().cancel();
        tipsView.setAlpha(1f);
        tipsView.setText(msg);
        tipsView.setTextColor(color);
        tipsView.setVisibility(View.VISIBLE);
        if (fade) {
            tipsView.animate().alpha(0f).setStartDelay(duration).withEndAction(hideTipsRunnable);
        } else {
            mainHandler.postDelayed(hideTipsRunnable, duration);
        }
    }

    protected void dismissTips(int delay) {
        mainHandler.removeCallbacks(hideTipsRunnable);
        mainHandler.postDelayed(hideTipsRunnable, delay);
    }

    // endregion

    // region saving and leaving

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (super.onKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (!savingInProgress && saveButton != null && saveButton.isEnabled()) {
                savedByVolumeKey = true;
                doSave();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shareView != null && shareView.isShowing()) {
                resetSharing();
            } else {
                exitDecorate();
            }
            return true;
        }
        return false;
    }

    /**
     * After a save started by the volume keys the page closes shortly, when finishAfterVolumeKey
     * is set.
     */
    protected void finishAfterDelay() {
        if (finishAfterVolumeKey && savedByVolumeKey) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishDecorate(true);
                }
            }, VOLUME_KEY_FINISH_DELAY);
        }
    }

    void exitDecorate() {
        if (shouldConfirmExit()) {
            CommonDialog dialog = new CommonDialog();
            dialog.setContent(getString(R.string.str_decorate_exit_confirm));
            dialog.setConfirmText(getString(R.string.str_ok));
            dialog.setCancelText(getString(R.string.str_cancel));
            showDialogForResult(REQUEST_CONFIRM_EXIT, dialog);
        } else {
            finishDecorate(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Bundle data, Bundle extra) {
        super.onActivityResult(requestCode, resultCode, data, extra);
        if (requestCode == REQUEST_CONFIRM_EXIT && resultCode == Activity.RESULT_OK) {
            finishDecorate(false);
        }
    }

    /**
     * Closes the page; saved tells the camera page whether the media was saved.
     */
    protected void finishDecorate(boolean saved) {
        Logger.i(TAG, "finish decorate, saved " + saved);
        setResult(saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDestroyView() {
        if (savingInProgress) {
            onStopSaving();
        }
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    // endregion

    // region share

    /**
     * The share targets of the panel, each reporting its result to shareStats.
     */
    protected List<Sharer> getShareItems() {
        Activity activity = getActivity();
        List<Sharer> sharers = new ArrayList<>();
        sharers.add(new WeChatFriendsShare(WECHAT_APP_ID, new StatsListener(ShareType.SHARE_TYPE_WECHAT), activity));
        sharers.add(new WeChatMomentsShare(WECHAT_APP_ID, new StatsListener(ShareType.SHARE_TYPE_WECHATTIMELINE), activity));
        sharers.add(new QQShareTarget(new StatsListener(ShareType.SHARE_TYPE_TECENTQQ), QQ_APP_ID, activity));
        sharers.add(new QzoneShareTarget(new StatsListener(ShareType.SHARE_TYPE_QZONE), QQ_APP_ID, activity));
        sharers.add(new WeiboShare(new StatsListener(ShareType.SHARE_TYPE_WEIBO), WEIBO_APP_KEY, activity));
        sharers.add(new SystemShare(activity));
        return sharers;
    }

    static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

    /**
     * Reports a share target's result to shareStats.
     */
    class StatsListener implements ShareListener {
        final ShareType shareType;

        StatsListener(ShareType shareType) {
            this.shareType = shareType;
        }

        @Override
        public void onNotInstalled() {
            shareStats.refreshShareType(shareType);
        }

        @Override
        public void onCancel() {
            shareStats.disableShareType(shareType);
        }

        @Override
        public void onSuccess() {
            shareStats.hideShareType(shareType);
        }

        @Override
        public void onError(int errorCode, String msg) {
            shareStats.highlightShareType(shareType);
        }
    }

    /**
     * A small square preview of the picture for the share targets.
     */
    protected Bitmap captureThumbnail() {
        Bitmap bitmap = DecorateManager.getInstance().getBitmap();
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, THUMB_SIZE, THUMB_SIZE);
    }

    static final int THUMB_SIZE = 150;

    /**
     * The text the page was started with to go with the media, or "".
     */
    protected String getTextContent() {
        Bundle args = getArguments();
        String text = args == null ? null : args.getString(DecorateConstants.DESCRIBE_TEXT_KEY);
        return text == null ? "" : text;
    }

    // endregion

    // region reports

    /**
     * The camera report params of shareType, with the face mode and effect of this capture.
     */
    protected JSONObject collectReportData(int shareType) {
        JSONObject json = CameraReportManager.getReportParams(shareType);
        try {
            json.put("face_mode_name", faceModeName == null ? "" : faceModeName);
            json.put("face_mode_level", faceModeLevel == null ? "" : faceModeLevel);
            json.put("effect_id", effectId);
        } catch (Exception e) {
            Logger.e(TAG, "collect report data: " + e.getMessage());
        }
        return json;
    }

    protected void reportSaveParams() {
        HashMap<String, String> collection = new HashMap<>();
        collection.put("effect", effectName == null ? "" : effectName);
        collection.put("direction", String.valueOf(phoneDirection));
        if (faceModeName != null) {
            collection.put(getReportSource(), faceModeName + ":" + faceModeLevel);
        }
        sendDecorateParams(collection);
    }

    // endregion
}
