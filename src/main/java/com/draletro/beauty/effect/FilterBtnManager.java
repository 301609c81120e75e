/*
 * Binds the four effect-bar buttons (filter, beauty, style, posture) found in a parent view and
 * applies visibility, alpha, clickability and theme to them as a group. All four buttons share one
 * click listener. It maps the clicked view's id to a panel type, reports a click event for every
 * button but posture, and passes the type to the FilterTypeListener given at construction.
 */
package com.draletro.beauty.effect;

import android.view.View;

import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.posture.views.PostureBtnView;
import com.draletro.beauty.beauty.BeautyBtnView;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.style.StyleBtnView;

import java.util.HashMap;
import java.util.Map;

public class FilterBtnManager {
    private static final String TAG = "FilterBtnManager";
    private static final String KEY_CLICK_WAY = "click_way";
    private static final String EVENT_BEAUTY_OPTION = "click_special_effect_beauty_option";
    private static final String EVENT_LOOKS_OPTION = "click_special_effect_looks_option";
    private static final String EVENT_FILTER_OPTION = "click_special_effect_filter_option";
    private static final String VALUE_NORMAL = "normal";

    private FilterTypeListener listener;

    private FilterBtnView filterBtn;
    private BeautyBtnView beautyBtn;
    private StyleBtnView styleBtn;
    private PostureBtnView postureBtn;

    /**
     * Compared in showButtons, where at 0 or below the posture button is shown along with the
     * others; setPostureVisible only logs it.
     */
    private Integer disablePosture = -1;

    /**
     * The casts assume the parent layout holds these four ids with these view classes.
     * clickListener is already set here because field initializers run before the constructor
     * body.
     */
    public FilterBtnManager(View parent, FilterTypeListener listener) {
        this.listener = listener;
        filterBtn = (FilterBtnView) parent.findViewById(R.id.btn_filter);
        beautyBtn = (BeautyBtnView) parent.findViewById(R.id.btn_beauty);
        styleBtn = (StyleBtnView) parent.findViewById(R.id.btn_style);
        postureBtn = (PostureBtnView) parent.findViewById(R.id.btn_pos);

        filterBtn.setOnBtnClickListener(clickListener);
        beautyBtn.setOnBtnClickListener(clickListener);
        styleBtn.setOnBtnClickListener(clickListener);
        postureBtn.setOnBtnClickListener(clickListener);
    }

    public void hideButtons() {
        filterBtn.setVisibility(View.GONE);
        // The beauty button is hidden through its own hide method; the other three are set to GONE
        // directly.
        beautyBtn.hide();
        styleBtn.setVisibility(View.GONE);
        postureBtn.setVisibility(View.GONE);
    }

    public void showButtons() {
        filterBtn.setVisibility(View.VISIBLE);
        beautyBtn.show();
        styleBtn.setVisibility(View.VISIBLE);
        if (disablePosture <= 0) {
            postureBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setButtonsAlpha(float alpha) {
        filterBtn.setAlpha(alpha);
        beautyBtn.setAlpha(alpha);
        styleBtn.setAlpha(alpha);
        postureBtn.setAlpha(alpha);
    }

    public void disableButtons() {
        filterBtn.setBtnClickable(false);
        beautyBtn.setBtnClickable(false);
        styleBtn.setBtnClickable(false);
        postureBtn.setBtnClickable(false);
    }

    public void enableButtons() {
        filterBtn.setBtnClickable(true);
        beautyBtn.setBtnClickable(true);
        styleBtn.setBtnClickable(true);
        postureBtn.setBtnClickable(true);
    }

    public void setPostureVisible(boolean isPostureEnabled) {
        Logger.i(TAG, "try show posture button , disablePosture:" + disablePosture);
        if (isPostureEnabled) {
            postureBtn.setVisibility(View.VISIBLE);
        } else {
            postureBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Theme 0 marks every button active; any other value marks them all inactive.
     */
    public void setTheme(int theme) {
        filterBtn.setButtonActive(theme==0);
        beautyBtn.setButtonActive(theme==0);
        styleBtn.setButtonActive(theme==0);
        postureBtn.setButtonActive(theme==0);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each button view passes itself to this listener, so the id tells which button was
            // pressed; an unknown id returns before the listener is called. Posture selects
            // PosType without reporting an event.
            EffectPanelApi.PanelType type;
            switch (view.getId()) {
                case R.id.btn_beauty:
                    type = EffectPanelApi.PanelType.BeautyType;
                    reportClick(EVENT_BEAUTY_OPTION);
                    break;
                case R.id.btn_filter:
                    type = EffectPanelApi.PanelType.PureFilterType;
                    reportClick(EVENT_FILTER_OPTION);
                    break;
                case R.id.btn_style:
                    type = EffectPanelApi.PanelType.StyleType;
                    reportClick(EVENT_LOOKS_OPTION);
                    break;
                case R.id.btn_pos:
                    type = EffectPanelApi.PanelType.PosType;
                    break;
                default:
                    return;
            }

            if(listener != null) {
                listener.onTypeSelected(type);
            }
        }
    };

    /**
     * Builds a fresh one-entry map for each report, with click_way set to normal.
     */
    private Map<String, String> createReportParams() {
        Map<String, String> mParams = new HashMap<String, String>(1);

        mParams.put(KEY_CLICK_WAY, VALUE_NORMAL);

        return mParams;
    }

    /**
     * 上报特效按钮点击.
     *
     */
    private void reportClick(String key) {
        // Sends the given event name with the click-way parameter; only clickListener calls it.
        DataReporter.reportEvent(key, createReportParams());
    }

    public interface FilterTypeListener {
        void onTypeSelected(EffectPanelApi.PanelType type);
    }
}
