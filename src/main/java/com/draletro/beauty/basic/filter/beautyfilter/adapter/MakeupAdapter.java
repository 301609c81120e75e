package com.draletro.beauty.basic.filter.beautyfilter.adapter;

import android.content.Context;

/**
 * The makeup list: the four makeup categories, each opening onto its makeups.
 */
public class MakeupAdapter extends EffectAdapter {

    public MakeupAdapter(Context context, Listener listener) {
        super(context, listener);
    }
}
