/*
 * Builds an effect-bar button from an inflated layout with an icon, a title and a new-item tip,
 * and forwards taps on the inner button to one click listener with this view as the source. show
 * posts a visibility change to the main thread, and hide cancels any pending show before hiding,
 * so a hide right after a show wins. The tip appears only when a stored config value equals 1, and
 * on show the feature must also be enabled. setButtonActive swaps the drawable, text color and
 * shadow between the active and inactive looks.
 */
package com.draletro.beauty.style;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.faceu.common.core.AppEnvironment;
import com.draletro.beauty.R;
import com.draletro.beauty.effect.EffectBarButton;
import com.draletro.beauty.uimodule.view.EffectsButton;

public class StyleBtnView extends FrameLayout implements EffectBarButton {

    Context mContext;
    View contentView;

    EffectsButton switchButton;
    TextView titleView;
    ImageView newTipView;
    private boolean hasNewEffect = false;

    private boolean effectEnabled;

    View.OnClickListener btnClickListener;

    /**
     * The listener receives StyleBtnView itself rather than the inner button.
     */
    EffectsButton.OnEffectClickListener effectClickListener = new EffectsButton.OnEffectClickListener() {
        @Override
        public void onEffectClick() {
            if (btnClickListener != null) {
                btnClickListener.onClick(StyleBtnView.this);
            }
        }
    };

    Handler uiHandler;
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            StyleBtnView.this.setVisibility(VISIBLE);
        }
    };

    public StyleBtnView(@NonNull Context context) {
        this(context, null);
    }

    public StyleBtnView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public StyleBtnView(@NonNull Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_effect_btn, this);
        switchButton = (EffectsButton) contentView.findViewById(R.id.btn_switch_face);
        titleView = (TextView) contentView.findViewById(R.id.tv_switch_face);
        titleView.setText(mContext.getString(R.string.style_title));
        newTipView = (ImageView) contentView.findViewById(R.id.iv_new_effect_tip);

        switchButton.setOnClickEffectButtonListener(effectClickListener);

        // The value defaults to 0 when missing, so the tip stays hidden unless the stored value is
        // exactly 1.
        hasNewEffect = AppEnvironment.getInstance().getAccountStorage().getConfigStorage().getInt(20053, 0) == 1;

        newTipView.setVisibility(hasNewEffect ? VISIBLE : GONE);

        uiHandler = new Handler(Looper.getMainLooper());

        // Read once here; show combines it with hasNewEffect.
        effectEnabled = AppEnvironment.getInstance().isFeatureEnabled();
    }

    @Override
    public void setOnBtnClickListener(OnClickListener onClickListener) {
        btnClickListener = onClickListener;
    }

    public void show() {
        // Only a view that is not visible gets a show scheduled, and the tip is recomputed at that
        // point.
        if (getVisibility() != VISIBLE) {
            uiHandler.post(showRunnable);
            if (newTipView != null) {
                newTipView.setVisibility((effectEnabled && hasNewEffect) ? VISIBLE : GONE);
            }
        }

    }

    public void hide() {
        uiHandler.removeCallbacks(showRunnable);
        if (getVisibility() == VISIBLE) {
            // INVISIBLE keeps the button's layout space, so neighboring views do not shift.
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setButtonActive(boolean active) {
        if (switchButton != null) {
            switchButton.setBackgroundResource(active ? R.drawable.ic_choose_style_fullscreen : R.drawable.ic_choose_style);
            titleView.setTextColor(active ? ContextCompat.getColor(getContext(), R.color.white) : ContextCompat.getColor(getContext(), R.color.main_not_fullscreen_color));
            // The shadow radius is the same in both looks; only its color changes, using the
            // transparent color resource when inactive.
            float shadowRad = getContext().getResources().getDimension(R.dimen.common_text_shadow_radius);
            int shadowColor = active ? ContextCompat.getColor(AppEnvironment.getInstance().getContext(), R.color.black_thirty_percent) : ContextCompat.getColor(AppEnvironment.getInstance().getContext(), R.color.transparent);
            titleView.setShadowLayer(shadowRad, 0, 0, shadowColor);
        }


    }

    public void setBtnClickable(boolean enabled) {
        // Changes only the inner button; the frame itself is left as it is.
        switchButton.setClickable(enabled);
    }
}
