// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;

/**
 * A build object holding a list of options. An option's superclass id is its id, less the number
 * that a derived instance's id ends with (e.g. "...cross.fpu.1234").
 */
public abstract class HoldsOptions implements IHoldsOptions {

	private String id;
	private ArrayList<IOption> listOptions = new ArrayList<IOption>();

	protected HoldsOptions(String id) {
		this.id = id;
	}

	/**
	 * Adds the option and returns it.
	 */
	public Option addOption(Option option) {
		listOptions.add(option);
		return option;
	}

	@Override
	public IOption getOptionById(String id) {
		for (IOption option : listOptions) {
			if (option.getId().equals(id))
				return option;
		}
		return null;
	}

	@Override
	public IOption getOptionBySuperClassId(String id) {
		for (IOption option : listOptions) {
			if (option.getId().replaceFirst("\\.\\d+$", "").equals(id))
				return option;
		}
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Gives the id, unlike CDT, which gives the holder's own name.
	 */
	@Override
	public String getName() {
		return id;
	}
}
