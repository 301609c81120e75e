/*
 * Builds two clickable text labels, one per camera type, where a label's array index is its type
 * number. select() stores the type, recolours every label, then tells the listener. Label taps and
 * outside callers both go through select().
 */
package com.draletro.beauty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draletro.beauty.R;
import com.lemon.faceu.common.utils.DisplayUtils;

/**
 * The strip under the preview that chooses the camera type: 0 photo, 1 long video. A tap on a
 * type, or select(), marks it and tells the listener.
 */
public class CameraTypeView extends LinearLayout {

    /**
     * Colour of the selected label; the other two colours are for unselected labels, light in
     * full-screen style and dark otherwise.
     */
    private static final int SELECTED_COLOR = 0xFF3ED9C3;
    private static final int LIGHT_COLOR = 0xFFFFFFFF;
    private static final int DARK_COLOR = 0xFF333333;

    /**
     * Hears the type the user chose.
     */
    public interface ChooseCameraTypeListener {
        void onCameraTypeChosen(int type);
    }

    private final TextView[] labels = new TextView[2];
    /**
     * Starts at 0, so the photo label is marked from construction without the listener hearing
     * about it.
     */
    private int selected;
    private boolean fullScreenStyle;
    private ChooseCameraTypeListener listener;

    public CameraTypeView(Context context) {
        this(context, null);
    }

    public CameraTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int[] texts = {R.string.camera_type_photo, R.string.camera_type_video};
        for (int i = 0; i < labels.length; i++) {
            // A final copy of the loop index lets each click listener select its own type.
            final int type = i;
            TextView label = new TextView(context);
            label.setText(texts[i]);
            label.setPadding(DisplayUtils.dpToPx(12), 0, DisplayUtils.dpToPx(12), 0);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(type);
                }
            });
            labels[i] = label;
            addView(label);
        }
        updateLabels();
    }

    public void setChooseCameraTypeLsn(ChooseCameraTypeListener listener) {
        this.listener = listener;
    }

    /**
     * Light labels over the preview (full screen), dark ones over the bottom bar.
     */
    public void setFullScreenStyle(boolean fullScreen) {
        fullScreenStyle = fullScreen;
        updateLabels();
    }

    /**
     * The type is not checked: a value outside 0..1 marks no label yet still reaches the listener.
     * Choosing the current type again notifies the listener again.
     */
    public void select(int type) {
        selected = type;
        updateLabels();
        if (listener != null) {
            listener.onCameraTypeChosen(type);
        }
    }

    public int getSelected() {
        return selected;
    }

    /**
     * The selected colour takes precedence over the style, so setFullScreenStyle only changes the
     * colour of unselected labels.
     */
    private void updateLabels() {
        for (int i = 0; i < labels.length; i++) {
            labels[i].setTextColor(i == selected ? SELECTED_COLOR
                    : fullScreenStyle ? LIGHT_COLOR : DARK_COLOR);
        }
    }
}
