package com.draletro.beauty.uimodule.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.draletro.beauty.uimodule.R;

/**
 * Settings row with a title and a red tip dot beside it.
 */
public class TipPreference extends Preference {

    public TipPreference(Context context) {
        this(context, null);
    }

    public TipPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_tip_preference);
    }
}
