package com.draletro.beauty.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.draletro.beauty.R;
import com.lm.components.share.Sharer;

import java.util.List;

/**
 * The share panel of the result pages (inflated from their rl_choose_share stub): the row of share
 * targets over a dimmed background; a tap outside the row closes it.
 */
public class ShareView extends FrameLayout {

    ShareListView listView;

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (ShareListView) findViewById(R.id.lv_share_targets);
    }

    public void setShareItemList(List<Sharer> items) {
        listView.setShareItemList(items);
    }

    public void setShareClickListener(ShareListView.OnShareClickListener listener) {
        listView.setShareClickListener(listener);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
