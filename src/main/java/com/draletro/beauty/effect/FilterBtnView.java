/*
 * Frame layout that inflates the shared effect-button layout into itself, labels it as the filter
 * button, and forwards taps on its inner EffectsButton to the listener set through
 * setOnBtnClickListener, passing itself as the clicked view. A new-tip badge is shown from a
 * stored config flag, and when the view is shown again, only if tips are also enabled app-wide.
 * Showing is posted to the main looper, while hiding runs at once and cancels any pending show.
 */
package com.draletro.beauty.effect;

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
import com.draletro.beauty.uimodule.view.EffectsButton;

public class FilterBtnView extends FrameLayout implements EffectBarButton {

    View rootView;
    EffectsButton effectsButton;
    TextView label;
    ImageView newTipView;

    private boolean newTipEnabled;
    private boolean showNewTip = false;

    OnClickListener clickListener;
    Context mContext;

    Handler handler;

    public FilterBtnView(@NonNull Context context) {
        this(context, null);
    }

    public FilterBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterBtnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_effect_btn, this);
        effectsButton = (EffectsButton) rootView.findViewById(R.id.btn_switch_face);
        label = (TextView) rootView.findViewById(R.id.tv_switch_face);
        label.setText(mContext.getString(R.string.str_filter));
        newTipView = (ImageView) rootView.findViewById(R.id.iv_new_effect_tip);
        effectsButton.setOnClickEffectButtonListener(effectClickListener);

        // The badge flag is on only when the stored config value equals 1, and off for any other
        // value or when the value is missing (default 0); here the badge ignores newTipEnabled,
        // which only show applies.
        showNewTip = AppEnvironment.getInstance().getStorageManager().getConfigStorage().getInt(20053, 0) == 1;
        newTipView.setVisibility(showNewTip ? VISIBLE : GONE);
        handler = new Handler(Looper.getMainLooper());

        newTipEnabled = AppEnvironment.getInstance().isTipEnabled();
    }

    @Override
    public void setOnBtnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Passes this view rather than the inner button, so a listener that switches on view ids sees
     * this view's id.
     */
    EffectsButton.OnEffectClickListener effectClickListener = new EffectsButton.OnEffectClickListener() {
        @Override
        public void onEffectClick() {
            if(clickListener != null) {
                clickListener.onClick(FilterBtnView.this);
            }
        }
    };

    public void show() {
        if(getVisibility() != VISIBLE) {
            // Does nothing if already visible, so repeated calls do not queue more posts; GONE and
            // INVISIBLE both count as hidden.
            handler.post(showRunnable);
            if (newTipView != null)
                newTipView.setVisibility(newTipEnabled && showNewTip ? VISIBLE : GONE);
        }
    }

    public void hide() {
        // Removing the pending show first keeps a show followed quickly by hide from making the
        // view visible afterwards; INVISIBLE keeps the view's layout space.
        handler.removeCallbacks(showRunnable);
        if(getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(VISIBLE);
        }
    };

    @Override
    public void setButtonActive(boolean isActive) {
        if (effectsButton == null) {
            return;
        }
        effectsButton.setBackgroundResource(isActive ?
                R.drawable.ic_choose_filter : R.drawable.ic_choose_filter_black);
        // Active uses white text with a shadow; inactive uses the non-fullscreen color with a
        // transparent shadow, so no shadow shows.
        int textColor = ContextCompat.getColor(isActive ?
                getContext() : getContext(), isActive ? R.color.white : R.color.main_not_fullscreen_color);
        float shadowRadius = getContext().getResources().getDimension(
                R.dimen.common_text_shadow_radius);
        int shadowKey = isActive ?
                ContextCompat.getColor(AppEnvironment.getInstance().getContext(),R.color.black_thirty_percent) :
                ContextCompat.getColor(AppEnvironment.getInstance().getContext(), R.color.transparent);
        label.setTextColor(textColor);
        label.setShadowLayer(shadowRadius, 0, 0, shadowKey);
    }

    /**
     * Only the inner button's clickability changes, and that inner button is what triggers the
     * forwarded click.
     */
    public void setBtnClickable(boolean isClickable) {
        effectsButton.setClickable(isClickable);
    }
}
