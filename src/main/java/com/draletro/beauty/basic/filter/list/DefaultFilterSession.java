package com.draletro.beauty.basic.filter.list;

/**
 * A filter session kept in memory; the filter list holds the choice until a style is chosen.
 */
public class DefaultFilterSession implements FilterSession {

    private boolean styleSelected;

    @Override
    public void selectStyle() {
        styleSelected = true;
    }

    @Override
    public void selectFilter() {
        styleSelected = false;
    }

    @Override
    public boolean isStyleSelected() {
        return styleSelected;
    }
}
