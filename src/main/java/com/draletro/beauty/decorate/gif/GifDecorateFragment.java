/*
 * Shows a looping preview of a recorded clip where the user can overlay text, switch between two
 * playback speeds, and save the clip as a GIF or share it. initView reads the arguments and wires
 * the listeners; onResume and the speed buttons feed a video path into showVideo, which swaps in a
 * fresh player fragment. Saving and sharing both snapshot the overlay with captureBitmap and pass
 * it to a GifEncoder together with the source video. gifPath, the ready flags and lastText are
 * shared between the text editor, save and share paths; a text or speed change clears them so a
 * stale GIF is not reused. Main-thread work arriving from encoder callbacks goes through
 * mainHandler.
 */
package com.draletro.beauty.decorate.gif;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.ffmpeg.FFmpegCommands;
import com.lemon.faceu.common.ffmpeg.GifEncoder;
import com.lemon.faceu.common.utils.AppUtils2;
import com.lemon.faceu.common.utils.AsyncTask2;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.common.utils.KeyboardUtils;
import com.lemon.faceu.common.utils.EditTextUtils;
import com.lemon.faceu.openglfilter.audio.RecordController;
import com.lemon.faceu.sdk.utils.DelayedHandler;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.activity.VideoPlayerFragment;
import com.draletro.beauty.datareport.camera.CameraReportManager;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.manager.ReportChannel;
import com.draletro.beauty.decorate.GifDataReport;
import com.draletro.beauty.decorate.TextObservableSource;
import com.draletro.beauty.uimodule.lazy.BaseActivity;
import com.draletro.beauty.uimodule.lazy.BaseFragment;
import com.draletro.beauty.uimodule.lazy.BaseFragment2;
import com.draletro.beauty.uimodule.statusbar.StatusBarCompat;
import com.draletro.beauty.uimodule.view.KeyboardRelativeLayout;
import com.draletro.beauty.uimodule.widget.CustomToast;
import com.draletro.beauty.view.KeyDownEditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：视频动图装饰界面
 */
