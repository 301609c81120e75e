package com.draletro.beauty.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextView;

/**
 * A text button with numbered states, each showing its own label (e.g. "select all" and
 * "unselect all").
 */
public class StateView extends TextView {

    private final SparseArray<String> labels = new SparseArray<>();
    private int state;

    public StateView(Context context) {
        super(context);
    }

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabel(int state, String label) {
        labels.put(state, label);
        if (state == this.state) {
            setText(label);
        }
    }

    /**
     * Goes into the state and shows its label.
     */
    public void setState(int state) {
        this.state = state;
        setText(labels.get(state, ""));
    }

    public int getState() {
        return state;
    }
}
