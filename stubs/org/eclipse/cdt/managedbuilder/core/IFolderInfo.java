// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.core;

/**
 * The build settings of one folder of a configuration.
 */
public interface IFolderInfo extends IBuildObject {

	public IConfiguration getParent();
}
