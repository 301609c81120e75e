/*
 * Builds a settings-style entry row: an icon, a title, an optional subtitle, a divider, and on the
 * right a tip badge with an optional sub-tip beside it. Every constructor funnels into init, which
 * inflates the row layout into this view, caches its children and applies the styled attributes
 * once. Later calls change the text, icon and badge, and each badge change ends in
 * updateSubTipLayout. That keeps the sub-tip anchored to the badge while the badge is visible and
 * to the arrow otherwise. The badge's LayoutParams object is cached and edited in place by each
 * badge style.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.R;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.sdk.utils.StringUtils;

public class EntranceItemView extends RelativeLayout {
    /**
     * Handler on the main looper; setTipType posts through it so badge updates run on the UI
     * thread whichever thread calls it.
     */
    Handler mainHandler;

    ImageView iconView;
    TextView titleView;
    TextView subTitleView;
    TextView tipView;
    TextView subTipView;
    View dividerView;
    /**
     * The tip view's own LayoutParams instance, kept so each badge style can change its size and
     * re-apply it with setLayoutParams to request a relayout.
     */
    RelativeLayout.LayoutParams tipLayoutParams;

    Context mContext;

    public EntranceItemView(Context context) {
        this(context, null);
    }

    public EntranceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EntranceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    /**
     * Runs after super, so findViewById sees the freshly inflated children; attrs is null when the
     * view is built from code, and then every attribute below falls back to its default.
     */
    public void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mContext = context;
        mainHandler = new Handler(Looper.getMainLooper());
        LayoutInflater.from(mContext).inflate(R.layout.layout_entrance_item, this);
        iconView = (ImageView) findViewById(R.id.iv_layout_entrance_item_icon);
        titleView = (TextView) findViewById(R.id.tv_layout_entrance_item_title);
        subTitleView = (TextView) findViewById(R.id.tv_layout_entrance_item_sub_title);
        tipView = (TextView) findViewById(R.id.tv_layout_entrance_item_tip);
        subTipView = (TextView) findViewById(R.id.tv_layout_entrance_item_sub_tip);
        dividerView = findViewById(R.id.view_layout_entrance_item_divider);
        tipLayoutParams = (RelativeLayout.LayoutParams) tipView.getLayoutParams();

        // Defaults below: divider margin 0, icon 50dp square, divider shown, no title, subtitle
        // hidden, and the layout's own icon kept.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EntranceItem, defStyleAttr, 0);

        int dividerMargin = typedArray.getDimensionPixelOffset(R.styleable.EntranceItem_dividerMargin, 0);
        RelativeLayout.LayoutParams dividerParams =
                (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
        dividerParams.leftMargin = dividerMargin;
        dividerView.setLayoutParams(dividerParams);

        int iconSize = typedArray.getDimensionPixelSize(R.styleable.EntranceItem_iconSize, DisplayUtils.dpToPx(50));
        RelativeLayout.LayoutParams iconParams =
                (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        iconParams.width = iconSize;
        iconParams.height = iconSize;
        iconView.setLayoutParams(iconParams);

        boolean shouldShowDivider = typedArray.getBoolean(R.styleable.EntranceItem_isShowDivider, true);
        dividerView.setVisibility(shouldShowDivider ? VISIBLE : GONE);

        String titleText = typedArray.getString(R.styleable.EntranceItem_title);
        titleView.setText(titleText);

        String subTitle = typedArray.getString(R.styleable.EntranceItem_subTitle);
        // An empty or missing subtitle hides the view instead of leaving a blank line.
        if (StringUtils.isEmpty(subTitle)) {
            subTitleView.setVisibility(GONE);
        } else {
            subTitleView.setText(subTitle);
        }

        Drawable iconDrawable = typedArray.getDrawable(R.styleable.EntranceItem_iconId);
        if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
        }

        // The TypedArray is recycled only after every attribute has been read from it.
        typedArray.recycle();
    }

    /**
     * 修改标题和副标题
     * @param title 标题
     * @param subTitle 副标题
     */
    public void setTitles(String title, String subTitle) {
        // Replaces both texts but leaves visibility alone, so a subtitle hidden at inflation stays
        // hidden after this call.
        titleView.setText(title);
        subTitleView.setText(subTitle);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setIcon(String url) {
        // An empty or null URL keeps the current icon; otherwise Glide loads the image
        // asynchronously into the icon view.
        if (!StringUtils.isEmpty(url)) {
            com.bumptech.glide.Glide.with(mContext).load(url).into(iconView);
        }
    }

    public void setSubTip(String subTip) {
        // Empty text hides the sub-tip; it is then re-anchored because its neighbour depends on
        // the badge state.
        subTipView.setVisibility(StringUtils.isEmpty(subTip) ? GONE : VISIBLE);
        subTipView.setText(subTip);
        updateSubTipLayout();
    }

    void updateSubTipLayout() {
        RelativeLayout.LayoutParams subTipParams = (RelativeLayout.LayoutParams) subTipView.getLayoutParams();
        // addRule with LEFT_OF replaces any earlier LEFT_OF rule, so switching anchors does not
        // pile up rules; the 10dp margin leaves a gap before the badge, while beside the arrow
        // there is none.
        if (tipView.getVisibility() == VISIBLE) {
            subTipParams.addRule(LEFT_OF, R.id.tv_layout_entrance_item_tip);
            subTipParams.rightMargin = DisplayUtils.dpToPx(10);
        } else {
            subTipParams.addRule(LEFT_OF, R.id.iv_layout_entrance_item_arrow);
            subTipParams.rightMargin = 0;
        }
        subTipView.setLayoutParams(subTipParams);
    }

    /**
     * 设置提示
     * @param type 提示类型：-1 隐藏，0 热，1 新，2 数字，3 小红点，4 新图标
     */
    public void setTipType(final int type, final int count) {
        // Types outside -1 to 4 make the badge visible but keep its previous style; for example
        // type 2 with count 7 shows "7" in a 16dp red circle.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                tipView.setVisibility(type == -1 ? GONE : VISIBLE);
                switch (type) {
                    case 0:
                        setToSpecialPoint(mContext.getString(R.string.str_tip_hot));
                        break;
                    case 1:
                        setToSpecialPoint(mContext.getString(R.string.str_tip_new));
                        break;
                    case 2:
                        setToRedPointCount(count);
                        break;
                    case 3:
                        setToSmallDot();
                        break;
                    case 4:
                        setToSpecialIcon(R.drawable.icon_new_tip);
                        break;
                }
                // Runs after the visibility change above so the sub-tip anchors to the badge's new
                // state.
                updateSubTipLayout();
            }
        });
    }

    void setToSmallDot() {
        tipLayoutParams.width = DisplayUtils.dpToPx(8);
        tipLayoutParams.height = DisplayUtils.dpToPx(8);
        tipView.setText("");
        tipView.setLayoutParams(tipLayoutParams);
        tipView.setBackgroundResource(R.drawable.ic_prompt);
    }

    void setToRedPointCount(int count) {
        // Counts above 99 switch to the pill style so "99+" fits: 150 calls
        // setToSpecialPoint("99+"), while 42 shows "42" in a fixed 16dp circle with its padding
        // cleared.
        if (count > 99) {
            setToSpecialPoint(formatCount(count));
            return;
        }
        tipView.setText(formatCount(count));

        tipLayoutParams.width = DisplayUtils.dpToPx(16);
        tipLayoutParams.height = DisplayUtils.dpToPx(16);
        tipView.setPadding(0, 0, 0, 0);
        tipView.setLayoutParams(tipLayoutParams);
        tipView.setBackgroundResource(R.drawable.bg_unread_red_point);
    }

    public void hideTip() {
        // Runs at once on the calling thread, unlike setTipType, which posts its work.
        tipView.setVisibility(GONE);
        updateSubTipLayout();
    }

    void setToSpecialPoint(String text) {
        // Width wraps the text, with 7dp side padding, so longer text such as "99+" widens the
        // pill while the height stays 16dp.
        tipLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        tipLayoutParams.height = DisplayUtils.dpToPx(16);
        tipView.setPadding(DisplayUtils.dpToPx(7), 0, DisplayUtils.dpToPx(7), 0);
        tipView.setLayoutParams(tipLayoutParams);
        tipView.setBackgroundResource(R.drawable.bg_special_tip);
        tipView.setText(text);
    }

    void setToSpecialIcon(int resId) {
        // Fixed 34 by 16dp image badge; the text is cleared so only the background drawable shows.
        tipLayoutParams.width = DisplayUtils.dpToPx(34);
        tipLayoutParams.height = DisplayUtils.dpToPx(16);
        tipView.setText("");
        tipView.setLayoutParams(tipLayoutParams);
        tipView.setBackgroundResource(resId);
    }

    String formatCount(int count) {
        // Caps the display at three characters: 100 and above give "99+", and any other value,
        // including zero or negatives, is printed as it is.
        if (count > 99) {
            return "99+";
        } else {
            return String.valueOf(count);
        }
    }
}
