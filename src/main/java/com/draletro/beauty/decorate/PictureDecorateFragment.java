/*
 * Picture-mode decorate page. onCreate marks the media as a picture, reads the launch arguments
 * and builds a PictureSaver whose results come back through saveCallback, and onStart attaches a
 * DecorateToolFragment as the tool controller. Once the decoration is ready the bitmap held by
 * DecorateManager is saved automatically; picSaved and savedImagePath then make later saves show
 * the tip straight away and make shares use the saved file. Sharing goes either to the system
 * chooser or to an in-app ShareView. As a scheduler animation listener, it blocks onAnimationStart
 * until initView has run, then fades the tool layout in on the main thread.
 */
package com.draletro.beauty.decorate;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lemon.base.helper.RepeatChecker;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.common.events.VisibleFragmentEvent;
import com.lemon.faceu.common.image.BitmapLoader;
import com.lemon.faceu.common.storage.PathManager;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.posture.state.PostureReport;
import com.draletro.beauty.camera.controller.main.save.PictureSaver;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.manager.ReportChannel;
import com.draletro.beauty.music.MusicPlayerHelper;
import com.draletro.beauty.report.FaceReportUtil;
import com.draletro.beauty.share.ShareHelper;
import com.draletro.beauty.share.ShareListView;
import com.draletro.beauty.share.ShareView;
import com.draletro.beauty.uimodule.lazy.BaseFragment;
import com.lm.components.share.ShareType;
import com.lm.components.share.Sharer;
import com.lm.cvlib.CvlibManager;
import com.lm.fucamera.display.BeautyScheduler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONObject;

public class PictureDecorateFragment extends DecorateFragment implements BeautyScheduler.FragmentAnimationListener {

    /**
     * -1 until onCreate stamps it with System.currentTimeMillis().
     */
    long createTime = -1;
    /**
     * Written by saveCallback and read by getShareImagePath. Volatile, so a write from another
     * thread is seen when the path is read.
     */
    private volatile String savedImagePath;
    /**
     * Becomes true on the first successful save and is never cleared here. Later save and share
     * clicks check it and do not write the picture again.
     */
    private boolean picSaved;

    private PictureSaver pictureSaver;
    static final String TAG = "FragmentDecorate.Picture";

    ImageView previewImage;

