/*
 * Decorate controller without a sound button, used as the picture page's tool panel; its view
 * setup and sound hooks do nothing.
 */
package com.draletro.beauty.decorate;

import android.os.Bundle;
import android.view.View;

public class DecorateToolFragment extends DecorateController {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initSubclassViews(View root) {
    }

    @Override
    void setSoundVisible(boolean visible) {

    }

    @Override
    void setSoundSelectedState(boolean isSelected) {

    }
}
