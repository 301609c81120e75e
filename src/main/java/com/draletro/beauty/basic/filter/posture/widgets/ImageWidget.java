/*
 * Draws a posture guide on screen: a full-width overlay image, a corner thumbnail, and two buttons
 * that hide the overlay and switch both images between two transforms. It reacts to keyed
 * PostureEvents from its data store, observed in onCreate and delivered through onChanged into
 * handleEvent. A new posture goes through applyLayout, which sizes the overlay for the ratio mode,
 * then loadPostureImage, which picks the matching image URL. showThumb then places the thumbnail,
 * loads both images and posts the button placement to run after layout. Button toggles write the
 * line and flip state into PostureReport and report them.
 */
package com.draletro.beauty.basic.filter.posture.widgets;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.posture.Widget;
import com.draletro.beauty.basic.filter.posture.PostureEvent;
import com.draletro.beauty.basic.filter.posture.state.PostureReport;
import com.draletro.beauty.posture.PostureInfo;
import com.draletro.beauty.uimodule.transform.ImageTransform;

/**
 * 功能一：post大图的展示
 * 功能二：thumb小图的展示/隐藏
 * 功能三：两个辅助功能icon：线条的显示/隐藏、像翻转
 */
public class ImageWidget extends Widget implements Observer, View.OnClickListener {
    private static final String TAG = "ImageWidget";
    /**
     * Gap between the thumbnail and the left or right screen edge.
     */
    private static final int SIDE_MARGIN = DisplayUtils.dpToPx(5.0f);
    /**
     * 9 divided by 16; a 1080 by 2340 screen gives about 0.46, below this, so updateTwoIconMargin
     * pins the icons at SMALL_MARGIN there.
     */
    private static final float RATIO_9_16 = 0.5625f;
    private static final int SMALL_MARGIN = DisplayUtils.dpToPx(5.0f);
    /**
     * Subtracted in place of a zero distance when the icon margin has been adjusted.
     */
    private static final int TWO_ICON_MARGIN = DisplayUtils.dpToPx(240.0f);
    /**
     * Thumbnail bottom margin in ratio mode 0, and the icon margin there when no positive distance
     * is given.
     */
    private static final int DEFAULT_BOTTOM_MARGIN = DisplayUtils.dpToPx(139.0f);

    private PostureInfo postureInfo;
    /**
     * 0, 1 and any other value select the 16:9, 4:3 and 1:1 height scales and image URLs.
     */
    private int ratioMode;
    /**
     * Overlay height divided by screen width, set by updateScale.
     */
    private float mScale;
    /**
     * URL of the overlay image for the current ratio; loadImages reads it, so loadPostureImage
     * must run first.
     */
    private String url;

    /**
     * Screen width over height, computed once the screen size is read; zero until then.
     */
    private float screenRatio;
    private ImageButton lineButton;  //线条显示 或 隐藏
    private ImageButton contrastButton;  //像翻转

    private ImageView postView;  //post大图
    private ImageView thumbView;  //缩略图
    /**
     * True while transform option 2 is applied to both images instead of option 3.
     */
    private boolean contrastOn = false;

