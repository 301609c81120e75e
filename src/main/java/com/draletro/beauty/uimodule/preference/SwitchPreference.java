/*
 * Keeps the switch state and the listener on the preference and copies them into the row's switch
 * each time the row is bound, so the state survives the list reusing row views. Each setter calls
 * notifyChanged so the row is bound again with the new values. A user toggle writes back to
 * checked before the listener hears it.
 */
package com.draletro.beauty.uimodule.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.draletro.beauty.uimodule.R;

/**
 * Settings row with a title, a summary and a switch. The switch view carries the key given with
 * the listener as its tag, so one listener can serve several rows.
 */
public class SwitchPreference extends Preference {

    public interface OnSwitchChangeListener {
        void onSwitchChanged(View switchBtn, boolean isSwitchOn);
    }

    /**
     * The state the switch shows after every bind. It changes only through setChecked or a user
     * toggle.
     */
    boolean checked;
    OnSwitchChangeListener switchChangeListener;
    String listenerKey;

    public SwitchPreference(Context context) {
        this(context, null);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_switch_preference);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        notifyChanged();
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener, String key) {
        switchChangeListener = listener;
        listenerKey = key;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        CompoundButton switchButton = (CompoundButton) view.findViewById(R.id.switch_preference);
        // The listener is removed before setChecked. Otherwise, copying the stored state onto a
        // reused switch would fire the listener left from an earlier bind, reporting a change the
        // user never made.
        switchButton.setOnCheckedChangeListener(null);
        switchButton.setChecked(checked);
        switchButton.setTag(listenerKey);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Storing the new value here lets the next bind show what the user chose instead
                // of switching back.
                checked = isChecked;
                if (switchChangeListener != null) {
                    switchChangeListener.onSwitchChanged(buttonView, isChecked);
                }
            }
        });
    }
}
