/*
 * Lists the kinds of value an instance filter can select by, each paired with the message key of
 * its label.
 */
package com.ixleria.sqlelements.facade;

/**
 * What an instance filter selects by.
 */
public enum FilterTypes {
    TAGS("Labels.tags"),
    OWNERS("Labels.owners"),
    LOCATIONS("Labels.locations"),
    INSTANCES("Labels.instances"),
    VERSIONS("Labels.versions");

    /**
     * A key to look up in the message bundle, not display text.
     */
    private final String i18nKey;

    FilterTypes(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    public String getI18nKey() {
        return i18nKey;
    }
}
