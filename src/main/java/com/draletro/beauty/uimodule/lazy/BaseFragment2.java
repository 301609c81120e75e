package com.draletro.beauty.uimodule.lazy;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.draletro.beauty.uimodule.widget.CustomToast;

/**
 * BaseFragment that reports its shown state (see isFragmentShown) when it starts and at each
 * change: the page going into view, with the page whose finishing uncovered it, and going out of
 * view. It also keeps a load state for pages that load their data lazily.
 */
public abstract class BaseFragment2 extends BaseFragment {

    private int loadState = 0;
    private ProgressBar loadingView;
    private TextView tipView;
    private final Runnable hideTip = new Runnable() {
        @Override
        public void run() {
            if (tipView != null) {
                tipView.setVisibility(View.GONE);
            }
        }
    };

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    /**
     * The page came into view; activeFragment is the page that covered it until now, or null.
     */
    protected void onVisibilityChanged(BaseFragment activeFragment) {
    }

    /**
     * The page went out of view.
     */
    protected void onInvisible() {
    }

    @Override
    void onShownChanged(boolean shown, BaseFragment activeFragment) {
        if (shown) {
            onVisibilityChanged(activeFragment);
        } else {
            onInvisible();
        }
    }

    /**
     * Shows the text briefly.
     */
    protected void showToast(int textRes) {
        if (getContext() != null) {
            CustomToast.makeText(getContext(), textRes, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a spinning indicator above the page's content while loading, hides it when not.
     */
    protected void setLoading(boolean loading) {
        if (rootView == null) {
            return;
        }
        if (loading && loadingView == null) {
            loadingView = new ProgressBar(rootView.getContext());
            rootView.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else if (!loading && loadingView != null) {
            rootView.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * The view with this id under root.
     */
    protected View findView(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * Shows a line of text in the given colour (with an icon when iconRes is not 0) at the top of
     * the page for durationMs.
     */
    protected void showTip(String text, int color, int durationMs, int iconRes) {
        if (rootView == null) {
            return;
        }
        if (tipView == null) {
            tipView = new TextView(rootView.getContext());
            tipView.setGravity(Gravity.CENTER);
            rootView.addView(tipView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        tipView.setText(text);
        tipView.setTextColor(color);
        tipView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        tipView.setVisibility(View.VISIBLE);
        tipView.bringToFront();
        mainHandler.removeCallbacks(hideTip);
        mainHandler.postDelayed(hideTip, durationMs);
    }

    /**
     * The page's own closing effect has ended: the page goes.
     */
    protected void onCloseFinished() {
        finish();
    }

    /**
     * Back pressed on this page (no page above it took it): the page closes.
     */
    public void onBackPress() {
        finish();
    }

    /**
     * Called at the end of onStart, once the page has set itself up for being shown.
     */
    protected void afterStart() {
    }
}
