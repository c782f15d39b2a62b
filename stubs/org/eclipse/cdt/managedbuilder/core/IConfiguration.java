// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A build configuration (e.g. Debug) holding one tool chain.
 */
public interface IConfiguration extends IBuildObject {

	public IToolChain getToolChain();
}
