/*
 * A side bar line made of two labels styled through sclass. The count label is appended before the
 * title, so it comes first in the markup; both setters only replace label text.
 */
package com.ixleria.sqlelements.ui.components;

import org.zkoss.zul.Div;
import org.zkoss.zul.Label;

/**
 * One line of a side bar: a title and a count.
 */
public class SideBarItem extends Div {
    private static final long serialVersionUID = 1L;

    private final Label titleLabel = new Label();
    private final Label countLabel = new Label();

    public SideBarItem() {
        setSclass("side-bar-item");
        titleLabel.setSclass("side-bar-item-title");
        countLabel.setSclass("side-bar-item-count");
        appendChild(countLabel);
        appendChild(titleLabel);
    }

    public void setTitle(String title) {
        titleLabel.setValue(title);
    }

    public void setCount(String count) {
        countLabel.setValue(count);
    }
}
