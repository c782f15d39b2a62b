/*
 * Decides whether an option is shown in the build settings by reading the MCU chosen in the
 * configuration's tool chain and checking that target's core. isOptionVisible maps the build
 * object to its configuration through getConfiguration, reads the MCU option by superclass ID,
 * resolves the name through the shared MCUIdeResources registry, and hides the option when the
 * core equals either Cortex-M0 value, ignoring case. Every other path keeps the option visible: no
 * configuration, no MCU option, an unknown target, or a BuildException. The option is always
 * enabled and always used on the command line.
 */
package fr.ac6.mcu.ide.build.options;

import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.ITargetObject;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

public class SlowDataApplicabilityCalculator implements IOptionApplicability {
	private final String OPTION_MCU_ID = "fr.ac6.managedbuild.option.gnu.cross.mcu";  //$NON-NLS-1$
	private final String CORTEX_M0_VALUE = "cortex-m0";                               //$NON-NLS-1$
	private final String CORTEX_M0PLUS_VALUE = "cortex-m0plus";                       //$NON-NLS-1$

	@Override
	public boolean isOptionUsedInCommandLine(IBuildObject configuration, IHoldsOptions holder, IOption option) {
		return true;
	}

	@Override
	public boolean isOptionVisible(IBuildObject configuration, IHoldsOptions holder, IOption option) {
		// Hidden for Cortex-M0 and Cortex-M0+ targets
		IConfiguration config = getConfiguration( configuration );
		if( config != null ) {
			IToolChain toolchain = config.getToolChain();
			IOption optionMcu = toolchain.getOptionBySuperClassId( OPTION_MCU_ID );
			if( optionMcu != null ) {
				try {
					String mcuName = optionMcu.getStringValue();
					ITargetObject selectedTarget = (ITargetObject) MCUIdeResources.getInstance().getTarget( mcuName );
					// An MCU name the registry does not know leaves the option visible.
					if( selectedTarget == null ) {
						return true;
					}
					else {
						// The core comes from whatever ITargetObject the registry returns; for a
						// Board this goes through its parent MCU. Because the match ignores case,
						// a core of "Cortex-M0" hides the option too.
						if( selectedTarget.getCoreOption().equalsIgnoreCase( CORTEX_M0_VALUE ) )
							return false;
						else if( selectedTarget.getCoreOption().equalsIgnoreCase( CORTEX_M0PLUS_VALUE ) )
							return false;
						else
							return true;
					}
				}
				catch( BuildException e ) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	@Override
	public boolean isOptionEnabled(IBuildObject configuration, IHoldsOptions holder, IOption option) {
		return true;
	}

	/**
	 * Return the configuration from an IBuildObject: we can have an IConfiguration,
	 * an IFolderInfo or an IFileInfo instance
	 */
	private IConfiguration getConfiguration(IBuildObject buildObject) {
		// Stays null for any build object that is none of the three handled kinds, which
		// isOptionVisible checks before using it.
		IConfiguration config = null;
		if( buildObject instanceof IConfiguration ) {
			config = (IConfiguration) buildObject;
		}
		else if( buildObject instanceof IFolderInfo ) {
			config = ((IFolderInfo) buildObject).getParent();
		}
		else if( buildObject instanceof IFileInfo ) {
			// File infos resolve to their parent configuration.
			config = ((IFileInfo) buildObject).getParent();
		}

		return config;
	}
}
