// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * A configuration holding a tool chain; its id is its name.
 */
public class Configuration implements IConfiguration {

	private String name;
	private IToolChain toolChain;

	/**
	 * A configuration of that name (e.g. "Debug") holding that tool chain.
	 */
	public Configuration(String name, IToolChain toolChain) {
		this.name = name;
		this.toolChain = toolChain;
	}

	@Override
	public IToolChain getToolChain() {
		return toolChain;
	}

	@Override
	public String getId() {
		return name;
	}

	@Override
	public String getName() {
		return name;
	}
}
