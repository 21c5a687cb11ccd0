package com.ixleria.sqlelements.facade;

import java.util.Objects;

/**
 * One value an instance list can be filtered by, e.g. the tag "Production", whether it is
 * selected and how many instances have it. Two filters are the same when type and value are.
 */
public class Filter {

    private FilterTypes type;
    private String value;
    private boolean selected;
    private int count;

    /**
     * Needed by the FilterFacade mapper, which fills the fields directly.
     */
    public Filter() {
    }

    public Filter(FilterTypes type, String value, boolean selected) {
        // Count starts at 0 when not given.
        this(type, value, selected, 0);
    }

    public Filter(FilterTypes type, String value, boolean selected, int count) {
        this.type = type;
        this.value = value;
        this.selected = selected;
        this.count = count;
    }

    public FilterTypes getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getCount() {
        return count;
    }

    @Override
    public boolean equals(Object other) {
        // Also rejects null.
        if (!(other instanceof Filter)) {
            return false;
        }
        Filter that = (Filter) other;
        // Selected and count are left out, so a filter still matches itself in a set or a
        // contains() after it is toggled or recounted.
        return type == that.type && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value);
    }
}
