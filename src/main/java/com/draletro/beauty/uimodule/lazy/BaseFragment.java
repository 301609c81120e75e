package com.draletro.beauty.uimodule.lazy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draletro.beauty.uimodule.R;
import com.draletro.beauty.uimodule.dialog.CommonDialog;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;

/**
 * Base of the app's page fragments. A page is started for a request id, by a BaseActivity or by
 * another page (then it lives in that page's child fragment manager, above the page's content);
 * it sets a result and finishes, and the host gets the result with the arguments it was started
 * with. Pages learn when another page covers them (onFragmentInvisible), when it finishes
 * (onFragmentFinish, then onFragmentVisible) and when they are shown for the first time
 * (onFirstShow). Popup-style pages cover nothing: the page below stays visible.
 */
public abstract class BaseFragment extends Fragment {
    static final String TAG = "BaseFragment";

    /**
     * Argument keys for the transaction animations of a started page (anim resources).
     */
    public static final String KEY_ANIM_ENTER = "fragment_transit_anim_enter";
    public static final String KEY_ANIM_EXIT = "fragment_transit_anim_exit";
    public static final String KEY_ANIM_POP_ENTER = "fragment_transit_anim_pop_enter";
    public static final String KEY_ANIM_POP_EXIT = "fragment_transit_anim_pop_exit";

    /**
     * Tag of the started pages, by which a recreated host finds them again.
     */
    static final String TAG_STARTED_PAGE = "started_page";

    /**
     * Saved-state key of the request id the page was started for.
     */
    static final String KEY_REQUEST_ID = "fragment_request_id";

    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    int requestId = -1;
    int resultCode = Activity.RESULT_CANCELED;
    Bundle resultData;

    boolean cancelOnOutside = true;
    boolean fullScreen = false;
    boolean transitionDisabled = false;
    boolean finished = false;

    /**
     * The page started above this one that hides it, or null.
     */
    BaseFragment coveringFragment;
    /**
     * The shown state last reported; none is reported before the page starts.
     */
    boolean shownReported = false;
    boolean shown = false;
    boolean everShown = false;

    protected FrameLayout rootView;
    View contentView;

    /**
     * Pages started from this page, the last one on top.
     */
    final ArrayList<BaseFragment> startedFragments = new ArrayList<>();

    // region hooks

    /**
     * Layout inflated as the page's content by the default onCreateView; 0 for none.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Called from the default onCreateView with the page's root view, after the content is
     * inflated.
     */
    protected void initView(View rootView, Bundle savedInstanceState) {
    }

    /**
     * Called the first time the page is shown.
     */
    protected void onFirstShow() {
    }

    /**
     * Called when a page started above this one has covered it.
     */
    protected void onFragmentInvisible(BaseFragment fragment) {
    }

    /**
     * Called when a page started above this one (or from this one) has finished, before
     * onFragmentVisible.
     */
    protected void onFragmentFinish(BaseFragment fromFragment) {
    }

    /**
     * Called when the page is uncovered again.
     */
    protected void onFragmentVisible() {
    }

    /**
     * Result of a page or dialog started from this page: its request id and result code, the
     * arguments it was started with and the data it set.
     */
    public void onActivityResult(int requestCode, int resultCode, Bundle data, Bundle extra) {
    }

    /**
     * Key events handed down by the host. By default the page on top of this one gets them first;
     * Back finishes it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment top = getTopFragment(startedFragments);
        if (top == null) {
            return false;
        }
        if (top.onKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            top.finish();
            return true;
        }
        return false;
    }

    /**
     * Popup-style pages are shown above the current page without covering it.
     */
    protected boolean isPopupStyle() {
        return false;
    }

    /**
     * A flow manager keeps its own stack of child pages.
     */
    protected boolean isFlowManager() {
        return false;
    }

    /**
     * A full-screen page hides the status bar while it is shown.
     */
    protected boolean isFullScreen() {
        return fullScreen;
    }

