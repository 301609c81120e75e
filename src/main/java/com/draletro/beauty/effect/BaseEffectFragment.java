/*
 * Base for the effect panel fragments: it holds the show/hide action codes and string keys, an
 * entry source that starts as "other", and a feature flag read from the app environment when the
 * fragment is built. It also declares the two interfaces through which a panel reports to its
 * host. Subclasses implement the reset, show/hide and camera-ratio hooks. The listener and
 * callback can be set directly or, when view state is restored, taken from the parent fragment.
 */
package com.draletro.beauty.effect;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectItem;

public abstract class BaseEffectFragment extends Fragment {

    public static final String TAG = "g";

    public static final String filterBarShowKey = "filter_bar_show";
    public static final String effectBarShowKey = "effect_bar_show";
    public static final String effectTipShowKey = "effect_tip_show";
    public static final String styleTipShowKey = "style_tip_show";
    public static final String faceTipShowKey = "face_tip_show";

    /**
     * Passed as the stateId of PanelListener.setPanelState; FilterFragmentManager sends
     * ACTION_SHOW with true and ACTION_HIDE with false.
     */
    public static final int ACTION_SHOW = 1;
    public static final int ACTION_HIDE = 2;

    protected BaseEffectFragment.PanelListener panelListener;
    protected BaseEffectFragment.EffectCallback filterCallback;

    /**
     * Read once for each instance when it is constructed; setFeatureEnabled can override it later.
     */
    protected boolean featureEnabled = AppEnvironment.getInstance().isFeatureEnabled();

    private String entrySource = "other";

    public String getEntrySource() {
        return this.entrySource;
    }

    public void setEntrySource(String source) {
        entrySource = source;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Both references are taken again from the parent fragment here, so the parent must
        // implement both interfaces or be null, otherwise the casts throw ClassCastException; any
        // value given through the setters is replaced.
        panelListener = (PanelListener) getParentFragment();
        filterCallback = (EffectCallback) getParentFragment();
        super.onViewStateRestored(savedInstanceState);
    }

    public void setFilterCallback(EffectCallback filterCallback) {
        this.filterCallback = filterCallback;
    }

    public void setPanelListener(PanelListener listener) {
        this.panelListener = listener;
    }

    public boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public void setFeatureEnabled(boolean enabled) {
        this.featureEnabled = enabled;
    }

    public abstract void onFilterReset();

    public abstract void onPanelShown();

    public abstract void onPanelHidden();

    public abstract void onEffectReset();

    public abstract void onEffectCleared();

    public abstract void setCameraRatio(int cameraRatio);

    public interface PanelListener {

        void setPanelState(int stateId, boolean state);

        void onFilterChanged();

        void onPanelReset();

        void onPanelShown();

        void onPanelHidden();

        void onEffectSwitched();

        void onPanelClosed();

        void setBarVisible(boolean visible);
    }

    public interface EffectCallback {

        void onEffectSelected(EffectItem item);

        boolean isEffectBlocked();

        void onIntensityChanged(int intensity, int info);

        void onRangeChanged(int levelFrom, int levelTo);

        void showTip(int tipId);

        void onModeChanged(int mode);
    }

}
