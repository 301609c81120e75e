/*
 * Checks that the open-source screen fills its licence list from an asset file. It starts the
 * activity under Robolectric, polls until the adapter has rows, then binds one row and reads its
 * name and licence text.
 */
package com.draletro.beauty.basisplatform.appsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.basisplatform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class OpenSourceActivityTest {

    @Test
    public void listsTheLicencesFromTheAssetFile() throws Exception {
        OpenSourceActivity activity = Robolectric.buildActivity(OpenSourceActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_open_source_license);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The list fills only after the asset is read, so this polls up to 100 times at 20 ms
        // (about 2 s) and runs pending main-looper tasks each time. A list still empty after that
        // fails the count check below.
        for (int i = 0; i < 100 && adapter.getItemCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(7, adapter.getItemCount());

        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals("OkHttp", ((TextView) holder.itemView.findViewById(R.id.tv_project_name)).getText().toString());
        String licence = ((TextView) holder.itemView.findViewById(R.id.tv_project_license)).getText().toString();
        assertTrue(licence, licence.startsWith("Copyright (C) Square, Inc."));
    }
}
