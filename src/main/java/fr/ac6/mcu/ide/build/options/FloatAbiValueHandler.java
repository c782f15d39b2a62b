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
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedOptionValueHandler;

/**
 * Option value handler for the float-ABI option: selecting the soft ABI also forces the FPU option
 * to "no unit" in the same holder.
 */
public class FloatAbiValueHandler extends ManagedOptionValueHandler {
	// Options IDs
	private final String OPTION_FLOATABI_ID = "fr.ac6.managedbuild.option.gnu.cross.floatabi";                     //$NON-NLS-1$
	private final String OPTION_FLOATABI_VALUE_SOFT_ID = "fr.ac6.managedbuild.option.gnu.cross.floatabi.soft";     //$NON-NLS-1$
	private final String OPTION_FLOATABI_VALUE_SOFTFP_ID = "fr.ac6.managedbuild.option.gnu.cross.floatabi.softfp"; //$NON-NLS-1$
	private final String OPTION_FLOATABI_VALUE_HARD_ID = "fr.ac6.managedbuild.option.gnu.cross.floatabi.hard";     //$NON-NLS-1$
	private final String OPTION_FLOATABI_VALUE_SOFT_NAME = "soft";                                                 //$NON-NLS-1$

	private final String OPTION_FPU_ID = "fr.ac6.managedbuild.option.gnu.cross.fpu";         //$NON-NLS-1$
	private final String OPTION_FPU_VALUE_NO_ID = "fr.ac6.managedbuild.option.gnu.cross.fpu.no"; //$NON-NLS-1$

	@Override
	public boolean handleValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument, int event) {
		try {
			// Compared by enum ID, not display name, so renaming the "soft" entry's label does not
			// change this behaviour.
			String optionValue = option.getSelectedEnum();

			if( optionValue.equals( OPTION_FLOATABI_VALUE_SOFT_ID ) ) {
				/*
				 * If Float-abi selected is "soft", force fpu to "no unit"
				 */
				// Looked up by superclass ID, as the project's option carries a derived instance ID.
				IOption fpuOpt = holder.getOptionBySuperClassId( OPTION_FPU_ID );
				// The holder may not carry the FPU option; then the float-ABI change is applied
				// alone.
				if( fpuOpt != null ) {
					// Set through the build manager, which writes this configuration's own option.
					ManagedBuildManager.setOption( getConfiguration( configuration ), holder, fpuOpt, OPTION_FPU_VALUE_NO_ID );
				}
			}
		}
		catch( BuildException e ) {
			// A failed lookup or update is only printed; the handler still reports success so the
			// option change itself is kept.
			e.printStackTrace();
		}

		// Returning true tells the build system the value was handled here.
		return true;
	}

	@Override
	public boolean isEnumValueAppropriate(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument, String enumValue) {
		// Every float-ABI value is offered regardless of the selected MCU.
		return true;
	}

	private Mcu getMcu(IConfiguration configuration) {
		// Get the selected MCU for this configuration
		IToolChain toolchain = configuration.getToolChain();
		IOption optionMcu = toolchain.getOptionBySuperClassId( "fr.ac6.managedbuild.option.gnu.cross.mcu" ); //$NON-NLS-1$
		if( optionMcu != null ) {
			try {
				String mcuName = optionMcu.getStringValue();
				// Returns null when no target is registered under this MCU name.
				ITargetObject selectedTarget = (ITargetObject) MCUIdeResources.getInstance().getTarget( mcuName );
				if( selectedTarget == null ) {
					return null;
				}
				// The cast assumes the MCU option only names Mcu targets; a Board target here
				// would throw ClassCastException.
				return (Mcu) selectedTarget;
			}
			catch( BuildException e ) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Return the configuration from an IBuildObject: we can have an IConfiguration,
	 * an IFolderInfo or an IFileInfo instance
	 */
	private IConfiguration getConfiguration(IBuildObject buildObject) {
		IConfiguration config = null;
		// Any other build object type yields null.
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
