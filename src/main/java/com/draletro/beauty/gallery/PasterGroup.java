/*
 * Groups paster items under one name and maps the cells of a four-column grid onto the item array.
 * Row 0 is the group's title row and item rows start at 1, so cell (row, column) is index (row -
 * 1) * 4 + column. Cells past the last item give a white-background path or null.
 */
package com.draletro.beauty.gallery;

import com.lemon.faceu.common.paster.PasterItem;

public class PasterGroup {

    PasterItem[] items;
    int itemTotal;
    int rowCount;
    static final int COLUMN_COUNT = 4;

    String groupName;

    String getItemPath(int row, int column, boolean isThumb) {

        if ((row - 1) * COLUMN_COUNT + column < itemTotal) {
            if (isThumb) {
                return items[(row - 1) * COLUMN_COUNT + column].getThumbPath();
            } else {
                return items[(row - 1) * COLUMN_COUNT + column].getPath();
            }
        } else {
            return "image_white_background.png";
        }
    }

    PasterItem getItem(int row, int column) {
        if ((row - 1) * COLUMN_COUNT + column < itemTotal) {
            return items[(row - 1) * COLUMN_COUNT + column];
        } else {
            return null;
        }
    }

    /**
     * Counts grid rows, title row included, not paster items; ThirdPasterAdapter sums these to get
     * its adapter positions.
     */
    int getItemCount() {
        return rowCount;
    }

    public PasterGroup(PasterItem[] items, String groupName) {
        this.groupName = groupName;
        this.items = items;
        itemTotal = this.items.length;
        // one extra row for the group title, plus one for a partly filled last row
        if (itemTotal % COLUMN_COUNT == 0) {
            rowCount = itemTotal / COLUMN_COUNT + 1;
        } else {
            // For 9 items: 9 / 4 = 2 full rows, plus one row for the ninth item and the title row,
            // giving 4.
            rowCount = itemTotal / COLUMN_COUNT + 2;
        }
    }

    String getGroupName() {
        return groupName;
    }
}
