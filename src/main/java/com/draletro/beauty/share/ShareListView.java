/*
 * A horizontal row of equal-width buttons, one for each Sharer, labelled by its share type.
 * setShareItemList rebuilds the whole row from the given list. A click hands that button's Sharer
 * to the listener set with setShareClickListener. The listener is read only at click time, so it
 * may be set before or after the list.
 */
package com.draletro.beauty.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.draletro.beauty.R;
import com.lm.components.share.ShareType;
import com.lm.components.share.Sharer;

import java.util.ArrayList;
import java.util.List;

/**
 * A row with one button per share target; a click hands the target to the listener.
 */
public class ShareListView extends LinearLayout {

    /**
     * The targets currently shown, in button order; cleared and refilled on each setShareItemList
     * so it always matches the row.
     */
    final List<Sharer> sharers = new ArrayList<>();
    OnShareClickListener listener;

    public interface OnShareClickListener {
        void onShareClick(Sharer sharer);
    }

    public ShareListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setShareItemList(List<Sharer> items) {
        sharers.clear();
        sharers.addAll(items);
        // Old buttons go first, so a second call replaces the row instead of adding to it.
        removeAllViews();
        for (final Sharer sharer : sharers) {
            Button item = new Button(getContext());
            item.setText(nameOf(sharer.getShareType()));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener a click is ignored.
                    if (listener != null) {
                        listener.onShareClick(sharer);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly; for example, with three targets each
            // button takes a third of the width.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setShareClickListener(OnShareClickListener listener) {
        this.listener = listener;
    }

    /**
     * The label of a share target's button.
     */
    static int nameOf(ShareType type) {
        switch (type) {
            case SHARE_TYPE_WECHAT:
                return R.string.share_target_wechat;
            case SHARE_TYPE_WECHATTIMELINE:
                return R.string.share_target_moments;
            case SHARE_TYPE_TECENTQQ:
                return R.string.share_target_qq;
            case SHARE_TYPE_QZONE:
                return R.string.share_target_qzone;
            case SHARE_TYPE_WEIBO:
                return R.string.share_target_weibo;
            // Any type without its own case gets the generic more label.
            default:
                return R.string.share_target_more;
        }
    }
}
