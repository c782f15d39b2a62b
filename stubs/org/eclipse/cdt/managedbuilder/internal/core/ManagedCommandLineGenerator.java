// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Fills a tool's command line pattern.
 */
public class ManagedCommandLineGenerator {

	private static final String DEFAULT_PATTERN = "${COMMAND} ${FLAGS} ${OUTPUT_FLAG} ${OUTPUT_PREFIX}${OUTPUT} ${INPUTS}";

	/**
	 * Fills the pattern (DEFAULT_PATTERN when null or empty) with the command, the flags and
	 * inputs joined with spaces, and the output; extra blanks are removed.
	 */
	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String[] flags,
			String outputFlag, String outputPrefix, String outputName, String[] inputResources,
			String commandLinePattern) {
		String pattern = (commandLinePattern == null || commandLinePattern.isEmpty()) ? DEFAULT_PATTERN : commandLinePattern;
		String flagsStr = flags == null ? "" : String.join(" ", flags);
		String inputsStr = inputResources == null ? "" : String.join(" ", inputResources);
		String commandLine = pattern.replace("${COMMAND}", str(commandName))
				.replace("${FLAGS}", flagsStr)
				.replace("${OUTPUT_FLAG}", str(outputFlag))
				.replace("${OUTPUT_PREFIX}", str(outputPrefix))
				.replace("${OUTPUT}", str(outputName))
				.replace("${INPUTS}", inputsStr)
				.replaceAll(" {2,}", " ").trim();
		return new ManagedCommandLineInfo(commandLine, pattern, commandName, flagsStr, outputFlag, outputPrefix,
				outputName, inputsStr);
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}
}
