package com.ixleria.sqlelements.facade;

import com.ixleria.core.tags.Tag;

/**
 * A tag as the SQL Elements service assigns it to an instance.
 */
public class SQLelementsTag extends Tag {

    /**
     * No-argument form for bean-style creation; the name stays unset.
     */
    public SQLelementsTag() {
    }

    public SQLelementsTag(String name) {
        super(name);
    }
}
