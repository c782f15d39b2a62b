// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;

/**
 * A build object holding a list of options. An option's id is also its superclass id.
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
		return getOptionById(id);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return id;
	}
}
