/*
 * The GIF share flow runs in two steps: prepare stores the activity and the GIF source, then share
 * subscribes to that source and hands the finished path to send. For the panel, create packs the
 * clip data into the fragment arguments, and each target click in bindTarget performs prepare with
 * the parent fragment as source before calling share. share dereferences source, so prepare must
 * come first. The panel keeps its running subscription in shareDisposable and disposes it when its
 * view is destroyed.
 */
package com.draletro.beauty.decorate.gif;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.draletro.beauty.R;
import com.draletro.beauty.decorate.GifDataReport;
import com.draletro.beauty.decorate.TextObservableSource;
import com.draletro.beauty.uimodule.lazy.BaseFragment;
import com.draletro.beauty.uimodule.widget.CustomToast;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.share.ShareIntents;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Shares the GIF of the GIF result page: as a small panel of share targets started over the page,
 * or straight to one target (prepare, then share). The GIF is made (or taken from the last save)
 * through the page's TextObservableSource; while it is made, the pressed button is off and the
 * progress shows.
 */
public class ShareHelper extends BaseFragment {

    static final String TAG = "GifShareHelper";

    /** The system share sheet. */
    public static final int SYSTEM_CHANNEL = 0;
    /**
     * send checks only for this value, so every other channel number goes to the system sheet.
     */
    public static final int WECHAT_CHANNEL = 1;
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    static final String MIME_GIF = "image/gif";

    /**
     * activity and source stay null until prepare sets them.
     */
    private Activity activity;
    private TextObservableSource source;
    private String effectName;
    private boolean normalSpeed;
    private Disposable shareDisposable;

    /**
     * A share panel for the clip at videoPath, made with the effect effectName, at normal or quick
     * speed.
     */
    public static ShareHelper create(String videoPath, String effectName, boolean normalSpeed) {
        ShareHelper helper = new ShareHelper();
        Bundle args = new Bundle();
        args.putString("video_path", videoPath);
        args.putString("effect_name", effectName);
        args.putBoolean("normal_speed", normalSpeed);
        helper.setArguments(args);
        // The fields are the fallback that bindTarget uses when getArguments returns null.
        helper.effectName = effectName;
        helper.normalSpeed = normalSpeed;
        return helper;
    }

    /**
     * Readies a share straight to a target, without the panel.
     */
    public void prepare(Activity activity, TextObservableSource source, String videoPath, String effectName,
                        boolean normalSpeed) {
        this.activity = activity;
        this.source = source;
        this.effectName = effectName;
        this.normalSpeed = normalSpeed;
    }

    /**
     * Makes the GIF and hands it to the channel's app; dispose to give up.
     */
    public Disposable share(final int channel, final View button, final ProgressBar progress) {
        // The button is disabled before subscribing, so it cannot start a second share while this
        // one waits for its GIF.
        setBusy(button, progress, true);
        // Results arrive on the main thread because both callbacks change views and show toasts.
        return source.observeText().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String gifPath) {
                // The button is re-enabled before send, so it stays usable even when no app
                // accepts the GIF.
                setBusy(button, progress, false);
                send(channel, gifPath);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                Logger.e(TAG, "gif for sharing not made: %s", error.getMessage());
                setBusy(button, progress, false);
                if (activity != null) {
                    CustomToast.makeText(activity, R.string.str_share_gif_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * progress may be null, but button must not be.
     */
    private static void setBusy(View button, ProgressBar progress, boolean busy) {
        button.setEnabled(!busy);
        if (progress != null) {
            progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        }
    }

    private void send(int channel, String gifPath) {
        // Without an activity the finished GIF is dropped and no toast is shown.
        if (activity == null) {
            return;
        }
        try {
            // For example, channel 1 sends the file to the WeChat package, while 0 or any other
            // value opens the system sheet with the image/gif type.
            if (channel == WECHAT_CHANNEL) {
                ShareIntents.shareImage(activity, gifPath, WECHAT_PACKAGE);
            } else {
                com.draletro.beauty.share.ShareHelper.shareBySystem(activity, gifPath, MIME_GIF);
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "no app takes the gif: %s", e.getMessage());
            CustomToast.makeText(activity, R.string.str_share_gif_failed, Toast.LENGTH_SHORT).show();
        }
    }

    // region the panel

    @Override
    protected boolean isPopupStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_gif_share;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        super.initView(root, savedInstanceState);
        // Both targets show the same progress bar.
        final ProgressBar progress = (ProgressBar) root.findViewById(R.id.pb_gif_share);
        bindTarget(root.findViewById(R.id.btn_gif_share_wechat), WECHAT_CHANNEL, "微信", progress);
        bindTarget(root.findViewById(R.id.btn_gif_share_more), SYSTEM_CHANNEL, "更多", progress);
    }

    private void bindTarget(final View button, final int channel, final String reportName, final ProgressBar progress) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel only works inside a parent fragment that supplies the GIF; otherwise
                // the click does nothing.
                if (!(getParentFragment() instanceof TextObservableSource)) {
                    return;
                }
                Bundle args = getArguments();
                prepare(getActivity(), (TextObservableSource) getParentFragment(),
                        args == null ? null : args.getString("video_path"),
                        args == null ? effectName : args.getString("effect_name"),
                        args == null ? normalSpeed : args.getBoolean("normal_speed"));
                // The report carries the speed label "正常" for normal speed and "加速" otherwise.
                GifDataReport.reportGifShare(effectName, reportName, normalSpeed ? "正常" : "加速");
                shareDisposable = share(channel, button, progress);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Disposing the subscription keeps a late result from touching the destroyed buttons or
        // progress bar.
        if (shareDisposable != null) {
            shareDisposable.dispose();
            shareDisposable = null;
        }
        super.onDestroyView();
    }

    // endregion
}