    CvlibManager cvlibManager;
    MusicPlayerHelper animationHelper;
    /**
     * Set once a share item is clicked, so a save result arriving afterwards shows no tip. doSave
     * clears it.
     */
    private boolean sharing;
    /**
     * When true, the tool layout starts transparent and DecorateManager.onPageShown waits for
     * onAnimationEnd; otherwise initSubclassViews calls it.
     */
    boolean withBottomAnimation;

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; addToolFragment reuses a fragment that is already attached, so
        // repeated starts add no duplicates.
        addToolFragment();
    }

    /**
     * Hands the tool fragment this page's mediaType as "decorate_type" and screenRatio as
     * "content_ratio". The commit is asynchronous, but decorateController is assigned at once.
     */
    void addToolFragment() {

        FragmentManager fm = getChildFragmentManager();
        DecorateToolFragment pictureDecorateController;
        // A new DecorateToolFragment is built only when findFragmentById gives null. Otherwise the
        // returned fragment is reused as the controller.
        if (fm.findFragmentById(R.id.fl_fragment_tool) == null) {
            pictureDecorateController = new DecorateToolFragment();

            Bundle pictureArgs = new Bundle();
            pictureArgs.putInt("decorate_type", mediaType);
            pictureArgs.putFloat("content_ratio", screenRatio);
            pictureDecorateController.setArguments(pictureArgs);

            FragmentTransaction toolTransaction = fm.beginTransaction();
            toolTransaction.add(R.id.fl_fragment_tool, pictureDecorateController);
            toolTransaction.commit();

        } else {
            pictureDecorateController = (DecorateToolFragment) fm.findFragmentById(R.id.fl_fragment_tool);
        }
        if (pictureDecorateController != null) {
            decorateController = pictureDecorateController;
            decorateController.setToolVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so anything the base class does there already sees picture
        // media type 1.
        mediaType = 1;
        super.onCreate(savedInstanceState);
        // A page recreated from saved state closes itself without rebuilding; pictureSaver and
        // animationHelper stay null on this path.
        if (savedInstanceState != null) {
            Logger.i(TAG, "finish when auto create");
            finishDecorate(false);
            return;
        }

        // Defaults when an argument is absent: record_intro_from 0, content_ratio 1.0 and
        // with_bottom_animation false.
        if (getArguments() != null) {
            recordIntroFrom = getArguments().getInt("record_intro_from", 0);
            screenRatio = getArguments().getFloat("content_ratio", 1.0f);
            withBottomAnimation = getArguments().getBoolean("with_bottom_animation", false);
        }
        initDecorateData();
        createTime = System.currentTimeMillis();

        animationHelper = new MusicPlayerHelper(getActivity());
        // saveCallback is an instance field initializer, so it is already set here even though it
        // is declared further down.
        pictureSaver = new PictureSaver(saveCallback);
        finishAfterVolumeKey = true;
    }

    @Override
    protected SharePanelCallback createShareStats() {
        return new PictureShareStatus();
    }

    @Override
    protected void onDecorateReady() {
        if (RepeatChecker.INSTANCE.isRepeated("save_picture")) {
            return;
        }

        // Only media types 1 and 3 save on their own. disableButtons keeps the controls off until
        // showSaveResult turns them back on.
        if (mediaType == 1 ||
                mediaType == 3) {
            Logger.i(TAG, "automatic save picture");
            disableButtons();
            savePictureAsync();
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        // Fully transparent at first; onAnimationUpdate raises the alpha and onAnimationEnd sets
        // it to 1.
        if (toolLayout != null && withBottomAnimation) {
            toolLayout.setAlpha(0f);
        }

        // Set after super.initView so the views exist; notifyAll wakes a thread waiting in
        // onAnimationStart.
        synchronized (mLock) {
            mInited = true;
            mLock.notifyAll();
        }
    }

    @SuppressLint("CheckResult")
    private void loadPreviewBitmap(ImageView previewImage) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
        // cameraRatio 2 gives a square preview and 1 gives 3:4. On a 1080 px wide screen the
        // height is 1080 or 1080 * 4 / 3 = 1440; any other ratio keeps the layout's own height.
        if (cameraRatio == 2) {
            params.height = DisplayUtils.getScreenWidth();
        } else if (cameraRatio == 1) {
            params.height = DisplayUtils.getScreenWidth() * 4 / 3;
        }
        params.topMargin = DisplayUtils.getTopOffset();
        previewImage.setLayoutParams(params);

        // The bitmap is read on an io thread and set on the main thread.
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) {
                Bitmap bmp = DecorateManager.getInstance().getBitmap();
                // A null bitmap goes to emitter.onError instead of onNext, so setImageBitmap is never called
                // with null.
                if (null != bmp) {
                    emitter.onNext(bmp);
                } else {
                    emitter.onError(new Throwable());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        previewImage.setImageBitmap(bitmap);
                    }
                });
    }

    @Override
    public void initSubclassViews(View root) {

        // Setting 20080 picks the watermark. Empty or "empty" hides it, "default" shows the view's
        // own image, and anything else is a file name in the watermark folder.
        String url = AppEnvironment.getInstance().getUserContext().getSettingStorage().getString(
                20080, "default");

        // the watermark click setting is read but not used here
        AppEnvironment.getInstance().getSysSettings().getString("sys_setting_watermark_click", "true");
        if (StringUtils.isEmpty(url) || url.trim().equals("empty")) {
            watermarkView.setVisibility(View.GONE);
        } else if ("default".equals(url)) {
            watermarkView.setVisibility(View.VISIBLE);
        } else {
            // If loading fails, the watermark view keeps whatever image it already has.
            Bitmap watermarkBitmap = BitmapLoader.loadBitmap(PathManager.getWatermarkDir(), url);
            if (watermarkBitmap != null) {
                watermarkView.setImageBitmap(watermarkBitmap);
            }
        }
        // Exactly one path calls onPageShown: here without the bottom animation, or onAnimationEnd
        // with it.
        if (!withBottomAnimation) {
            DecorateManager.getInstance().onPageShown();
        }
    }

    @Override
    protected void hideTopControls() {
        super.hideTopControls();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != cvlibManager) {
            cvlibManager.destroy();
        }
    }

    @Override
    protected void doSave() {
        Logger.i(TAG, "start save picture");
        // The indicator is hidden again in showSaveResult once the save result arrives.
        loadingIndicator.show();
        sharing = false;
        disableButtons();
        reportSaveParams();

        // Report data uses collectReportData(1) with pose and face info appended.
        DataReporter.reportEventJson("picture_save_picture",
                FaceReportUtil.appendFaceInfo(PostureReport.appendPoseInfo(collectReportData(1))), ReportChannel.TOUTIAO);

        // A picture that is already saved is not written again; the success tip is shown straight
        // away.
        if (!picSaved) {
            pictureSaver.savePicture(DecorateManager.getInstance().getBitmap(),
                    phoneOrigDegrees, phoneDirection);
        } else {
            PictureDecorateFragment.this.showSaveResult(true, getString(R.string.str_save_success_click_back));
        }
        sharing = false;
    }

    @Override
    protected void onNextStep() {
        onSystemShare();
    }

    @Override
    protected void onPrepareStep() {
        final JSONObject jsonObject = collectReportData(1);
        DataReporter.reportEvent("decorate_send");
        // prepareShare re-enables this once the share dialog is shown, or when preparing fails.
        nextButton.setClickable(false);
        prepareShare(jsonObject);
    }

    @Override
    protected void onSystemShare() {
        DataReporter.reportEventJson("picture_enter_share_page",
                PostureReport.appendPoseInfo(FaceReportUtil.appendFaceInfo(collectReportData(2))), ReportChannel.TOUTIAO);

        // Created lazily, with the same orientation bundle as getShareImagePath. The key
        // "phoneOrigDegress" is spelled identically in all three bundles and must stay so.
        if (null == shareController) {
            Bundle bundle = new Bundle();
            bundle.putInt("phoneDirection", phoneDirection);
            bundle.putInt("phoneOrigDegress", phoneOrigDegrees);
            shareController = ShareHelper.create(bundle);
        }
        shareToSystem();
    }

    private String getShareImagePath() {
        // Once saved, the saved file (with its mark) is what is shared.
        if (picSaved) {
            return savedImagePath;
        }
        // Before the first save, the share controller's image path is used, creating the
        // controller if needed, so a share click works even before onSystemShare has run.
        if (null == shareController) {
            Bundle bundle = new Bundle();
            bundle.putInt("phoneDirection", phoneDirection);
            bundle.putInt("phoneOrigDegress", phoneOrigDegrees);
            shareController = ShareHelper.create(bundle);
        }
        return shareController.getImagePath();
    }

    /**
     * Requires shareController to be set. onSystemShare sets it just before calling this.
     */
    private void shareToSystem() {
        DecorateManager.getInstance().setBitmap(getCurrentBitmap());
        String imageUrl = getShareImagePath();
        // The image is offered to the system share sheet as image/jpeg.
        ShareHelper.shareBySystem(getContext(), imageUrl, "image/jpeg");
    }

    @SuppressLint("CheckResult")
    public void savePictureAsync() {
        // Starts a save only until one has succeeded; the result arrives through saveCallback.
        if (!picSaved) {
            pictureSaver.savePicture(DecorateManager.getInstance().getBitmap(),
                    phoneOrigDegrees, phoneDirection);
        }
    }

    private PictureSaver.PictureSaveListener saveCallback = new PictureSaver.PictureSaveListener() {
        @Override
        public void onPictureSaved(boolean success, String msg, String uri) {
            // On failure picSaved stays false, so a later save or share click tries to save again.
            if (success) {
                picSaved = true;
                savedImagePath = uri;
            }
            showSaveResult(success, msg);
        }
    };

    protected void showSaveResult(boolean success, String msg) {
        if (null == getActivity() || sharing) {
            // 已经点下某项分享，不再显示文案
            return;
        }

        // Success turns buttons back on through enableAfterRecommend, schedules the page to finish
        // and shows a black tip for 2000 ms. Failure turns buttons back on and shows a red tip for
        // 1500 ms.
        if (success) {
            enableAfterRecommend();
            finishAfterDelay();
            showTip(msg, getResources().getColor(R.color.black), 2000, true);
            // In multi-camera mode the save animation plays each time, but the recommendation
            // appears at most once per page because of recommendShown.
            if (fromMultiCamera){
                animationHelper.onSaveSuccess();
                if (!recommendShown) {
                    animationHelper.showRecommend();
                    recommendShown = true;
                }
            }
        } else {
            enableButtons();
            showTip(msg, getResources().getColor(R.color.red), 1500, true);
        }
        // The loading indicator and button states are updated only when saveButton exists.
        if (saveButton != null) {
            loadingIndicator.hide();
            saveButton.setClickable(true);
            saveButton.setSavedState(success);
            nextButton.setClickable(true);
        }
    }

    void prepareShare(final JSONObject report) {
        if (getActivity() == null) {
            return;
        }
        // getCurrentBitmap runs on an io thread and the dialog opens on the main thread. Success
        // re-enables the next and save buttons; an error re-enables only the next button.
        Observable<Bitmap> observable = Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                emitter.onNext(getCurrentBitmap());
            }
        });
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap enhancedBitmap) throws Exception {
                        showShareDialog(enhancedBitmap, report.toString());
                        nextButton.setClickable(true);
                        saveButton.setClickable(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.i(TAG, "shareImage errror", throwable);
                        nextButton.setClickable(true);
                    }
                });
    }

    void showShareDialog(Bitmap bmp, String reportInfo) {
        // The bitmap passed in becomes the one DecorateManager holds, and later saves and shares
        // read it from there.
        DecorateManager.getInstance().setBitmap(bmp);
        Bundle bundle = new Bundle();
        bundle.putInt("send_exit", 1);
        bundle.putInt("phoneDirection", phoneDirection);
        bundle.putInt("phoneOrigDegress", phoneOrigDegrees);
        bundle.putString("report_collection_json", reportInfo);
        bundle.putString("choosed_media_describe_text", getTextContent());
        bundle.putLong("effect_id", effectId);
        final Button defaultFilterButton = decorateController.getPaintButton();
        // "panting_page" when the paint button exists and is selected, otherwise "picture_page".
        bundle.putString("report_share_in_paiting_page",
                (null != defaultFilterButton && defaultFilterButton.isSelected() ?
                        "panting_page" : "picture_page"));
        // The ViewStub can be inflated only once, so the ShareView is built and wired on the first
        // call and reused afterwards.
        if (null == shareView) {
            ViewStub chooseStub = (ViewStub) (rootView.findViewById(R.id.rl_choose_share));
            shareView = (ShareView) chooseStub.inflate();
            shareView.setShareItemList(getShareItems());
            shareView.setShareClickListener(new ShareListView.OnShareClickListener() {

                @Override
                public void onShareClick(Sharer sharer) {
                    // The image path is read before any save starts, so before the first save the
                    // controller's path is shared. sharing is set next so the save tip is
                    // suppressed, and a save is started if none has succeeded yet.
                    shareStats.enableShareType(sharer.getShareType());
                    sharer.shareImage(getShareImagePath(), captureThumbnail(), null, "#轻颜相机#");
                    sharing = true;
                    if (!picSaved) {
                        pictureSaver.savePicture(DecorateManager.getInstance().getBitmap(),
                                phoneOrigDegrees, phoneDirection);
                    }
                    saveShareIconType(sharer.getShareType());
                }

                // Stores the chosen platform as "decorate_share_icon_type": WeChat 1, WeChat
                // timeline 2, QQ 3, Qzone 4, Weibo 5, any other 0. For example, sharing to Weibo
                // stores 5.
                private void saveShareIconType(ShareType shareType) {
                    switch (shareType) {
                        case SHARE_TYPE_WECHAT:
                            AppEnvironment.getInstance().getSysSettings().setInt("decorate_share_icon_type", 1);
                            break;
                        case SHARE_TYPE_WECHATTIMELINE:
                            AppEnvironment.getInstance().getSysSettings().setInt("decorate_share_icon_type", 2);
                            break;
                        case SHARE_TYPE_TECENTQQ:
                            AppEnvironment.getInstance().getSysSettings().setInt("decorate_share_icon_type", 3);
                            break;
                        case SHARE_TYPE_QZONE:
                            AppEnvironment.getInstance().getSysSettings().setInt("decorate_share_icon_type", 4);
                            break;
                        case SHARE_TYPE_WEIBO:
                            AppEnvironment.getInstance().getSysSettings().setInt("decorate_share_icon_type", 5);
                            break;
                        default:
                            AppEnvironment.getInstance().getSysSettings().setInt("decorate_share_icon_type", 0);
                            break;
                    }
                }
            });
        }
        // Shows the panel and reports it on every call, including when the view already existed.
        shareView.show();
        shareStats.showSharePanel();
    }

    @Override
    protected void showTopControls() {
        super.showTopControls();
    }

    @Override
    protected void hideTopControlsAlt() {
        super.hideTopControlsAlt();
    }

    @Override
    void sendDecorateParams(HashMap<String, String> collection) {
        DataReporter.reportEventParams("decorate_save_picture_infoV2", collection);
    }

    @Override
    public void prepareDecorate() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_decorate_picture;
    }

    @Override
    public String getReportTag() {
        return "1301_save_pic_decorate_eye_level";
    }

    @Override
    public String getReportSource() {
        return "1303_save_pic_decorate_face_level";
    }

    @Override
    protected void onFragmentVisible() {
        Logger.i(TAG, "onFragmentVisible");
        super.onFragmentVisible();
        // VisibleFragmentEvent is dispatched 500 ms later on mainHandler.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().dispatchEvent(new VisibleFragmentEvent());
            }
        }, 500);
    }

    @Override
    protected void onFragmentInvisible(BaseFragment servent) {
        Logger.i(TAG, "onFragmentInVisible");
        super.onFragmentInvisible(servent);
    }

    void initDecorateData() {
        // Called in onCreate after the arguments are read, passing effectName, phoneDirection and
        // fromMultiCamera to DecorateDataHelper.
        DecorateDataHelper.init(effectName, phoneDirection, fromMultiCamera);
    }

    /**
     * Reads DecorateManager's current bitmap each time; the result can be null.
     */
    Bitmap getCurrentBitmap() {
        return DecorateManager.getInstance().getBitmap();
    }

    /**
     * mInited and mLock form a handshake: initView sets mInited under the lock and
     * onAnimationStart waits on it.
     */
    private boolean mInited = false;
    private Object mLock = new Object();

    @Override
    public void onAnimationStart() {
        System.currentTimeMillis();
        // wait until the views have been initialized
        synchronized (mLock) {
            // The loop rechecks mInited after every wake-up. An interrupt is only printed and the
            // wait continues, so it returns only once initView has run.
            while (!mInited) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Alpha is applied through mainHandler, not on the calling thread. A missing toolLayout is
     * skipped.
     */
    @Override
    public void onAnimationUpdate(final float alpha) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (toolLayout != null) {
                    toolLayout.setAlpha(alpha);
                }
            }
        });
    }




    @Override
    public void onAnimationEnd() {
        // Only the final alpha is posted to the main thread; onPageShown runs directly on the
        // calling thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (toolLayout != null) {
                    toolLayout.setAlpha(1f);
                }
            }
        });
        DecorateManager.getInstance().onPageShown();
    }
}
