package com.draletro.beauty.uimodule.lazy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.draletro.beauty.uimodule.R;
import com.draletro.beauty.uimodule.statusbar.AbstractStatusBarImpl;
import com.draletro.beauty.uimodule.statusbar.StatusBarCompat;
import com.draletro.beauty.uimodule.widget.CustomToast;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.notify.InnerNotifyHelper;

import java.util.ArrayList;

/**
 * Base of the app's screens. It inflates getLayoutId() into its content frame and calls
 * initContent with that frame; pages started with startFragment are shown above the frame and
 * their results come back to onFragmentResult. The hooks turn the title bar, the default status
 * bar, full screen and back navigation on or off.
 */
public abstract class BaseActivity extends AppCompatActivity {
    static final String TAG = "BaseActivity";

    Handler uiHandler = new Handler(Looper.getMainLooper());
    FrameLayout contentFrame;

    /**
     * Pages started with startFragment, the last one on top.
     */
    final ArrayList<BaseFragment> startedFragments = new ArrayList<>();

    /**
     * The screen in front shows the app's in-app messages as toasts.
     */
    final InnerNotifyHelper.NotifyCallback notifyCallback = new InnerNotifyHelper.NotifyCallback() {
        @Override
        public boolean onNotify(String text, int color, int length, int id) {
            CustomToast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
            return true;
        }
    };

    // region hooks

    /**
     * Layout inflated into the content frame; 0 for none.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Called in onCreate with the content frame, once the layout is inflated into it.
     */
    protected void initContent(FrameLayout contentLayout, Bundle savedInstanceState) {
    }

    /**
     * Without a title bar the window gets no title feature.
     */
    protected boolean hasTitleBar() {
        return true;
    }

    /**
     * Whether the default status bar colour is applied; screens that set up the system UI
     * themselves return false.
     */
    protected boolean useDefaultSystemUi() {
        return true;
    }

    /**
     * Whether the screen builds the content frame (layout, initContent, started pages). A screen
     * that sets its own content view returns false.
     */
    protected boolean isFeatureEnabled() {
        return true;
    }

    /**
     * A full-screen screen hides the status bar.
     */
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * Whether back navigation may close the screen.
     */
    protected boolean isBackAllowed() {
        return true;
    }

    /**
     * Result of a page started with startFragment: its request id, result code and data.
     */
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            BaseFragment.onRestored(null, startedFragments, getSupportFragmentManager());
        }
        if (!hasTitleBar()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (isFeatureEnabled()) {
            setContentView(R.layout.layout_base_activity);
            contentFrame = (FrameLayout) findViewById(R.id.fl_base_activity_content);
            if (getLayoutId() != 0) {
                getLayoutInflater().inflate(getLayoutId(), contentFrame, true);
            }
        }
        if (isFullScreen()) {
            applyFullScreen(this);
        } else if (useDefaultSystemUi()) {
            StatusBarCompat.setStatusBarColor(this, R.color.status_bar_color);
        }
        if (contentFrame != null) {
            initContent(contentFrame, savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AbstractStatusBarImpl.setFrontActivity(this);
        // messages queued while no screen was in front show now
        AppEnvironment.getInstance().getToaster().addCallback(notifyCallback);
        AppEnvironment.getInstance().getToaster().tryShowNext();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEnvironment.getInstance().getToaster().removeCallback(notifyCallback);
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * Shows a new page of {@code clazz} with {@code args} above the content; its result comes
     * back to onFragmentResult under requestCode.
     */
    public void startFragment(int requestCode, Class<? extends BaseFragment> clazz, Bundle args) {
        BaseFragment fragment = BaseFragment.newInstance(clazz);
        fragment.setArguments(args);
        fragment.requestId = requestCode;
        int container = contentFrame != null ? R.id.fl_base_activity_fragment_ctn : android.R.id.content;
        BaseFragment.addFragment(getSupportFragmentManager(), container, fragment);
        BaseFragment.onStarted(null, startedFragments, fragment);
    }

    void onStartedFragmentFinished(BaseFragment fragment) {
        BaseFragment.onFinished(null, startedFragments, fragment);
        onFragmentResult(fragment.requestId, fragment.resultCode, fragment.resultData);
    }

    /**
     * The page on top gets key events first; Back it leaves finishes it (a BaseFragment2 through
     * its onBackPress).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment top = BaseFragment.getTopFragment(startedFragments);
        if (top != null) {
            if (top.onKeyDown(keyCode, event)) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (top instanceof BaseFragment2) {
                    ((BaseFragment2) top).onBackPress();
                } else {
                    top.finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (!isBackAllowed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * A touch outside the view of a popup page on top cancels it, unless the page turned that
     * off with setCancelOnOutside(false).
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        BaseFragment top = BaseFragment.getTopFragment(startedFragments);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && top != null && top.isPopupStyle()
                && top.isCancelOnOutside() && top.getView() != null && isOutside(top.getView(), ev)) {
            top.finish();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    static boolean isOutside(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x < location[0] || x >= location[0] + view.getWidth()
                || y < location[1] || y >= location[1] + view.getHeight();
    }

    // region window state

    /**
     * Hides the status bar.
     */
    public static void applyFullScreen(BaseActivity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Shows the status bar again and, for screens that use the default system UI, gives it the
     * default colour.
     */
    public static void applyStatusBar(BaseActivity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (activity.useDefaultSystemUi()) {
            StatusBarCompat.setStatusBarColor(activity, R.color.status_bar_color);
        }
    }

    /**
     * Puts the window back into the screen's own state: full screen, or the status bar.
     */
    public static void refresh(BaseActivity activity) {
        if (activity.isFullScreen()) {
            applyFullScreen(activity);
        } else {
            applyStatusBar(activity);
        }
    }

    // endregion
}
