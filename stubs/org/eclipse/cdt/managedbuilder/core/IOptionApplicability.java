// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.core;

/**
 * Decides whether an option is used, shown and enabled.
 */
public interface IOptionApplicability {

	public boolean isOptionUsedInCommandLine(IBuildObject configuration, IHoldsOptions holder, IOption option);

	public boolean isOptionVisible(IBuildObject configuration, IHoldsOptions holder, IOption option);

	public boolean isOptionEnabled(IBuildObject configuration, IHoldsOptions holder, IOption option);
}
