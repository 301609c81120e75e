package com.draletro.beauty.uimodule.params;

import android.os.Bundle;

import com.draletro.beauty.uimodule.lazy.BaseFragment;

/**
 * Describes a page to start: its fragment class and the arguments to start it with.
 */
public interface ParamsBuilder {
    Class<? extends BaseFragment> getFragmentClass();

    Bundle getParams();
}
