/*
 * Top banner that shows queued tips one at a time. enqueue adds a TipItem and calls showNext,
 * which either keeps the current tip, drops older items, or shows the next item and arms
 * DelayedHandler for its length. When that delay ends, tickListener calls showNext(true) to move
 * on, and an empty queue hides the view. The overridden setVisibility plays the enter or exit
 * animation on every visibility change.
 */
package com.draletro.beauty.uimodule.widget;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draletro.beauty.uimodule.R;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.sdk.utils.DelayedHandler;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.LinkedList;
import java.util.Queue;

public class QueueTopTipView extends FrameLayout {

    static final String TAG = "QueueTopTipView";

    TextView messageText;
    ImageView iconView;
    ProgressBar progressBar;

    Animation enterAnimation;
    Animation exitAnimation;

    /**
     * Tick at which currentItem started showing; a forced showNext compares it with the item's
     * length to decide whether to wait.
     */
    long lastShowTick;
    TipItem currentItem;

    DelayedHandler.Callback tickListener = new DelayedHandler.Callback() {
        @Override
        public void onTimeout() {
            showNext(true);
        }
    };
    Queue<TipItem> itemQueue = new LinkedList<TipItem>();
    DelayedHandler delayedHandler = new DelayedHandler(Looper.getMainLooper(), tickListener);

    public QueueTopTipView(Context context) {
        this(context, null);
    }

    public QueueTopTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QueueTopTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.layout_queue_top_tip_view, this);
        messageText = (TextView) rootView.findViewById(R.id.tv_queue_top_tips_view);
        iconView = (ImageView) rootView.findViewById(R.id.iv_queue_top_tips_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_processing);
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_tips_popup_in);
        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_tips_popup_out);
    }

    /**
     * length is how long the tip shows, in DisplayUtils.currentTick units; iconRes also sets the
     * display mode in showNext; force true makes the item wait behind the current tip, and false
     * replaces it.
     */
    public void enqueue(String content, int color, int length, int iconRes, boolean force) {
        TipItem item = new TipItem(content, color, length, iconRes);
        itemQueue.add(item);
        showNext(force);
    }

    void showNext(boolean force) {
        long now = DisplayUtils.currentTick();
        // 正在播放提示中
        if (null != currentItem && force && (now - lastShowTick < (currentItem.length - 100))) {
            Logger.i(TAG, "startTick: %d, length: %d, curTick: %d",
                lastShowTick, currentItem.length, now);
            return;
        }

        currentItem = null;
        // 非强制时只保留队列中最新的一条
        if (!force) {
            while (itemQueue.size() > 1) {
                itemQueue.poll();
            }
        }

        // Nothing is left, so the banner hides with its exit animation and currentItem stays null.
        if (itemQueue.size() <= 0) {
            Logger.i(TAG, "no item in queue");
            setVisibility(View.INVISIBLE);
            return;
        }

        currentItem = itemQueue.poll();
        lastShowTick = DisplayUtils.currentTick();
        setBackgroundColor(currentItem.color);
        messageText.setText(StringUtils.nullToEmpty(currentItem.text));
        // The icon field chooses the mode: -2 shows the spinner with text, -1 the spinner alone, 0
        // text alone, and any other value is used as a drawable resource shown beside the text.
        if (currentItem.id == -2) {
            progressBar.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        } else if (currentItem.id == -1) {
            progressBar.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        } else if (currentItem.id == 0) {
            iconView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
        } else {
            iconView.setImageResource(currentItem.id);
            iconView.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        // Arms the timer whose callback moves the queue on once this tip's length has passed.
        delayedHandler.startDelay(currentItem.length);
        setVisibility(View.VISIBLE);

    }

    @Override
    public void setVisibility(int visibility) {
        // Clears any running animation first so the new one starts from the beginning; every call
        // animates, even when the visibility does not change.
        clearAnimation();
        if (View.INVISIBLE == visibility || View.GONE == visibility) {
            startAnimation(exitAnimation);
        } else {
            startAnimation(enterAnimation);
        }
        super.setVisibility(visibility);
    }

    static class TipItem {
        public String text;
        public int color;
        public int length;
        public int id;

        public TipItem(String text, int color, int length, int id) {
            this.text = text;
            this.color = color;
            this.length = length;
            this.id = id;
        }
    }
}
