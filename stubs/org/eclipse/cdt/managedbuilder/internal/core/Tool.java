// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * A tool and its options (see {@link #addOption(Option)}).
 */
public class Tool extends HoldsOptions implements ITool {

	private IBuildObject parent;
	private String command;

	/**
	 * A tool of that id running that command, held by a tool chain or a resource configuration.
	 */
	public Tool(IBuildObject parent, String id, String command) {
		super(id);
		this.parent = parent;
		this.command = command;
	}

	@Override
	public IBuildObject getParent() {
		return parent;
	}

	public String getToolCommand() {
		return command;
	}
}
