/*
 * Maps a view key, ignoring case, to a new instance of the matching view; an unknown key returns
 * null.
 */
package com.ixleria.sqlelements.ui.instances;

public class InstanceViewFactory {

	public static BaseInstanceView createViewFromKey(String key) {

		// Example: "Discovered" is lowercased to "discovered" and yields a
		// DiscoveredInstancesView.
		switch (key.toLowerCase()) {
			case ManagedInstancesView.KEY:
				return new ManagedInstancesView();
			case DiscoveredInstancesView.KEY:
				return new DiscoveredInstancesView();
			case IgnoredInstancesView.KEY:
				return new IgnoredInstancesView();
			case LicenseInfoView.KEY:
				return new LicenseInfoView();
		}

		return null;
	}

}
