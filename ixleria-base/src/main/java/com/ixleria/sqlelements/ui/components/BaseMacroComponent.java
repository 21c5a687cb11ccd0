package com.ixleria.sqlelements.ui.components;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.HtmlMacroComponent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;

/**
 * Base of the macro components built from a page (getZulUrl()) whose bindings the data binder of
 * the page that holds the component loads.
 */
public abstract class BaseMacroComponent extends HtmlMacroComponent {
    private static final long serialVersionUID = 1L;

    protected AnnotateDataBinder dataBinder;

    /**
     * Runs before the subclass's fields are initialised, so getZulUrl() must not depend on
     * instance fields.
     */
    public BaseMacroComponent() {
        setMacroURI(getZulUrl());
        compose();
    }

    protected abstract String getZulUrl();

    /**
     * Loading happens as soon as the binder is set; before that, loadComponent does nothing.
     */
    public void setAnnotateDataBinder(AnnotateDataBinder dataBinder) {
        this.dataBinder = dataBinder;
        loadComponent();
    }

    protected void loadComponent() {
        loadComponent(this);
    }

    protected void loadComponent(Component component) {
        if (dataBinder != null) {
            dataBinder.loadComponent(component);
        }
    }
}
