// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.internal.core.settings.model;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;

/**
 * A project description holding its configuration descriptions.
 */
public class CProjectDescription implements ICProjectDescription {

	private ICConfigurationDescription[] configurations;

	public CProjectDescription(ICConfigurationDescription... configurations) {
		this.configurations = configurations;
	}

	@Override
	public ICConfigurationDescription[] getConfigurations() {
		return configurations;
	}
}
