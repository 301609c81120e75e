/*
 * Tool panel controller that adds a right-aligned original-sound toggle button to the shared tool
 * layout and shows the sound control view. A click flips the button's selected state and forwards
 * it to the parent fragment, which must implement SoundStateListener to hear it; otherwise the
 * listener stays null and the notices are dropped. Alpha and clickability changes from the base
 * controller are extended to the button and to the touch layout.
 */
package com.draletro.beauty.decorate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.R;
import com.draletro.beauty.uimodule.view.EffectsButton;
import com.draletro.beauty.uimodule.view.SoundControlView;
import com.draletro.beauty.uimodule.view.common.CommonButton;

public class DecorateSoundFragment extends DecorateController {

    CommonButton soundButton;
    SoundControlView soundControlView;
    SoundStateListener soundListener;
    int soundIndex = 0;

    /**
     * Does nothing while isActionBlocked is true; otherwise it only reports a "bgm" action.
     */
    EffectsButton.OnEffectClickListener bgmClickListener = new EffectsButton.OnEffectClickListener() {
        @Override
        public void onEffectClick() {
            if(isActionBlocked()) {
                return;
            }
            reportAction("bgm");
        }
    };

    /**
     * The parent fragment implements this. isShutDown is true when the sound button has just
     * become selected.
     */
    public interface SoundStateListener {
        void onSoundStateChanged(boolean isOpen);

        void onOriginalSoundChanged(boolean isShutDown);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A parent that does not implement the interface throws ClassCastException, which is
            // logged here, so soundListener stays null. A null parent casts to null, with the same
            // result.
            soundListener = (SoundStateListener) getParentFragment();
        } catch (Exception e) {
            Logger.e("onAttach error", e.toString());
        }
    }

    /**
     * Both notify methods check for null, so they can be called when onAttach found no listener.
     */
    void notifySoundStateChanged(boolean isOpen) {
        if (null != soundListener) {
            soundListener.onSoundStateChanged(isOpen);
        }
    }

    public void notifyOriginalSoundChanged(boolean isShutDown) {
        if (null != soundListener) {
            soundListener.onOriginalSoundChanged(isShutDown);
        }
    }


    @Override
    public void initSubclassViews(View root) {
        // The button is created and added to the base class's toolLayoutItems before the control
        // view is looked up, so base-wide alpha and visibility changes also reach it.
        createSoundButton();
        toolLayoutItems.add(soundButton);
        soundControlView = (SoundControlView) root.findViewById(R.id.view_frag_decorate_sound_controler);
        soundControlView.setVisibility(View.VISIBLE);
    }

    @Override
    void setSoundVisible(boolean isVisible) {
        soundButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    void setSoundSelectedState(boolean isSelected) {
        // Only swaps the background drawable; the button's selected flag is left unchanged.
        soundButton.setBackgroundResource(isSelected ? R.drawable.bg_sound : R.drawable.bg_sound_black);
    }

    View.OnClickListener originalSoundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sharing state is reset first, so a pending share does not outlive a sound change.
            resetSharing();
            // Toggles selection: an unselected button becomes selected and reports shut-down true,
            // a selected one reports false.
            if (soundButton.isSelected()) {
                soundButton.setSelected(false);
                notifyOriginalSoundChanged(false);
            } else {
                soundButton.setSelected(true);
                notifyOriginalSoundChanged(true);
            }
            reportAction("original_sound");
            reportClickEvent("click_publish_edit_page_original_sound");
            // The listener then gets the new selected state once more, after the reports are sent.
            notifyOriginalSoundChanged(soundButton.isSelected());
        }
    };

    /**
     * Requires toolLayout from the base class to exist; called from initSubclassViews. The button
     * starts with the bg_sound background.
     */
    void createSoundButton() {
        soundButton = new CommonButton(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = DisplayUtils.dpToPx(0);
        params.topMargin = DisplayUtils.dpToPx(0);
        toolLayout.addView(soundButton, params);
        soundButton.setOnClickListener(originalSoundClickListener);
        soundButton.setBackgroundResource(R.drawable.bg_sound);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public boolean handleDecorateType(int type) {
        return super.handleDecorateType(type);
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
    }

    @Override
    public void refreshState() {
        super.refreshState();
    }

    @Override
    public void setToolAlpha(float alpha) {
        super.setToolAlpha(alpha);
        // A button whose alpha is already 0 stays at 0. For example, setToolAlpha(1f) raises the
        // other tools, but a button hidden this way stays invisible.
        if (null != soundButton && soundButton.getAlpha() != 0f) {
            soundButton.setAlpha(alpha);
        }
    }

    @Override
    public void setToolClickable(boolean clickable) {
        super.setToolClickable(clickable);
        if (null != soundButton) {
            soundButton.setClickable(clickable);
        }
        // The touch layout follows the same flag, so disabling the tools also blocks touches on
        // the decorate area.
        if (null != touchLayout) {
            touchLayout.setTouchAble(clickable);
        }
    }


    /**
     * Null-checked, so it is harmless before initSubclassViews has created the button.
     */
    public void setSoundSelected(boolean isSelected) {
        if (null != soundButton) {
            soundButton.setSelected(isSelected);
        }
    }
}
