package com.draletro.beauty.uimodule.lazy;

/**
 * BaseFragment that reports its shown state (see isFragmentShown) when it starts and at each
 * change: the page going into view, with the page whose finishing uncovered it, and going out of
 * view. It also keeps a load state for pages that load their data lazily.
 */
public abstract class BaseFragment2 extends BaseFragment {

    private int loadState = 0;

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
}
