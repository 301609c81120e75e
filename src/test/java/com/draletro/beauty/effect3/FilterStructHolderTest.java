/*
 * Checks that FilterStructHolder stores filter choices across instances made as on a new start.
 * Group ids given by setFilterGroupIds are returned as the cached ids until updateSelectedIds
 * replaces them. Selected ids and delay ids written through one holder are read back in the same
 * order by a new one.
 */
package com.draletro.beauty.effect3;

import static org.junit.Assert.assertEquals;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class FilterStructHolderTest {

    @Test
    public void groupDefaultsStandInUntilChoicesAreKeptForTheNextStart() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        FilterStructHolder holder = new FilterStructHolder();
        holder.setFilterGroupIds(Arrays.asList(81001L, 60006L));
        assertEquals(Arrays.asList(81001L, 60006L), holder.getCachedFilterIds());

        holder.updateSelectedIds(Arrays.asList(81002L, 60007L));
        holder.updateDelayIds(Arrays.asList(11L, 31L, 21L, 41L, 90002L));

        // A new holder stands in for the next start, so it must read what the first one stored and
        // no longer return the group ids.
        FilterStructHolder restarted = new FilterStructHolder();
        assertEquals(Arrays.asList(81002L, 60007L), restarted.getCachedFilterIds());
        assertEquals(Arrays.asList(11L, 31L, 21L, 41L, 90002L), restarted.getDelayFilterIds());
    }
}
