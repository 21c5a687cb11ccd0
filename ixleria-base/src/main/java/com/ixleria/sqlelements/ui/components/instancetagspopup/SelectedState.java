/*
 * The check state of a tag across the chosen instances; MIXED means assigned to some but not all.
 */
package com.ixleria.sqlelements.ui.components.instancetagspopup;

public enum SelectedState {
    SELECTED, NOT_SELECTED, MIXED;
}
