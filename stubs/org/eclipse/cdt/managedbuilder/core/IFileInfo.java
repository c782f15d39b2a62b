// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.core;

/**
 * The build settings of one file of a configuration.
 */
public interface IFileInfo extends IBuildObject {

	public IConfiguration getParent();
}
