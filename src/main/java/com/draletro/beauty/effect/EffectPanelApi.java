/*
 * Operations the camera screen uses to drive the effect bar and its panels, implemented by
 * EffectPanelManager. bindViews supplies the views and ratio, and initialize supplies the
 * callbacks; panels can only be created once both have run, and onDetach ends the cycle. PanelType
 * names the four panel kinds: three that are backed by fragments, plus the pose panel.
 */
package com.draletro.beauty.effect;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

public interface EffectPanelApi {

    void bindViews(FragmentActivity fragment, View rootView, int cameraRatio, FragmentManager fragmentManager);

    void initialize(BaseEffectFragment.EffectCallback callback,
                    BaseEffectFragment.PanelListener listener,
                    Handler handler);

    void stepBack();

    void stepForward();

    void hideBar();

    void showBar();

    void lockBar();

    void unlockBar();

    void showCurrentPanel();

    boolean isAnyPanelShown();

    void setCameraRatio(int cameraRatio);

    boolean tryHidePanel();

    boolean tryDismissPanel();

    void refreshBottomHeight();

    void handleDeepLink(String host, Bundle bundle);

    void setBarProgress(float progress);

    void setPanelVisible(boolean visible);

    void setPostureImageVisible(boolean visible);

    void onDetach();

    enum PanelType {
        PureFilterType,
        BeautyType,
        StyleType,
        PosType,
    }
}
