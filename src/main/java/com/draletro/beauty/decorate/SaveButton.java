package com.draletro.beauty.decorate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Save button of the result pages: selected once the media is saved, not clickable while a save
 * runs, activated while it shows the extra "saved" badge of an automatic save.
 */
public class SaveButton extends Button {

    public SaveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A save started: the button waits for its result.
     */
    public void startSaving() {
        setSelected(false);
        setActivated(false);
        setClickable(false);
    }

    public void setSavedState(boolean saved) {
        setSelected(saved);
    }

    public void showSaveSuccess(boolean show) {
        setActivated(show);
    }
}
