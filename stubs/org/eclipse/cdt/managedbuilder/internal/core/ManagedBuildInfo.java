// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;

/**
 * The build info and managed project of a project: its configurations, the first being the
 * default one.
 */
public class ManagedBuildInfo implements IManagedBuildInfo, IManagedProject {

	private IConfiguration[] configurations;

	public ManagedBuildInfo(IConfiguration[] configurations) {
		this.configurations = configurations;
	}

	@Override
	public IConfiguration getDefaultConfiguration() {
		return configurations.length > 0 ? configurations[0] : null;
	}

	@Override
	public IManagedProject getManagedProject() {
		return this;
	}

	@Override
	public IConfiguration[] getConfigurations() {
		return configurations;
	}
}
