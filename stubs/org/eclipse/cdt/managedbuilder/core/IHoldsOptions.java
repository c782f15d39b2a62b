// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A build object holding options (a tool chain or a tool).
 */
public interface IHoldsOptions extends IBuildObject {

	public IOption getOptionById(String id);

	public IOption getOptionBySuperClassId(String id);
}
