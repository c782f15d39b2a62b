// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.core;

/**
 * The configurations of a managed project.
 */
public interface IManagedProject {

	public IConfiguration[] getConfigurations();
}
