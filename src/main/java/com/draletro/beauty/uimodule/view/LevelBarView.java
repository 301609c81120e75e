/*
 * Horizontal picker of four strength levels: a thin line drawn behind four inflated dot items
 * placed left to right. Each item stores its index as its tag; a click selects that index and
 * reports it to the listener, and every touch dispatched to the bar fires onLevelTouched first.
 * setSelectPos keeps exactly one item highlighted with its label shown, and animateSelectedItem
 * fades that label out. Dot diameters grow with the index and come from LEVEL_VALUES.
 */
package com.draletro.beauty.uimodule.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.R;
import com.lemon.faceu.common.utils.DisplayUtils;

public class LevelBarView extends RelativeLayout {

    private static final int ITEM_WIDTH_DP = 40;
    private static final int ITEM_HEIGHT_DP = 59;
    private static final int ITEM_MARGIN_DP = 34;
    private static final int SELECTED_TEXT_COLOR = 0xFF3ED9C3;
    private static final int NORMAL_TEXT_COLOR = 0xFFFFFFFF;

    /**
     * Dot diameters in dp, one per level; the array's length fixes how many items the bar builds.
     */
    private static final int[] LEVEL_VALUES = {5, 10, 13, 16};

    /**
     * Index of the highlighted item, 0 until setSelectPos is called.
     */
    int selectedPos;

    LevelItem[] levelItems = new LevelItem[LEVEL_VALUES.length];
    LevelChangeListener levelChangeListener;

    public LevelBarView(Context context) {
        this(context, null);
    }

    public LevelBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Background line, added first so the items added later are drawn on top of it.
        ImageView levelLine = new ImageView(getContext());
        levelLine.setBackgroundResource(R.drawable.face_model_levelbar_bg);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(1) + 2, MeasureSpec.UNSPECIFIED));
        // The line sits 29dp down and is inset 20dp from both sides.
        lineParams.topMargin = DisplayUtils.dip2px(getContext(), 29);
        lineParams.leftMargin = DisplayUtils.dip2px(getContext(), 20);
        lineParams.rightMargin = DisplayUtils.dip2px(getContext(), 20);
        addView(levelLine, lineParams);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Right edge, in px, of the previous item, used to place the next one.
        int nextLeftMargin = 0;
        for (int i = 0; i < LEVEL_VALUES.length; i++) {
            //初始化等级条目视图
            View levelItemView = inflater.inflate(R.layout.layout_level_item, null);
            RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
                    MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(ITEM_WIDTH_DP), MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(ITEM_HEIGHT_DP), MeasureSpec.UNSPECIFIED));
            // Item 0 sits at the left edge, and each later item starts 34dp past the previous
            // item's 40dp width; in dp the left edges are 0, 74, 148 and 222.
            if (i != 0) {
                itemParams.leftMargin = nextLeftMargin + DisplayUtils.dip2px(getContext(), ITEM_MARGIN_DP);
            }
            nextLeftMargin = itemParams.leftMargin + DisplayUtils.dpToPx(ITEM_WIDTH_DP);
            levelItemView.setLayoutParams(itemParams);

            LevelItem levelItem = new LevelItem(levelItemView, i);
            levelItem.setSelected(false);
            levelItem.setCircleSize(LEVEL_VALUES[i]);
            levelItems[i] = levelItem;

            //设置id
            levelItemView.setTag(i);
            // itemClickListener is a field initialiser, which Java runs before this constructor
            // body, so it is already set here.
            levelItemView.setOnClickListener(itemClickListener);

            addView(levelItemView, itemParams);
        }
    }

    /**
     * 点击回调
     */
    View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the item's index, set in the constructor.
            int clickPos = (int) v.getTag();
            setSelectPos(clickPos);

            if (levelChangeListener != null) {
                levelChangeListener.onLevelSelected(clickPos);
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Fires for every event reaching the bar, including downs, moves and ups, before any child
        // sees it.
        if (levelChangeListener != null) {
            levelChangeListener.onLevelTouched();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes the touches no item handles, so a gesture that starts on the bar stays with it.
        return true;
    }

    /**
     * 设置等级改变的监听
     * @param listener 监听
     */
    public void setOnLevelChangeListener(LevelChangeListener listener) {
        levelChangeListener = listener;
    }

    /**
     * 设置选中项
     * @param pos 数组位置
     */
    public void setSelectPos(int pos) {
        // Out-of-range positions are ignored and leave the selection unchanged.
        if (pos < 0 || pos >= LEVEL_VALUES.length) {
            return;
        }

        levelItems[pos].setSelected(true);
        for (int i = 0; i < levelItems.length; i++) {
            if (i != pos) {
                levelItems[i].setSelected(false);
            }
        }
        selectedPos = pos;
    }

    /**
     * 选中项淡出
     */
    public void animateSelectedItem() {
        if (selectedPos < 0 || selectedPos > levelItems.length) {
            return;
        }
        // Fades only the label: the item stays selected, and its text stays VISIBLE at zero alpha
        // until setSelected runs again.
        levelItems[selectedPos].fadeOutValue();
    }

    /**
     * 单个等级条目
     */
    static class LevelItem {
        TextView valueText;
        ImageView circleView;
        ObjectAnimator alphaAnimator;

        public LevelItem(View view, int position) {
            valueText = (TextView) view.findViewById(R.id.tv_level_value);
            circleView = (ImageView) view.findViewById(R.id.iv_level_circle);
            // The label shows the index, 0 to 3, not the dot size.
            valueText.setText(String.valueOf(position));
        }

        /**
         * 设置圆点的大小
         * @param size 圆点的直径dp
         */
        public void setCircleSize(int size) {
            RelativeLayout.LayoutParams circleParams = (RelativeLayout.LayoutParams) circleView.getLayoutParams();
            // Converts the dp value to px and sets both sides, so the dot stays round.
            circleParams.width = circleParams.height = DisplayUtils.dpToPx(size);
            circleView.setLayoutParams(circleParams);
        }

        /**
         * 设置选中状态
         * @param selected 是否选中
         */
        public void setSelected(boolean selected) {
            // Selecting restores full alpha, undoing an earlier fadeOutValue; deselecting hides
            // the label entirely.
            if (selected) {
                circleView.setBackgroundResource(R.drawable.level_dot_selected);
                valueText.setTextColor(SELECTED_TEXT_COLOR);
                valueText.clearAnimation();
                valueText.setAlpha(1);
                valueText.setVisibility(VISIBLE);
            } else {
                circleView.setBackgroundResource(R.drawable.level_dot_normal);
                valueText.setTextColor(NORMAL_TEXT_COLOR);
                valueText.clearAnimation();
                valueText.setVisibility(GONE);
            }
        }

        /**
         * 文字激活的效果
         */
        public void fadeOutValue() {
            // Cancels a running fade so two animators never drive the same alpha at once.
            if (alphaAnimator != null) {
                alphaAnimator.cancel();
            }

            valueText.clearAnimation();
            // Animates alpha from 1 to 0 over 300 ms.
            alphaAnimator = ObjectAnimator.ofFloat(valueText, "alpha", 1, 0).setDuration(300);
            alphaAnimator.start();
        }
    }

    /**
     * Listener callbacks; onLevelSelected gets the clicked index, from 0 to 3.
     */
    public interface LevelChangeListener {
        /**
         * 选择强度
         * @param level 0~3,
         */
        void onLevelSelected(int level);

        /**
         * 操作levelbar
         */
        void onLevelTouched();
    }

}
