package com.draletro.beauty.albumimport.controller;

import android.app.Activity;

import com.draletro.beauty.basic.filter.beautyfilter.adapter.EffectAdapter;

/**
 * The album editor's makeup list: BeautyListController in a mode other than 1, which lists the
 * four makeup categories.
 */
public class MakeupListController extends BeautyListController {

    public MakeupListController(long boxMode, EffectAdapter adapter, Activity activity) {
        super(boxMode, adapter, activity, null);
    }
}
