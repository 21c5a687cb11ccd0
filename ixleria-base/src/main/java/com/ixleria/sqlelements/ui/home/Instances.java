/*
 * ZK window whose only behaviour, after its children are composed, is printing a fixed line.
 */
package com.ixleria.sqlelements.ui.home;

import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Window;

public class Instances extends Window implements AfterCompose {
	private static final long serialVersionUID = 1L;

	@Override
	public void afterCompose() {
		System.out.println("hello");
	}
}
