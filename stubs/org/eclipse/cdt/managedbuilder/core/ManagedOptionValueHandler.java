// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.core;

/**
 * Default option value handler: handles nothing and allows every enum value.
 */
public class ManagedOptionValueHandler {

	/**
	 * Called when the option value changes; returns true when the value was handled.
	 */
	public boolean handleValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument, int event) {
		return false;
	}

	/**
	 * Returns true when the enum value (its name) may be offered to the user.
	 */
	public boolean isEnumValueAppropriate(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument, String enumValue) {
		return true;
	}
}
