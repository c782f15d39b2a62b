package fr.ac6.mcu.ide.build;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.language.settings.providers.GCCBuiltinSpecsDetector;

/**
 * Builtin specs detector that prefixes the compiler command with the
 * toolchain compiler prefix, so the language settings provider runs the right compiler.
 */
public class CrossBuiltinSpecsDetector extends GCCBuiltinSpecsDetector{
	
	/** Toolchain ID of the AC6 MCU build system */
	private static final String AC6_MCU_TOOLCHAIN_ID = "fr.ac6.managedbuild.toolchain.gnu.cross.base";

	/**
	 * Prepends the toolchain prefix so specs detection queries the cross compiler, e.g. prefix
	 * "arm-none-eabi-" with command "gcc" gives "arm-none-eabi-gcc".
	 */
	@Override
	protected String getCompilerCommand(String languageId) {
		// Stays empty when no configuration or toolchain is found, leaving the base command
		// unchanged.
		String prefix = "";
    	IConfiguration cfg;
        IToolChain toolchain = null;
        if (currentCfgDescription != null) {
            cfg = ManagedBuildManager.getConfigurationForDescription(currentCfgDescription);
            toolchain = cfg != null ? cfg.getToolChain() : null;
            
            if (toolchain != null) {
                // Assumes every toolchain reached here defines the prefix option; a missing option
                // throws on getValue.
                IOption option = toolchain.getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.prefix");
                prefix = (String)option.getValue();
            }
        }
		// Prefix is concatenated with no separator, so it must carry its own trailing dash.
		return prefix+super.getCompilerCommand(languageId);
	}
	
	/**
	 * Return the toolchain ID of the AC6 MCU build system.
	 */
	public String getToolchainId() {
		return AC6_MCU_TOOLCHAIN_ID;
	}

}
