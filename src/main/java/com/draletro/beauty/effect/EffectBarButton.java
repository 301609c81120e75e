/*
 * Contract for a bar button: a click listener and an active state.
 */
package com.draletro.beauty.effect;

import android.view.View;

public interface EffectBarButton {

    void setOnBtnClickListener(View.OnClickListener clickListener);

    void setButtonActive(boolean active);

}
