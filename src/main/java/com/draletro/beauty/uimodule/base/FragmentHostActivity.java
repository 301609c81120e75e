package com.draletro.beauty.uimodule.base;

import android.support.v4.app.Fragment;

/**
 * An activity hosting pages that take pictures; it hears when one of them starts or stops
 * taking a picture.
 */
public interface FragmentHostActivity {

    void onTakingPictureChanged(boolean takingPicture, Fragment fragment);
}