public class GifDecorateFragment extends BaseFragment2 implements
                                                       TextObservableSource {

    final static String TAG = "FragmentDecorateGif";

    /* 请求参数 */
    String videoPath;

    /* 请求参数 */
    String effectName;

    /* 请求参数 */
    long effectId;

    /* 视频Fragment */
    VideoPlayerFragment videoFragment;

    /**
     * Root of the visible content below the action bar.
     */
    RelativeLayout contentLayout;

    TextView backBtn;
    TextView saveBtn;
    ImageButton shareBtn;
    ImageButton wxShareBtn;
    ProgressBar wxShareProgress;

    View tipsContainer;

    FrameLayout watermarkLayout;
    ImageView watermarkView;

    RelativeLayout textLayout;

    KeyboardRelativeLayout rootKeyboardLayout;

    KeyDownEditText editText;

    TextView textView;

    /**
     * Soft keyboard height in pixels; 0 means it has not been measured yet, which makes textClick
     * start keyboard detection instead of opening the editor directly.
     */
    int keyboardHeight = 0;
    /**
     * Vertical offset that moves the edit field just above the keyboard; 0 means not yet computed
     * (see computeTextTranslation).
     */
    int textTranslationY = 0;

    TextView tipsText;

    ImageView tipsIcon;

    DelayedHandler delayedHandler;

    Animation tipsEnterAnim;

    Animation tipsExitAnim;

    ProgressBar savingProgress;

    static final int FADE_DURATION = 250;
    private static final int FADE_OUT_DURATION_MS = 200;
    static final int MAX_TEXT_LENGTH = 16;

    /**
     * Path of the last GIF encoded for the current text and speed. observeText returns it instead
     * of encoding again; text edits and speed changes set it to null.
     */
    String gifPath;

    View maskView;

    /**
     * Text shown before the current edit started, compared against the edit result to detect a
     * change.
     */
    String lastText;

    /**
     * False selects the unmodified source video; true selects the speed-converted copy in
     * convertedVideoPath.
     */
    boolean isNormalSpeed;

    Button normalSpeedBtn;

    Button quickSpeedBtn;

    View speedMaskView;

    ProgressBar speedLoading;

    /**
     * Set from the effect's extra JSON; when true the user cannot add text.
     */
    boolean containsText = false;

    /**
     * True once a GIF has been saved at normal speed with the current text; onKeyDown then closes
     * instead of saving again. Cleared when the text changes.
     */
    private boolean normalSpeedReady = false;

    /**
     * Same as normalSpeedReady, for the unmodified speed.
     */
    private boolean quickSpeedReady = false;

    boolean isTextEditing;

    /**
     * Set while the fragment is paused, so speed-conversion callbacks do not rebuild the player;
     * onResume shows the video instead.
     */
    boolean isPaused;

    /**
     * True from saveGif until the encoder reports back; keeps onKeyDown from starting a second
     * save.
     */
    boolean isSaving;

    /**
     * Set on the first closePage call so repeated back presses or volume keys start only one
     * fade-out.
     */
    private boolean isClosing;

    /**
     * Cached output of the speed conversion; once set, switching back to normal speed reuses it
     * without converting again.
     */
    String convertedVideoPath;

    /**
     * Extra gap in pixels kept between the edit field and the keyboard top.
     */
    static final int TEXT_OFFSET_PX = DisplayUtils.dpToPx(2F);

    /**
     * Encoder behind the current save or an earlier observeText call; stopped before a new one is
     * created and when the view is destroyed.
     */
    RecordController gifEncoder;

    /**
     * Set when a volume key asked for save-and-close; closeAfterSave only closes when it is true.
     */
    private boolean volumeRequested = false;

    /**
     * Pending share subscription; disposed before a new share, a save, or view destruction.
     */
    private Disposable shareDisposable;

    /**
     * Reads the video path, effect name and effect id from the fragment arguments. An id of -1
     * (missing) or an effect the manager does not know leaves containsText false; malformed JSON
     * is logged and also leaves it false.
     */
    private void readArguments(Bundle args, Bundle savedInstanceState) {
        if (args == null) return;

        videoPath = args.getString("video_path");
        effectName = args.getString("effect_name");
        effectId = args.getLong("effect_id", -1);
        if (effectId != -1) {
            EffectItem item = AppEnvironment.getInstance().getEffectManager()
                    .getEffectItem(effectId);
            if (item == null) return;

            try {
                String json = item.getExtra();
                if (json != null) {
                    JSONObject object = new JSONObject(json);
                    // When the effect carries its own text, initView hides both text views and
                    // the user cannot add text.
                    containsText = object.optInt("contain_text") == 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tapping the dim mask behind the editor hides the keyboard and ends editing, as the back key
     * does.
     */
    private View.OnClickListener maskClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardUtils.hideKeyboard(getActivity(), editText);
            hideTextEditor();
        }
    };

    /**
     * Receives keyboard detection started by textClick. The first time the keyboard is shown its
     * height is stored and detection stopped, so the editor opens only once keyboardHeight is
     * known and computeTextTranslation can use it.
     */
    private KeyboardRelativeLayout.KeyboardListener keyboardListener = new KeyboardRelativeLayout.KeyboardListener() {
        @Override
        public void onKeyboardChanged(boolean isShown, int height) {
            if (isShown) {
                keyboardHeight = height;
                if (getActivity() != null) {
                    rootKeyboardLayout.stopKeyboardDetect(getActivity());
                }
                showTextEditor();
            }
        }
    };

    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GifDataReport.reportGifEmojiOption("return");
            closePage();
        }
    };

    private View.OnClickListener saveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveGif();
        }
    };

    /**
     * Back key while typing in the edit field commits the text rather than leaving the page.
     */
    private KeyDownEditText.KeyDownListener editKeyListener = new KeyDownEditText.KeyDownListener() {

        @Override
        public void onBackKey() {
            if (getActivity() == null) return;

            submitText();
        }

        @Override
        public void onOtherKey() {

        }
    };

    /**
     * Disposes any pending share, then opens the share page for the video that matches the
     * selected speed: the converted copy at normal speed, otherwise the source.
     */
    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (shareDisposable!=null) {
                shareDisposable.dispose();
                shareDisposable = null;
            }
            GifDataReport.reportGifEmojiOption("share");
            DataReporter.report("video_enter_share_page", getReportParams(2), ReportChannel.TOUTIAO);

            ShareHelper helper = ShareHelper.create(isNormalSpeed ? convertedVideoPath : videoPath, effectName, isNormalSpeed);
            startFragment(helper);
        }
    };

    /**
     * Shares straight to one messaging channel. If the app with the checked package is not
     * installed, only a toast is shown; otherwise the returned disposable is kept so a later
     * share, save or onDestroyView can cancel it.
     */
    private View.OnClickListener wxClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtils2.isAppInstalled(getActivity(),"com.tencent.mm")) {
                CustomToast.makeText(getActivity(),"未安装微信",0).show();
                return;
            }
            ShareHelper helper = ShareHelper.create(isNormalSpeed ? convertedVideoPath : videoPath, effectName, isNormalSpeed);
            helper.prepare(getActivity(),GifDecorateFragment.this, isNormalSpeed ? convertedVideoPath : videoPath, effectName, isNormalSpeed);
            shareDisposable = helper.share(ShareHelper.WECHAT_CHANNEL,wxShareBtn,wxShareProgress);

            GifDataReport.reportGifShare(effectName, "微信", isNormalSpeed ? "正常" : "加速");
            reportShareData();

            // Records in the app's preferences which share icon was last used.
            AppEnvironment.getInstance().getEditor().setInt("decorate_share_icon_type", 1);
        }
    };

    /**
     * Opens the text editor. On the first tap the keyboard height is unknown, so only detection
     * starts and keyboardListener opens the editor once the keyboard appears; later taps open it
     * at once.
     */
    private View.OnClickListener textClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GifDataReport.reportGifEmojiOption("text");
            if (keyboardHeight == 0) {
                rootKeyboardLayout.startKeyboardDetect(getActivity());
            } else {
                showTextEditor();
            }
            KeyboardUtils.showKeyboard(editText);
        }
    };

    private View.OnClickListener normalSpeedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GifDataReport.reportGifEmojiOption("normal_speed");
            setSpeed(true);
        }
    };

    private View.OnClickListener quickSpeedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GifDataReport.reportGifEmojiOption("speed_up");
            setSpeed(false);
        }
    };

    /**
     * When the delayed timer fires, the tips bar is hidden immediately via scheduleTipsHide(0).
     */
    DelayedHandler.Callback delayedCallback = new DelayedHandler.Callback() {
        @Override
        public void onTimeout() {
            scheduleTipsHide(0);
        }
    };

    RecordController.Callback encodeCallback = new RecordController.Callback() {

        @Override
        public void onSuccess(final String path) {
            // This callback may run off the main thread. Only the encoder reference is cleared
            // here; all view and flag updates are posted to mainHandler.
            gifEncoder = null;
            // Registers the saved GIF with the system media scanner so it shows in galleries.
            FileUtils.scanFile(AppEnvironment.getInstance().getContext(), path);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    gifPath = path;
                    isSaving = false;
                    if (videoFragment != null) videoFragment.resume();
                    // Hides the "saving" bar after one second, then shows the save tip. The ready
                    // flag for the current speed lets a later volume key close without saving
                    // again.
                    scheduleTipsHide(1000);
                    shareBtn.setEnabled(true);
                    saveBtn.setEnabled(true);
                    wxShareBtn.setEnabled(true);
                    normalSpeedBtn.setEnabled(true);
                    quickSpeedBtn.setEnabled(true);

                    if (isNormalSpeed) {
                        normalSpeedReady = true;
                    } else {
                        quickSpeedReady = true;
                    }

                    // Closes the page only when the save was started by a volume key
                    // (closeAfterSave checks volumeRequested).
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        closeAfterSave();
                    }

                    showTip(FileUtils.getSaveTip(true), 0xff1cdcad, 2000, 0);
                }
            });
        }

        // Restores the controls disabled by saveGif and shows a failure tip for two seconds; the
        // ready flags stay unchanged.
        @Override
        public void onFailed() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    isSaving = false;
                    if (videoFragment != null) videoFragment.resume();
                    saveBtn.setEnabled(true);
                    shareBtn.setEnabled(true);
                    wxShareBtn.setEnabled(true);
                    normalSpeedBtn.setEnabled(true);
                    quickSpeedBtn.setEnabled(true);

                    showTopTips(getString(R.string.str_save_failed), -1);
                    scheduleTipsHide(2000);
                }
            });
        }
    };

    /**
     * Commits the text on the keyboard's Done action or on an Enter key press; the release of
     * Enter is not consumed.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                submitText();
                return true;
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With ADJUST_NOTHING the window does not resize for the keyboard, so the edit field is
        // lifted manually by textTranslationY.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_decorate_gif;
    }

    /**
     * Entering uses a fade-in; leaving falls back to the default, since closePage runs its own
     * fade-out.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            return AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Arguments are read first because the containsText flag decides at the end whether the text
     * views are shown at all.
     */
    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        readArguments(getArguments(), savedInstanceState);

        contentLayout = (RelativeLayout) findView(root, R.id.rl_gif_content);
        backBtn = (TextView) findView(root, R.id.btn_gif_back);
        saveBtn = (TextView) findView(root, R.id.btn_gif_save);
        shareBtn = (ImageButton) findView(root, R.id.btn_gif_share);
        wxShareBtn = (ImageButton) findView(root, R.id.btn_gif_wx_share);
        wxShareProgress = (ProgressBar) findView(root, R.id.pb_wx_share);
        tipsContainer = findView(root, R.id.fl_popup_tips_container);
        textView = (TextView) findView(root, R.id.txt_gif_text);
        editText = (KeyDownEditText) findView(root, R.id.et_gif_text);
        textLayout = (RelativeLayout) findView(root, R.id.rl_gif_txt);
        rootKeyboardLayout = (KeyboardRelativeLayout) findView(root, R.id.rl_root_view);
        maskView = findView(root, R.id.bg_mask);
        watermarkLayout = (FrameLayout) findView(root, R.id.fl_watermark);
        watermarkView = (ImageView) findView(root, R.id.iv_waterview);
        normalSpeedBtn = (Button) findView(root, R.id.btn_gif_speed_normal);
        quickSpeedBtn = (Button) findView(root, R.id.btn_gif_speed_quickly);
        speedMaskView = findView(root, R.id.view_mask_change_speed);
        speedLoading = (ProgressBar) findView(root, R.id.pb_change_gif_speed_loading);

        maskView.setVisibility(View.GONE);

        backBtn.setOnClickListener(backClick);
        saveBtn.setOnClickListener(saveClick);
        shareBtn.setOnClickListener(shareClick);
        wxShareBtn.setOnClickListener(wxClick);
        textView.setOnClickListener(textClick);

        normalSpeedBtn.setOnClickListener(normalSpeedClick);
        quickSpeedBtn.setOnClickListener(quickSpeedClick);

        editText.setKeyDownLsn(editKeyListener);
        rootKeyboardLayout.setKeyboardListener(keyboardListener);
        maskView.setOnClickListener(maskClick);
        editText.setOnEditorActionListener(editorActionListener);
        // Limits the edit field to MAX_TEXT_LENGTH characters.
        editText.addTextChangedListener(EditTextUtils.createLengthWatcher(editText, MAX_TEXT_LENGTH));

        // 显示水印
        String watermark = AppEnvironment.getInstance().getStorage().getPreferences()
                .getString(20080, "default");
        // The watermark image is hidden when the stored setting is empty or "empty"; a missing
        // setting reads as "default" and keeps it visible.
        if (StringUtils.isEmpty(watermark) || watermark.trim().equals("empty")) {
            watermarkView.setVisibility(View.GONE);
        }

        if (!containsText) {
            textView.setText(getString(R.string.str_click_add_txt));
            textView.setHint(getString(R.string.str_click_add_txt));
        } else {
            textView.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
        }
    }

    // 收起键盘并结束文字编辑
    private void submitText(){
        if (getActivity() != null) {
            KeyboardUtils.hideKeyboard(getActivity(), editText);
        }
        hideTextEditor();
    }

    /**
     * Fades the root view out over FADE_OUT_DURATION_MS and calls onCloseFinished when the
     * animation ends. isClosing is set before the root view check, so any later call returns at
     * once.
     */
    public void closePage() {
        if (isClosing) {
            return;
        }
        isClosing = true;

        final View rootView = getRootView();
        if (rootView == null) {
            return;
        }

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        anim.setDuration(FADE_OUT_DURATION_MS);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onCloseFinished();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootView.startAnimation(anim);
    }

    /**
     * Switches the preview to the chosen speed. Both speed buttons and all save and share buttons
     * stay disabled and the loading mask stays up until showVideo runs for the new path.
     */
    private void setSpeed(boolean isNormalSpeed) {
        this.isNormalSpeed = isNormalSpeed;
        normalSpeedBtn.setBackground(getResources().getDrawable(
                isNormalSpeed ? R.drawable.bg_gif_speed_left_press : R.drawable.bg_gif_speed_left_normal));
        quickSpeedBtn.setBackground(getResources().getDrawable(
                isNormalSpeed ? R.drawable.bg_gif_speed_right_normal : R.drawable.bg_gif_speed_right_press));
        normalSpeedBtn.setTextColor(isNormalSpeed ? Color.WHITE : 0xff1cdcad);
        quickSpeedBtn.setTextColor(!isNormalSpeed ? Color.WHITE : 0xff1cdcad);

        speedMaskView.setVisibility(View.VISIBLE);
        speedLoading.setVisibility(View.VISIBLE);

        normalSpeedBtn.setEnabled(false);
        quickSpeedBtn.setEnabled(false);
        saveBtn.setEnabled(false);
        shareBtn.setEnabled(false);
        wxShareBtn.setEnabled(false);

        gifPath = null; // 变成了 normal 或 quick speed video，清除 gif path 避免 share 时使用旧值
        loadVideo(isNormalSpeed);
    }

    /**
     * Shows the dim layer behind the edit field that catches taps outside it (maskClick).
     */
    private void setMask(boolean isShown) {
        maskView.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    /**
     * Computes the offset once and caches it. Example: screen height 1920, keyboard 800, field
     * height 100 and field top at 1500 give 1920 - 800 - 100 - 1500 = -480, then minus
     * TEXT_OFFSET_PX; a negative value moves the field up. Because 0 marks "not computed", a
     * result of exactly 0 is recomputed on each call.
     */
    private void computeTextTranslation() {
        if (textTranslationY == 0) {
            int[] position = { 0, 0 };
            editText.getLocationOnScreen(position);
            textTranslationY = DisplayUtils.getScreenHeight() - keyboardHeight - editText.getHeight() - position[1];
            textTranslationY -= TEXT_OFFSET_PX;
        }
    }

    /**
     * Swaps the static label for the edit field and slides the field up by textTranslationY. The
     * guard keeps show and hide paired, since both use relative translation and an unpaired call
     * would leave the field offset.
     */
    private void showTextEditor() {
        if (isTextEditing) return;
        isTextEditing = true;

        textView.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);

        setMask(true);

        computeTextTranslation();
        // Saves the shown text so hideTextEditor can tell whether it changed.
        lastText = textView.getText().toString();

        // Clears the listener left by hideTextEditor so an unfinished hide animation does not make
        // the field invisible when it ends.
        editText.animate().setListener(null).translationYBy(textTranslationY)
                .setDuration(FADE_DURATION).start();
    }

    /**
     * Slides the field back down by the same offset, and swaps in the static label only when the
     * animation ends.
     */
    private void hideTextEditor() {
        if (!isTextEditing) return;
        isTextEditing = false;

        setMask(false);

        computeTextTranslation();

        String content = editText.getText().toString();
        // A changed text makes any encoded GIF stale, so the cached path and both ready flags are
        // reset.
        if (!StringUtils.nullToEmpty(content).equals(StringUtils.nullToEmpty(lastText))) {
            gifPath = null; // 修改了字段，清除 gif path 避免 share 时使用旧值
            normalSpeedReady = false;
            quickSpeedReady = false;
        }
        lastText = content;
        // Empty input shows the hint text as the label's text, keeping the "tap to add text"
        // prompt visible; hasText still reads the edit field, so the prompt is not treated as user
        // text.
        if (StringUtils.isEmpty(content) && !containsText) {
            content = textView.getHint().toString();
        }
        textView.setText(content);

        editText.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                editText.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).translationYBy(-textTranslationY).setDuration(FADE_DURATION).start();
    }

    /**
     * Replaces the child player fragment with a new looping one for the given path, then hides the
     * speed mask and enables every button. An empty path returns before any of this, so a mask and
     * disabled buttons left by setSpeed stay until a later call with a real path.
     */
    private void showVideo(String path) {
        if (StringUtils.isEmpty(path)) return;

        FragmentManager fm = getChildFragmentManager();
        videoFragment = (VideoPlayerFragment) fm.findFragmentById(R.id.fl_decorate_video);

        FragmentTransaction transaction = fm.beginTransaction();

        // The existing player is removed inside the same transaction before the replacement.
        if (videoFragment != null) {
            transaction.remove(videoFragment);
        }

        videoFragment = new VideoPlayerFragment();
        videoFragment.setupPreview();
        videoFragment.setShowControls(false);
        videoFragment.setLooping(true);

        Bundle args = new Bundle();
        args.putString("video_path", path);
        args.putBoolean("dont_fit_camera_ratio", true);
        videoFragment.setArguments(args);

        transaction.replace(R.id.fl_decorate_video, videoFragment, null);
        transaction.commit();
        speedMaskView.setVisibility(View.GONE);
        speedLoading.setVisibility(View.GONE);
        wxShareBtn.setEnabled(true);
        saveBtn.setEnabled(true);
        shareBtn.setEnabled(true);
        normalSpeedBtn.setEnabled(true);
        quickSpeedBtn.setEnabled(true);
    }

    /**
     * The label is made visible only after the first show, and only when the effect has no
     * built-in text.
     */
    @Override
    protected void onFirstShow() {
        BaseActivity.applyFullScreen((BaseActivity)getActivity());
        super.onFirstShow();
        if (!containsText) {
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Another page is covering this one: editing is ended, an empty placeholder label is hidden,
     * and in full-screen mode the parent's content view is hidden. The parent fragment must be a
     * BaseFragment2.
     */
    @Override
    protected void onFragmentInvisible(BaseFragment fragment) {
        super.onFragmentInvisible(fragment);

        submitText();

        if (fragment != null && !hasText()) {
            textView.setVisibility(View.GONE);
        }

        if (isFullScreen() && fragment != null) {
            View view = ((BaseFragment2)getParentFragment()).getContentView();
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts encoding a GIF for the current speed into the save directory. All action buttons stay
     * disabled and the preview paused until encodeCallback reports success or failure.
     */
    private void saveGif() {
        if(shareDisposable!=null) {
            shareDisposable.dispose();
            shareDisposable = null;
        }

        // This repeats hideTextEditor's text handling without the animation, so textView holds the
        // final text before captureBitmap lays it out and draws it.
        if (isTextEditing) {
            isTextEditing = false;

            // The editor is closed without animation, so the offset applied by showTextEditor is
            // reset directly.
            editText.setTranslationY(0);
            setMask(false);

            String content = editText.getText().toString();
            if (!StringUtils.nullToEmpty(content).equals(StringUtils.nullToEmpty(lastText))) {
                gifPath = null;
                normalSpeedReady = false;
                quickSpeedReady = false;
            }
            lastText = content;
            if (StringUtils.isEmpty(content) && !containsText) {
                content = textView.getHint().toString();
            }
            textView.setText(content);

            textView.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
        }

        // Marks the save in progress so onKeyDown does not start another one.
        isSaving = true;
        if(videoFragment!=null) {
            videoFragment.pause();
        }

        wxShareBtn.setEnabled(false);
        saveBtn.setEnabled(false);
        shareBtn.setEnabled(false);
        normalSpeedBtn.setEnabled(false);
        quickSpeedBtn.setEnabled(false);

        // Output path: a generated name with ".gif" inside the public save directory, created if
        // missing.
        String gifName = com.lemon.faceu.common.util.FileUtils.generateFileName();
        String gifDir = FileUtils.getSaveDir(true);
        StringUtils.mkdirs(gifDir);
        String savePath = gifDir + "/" + gifName + ".gif";

        // Any earlier encoder is stopped before the new one is created.
        if (gifEncoder != null) {
            gifEncoder.stop();
        }
        // The overlay snapshot (text or watermark) is taken on this thread before encoding starts.
        Bitmap watermark = null;
        if (useWatermarkCapture()) {
            watermark = captureBitmap();
        }
        gifEncoder = new GifEncoder(videoPath, watermark, savePath, isNormalSpeed);
        gifEncoder.start();
        gifEncoder.setCallback(encodeCallback);
        showTopTips(getString(R.string.str_saving), -1);
        GifDataReport.reportGifSave(effectName, isNormalSpeed ? "正常" : "加速");
        GifDataReport.reportGifEmojiOption("save");
        DataReporter.report("video_save_video", getReportParams(2), ReportChannel.TOUTIAO);
    }

    /**
     * At quick speed the source file is played directly; at normal speed the converted copy is
     * played, converting it first with FFmpeg into the volatile cache if none exists yet.
     */
    private void loadVideo(boolean isNormalSpeed) {
        if (videoFragment != null)
            videoFragment.pause();
        if (!isNormalSpeed) {
            showVideo(videoPath);
        } else {
            if (!StringUtils.isEmpty(convertedVideoPath)) {
                showVideo(convertedVideoPath);
            } else {
                String name = FileUtils.generateFileName();
                String cacheDir = AppConstants.VOLATILE_CACHE_DIR;
                StringUtils.mkdirs(cacheDir);
                final String savePath = cacheDir + "/" + name + ".mp4";
                FFmpegCommands.getInstance().changeSpeed(videoPath, savePath, isNormalSpeed,
                        new FFmpegCommands.Callback() {
                    @Override
                    public void onSuccess() {
                        convertedVideoPath = savePath;
                        // If the fragment is paused the new player is not created now; onResume
                        // shows the converted path because isNormalSpeed is still true.
                        if (!isPaused) {
                            showVideo(convertedVideoPath);
                        }
                    }

                    @Override
                    public void onFailed() {
                        // On failure the source video is shown instead, but isNormalSpeed stays
                        // true and convertedVideoPath stays empty.
                        if (!isPaused) {
                            showVideo(videoPath);
                        }
                        showTip("切换失败", 0xff32dac3, 1500, 0);
                    }
                });
            }
        }
    }

    /**
     * The tips bar starts as a ViewStub; the first call inflates it, stores the inflated view in
     * tipsContainer and looks up its children, so later calls skip this block.
     */
    protected void showTopTips(String text, int resId) {

        if (tipsContainer instanceof ViewStub) {
            tipsContainer = ((ViewStub)tipsContainer).inflate();
            adjustTipsHeight(tipsContainer);
            tipsText = (TextView) findView(tipsContainer, R.id.tv_queue_top_tips_view);
            tipsIcon = (ImageView) findView(tipsContainer, R.id.iv_queue_top_tips_view);
            savingProgress = (ProgressBar)findView(tipsContainer, R.id.pb_saving_view);
            tipsEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_tips_popup_in);
            tipsExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_tips_popup_out);
        }

        if (text == null) {
            tipsText.setVisibility(View.GONE);
        } else {
            tipsText.setText(text);
            tipsText.setVisibility(View.VISIBLE);
        }

        // -1 显示加载进度，0 不显示图标，其余为图标资源
        if (resId == -1) {
            savingProgress.setVisibility(View.VISIBLE);
            tipsIcon.setVisibility(View.GONE);
        } else if (resId == 0) {
            savingProgress.setVisibility(View.GONE);
            tipsIcon.setVisibility(View.GONE);
        } else {
            savingProgress.setVisibility(View.GONE);
            tipsIcon.setImageResource(resId);
            tipsIcon.setVisibility(View.VISIBLE);
        }

        // The enter animation runs only when the bar appears, not when an already visible bar
        // changes text.
        if (tipsContainer.getVisibility() != View.VISIBLE) {
            tipsContainer.setAnimation(tipsEnterAnim);
        }
        tipsContainer.setVisibility(View.VISIBLE);
        // A new tip cancels any pending hide, so a caller that wants it hidden must call
        // scheduleTipsHide afterwards.
        if (delayedHandler != null) {
            delayedHandler.stop();
        }
    }

    /**
     * Sets the tips bar height to 60dp plus the status bar height so its content sits below the
     * status bar in full screen; at density 3 with a 72px status bar that is 180 + 72 = 252px. The
     * height is unchanged when the status bar height is 0.
     */
    private void adjustTipsHeight(View container) {
        if (container == null) return;
        int statusBarHeight = StatusBarCompat.getStatusBarHeight(getContext());
        if (statusBarHeight > 0) {
            container.getLayoutParams().height = DisplayUtils.dpToPx(60f) + statusBarHeight;
        }
    }

    protected void scheduleTipsHide(long ms) {
        // Nothing to hide before the bar has ever been shown and inflated.
        if (tipsContainer instanceof ViewStub) return;
        // A nonzero delay starts the timer, whose callback calls back here with 0; zero hides
        // immediately with the exit animation.
        if (0 != ms) {
            if (delayedHandler == null) {
                delayedHandler = new DelayedHandler(Looper.getMainLooper(), delayedCallback);
            }
            delayedHandler.startDelay(ms);
        } else {

            tipsContainer.setAnimation(tipsExitAnim);
            tipsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Renders the overlay into a bitmap the size of the text layout. Bitmap.createBitmap throws on
     * a zero width or height, which is why onKeyDown refuses to save before the layout has a
     * width.
     */
    Bitmap captureBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(textLayout.getWidth(), textLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // If the user has entered text, the text layout is drawn; otherwise only the watermark
        // layout is drawn. The text layout is laid out first: text set just before (saveGif) has
        // had no layout pass yet, and would be drawn in the bounds of the text it replaced.
        if (hasText()) {
            textLayout.measure(View.MeasureSpec.makeMeasureSpec(textLayout.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(textLayout.getHeight(), View.MeasureSpec.EXACTLY));
            textLayout.layout(textLayout.getLeft(), textLayout.getTop(), textLayout.getRight(), textLayout.getBottom());
            textLayout.draw(canvas);
        } else {
            watermarkLayout.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Supplies a GIF path to the share flow. A cached gifPath is returned at once; otherwise a new
     * GIF with the current overlay is encoded into the volatile cache. The one-element array lets
     * the callback and the doFinally action reach the same encoder, which is stopped when the
     * stream ends, fails or is disposed.
     */
    @Override
    public Observable<String> observeText() {
        final GifEncoder[] encoderHolder = {null};
        return  AsyncTask2.wrap(new AsyncTask2<String>() {
            @Override
            public void doInBackground() {
                if (!StringUtils.isEmpty(gifPath)) {
                    setResult(gifPath);
                    return;
                }
                String name = com.lemon.faceu.common.util.FileUtils.generateFileName();
                String gifDir = AppConstants.VOLATILE_CACHE_DIR;
                StringUtils.mkdirs(gifDir);
                final String savePath = gifDir + "/" + name + ".gif";

                // A save or earlier encoder still running is stopped so only one encoder is
                // active.
                if (gifEncoder != null) {
                    gifEncoder.stop();
                    gifEncoder = null;
                }

                Bitmap watermark = null;
                if (useWatermarkCapture()) {
                    watermark = captureBitmap();
                }
                // Unlike saveGif, this encoder is not stored in gifEncoder, so onDestroyView does
                // not stop it; the stream's doFinally does.
                final GifEncoder encoder = new GifEncoder(videoPath, watermark, savePath, isNormalSpeed);
                encoderHolder[0] = encoder;
                encoder.setCallback(new RecordController.Callback() {
                    @Override
                    public void onSuccess(final String path) {
                        setResult(path);
                        // setResult runs on the encoder's callback thread. gifPath is written
                        // through mainHandler so the field is only assigned on the main thread, and
                        // the next share can reuse this file.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                gifPath = path;
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        setError(new RuntimeException("can not get gif!"));
                    }
                });
                encoder.start();
            }
        }).doFinally(new Action() {
            @Override
            public void run() {
                if (encoderHolder[0] != null) {
                    encoderHolder[0].stop();
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * True only when the edit field holds non-empty text; the placeholder label text does not
     * count.
     */
    private boolean hasText() {
        return editText.getText() != null && !StringUtils.isEmpty(editText.getText().toString());
    }

    /**
     * Rebuilds the player on each resume; at normal speed before any conversion has finished the
     * path is null and showVideo does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        showVideo(isNormalSpeed ? convertedVideoPath: videoPath);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Sets the report fields: "1" if the edit field has text, else "0", plus the template id.
     */
    public void reportShareData() {
        CameraReportManager.setText(TextUtils.isEmpty(editText.getText().toString()) ? "0" : "1");
        CameraReportManager.setTemplate(getTemplateInfo());
    }

    /**
     * Refreshes the shared report fields before building the parameters, so every report reflects
     * the current text.
     */
    protected org.json.JSONObject getReportParams(int shareType) {
        reportShareData();
        return CameraReportManager.buildReportParams(shareType);
    }

    /**
     * Maps the stored watermark setting to a report id: missing, empty or "default" gives
     * "default", exactly "empty" gives "empty", anything else gives the stored template number as
     * text, for example 7 gives "7" and an unset number gives "-1".
     */
    public String getTemplateInfo() {
        int templateId = AppEnvironment.getInstance().getStorage()
                .getPreferences()
                .getInt(20081, -1);
        String watermark = AppEnvironment.getInstance().getStorage()
                .getPreferences()
                .getString(20080, "default");
        String returnId = "default";
        if (StringUtils.isEmpty(watermark) || watermark.equals("default")) {
            returnId = "default";
        } else if (watermark.equals("empty")) {
            returnId = "empty";
        } else {
            returnId = String.valueOf(templateId);
        }
        return returnId;
    }

    /**
     * Stops keyboard detection, cancels any pending share and stops a running save encoder so none
     * of them outlive the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            rootKeyboardLayout.stopKeyboardDetect(getActivity());
        }
        if(shareDisposable!=null) {
            shareDisposable.dispose();
            shareDisposable = null;
        }
        if (gifEncoder != null) {
            gifEncoder.stop();
            gifEncoder = null;
        }
    }

    @Override
    public void onBackPress() {
        super.onBackPress();
        GifDataReport.reportGifEmojiOption("return");
    }

    /**
     * Volume keys act as save-and-close and are always consumed. While a speed change is loading
     * they do nothing. If a GIF for the current speed and text is already saved, the page closes
     * after a delay; otherwise a save starts (unless one is running) and volumeRequested makes
     * encodeCallback close the page once it succeeds.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            GifDataReport.reportGifEmojiOption("volumn");
            if (speedLoading.getVisibility() == View.VISIBLE) return true;
            if (!isTextEditing && ((isNormalSpeed && normalSpeedReady)
                    || (!isNormalSpeed && quickSpeedReady))) {
                volumeRequested = true;
                closeAfterSave();
            } else {
                if (!isSaving) {
                    // Without a laid-out overlay captureBitmap cannot create its bitmap, so the
                    // key is consumed without saving or flagging a close.
                    if (textLayout.getWidth() <= 0) return true;
                    saveGif();
                }
                volumeRequested = true;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 音量键触发保存后，延迟关闭页面
    public void closeAfterSave() {
        // Only volume-key saves close the page; a save from the save button leaves it open. The
        // delay is 500ms, and a detached fragment skips closing.
        if (volumeRequested) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    closePage();
                }
            }, 500);
       }
    }

    /**
     * Always true, so both saveGif and observeText pass a captured overlay to the encoder.
     */
    private boolean useWatermarkCapture() {
        return true;
    }

}
