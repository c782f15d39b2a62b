// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A tool (compiler, linker) of a tool chain.
 */
public interface ITool extends IHoldsOptions {

	/**
	 * The tool chain, or the resource configuration, holding the tool.
	 */
	public IBuildObject getParent();
}
