/*
 * Inflates the bar's child views from a layout resource into itself and takes the title from the
 * android:text attribute. Clicks on the left and right views go to a single listener, which can be
 * set at any time after construction. The bar keeps no state besides its three child views and
 * that listener.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.R;

/**
 * Title bar of the app's plain screens: a back button on the left, the title (android:text) in
 * the middle and a text button on the right. Clicks on the two buttons go to the
 * OnBarClickListener.
 */
public class MaterialTilteBar extends RelativeLayout {

    public interface OnBarClickListener {
        void onLeftClick(View view);

        void onRightClick(View view);
    }

    View leftButton;
    TextView titleView;
    TextView rightTitle;
    OnBarClickListener barClickListener;

    public MaterialTilteBar(Context context) {
        this(context, null);
    }

    public MaterialTilteBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so inflation and click wiring happen once for every
     * way the bar is created.
     */
    public MaterialTilteBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true makes the inflated views children of this bar, which is what lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_material_title_bar, this, true);
        leftButton = findViewById(R.id.iv_title_bar_left);
        titleView = (TextView) findViewById(R.id.tv_title_bar_title);
        rightTitle = (TextView) findViewById(R.id.tv_title_bar_right);
        if (attrs != null) {
            // Only android:text is requested, so its value sits at index 0; a missing attribute
            // gives null and leaves the title empty.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            titleView.setText(typedArray.getText(0));
            typedArray.recycle();
        }
        // The listener field is read at click time, so a listener set later still hears clicks,
        // and while it is null clicks do nothing.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barClickListener != null) {
                    barClickListener.onLeftClick(v);
                }
            }
        });
        rightTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barClickListener != null) {
                    barClickListener.onRightClick(v);
                }
            }
        });
    }

    public void setOnBarClickListener(OnBarClickListener listener) {
        barClickListener = listener;
    }

    public TextView getRightTitle() {
        return rightTitle;
    }
}