    /**
     * Read from the display on first layout and cached afterwards.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    private boolean postHidden = false;   //白色小图icon:表示模型线条的显隐状态
    private boolean marginAdjusted = false;  //两个icon到缩略图的 距离

    public ImageWidget(int ratio) {
        ratioMode = ratio;
    }

    @Override
    public void onChanged(@Nullable Object Object) {
        handleEvent((PostureEvent)Object);
    }

    public void handleEvent(@Nullable PostureEvent Event) {
        if (!isActive() || Event == null) {
            return;
        }

        switch (Event.getKey()) {
            case "key_update_show_info":
                // A re-sent equal posture only restores hidden views and skips re-layout and
                // reload; the overlay stays hidden if the user turned lines off.
                if (Event.getValue().equals(postureInfo)) {
                    Logger.i(TAG, "do not apply same posture");
                    if (postView != null && thumbView != null) {
                        if (postView.getVisibility() == View.GONE && !postHidden) {
                            postView.setVisibility(View.VISIBLE);
                        }
                        if (thumbView.getVisibility() == View.GONE) {
                            thumbView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }

                if (contrastButton.getVisibility() == View.GONE)
                    contrastButton.setVisibility(View.VISIBLE);
                if (lineButton.getVisibility() == View.GONE)
                    lineButton.setVisibility(View.VISIBLE);

                // A new posture starts with option 3 and the default icon margin; postHidden is
                // kept, so a lines-off choice carries over to the next posture.
                contrastOn = false;
                marginAdjusted = false;

                postureInfo = (PostureInfo) Event.getValue();
                applyLayout();
                loadPostureImage();
                break;
            case "key_change_camera_ratio":
                updateRatio((Integer)Event.getValue());
                break;
            case "key_hide_posture_image":
                // True also forgets the posture, so show does nothing until new info arrives, and
                // an equal posture sent later is treated as new.
                if ((Boolean)Event.getValue()) {
                    postureInfo = null;
                }
                hide();
                break;
            case "key_show_posture_image":
                show();
                break;
            case "key_hide_posture_two_icon":
                hideTwoIcons((Boolean)Event.getValue());
                break;
            case "key_adjust_two_icon_margin":
                int distance = (Integer)Event.getValue();
                // -1 means no adjustment; any other value, including 0, turns the adjusted
                // placement on.
                marginAdjusted = !(distance == -1);
                updateTwoIconMargin(distance);
                break;
            default:
                break;
        }
    }

    /**
     * Places the line button 45dp above the flip button. Outside mode 0 with an adjustment, the
     * base gap is the space below the thumbnail minus SMALL_MARGIN, reduced by bH, reduced by
     * TWO_ICON_MARGIN when bH is 0, or replaced by SMALL_MARGIN when bH is negative; base 600 and
     * bH 200 give 400. A negative result is mirrored to its absolute value, and on screens taller
     * than 9:16 a non-negative one is pinned to SMALL_MARGIN.
     */
    private void updateTwoIconMargin(int bH) {
        if (postureInfo == null || lineButton == null || contrastButton == null) {
            return;
        }

        if (ratioMode != 0) {
            int bottomMargin;
            if (marginAdjusted) {
                // Needs thumbView already laid out; showThumb posts this call for that reason.
                bottomMargin = screenHeight - thumbView.getBottom() - SMALL_MARGIN;
                if (bH < 0) {
                    bottomMargin = SMALL_MARGIN;
                } else if (bH == 0) {
                    bottomMargin = bottomMargin - TWO_ICON_MARGIN;
                } else {
                    bottomMargin = bottomMargin - bH;
                }

                if (bottomMargin >= 0) {
                    if (screenRatio <= 0f) {
                        // Computed here too in case applyLayout has not set it; adding 0f forces
                        // float division.
                        screenRatio = (float)screenWidth / (screenHeight + 0f);
                    }
                    if (screenRatio < RATIO_9_16) {
                        bottomMargin = SMALL_MARGIN;
                    }
                } else {
                    // 距离为负时取其绝对值
                    bottomMargin = -bottomMargin;
                }
            } else {
                bottomMargin = SMALL_MARGIN;
            }

            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams)lineButton.getLayoutParams();
            layoutParams.bottomMargin = bottomMargin + DisplayUtils.dpToPx(45.0f);
            lineButton.setLayoutParams(layoutParams);

            layoutParams = (FrameLayout.LayoutParams)contrastButton.getLayoutParams();
            layoutParams.bottomMargin = bottomMargin;
            contrastButton.setLayoutParams(layoutParams);


        } else {
            // In mode 0, zero or negative distances fall back to DEFAULT_BOTTOM_MARGIN.
            if (bH <= 0) {
                bH = DEFAULT_BOTTOM_MARGIN;
            }

            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams)lineButton.getLayoutParams();
            layoutParams.bottomMargin = bH + DisplayUtils.dpToPx(45.0f);
            lineButton.setLayoutParams(layoutParams);

