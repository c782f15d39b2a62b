// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A generated command line and the parts it was made of.
 */
public interface IManagedCommandLineInfo {

	public String getCommandLine();

	public String getCommandLinePattern();

	public String getCommandName();

	public String getFlags();

	public String getOutputFlag();

	public String getOutputPrefix();

	public String getOutput();

	public String getInputs();
}
