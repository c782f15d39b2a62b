// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A tool chain: its own options and its tools.
 */
public interface IToolChain extends IHoldsOptions {

	public ITool[] getToolsBySuperClassId(String id);
}
