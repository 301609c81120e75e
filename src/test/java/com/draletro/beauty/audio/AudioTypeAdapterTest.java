/*
 * Checks the horizontal music-category tab strip. The test puts an AudioTypeAdapter in a
 * horizontal RecyclerView on a bare activity and gives it two types. It then forces a layout,
 * reads the rendered rows and clicks one tab to see which index the listener receives.
 */
package com.draletro.beauty.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class AudioTypeAdapterTest {

    @Test
    public void musicCategoryTabsShowTheTypesAndReportTheTappedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener appends to this list, so the final assertion checks both the reported index
        // and that exactly one callback fired.
        final List<Integer> selected = new ArrayList<>();
        AudioTypeAdapter adapter = new AudioTypeAdapter(activity, new AudioTypeAdapter.TypeSelectListener() {
            @Override
            public void onTypeSelected(int index) {
                selected.add(index);
            }
        });
        RecyclerView tabs = new RecyclerView(activity);
        tabs.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        tabs.setAdapter(adapter);
        activity.setContentView(tabs);

        adapter.setAudioTypes(Arrays.asList(new AudioType(1, "Fun", "http://res.example/a/"),
                new AudioType(2, "Calm", "http://res.example/b/")));
        // Work the adapter posts to the main looper runs here, before the list is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // RecyclerView creates child views only after it is measured and laid out. At 1080x200
        // both tabs fit, so getChildAt(1) exists.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 1080, 200);

        View second = tabs.getChildAt(1);
        TextView name = second.findViewById(R.id.tv_choose_audio_type_item_name);
        assertEquals("Calm", name.getText().toString());
        // At the start, only the first tab shows the index marker.
        assertEquals(View.VISIBLE, tabs.getChildAt(0).findViewById(R.id.iv_choose_audio_type_item_index).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.iv_choose_audio_type_item_index).getVisibility());

        // Clicking the second tab reports 1, its adapter position, not its type id 2.
        name.performClick();
        assertEquals("[1]", selected.toString());
    }
}
