// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.internal.core.settings.model;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * The description of a build configuration, with an empty root folder description.
 */
public class CConfigurationDescription implements ICConfigurationDescription {

	private IConfiguration configuration;
	private CFolderDescription rootFolder = new CFolderDescription();

	/**
	 * The description of that build configuration.
	 */
	public CConfigurationDescription(IConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Returns the build configuration described.
	 */
	public IConfiguration getBuildConfiguration() {
		return configuration;
	}

	@Override
	public ICConfigurationDescription getConfiguration() {
		return this;
	}

	@Override
	public CFolderDescription getRootFolderDescription() {
		return rootFolder;
	}
}
