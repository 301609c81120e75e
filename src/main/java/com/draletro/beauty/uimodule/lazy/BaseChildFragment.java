package com.draletro.beauty.uimodule.lazy;

import android.support.v4.app.Fragment;

/**
 * Base of the pages a parent fragment keeps in its own child fragment manager (the pull-down
 * pages of a flow manager). Such a page talks to its parent through getParentFragment().
 */
public abstract class BaseChildFragment extends Fragment {
}
