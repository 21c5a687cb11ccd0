package com.ixleria.common;

/**
 * The status of an instance or a database as the grids show it.
 */
public interface Status {

    /**
     * InstanceStatus implements this; the state is an i18n key, not display text.
     */
    int getCode();

    String getState();

    String getIconURL();
}
