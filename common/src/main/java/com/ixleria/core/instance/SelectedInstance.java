package com.ixleria.core.instance;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An instance with whether it is selected, e.g. whether a tag is assigned to it.
 */
public class SelectedInstance extends Instance {

    /**
     * False when the answer leaves out Selected.
     */
    @JsonProperty("Selected")
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }
}
