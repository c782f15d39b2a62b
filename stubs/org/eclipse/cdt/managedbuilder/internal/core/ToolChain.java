// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;

import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * A tool chain: options (see {@link #addOption(Option)}) and tools.
 */
public class ToolChain extends HoldsOptions implements IToolChain {

	private ArrayList<ITool> listTools = new ArrayList<ITool>();

	/**
	 * A tool chain with that id, e.g. "fr.ac6.managedbuild.toolchain.gnu.cross.base".
	 */
	public ToolChain(String id) {
		super(id);
	}

	/**
	 * Adds a tool of that id running that command (e.g. "gcc") and returns it.
	 */
	public Tool addTool(String id, String command) {
		Tool tool = new Tool(this, id, command);
		listTools.add(tool);
		return tool;
	}

	/**
	 * Matches only the tool's own id; CDT also matches the ids of its superclasses.
	 */
	@Override
	public ITool[] getToolsBySuperClassId(String id) {
		ArrayList<ITool> list = new ArrayList<ITool>();
		for (ITool tool : listTools) {
			if (tool.getId().equals(id))
				list.add(tool);
		}
		return list.toArray(new ITool[list.size()]);
	}
}
