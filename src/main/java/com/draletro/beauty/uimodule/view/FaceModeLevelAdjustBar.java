package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The level slider laid over the filter and beauty panels: a 0..100 bar (or -50..50 in two-way
 * mode) with the level written beside it. Drags are reported while they happen and when they end;
 * setting the level from code reports nothing.
 */
public class FaceModeLevelAdjustBar extends LinearLayout {

    private static final int MAX_LEVEL = 100;

    private final SeekBar seekBar;
    private final TextView levelText;
    private OnLevelChangeListener listener;
    private boolean twoWayMode;
    private int defaultLevel;

    public FaceModeLevelAdjustBar(Context context) {
        this(context, null);
    }

    public FaceModeLevelAdjustBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        seekBar = new SeekBar(context);
        seekBar.setMax(MAX_LEVEL);
        levelText = new TextView(context);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(levelText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showLevel(progress);
                if (fromUser && listener != null) {
                    listener.onLevelChanging(toLevel(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onLevelChanged(toLevel(bar.getProgress()));
                }
            }
        });
    }

    public void setOnLevelChangeListener(OnLevelChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Two-way levels run from -50 to 50 around the middle of the bar.
     */
    public void setIsTwoWayMode(boolean twoWay) {
        twoWayMode = twoWay;
        showLevel(seekBar.getProgress());
    }

    /**
     * The level the bar returns to on reset; the level shown stays the one set with
     * setFaceModelLevel (show asks for a mark of the default, which this bar does not draw).
     */
    public void setDefaultLevel(boolean show, int level) {
        defaultLevel = level;
    }

    public void setFaceModelLevel(int level) {
        seekBar.setProgress(twoWayMode ? level + MAX_LEVEL / 2 : level);
        showLevel(seekBar.getProgress());
    }

    public void setTextVisible(int visibility) {
        levelText.setVisibility(visibility);
    }

    public void setCircleDotColor(int color) {
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    private int toLevel(int progress) {
        return twoWayMode ? progress - MAX_LEVEL / 2 : progress;
    }

    private void showLevel(int progress) {
        levelText.setText(String.valueOf(toLevel(progress)));
    }

    public interface OnLevelChangeListener {
        void onLevelChanging(int level);

        void onLevelChanged(int level);

        void onLevelReset();
    }
}
