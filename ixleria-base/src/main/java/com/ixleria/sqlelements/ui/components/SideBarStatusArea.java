/*
 * A row of three equal boxes, each showing a value label above a title label. Its setters only
 * change label text or a box's sclass. Every box starts in the Neutral state and keeps its state
 * until the matching setter changes it.
 */
package com.ixleria.sqlelements.ui.components;

import org.zkoss.zul.Div;
import org.zkoss.zul.Label;

/**
 * Status area at the top of a side bar: three boxes (left, center, right), each with a value, a title
 * and a state that colours it (sclass "side-bar-status-box status-ok" etc.).
 */
public class SideBarStatusArea extends Div {
    private static final long serialVersionUID = 1L;

    /**
     * The constant's name in lower case becomes the class suffix, e.g. Neutral gives
     * "status-neutral" and Critical gives "status-critical".
     */
    public enum State {
        Neutral, OK, Warning, Critical
    }

    private final Box left = new Box();
    private final Box center = new Box();
    private final Box right = new Box();

    public SideBarStatusArea() {
        setSclass("side-bar-status-area");
        // Flex layout here, together with each box's flex:1, gives the three boxes equal widths.
        setStyle("display:flex");
        appendChild(left);
        appendChild(center);
        appendChild(right);
    }

    public void setLeftState(State state) {
        left.setState(state);
    }

    public void setCenterState(State state) {
        center.setState(state);
    }

    public void setRightState(State state) {
        right.setState(state);
    }

    public void setLeftValue(String value) {
        left.valueLabel.setValue(value);
    }

    public void setCenterValue(String value) {
        center.valueLabel.setValue(value);
    }

    public void setRightValue(String value) {
        right.valueLabel.setValue(value);
    }

    public void setLeftTitle(String title) {
        left.titleLabel.setValue(title);
    }

    public void setCenterTitle(String title) {
        center.titleLabel.setValue(title);
    }

    public void setRightTitle(String title) {
        right.titleLabel.setValue(title);
    }

    private static class Box extends Div {
        private static final long serialVersionUID = 1L;

        private final Label valueLabel = new Label();
        private final Label titleLabel = new Label();

        Box() {
            setStyle("flex:1;text-align:center");
            valueLabel.setSclass("side-bar-status-value");
            // display:block puts the value on its own line above the title.
            valueLabel.setStyle("display:block");
            titleLabel.setSclass("side-bar-status-title");
            appendChild(valueLabel);
            appendChild(titleLabel);
            setState(State.Neutral);
        }

        /**
         * Replaces the box's whole sclass, e.g. Warning gives "side-bar-status-box
         * status-warning"; state must not be null.
         */
        void setState(State state) {
            setSclass("side-bar-status-box status-" + state.name().toLowerCase());
        }
    }
}