    // endregion

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * The page is added and removed without transaction animations.
     */
    public void disableTransition() {
        transitionDisabled = true;
    }

    public void setCancelOnOutside(boolean cancelOnOutside) {
        this.cancelOnOutside = cancelOnOutside;
    }

    public boolean isCancelOnOutside() {
        return cancelOnOutside;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, Bundle data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    /**
     * Whether the page is resumed, not hidden, visible to the user and not covered by another
     * page.
     */
    /**
     * True once the page is detached from its activity or being removed, e.g. when a late
     * callback arrives after the page closed.
     */
    protected boolean isFragmentDetached() {
        return isDetached() || isRemoving() || !isAdded();
    }

    public boolean isFragmentShown() {
        return isResumed() && !isHidden() && getUserVisibleHint() && coveringFragment == null;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The view inflated from getLayoutId(), or null.
     */
    public View getContentView() {
        return contentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new FrameLayout(inflater.getContext());
        // Pages started from this one are added to this frame, above the content.
        rootView.setId(R.id.fl_base_fragment_root);
        if (getLayoutId() != 0) {
            contentView = inflater.inflate(getLayoutId(), rootView, false);
            rootView.addView(contentView);
        }
        initView(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            requestId = savedInstanceState.getInt(KEY_REQUEST_ID, requestId);
            onRestored(this, startedFragments, getChildFragmentManager());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_REQUEST_ID, requestId);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateShown(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateShown(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        updateShown(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateShown(null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateShown(null);
    }

    // region starting pages

    public void startFragment(BaseFragment fragment) {
        startFragmentInstance(-1, fragment, fragment.getArguments());
    }

    public void startFragment(int requestCode, Class<? extends BaseFragment> clazz, Bundle args) {
        startFragmentInstance(requestCode, newInstance(clazz), args);
    }

    public void startFragmentInstance(int requestCode, BaseFragment fragment, Bundle args) {
        if (!isAdded()) {
            Logger.e(TAG, "start fragment on a detached fragment");
            return;
        }
        fragment.setArguments(args);
        fragment.requestId = requestCode;
        if (rootView == null) {
            // Only the default onCreateView makes the frame that started pages go into.
            Logger.e(TAG, "no frame to start a fragment in: " + getClass().getSimpleName());
            return;
        }
        // A page declared by a <fragment> tag has its frame's id replaced by the tag's id.
        addFragment(getChildFragmentManager(), rootView.getId(), fragment);
        onStarted(this, startedFragments, fragment);
    }

    /**
     * Shows a dialog whose answer comes back to onActivityResult under requestCode.
     */
    public void showDialogForResult(int requestCode, CommonDialog dialog) {
        dialog.setRequestCode(requestCode);
        dialog.show(getChildFragmentManager(), "dialog_" + requestCode);
    }

    // endregion

    // region finishing

    /**
     * Closes the page and hands its result to whoever started it.
     */
    public void finish() {
        finishDirectly();
    }

    /**
     * Removes the page at once, without any exit effect of the subclass.
     */
    public void finishDirectly() {
        if (finished) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            Logger.e(TAG, "finish a fragment that is not added");
            return;
        }
        finished = true;
        Activity activity = getActivity();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle args = getArguments();
        if (!transitionDisabled && args != null && args.getInt(KEY_ANIM_EXIT) != 0) {
            ft.setCustomAnimations(0, args.getInt(KEY_ANIM_EXIT));
        }
        ft.remove(this).commitAllowingStateLoss();

        Fragment parent = getParentFragment();
        if (parent instanceof BaseFragment) {
            ((BaseFragment) parent).onStartedFragmentFinished(this);
        } else if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onStartedFragmentFinished(this);
        }
        if (isFullScreen() && activity instanceof BaseActivity) {
            BaseActivity.refresh((BaseActivity) activity);
        }
    }

    void onStartedFragmentFinished(BaseFragment fragment) {
        onActivityResult(fragment.requestId, fragment.resultCode, fragment.getArguments(), fragment.resultData);
        onFinished(this, startedFragments, fragment);
    }

    // endregion

    // region shown state, shared with BaseActivity

    /**
     * A page was started in a host (a page, or null for an activity): unless it is a popup, it
     * covers the page on top of the host's list, or the host itself.
     */
    static void onStarted(BaseFragment host, ArrayList<BaseFragment> started, BaseFragment fragment) {
        BaseFragment below = started.isEmpty() ? host : getTopFragment(started);
        started.add(fragment);
        if (below == null || fragment.isPopupStyle()) {
            return;
        }
        boolean wasCovered = below.coveringFragment != null;
        below.coveringFragment = fragment;
        if (!wasCovered) {
            below.updateShown(null);
            below.onFragmentInvisible(fragment);
        }
    }

    /**
     * A page of the host's list finished: the page below it learns so, and is shown again unless
     * another non-popup page above still covers it.
     */
    static void onFinished(BaseFragment host, ArrayList<BaseFragment> started, BaseFragment fragment) {
        int index = started.indexOf(fragment);
        if (index < 0) {
            return;
        }
        started.remove(index);
        BaseFragment below = index > 0 ? started.get(index - 1) : host;
        BaseFragment above = index < started.size() ? started.get(index) : null;
        if (below == null) {
            return;
        }
        below.onFragmentFinish(fragment);
        if (below.coveringFragment != fragment) {
            return;
        }
        if (above != null && !above.isPopupStyle()) {
            below.coveringFragment = above;
            return;
        }
        below.coveringFragment = null;
        below.updateShown(fragment);
        below.onFragmentVisible();
    }

    void updateShown(BaseFragment activeFragment) {
        if (!isAdded()) {
            return;
        }
        boolean nowShown = isFragmentShown();
        if (shownReported && nowShown == shown) {
            return;
        }
        shownReported = true;
        shown = nowShown;
        onShownChanged(nowShown, activeFragment);
        if (nowShown && !everShown) {
            everShown = true;
            if (isFullScreen() && getActivity() instanceof BaseActivity) {
                BaseActivity.applyFullScreen((BaseActivity) getActivity());
            }
            onFirstShow();
        }
    }

    /**
     * The page went into or out of view; activeFragment is the page whose finishing showed it.
     */
    void onShownChanged(boolean shown, BaseFragment activeFragment) {
    }

    /**
     * The pages restored with a recreated host are listed again, in the order they were started,
     * each covering the page below it as when it was started.
     */
    static void onRestored(BaseFragment host, ArrayList<BaseFragment> started, FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            BaseFragment page = TAG_STARTED_PAGE.equals(f.getTag()) ? (BaseFragment) f : null;
            if (page != null && !page.finished) {
                BaseFragment below = started.isEmpty() ? host : getTopFragment(started);
                if (below != null && !page.isPopupStyle()) {
                    below.coveringFragment = page;
                }
                started.add(page);
            }
        }
    }

    static BaseFragment getTopFragment(ArrayList<BaseFragment> fragments) {
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    static BaseFragment newInstance(Class<? extends BaseFragment> clazz) {
        try {
            return clazz.newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("cannot create " + clazz.getName(), e);
        }
    }

    static void addFragment(FragmentManager fm, int container, BaseFragment fragment) {
        FragmentTransaction ft = fm.beginTransaction();
        Bundle args = fragment.getArguments();
        if (!fragment.transitionDisabled && args != null) {
            ft.setCustomAnimations(args.getInt(KEY_ANIM_ENTER), args.getInt(KEY_ANIM_EXIT),
                    args.getInt(KEY_ANIM_POP_ENTER), args.getInt(KEY_ANIM_POP_EXIT));
        }
        ft.add(container, fragment, TAG_STARTED_PAGE).commitAllowingStateLoss();
    }

    // endregion
}
