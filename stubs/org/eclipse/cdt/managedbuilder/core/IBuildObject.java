// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.core;

/**
 * An element of the build model.
 */
public interface IBuildObject {

	public String getId();

	public String getName();
}