            layoutParams = (FrameLayout.LayoutParams)contrastButton.getLayoutParams();
            layoutParams.bottomMargin = bH;
            contrastButton.setLayoutParams(layoutParams);
        }
    }

    private void hideTwoIcons(boolean hidden) {
        if (postureInfo == null || lineButton == null || contrastButton == null) {
            return;
        }

        if (hidden) {
            if (lineButton.getVisibility() == View.VISIBLE)
                lineButton.setVisibility(View.GONE);
            if (contrastButton.getVisibility() == View.VISIBLE)
                contrastButton.setVisibility(View.GONE);
        } else {
            if (lineButton.getVisibility() == View.GONE)
                lineButton.setVisibility(View.VISIBLE);
            if (contrastButton.getVisibility() == View.GONE)
                contrastButton.setVisibility(View.VISIBLE);
        }
    }

    private void show() {
        if (postView == null || thumbView == null || postureInfo == null) {
            Logger.i(TAG, "want to show posture but view or info is null");
            return;
        }

        // postHidden keeps the overlay hidden if the line button turned it off.
        if (postView.getVisibility() == View.GONE && !postHidden) {
            Logger.i(TAG, "mPostView has visible");
            postView.setVisibility(View.VISIBLE);
        }

        if (thumbView.getVisibility() == View.GONE) {
            Logger.i(TAG, "mThumbView has visible");
            thumbView.setVisibility(View.VISIBLE);
            // The ratio may have changed while hidden, so lay out and load for the current one.
            applyLayout();
            loadPostureImage();
        }

        if (contrastButton.getVisibility() == View.GONE)
            contrastButton.setVisibility(View.VISIBLE);
        if (lineButton.getVisibility() == View.GONE)
            lineButton.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike show, this runs even without a posture, so the views can still be cleared after
     * postureInfo has been reset.
     */
    private void hide() {
        if (postView == null || thumbView == null) {
            Logger.i(TAG, "want to hide posture but view or info is null");
            return;
        }

        if (postView.getVisibility() == View.VISIBLE) {
            Logger.i(TAG, "mPostView has gone");
            postView.setVisibility(View.GONE);
        }

        if (thumbView.getVisibility() == View.VISIBLE) {
            Logger.i(TAG, "mThumbView has gone");
            thumbView.setVisibility(View.GONE);
        }

        if (contrastButton.getVisibility() == View.VISIBLE)
            contrastButton.setVisibility(View.GONE);
        if (lineButton.getVisibility() == View.VISIBLE)
            lineButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The four views and their click handlers are set only when the content view exists; show,
        // hide and the load paths null-check the image views before use.
        if (getContentView() != null) {
            postView = (ImageView) getContentView().findViewById(R.id.iv_icon);
            thumbView = (ImageView) getContentView().findViewById(R.id.iv_thumb);
            contrastButton = (ImageButton) getContentView().findViewById(R.id.iv_contrast);
            lineButton = (ImageButton) getContentView().findViewById(R.id.iv_line);

            contrastButton.setOnClickListener(this);
            lineButton.setOnClickListener(this);
        }

        if (getDataStore() != null) {
            // Each key registered here has a matching case in handleEvent.
            getDataStore().observe("key_update_show_info", this, true);
            getDataStore().observe("key_change_camera_ratio", this, true);

            getDataStore().observe("key_hide_posture_image", this, true);
            getDataStore().observe("key_show_posture_image", this, true);
            getDataStore().observe("key_hide_posture_two_icon", this, true);
            getDataStore().observe("key_adjust_two_icon_margin", this, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getDataStore() != null) {
            // Detaches this observer so no events reach the widget after destruction.
            getDataStore().removeObserver(this, null);
        }
    }

    private void updateRatio(Integer newRatio) {
        if (newRatio == null) {
            return;
        }

        Logger.i(TAG, String.format("updateRatio:new ratio %s ,old ratio %s", newRatio, ratioMode));
        // The Integer is unboxed here, so the ratios compare by value.
        if (newRatio == ratioMode) {
            return;
        }

        this.ratioMode = newRatio;
        // The new mode is stored before this check, so a later show or posture update lays out for
        // it.
        if (postureInfo == null || thumbView == null || thumbView.getVisibility() == View.GONE) {
            return;
        }

        applyLayout();
        loadPostureImage();  //主动加载图片
    }

    private void applyLayout() {
        // Restored unless the user hid it with the line button.
        if (postView.getVisibility() == View.GONE && !postHidden) {
            postView.setVisibility(View.VISIBLE);
        }

        //更新的主要内容:
        //1. 根据不同的ratio 设置大图的尺寸
        updateScale();

        if (screenWidth <= 0) {
            screenWidth = DisplayUtils.getScreenWidth();
        }

        if (screenHeight <= 0) {
            screenHeight = DisplayUtils.getScreenHeight();
            // The ratio is set only when the height is first read; 1080 by 1920 gives 0.5625.
            screenRatio = ((float)screenWidth) / (screenHeight + 0f);
        }

        //设定大图显示尺寸
        Logger.i(TAG, "screenWidth:" + screenWidth + "screenHeight:");
        // The overlay fills the width and its height follows the scale: 1080 px wide gives 1920 in
        // mode 0, 1440 in mode 1 and 1080 otherwise.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(screenWidth, (int)(screenWidth * mScale));
        postView.setLayoutParams(layoutParam);
    }

    private void updateScale() {
        if (ratioMode == 0) {
            mScale = 16f / 9f;
        } else if (ratioMode == 1) {
            mScale = 4f / 3f;
        } else {
            mScale = 1.0f;
        }
        Logger.i(TAG, "mScale:" + mScale);

    }

    private void loadPostureImage() {
        if (postView == null) {
            return;
        }

        // postureInfo is dereferenced without a check; each caller has just set it or checked it
        // for null.
        if(ratioMode == 0) {  // 9：16 比例下
            url = postureInfo.getImageUrl9x16();
        } else if (ratioMode == 1) { //3：4 比例下
            url = postureInfo.getImageUrl3x4();
        } else  {    // 1：1 比例下
            url = postureInfo.getImageUrl1x1();
        }

        Logger.i(TAG, "display url:" + url);

        showThumb();
    }

    private void showThumb() {
        if (thumbView == null || postureInfo == null) {
            return;
        }

        if (thumbView.getVisibility() == View.GONE) {
            thumbView.setVisibility(View.VISIBLE);
        }

        boolean isLeft = postureInfo.isLeft();
        int startMargin = 0;  //thumbView与屏幕字缘的距离
        int bottomMargin = 0;
        if (isLeft) {
            startMargin = SIDE_MARGIN;
        } else {
            // The thumbnail is positioned by its left margin even on the right side, so its
            // current width is subtracted from the screen width.
            startMargin = screenWidth - thumbView.getWidth() - SIDE_MARGIN;
        }

        int delta = 0;   //delta即 两个icon 到缩略图的距离
        // Only mode 0 passes a non-zero offset; other modes pass 0, which updateTwoIconMargin
        // turns into SMALL_MARGIN or the TWO_ICON_MARGIN reduction.
        if (ratioMode == 0) {
            delta = DEFAULT_BOTTOM_MARGIN;
            if (marginAdjusted) {
                delta = TWO_ICON_MARGIN;
            }
            bottomMargin = DEFAULT_BOTTOM_MARGIN;
        } else {
            bottomMargin = SMALL_MARGIN;  //默认距离 缩略图底部 5dp
        }

        //bottomMargin 就是缩略图的底部边距
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)thumbView.getLayoutParams();
        param.leftMargin = startMargin;
        param.bottomMargin = bottomMargin;

        thumbView.setLayoutParams(param);

        final int offset = delta;  //offset 即 delta两个icon到 thumb的 初始距离
        // Posted so the icon placement runs after the new thumbnail margins have been laid out and
        // thumbView.getBottom is current.
        thumbView.post(new Runnable() {
            @Override
            public void run() {
                updateTwoIconMargin(offset);
            }
        });

        Logger.i(TAG, "thumb url:" + postureInfo.getThumbUrl());
        // Loads the thumbnail without a transform; loadImages below then reloads it into the same
        // view with one.
        com.bumptech.glide.Glide.with(AppEnvironment.getInstance()
                .getContext())
                .load(postureInfo.getThumbUrl())
                .into(thumbView);

        // The transform option follows contrastOn: 3 when off, 2 when on.
        if (!contrastOn) {
            loadImages(3);
        } else {
            loadImages(2);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_contrast) {
            if (thumbView == null || postureInfo == null) {
                return;
            }

            // The new state is stored, so appendPoseInfo includes it, and also sent as its own
            // event.
            String overturnOnOff = "";
            if (contrastOn) {
                loadImages(3);
                contrastOn = false;
                overturnOnOff = "off";
            } else {
                loadImages(2);
                contrastOn = true;
                overturnOnOff = "on";
            }

            PostureReport.setOverturnOnOff(overturnOnOff);
            PostureReport.reportPoseOverturnOnOff(overturnOnOff);
        } else if (v.getId() == R.id.iv_line) {
            if (postView == null) {
                return;
            }

            String lineOnOff = "";
            // postHidden records a user hide so show and applyLayout do not bring the overlay
            // back.
            if (postView.getVisibility() == View.VISIBLE) {
                postView.setVisibility(View.GONE);
                postHidden = true;
                lineOnOff = "off";
            } else {
                postView.setVisibility(View.VISIBLE);
                postHidden = false;
                lineOnOff = "on";
            }

            PostureReport.setLineOnOff(lineOnOff);
            PostureReport.reportPoseLineOnOff(lineOnOff);
        }
    }

    /**
     * One transform instance is applied to both the thumbnail and the overlay so they always
     * match; postureInfo and url must already be set.
     */
    private void loadImages(int option) {
        ImageTransform thumbTransform = new ImageTransform(option);
        com.bumptech.glide.Glide.with(AppEnvironment.getInstance().getContext())
                .load(postureInfo.getThumbUrl())
                .apply(new com.bumptech.glide.request.RequestOptions().transform(thumbTransform))
                .into(thumbView);

        com.bumptech.glide.Glide.with(AppEnvironment.getInstance().getContext())
                .load(url)
                .apply(new com.bumptech.glide.request.RequestOptions().transform(thumbTransform))
                .into(postView);
    }

    @Override
    public int getLayoutId() {
        // Layout holding the iv_icon, iv_thumb, iv_contrast and iv_line views that onCreate looks
        // up.
        return R.layout.widget_posture_image;
    }
}
