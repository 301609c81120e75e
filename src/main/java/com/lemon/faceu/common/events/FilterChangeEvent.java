package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent when the filter in use changes: the names to show for it, and the effect with why it
 * changed and whether the change is to be reported.
 */
public class FilterChangeEvent extends Event {

    public static final String ID = "FilterSwitchEvent";

    public String filterName;
    public String categoryName;
    public boolean showUp;

    public long effectId;
    public String reason;
    public boolean shouldReport;
    public String panelName;

    public FilterChangeEvent() {
        super(ID);
    }

    public FilterChangeEvent(String filterName, String categoryName, boolean showUp) {
        super(ID);
        this.filterName = filterName;
        this.categoryName = categoryName;
        this.showUp = showUp;
    }
}
