// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.language.settings.providers;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;

/**
 * Detects the built-in settings of GCC by running the compiler.
 */
public class GCCBuiltinSpecsDetector {

	protected ICConfigurationDescription currentCfgDescription;

	/**
	 * Returns the compiler command for the language: "gcc" for C, "g++" for C++, else null.
	 */
	protected String getCompilerCommand(String languageId) {
		// Fixed names here; CDT reads the command from the configuration's tools.
		if ("org.eclipse.cdt.core.gcc".equals(languageId))
			return "gcc";
		if ("org.eclipse.cdt.core.g++".equals(languageId))
			return "g++";
		return null;
	}

	/**
	 * Returns the compiler command the detector would run for the configuration and language.
	 */
	public String resolveCommand(ICConfigurationDescription cfgDescription, String languageId) {
		currentCfgDescription = cfgDescription;
		return getCompilerCommand(languageId);
	}
}
