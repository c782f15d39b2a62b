// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * The settings of one file of a configuration; tools made for it use it as their parent.
 */
public class ResourceConfiguration implements IFileInfo {

	private IConfiguration parent;
	private String path;

	/**
	 * The settings of the file at path in that configuration.
	 */
	public ResourceConfiguration(IConfiguration parent, String path) {
		this.parent = parent;
		this.path = path;
	}

	/**
	 * Returns the tool chain of the parent configuration.
	 */
	public IToolChain getBaseToolChain() {
		return parent.getToolChain();
	}

	@Override
	public IConfiguration getParent() {
		return parent;
	}

	@Override
	public String getId() {
		return path;
	}

	@Override
	public String getName() {
		return path;
	}
}
