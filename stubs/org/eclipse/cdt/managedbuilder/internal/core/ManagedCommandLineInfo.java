// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;

/**
 * A command line and its parts, as made by {@link ManagedCommandLineGenerator}.
 */
public class ManagedCommandLineInfo implements IManagedCommandLineInfo {

	private String commandLine;
	private String commandLinePattern;
	private String commandName;
	private String flags;
	private String outputFlag;
	private String outputPrefix;
	private String output;
	private String inputs;

	public ManagedCommandLineInfo(String commandLine, String commandLinePattern, String commandName, String flags,
			String outputFlag, String outputPrefix, String output, String inputs) {
		this.commandLine = commandLine;
		this.commandLinePattern = commandLinePattern;
		this.commandName = commandName;
		this.flags = flags;
		this.outputFlag = outputFlag;
		this.outputPrefix = outputPrefix;
		this.output = output;
		this.inputs = inputs;
	}

	@Override
	public String getCommandLine() {
		return commandLine;
	}

	@Override
	public String getCommandLinePattern() {
		return commandLinePattern;
	}

	@Override
	public String getCommandName() {
		return commandName;
	}

	@Override
	public String getFlags() {
		return flags;
	}

	@Override
	public String getOutputFlag() {
		return outputFlag;
	}

	@Override
	public String getOutputPrefix() {
		return outputPrefix;
	}

	@Override
	public String getOutput() {
		return output;
	}

	@Override
	public String getInputs() {
		return inputs;
	}
}
