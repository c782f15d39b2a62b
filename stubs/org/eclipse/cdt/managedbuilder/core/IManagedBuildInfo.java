// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.core;

/**
 * The managed build settings of a project.
 */
public interface IManagedBuildInfo {

	public IConfiguration getDefaultConfiguration();

	public IManagedProject getManagedProject();
}
