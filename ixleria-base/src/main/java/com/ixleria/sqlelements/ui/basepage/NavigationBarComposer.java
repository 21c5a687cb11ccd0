/*
 * Marks which navigation bar entry belongs to the page being viewed. After compose, each of the
 * four link and div pairs gets the current-page style class if the link's file name matches the
 * request's file name, and the other-page class otherwise.
 */
package com.ixleria.sqlelements.ui.basepage;

import java.io.File;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Vlayout;

public class NavigationBarComposer extends SelectorComposer<Vlayout> {
    private static final long serialVersionUID = 1L;
    @Wire
    private A administrationLink;
    @Wire
    private Div administrationNavDiv;
    @Wire
    private A explorerLink;
    @Wire
    private Div explorerNavDiv;
    @Wire
    private A homePageLink;
    @Wire
    private Div homePageNavDiv;
    @Wire
    private A instancesLink;
    @Wire
    private Div instancesNavDiv;

    @Override
    public void doAfterCompose(Vlayout layout) throws Exception {
        super.doAfterCompose(layout);

        setNavElementStyle(homePageLink, homePageNavDiv);
        setNavElementStyle(explorerLink, explorerNavDiv);
        setNavElementStyle(instancesLink, instancesNavDiv);
        setNavElementStyle(administrationLink, administrationNavDiv);
    }

    /**
     * The two class strings differ only in their last class, which selects the highlight.
     */
    private void setNavElementStyle(A link, Div div) {
        if (isCurrentPage(link.getHref())) {
            div.setSclass("padding-t-16 padding-lr-24 nav-bar-element nav-bar-height nav-bar-element-current-page");
        } else {
            div.setSclass("padding-t-16 padding-lr-24 nav-bar-element nav-bar-height nav-bar-element-other-page");
        }
    }

    /**
     * Compares only the final path segment, ignoring case: request "/admin/Instances.zul" and href
     * "instances.zul" both reduce to "instances.zul" and match. Pages with the same file name in
     * different folders would also match. An empty href, or a request path such as "/" whose name
     * is empty, never matches.
     */
    private boolean isCurrentPage(String href) {
        if (href == null || href.isEmpty()) {
            return false;
        } else {
            String path = Executions.getCurrent().getDesktop().getRequestPath();
            String requestPage = new File(path).getName();

            if (requestPage == null || requestPage.isEmpty()) {
                return false;
            } else {
                if (requestPage.equalsIgnoreCase(new File(href).getName())) {
                    return true;
                }

                return false;
            }
        }
    }
}
