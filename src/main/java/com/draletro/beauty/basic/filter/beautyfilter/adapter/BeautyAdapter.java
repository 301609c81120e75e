package com.draletro.beauty.basic.filter.beautyfilter.adapter;

import android.content.Context;

/**
 * The beauty list: the beauty effects of the flattened beauty groups, the thin-face entry holding
 * the face-shape effects as its children.
 */
public class BeautyAdapter extends EffectAdapter {

    public BeautyAdapter(Context context, Listener listener) {
        super(context, listener);
    }
}
