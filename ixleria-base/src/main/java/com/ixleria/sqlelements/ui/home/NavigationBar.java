/*
 * Composer that adds nothing to what GenericForwardComposer already provides.
 */
package com.ixleria.sqlelements.ui.home;

import org.zkoss.zk.ui.util.GenericForwardComposer;

public class NavigationBar extends GenericForwardComposer {

	private static final long serialVersionUID = 1L;
}
