/*
 * Keeps the info text, its visibility and the tip dot's visibility as fields and applies them to
 * the row's views on each bind. Every setter calls notifyChanged so the row is bound again with
 * the new values.
 */
package com.draletro.beauty.uimodule.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.draletro.beauty.uimodule.R;

/**
 * Settings row with a title and a summary, an info text on the right (shown after showInfo) and a
 * red tip dot (showTip/hideTip).
 */
public class TextPreference extends Preference {

    boolean infoShown = false;
    String info;
    boolean tipShown = false;

    public TextPreference(Context context) {
        this(context, null);
    }

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_text_preference);
    }

    public void showInfo() {
        infoShown = true;
        notifyChanged();
    }

    /**
     * Setting the text does not make it visible. Visibility comes only from infoShown, which
     * showInfo sets and nothing here clears.
     */
    public void setInfo(String info) {
        this.info = info;
        notifyChanged();
    }

    public void showTip() {
        tipShown = true;
        notifyChanged();
    }

    public void hideTip() {
        tipShown = false;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView infoView = (TextView) view.findViewById(R.id.tv_preference_info);
        infoView.setText(info);
        // GONE rather than INVISIBLE, so a hidden info text or tip dot takes no room in the row.
        infoView.setVisibility(infoShown ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.v_preference_tip).setVisibility(tipShown ? View.VISIBLE : View.GONE);
    }
}
