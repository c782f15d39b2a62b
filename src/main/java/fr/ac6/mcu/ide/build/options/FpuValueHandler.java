package fr.ac6.mcu.ide.build.options;

import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.ITargetObject;
import fr.ac6.mcu.ide.core.Mcu;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedOptionValueHandler;

/**
 * Restricts the FPU choices offered to those the selected MCU supports.
 */
public class FpuValueHandler extends ManagedOptionValueHandler {

	private final String OPTION_FPU_ID = "fr.ac6.managedbuild.option.gnu.cross.fpu";      //$NON-NLS-1$
	private final String OPTION_FPU_VALUE_NO_ID = "fr.ac6.managedbuild.option.gnu.cross.fpu.no"; //$NON-NLS-1$

	private final String OPTION_MCU_ID = "fr.ac6.managedbuild.option.gnu.cross.mcu";  //$NON-NLS-1$

	@Override
	public boolean isEnumValueAppropriate(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument, String enumValue) {
		// Get the selected MCU for this configuration
		IToolChain toolchain = getConfiguration( configuration ).getToolChain();
		IOption optionMcu = toolchain.getOptionBySuperClassId( OPTION_MCU_ID );
		if( optionMcu != null ) {
			try {
				String mcuName = optionMcu.getStringValue();
				ITargetObject selectedTarget = (ITargetObject) MCUIdeResources.getInstance().getTarget( mcuName );
				// An unknown MCU name leaves all FPU values available rather than blocking the
				// user.
				if( selectedTarget == null ) {
					return true;
				}
				else if( !((Mcu) selectedTarget).hasFpu() ) {
					/*
					 * If the MCU selected does not have an FPU, any value is allowed
					 */
					return true;
				}
				else {
					/*
					 * If it does, allow only the FPU of the MCU or "No unit"
					 */
					if( enumValue.equals( ((Mcu) selectedTarget).getFpuOptionValue() ) || enumValue.equals( OPTION_FPU_VALUE_NO_ID ) ) {
						return true;
					}

					return false;
				}
			}
			catch( BuildException e ) {
				e.printStackTrace();
			}
		}
		// Missing MCU option or a lookup failure falls back to allowing the value.
		return true;
	}

	/**
	 * Return the configuration from an IBuildObject: we can have an IConfiguration,
	 * an IFolderInfo or an IFileInfo instance
	 */
	private IConfiguration getConfiguration(IBuildObject buildObject) {
		IConfiguration config = null;
		if( buildObject instanceof IConfiguration ) {
			config = (IConfiguration) buildObject;
		}
		else if( buildObject instanceof IFolderInfo ) {
			config = ((IFolderInfo) buildObject).getParent();
		}
		else if( buildObject instanceof IFileInfo ) {
			config = ((IFileInfo) buildObject).getParent();
		}

		return config;
	}

}
