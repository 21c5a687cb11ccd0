/*
 * Holds a tag name that Jackson reads and writes as the JSON property Name, and compares tags by
 * that name alone.
 */
package com.ixleria.core.tags;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A tag, known by its name.
 */
public class Tag {

    @JsonProperty("Name")
    private String name;

    public Tag() {
    }

    public Tag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when both names are non-null and equal, so a nameless tag equals no tag, and
        // a WeightedTag equals a Tag of the same name whatever its weight.
        return other instanceof Tag && name != null && name.equals(((Tag) other).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
